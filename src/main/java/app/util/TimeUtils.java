package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.analytics3.AppController;
import app.download.Language;

/**
 * Time and click helpers, plus the locale of a context and a few device checks the screens share.
 */
public class TimeUtils {
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    public static long lastClickTime;
    /** One record per interval, so a tap checked by a screen and then by LoginHelper passes both. */
    public static final java.util.Map<Long, Long> lastClickTimes = new java.util.concurrent.ConcurrentHashMap<>();

    /** True when the last accepted click was less than intervalMillis ago; else records this one. */
    public static boolean isFastClick(long intervalMillis) {
        long now = System.currentTimeMillis();
        if (now - lastClickTimes.getOrDefault(intervalMillis, 0L) < intervalMillis) {
            return true;
        }
        lastClickTimes.put(intervalMillis, now);
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick(500);
    }

    /** True when saveShownTime was last called today (the device's calendar day). */
    public static boolean isShownToday() {
        long shown = (Long) PrefsUtils.getDefaultValue(AppController.getAppContext(), "daily_dialog_shown_time", 0L);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(shown).equals(day.format(System.currentTimeMillis()));
    }

    public static void saveShownTime(long time) {
        PrefsUtils.putDefaultValue(AppController.getAppContext(), "daily_dialog_shown_time", time);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getMillis(int minutes) {
        return minutes * 60 * 1000L;
    }

    public static void setLastClickTime(long time) {
        lastClickTime = time;
    }

    public static long daysToMillis(int days) {
        return days * DAY_MILLIS;
    }

    /** True once the date, given as "yyyy-M-d", has come. */
    public static boolean isDateExpired(String date) {
        return !isBeforeDate(date);
    }

    /**
     * The membership end date, saved as "yyyy-MM-dd" (maybe with a time), written the way the
     * language (a Language code) writes dates. An empty or unreadable date stays as it is.
     */
    public static String formatExpireDate(String date, String languageCode) {
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Language.fromCode(languageCode).getLocale())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** True while today is before the date, given as "yyyy-M-d". */
    public static boolean isBeforeDate(String date) {
        try {
            return System.currentTimeMillis() < new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /** Opens the url in a browser; nothing happens without one. */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** True when the context's resources already use locale (and the language code is set). */
    public static boolean isLocaleApplied(Context context, String languageCode, Locale locale) {
        Locale current = context.getResources().getConfiguration().getLocales().get(0);
        return languageCode != null && locale.equals(current);
    }

    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** Sets locale on the context's resources. */
    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The taken or picked photo may be cropped: not on TCL devices, whose crop screen fails. */
    public static boolean canUsePhoto(Context context) {
        return !"TCL".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
