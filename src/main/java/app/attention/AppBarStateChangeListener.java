/*
 * Maps each AppBarLayout offset change to one of three states and passes it, with the raw offset,
 * to the subclass. No state is kept, so the callback runs on every change, even when the state
 * repeats.
 */
package app.attention;

import android.app.Activity;

import app.util.DensityUtils;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    public AppBarStateChangeListener(Activity activity) {
        State currentState = State.IDLE;
        DensityUtils.getDensity(activity);
    }

    /**
     * Offset 0 gives EXPANDED and is checked first. A magnitude reaching the scroll range gives
     * COLLAPSED, e.g. range 300 and offset -300. Anything between, e.g. -120, gives IDLE.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        if (i == 0) {
            onStateChanged(appBarLayout, State.EXPANDED, i);
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            onStateChanged(appBarLayout, State.COLLAPSED, i);
        } else {
            onStateChanged(appBarLayout, State.IDLE, i);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);
}
