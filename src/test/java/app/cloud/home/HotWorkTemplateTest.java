/*
 * The test opens the Files tab with a queue of canned replies, each pairing a request line with
 * the JSON body that answers it. It taps the "Solar System" card in the create sheet's template
 * row and launches the MapInfoActivity intent that the tap started. It then taps copy and launches
 * the editor intent started in turn, checking that the map contains a topic reading "Planets". The
 * @Before step wraps the server's dispatcher so the signed download of the work returns a map
 * archive. The @After step destroys the editor and then the detail screen.
 */
package app.cloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Vector;

import app.convert.dialog.FilesTabTestBase;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.TimeUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Job 9 (CN): the create sheet of the Files tab shows the community's hot works (the hot list);
 * tapping one opens that work's page; "Use" copies it into my files and the editor opens with the
 * template's content. (Choosing a gallery layout is CreateDocDialogTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class HotWorkTemplateTest extends FilesTabTestBase {
    private ActivityController<MapInfoActivity> detail;
    private ActivityController<TabletShowMindFileActivity> editor;

    /** Object storage (the host the file API signs for, here the local server) holds the copied map. */
    @Before
    public void objectStorage() throws Exception {
        // The archive bytes are read once. Each response gets a clone because writing a Buffer
        // into a response drains it, and a second download would otherwise be empty.
        Buffer archive = new Buffer().write(planetsArchive());
        // The previous dispatcher is captured so every request is still answered by it first.
        Dispatcher files = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Delegating first means whatever the wrapped dispatcher does with a request also
                // happens for the object download; only that response is then swapped.
                MockResponse response = files.dispatch(request);
                // Only a path starting with "/42/Personal/Planets.emmx?OSSAccessKeyId=" gets the
                // archive. Its ETag "e7" matches the eTag in the work and obj/info replies.
                return request.getPath().startsWith("/42/Personal/Planets.emmx?OSSAccessKeyId=") ? new MockResponse().setHeader("ETag", "\"e7\"").setBody(archive.clone()) : response;
            }
        });
    }

    @After
    public void leaveDetail() {
        // The editor's bus observers are static: the user leaves the editor before the next test.
        if (editor != null) editor.pause().stop().destroy();
        if (detail != null) detail.pause().stop().destroy();
    }

    @Test
    public void aHotWorkOfTheCreateSheetOpensAsATemplate() throws Exception {
        // Replies cover the hot list, my files, the work's info, its object key, the object's
        // info, the download signing and the author's basic profile. Only the hot list's title is
        // checked on the card.
        replies.add(new String[]{"GET /api/worklist/new?", "{\"status\":\"success\",\"data\":{\"list\":[{\"id\":42,\"title\":\"Solar System\",\"url\":\"w/42/\",\"user_id\":9,\"nick_name\":\"Ada\"}]}}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        replies.add(new String[]{"GET /api/user/0/work/info", "{\"status\":\"success\",\"data\":{\"id\":\"42\",\"title\":\"Solar System\",\"author\":\"a map of planets\","
                + "\"url\":\"w/42/\",\"price\":\"0\",\"member_free\":\"0\",\"allow_copy\":\"1\",\"like\":\"7\",\"collect\":\"3\",\"user_id\":\"9\",\"nick_name\":\"Ada\",\"page_num\":\"1\"}}"});
        replies.add(new String[]{"GET /api/user/42/work/42?", "{\"status\":\"success\",\"data\":{\"object\":\"42/Personal/Planets.emmx\",\"eTag\":\"e7\",\"size\":\"0\"}}"});
        replies.add(new String[]{"GET /api/oss/42/obj/info?", "{\"code\":0,\"status\":\"success\",\"data\":{\"key\":\"42/Personal/Planets.emmx\",\"size\":0,\"eTag\":\"e7\",\"info\":{\"id\":\"107\",\"user_id\":42,\"obj\":\"42/Personal/Planets.emmx\"}}}"});
        // server.url("/") ends in a slash, and replaceAll strips that one trailing slash, leaving
        // scheme, host and port as the signed host. The download therefore comes back to this
        // server with access id "k".
        replies.add(new String[]{"GET /api/oss/42/obj?", "{\"code\":0,\"status\":\"success\",\"data\":{\"host\":\"" + server.url("/").toString().replaceAll("/$", "")
                + "\",\"path\":\"42/Personal/Planets.emmx\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"GET /api/user/9/basic", "{\"status\":\"success\",\"data\":{\"user_id\":9,\"nick_name\":\"Ada\"}}"});
        MainActivity home = openFilesTab();

        RecyclerView works = openCreateSheet(home).binding.recyclerTemplate;
        // The wait's result is not kept, so the row is looked up again.
        waitUntil(() -> workRow(works, "Solar System") != null);
        View work = workRow(works, "Solar System");
        // On failure, the message lists the request paths seen so far.
        assertNotNull(paths.toString(), work);
        work.performClick();
        // peek does not consume, so the loop below still sees this intent.
        waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult opened = null;
        // Drains every started-for-result intent and keeps the last one, which is the one the tap
        // started.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null; ) opened = next;
        assertEquals(MapInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Robolectric does not start the activity on its own, so the test builds it from the
        // captured intent.
        detail = Robolectric.buildActivity(MapInfoActivity.class, opened.intent).setup();
        TextView title = detail.get().findViewById(R.id.tv_use_template_title);
        // The title fills in once the work-info reply has arrived.
        waitUntil(() -> "Solar System".equals(title.getText().toString()));
        assertEquals("Solar System", title.getText().toString());

        // "Use": the work is copied into my files, fetched from object storage and opened in the editor.
        TimeUtils.lastClickTimes.clear();
        detail.get().findViewById(R.id.tv_template_copy).performClick();
        // Tapping copy leads to a started activity once the copy and download steps finish.
        LocalServer.waitUntil(() -> shadowOf(detail.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult clone = shadowOf(detail.get()).peekNextStartedActivityForResult();
        assertNotNull(paths.toString(), clone);
        // This checks that the object was actually downloaded with the access id "k" from the
        // signing reply.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /42/Personal/Planets.emmx?OSSAccessKeyId=k")));
        assertEquals(TabletShowMindFileActivity.class.getName(), clone.intent.getComponent().getClassName());
        // The editor is stored in the field so @After destroys it.
        editor = Robolectric.buildActivity(TabletShowMindFileActivity.class, clone.intent).setup();
        LocalServer.waitUntil(() -> hasTopic("Planets"));
        assertTrue(hasTopic("Planets"));
    }

    /**
     * Returns false while there is no current page or no active map, so it can be polled before
     * the editor has loaded a file. Otherwise it collects every topic of the active map and
     * compares each one's full concatenated text for an exact match.
     */
    static boolean hasTopic(String text) {
        if (PageManager.getCurrentPage() == null || PageManager.getCurrentPage().getEditor().getActiveMap() == null) return false;
        Vector<Topic> topics = new Vector<>();
        PageManager.getCurrentPage().getEditor().getActiveMap().collectTopics(topics);
        return topics.stream().anyMatch(t -> text.equals(t.ensureTextHolder().getTextModel().concatText()));
    }

    /**
     * Returns the item view of the first row whose title contains title as a substring, or null.
     * For each position, it scrolls there and lays the list out at 2160x600 so that holder exists.
     * A missing adapter counts as zero rows and gives null; a row without a tv_template_item_title
     * view is skipped.
     */
    static View workRow(RecyclerView rows, String title) {
        int count = rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            rows.scrollToPosition(i);
            rows.measure(View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 2160, 600);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            TextView label = holder == null ? null : holder.itemView.findViewById(R.id.tv_template_item_title);
            if (label != null && label.getText().toString().contains(title)) return holder.itemView;
        }
        return null;
    }
}
