/*
 * Routes toast requests to one Android Handler as Messages, so the Handler's own thread shows
 * them. A single shared instance holds that Handler, and setHandler must run before showToast, or
 * each request is dropped.
 */
package com.dortenex.ontico.ble.util;

import android.os.Handler;
import android.os.Message;

import com.dortenex.ontico.ble.application.DongwuApplication;

public class WorldToast {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static WorldToast instance = new WorldToast();
    private Handler handler;

    public static WorldToast getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void showToast(String content) {
        Message msg = new Message();
        msg.what = DongwuApplication.MSG_SHOW_STRING_TEXT_TOAST;
        msg.obj = content;
        // With no Handler set, the message is silently discarded.
        if(null != handler){
            handler.sendMessage(msg);
        }
    }

    public void showToast(int resId) {
        Message msg = new Message();
        msg.what = DongwuApplication.MSG_SHOW_STRING_RESOURCE_TOAST;
        // The int resource id is autoboxed to an Integer to fit in obj.
        msg.obj = resId;
        if(null != handler){
            handler.sendMessage(msg);
        }
    }

    private WorldToast() {}
}
