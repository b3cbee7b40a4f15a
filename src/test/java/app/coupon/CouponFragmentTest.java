/*
 * Robolectric tests that drive the discount screens against a local mock server and then check
 * what the user would see: tab labels, list rows, dialogs and the intents that get started. Each
 * test opens either the Mine content page with index 2, which holds a CouponFragment, or the
 * container page with CardCouponFragment as its fragment. It then polls with LocalServer.waitUntil
 * until the replies have reached the views. setUp registers the default replies and signs in user
 * 42, so every path carries that id. A test that needs other data registers its own reply for the
 * same path before it builds the activity.
 */
package app.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmaster.view.base.ContainerActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import app.net.LocalServer;
import app.util.DeviceState;
import app.analytics3.AppController;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Discount centre: exchanging a coupon code sends it to the server and shows the success dialog; a coupon is sent on by its link. */
@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {
    /** A 7-day membership coupon of the user's coupon list, unused and valid. */
    private static final String COUPON = "{\"id\":5,\"user_id\":42,\"type\":1,\"day\":7,\"used\":0,\"code\":\"SEND7\",\"exp\":\"2099-12-31 00:00:00\",\"created_at\":\"2026-01-01 00:00:00\"}";
    /**
     * The rule is a LocalServer whose answer hook records the body of the exchange POST and then
     * falls back to the normal reply lookup. Every other request passes straight through to that
     * lookup.
     */
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            // Matching with startsWith lets a request line that has a query string or a protocol
            // suffix still count. The body is read as UTF-8 text into used, which the exchange
            // test searches for the typed code.
            if (line.startsWith("POST /api/user/42/prize/use")) used = request.getBody().readUtf8();
            // Delegating keeps the replies registered in setUp answering this request as well.
            return super.answer(request, line);
        }
    };
    /** What the exchange sent. */
    private volatile String used = "";

    /**
     * Runs before each test, so every test starts with these replies and this session.
     */
    @Before
    public void setUp() throws Exception {
        // DeviceState is a singleton whose flag is set to false before any screen is built, so
        // each screen reads it in that state.
        DeviceState.getInstance().isMindMasterG = false;
        // Every reply is chained before start(), so all of them exist before the first request
        // arrives. The exchange reply's message template carries r = 7, and the coupon listing
        // holds only COUPON.
        server.reply("", "{\"status\":\"success\",\"data\":[]}")
                .reply("POST /api/user/42/prize/use", "{\"status\":\"success\",\"data\":{\"cn\":\"Got [r] days\",\"en\":\"Got [r] days\",\"r\":\"7\"}}")
                .reply("GET /api/user/42/coupon", "{\"status\":\"success\",\"data\":[" + COUPON + "]}")
                .start();
        // The session as PasswordLoginViewModel's success path stores it.
        server.signIn(42, "tok42", 2);
    }

    /**
     * The exchange test types a code and taps exchange. It passes when the server received that
     * code and the success tip dialog appeared as a child of the fragment.
     */
    @Test
    public void exchangingACodeSendsItAndShowsSuccess() throws Exception {
        // With the extra index set to 2, MineContentActivity shows a CouponFragment in
        // frameContent, and the cast below relies on that.
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 2);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        // Idling the main looper runs the posted fragment transactions, so findFragmentById can
        // already find the page.
        ShadowLooper.idleMainLooper();
        CouponFragment fragment = (CouponFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        fragment.binding.couponInput.setText("GIFT2024");
        fragment.binding.exchangeText.performClick();
        // The tip dialog is added to the fragment's child manager only after the exchange reply,
        // so waiting for its tag also waits for the round trip.
        LocalServer.waitUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
        // The failure message joins the paths the server saw with the recorded body. contains() is
        // used instead of equals() because the body's format isn't pinned here.
        assertTrue(server.paths + used, used.contains("GIFT2024"));
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment"));
    }

    /** Discount centre (Mine's entry): two unused coupons and one used one; each tab counts and lists its own kind. */
    @Test
    public void eachTabCountsAndListsItsOwnKind() throws Exception {
        // Three coupons: ids 5 and 6 are unused and id 7 is used. The labels should therefore read
        // (2) and (1), and the lists should hold 2 rows and 1 row.
        server.reply("GET /api/user/42/coupon", "{\"status\":\"success\",\"data\":[" + COUPON + "," + COUPON.replace("\"id\":5", "\"id\":6")
                + "," + COUPON.replace("\"id\":5", "\"id\":7").replace("\"used\":0", "\"used\":1") + "]}");
        // ContainerActivity is given the fragment class as an extra and hosts that fragment as its
        // first one.
        Intent intent = new Intent(AppController.getApplication(), ContainerActivity.class).putExtra("fragment", CardCouponFragment.class);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        CardCouponFragment fragment = (CardCouponFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The card page keeps its tab pages in fragments: index 0 is the available list and index
        // 1 the unavailable one.
        RecyclerView available = ((CouponListFragment) fragment.fragments.get(0)).binding.recyclerCoupon;
        RecyclerView unavailable = ((CouponListFragment) fragment.fragments.get(1)).binding.recyclerCoupon;
        // The wait covers only the unavailable side: its count field and its adapter. The
        // available side is checked by the assertions after it.
        LocalServer.waitUntil(() -> fragment.unavailableCount == 1 && unavailable.getAdapter() != null && unavailable.getAdapter().getItemCount() == 1);

        // A label is the tab string followed by the count in brackets. For example, two unused
        // coupons give "(2)".
        assertEquals(activity.getString(R.string.tip_available_coupon) + "(2)", fragment.binding.discountTabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tip_unavailable_coupon) + "(1)", fragment.binding.discountTabs.getTabAt(1).getText().toString());
        assertEquals(2, available.getAdapter().getItemCount());
        assertEquals(1, unavailable.getAdapter().getItemCount());
        // The page (as route /discount opens it) gives the pager its height: the coupon rows are drawn on screen.
        LocalServer.waitUntil(() -> available.getChildCount() == 2);
        assertEquals(2, available.getChildCount());
        // The first row having a non-zero height and lying inside the list's bounds shows it is on
        // screen and not clipped away.
        assertTrue(available.getChildAt(0).getHeight() > 0 && available.getChildAt(0).getBottom() <= available.getHeight());
    }

    /** Discount centre (Mine content page): the unavailable tab counts the used coupon once the list has loaded. */
    @Test
    public void theTabLabelsCountTheLoadedCoupons() throws Exception {
        // One unused coupon (id 5) and one used one (id 7), so the unavailable label should read
        // (1).
        server.reply("GET /api/user/42/coupon", "{\"status\":\"success\",\"data\":[" + COUPON + "," + COUPON.replace("\"id\":5", "\"id\":7").replace("\"used\":0", "\"used\":1") + "]}");
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 2);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CouponFragment fragment = (CouponFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        // The test waits only on unavailableCount, which is the value the label below is built
        // from.
        LocalServer.waitUntil(() -> fragment.unavailableCount == 1);

        assertEquals(activity.getString(R.string.tip_unavailable_coupon) + "(1)", fragment.binding.discountTabs.getTabAt(1).getText().toString());
    }

    /** Discount centre (Mine content page), then the screen turns: one discount page stays in the frame. */
    @Test
    public void turningTheScreenKeepsOneDiscountPage() throws Exception {
        // Same page as in the exchange test.
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 2);
        ActivityController<MineContentActivity> controller = Robolectric.buildActivity(MineContentActivity.class, intent).setup();
        // recreate() destroys the activity and builds a new one, and the fragment manager restores
        // the saved fragments. If onCreate also added a fresh page, two would be counted.
        controller.recreate();
        MineContentActivity activity = controller.get();
        // Flushing pending commits means the count below sees the frame after all transactions
        // have run.
        activity.getSupportFragmentManager().executePendingTransactions();

        // Only top-level CouponFragment instances are counted; child fragments of the page are not
        // in this list.
        int pages = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponFragment) pages++;
        }
        assertEquals(1, pages);
    }

    /** Discount centre (as route /discount opens it in the container page), then the screen turns: one coupon page stays in the frame. */
    @Test
    public void turningTheScreenKeepsOneCouponCardPage() throws Exception {
        // Same check for the container page that hosts CardCouponFragment.
        Intent intent = new Intent(AppController.getApplication(), ContainerActivity.class).putExtra("fragment", CardCouponFragment.class);
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        controller.recreate();
        ContainerActivity activity = controller.get();
        activity.getSupportFragmentManager().executePendingTransactions();

        int pages = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardCouponFragment) pages++;
        }
        assertEquals(1, pages);
    }

    /** Discount centre (route /discount): a discount with no limit text is used elsewhere; back on the page, the coupon that takes its row shows its description. */
    @Test
    public void aCouponInAUsedDiscountsRowShowsItsDescription() throws Exception {
        // The discount has no limit field, a value of 1000 and the info text "Ten off". At first
        // it is unused, so it is listed with the coupon.
        String discount = "{\"id\":9,\"user_id\":42,\"code\":\"TEN\",\"product\":\"mind\",\"value\":1000,\"used\":0,\"end\":\"2099-12-31 00:00:00\",\"info\":[\"Ten off\"]}";
        server.reply("GET /api/user/42/promocode", "{\"status\":\"success\",\"data\":[" + discount + "]}");
        Intent intent = new Intent(AppController.getApplication(), ContainerActivity.class).putExtra("fragment", CardCouponFragment.class);
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        CardCouponFragment fragment = (CardCouponFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView available = ((CouponListFragment) fragment.fragments.get(0)).binding.recyclerCoupon;
        // Two rows: the discount and COUPON.
        LocalServer.waitUntil(() -> available.getChildCount() == 2);
        // The same discount is served again, now marked used, so after a reload only the coupon
        // remains available.
        server.reply("GET /api/user/42/promocode", "{\"status\":\"success\",\"data\":[" + discount.replace("\"used\":0", "\"used\":1") + "]}");
        // Pausing and resuming the activity is what makes the page load the lists again, and the
        // test relies on that.
        controller.pause().resume();
        // After the reload one available item remains, so the coupon now sits in row 0, the row
        // that had shown the discount.
        LocalServer.waitUntil(() -> fragment.availableCount == 1 && available.getChildCount() == 1);

        TextView description = available.getChildAt(0).findViewById(R.id.tv_discount_destription);
        // The row should show the member-coupon description and keep it visible, rather than text
        // left over from the discount that used the row before.
        assertEquals(controller.get().getString(R.string.tip_send_member_coupon_statisfy_mobile), description.getText().toString());
        assertEquals(View.VISIBLE, description.getVisibility());
    }

    /**
     * Tapping the coupon's row opens the share sheet, and its copy button both shares and copies a
     * link that carries the coupon's code.
     */
    @Test
    public void sendingACouponSharesItsLink() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 2);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CouponFragment fragment = (CouponFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        // On the CouponFragment the coupon list is the pager's second page, held at index 1 of
        // fragments.
        RecyclerView list = ((CouponListSecondFragment) fragment.fragments.get(1)).binding.couponRecycler;
        // The list sits on the pager's second page, which is laid out here as the screen would lay it out.
        LocalServer.waitUntil(() -> com.melnoro.mindmaster.view.app_view.show_file.EditorSession.layout(list).findViewHolderForAdapterPosition(0) != null);
        // The coupon's row offers "send"; tapping it opens the share sheet, whose last button shares the link.
        assertNotNull(server.paths.toString(), list.findViewHolderForAdapterPosition(0));
        // Row 0 is COUPON, the only item in the default listing.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // An unused coupon's action label is the send text and not a use text.
        assertEquals(activity.getString(R.string.tip_to_send_coupon), ((TextView) row.findViewById(R.id.tv_discount_use)).getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // ShadowDialog.getLatestDialog returns the last dialog shown, which here is the share
        // sheet opened by the row click.
        ShareCouponDialog sheet = (ShareCouponDialog) ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        sheet.llShareCopy.performClick();

        // The started activity is a chooser; the real send intent sits in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The code SEND7 comes from COUPON and is expected as a code= parameter in the shared
        // text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("code=SEND7"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the shared text exactly, so both actions use the
        // same link.
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
