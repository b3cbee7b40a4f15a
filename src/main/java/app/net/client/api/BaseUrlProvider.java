package app.net.client.api;

/**
 * Supplies a service's base URL; ServiceFactory creates implementations reflectively, so each
 * needs an accessible no-argument constructor.
 */
public interface BaseUrlProvider {
    String baseUrl();
}
