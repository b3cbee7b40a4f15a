/*
 * Holds the subscribe-flow test together with the Google Play billing stub and the setup helpers
 * that GlobalRechargeActivityTest also uses. startSignedIn registers the routes, starts the local
 * server and signs user 42 in. installPlayStore makes the package manager resolve Google Play's
 * billing bind intent and makes bindService return an UnpaidPlayStore, which records purchase and
 * history calls in calls. The test follows the subscribe link to the unlock page, waits for the
 * two plans built from the server's ggpay ids and the stub's details, and taps the first plan. It
 * then checks the recorded calls, that no POST was sent, that the subscription preference is
 * unchanged and that the buy-now type was taken from the link.
 */
package com.melnoro.mindmaster.global.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzg;

import java.util.ArrayList;
import java.util.Arrays;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics3.AppController;
import app.router.Router;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.PrefsUtils;

/**
 * Subscribe (Global): the subscribe link opens the Google Play unlock page, which asks the server for the
 * plan ids and Google Play for their details and shows the plans. A purchase is answered unpaid (Google
 * Play reports billing unavailable and no earlier purchase): nothing is sent for verification and
 * nothing is unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalUnlockActivityTest {
    /**
     * The ggpay answer gives plan ids 1 and 2, which the page then asks Google Play about; that is
     * why two plans and the title Pro 1 appear.
     */
    @Rule
    public final LocalServer server = new LocalServer().reply("", "{\"status\":\"success\",\"data\":{}}")
            .reply("GET /api/user/42/member/ggpay", "{\"status\":\"success\",\"data\":[\"1\",\"2\"]}");

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        startSignedIn(server);
    }

    /** The routes are registered (at start-up, after the build's flavour is known), the server starts, user 42 is signed in. */
    static void startSignedIn(LocalServer server) throws Exception {
        Router.registerRoutes();
        server.start();
        server.signIn(42, "tok42", 2);
    }

    /**
     * Google Play's in-app billing service as the Play Billing library (5.1.0) binds it: the calls the
     * library makes, under the library's own shrunk names. It knows two one-time products and answers
     * every purchase with BILLING_UNAVAILABLE (3), and the purchase history with nothing.
     */
    static class UnpaidPlayStore extends Binder implements zze {
        /**
         * Billing calls append to this list while the test polls it through waitUntil, so a
         * copy-on-write list is used to let reads and writes overlap.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        UnpaidPlayStore() {
            // Registers this object under the billing service descriptor, so queryLocalInterface
            // on the bound binder returns it and the library calls these methods directly instead
            // of through parcelled transactions.
            attachInterface(this, "com.android.vending.billing.IInAppBillingService");
        }

        /**
         * Builds a bundle that carries only RESPONSE_CODE; 0 is success and 3 is the unavailable
         * answer that the stub gives.
         */
        private static Bundle code(int code) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", code);
            return b;
        }

        @Override public IBinder asBinder() { return this; }
        // isBillingSupported / isBillingSupportedExtraParams
        @Override public int zzr(int api, String pkg, String type) { return 0; }
        @Override public int zzc(int api, String pkg, String type, Bundle extra) { return 0; }
        // getSkuDetailsExtraParams: the product details
        @Override public Bundle zzl(int api, String pkg, String type, Bundle skus, Bundle extra) {
            // Each requested id becomes one product titled from its id with the same $9.99
            // one-time offer, so ids 1 and 2 give two plans at one price.
            ArrayList<String> details = new ArrayList<>();
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"Pro " + id + " (MindMaster - MindMapping)\",\"name\":\"Pro\","
                        + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$9.99\"}}");
            }
            Bundle b = code(0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }
        // getBuyIntentExtraParams / getBuyIntent: not paid
        @Override public Bundle zzg(int api, String pkg, String sku, String type, String payload, Bundle extra) { calls.add("buy " + sku); return code(3); }
        /**
         * Both purchase methods record the sku before answering 3, so calls shows which plan was
         * bought whichever of the two the library uses.
         */
        @Override public Bundle zzf(int api, String pkg, String sku, String type, String payload) { calls.add("buy " + sku); return code(3); }
        // getPurchaseHistory: none
        @Override public Bundle zzh(int api, String pkg, String type, String token, Bundle extra) {
            // Recorded so the test can wait for this call, which comes after the failed purchase;
            // the three empty lists mean there is no earlier purchase.
            calls.add("history");
            Bundle b = code(0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }
        /**
         * The remaining billing calls answer 3 and record nothing.
         */
        @Override public int zza(int api, String pkg, String token) { return 3; }
        @Override public Bundle zzd(int api, String pkg, String token, Bundle extra) { return code(3); }
        @Override public Bundle zze(int api, String pkg, String token, Bundle extra) { return code(3); }
        @Override public Bundle zzi(int api, String pkg, String type, String token) { return code(3); }
        @Override public Bundle zzj(int api, String pkg, String type, String token, Bundle extra) { return code(3); }
        @Override public Bundle zzk(int api, String pkg, String type, Bundle extra) { return code(3); }
        @Override public Bundle zzm(int api, String pkg, String sku, String type, Bundle extra) { return code(3); }
        @Override public void zzn(int api, String pkg, Bundle extra, zzg callback) { }
    }

    private final UnpaidPlayStore play = new UnpaidPlayStore();

    /** Google Play's billing service, answered by play. */
    static void installPlayStore(UnpaidPlayStore play) {
        // This package and class name must match both the resolve info registered for the bind
        // intent and the component handed to bindService.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.billing.iab.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        // Lets the package manager find a service for the billing bind intent; bindService for
        // that component then connects to play as its binder.
        shadowOf(AppController.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        shadowOf(AppController.getApplication()).setComponentNameAndServiceForBindService(service, play);
    }

    @Test
    public void thePlansShowAndAnUnpaidPurchaseUnlocksNothing() throws Exception {
        installPlayStore(play);
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Router.handleUrl(from, "myapp://mindmaster.app/subscribe?buynow_type=drawer");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(GlobalUnlockActivity.class.getName(), next.getComponent().getClassName());

        GlobalUnlockActivity activity = Robolectric.buildActivity(GlobalUnlockActivity.class, next).setup().get();
        // Waits for at least two rows and then asserts exactly two, so an extra plan fails the
        // test instead of being waited past.
        LocalServer.waitUntil(() -> activity.adapter.getItemCount() >= 2);
        assertTrue(server.paths.toString(), server.paths.contains("GET /api/user/42/member/ggpay"));
        assertEquals(2, activity.adapter.getItemCount());
        RecyclerView list = activity.recyclerView;
        // The list is laid out by hand at 1000 by 1000 so that position 0 has a bound view holder
        // to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        GlobalUnlockActivity.UnlockAdapter.UnlockViewHolder plan = (GlobalUnlockActivity.UnlockAdapter.UnlockViewHolder) list.findViewHolderForAdapterPosition(0);
        // The stub's title for id 1 has a parenthesised suffix after "Pro 1 "; the test expects
        // only the text before it, trailing space included.
        assertEquals("Pro 1 ", plan.titleView.getText().toString());
        assertEquals("$9.99", plan.priceView.getText().toString());

        plan.openButton.performClick();
        LocalServer.waitUntil(() -> play.calls.contains("history"));
        // Exactly one purchase, of plan 1, followed by the history query; a second buy or a
        // repeated query would change this list.
        assertEquals(Arrays.asList("buy 1", "history"), play.calls);
        // Gives any late background answer time to post and then runs the main looper, so a POST
        // sent after the failure would be caught by the next check.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(server.paths.toString(), !server.got("POST "));
        // The subscription preference stays at its default of 0, so nothing was unlocked.
        assertEquals(0, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0));
        // Taken from the link's buynow_type query parameter.
        assertEquals("drawer", activity.buyNowType);
    }
}
