/*
 * An interface with no methods, implemented by EmptyClassProvider as a marker.
 */
package app.spi;

public interface ClassProvider {
}
