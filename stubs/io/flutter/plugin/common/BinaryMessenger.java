// Stand-in for Flutter's BinaryMessenger (not served): carries method calls as objects, with no
// codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /**
     * The native handler for the calls that the Dart side sends on the channel; null removes it.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * A native call to the Dart side's handler of the channel.
     */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
