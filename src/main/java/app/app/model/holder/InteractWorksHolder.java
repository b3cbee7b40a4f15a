package app.app.model.holder;

import app.model.holder.BaseState;
import com.melnoro.edbean.data.EDPublish;
import java.util.List;

/**
 * Works the user liked or collected; type is the interaction asked for ("like", "collect"). The first flag marks success, the second a transport failure.
 */
public class InteractWorksHolder extends BaseState {
    public List<EDPublish> works;
    public String type;

    public InteractWorksHolder(boolean enabled, boolean flagged, List<EDPublish> works, String type) {
        super(enabled, flagged);
        this.works = works;
        this.type = type;
    }

    public List<EDPublish> getWorks() {
        return works;
    }

    public String getType() {
        return type;
    }
}
