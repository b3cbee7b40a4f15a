/*
 * Runs on each Timer tick. While urlState is still -1 and timeout is below 62500, it requests the
 * download URL again and adds 2500. Otherwise it reports onStart on failure or time-out, resets
 * urlState to -1 for the next conversion and cancels itself.
 */
package app.account2;

import java.util.TimerTask;

import account.password.ui.UserSession;
import app.http.TransferListener;

class PollTask extends TimerTask {
    private final int[] timeout;
    private final String token;
    private final String savePath;
    private final ConvertCallback callback;

    public PollTask(ConvertCallback callback, int[] timeout, String token, String savePath) {
        this.callback = callback;
        this.timeout = timeout;
        this.token = token;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        int i = CloudFileLoader.urlState;
        // Starting from 5000, the ticks at 5000, 7500, ..., 60000 each send a request, 23 in all,
        // before reaching 62500 ends the polling.
        if (i <= -1 && timeout[0] < 62500) {
            CloudFileLoader fileConvertLoader = callback.cloudFileLoader;
            int id = UserSession.getInstance().getUserId();
            fileConvertLoader.fetchDownloadUrl(id, callback.baseUrl, token, savePath, callback.listener, callback.fileId);
            timeout[0] += 2500;
        } else {
            TransferListener listener = callback.listener;
            if (listener != null){
                if(i == 0 || timeout[0] >= 62500) {
                    listener.onStart();
                }
            }
            CloudFileLoader.urlState = -1;
            cancel();
        }
    }
}
