/*
 * Pairs a token string with the BaseState flags, stored exactly as passed.
 */
package app.model.holder;

public class TokenHolder extends BaseState{
    public String token;

    public TokenHolder(boolean enabled, boolean flagged, String token) {
        super(enabled, flagged);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
