// Stand-in for the Flutter embedding (the Flutter engine is a host program, not here): pages show their route; channels get no answers.
package io.flutter.embedding.android;

public enum RenderMode {
    texture
}
