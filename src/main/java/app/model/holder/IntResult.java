/*
 * Result carrying one int value beside BaseState's enabled and flagged values.
 */
package app.model.holder;

public class IntResult extends BaseState {

    public int value;

    public IntResult(boolean enabled, boolean flagged, int value) {
        super(enabled, flagged);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
