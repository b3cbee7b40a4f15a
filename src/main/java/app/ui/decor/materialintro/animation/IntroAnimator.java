/*
 * Fades intro views in and out; animateOut reports the end of its fade through the callback.
 */
package app.ui.decor.materialintro.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.melnoro.mindmaster.view.custom_view.materialintro.view.MaterialIntroImageView;

/**
 * Fades an intro in and out, over its duration.
 */
public class IntroAnimator {

    public static void animateIn(MaterialIntroImageView view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clearing the listener keeps an earlier animateOut's end callback from firing again when
        // this fade ends.
        view.animate().alpha(1f).setDuration(view.duration).setListener(null).start();
    }

    public static void animateOut(View view, final AnimationEndCallback callback) {
        // Only an intro view has its own duration; any other view fades out with zero duration.
        long duration = view instanceof MaterialIntroImageView ? ((MaterialIntroImageView) view).duration : 0;
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd();
            }
        }).start();
    }
}
