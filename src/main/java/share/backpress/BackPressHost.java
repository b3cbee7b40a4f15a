package share.backpress;

import com.melnoro.mindmaster.view.back_pressed.EDBackPressedDispatcher;

/**
 * A screen that owns a back-press dispatcher, where fragments register their back callbacks.
 */
public interface BackPressHost {

    EDBackPressedDispatcher getBackPressedDispatcher();

    default EDBackPressedDispatcher getBackPressDispatcher() {
        return getBackPressedDispatcher();
    }

    /**
     * Asked by the dispatcher when callbacks are registered but none handles the press. True lets
     * the screen's own back handling run.
     */
    default boolean handleFallback() {
        return true;
    }
}
