/*
 * Drives the member centre under Robolectric against a local HTTP server that offers one yearly
 * plan, then checks what paying and the privilege link do. Before each test, setUp clears the G
 * flag, starts the server and signs in user 42, and only then is the activity built. The purchase
 * tests wait until the pay label ends in ¥98, which shows the plans reply has been rendered,
 * before they tap anything. They then check the toast, the recorded requests, the "subscription"
 * preference staying 0 and that the activity stays open.
 */
package com.melnoro.mindmaster.view.app_view.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import app.net.LocalServer;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import app.util.DeviceState;
import app.analytics3.AppController;
import app.member.center.MemberCenterFragment;
import app.member.center.MemberPrivilegeTableFragment;
import app.member.center.MemberPurchaseFragment;
import app.util.PrefsUtils;

/** The member centre lists the plans; buying one with no payment app answers unpaid and grants nothing. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    /**
     * One plan: type all_year, price 98, select true, and only wxpay as a channel. The Alipay test
     * widens the channels by replacing the exact text ["wxpay"], so editing that fragment here
     * would make that replace match nothing.
     */
    private static final String PLANS = "{\"status\":\"success\",\"data\":[{\"platform\":\"all\",\"type\":\"all_year\",\"title\":\"Year\",\"pay_channels\":[\"wxpay\"],\"select\":true,"
            + "\"realprice\":{\"price\":98,\"normal_price\":98,\"unitprice\":\"8.2\"}}]}";
    /**
     * Registers a generic success body under an empty key and the plan list under GET
     * /api/member/; as a rule, the server is tied to each test's lifecycle.
     */
    @Rule
    public final LocalServer server = new LocalServer().reply("", "{\"status\":\"success\",\"data\":{}}").reply("GET /api/member/", PLANS);

    @Before
    public void setUp() throws Exception {
        // DeviceState is a shared singleton, so the flag is set again before any activity reads
        // it, rather than relying on a value left by an earlier test.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // User 42 is the id the Alipay test expects in the order path /api/user/42/member.
        server.signIn(42, "tok42", 2);
    }

    @Test
    public void buyingAPlanWithoutPaymentAppGrantsNoMembership() throws Exception {
        MemberCenterActivity activity = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        MemberPurchaseFragment fragment = (MemberPurchaseFragment) activity.getFragment();
        // The label only ends with ¥98 (realprice.price) once the plans reply has been parsed, so
        // tapping earlier would act on an empty plan list.
        LocalServer.waitUntil(() -> fragment.binding.tvPay.getText().toString().endsWith("\u00a598"));
        // The recorded paths are the failure message, so a failure shows which requests were
        // actually made.
        assertTrue(server.paths.toString(), fragment.binding.tvPay.getText().toString().endsWith("\u00a598"));
        // Snapshot of the request count; the later equality proves the wxpay tap sent nothing to
        // the server.
        int requests = server.paths.size();

        // The pay button is tapped where it is drawn, through the window.
        EditorSession.touch(fragment.binding.tvPay);
        // Gives any request the tap might start time to be recorded before the count is compared.
        Thread.sleep(300);
        // With wxpay the only channel and no payment app installed, the expected result is the
        // no_install_app toast.
        LocalServer.waitUntil(() -> AppController.getLocalizedString(R.string.no_install_app).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AppController.getLocalizedString(R.string.no_install_app), ShadowToast.getTextOfLatestToast());
        assertEquals(server.paths.toString(), requests, server.paths.size());
        // The stored subscription level is read with 0 as the default, so an unset preference also
        // counts as no membership.
        assertEquals(0, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0));
        assertFalse(activity.isFinishing());
    }

    /** Alipay's order goes to Alipay (no app here: unpaid), the loading closes and no membership is granted. */
    @Test
    public void payingAPlanWithAlipayAsksAlipayAndGrantsNoMembership() throws Exception {
        // Re-registers the plans reply with alipay added, made from PLANS by a string replace,
        // before the activity is built.
        server.reply("GET /api/member/", PLANS.replace("[\"wxpay\"]", "[\"wxpay\",\"alipay\"]"));
        // The order reply carries an order string in data.order, which is passed to Alipay; with
        // no Alipay app present it ends unpaid.
        server.reply("POST /api/user/42/member", "{\"status\":\"success\",\"msg\":{\"order_id\":\"o1\"},\"data\":{\"order\":\"app_id=1&biz_content=x&sign=y\"}}");
        MemberCenterActivity activity = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        MemberPurchaseFragment fragment = (MemberPurchaseFragment) activity.getFragment();
        LocalServer.waitUntil(() -> fragment.binding.tvPay.getText().toString().endsWith("\u00a598"));
        EditorSession.touch(fragment.binding.llAlipay);
        // Runs the click work posted to the main thread before the checkbox state is read.
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.binding.checkboxAlipay.isChecked());

        EditorSession.touch(fragment.binding.tvPay);
        // pay_failed, not no_install_app, is the expected toast: the order was created on the
        // server and only the Alipay step failed.
        LocalServer.waitUntil(() -> AppController.getLocalizedString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.paths.toString(), AppController.getLocalizedString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        String order = null;
        // A zero timeout makes takeRequest return null as soon as the queue is empty, which ends
        // the loop; order keeps the body of the last order request.
        for (RecordedRequest r; (r = server.mock.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith("/api/user/42/member")) order = r.getBody().readUtf8();
        }
        // The body is the message, so a failure prints what was actually sent.
        assertTrue(order, order.contains("\"payment\":\"alipay\""));
        assertFalse(((MemberCenterFragment) fragment).loadingDialog.isAdded());
        assertEquals(0, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void comparingPrivilegesOpensThePrivilegeTable() {
        MemberCenterActivity activity = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        ((MemberCenterFragment) activity.getFragment()).binding.tvPrivilegeDetail.performClick();
        // The shadow records started intents instead of launching them, so the target is checked
        // by component name.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberPrivilegeTableActivity.class.getName(), next.getComponent().getClassName());

        // Builds the table activity from the recorded intent so that it gets the same extras.
        MemberPrivilegeTableActivity table = Robolectric.buildActivity(MemberPrivilegeTableActivity.class, next).setup().get();
        assertTrue(table.getFragment() instanceof MemberPrivilegeTableFragment);
    }
}
