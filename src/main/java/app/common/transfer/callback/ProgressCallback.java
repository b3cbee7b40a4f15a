package app.common.transfer.callback;

/**
 * Progress of a file transfer (download, upload or write): offset of length bytes so far; done or
 * failed is set on the last call. path is the local file, serial the transfer's key.
 */
public interface ProgressCallback {
    void onProgress(long offset, long length, boolean done, boolean failed, String path, String serial);
}
