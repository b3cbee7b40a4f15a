/*
 * Callback interface that reports one result as a name and a path.
 */
package app.view.base;

public interface ResultCallback {
    void onResult(String name, String path);
}
