// Stand-in for the Flutter embedding (the Flutter engine is a host program, not here): pages show their route; channels get no answers.
package io.flutter.plugin.common;

public class MethodChannel {
    public MethodChannel(BinaryMessenger messenger, String name) {
    }

    /** No Dart side runs, so no call arrives. */
    public void setMethodCallHandler(MethodCallHandler handler) {
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);
    }
}
