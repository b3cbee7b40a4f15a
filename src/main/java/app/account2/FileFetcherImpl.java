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
            public void onFailure(q.f call, IOException e) {
            }

            @Override
            public void handleBody(q.f call, q.g0 response, q.h0 body) throws IOException {
            }
        });
    }
}
