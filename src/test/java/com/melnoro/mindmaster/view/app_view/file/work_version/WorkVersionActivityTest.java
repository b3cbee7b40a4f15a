package com.melnoro.mindmaster.view.app_view.file.work_version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.util.DeviceState;
import app.file2.DatabaseManager;
import app.net.LocalServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 18: the version history of a cloud map lists its saved versions; a free user sees the unlock banner. */
@RunWith(RobolectricTestRunner.class)
public class WorkVersionActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        server.signIn(42, "token-42");
    }

    @Test
    public void listsSavedVersions() throws Exception {
        MapFile file = new MapFile();
        file.setFileCloudPath("42/Personal/Plan.emmx");
        file.setFileDisplayName("Plan.emmx");
        // Room refuses the main thread; the file list stores it from a worker.
        Thread save = new Thread(() -> DatabaseManager.getMapFileDao().saveFile(file));
        save.start();
        save.join();
        server.reply("GET /api/user/42/objver", "{\"status\":\"success\",\"data\":["
                + "{\"id\":3,\"obj_id\":11,\"obj\":\"m3\",\"size\":100,\"description\":\"Before review\",\"created_at\":\"2024-05-02 09:00\"},"
                + "{\"id\":2,\"obj_id\":11,\"obj\":\"m2\",\"size\":90,\"description\":\"\",\"created_at\":\"2024-05-01 09:00\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkVersionActivity.class);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.version_mind_obj), "42/Personal/Plan.emmx");
        WorkVersionActivity activity = Robolectric.buildActivity(WorkVersionActivity.class, intent).setup().get();
        RecyclerView recycler = activity.binding.recyclerviewWorkVersionList;
        LocalServer.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);

        RecordedRequest list = server.mock.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(list.getPath(), list.getPath().startsWith("/api/user/42/objver?obj=42/Personal/Plan.emmx"));
        assertEquals(View.VISIBLE, recycler.getVisibility());
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        assertEquals(2, recycler.getAdapter().getItemCount());
        WorkVersionActivity.VersionAdapter.VersionViewHolder first = (WorkVersionActivity.VersionAdapter.VersionViewHolder) recycler.findViewHolderForAdapterPosition(0);
        assertEquals("2024-05-01 09:00", first.titleText.getText().toString());
        WorkVersionActivity.VersionAdapter.VersionViewHolder second = (WorkVersionActivity.VersionAdapter.VersionViewHolder) recycler.findViewHolderForAdapterPosition(1);
        assertEquals("2024-05-02 09:00", second.titleText.getText().toString());
        // Free user: the banner inviting to unlock more versions is shown.
        assertEquals(View.VISIBLE, activity.binding.constraintToUnlock.getVisibility());
    }
}
