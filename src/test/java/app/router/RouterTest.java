/*
 * Opens MainActivity with ACTION_VIEW deep links against a LocalServer, then checks which activity
 * it starts next, which home tab is current, or which dialog it shows. Tests that need a session
 * sign in before opening; the logged-out test does not, so it is sent to login. The static login
 * state and last-click time are cleared both before and after each test so that no test sees
 * another's.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmaster.view.base.ContainerActivity;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.cloud.home.CreateDocDialog;
import app.coupon.CardCouponFragment;
import app.home.tabs.MainLaunchConfig;
import app.home.tabs.MainTabController;
import app.net.LocalServer;
import app.util.TimeUtils;

/** Deep links (myapp://mindmaster.app/...) opened from outside land on the home page and are routed from there. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("", null).start();
        UserSession.loginState = 0;
        // An earlier test in this JVM could leave a recent click time behind.
        TimeUtils.lastClickTime = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Later tests in this JVM must not see these clicks and this login.
        TimeUtils.lastClickTime = 0;
        UserSession.loginState = 0;
    }

    /**
     * setup() runs the activity through resume, and idling the main looper then runs the routing
     * work it posted. This way the started intent or the shown dialog is already in place when the
     * activity is returned.
     */
    private MainActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aTaskLinkOpensTheTaskCentreWithItsParameters() {
        server.signIn(1001, "token-1001");
        MainActivity activity = open("myapp://mindmaster.app/task?checkIn=1");

        // getNextStartedActivity returns the earliest intent the activity started that has not yet
        // been read.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        // The checkIn query parameter is passed on as a string extra, so "1" stays a string.
        assertEquals("1", next.getStringExtra("checkIn"));
    }

    @Test
    public void aLoggedOutUserIsSentToLoginCarryingTheLink() {
        String link = "myapp://mindmaster.app/task?checkIn=1";
        MainActivity activity = open(link);
        // The login page opens once the one-tap check has answered (not available).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // This read comes after the extra second of looper time, since the login intent is started
        // only after that wait.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // resultUrl carries the whole link, query included, so the link can be followed once login
        // succeeds.
        assertEquals(link, next.getStringExtra("resultUrl"));
    }

    @Test
    public void theIndexParameterSelectsAHomeTab() {
        server.signIn(1001, "token-1001");
        MainActivity activity = open("myapp://mindmaster.app/home?index=" + MainLaunchConfig.stageFour);

        // The same stageFour value is put in the link and expected as the view pager's current
        // item, so the index is used as a page position.
        assertEquals(MainLaunchConfig.stageFour, ((MainTabController) activity.presenter).binding.viewPager.getCurrentItem());
    }

    @Test
    public void aFragmentRouteOpensInTheContainerPage() {
        server.signIn(1001, "token-1001");
        MainActivity activity = open("myapp://mindmaster.app/discount");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        // The fragment to host travels as a Class in a serializable extra.
        assertEquals(CardCouponFragment.class, next.getSerializableExtra("fragment"));
        // The coupon page opens with its two tabs.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        // Building the container from the routed intent checks that it actually creates that
        // fragment class, not just that it was asked to.
        assertTrue(page.getFragment() instanceof CardCouponFragment);
    }

    @Test
    public void aHomeLinkWithAPageShowsThatDialogOnTheHomePage() {
        server.signIn(1001, "token-1001");
        MainActivity activity = open("myapp://mindmaster.app/home?page=createdoc");

        // page=createdoc on a home link adds CreateDocDialog under the tag "CreateDocDialog".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CreateDocDialog") instanceof CreateDocDialog);
    }

    @Test
    public void aWebLinkOpensInTheInAppBrowser() {
        // There is no deep link and no sign-in here; Router.handleUrl is called directly with an
        // https URL.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Router.handleUrl(activity, "https://help.example/start");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The extra's key is the text of the R.string.url resource, not a fixed literal.
        assertEquals("https://help.example/start", next.getStringExtra(activity.getString(com.melnoro.mindmasterg.R.string.url)));
    }
}
