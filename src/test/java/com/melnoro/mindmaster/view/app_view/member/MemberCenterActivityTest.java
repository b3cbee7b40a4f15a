package com.melnoro.mindmaster.view.app_view.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.member.center.MemberPurchaseFragment;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.PrefsUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The member centre lists the plans; buying one with no payment app answers unpaid and grants nothing. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    private static final String PLANS = "{\"status\":\"success\",\"data\":[{\"platform\":\"all\",\"type\":\"all_year\",\"title\":\"Year\",\"pay_channels\":[\"wxpay\"],\"select\":true,"
            + "\"realprice\":{\"price\":98,\"normal_price\":98,\"unitprice\":\"8.2\"}}]}";
    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getMethod() + " " + request.getPath());
                String body = request.getPath().contains("member") ? PLANS : "{\"status\":\"success\",\"data\":{}}";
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

    @Test
    public void buyingAPlanWithoutPaymentAppGrantsNoMembership() throws Exception {
        MemberCenterActivity activity = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        for (int i = 0; i < 40 && paths.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        MemberPurchaseFragment fragment = (MemberPurchaseFragment) activity.getFragment();
        assertTrue(paths.toString(), fragment.binding.tvPay.getText().toString().endsWith("\u00a598"));
        int requests = paths.size();

        fragment.binding.tvPay.performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(AppController.getLocalizedString(R.string.no_install_app), ShadowToast.getTextOfLatestToast());
        assertEquals(paths.toString(), requests, paths.size());
        assertEquals(0, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0));
        assertFalse(activity.isFinishing());
    }
}
