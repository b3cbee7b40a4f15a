/*
 * Holds a head string and an optional tail string alongside the BaseState flags.
 */
package app.model.holder;

public class HeadTailHolder extends BaseState{
    public String head;
    public String tail;

    /**
     * Leaves tail null, so the four-argument constructor is needed to set both.
     */
    public HeadTailHolder(boolean enabled, boolean flagged, String head) {
        super(enabled, flagged);
        this.head = head;
    }

    public String getTail() {
        return tail;
    }

    public String getHead() {
        return head;
    }

    public HeadTailHolder(boolean enabled, boolean flagged, String head, String tail) {
        super(enabled, flagged);
        this.head = head;
        this.tail = tail;
    }
}
