// Stand-in for the Flutter embedding (the Flutter engine is a host program, not here): pages show their route; channels get no answers.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** No Dart bundle ships here; the name only travels into a DartEntrypoint. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
