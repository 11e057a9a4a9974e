// Stand-in for Flutter's embedding (io.flutter.plugin.common.MethodCall), which no reachable
// registry serves. The arguments are what the Dart side's stand-in passes: a Map of named values
// (read with argument(name)) or null.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
