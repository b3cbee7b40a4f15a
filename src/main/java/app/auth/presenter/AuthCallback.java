/*
 * Receives AuthServiceImpl's parsed outcomes: onTokenResult for refresh, onAuthResult for token
 * login, onSimpleResult for account close.
 */
package app.auth.presenter;

import app.auth.model.AuthResult;
import app.auth.model.SimpleAuthResult;
import app.auth.model.TokenResult;

public interface AuthCallback {

    void onTokenResult(TokenResult result);

    void onAuthResult(AuthResult result);

    void onSimpleResult(SimpleAuthResult result);
}
