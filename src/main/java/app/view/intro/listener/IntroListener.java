package app.view.intro.listener;

/**
 * Told when the user has gone through an intro (usage tip) with the given id.
 */
public interface IntroListener {
    void onIntroClicked(String usageId);
}
