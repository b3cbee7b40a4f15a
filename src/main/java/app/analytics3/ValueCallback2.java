/*
 * Declares a callback that receives one value of type T.
 */
package app.analytics3;

public interface ValueCallback2<T> {
    void accept(T value);
}
