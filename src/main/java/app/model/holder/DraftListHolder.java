/*
 * Holds a list of draft publish records; the protected constructor sets both flags false and
 * leaves drafts null.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDPublish;

import java.util.List;

public class DraftListHolder extends BaseState {
    public List<EDPublish> drafts;

    public List<EDPublish> getDrafts() {
        return drafts;
    }

    protected DraftListHolder() {
        super(false, false);
    }
}
