package app.cloud.file.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.convert.dialog.CloudFileFragment;
import app.convert.dialog.FilesTabTestBase;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;

/**
 * Job 15 (CN): "Move to" on the operations sheet opens the target-folder page; the user opens a
 * folder and moves the map there: the file API gets the move and the map leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileMoveDialogTest extends FilesTabTestBase {
    @Test
    public void movingAMapIntoAFolderTakesItOffTheList() throws Exception {
        String plans = "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}";
        replies.add(new String[]{"GET /api/oss/42?prefix=42%2FPlans%2F", plans});
        replies.add(new String[]{"GET /api/oss/42?prefix=42/Plans/", plans});
        // A map of its own ("Notes"), so the file records this leaves don't meet the other tests' "Trip".
        String myFiles = MY_FILES.replace("Trip", "Notes");
        replies.add(new String[]{"GET /api/oss/42?", myFiles});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Notes"), activity.getString(R.string.tip_move_to));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("CopyFileDialogFragment") != null);

        // The target-folder page lists my files; the user opens "Plans" and moves the map there.
        CloudFileMoveDialog target = (CloudFileMoveDialog) activity.getSupportFragmentManager().findFragmentByTag("CopyFileDialogFragment");
        // The page has a background of its own, so the Files list's rows don't show through its rows.
        assertNotNull(target.binding.rootView.getBackground());
        waitUntil(() -> shownTargetRow(target, "Plans") != null);
        EditorSession.touch(shownTargetRow(target, "Plans"));
        waitUntil(() -> target.binding.moveTitleText.getText().toString().equals("Plans"));
        settle();
        replies.add(0, new String[]{"GET /api/oss/42?", myFiles.replaceAll(",\"files\":\\[.*\\]", ",\"files\":[]")});
        target.binding.moveToText.performClick();
        waitFor("POST /api/oss/42/obj/move");
        waitUntil(() -> row(list.binding.recyclerView, "Notes") == null);

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42/obj/move") && p.contains("from=42%2FNotes.emmx") && p.contains("to=42%2FPlans%2FNotes.emmx")));
        assertEquals(paths.toString(), null, row(list.binding.recyclerView, "Notes"));
    }

    /**
     * Job 15 (Global): a copy into "Garden" takes the first name Garden's own maps leave free, so
     * with "Zebra notes" and "Zebra notes(1)" there, the map from my files asks for "Zebra notes(2)".
     */
    @Test
    public void aCopyIsNamedAgainstTheMapsOfTheTargetFolder() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
        String map = "{\"key\":\"42/Garden/%s.emmx\",\"size\":120,\"lastModified\":\"2024-05-01T10:00:00.000Z\",\"eTag\":\"e\",\"info\":{\"id\":\"%s\",\"user_id\":42,\"obj\":\"42/Garden/%s.emmx\"}}";
        replies.add(new String[]{"GET /api/aws/42?prefix=42%2FGarden%2F", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":["
                + String.format(map, "Zebra notes", "102", "Zebra notes") + "," + String.format(map, "Zebra notes(1)", "103", "Zebra notes(1)") + "]}}"});
        replies.add(new String[]{"GET /api/aws/42?", MY_FILES.replace("Trip", "Zebra notes").replace("Plans", "Garden")});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        waitUntil(() -> row(list.binding.recyclerView, "Zebra notes") != null);
        row(list.binding.recyclerView, "Zebra notes").performLongClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment") != null);
        clickAction(((CloudFileFragment) activity.getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment")).recyclerView, activity.getString(R.string.tip_copy_to));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("CopyFileDialogFragment") != null);

        CloudFileMoveDialog target = (CloudFileMoveDialog) activity.getSupportFragmentManager().findFragmentByTag("CopyFileDialogFragment");
        waitUntil(() -> targetRow(target, "Garden") != null);
        targetRow(target, "Garden").performClick();
        waitUntil(() -> targetRow(target, "Zebra notes(1)") != null);
        settle();
        target.binding.moveToText.performClick();
        waitFor("POST /api/aws/42/obj/copy");

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/aws/42/obj/copy") && p.contains("to=42%2FGarden%2FZebra%20notes%282%29.emmx")));
    }

    /** The row named name as the page draws it, or null. */
    static android.view.View shownTargetRow(CloudFileMoveDialog dialog, String name) {
        androidx.recyclerview.widget.RecyclerView rows = dialog.binding.recyclerView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            android.widget.TextView label = row.findViewById(R.id.iv_cloudfile_name);
            if (label != null && row.isShown() && row.getHeight() > 0 && name.equals(label.getText().toString())) return row;
        }
        return null;
    }

    static android.view.View targetRow(CloudFileMoveDialog dialog, String name) {
        androidx.recyclerview.widget.RecyclerView rows = dialog.binding.recyclerView;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 2000);
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && name.equals(((CloudFileMoveDialog.FileListAdapter.FileViewHolder) holder).nameView.getText().toString())) return holder.itemView;
        }
        return null;
    }
}
