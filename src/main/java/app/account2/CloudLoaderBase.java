package app.account2;

import app.http.TransferListener;

/**
 * uploadFile here always throws, so only an override can upload.
 */
public class CloudLoaderBase {
    public void uploadFile(int filePathId, String filePath, String sentenceId, int flag, TransferListener listener) {
        throw null;
    }
}
