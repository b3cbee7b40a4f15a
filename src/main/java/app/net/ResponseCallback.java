package app.net;

import java.io.IOException;

import q.f;
import q.g;
import q.g0;
import q.h0;

/**
 * A null body never reaches handleBody; it is passed to b as an IOException instead.
 */
public abstract class ResponseCallback implements g {

    @Override
    public void a(f call, g0 response) throws IOException {
        h0 body = response.a();
        if (body != null) {
            handleBody(call, response, body);
            body.close();
        } else {
            b(call, new IOException("response body is null"));
        }
    }

    public abstract void handleBody(f call, g0 response, h0 body) throws IOException;
}
