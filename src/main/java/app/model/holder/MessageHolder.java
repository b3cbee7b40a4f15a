/*
 * Pairs a message string with the BaseState flags; the message is kept apart from the inherited
 * text field.
 */
package app.model.holder;

public class MessageHolder extends BaseState {
    public String message;

    public MessageHolder(boolean enabled, boolean flagged, String message) {
        super(enabled, flagged);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
