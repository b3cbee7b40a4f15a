package com.melnoro.mindmaster.view.app_view.file.cloudfile.webfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.file2.DatabaseManager;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 20: the web (collaboration) files page lists folders and files made online; a file opens in the web preview. */
@RunWith(RobolectricTestRunner.class)
public class WebFileActivityTest {
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.start();
        System.setProperty("api.host", server.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        // As the login success path stores it.
        UserInfoData user = new UserInfoData();
        user.userId = 42;
        user.token = "token-42";
        UserInfoStore.saveUserInfo(user);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listsWebFilesAndOpensOne() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":{"
                + "\"folder\":[{\"id\":5,\"name\":\"Team\",\"folderName\":\"Team\",\"updatedAt\":1714557600}],"
                + "\"file\":[{\"id\":9,\"name\":\"Roadmap\",\"fileKey\":\"k9\",\"updatedAt\":1714557600}]}}"));
        WebFileActivity activity = Robolectric.buildActivity(WebFileActivity.class, new Intent()).setup().get();
        settle();

        RecordedRequest list = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(list.getPath(), list.getPath().startsWith("/api/mm_web/list?folder_id=0"));
        RecyclerView recycler = activity.binding.recyclerWebfile;
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // A folder, a file and the list footer.
        assertEquals(3, recycler.getAdapter().getItemCount());
        RecyclerView.ViewHolder fileRow = recycler.findViewHolderForAdapterPosition(1);
        assertEquals("Roadmap", ((TextView) fileRow.itemView.findViewById(R.id.tv_cloud_file_name)).getText().toString());

        fileRow.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebFileShowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(activity.getString(R.string.url)), next.getStringExtra(activity.getString(R.string.url)).contains("/k9?from=android&id=42&token=token-42"));
    }
}
