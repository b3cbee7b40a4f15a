/*
 * Shows ShareDialogFragment for a cloud map named "Trip" in a bare AppCompatActivity, with
 * LocalServer granting the share check and answering share creation with a link. shareTrip returns
 * only once the dialog reports rightsGranted, so each test starts after that check. Tests tap
 * validity and channel rows located by their text through reading, then check expireDays, the
 * selected channel, the exp date and title sent in the POST, the clipboard, and the layout boxes
 * from box. Before a tap, the tests clear TimeUtils.lastClickTimes or move the clock forward, so
 * the tap is not dropped as a repeat.
 */
package app.share.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.file2.DatabaseManager;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.TimeUtils;

/** Job 43: the file operation "Share" makes a share link for a cloud map and "copy link" puts it on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // The check answers true, which is what lets rightsGranted become set.
        server.reply("GET /api/user/42/share/check", "{\"code\":0,\"status\":\"success\",\"data\":true}");
        // The returned link is what the copy test expects at the start of the clipboard text.
        server.reply("POST /api/user/42/srcshare", "{\"code\":0,\"status\":\"success\",\"data\":{\"link\":\"https://share.test/s/abc\"}}");
        server.start();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        server.signIn(42, "token-42");
    }

    /** Each validity row sets the days it reads, the row that reads 30 days gives the share 30 days, and the row that reads QQ shares to QQ; the channel rows stack, each its icon before its words. */
    @Test
    public void theValidityAndChannelRowsDoWhatTheyRead() throws Exception {
        // Registers a package under the qq_pkg_mobile name with the shadow package manager, so the
        // package manager reports it installed in this test.
        PackageInfo qq = new PackageInfo();
        qq.packageName = RuntimeEnvironment.getApplication().getString(R.string.qq_pkg_mobile);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareDialogFragment dialog = shareTrip(activity);

        // The four channel rows, in the order they are expected to stack from top to bottom.
        ViewGroup[] channels = {dialog.viewBinding.llShareTo, dialog.viewBinding.llShareWechat, dialog.viewBinding.llShareWechatCircle, dialog.viewBinding.llShareCopy};
        for (int i = 0; i < channels.length; i++) {
            ViewGroup row = channels[i];
            // Each row must be shown, with its first child ending at or left of where its second
            // child begins. Each row after the first must also start at or below the previous
            // row's bottom. The message prints all three boxes.
            assertTrue(box(row) + " " + box(row.getChildAt(0)) + " " + box(row.getChildAt(1)), row.isShown() && box(row.getChildAt(0)).right <= box(row.getChildAt(1)).left
                    && (i == 0 || box(channels[i - 1]).bottom <= box(row).top));
        }
        // words and days are parallel arrays, and "forever" maps to -1. The 30-day row is tapped
        // last, so the share sent next uses 30 days.
        int[] words = {R.string.share_validity_3d, R.string.share_validity_7d, R.string.share_validity_forever, R.string.share_validity_30d};
        int[] days = {3, 7, -1, 30};
        for (int i = 0; i < words.length; i++) {
            ((View) reading(dialog.getView(), activity.getString(words[i])).getParent()).performClick();
            // The message names the row's text, so a failure shows which row set the wrong days.
            assertEquals(activity.getString(words[i]), days[i], dialog.expireDays);
        }
        // Clears the click times left by the four validity taps, so the qq row's tap is not taken
        // as a repeat.
        TimeUtils.lastClickTimes.clear();
        ((View) reading(dialog.getView(), activity.getString(R.string.qq)).getParent()).performClick();
        server.waitFor("POST /api/user/42/srcshare");

        // Rebuilds the expected exp date with the same offset: 30×24×3600 is 2,592,000, and
        // multiplying by 1000L makes 2,592,000,000 ms in long arithmetic. The result is formatted
        // as yyyy-MM-dd.
        String month = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 24 * 3600 * 1000L));
        assertTrue(String.valueOf(server.paths), server.got("POST /api/user/42/srcshare") && server.paths.stream().anyMatch(p -> p.contains("exp=" + month)));
        // The row reading the qq string records selected channel 2.
        assertEquals(2, dialog.getSelectedChannel());
    }

    /** The row that reads 7 days gives the share 7 days; the row that shares at once (channel 3) reads copy link. */
    @Test
    public void aSevenDayShareSendsTheDateAWeekOn() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareDialogFragment dialog = shareTrip(activity);

        TimeUtils.lastClickTimes.clear();
        ((View) reading(dialog.getView(), activity.getString(R.string.share_validity_7d)).getParent()).performClick();
        // The row named llSevenDay must hold a TextView that reads tip_copy_link.
        assertTrue(reading(dialog.viewBinding.llSevenDay, activity.getString(R.string.tip_copy_link)) != null);
        dialog.viewBinding.llSevenDay.performClick();
        server.waitFor("POST /api/user/42/srcshare");

        // 7×24×3600×1000L is 604,800,000 ms, so the date expected in exp is seven days from now.
        String week = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L));
        assertTrue(String.valueOf(server.paths), server.paths.stream().anyMatch(p -> p.startsWith("POST /api/user/42/srcshare") && p.contains("exp=" + week)));
        // A tap on that row records selected channel 3.
        assertEquals(3, dialog.getSelectedChannel());
    }

    /** The sheet's container stays transparent once laid out, so the page shows dimmed above the sheet. */
    @Test
    public void theSheetsContainerStaysTransparentOnceLaidOut() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareDialogFragment dialog = shareTrip(activity);
        // design_bottom_sheet is the container id used by the Material components library's bottom
        // sheet dialog.
        View container = dialog.getDialog().getWindow().findViewById(R.id.design_bottom_sheet);
        // Waits until the container has a height and no pending layout, so the background checked
        // is the one present after layout.
        LocalServer.waitUntil(() -> container.getHeight() > 0 && !container.isLayoutRequested());

        // The message prints the actual background drawable if it is not a transparent
        // ColorDrawable.
        assertTrue(String.valueOf(container.getBackground()), container.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) container.getBackground()).getColor() == Color.TRANSPARENT);
    }

    /** The share sheet of the cloud map "Trip", shown once the server has granted the share. */
    static ShareDialogFragment shareTrip(AppCompatActivity activity) throws Exception {
        // A MapFile with a display name, file type 1 and a cloud path under user 42. It is turned
        // into a CloudMapFileVO and set on the dialog before show.
        MapFile file = new MapFile();
        file.setFileDisplayName("Trip");
        file.setFileType(1);
        file.setFileCloudPath("42/Personal/Trip.emmx");
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(1);
        dialog.setCloudFile(CloudMapFileVO.fromMapFile(file).build());
        dialog.show(activity.getSupportFragmentManager(), "ShareFileDialog");
        // Blocks until the share check has answered true. Callers get a dialog that is shown and
        // granted.
        LocalServer.waitUntil(() -> dialog.rightsGranted);
        return dialog;
    }

    /**
     * Returns the view's on-screen rectangle from its screen location plus its size. A view at
     * (10, 20) that is 100×40 gives (10, 20, 110, 60).
     */
    static android.graphics.Rect box(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /**
     * Depth-first, parents before children, it returns the first TextView whose text equals the
     * given string. It returns null when nothing matches. Callers click its parent, which is the
     * row.
     */
    static View reading(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = reading(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void copiesTheShareLinkOfACloudMap() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareDialogFragment dialog = shareTrip(activity);

        // Taps within 500 ms of the clock's start count as repeats.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // A minute has passed on the clock at this point, so this single tap is not taken as a
        // repeat.
        dialog.viewBinding.llShareCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is copied only after the share POST returns, so the test waits for the
        // clipboard to hold a clip.
        LocalServer.waitUntil(clipboard::hasPrimaryClip);

        // The share request carries the display name set in shareTrip as title=Trip.
        assertTrue(String.valueOf(server.paths), server.paths.stream().anyMatch(p -> p.startsWith("POST /api/user/42/srcshare") && p.contains("title=Trip")));
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the start of the copied text is checked; it must begin with the server's link.
        assertTrue(copied, copied.startsWith("https://share.test/s/abc"));
    }

    /** After a tap on the validity and then on the row that reads 7 days, the validity label reads 7 days. */
    @Test
    public void theValidityLabelReadsTheDaysChosen() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareDialogFragment dialog = shareTrip(activity);

        TimeUtils.lastClickTimes.clear();
        // Tapping the validity value opens the options, and the test waits until the 7-day row is
        // shown before tapping it.
        EditorSession.touch(dialog.viewBinding.tvEffectiveValue);
        View sevenDays = (View) reading(dialog.getView(), activity.getString(R.string.share_validity_7d)).getParent();
        LocalServer.waitUntil(sevenDays::isShown);
        // The click times are cleared again because the tap on the validity value just recorded
        // one.
        TimeUtils.lastClickTimes.clear();
        EditorSession.touch(sevenDays);
        LocalServer.waitUntil(() -> dialog.expireDays == 7);

        // The label is compared with the literal "7 days", so this test depends on the English
        // strings.
        assertEquals("7 days", dialog.viewBinding.tvEffectiveValue.getText().toString());
    }
}
