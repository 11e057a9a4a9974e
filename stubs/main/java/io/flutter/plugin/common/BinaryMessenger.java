// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger), which no reachable
// registry serves. Instead of encoded messages it keeps, per channel name, the handler a
// MethodChannel registered, and invoke() delivers a call from the Dart side's stand-in to it.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Delivers call to the handler registered for channel, on the main thread as Flutter does (at
     * once when called there, else posted to the main looper); the handler answers through reply,
     * now or later. A channel with no handler answers notImplemented.
     */
    public void invoke(final String channel, final MethodCall call, final MethodChannel.Result reply) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                MethodChannel.MethodCallHandler handler = handlers.get(channel);
                if (handler == null) {
                    reply.notImplemented();
                } else {
                    handler.onMethodCall(call, reply);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
