package app.community.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.home.tabs.HomePagePresenter;
import app.net.LocalServer;
import app.util.DeviceState;

/** The community tab: the feed loads published works from the server and shows them as cards. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {
    public static final String WORKS = "{\"status\":\"success\",\"data\":[{\"id\":42,\"title\":\"Solar System\",\"url\":\"w/42/\",\"user_id\":9,\"nick_name\":\"Ada\"}]}";

    @Rule
    public final LocalServer server = new LocalServer();

    /** Starts the server: both publish listings answer with one work, "Solar System"; any other call fails. */
    public static void startWithWorks(LocalServer server) throws Exception {
        server.reply("", "{\"status\":\"fail\"}").reply("GET /api/publish?", WORKS).reply("GET /api/publish2?", WORKS);
        server.start();
    }

    /** Whether a shown text view in the tree reads text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void feedShowsPublishedWorks() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        startWithWorks(server);
        View root = show(new CommunityFragment());

        assertTrue(hasText(root, "Solar System"));
    }

    /** The category filter over the feed opens its panel and stays open. */
    @Test
    public void categoryFilterOpens() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        startWithWorks(server);
        CommunityFragment feed = new CommunityFragment();
        show(feed);

        feed.classificationView.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(feed.tagPopup.getContentView().isShown());
    }

    /** On a first visit the layout chooser names both choices; a tap on "linear" and on Determine, where they are drawn, keeps that layout and closes the chooser. */
    @Test
    public void firstVisitTypeChooserNamesItsChoices() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        startWithWorks(server);
        CommunityFragment feed = new CommunityFragment();
        View root = show(feed);
        assertTrue(hasText(root, feed.getString(R.string.tip_community_type_grid)));
        assertTrue(hasText(root, feed.getString(R.string.tip_community_type_linear)));

        com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch(feed.linearTypeLayout);
        com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch(feed.typeDetermineView);
        LocalServer.waitUntil(() -> feed.typeRootLayout.getVisibility() == View.GONE);

        assertEquals(View.GONE, feed.typeRootLayout.getVisibility());
        assertEquals(1, app.util.PrefsUtils.getDocumentValue(feed.getContext(), "community_layout_type", 0));
    }

    /** Shows the fragment in an activity and waits for the feed's first card. */
    private static View show(Fragment fragment) throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = activity.getWindow().getDecorView();
        LocalServer.waitUntil(() -> hasText(root, "Solar System"));
        return root;
    }

    /** The Global phone home (CommunityFragment2): its community tab shows the feed. */
    @Test
    public void globalHomeCommunityTabShowsTheFeed() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        startWithWorks(server);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ((HomePagePresenter) activity.presenter).binding.layoutMainPageContent.linearTabCommunity.performClick();
        View root = activity.getWindow().getDecorView();
        LocalServer.waitUntil(() -> hasText(root, "Solar System"));

        assertTrue(hasText(root, "Solar System"));
    }
}
