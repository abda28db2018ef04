// Stand-in for Flutter's FlutterView (the Flutter engine is not served): only its render modes.
package io.flutter.embedding.android;

public class FlutterView {
    public enum RenderMode { surface, texture }
}
