package app.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.checkin.ui.ExchangeDialog;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Points mall (CN): the balance and goods come from the server, and confirming an exchange sends it. */
@RunWith(RobolectricTestRunner.class)
public class RedeemFragmentTest {
    private static final String GOODS = "{\"status\":\"success\",\"data\":[{\"id\":7,\"need_point\":300,\"name\":\"VIP 7 days\\n移动端\","
            + "\"can_exchange\":true,\"extra\":\"7 days\",\"img_url\":\"\",\"cold_second\":0}]}";
    private MockWebServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requests.add(request.getMethod() + " " + path);
                String body = "{\"status\":\"success\",\"data\":{}}";
                if (path.contains("/pointcenter/exchange")) body = "{\"status\":\"success\"}";
                else if (path.contains("/pointcenter")) body = GOODS;
                else if (path.contains("/point/invitecnt")) body = "{\"status\":\"success\",\"data\":2}";
                else if (path.contains("/point")) body = "{\"status\":\"success\",\"data\":{\"point\":500}}";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        UserInfoData data = new Gson().fromJson("{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\"}", UserInfoData.class);
        UserInfoStore.applyUserInfo(data, false);
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void exchangingAGoodsItemSendsItsId() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 3);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        RedeemFragment fragment = (RedeemFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        settle(() -> fragment.goodsList.size() == 1 && "500".contentEquals(fragment.binding.tvRedeemCount.getText()));
        assertEquals(requests.toString(), "500", fragment.binding.tvRedeemCount.getText().toString());
        RecyclerView grid = fragment.binding.recyclerExchangePoint;
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(0);
        assertNotNull(item);
        assertEquals("VIP 7 days", ((RedeemFragment.GoodsViewHolder) item).titleView.getText().toString());

        item.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExchangeDialog dialog = (ExchangeDialog) activity.getSupportFragmentManager().findFragmentByTag("tabletExchangePointDialog");
        assertNotNull(dialog);
        dialog.binding.exchangeConfirm.performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/api/user/42/pointcenter/exchange?goods_id=7&")));
        assertEquals(activity.getString(R.string.tip_exchange_point_success), ShadowToast.getTextOfLatestToast());
    }
}
