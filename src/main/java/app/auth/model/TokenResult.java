/*
 * Refresh outcome: the flags go to BaseState, and token holds the new access token, or null on
 * failure.
 */
package app.auth.model;

import app.model.holder.BaseState;

public class TokenResult extends BaseState {

    public String token;

    public TokenResult(boolean enabled, boolean flagged, String token) {
        super(enabled, flagged);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
