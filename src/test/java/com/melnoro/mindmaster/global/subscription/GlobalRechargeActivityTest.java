/*
 * Checks the points-pack recharge flow in Robolectric against a local server that lists two packs
 * and a stubbed Google Play billing service. Before the test, the Global flag is set, the routes
 * are registered, user 42 is signed in and the stub is bound as Google Play. The test routes
 * /buy_ai to the recharge page and waits until both packs show the stub's price. It then taps the
 * second pack and checks that Google Play saw the purchase, the pay-failed toast appeared, no POST
 * reached the server and no error is shown. row and price read a pack's row after forcing a
 * layout.
 */
package com.melnoro.mindmaster.global.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.router.Router;
import app.net.LocalServer;
import app.util.DeviceState;

/**
 * Buying AI points (Global): "/buy_ai" opens the Google Play recharge page, which lists the server's
 * packs at Google Play's prices. Google Play answers the purchase unpaid: nothing goes to the server
 * for verification, and the page is left usable.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalRechargeActivityTest {
    /**
     * The server prices the second pack at 7.99, while the stub reports $9.99 for every product,
     * so seeing $9.99 in that row shows that the page displays Google Play's price.
     */
    private static final String PACKS = "{\"status\":\"success\",\"data\":["
            + "{\"type\":1,\"points\":1000,\"price\":\"1.99\"},{\"type\":2,\"points\":5000,\"price\":\"7.99\"}]}";
    @Rule
    public final LocalServer server = new LocalServer().reply("", "{\"status\":\"success\",\"data\":{}}").reply("GET /api/points/config", PACKS);
    /** GlobalUnlockActivityTest's unpaid Google Play, whose product details also carry the SkuDetails price. */
    private final GlobalUnlockActivityTest.UnpaidPlayStore play = new GlobalUnlockActivityTest.UnpaidPlayStore() {
        // Answers the product-details query with one old-style entry per requested id, each priced
        // at $9.99 with RESPONSE_CODE 0, in place of the parent stub's entries.
        @Override
        public Bundle zzl(int api, String pkg, String type, Bundle skus, Bundle extra) {
            ArrayList<String> details = new ArrayList<>();
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"price\":\"$9.99\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\"}");
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }
    };

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        GlobalUnlockActivityTest.startSignedIn(server);
        GlobalUnlockActivityTest.installPlayStore(play);
    }

    @Test
    public void packsShowAtPlayPricesAndAnUnpaidPurchaseSendsNothing() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Router.handleUrl(from, "myapp://mindmaster.app/buy_ai");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(GlobalRechargeActivity.class.getName(), next.getComponent().getClassName());

        GlobalRechargeActivity page = Robolectric.buildActivity(GlobalRechargeActivity.class, next).setup().get();
        RecyclerView list = page.recyclerView;
        // Polls until the adapter holds both packs and row 1 has been bound with Google Play's
        // price; price returns null until that row is laid out, which keeps the wait going.
        LocalServer.waitUntil(() -> page.productAdapter.getItemCount() == 2 && "$9.99".equals(price(list, 1)));
        assertTrue(server.paths.toString(), server.got("GET /api/points/config"));
        assertEquals(2, page.productAdapter.getItemCount());
        assertEquals("$9.99", price(list, 1));

        row(list, 1).findViewById(R.id.ll_recharge_item).performClick();
        // The unpaid answer is followed by a purchase-history query, so the test waits for that
        // call and for the failure toast before it asserts.
        LocalServer.waitUntil(() -> play.calls.contains("history") && page.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(play.calls.toString(), play.calls.contains("buy ai2"));
        assertEquals(page.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(server.paths.toString(), server.got("POST "));
        assertFalse(page.isErrorShown());
    }

    /** The row at position, scrolled into view (each row fills the list). */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout; measuring and laying out the list at 1000 by
        // 2000 makes it bind and attach the row, so findViewHolderForAdapterPosition can find it.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the row is still not attached after the layout, and price passes that null on.
        return holder == null ? null : holder.itemView;
    }

    private static String price(RecyclerView list, int position) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_recharge_plan_price)).getText().toString();
    }

}
