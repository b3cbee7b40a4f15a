package share.backpress;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A back press handler registered with the back press dispatcher. While enabled it takes the back
 * press; the dispatcher keeps the cancellables that remove it again.
 */
public abstract class BackPressedCallback {
    private boolean enabled = true;
    private final CopyOnWriteArrayList<Cancellable> cancellables = new CopyOnWriteArrayList<>();

    public BackPressedCallback() {
    }

    public BackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract boolean handleBackPressed();

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void remove() {
        for (Cancellable cancellable : cancellables) {
            cancellable.cancel();
        }
    }

    public void addCancellable(Cancellable cancellable) {
        cancellables.add(cancellable);
    }

    public void removeCancellable(Cancellable cancellable) {
        cancellables.remove(cancellable);
    }
}
