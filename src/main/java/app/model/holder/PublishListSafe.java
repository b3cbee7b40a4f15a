/*
 * Result carrying a publish list beside BaseState's two values. The getter never hands back null.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDPublish;

import java.util.ArrayList;
import java.util.List;

public class PublishListSafe extends BaseState {
    public List<EDPublish> publishes;

    public List<EDPublish> getPublishes() {
        // Returns a new empty list when none is set. Changes made to that list are not kept in
        // this object.
        if (publishes == null) return new ArrayList<>();
        else return publishes;
    }

    protected PublishListSafe() {
        super(false, false);
    }

    public PublishListSafe(boolean enabled, boolean flagged, List<EDPublish> publishes) {
        super(enabled, flagged);
        this.publishes = publishes;
    }
}
