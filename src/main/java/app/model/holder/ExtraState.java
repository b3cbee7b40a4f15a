/*
 * Forwards the enabled and flagged arguments to BaseState and adds no fields.
 */
package app.model.holder;

public class ExtraState extends BaseState{

    public ExtraState(boolean enabled, boolean flagged, boolean visibility, String realText) {
        super(enabled, flagged);
    }
}
