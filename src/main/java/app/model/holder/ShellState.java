/*
 * Usable only by subclasses, because the protected constructor sets both flags to false.
 */
package app.model.holder;

public class ShellState extends BaseState{
    protected ShellState() {
        super(false, false);
    }
}
