/*
 * Drives the points page through Robolectric against a LocalServer that answers the goods list,
 * the invite count and the point balance for user 42. The first test waits for the balance and the
 * single goods item, taps the item to open the exchange dialog, confirms, and then checks both the
 * exchange POST carrying goods_id 7 and the success toast. The second test draws the same dialog's
 * window into a bitmap and checks that the pixel beside the "300" label is opaque.
 */
package app.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.analytics3.AppController;
import app.checkin.ui.ExchangeDialog;
import app.net.LocalServer;
import app.util.DeviceState;

/** Points mall (CN): the balance and goods come from the server, and confirming an exchange sends it. */
@RunWith(RobolectricTestRunner.class)
public class RedeemFragmentTest {
    /**
     * One goods item with id 7, which the exchange POST must carry, and need_point 300, which the
     * dialog's label must show. The name holds a line break, and the first test expects the title
     * to read only the part before it.
     */
    private static final String GOODS = "{\"status\":\"success\",\"data\":[{\"id\":7,\"need_point\":300,\"name\":\"VIP 7 days\\n移动端\","
            + "\"can_exchange\":true,\"extra\":\"7 days\",\"img_url\":\"\",\"cold_second\":0}]}";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // The balance reply of 500 points is what tvRedeemCount must show once loaded. Each
        // stubbed path contains user 42, matching the sign-in below.
        server.reply("GET /api/user/42/pointcenter", GOODS)
                .reply("GET /api/user/42/point/invitecnt", "{\"status\":\"success\",\"data\":2}")
                .reply("GET /api/user/42/point?", "{\"status\":\"success\",\"data\":{\"point\":500}}");
        server.start();
        server.signIn(42, "tok42");
    }

    @Test
    public void exchangingAGoodsItemSendsItsId() throws Exception {
        // The "index" extra of 3 must make MineContentActivity put a RedeemFragment in
        // frame_content, or the cast on the next line fails.
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 3);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        RedeemFragment fragment = (RedeemFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        // The goods and the balance arrive from separate requests, so the test waits for both
        // before reading either.
        LocalServer.waitUntil(() -> fragment.goodsList.size() == 1 && "500".contentEquals(fragment.binding.tvRedeemCount.getText()));
        // The message lists every request the server received, so a failure shows which calls were
        // made.
        assertEquals(server.paths.toString(), "500", fragment.binding.tvRedeemCount.getText().toString());
        RecyclerView grid = fragment.binding.recyclerExchangePoint;
        // The goods grid is laid out inside the page (frame_content fills the window).
        LocalServer.waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(0);
        assertNotNull(item);
        assertEquals("VIP 7 days", ((RedeemFragment.GoodsViewHolder) item).titleView.getText().toString());

        // Idling the main looper lets the dialog fragment's transaction commit, so it can be found
        // by its tag.
        EditorSession.touch(item.itemView);
        shadowOf(Looper.getMainLooper()).idle();
        ExchangeDialog dialog = (ExchangeDialog) activity.getSupportFragmentManager().findFragmentByTag("tabletExchangePointDialog");
        assertNotNull(dialog);
        EditorSession.touch(dialog.binding.exchangeConfirm);
        // The toast is shown only after the exchange reply, so the test waits for its text rather
        // than asserting at once.
        LocalServer.waitUntil(() -> activity.getString(R.string.tip_exchange_point_success).equals(ShadowToast.getTextOfLatestToast()));
        // The trailing "&" means more query parameters follow goods_id; 7 is the id from GOODS.
        assertTrue(server.paths.toString(), server.got("POST /api/user/42/pointcenter/exchange?goods_id=7&"));
        assertEquals(activity.getString(R.string.tip_exchange_point_success), ShadowToast.getTextOfLatestToast());
    }

    /** The exchange dialog, opened by a tap on the goods, draws its words on a panel of its own, not over the dimmed page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void theExchangeDialogsWordsLieOnItsOwnPanel() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 3);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        RedeemFragment fragment = (RedeemFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        RecyclerView grid = fragment.binding.recyclerExchangePoint;
        LocalServer.waitUntil(() -> fragment.goodsList.size() == 1 && grid.findViewHolderForAdapterPosition(0) != null);

        EditorSession.touch(grid.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        ExchangeDialog dialog = (ExchangeDialog) activity.getSupportFragmentManager().findFragmentByTag("tabletExchangePointDialog");
        // The decor view of the dialog's own window is drawn, not the activity's, so the bitmap
        // holds only what the dialog paints.
        View window = dialog.getDialog().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));

        // Beside the points ("300"), on the row of the words.
        TextView points = dialog.binding.needPoint;
        int[] at = new int[2];
        points.getLocationInWindow(at);
        assertEquals("300", points.getText().toString());
        // Samples a point 2 px inside the right edge of the points label at half its height. For a
        // label at (100, 200) that is 60×40, the pixel is (158, 220). An alpha of 255 means
        // something fully opaque lies under the words there.
        assertEquals(255, Color.alpha(picture.getPixel(at[0] + points.getWidth() - 2, at[1] + points.getHeight() / 2)));
    }
}
