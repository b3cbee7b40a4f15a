/*
 * Result holding two strings beside the enabled and flagged values that BaseState keeps. The
 * constructor takes them in field order.
 */
package app.model.holder;

public class TextPairResult extends BaseState {

    public String first;
    public String second;

    public TextPairResult(boolean enabled, boolean flagged, String first, String second) {
        super(enabled, flagged);
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
