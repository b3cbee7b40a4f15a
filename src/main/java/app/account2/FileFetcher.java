/*
 * Contract for starting a fetch of a single item by its cloud id.
 */
package app.account2;

public interface FileFetcher {
    void fetch(int cloudId);
}
