/*
 * Holds a text value. The protected constructor sets both BaseState values to false and leaves the
 * text null.
 */
package app.model.holder;

public class TextHolder extends BaseState {
    protected TextHolder() {
        super(false, false);
    }

    public String text;

    public String getText() {
        return text;
    }
}
