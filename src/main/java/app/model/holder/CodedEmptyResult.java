/*
 * Result that carries only the enabled and flagged values handed to BaseState.
 */
package app.model.holder;

public class CodedEmptyResult extends BaseState {
    public CodedEmptyResult(boolean enabled, boolean flagged, int code) {
        super(enabled, flagged);
    }
}
