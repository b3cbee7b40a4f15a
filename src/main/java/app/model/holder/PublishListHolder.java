/*
 * Holds a list of publish records alongside the BaseState flags.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDPublish;

import java.util.List;

public class PublishListHolder extends BaseState {
    public List<EDPublish> publishes;

    public List<EDPublish> getPublishes() {
        return publishes;
    }

    /**
     * For subclasses only, this sets both flags false and leaves publishes null.
     */
    protected PublishListHolder() {
        super(false, false);
    }

    /**
     * Stores the caller's list reference, not a copy.
     */
    public PublishListHolder(boolean enabled, boolean flagged, List<EDPublish> publishes) {
        super(enabled, flagged);
        this.publishes = publishes;
    }
}
