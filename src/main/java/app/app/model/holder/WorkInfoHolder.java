package app.app.model.holder;

import app.model.holder.BaseState;
import com.melnoro.edbean.data.EDPublish;

/**
 * One work's details. The first flag marks success, the second a transport failure.
 */
public class WorkInfoHolder extends BaseState {
    public EDPublish publish;

    public WorkInfoHolder(boolean enabled, boolean flagged, EDPublish publish) {
        super(enabled, flagged);
        this.publish = publish;
    }

    public EDPublish getPublish() {
        return publish;
    }
}
