/*
 * Result with no fields of its own. Its only constructor is protected and passes false for both
 * BaseState values.
 */
package app.model.holder;

public class EmptyPublishResult extends BaseState {
    protected EmptyPublishResult() {
        super(false, false);
    }
}
