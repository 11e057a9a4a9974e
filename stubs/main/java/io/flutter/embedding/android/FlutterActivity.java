// Stand-in for Flutter's embedding (io.flutter.embedding.android.FlutterActivity), which no
// reachable registry serves. It keeps only what the app's MainActivity uses: onCreate makes a
// FlutterEngine and hands it to configureFlutterEngine. No Dart runs; whoever plays the Dart side
// reaches the engine through getFlutterEngine() and calls into the registered channels with
// getFlutterEngine().getDartExecutor().getBinaryMessenger().invoke(channel, call, reply).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }
}
