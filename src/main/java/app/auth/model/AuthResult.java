/*
 * Login outcome: the flags go to BaseState, and token holds the login response's data URL, or an
 * empty string on failure.
 */
package app.auth.model;

import app.model.holder.BaseState;

public class AuthResult extends BaseState {

    public String token;

    public AuthResult(boolean enabled, boolean flagged, String token) {
        super(enabled, flagged);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
