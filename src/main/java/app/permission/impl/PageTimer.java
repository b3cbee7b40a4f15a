/*
 * Keeps per-page timing in static state: pageDurations holds a start timestamp per page name,
 * accumulatedDurations holds total elapsed milliseconds, and currentPage is the page being timed.
 * flushPageStats closes out the current page through recordPageTime, while savePage and
 * restorePage swap currentPage with page 1 and back. The SDK, event, login and lifecycle methods
 * have empty bodies, so only these page methods change state.
 */
package app.permission.impl;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageTimer {
    public static void initSdk(Application app) {
    }

    public static void setDebug(boolean debug) {
    }

    public static void initWithKeys(Application application, String googleKey, String facebookKey) {
    }

    public static String getChannel(Context context) {
        return "";
    }

    public static void onEventLog(Context context, String contents) {

    }

    public static void onEventWithLabel(Context context, String action, String label) {

    }

    public static void init() {
    }

    public static void markTime() {
        System.currentTimeMillis();
    }


    public static class PageDuration {
        public String pageName;
        public long durationMs;

        /**
         * Takes a boxed Long, so passing null throws NullPointerException on unboxing.
         */
        public PageDuration(String pageName, Long durationMs) {
            this.pageName = pageName;
            this.durationMs = durationMs;
        }
    }

    public static void onStart(Context context) {

    }

    public static void onStop(Context context) {

    }

    public static void onEventFull(Context context, String contents, String label, String action) {

    }

    public static void onEventMap(Context context, String contents, Map<String, String> params) {

    }

    public static void onReportList(Context context, List<String> list) {

    }


    public static final List<PageDuration> pageDurations = new ArrayList<PageDuration>();

    public static final List<PageDuration> accumulatedDurations = new ArrayList<PageDuration>();

    public static int pageFlag;

    /**
     * -1 means no page is being timed; flushPageStats then does nothing.
     */
    public static int currentPage;

    public static void onResume(Context context) {


    }

    public static void onFlush(Context context) {

    }

    public static void onPause(Context context) {

    }


    public static void clearFlag() {
        if (pageFlag == -1) {

        }
    }

    /**
     * Set by savePage, reset to -1 by restorePage; the value 1 makes both methods return early.
     */
    public static int savedPage;

    public static void savePage() {
        if (savedPage == 1) {

            return;
        }
        // Example: with currentPage 0, savePage stores 0 and switches to 1; restorePage then
        // returns to 0 and sets savedPage to -1. Saving while already on page 1 stores 1, after
        // which both methods return early.
        savedPage = currentPage;
        currentPage = 1;
    }

    public static void restorePage() {
        if (savedPage == 1) {

            return;
        }
        // A second restore with no save in between copies -1 into currentPage, so flushPageStats
        // then records nothing.
        currentPage = savedPage;
        savedPage = -1;
    }

    public static void flushPageStats(Context context) {
        if (currentPage == -1) {
            return;
        }
        recordPageTime(currentPage);
        onFlush(context);

    }

    public static void recordPageTime(int page) {
        // Page numbers other than 0, 1 and 2 leave pageName empty.
        String pageName = "";
        if (page == 0) {
            pageName = "Document";
        }
        if (page == 1) {
            pageName = "Community";
        }
        if (page == 2) {
            pageName = "Mine";
        }
        long durationMs = 0;
        int index = 0;
        long curMs = System.currentTimeMillis();

        for (int i = 0; i < pageDurations.size(); i++) {
            if (pageName.equals(pageDurations.get(i).pageName)) {
                durationMs = pageDurations.get(i).durationMs;
                index = i;
                break;
            }
        }

        // A zero start stamp, or no entry for the page, means timing never started, so nothing is
        // recorded.
        if (durationMs == 0) {
            return;
        }


        int found = 0;
        // Example: start 1000 and now 4000 give 3000 ms; an existing total of 500 for the page
        // becomes 3500.
        long time = curMs - durationMs;
        for (int i = 0; i < accumulatedDurations.size(); i++) {
            if (pageName.equals(accumulatedDurations.get(i).pageName)) {
                time = time + accumulatedDurations.get(i).durationMs;

                accumulatedDurations.get(i).durationMs = time;

                found = 1;
                break;
            }
            // On the last entry with no name match, a new total is appended, so a non-empty list
            // always records the time.
            if (i == accumulatedDurations.size() - 1) {
                accumulatedDurations.add(new PageDuration(pageName, time));

                found = 1;
                break;
            }
        }
        // Covers an empty accumulatedDurations list, where the loop body never runs.
        if (found == 0) {
            accumulatedDurations.add(new PageDuration(pageName, time));
        }

        // Clearing the start stamp makes a repeated flush without a new start return early at the
        // zero check.
        pageDurations.get(index).durationMs = 0;
    }

    public static void onLoginId(String email) {
    }
    public static void onLogoutId(String email) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onPageEvent(String event, String pageName) {

    }

    public static void onExit() {

    }
}
