/*
 * Keeps every activity on the app's chosen locale, passes resume and pause on to AdjustTracker,
 * and counts started activities. When a stop brings the count to zero or below, it posts true on
 * the "bus_key_back_running" LiveDataBus channel, which marks that no activity is visible.
 */
package app.analytics3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.analytics2.AdjustTracker;
import app.download.Language;
import app.livedata.LiveDataBus;
import app.util.TimeUtils;

import java.util.Locale;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public static int activityStartCount = 0;

    /**
     * Sets the locale only when TimeUtils reports that it is not yet applied, so repeated create
     * and resume calls on an activity already in the right locale change nothing.
     */
    public final void applyLocale(Activity activity) {
        Locale locale = AppController.getApplication().getLocale();
        String languageCode = AppController.getApplication().getLanguageCode();
        boolean localeApplied = TimeUtils.isLocaleApplied(activity, languageCode, locale);
        if (!localeApplied) {
            TimeUtils.setLocale(activity, Language.fromCode(languageCode).getLocale());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        applyLocale(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

        activityStartCount++;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        applyLocale(activity);
        AdjustTracker.getInstance().resume();

    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdjustTracker.getInstance().pause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only a count of zero or below posts. When one activity replaces another, the new one
        // starts before the old one stops, so the count stays above zero and nothing is posted.
        activityStartCount--;

        if (activityStartCount <= 0) {
            LiveDataBus.getInstance().getChannel("bus_key_back_running").post(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
