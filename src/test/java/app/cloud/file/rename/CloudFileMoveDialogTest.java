package app.cloud.file.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.convert.dialog.FilesTabTestBase;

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
        idle(3);

        // The target-folder page lists my files; the user opens "Plans" and moves the map there.
        CloudFileMoveDialog target = (CloudFileMoveDialog) activity.getSupportFragmentManager().findFragmentByTag("CopyFileDialogFragment");
        for (int i = 0; i < 100 && targetRow(target, "Plans") == null; i++) idle(1);
        targetRow(target, "Plans").performClick();
        for (int i = 0; i < 100 && !target.binding.moveTitleText.getText().toString().equals("Plans"); i++) idle(1);
        settle();
        replies.add(0, new String[]{"GET /api/oss/42?", myFiles.replaceAll(",\"files\":\\[.*\\]", ",\"files\":[]")});
        target.binding.moveToText.performClick();
        waitFor("POST /api/oss/42/obj/move");
        for (int i = 0; i < 100 && row(list.binding.recyclerView, "Notes") != null; i++) idle(1);

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42/obj/move") && p.contains("from=42%2FNotes.emmx") && p.contains("to=42%2FPlans%2FNotes.emmx")));
        assertEquals(paths.toString(), null, row(list.binding.recyclerView, "Notes"));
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
