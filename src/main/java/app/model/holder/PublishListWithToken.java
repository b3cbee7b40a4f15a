/*
 * Result carrying a publish list and a token string, both stored as given, beside the enabled and
 * flagged values kept by BaseState.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDPublish;

import java.util.List;

public class PublishListWithToken extends BaseState {
    public List<EDPublish> publishes;
    public String token;

    public PublishListWithToken(boolean enabled, boolean flagged, List<EDPublish> publishes, String token) {
        super(enabled, flagged);
        this.publishes = publishes;
        this.token = token;
    }

    public List<EDPublish> getPublishes() {
        return publishes;
    }

    public String getToken() {
        return token;
    }
}
