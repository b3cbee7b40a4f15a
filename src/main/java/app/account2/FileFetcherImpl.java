/*
 * Requests one item by cloud id through its own ItemApi client. Both callbacks are empty, so
 * neither the response nor a network failure reaches the caller or changes any state.
 */
package app.account2;

import app.net.ResponseCallback;
import app.net.api.ItemApi;

import java.io.IOException;

public class FileFetcherImpl implements FileFetcher {

    public ItemApi client = new ItemApi();

    @Override
    public void fetch(int cloudId) {
        client.getItemById(cloudId, new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
            }
        });
    }
}
