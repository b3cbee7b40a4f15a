/*
 * Both tests host FileHomeFragment in a plain AppCompatActivity and wire the activity-scoped
 * ActivityViewModel's create-visible LiveData to show CreateDocDialog, so a click on
 * createDocImage reaches the create sheet through that shared view model. The first test taps the
 * fourth layout choice, checks the single FileEvent the view model emits, builds the editor intent
 * from that event and launches TabletShowMindFileActivity to check the new map's root layout and
 * text. The second pushes two one-item publish lists in turn into the sheet's CloudHomeFragment
 * view model and checks that the card at position 0 shows the later name. Before each test, setUp
 * starts the LocalServer rule and signs in as user 42.
 */
package app.cloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.data.Template;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.util.DeviceState;
import app.convert.dialog.FileHomeFragment;
import app.analytics3.AppController;
import app.cloud.file.rename.CloudFileViewModel;
import app.home.tabs.ActivityViewModel;
import app.mindmap.layout.PageManager;
import app.net.LocalServer;

import java.util.ArrayList;
import java.util.List;

/** Job 8: the "+" button of the Files tab opens the create sheet; choosing a layout opens a new map with it in the editor. */
@RunWith(RobolectricTestRunner.class)
public class CreateDocDialogTest {
    /**
     * As a JUnit rule, it is applied around each test method; setUp starts it and signs in before
     * any fragment is created.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // Steps run in a set order: clear the isMindMasterG flag, start the server, grant the
        // storage permissions EDPermissionChecker lists to the application, and only then sign in
        // with id 42 and "token-42".
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        server.signIn(42, "token-42");
    }

    /**
     * Returns the first fragment in list order that is an instance of type, already cast. It
     * returns null for an empty list or when nothing matches, and the waitUntil lambdas read that
     * null as "not shown yet".
     */
    static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void choosingTheOrgChartLayoutOpensANewUntitledMapWithThatLayout() throws Exception {
        // The Files tab hosted as MainActivityContainer hosts it; the host shows the sheet on the "+" request.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The provider is scoped to the activity, so any fragment of this activity that asks the
        // same way gets this instance, and the test reads and writes it directly.
        ActivityViewModel host = new ViewModelProvider(activity).get(ActivityViewModel.class);
        // The sheet is shown only on true. A later false, which the test asserts after the choice,
        // shows nothing and does not dismiss anything itself.
        host.getCreateVisible().observe(activity, show -> {
            if (show) CreateDocDialog.newInstance(0).show(activity.getSupportFragmentManager(), "createDocumentDialog");
        });
        List<CloudFileViewModel.FileEvent> opened = new ArrayList<>();
        // Every emitted event is collected rather than just the last, so the test can prove
        // exactly one map was opened.
        host.dataCache.getTaskEvents().observe(activity, opened::add);
        // commitNow attaches the fragment synchronously, so find can see it on the next lines.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FileHomeFragment()).commitNow();
        // Setting refreshState and then idling the main looper runs whatever the fragment queued
        // on the main thread before the click.
        host.refreshState.setValue(true);
        ShadowLooper.idleMainLooper();

        FileHomeFragment files = find(activity.getSupportFragmentManager().getFragments(), FileHomeFragment.class);
        files.binding.createDocImage.performClick();
        // DialogFragment.show commits asynchronously, so the dialog is not in the fragment list
        // right after the click; waitUntil polls for it.
        LocalServer.waitUntil(() -> find(activity.getSupportFragmentManager().getFragments(), CreateDocDialog.class) != null);
        CreateDocDialog dialog = find(activity.getSupportFragmentManager().getFragments(), CreateDocDialog.class);
        assertNotNull(dialog);
        // The sheet's content is a child fragment of the dialog, found under the tag
        // "createDocumentFragment" rather than in the activity's manager.
        CloudHomeFragment home = (CloudHomeFragment) dialog.getChildFragmentManager().findFragmentByTag("createDocumentFragment");
        // the fourth choice: org chart
        home.binding.recycleCreateFile.scrollToPosition(3);
        // A RecyclerView creates view holders only during layout. Without this explicit 2160x400
        // measure and layout, findViewHolderForAdapterPosition(3) can return null and the click
        // below throws.
        home.binding.recycleCreateFile.measure(View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        home.binding.recycleCreateFile.layout(0, 0, 2160, 400);
        home.binding.recycleCreateFile.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The click's FileEvent arrives through LiveData, so the test waits for the list to fill.
        LocalServer.waitUntil(() -> !opened.isEmpty());

        assertEquals(1, opened.size());
        // The event's index is the adapter position clicked: 3 for the fourth choice.
        assertEquals(Integer.valueOf(3), opened.get(0).index);
        // The new map has no name yet, so its display name is the localized "untitled" string.
        assertEquals(AppController.getLocalizedString(R.string.tip_unname), opened.get(0).file.fileDisplayName);
        // Making a choice sets create-visible back to false, which the observer ignores.
        assertEquals(Boolean.FALSE, host.getCreateVisible().getValue());
        // The sheet closes as the map opens.
        LocalServer.waitUntil(() -> find(activity.getSupportFragmentManager().getFragments(), CreateDocDialog.class) == null);
        // The repeated check after the wait turns a timed-out wait into a failed assertion.
        assertNull(find(activity.getSupportFragmentManager().getFragments(), CreateDocDialog.class));

        // The home screen opens the editor with the intent MainActivityContainer's contract builds:
        // it carries the gallery template (config/GalleryInfo.xml) of the chosen layout.
        CloudFileViewModel.FileEvent event = opened.get(0);
        // Each field of the event is passed through unchanged, so the intent reflects exactly what
        // the sheet emitted.
        Intent intent = ShowContainerActivity.getCreateIntent(activity, 0, event.index, event.file,
                event.hasName, event.name, event.parentPath, event.newPath, event.extraFlag);
        // The extra's key is the localized Template_str string, so the lookup must use the same
        // resource.
        Template template = intent.getParcelableExtra(AppController.getLocalizedString(R.string.Template_str));
        // LayoutMode.getLayout maps the template's stored layout value to the enum. Position 3 is
        // expected to map to OLyt_Bottom.
        assertEquals(LayoutMode.OLyt_Bottom, LayoutMode.getLayout(template.layout));
        // The resolved component is the tablet editor class, not ShowContainerActivity itself.
        assertEquals(TabletShowMindFileActivity.class.getName(), intent.getComponent().getClassName());

        // The editor opens the new, still unsaved map in the chosen layout and stays open.
        ActivityController<TabletShowMindFileActivity> editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, intent).setup();
        // The finally block tears the editor down even when an assertion fails, so its observers
        // do not outlive this test.
        try {
            // The editor is ready once a fragment tagged "MindFragment" is attached.
            EditorSession.waitFor(() -> editing.get().getSupportFragmentManager().findFragmentByTag("MindFragment") != null);
            assertFalse(editing.get().isFinishing());
            // PageManager.getCurrentPage is read statically, so it sees the editor just launched.
            assertEquals(LayoutMode.OLyt_Bottom, PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic().getLayout());
            // Until the user types, the new map's main idea reads its type name.
            assertEquals(AppController.getLocalizedString(R.string.main_idea),
                    PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic().getTextHolder().getTextModel().concatText());
        } finally {
            // The editor's bus observers are static: the user leaves the editor before the next test.
            editing.pause().stop().destroy();
        }
    }

    /**
     * Both rounds push a list with one publish item of type 1. After the second round, the holder
     * at position 0 must show the second name, which checks that a same-type item is rebound with
     * its new data.
     */
    @Test
    public void aTemplateCardShowsItsNewNameWhenTheRowIsRefreshed() throws Exception {
        // The create sheet's row of templates, opened by "+": a refresh of the row that keeps a
        // card's type but renames it shows the new name on that card.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityViewModel host = new ViewModelProvider(activity).get(ActivityViewModel.class);
        host.getCreateVisible().observe(activity, show -> {
            if (show) CreateDocDialog.newInstance(0).show(activity.getSupportFragmentManager(), "createDocumentDialog");
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FileHomeFragment()).commitNow();
        host.refreshState.setValue(true);
        ShadowLooper.idleMainLooper();
        find(activity.getSupportFragmentManager().getFragments(), FileHomeFragment.class).binding.createDocImage.performClick();
        LocalServer.waitUntil(() -> find(activity.getSupportFragmentManager().getFragments(), CreateDocDialog.class) != null);
        CloudHomeFragment home = (CloudHomeFragment) find(activity.getSupportFragmentManager().getFragments(), CreateDocDialog.class)
                .getChildFragmentManager().findFragmentByTag("createDocumentFragment");
        // recyclerTemplate is the template row, a different list from the recycleCreateFile layout
        // choices used in the first test.
        androidx.recyclerview.widget.RecyclerView row = home.binding.recyclerTemplate;

        // Round one fills the row with "Weekly plan"; round two replaces it with "Monthly plan".
        for (String name : new String[] {"Weekly plan", "Monthly plan"}) {
            com.melnoro.edbean.data.EDPublish plan = new com.melnoro.edbean.data.EDPublish();
            plan.setPublishType(1);
            // The card's title is expected to show this author-name field, as the final assertion
            // reads.
            plan.setAuthorName(name);
            List<com.melnoro.edbean.data.EDPublish> works = new ArrayList<>();
            works.add(plan);
            // setValue replaces the whole list, so position 0 is the only item in each round.
            home.cloudHomeViewModel.publishList.setValue(works);
            // Each poll idles the main looper, then measures and lays out the row at 1080x400,
            // because holders exist only after layout. The wait ends once position 0 has a holder.
            LocalServer.waitUntil(() -> {
                ShadowLooper.idleMainLooper();
                row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                row.layout(0, 0, 1080, 400);
                return row.findViewHolderForAdapterPosition(0) != null;
            });
        }

        // Position 0 is the only item after the second round.
        PublishAdapter.PublishViewHolder card = (PublishAdapter.PublishViewHolder) row.findViewHolderForAdapterPosition(0);
        assertEquals("Monthly plan", card.binding.tvTemplateItemTitle.getText().toString());
    }
}
