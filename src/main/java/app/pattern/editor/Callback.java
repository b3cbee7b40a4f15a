package app.pattern.editor;

/**
 * Confirm and cancel hooks; PagePresenter leaves both to its subclasses.
 */
public interface Callback {

    void onConfirm();

    void onCancel();
}
