package app.export.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.eddata2.entity.CloudMapFileVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.file2.util.MapFileUtils;
import app.util.FileUtils;

/** Job 42: the file operation "Export" opens the format sheet; choosing .emmx writes the map to the user's folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportDialogTest {
    static int opened;
    AppCompatActivity activity;
    ExportDialogFragment formats;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // As the login success path stores it.
        UserInfoData user = new UserInfoData();
        user.userId = 42;
        user.token = "token-42";
        UserInfoStore.saveUserInfo(user);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Trip.emmx");
        Files.write(local.toPath(), "map bytes".getBytes(StandardCharsets.UTF_8));
        MapFile file = new MapFile();
        file.setFileDisplayName("Trip");
        file.setFileCloudPath("42/Personal/Trip.emmx");
        file.setFileLocalPath(local.getPath());
        CloudMapFileVO vo = CloudMapFileVO.fromMapFile(file).build();

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet ignores an open within 500 ms of the previous one; each test starts on a fresh clock.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++opened));
        ExportDialog.newInstance(vo).show(activity.getSupportFragmentManager(), "exportDialog");
        ShadowLooper.idleMainLooper();
        ExportDialog dialog = (ExportDialog) activity.getSupportFragmentManager().findFragmentByTag("exportDialog");
        formats = dialog.exportFormatsFragment;
        assertNotNull(formats);
    }

    RecyclerView.ViewHolder row(int formatType) {
        RecyclerView list = formats.binding.formatsList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < formats.formatAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && formats.formatAdapter.formats.get(i).getFormatType() == formatType) return holder;
        }
        throw new AssertionError("no row for format " + formatType);
    }

    @Test
    public void exportsEmmxToTheUserFolder() throws Exception {
        row(63).itemView.performClick();
        ShadowLooper.idleMainLooper();

        File exported = new File(FileUtils.getRootDir() + MapFileUtils.getUserDir() + File.separator + "Trip.emmx");
        assertTrue(exported.getPath(), exported.exists());
        assertArrayEquals("map bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(exported.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
