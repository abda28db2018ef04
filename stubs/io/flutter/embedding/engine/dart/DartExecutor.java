// Stand-in for the Flutter engine's Dart executor (the Flutter engine is not served). It runs no
// Dart: the Dart side is whoever calls invokeFromDart, and what native code sends to Dart goes to
// the listener set with setDartListener.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    public interface DartListener {
        void onCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        if (dartListener != null) {
            dartListener.onCall(channel, call, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** A call made by the Dart side; a channel that nothing handles answers notImplemented, as Flutter does. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
