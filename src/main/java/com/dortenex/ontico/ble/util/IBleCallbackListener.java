package com.dortenex.ontico.ble.util;

/**
 * Success and failure both carry type T, so failure details must fit the same type as a result.
 */
public interface IBleCallbackListener<T> {

    /**
     * 返回成功结果
     * @param result
     */
    void onSuccess(T result);

    /**
     * 返回失败结果
     * @param failed_msg
     */
    void onFailed(T failed_msg);
}
