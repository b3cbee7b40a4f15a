/*
 * An interface with no methods, implemented by EmptyClassProviderTwo as a marker.
 */
package app.spi;

public interface ClassProviderTwo {
}
