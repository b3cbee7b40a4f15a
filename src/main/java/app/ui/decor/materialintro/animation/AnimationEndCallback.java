/*
 * Called by IntroAnimator.animateOut once the fade-out animation has ended.
 */
package app.ui.decor.materialintro.animation;

public interface AnimationEndCallback {
    void onAnimationEnd();
}
