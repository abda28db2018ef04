// Stand-in for Flutter's loader (the Flutter engine is not served): there is no native engine or
// Dart bundle to load, so starting it does nothing.
package io.flutter.view;

import android.content.Context;

public class FlutterMain {
    public static void startInitialization(Context applicationContext) {
    }
}
