// Stand-in for the Flutter engine's messenger (the Flutter engine is not served): it carries
// method calls between the channels and the Dart side by channel name, with no byte codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native side: the handler that answers the calls Dart makes on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native side: a call to the Dart side of a channel. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
