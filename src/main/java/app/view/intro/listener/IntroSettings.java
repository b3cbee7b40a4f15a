package app.view.intro.listener;

/**
 * Settings of the intro images: scale is the factor the tip images are drawn with.
 */
public class IntroSettings {
    public static float scale = 1.0F;
}
