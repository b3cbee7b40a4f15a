/*
 * An interface with no methods, implemented by EmptyClassProviderThree as a marker.
 */
package app.spi;

public interface ClassProviderThree {
}
