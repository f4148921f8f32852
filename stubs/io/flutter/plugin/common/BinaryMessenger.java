// Stand-in for Flutter's BinaryMessenger (the engine is not rebuilt): method calls pass as objects,
// not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
