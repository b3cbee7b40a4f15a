/*
 * Result holding two strings beside BaseState's enabled and flagged values. The three-argument
 * constructor sets only first and leaves second null.
 */
package app.model.holder;

public class OrderedTextPairResult extends BaseState {
    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public OrderedTextPairResult(boolean enabled, boolean flagged, String first) {
        super(enabled, flagged);
        this.first = first;
    }

    /**
     * Takes second before first, the reverse of the field order, so callers must pass them in that
     * order.
     */
    public OrderedTextPairResult(boolean enabled, boolean flagged, String second, String first) {
        super(enabled, flagged);
        this.first = first;
        this.second = second;
    }

    public String first;
    public String second;
}
