/*
 * Holds a done flag beside the BaseState flags; the constructor leaves done false, and only
 * setDone changes it.
 */
package app.model.holder;

public class DoneState extends BaseState{
    public boolean done;

    public DoneState(boolean enabled, boolean flagged, String name, long start, int duration) {
        super(enabled, flagged);
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
