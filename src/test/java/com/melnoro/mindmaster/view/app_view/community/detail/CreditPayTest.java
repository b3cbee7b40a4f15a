/*
 * Drives the paid-template purchase on the detail screen against a local HTTP server whose answers
 * depend on what has already been posted. The detail call for work 42 returns a work priced 9.9.
 * The bought list names work 42 only after a credit order has set the shared paid flag. Each test
 * goes through openCreditSheet, which sets the credit balance reply, declines the member offer and
 * waits for the pay sheet to preselect a channel. The tests then pay with credits, choose Alipay
 * or hit too low a balance, and check which requests reached the server and which dialog or toast
 * followed.
 */
package com.melnoro.mindmaster.view.app_view.community.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import account.password.ui.UserSession;
import app.community.home.PaySheetDialog;
import app.member.center.QrCodeDialog;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.TimeUtils;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** A free CN user buys a paid template with credits: enough credits pay and clone it; too few are refused. */
@RunWith(RobolectricTestRunner.class)
public class CreditPayTest {
    /**
     * Set inside answer, which runs off the test thread, and read by later answer calls; volatile
     * makes the write visible to them without locking.
     */
    volatile boolean paid;

    /**
     * The server overrides answer for three cases and hands every other request to the superclass,
     * so replies registered with reply in setUp and openCreditSheet still apply.
     */
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            // Any GET whose line carries work_id=42 is the detail call. It gets the paid work
            // (price 9.9, member_free 0), so tapping use leads to the member offer and payment
            // rather than a free copy.
            if (line.contains("work_id=42") && line.startsWith("GET")) {
                return new MockResponse().setBody(MapInfoActivityTest.work("9.9", 0));
            }
            // There is no return here: after recording the order the call falls through to super,
            // so the success body registered for this path in setUp is still sent.
            if (line.startsWith("POST /api/work/placeorderbycoupon")) {
                paid = true;
            }
            // Before an order the bought list gets whatever super replies. After the order it
            // lists work 42, which is the fetch the enough-credits test waits for after tapping
            // buy.
            if (line.startsWith("GET /api/user/7/work/bought") && paid) {
                return new MockResponse().setBody("{\"status\":\"success\",\"data\":[{\"id\":\"42\",\"title\":\"Solar System\",\"user_id\":\"9\"}]}");
            }
            return super.answer(request, line);
        }
    };

    @Before
    public void setUp() throws Exception {
        // false selects the CN screens, which these credit tests are about.
        DeviceState.getInstance().isMindMasterG = false;
        TimeUtils.lastClickTimes.clear();
        server.reply("", "{\"status\":\"fail\",\"code\":1}");
        server.reply("POST /api/work/placeorderbycoupon", "{\"status\":\"success\"}");
        server.reply("POST /api/user/7/attr", "{\"status\":\"success\"}");
        server.start();
        // Signs in user 7, the id that every path in these replies carries.
        MapInfoActivityTest.logIn();
        // Grants the storage permissions that EDPermissionChecker lists, so the copy path runs
        // with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
    }

    @After
    public void tearDown() {
        // Passing 0, 0 reverses logIn, so the signed-in session does not carry into the next test.
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 0, 0);
    }

    MapInfoActivity activity;

    /** With that credit balance, opens the paid work, taps "use", declines the open-VIP offer and waits for the credit sheet to show the balance. */
    PaySheetDialog openCreditSheet(String credits) throws InterruptedException {
        // The balance is both amount and surplus, with nothing used. "20" gives a surplus of 20,
        // which covers the 9.9 price; "5" leaves a surplus below it.
        server.reply("GET /api/user/7/coupontemplate", "{\"status\":\"success\",\"data\":{\"amount\":\"" + credits + "\",\"used\":\"0\",\"surplus\":\"" + credits + "\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapInfoActivity.class).putExtra("id", "42");
        activity = Robolectric.buildActivity(MapInfoActivity.class, intent).setup().get();
        // The wait covers both the title and the bought-list check, so use is only tapped after
        // the screen has asked whether work 42 is already bought.
        LocalServer.waitUntil(() -> "Solar System".equals(activity.titleText.getText().toString()) && server.got("GET /api/user/7/work/bought"));

        activity.findViewById(R.id.tv_template_copy).performClick();
        // Runs the posted main-thread work, so the offer dialog is attached before it is looked up
        // by its tag.
        ShadowLooper.idleMainLooper();
        PasswordDialog offer = (PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment");
        // Cancelling the open-VIP offer is what leads on to the credit sheet fetched next.
        offer.getView().findViewById(R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        PaySheetDialog sheet = (PaySheetDialog) activity.getSupportFragmentManager().findFragmentByTag("TemplateCreditDialog");
        // The sheet ticks a channel once the balance has arrived. The tests show credits ticked
        // with 20 and WeChat Pay ticked with 5, so the wait accepts either one.
        LocalServer.waitUntil(() -> sheet.binding.creditCheckBox.isChecked() || sheet.binding.wepayCheckBox.isChecked());
        return sheet;
    }

    /** The view is drawn, not empty, whole inside its window, where a finger reaches it. */
    static void assertInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Passes only when the view is shown, has a height, starts at or below the window's top
        // and ends no lower than the root's height. For example, a view at y 600 with height 60
        // under a 640-pixel root fails, because 660 > 640.
        assertTrue(view + " at y " + at[1], view.isShown() && view.getHeight() > 0 && at[1] >= 0
                && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** A finger tap on the view where it is drawn in its window. */
    static void tap(View view) {
        // The check comes first, so a tap is never sent to a view a finger could not reach.
        assertInWindow(view);
        EditorSession.touch(view);
    }

    /**
     * A phone-sized screen gives the sheet and the dialog real sizes for the in-window checks.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void enoughCreditsPayAndCloneTheTemplate() throws Exception {
        PaySheetDialog sheet = openCreditSheet("20");
        assertTrue(sheet.binding.creditCheckBox.isChecked());
        // The price's label and the channels' label read, and each channel row shows its icon.
        assertEquals(sheet.getString(R.string.tip_need_pay), sheet.binding.tvNeedPay.getText().toString());
        assertEquals(sheet.getString(R.string.tip_pay_type), sheet.binding.tvPayType.getText().toString());
        for (int icon : new int[]{R.id.iv_credit, R.id.iv_alipay, R.id.iv_wepay}) {
            assertInWindow(sheet.binding.getRoot().findViewById(icon));
        }

        tap(sheet.binding.buyText);
        // Paying is followed by a fresh bought-list fetch with offset 0 and count 300. By then
        // paid is set, so that fetch lists work 42.
        server.waitFor("GET /api/user/7/work/bought?offset=0&count=300");
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ContactCustomerDialog") != null);

        // The credit order carries the user, the work and the category in its query.
        assertTrue(server.got("POST /api/work/placeorderbycoupon?user_id=7&work_id=42&category=mind-work"));
        QrCodeDialog confirm = (QrCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("ContactCustomerDialog");
        // Waits for layout; until then the dialog's views have no height and assertInWindow would
        // fail.
        LocalServer.waitUntil(() -> confirm.mBinding.rootLayout.getHeight() > 0);
        assertInWindow(confirm.mBinding.titleText);
        assertInWindow(confirm.mBinding.qrcodeImage);
        tap(confirm.mBinding.iknowText);
        server.waitFor("GET /api/user/7/work/42?");
        assertTrue(server.paths.toString(), server.got("GET /api/user/7/work/42?"));
        assertFalse(confirm.isAdded());
    }

    /** Alipay is asked with the order for payment "alipay"; it answers unpaid here and the template stays unbought. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void alipayIsAskedAndLeavesTheTemplateUnbought() throws Exception {
        // A success body with an order string for the Alipay order request, so the flow gets past
        // the order step to the Alipay step.
        server.reply("POST /api/user/7/work/42", "{\"status\":\"success\",\"data\":{\"order\":\"app_id=3&biz_content=t&sign=u\"}}");
        // A balance of 5 is below 9.9, so the sheet opens on WeChat Pay and Alipay has to be
        // picked by tapping its row.
        PaySheetDialog sheet = openCreditSheet("5");
        tap(sheet.binding.payForAlipayLayout);
        ShadowLooper.idleMainLooper();
        assertTrue(sheet.binding.alipayCheckBox.isChecked());
        tap(sheet.binding.buyText);
        LocalServer.waitUntil(() -> sheet.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(server.paths.toString(), server.got("POST /api/user/7/work/42?payment=alipay"));
        assertEquals(sheet.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        // The sheet stays open after the failed payment, and no credit order was posted.
        assertTrue(sheet.isAdded());
        assertFalse(server.got("POST /api/work/placeorderbycoupon"));
    }

    @Test
    public void tooFewCreditsAreRefused() throws Exception {
        PaySheetDialog sheet = openCreditSheet("5");
        assertTrue(sheet.binding.wepayCheckBox.isChecked());

        // With credits chosen but too few of them, the buy button turns into recharge instead of
        // paying.
        sheet.binding.payForCreditLayout.performClick();
        assertEquals(sheet.getString(R.string.tip_to_recharge), sheet.binding.buyText.getText().toString());
        sheet.binding.buyText.performClick();
        ShadowLooper.idleMainLooper();

        // The refusal shows only as a toast; the credit order path never receives a request.
        assertEquals(sheet.getString(R.string.tip_edraw_credit_not_enough), ShadowToast.getTextOfLatestToast());
        assertFalse(server.got("POST /api/work/placeorderbycoupon"));
    }
}
