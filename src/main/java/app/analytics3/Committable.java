/*
 * Declares a single no-argument commit action for implementers.
 */
package app.analytics3;

public interface Committable{
    void commit();
}
