/*
 * Generic callback that receives either a typed response or an error message.
 */
package com.belberen.networklibrary.util;

public interface ICallbackListener<T> {
        void onRespSuccess(T response);
        void onRespFailed(String errormsg);
}
