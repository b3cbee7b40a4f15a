/*
 * Carries a list of name strings with the BaseState flags, storing the caller's list reference
 * unchanged.
 */
package app.model.holder;

import java.util.List;

public class StringListHolder extends BaseState{
    public List<String> names;

    public StringListHolder(boolean enabled, boolean flagged, List<String> names) {
        super(enabled, flagged);
        this.names = names;
    }

    public List<String> getNames() {
        return names;
    }
}
