package app.community.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.LocalServer;
import app.util.DeviceState;

/** The community tab: the feed loads published works from the server and shows them as cards. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {
    public static final String WORKS = "{\"status\":\"success\",\"data\":[{\"id\":42,\"title\":\"Solar System\",\"url\":\"w/42/\",\"user_id\":9,\"nick_name\":\"Ada\"}]}";

    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        startWithWorks(server);
    }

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
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commitNow();
        View root = activity.getWindow().getDecorView();
        LocalServer.waitUntil(() -> hasText(root, "Solar System"));

        assertTrue(hasText(root, "Solar System"));
    }
}
