package app.account2;

/**
 * The daily check-in request; StorageController answers through its StorageCallback.
 */
public interface StorageSource {
    void fetchStorage(int userId, String type);
}
