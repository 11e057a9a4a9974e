// Stand-in for Flutter's embedding (io.flutter.embedding.engine.dart.DartExecutor), which no
// reachable registry serves. It only hands out the engine's one BinaryMessenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {

    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
