// Stand-in for the Flutter embedding (the Flutter engine is a host program, not here): pages show their route; channels get no answers.
package io.flutter.plugin.common;

/** No engine sits behind it, so nothing sent through it is answered. */
public interface BinaryMessenger {
}
