package app.account2;

import app.http.TransferListener;

/**
 * requestDownload here always throws, so only an override can upload.
 */
public class CloudLoaderBase {
    public void requestDownload(int filePathId, String filePath, String sentenceId, int flag, TransferListener listener) {
        throw null;
    }
}
