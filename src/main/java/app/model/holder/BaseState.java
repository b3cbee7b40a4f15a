/*
 * Holds two boolean flags and a text string, which the holder classes extend with their own
 * payload fields.
 */
package app.model.holder;

public class BaseState {
    /**
     * Both constructors overwrite this initial value with their argument.
     */
    public boolean enabled = false;
    public boolean flagged;
    /**
     * Stays empty unless the three-argument constructor or setText supplies another value.
     */
    public String text = "";

    public BaseState(boolean enabled, boolean flagged) {
        this.enabled = enabled;
        this.flagged = flagged;
    }

    public BaseState(boolean enabled, boolean flagged, String text) {
        this.enabled = enabled;
        this.flagged = flagged;
        this.text = text;

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    public boolean isFlagged() {
        return flagged;
    }

    /** The request succeeded (the first flag). */
    public boolean isSuccess() {
        return enabled;
    }

    /**
     * Reads the same field as isSuccess, so the two always agree.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
