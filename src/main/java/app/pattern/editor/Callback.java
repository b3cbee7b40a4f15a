package app.pattern.editor;

/**
 * The two "insert other" hooks of the topic menu; PagePresenter leaves both to its subclasses.
 */
public interface Callback {

    /** The first "insert other" action of the topic menu (to-do). */
    void insertOtherA();

    /** The second "insert other" action of the topic menu (calendar). */
    void insertOtherB();
}
