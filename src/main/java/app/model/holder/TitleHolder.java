/*
 * Holds a title string beside the BaseState flags; title starts null and is set by assigning the
 * public field.
 */
package app.model.holder;

public class TitleHolder extends BaseState{
    public String title;
    public TitleHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public String getTitle() {
        return title;
    }
}
