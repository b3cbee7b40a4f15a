package app.convert.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.cloud.file.rename.CloudFileListFragment;
import app.home.tabs.ActivityViewModel;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The Files tab of the home page (CN phone build: FileHomeFragment) against a local file server. */
@RunWith(RobolectricTestRunner.class)
public class FileHomeFragmentTest {
    MockWebServer server;
    final List<String> paths = new CopyOnWriteArrayList<>();
    final List<String[]> replies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app.util.DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getMethod() + " " + request.getPath());
                for (String[] reply : replies) {
                    if ((request.getMethod() + " " + request.getPath()).startsWith(reply[0])) {
                        return new MockResponse().setBody(reply[1]);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
        // As the login success path stores it.
        UserInfoData user = new UserInfoData();
        user.userId = 42;
        user.token = "token-42";
        UserInfoStore.saveUserInfo(user);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                EDPermissionChecker.getStoragePermissions());
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    AppCompatActivity openFilesTab() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FileHomeFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        // What MainActivityContainer.onStoragePermissionGranted reports to the tabs.
        new ViewModelProvider(activity).get(ActivityViewModel.class).storageReady.setValue(true);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listsMyCloudFiles() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", "{\"code\":0,\"status\":\"success\",\"data\":{"
                + "\"folders\":[{\"prefix\":\"42/Plans/\"}],"
                + "\"files\":[{\"key\":\"42/Trip.emmx\",\"size\":120,\"lastModified\":\"2024-05-01T10:00:00Z\",\"eTag\":\"e1\",\"info\":{\"id\":\"c1\",\"user_id\":42,\"obj\":\"42/Trip.emmx\"}}]}}"});
        AppCompatActivity activity = openFilesTab();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        CloudFileListFragment list = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CloudFileListFragment) list = (CloudFileListFragment) f;
        }
        assertTrue(paths.toString(), paths.toString().contains("GET /api/oss/42?"));
        assertEquals(2, list.fileList.size());
    }

    @Test
    public void createsAFolderFromTheCreateSheet() throws Exception {
        replies.add(new String[]{"POST /api/oss/42", "{\"code\":0,\"status\":\"success\"}"});
        AppCompatActivity activity = openFilesTab();
        ActivityViewModel host = new ViewModelProvider(activity).get(ActivityViewModel.class);
        // MainActivityContainer shows the create sheet on this request.
        host.getCreateVisible().observe(activity, show -> {
            if (show) app.cloud.home.CreateDocDialog.newInstance10(0).show(activity.getSupportFragmentManager(), "createDocumentDialog");
        });
        FileHomeFragment files = (FileHomeFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        files.binding.createDocImage.performClick();
        idle(3);
        app.cloud.home.CreateDocDialog sheet = (app.cloud.home.CreateDocDialog) activity.getSupportFragmentManager().findFragmentByTag("createDocumentDialog");
        ((app.cloud.home.CloudHomeFragment) sheet.getChildFragmentManager().findFragmentByTag("createDocumentFragment")).binding.createFolder.performClick();
        idle(3);
        CloudFileListFragment list = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CloudFileListFragment) list = (CloudFileListFragment) f;
        }
        androidx.fragment.app.DialogFragment nameDialog = (androidx.fragment.app.DialogFragment) list.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        android.view.View root = nameDialog.getView() != null ? nameDialog.getView() : nameDialog.getDialog().getWindow().getDecorView();
        ((android.widget.EditText) root.findViewById(com.melnoro.mindmasterg.R.id.et_new_folder)).setText("Plans");
        root.findViewById(com.melnoro.mindmasterg.R.id.tv_confirm).performClick();
        idle(20);

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42") && p.contains("Plans")));
    }

    void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
