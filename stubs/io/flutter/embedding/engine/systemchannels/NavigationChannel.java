// Stand-in for the Flutter embedding (the Flutter engine is a host program, not here): pages show their route; channels get no answers.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    /** The route last pushed; the stand-in pages show it. */
    public String route;

    public void pushRoute(String route) {
        this.route = route;
    }

    public void popRoute() {
    }
}
