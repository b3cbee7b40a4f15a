/*
 * Adapts OkHttp's Callback so a subclass only deals with a present response body. onResponse hands
 * a non-null body to handleBody and closes it in a finally block, even when handleBody throws. A
 * missing body is routed to onFailure with an IOException instead.
 */
package app.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ResponseCallback implements Callback {

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            try {
                handleBody(call, response, body);
            } finally {
                body.close();
            }
        } else {
            onFailure(call, new IOException("response body is null"));
        }
    }

    public abstract void handleBody(Call call, Response response, ResponseBody body) throws IOException;
}
