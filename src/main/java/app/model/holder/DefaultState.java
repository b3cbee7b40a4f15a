/*
 * Adds nothing to BaseState beyond forwarding both flags, so text stays empty.
 */
package app.model.holder;

public class DefaultState extends  BaseState{
    public DefaultState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
