// Stand-in for Flutter's generated io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter
// tool writes and no reachable registry serves. The app uses no plugins, so there is nothing to
// register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
