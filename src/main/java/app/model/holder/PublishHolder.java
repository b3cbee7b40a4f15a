/*
 * Wraps one publish record with the BaseState flags; the record is stored as passed and returned
 * unchanged by getPublish.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDPublish;

public class PublishHolder extends BaseState{
    public EDPublish publish;

    public PublishHolder(boolean enabled, boolean flagged, EDPublish publish) {
        super(enabled, flagged);
        this.publish = publish;
    }

    public EDPublish getPublish() {
        return publish;
    }
}
