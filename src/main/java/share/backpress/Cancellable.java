package share.backpress;

/**
 * A registration (of a back-press callback) that can be undone.
 */
public interface Cancellable {
    void cancel();
}
