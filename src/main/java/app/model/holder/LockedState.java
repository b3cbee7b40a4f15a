/*
 * Usable only by subclasses, because the protected constructor sets both flags to false.
 */
package app.model.holder;

public class LockedState extends BaseState{

    protected LockedState() {
        super(false, false);
    }
}
