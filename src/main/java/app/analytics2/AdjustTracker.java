/*
 * Lazily created singleton around the Adjust SDK and the install-referrer client. start turns
 * tracking on only when DeviceState reports the MindMasterG flag. It configures Adjust with the
 * client id as external device id, verbose logging and background sending, then sets enabled and
 * opens the referrer connection. The tracking methods check enabled first, so before start, or
 * when the flag is off, revenue, pause, resume and referrer calls do nothing.
 */
package app.analytics2;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import app.login.session.UsageTracker;
import app.util.DeviceState;

public class AdjustTracker {

    public static AdjustTracker instance;

    public InstallReferrerClient referrerClient;

    public boolean enabled;

    public static AdjustTracker getInstance() {
        if (instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    public static void trackRevenue(String eventToken, double price, String purchaseToken) {
        // This static method reads the shared instance, so revenue is sent only after start has
        // enabled that instance.
        if (!instance.enabled) return;
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(price, purchaseToken);
        Adjust.trackEvent(event);
    }

    public void stopReferrer() {
        // Also guarded on the client, because it stays null until startReferrer has run.
        if (enabled && referrerClient != null) referrerClient.endConnection();
    }

    public void startReferrer(Context context) {
        if (!enabled) return;

        referrerClient = InstallReferrerClient.newBuilder(context).build();
        // Both listener callbacks are empty, so the setup result and any disconnect are not acted
        // on.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int i) {
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    public void start(Context context) {

        if (!DeviceState.getInstance().isMindMasterGFlag()) {
            return;
        }

        AdjustConfig config = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", "sandbox");
        config.setExternalDeviceId(UsageTracker.getClientId(context));
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        Adjust.onCreate(config);

        // Set after Adjust.onCreate and before startReferrer, because startReferrer returns early
        // while enabled is false.
        enabled = true;
        startReferrer(context);
    }

    public void pause() {
        if (!enabled) return;
        Adjust.onPause();
    }

    public void resume() {
        if (!enabled) return;
        Adjust.onResume();
    }

}
