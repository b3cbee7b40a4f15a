/*
 * Usable only by subclasses, because the protected constructor fixes both flags to false.
 */
package app.model.holder;

public class CleanState extends BaseState{

    protected CleanState() {
        super(false, false);
    }
}
