/*
 * Walks the points purchase from a deep link to a payment call against a local server. The
 * recharge page's pack list comes from PACKS, and the pay page turns the chosen pack and payment
 * into a POST whose body the overridden answer records in order. The first test follows the WeChat
 * path, from that order to the prepay id held in PayStateHolder. The second swaps in an Alipay
 * order body and expects the failure toast. In both tests the pay page must stay open, because no
 * payment completes.
 */
package app.member.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melnoro.mindmaster.biz.subscription.PayCommonActivity;
import com.melnoro.mindmaster.biz.subscription.recharge.RechargeActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.router.Router;
import app.net.LocalServer;
import app.util.DeviceState;
import lib.app.ui.wechat.PayStateHolder;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Buying AI points (CN): "/buy_ai" opens the recharge page, which lists the server's packs; paying asks the server for an order. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {
    /**
     * Two packs: type 1 (1000 points, 9.9) and type 2 (5000 points, 39). The first test expects
     * the last one to be preselected, giving "¥39" on the button and "type":"2" in the order.
     */
    private static final String PACKS = "{\"status\":\"success\",\"data\":["
            + "{\"type\":1,\"points\":1000,\"price\":\"9.9\"},{\"type\":2,\"points\":5000,\"price\":\"39\"}]}";
    /**
     * A WeChat-style prepay reply; its prepayid is the value later read back from PayStateHolder.
     */
    private static final String ORDER = "{\"status\":\"success\",\"data\":{\"appid\":\"wx0\",\"partnerid\":\"p1\","
            + "\"prepayid\":\"wx-prepay-1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}";
    /**
     * Replies are searched newest first. The "" prefix, added first, therefore only catches lines
     * that no later reply matches, including the replies signIn adds in setUp.
     */
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            // Runs on MockWebServer's dispatcher thread; order is volatile so that the test
            // thread's waitUntil sees this write.
            if (line.startsWith("POST /api/user/42/points/pay")) order = request.getBody().readUtf8();
            // Falls back to the prefix replies, so the pay call still gets ORDER or whatever a
            // test registered later.
            return super.answer(request, line);
        }
    }.reply("", "{\"status\":\"success\",\"data\":{}}").reply("GET /api/points/config", PACKS).reply("POST /api/user/42/points/pay", ORDER);
    /** The order request's body. */
    private volatile String order = "";

    @Before
    public void setUp() throws Exception {
        // Must come before start(), which sets up the network by flavour.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // The two-argument signIn uses login type 1.
        server.signIn(42, "token-42");
    }

    @Test
    public void listsServerPacksAndPayingAsksForAnOrder() throws Exception {
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Router.handleUrl(from, "myapp://mindmaster.app/buy_ai");
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), open.getComponent().getClassName());

        // Built with the router's intent, so the activity receives the same extras the deep link
        // produced.
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        RechargeFragment recharge = (RechargeFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        LocalServer.waitUntil(() -> recharge.adapter.getItemCount() == 2);
        // server.paths in the message lists every request seen, which helps when the packs never
        // arrived.
        assertEquals(server.paths.toString(), 2, recharge.adapter.getItemCount());
        // The last (largest) pack is selected, and the pay button shows its price.
        assertTrue(recharge.binding.payText.getText().toString(), recharge.binding.payText.getText().toString().endsWith("\u00a539"));

        recharge.binding.payText.performClick();
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PayCommonActivity.class.getName(), pay.getComponent().getClassName());

        PayCommonActivity payPage = Robolectric.buildActivity(PayCommonActivity.class, pay).setup().get();
        // The user picks Alipay, then WeChat Pay again, and taps Pay: each where it is drawn.
        EditorSession.touch(payPage.binding.aliPayRow);
        // Lets the row's click work finish before the chosen payment is read.
        ShadowLooper.idleMainLooper();
        assertEquals("alipay", payPage.payment);
        EditorSession.touch(payPage.binding.wechatPayRow);
        EditorSession.touch(payPage.binding.toPayButton);
        LocalServer.waitUntil(() -> !order.isEmpty());
        // "2" is the second pack's type, sent as a string. The payment is wxpay because WeChat was
        // the last row picked, even though Alipay was chosen first.
        assertTrue(order, order.contains("\"type\":\"2\"") && order.contains("\"payment\":\"wxpay\""));
        // The order is handed to WeChat Pay, which answers nothing here: the page stays open, unpaid.
        LocalServer.waitUntil(() -> "wx-prepay-1".equals(PayStateHolder.prepayId));
        // prepayId is static, so it shows what the WeChat hand-off received from ORDER.
        assertEquals("wx-prepay-1", PayStateHolder.prepayId);
        assertFalse(payPage.isFinishing());
    }

    /** An Alipay order goes to Alipay, which answers unpaid here: "Pay failed", the page stays open. */
    @Test
    public void payingWithAlipayAsksAlipayAndStaysUnpaid() throws Exception {
        // Registered after setUp, so it beats ORDER for this test's pay call.
        server.reply("POST /api/user/42/points/pay", "{\"status\":\"success\",\"data\":{\"order\":\"app_id=2&biz_content=z&sign=q\"}}");
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Router.handleUrl(from, "myapp://mindmaster.app/pay?type=2&id=2&title=Points&price=39");
        // The pay page is built straight from the router's intent, without going through the
        // recharge page.
        PayCommonActivity payPage = Robolectric.buildActivity(PayCommonActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        payPage.binding.aliPayRow.performClick();
        payPage.binding.toPayButton.performClick();
        // Read from the page's own resources, so the comparison does not depend on the locale.
        String failed = payPage.getString(com.melnoro.mindmasterg.R.string.pay_failed);
        LocalServer.waitUntil(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // order is only checked after the toast wait, by which time the pay call has been answered
        // and recorded.
        assertTrue(order, order.contains("\"payment\":\"alipay\""));
        assertEquals(failed, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(payPage.isFinishing());
    }
}
