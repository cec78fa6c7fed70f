// Stand-in for the Flutter embedding (not served here). The real messenger carries encoded bytes
// between Dart and the platform; this one carries method calls as they are: the host that owns it
// routes calls from "Dart" to the handler set for a channel, and receives the calls a plug-in makes
// back on its channels.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or clears, with null) the handler that receives calls sent on the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the platform side to the Dart side; callback may be null. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
