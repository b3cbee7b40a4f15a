/*
 * Turns a network failure into a call to the subclass's handleError, but returns without doing
 * anything while TokenAuthenticator reports auth enabled.
 */
package app.http;

import java.io.IOException;

import app.net.ResponseCallback;
import app.net.client.api.TokenAuthenticator;

/**
 * to handle http failure
 */
public abstract class FailureCallback extends ResponseCallback {

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        if (TokenAuthenticator.isAuthEnabled()) {
            return;
        }
        handleError();
    }

    /**
     * invoke error handler
     */
    public abstract void handleError();
}
