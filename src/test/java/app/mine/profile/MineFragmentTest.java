/*
 * Exercises the Mine tab on phone and tablet layouts against a local server, starting from a
 * signed-out state. On a phone-sized host, a guest's tap on the profile card must open login. The
 * tablet tests set the tablet flag and a landscape tablet screen, then host HomeFragment. One test
 * counts login-state changes while the page settles. The others sign a user in through stored
 * profile JSON and prefix replies, then drive the side list, the check-in icon and an activity
 * rebuild. Each tablet check reads the pager position, the fragment tag or the icon's resource id.
 */
package app.mine.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Base64;

import account.password.ui.UserSession;
import app.account.UserDataManager;
import app.coupon.CouponFragment;
import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;

/** The Mine tab: a signed-out user's profile card sends the user to sign in; on a tablet a signed-in user's side list switches the pages. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * The default answers are used unless a test registers replies; any request without a match
     * gets a plain success body.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // Every test starts signed out; the tests that need a user sign in themselves.
        UserDataManager.logout(true);
    }

    @Test
    public void guestTappingProfileCardOpensLogin() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(mine.isVisible());
        // The test expects nobody to be signed in at this point, since setUp logged out.
        assertTrue(!UserSession.getInstance().isLoggedIn());

        mine.binding.userInfoLayout.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(7), AppController.getApplication().getAppViewModel().pageEvent.getValue());
    }

    /** A signed-out user's tablet Mine page settles: its profile page, redrawn on the login state, resets it to what it holds. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletMinePageOfASignedOutUserSettles() {
        DeviceState.getInstance().isTablet = true;
        // A one-element array, so that the lambda can change the count while the variable stays
        // effectively final.
        int[] told = {0};
        // observeForever also delivers the current value at once if one is set, and that delivery
        // counts as well.
        AppController.getApplication().getAppViewModel().loginState.observeForever(state -> {
            // Throws after 5 changes, so a redraw loop that keeps setting the state stops the test
            // instead of running on.
            if (++told[0] > 5) throw new IllegalStateException("the login state is set again on each redraw");
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        // At most 2 changes are allowed: one initial delivery and one update.
        assertTrue(String.valueOf(told[0]), told[0] <= 2);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletMinePageShowsTheCouponsItsListNames() throws Exception {
        DeviceState.getInstance().isTablet = true;
        String user = "{\"user_id\":42,\"token\":\"tok42\",\"nick_name\":\"Ann\",\"mobile\":\"13800138000\"}";
        // Registers the default basic and device replies; the replies that follow are newer and
        // win over them.
        server.signIn(42, "tok42", 2);
        // "GET /api/user/42/basic" does not start with "GET /api/user/42?", so the two prefixes
        // never answer each other's requests.
        server.reply("GET /api/user/42?", "{\"status\":\"success\",\"data\":" + user + "}")
                .reply("GET /api/user/42/basic", "{\"status\":\"success\",\"data\":" + user + "}");
        // Stores the full profile on its own thread, as the user-info request does, before the
        // fragment reads it.
        server.signIn(user, 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment mine = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        ShadowLooper.idleMainLooper();

        mine.b.mineContent.couponTabLayout.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, mine.b.userPager.getCurrentItem());
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, so "f2" is the
        // fragment at position 2. The fragment list is printed if the check fails.
        assertTrue(mine.getChildFragmentManager().getFragments().toString(),
                mine.getChildFragmentManager().findFragmentByTag("f2") instanceof CouponFragment);
    }

    /** A signed-in user taps the check-in icon of the tablet Mine page: the server checks the day in and the icon turns to checked in. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletMinePageCheckInTicksTheIcon() throws Exception {
        DeviceState.getInstance().isTablet = true;
        // a token issued now, which the Mine page's own login check keeps
        long now = System.currentTimeMillis() / 1000;
        // Has the shape of a JWT: header "h", a base64url payload with iat set to now and exp set
        // to now + 86400 s (one day), and signature "s".
        String token = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"iat\":" + now + ",\"exp\":" + (now + 86400) + "}").getBytes()) + ".s";
        String user = "{\"user_id\":42,\"token\":\"" + token + "\",\"nick_name\":\"Ann\",\"mobile\":\"13800138000\"}";
        server.signIn(42, token, 2);
        server.reply("GET /api/user/42?", "{\"status\":\"success\",\"data\":" + user + "}")
                .reply("GET /api/user/42/basic", "{\"status\":\"success\",\"data\":" + user + "}")
                .reply("POST /api/user/42/point", "{\"status\":\"success\",\"data\":{}}");
        // Stores the profile that carries this fresh token.
        server.signIn(user, 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment mine = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        ShadowLooper.idleMainLooper();

        mine.b.mineContent.checkInIcon.performClick();
        // The wait ends once the icon's drawable was created from the checked-in resource.
        LocalServer.waitUntil(() -> checkInIconRes(mine) == R.drawable.vector_had_check_up);
        // got() matches by prefix against every recorded request line.
        assertTrue(server.paths.toString(), server.got("POST /api/user/42/point"));
        assertEquals(R.drawable.vector_had_check_up, checkInIconRes(mine));
    }

    /**
     * Returns 0 when the icon has no drawable; otherwise it returns the resource id Robolectric
     * recorded when the drawable was created.
     */
    private static int checkInIconRes(HomeFragment mine) {
        Drawable icon = mine.b.mineContent.checkInIcon.getDrawable();
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** The page picked in the tablet's side list is the one shown again once the screen is rebuilt. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletMinePageKeepsThePickedPageWhenRebuilt() throws Exception {
        DeviceState.getInstance().isTablet = true;
        String user = "{\"user_id\":42,\"token\":\"tok42\",\"nick_name\":\"Ann\",\"mobile\":\"13800138000\"}";
        server.signIn(42, "tok42", 2);
        server.reply("GET /api/user/42?", "{\"status\":\"success\",\"data\":" + user + "}")
                .reply("GET /api/user/42/basic", "{\"status\":\"success\",\"data\":" + user + "}");
        server.signIn(user, 2);
        // The controller is kept, not just the activity, because recreate() is called on the
        // controller.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HomeFragment mine = new HomeFragment();
        // Added with tag "mine" so the restored instance can be found after the rebuild.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine, "mine").commitNow();
        ShadowLooper.idleMainLooper();
        mine.b.mineContent.couponTabLayout.performClick();
        ShadowLooper.idleMainLooper();

        // Destroys the activity and builds a new one from saved state; the fragment manager
        // restores HomeFragment as a new object.
        host.recreate();
        ShadowLooper.idleMainLooper();
        HomeFragment again = (HomeFragment) host.get().getSupportFragmentManager().findFragmentByTag("mine");
        // The restored fragment must show position 2 again, the page the coupon tap picked before
        // the rebuild.
        assertEquals(2, again.b.userPager.getCurrentItem());
    }
}
