/*
 * Tests the author home page of user 9 in both forms: HomePageActivity with isMindMasterG false
 * (CN) and GlobalHomePageActivity with it true, each fed from a local server. Each test registers
 * replies per path, starts the server, usually signs in user 7, builds the activity from the
 * author() intent and waits for names or counts to appear. The fan and following lists are checked
 * for loading, paging, retrying a failed page, following, taking a follow back when the server
 * refuses it, and dropping a fan blocked through PublishCache's follow cache. tearDown clears that
 * cache along with the login state. Helpers build person JSON and reach the first visible row of
 * either list type.
 */
package com.melnoro.mindmaster.view.app_view.community.home_page;

import static app.community.home.CommunityFragmentTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnoro.edbean.data.EDFollow;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import account.password.ui.UserSession;
import app.attention.AttentionFragment;
import app.attention.AttentionFragment2;
import app.community.home.PublishCache;
import app.net.LocalServer;
import app.ui.binding.HomepageAttentionBinding;
import app.util.DeviceState;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/** The author home page lists the author's works, the people the author follows and the author's fans. */
@RunWith(RobolectricTestRunner.class)
public class AuthorHomePageTest {
    /**
     * A one-work list for author 9, used by the global page test that checks the works tab.
     */
    static final String WORKS = "{\"status\":\"success\",\"data\":[{\"id\":\"42\",\"title\":\"Solar System\",\"url\":\"w/42/\",\"user_id\":\"9\"}]}";

    /**
     * Wraps one person in a success list, as the fans or following reply of the CN page expects.
     */
    static String people(int id, String name) {
        return "{\"status\":\"success\",\"data\":[" + person(id, name) + "]}";
    }

    static String person(int id, String name) {
        // works_num 3 and fans_num 5 are the counts a row starts with. The refused-follow test
        // expects the fan count to go from 5 to 6 and back to 5.
        return "{\"user_id\":" + id + ",\"nick_name\":\"" + name + "\",\"avatar_url\":\"\",\"works_num\":3,\"fans_num\":5}";
    }

    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() {
        TimeUtils.lastClickTimes.clear();
        server.reply("", "{\"status\":\"fail\",\"code\":1}");
    }

    @After
    public void tearDown() {
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 0, 0);
        // The follow cache is singleton state that the blocked-fan tests add to, so it is emptied
        // after each test.
        PublishCache.getInstance().getFollowCache().clear();
    }

    /**
     * An intent for author 9 ("Ada"), passed as the edFollow extra. The global tests keep the
     * extra and only change the target class with setClass.
     */
    static Intent author() {
        EDFollow author = new EDFollow();
        author.setUserId(9);
        author.setUserName("Ada");
        return new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("edFollow", author);
    }

    @Test
    public void cnAuthorPageListsFollowingAndFans() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("GET /api/user/9/focus/creator?", people(11, "Grace"));
        server.reply("GET /api/user/9/focus/fans?", people(12, "Linus"));
        server.start();

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        View page = home.getWindow().getDecorView();
        // Grace comes from the following call and Linus from the fans call, so both must show
        // before the test checks them.
        LocalServer.waitUntil(() -> hasText(page, "Grace") && hasText(page, "Linus"));

        assertTrue(hasText(page, "Grace"));
        assertTrue(hasText(page, "Linus"));
    }

    /** On one's own global page a fan one does not follow back is offered Follow, not shown as followed. */
    @Test
    public void ownGlobalPageOffersFollowToAFanNotFollowedBack() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.reply("GET /api/user/9/focus", "{\"status\":\"success\",\"data\":{\"follow\":[{\"user_id\":11,\"nick_name\":\"Grace\"}],"
                + "\"fans\":[{\"user_id\":12,\"nick_name\":\"Linus\"}]}}");
        server.start();
        // Signing in as 9, the author, makes this the user's own page.
        server.signIn(9, "t9");

        Intent intent = author().setClass(RuntimeEnvironment.getApplication(), GlobalHomePageActivity.class);
        GlobalHomePageActivity home = Robolectric.buildActivity(GlobalHomePageActivity.class, intent).setup().get();
        View page = home.getWindow().getDecorView();
        LocalServer.waitUntil(() -> server.got("GET /api/user/9/focus"));
        // Tab 2 holds the fans and tab 1 the people followed, as the global works test shows. The
        // fans list is looked at only after this click.
        home.binding.tabMainpage.getTitleView(2).performClick();
        String follow = RuntimeEnvironment.getApplication().getString(com.melnoro.mindmasterg.R.string.tip_homepage_follow);
        // Linus appears only in user 9's fans and not in the follow list, so his row should offer
        // the follow text.
        LocalServer.waitUntil(() -> hasText(page, "Linus") && hasText(page, follow));
        assertTrue(hasText(page, "Linus"));
        assertTrue(hasText(page, follow));
    }

    /** On the CN author page Follow sits beside the name with a size, and a tap where it is drawn asks the server to follow. */
    @Test
    public void cnAuthorIsFollowedByATapOnFollow() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        server.signIn(7, "t7");

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        View follow = home.binding.llEditInfo;
        // Waits for layout; the assertion then puts the size into its message, so a zero size is
        // visible in a failure.
        LocalServer.waitUntil(() -> follow.isShown() && follow.getWidth() > 0 && follow.getHeight() > 0);
        assertTrue(follow.getWidth() + "x" + follow.getHeight(), follow.isShown() && follow.getWidth() > 0 && follow.getHeight() > 0);
        // touch sends the tap at the view's drawn position instead of calling its click listener
        // directly.
        touch(follow);
        LocalServer.waitUntil(() -> server.got("POST /api/user/7/focus"));

        assertTrue(server.paths.toString(), server.got("POST /api/user/7/focus"));
    }

    @Test
    public void globalAuthorPageListsWorksFollowingAndFans() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.reply("GET /api/user/9/work?", WORKS);
        // The viewer, user 7, has liked nothing and follows no one, so only the author's data
        // fills the tabs.
        server.reply("GET /api/user/7/attr/", "{\"status\":\"success\",\"data\":[]}");
        server.reply("GET /api/user/7/focus", "{\"status\":\"success\",\"data\":{\"follow\":[],\"fans\":[]}}");
        server.reply("GET /api/user/9/focus", "{\"status\":\"success\",\"data\":{\"follow\":[{\"user_id\":11,\"nick_name\":\"Grace\"}],"
                + "\"fans\":[{\"user_id\":12,\"nick_name\":\"Linus\"}]}}");
        server.start();
        server.signIn(7, "t7");

        Intent intent = author().setClass(RuntimeEnvironment.getApplication(), GlobalHomePageActivity.class);
        GlobalHomePageActivity home = Robolectric.buildActivity(GlobalHomePageActivity.class, intent).setup().get();
        View page = home.getWindow().getDecorView();
        // The works show first. The one focus call for user 9 carries both the follow and fans
        // arrays that tabs 1 and 2 use.
        LocalServer.waitUntil(() -> hasText(page, "Solar System") && server.got("GET /api/user/9/focus"));
        assertTrue(hasText(page, "Solar System"));

        home.binding.tabMainpage.getTitleView(1).performClick();
        LocalServer.waitUntil(() -> hasText(page, "Grace"));
        assertTrue(hasText(page, "Grace"));

        home.binding.tabMainpage.getTitleView(2).performClick();
        LocalServer.waitUntil(() -> hasText(page, "Linus"));
        assertTrue(hasText(page, "Linus"));
    }

    /** On the CN author page each of the four counts is drawn with its word under the number. */
    @Test
    public void cnAuthorPageCountsCarryTheirWords() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // attr/info supplies the counts. pv_num 120 and used_num 3 are the first and last of the
        // four checked below, and the wait is on those two.
        server.reply("GET /api/user/9/attr/info", "{\"status\":\"success\",\"data\":{\"work_num\":1,\"pv_num\":120,\"like_num\":8,\"collect_num\":5,\"used_num\":3}}");
        server.start();

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        View page = home.getWindow().getDecorView();
        LocalServer.waitUntil(() -> "120".contentEquals(home.binding.tvViewNum.getText()) && "3".contentEquals(home.binding.tvUsedNum.getText()));

        // Each pair is a number and its word; the loop checks them in the same order as words.
        TextView[][] counts = {{home.binding.tvViewNum, home.binding.tvViewNumTip}, {home.binding.tvLikeNum, home.binding.tvLikeNumTip},
                {home.binding.tvCollectNum, home.binding.tvCollectNumTip}, {home.binding.tvUsedNum, home.binding.tvUsedNumTip}};
        String[] words = {"Views", "Likes", "Favourites", "Uses"};
        for (int i = 0; i < counts.length; i++) {
            TextView number = counts[i][0], word = counts[i][1];
            // A word whose top is at or below its number's bottom, in the same parent, means the
            // word sits under its number in one container.
            assertTrue(words[i] + ": " + word.getText(), hasText(page, words[i]) && word.getText().toString().equals(words[i]) && word.getWidth() > 0
                    && number.isShown() && number.getBottom() <= word.getTop() && number.getParent() == word.getParent());
        }
    }

    /**
     * An EDFollow holding only a user id, added to the follow cache as the blocked user.
     */
    static EDFollow blocked(int id) {
        EDFollow follow = new EDFollow();
        follow.setUserId(id);
        return follow;
    }

    /** A fan blocked on their own page is gone from the CN fan list when that page closes. */
    @Test
    public void cnFanBlockedOnTheirPageLeavesTheFanList() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("GET /api/user/9/focus/fans?", "{\"status\":\"success\",\"data\":["
                + "{\"user_id\":12,\"nick_name\":\"Linus\",\"avatar_url\":\"\",\"works_num\":3,\"fans_num\":5},"
                + "{\"user_id\":13,\"nick_name\":\"Ken\",\"avatar_url\":\"\",\"works_num\":1,\"fans_num\":2}]}");
        server.start();

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        View page = home.getWindow().getDecorView();
        LocalServer.waitUntil(() -> hasText(page, "Linus") && hasText(page, "Ken"));
        // Index 2 of the page's fragments is the fan list, which on the CN page is an
        // AttentionFragment.
        AttentionFragment fans = (AttentionFragment) home.fragments.get(2);

        // Opens Ken's page (row 1) for a result; only the start is recorded, and the result is
        // given back by hand below.
        fans.followResultLauncher.launch(fans.adapter.follows.get(1));
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // The block is put into the follow cache before the result arrives. The result then
        // carries code 1 and shieldType 2, and together they make the list drop Ken.
        PublishCache.getInstance().getFollowCache().add(blocked(13));
        shadowOf(home).receiveResult(opened.intent, 1, new Intent().putExtra("shieldType", 2));
        // Waits until Ken's row is gone and one of the two fans is left.
        LocalServer.waitUntil(() -> !hasText(page, "Ken") && fans.adapter.getItemCount() == 1);

        assertEquals(1, fans.adapter.getItemCount());
        assertTrue(hasText(page, "Linus"));
        assertFalse(hasText(page, "Ken"));
    }

    /** A fan blocked on their global page is gone from the fan list, and the rows below still open their own pages. */
    @Test
    public void globalFanBlockedOnTheirPageLeavesTheFanList() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.reply("GET /api/user/7/focus", "{\"status\":\"success\",\"data\":{\"follow\":[],\"fans\":[]}}");
        server.reply("GET /api/user/9/focus", "{\"status\":\"success\",\"data\":{\"follow\":[],\"fans\":["
                + "{\"user_id\":12,\"nick_name\":\"Linus\"},{\"user_id\":13,\"nick_name\":\"Ken\"},{\"user_id\":14,\"nick_name\":\"Joan\"}]}}");
        server.start();
        server.signIn(7, "t7");

        Intent intent = author().setClass(RuntimeEnvironment.getApplication(), GlobalHomePageActivity.class);
        GlobalHomePageActivity home = Robolectric.buildActivity(GlobalHomePageActivity.class, intent).setup().get();
        View page = home.getWindow().getDecorView();
        LocalServer.waitUntil(() -> server.got("GET /api/user/9/focus"));
        home.binding.tabMainpage.getTitleView(2).performClick();
        LocalServer.waitUntil(() -> hasText(page, "Linus") && hasText(page, "Ken") && hasText(page, "Joan"));
        // On the global page the fan list is an AttentionFragment2 with its own adapter and row
        // type.
        AttentionFragment2 fans = (AttentionFragment2) home.fragments.get(2);

        // Ken is row 1 of three; blocking him should leave Linus and Joan.
        fans.loginLauncher.launch(fans.adapter.items.get(1));
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        PublishCache.getInstance().getFollowCache().add(blocked(13));
        shadowOf(home).receiveResult(opened.intent, 1, new Intent().putExtra("shieldType", 2));
        // Also waits for the removal animation to end, so the child views sit at their final rows
        // before the search below.
        LocalServer.waitUntil(() -> !hasText(page, "Ken") && fans.adapter.getItemCount() == 2 && !fans.recyclerView.isAnimating());
        assertFalse(hasText(page, "Ken"));
        assertEquals(2, fans.adapter.getItemCount());

        // Joan moved up one row; a tap on her initial opens her page.
        View joan = null;
        // Scans the visible children rather than using an adapter position, so the row found is
        // the one drawn with Joan's name.
        for (int i = 0; i < fans.recyclerView.getChildCount(); i++) {
            if (hasText(fans.recyclerView.getChildAt(i), "Joan")) {
                joan = fans.recyclerView.getChildAt(i);
            }
        }
        ((AttentionFragment2.FollowAdapter.FollowViewHolder) fans.recyclerView.getChildViewHolder(joan)).binding.headText.performClick();
        // Id 14 shows that the row opens the user it now shows after moving up, not 13, who was at
        // that row before.
        EDFollow shown = shadowOf(home).getNextStartedActivityForResult().intent.getParcelableExtra("edFollow");
        assertEquals(14, shown.getUserId());
    }

    /** Following the CN author from their page puts oneself in the author's fan list at once, as one row inserted after the rows it had. */
    @Test
    public void cnFollowingTheAuthorJoinsTheirFanList() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("GET /api/user/9/focus/fans?", people(12, "Linus"));
        server.reply("POST /api/user/7/focus", "{\"status\":\"success\"}");
        server.start();
        server.signIn(7, "t7");

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        View page = home.getWindow().getDecorView();
        View follow = home.binding.llEditInfo;
        LocalServer.waitUntil(() -> hasText(page, "Linus") && follow.isShown() && follow.getWidth() > 0);
        AttentionFragment fans = (AttentionFragment) home.fragments.get(2);
        // Records each insert as start+count, to check how the adapter reports the new fan.
        List<String> inserted = new ArrayList<>();
        fans.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        touch(follow);
        // The follow succeeds, so the fan list grows from Linus alone to two rows.
        LocalServer.waitUntil(() -> server.got("POST /api/user/7/focus") && fans.adapter.getItemCount() == 2);

        assertEquals(2, fans.adapter.getItemCount());
        // User 7, the signed-in user, is the new second row, after Linus.
        assertEquals(7, fans.adapter.follows.get(1).getUserId());
        // The new row is reported at its own index, after the fan already shown.
        assertEquals("[1+1]", inserted.toString());
    }

    /** A second page of CN fans, asked for on scrolling, reaches the list as that many new rows after the first page. */
    @Test
    public void cnFansSecondPageIsInsertedWhole() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        StringBuilder page = new StringBuilder();
        // Builds ids 100 to 199, which is exactly 100 fans and fills the first page.
        for (int id = 100; id < 200; id++) {
            page.append(id == 100 ? "" : ",").append(person(id, "Fan" + id));
        }
        server.reply("GET /api/user/9/focus/fans?offset=0", "{\"status\":\"success\",\"data\":[" + page + "]}");
        // The second page is asked for at offset 100, the number of fans already loaded, and it
        // holds two more fans.
        server.reply("GET /api/user/9/focus/fans?offset=100", "{\"status\":\"success\",\"data\":[" + person(300, "Ada") + "," + person(301, "Alan") + "]}");
        server.start();

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        AttentionFragment fans = (AttentionFragment) home.fragments.get(2);
        LocalServer.waitUntil(() -> fans.adapter.getItemCount() == 100);
        List<String> inserted = new ArrayList<>();
        fans.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // A small scroll once the first 100 fans are shown is enough to ask for the next page.
        fans.recyclerView.scrollBy(0, 10);
        LocalServer.waitUntil(() -> fans.adapter.getItemCount() == 102);

        assertEquals(102, fans.adapter.getItemCount());
        // The two new rows are reported as one range starting at index 100.
        assertEquals("[100+2]", inserted.toString());
    }

    /** A CN fans page that fails on the server is asked for again on scrolling on, and then arrives. */
    @Test
    public void cnFansPageThatFailedIsAskedForAgain() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        StringBuilder page = new StringBuilder();
        for (int id = 100; id < 200; id++) {
            page.append(id == 100 ? "" : ",").append(person(id, "Fan" + id));
        }
        server.reply("GET /api/user/9/focus/fans?offset=0", "{\"status\":\"success\",\"data\":[" + page + "]}");
        // A null reply for this path makes the first request for the second page fail.
        server.reply("GET /api/user/9/focus/fans?offset=100", null);
        server.start();

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        AttentionFragment fans = (AttentionFragment) home.fragments.get(2);
        LocalServer.waitUntil(() -> fans.adapter.getItemCount() == 100);
        fans.recyclerView.scrollBy(0, 10);
        // Waits until the failed load has ended before replacing the reply and scrolling again, so
        // the second scroll asks anew.
        LocalServer.waitUntil(() -> server.got("GET /api/user/9/focus/fans?offset=100") && !fans.adapter.isLoadingMore());
        server.reply("GET /api/user/9/focus/fans?offset=100", "{\"status\":\"success\",\"data\":[" + person(300, "Ada") + "," + person(301, "Alan") + "]}");
        fans.recyclerView.scrollBy(0, 10);
        LocalServer.waitUntil(() -> fans.adapter.getItemCount() == 102);

        assertEquals(102, fans.adapter.getItemCount());
    }

    /** A follow tapped on a CN fan that the server refuses shows the fan as not followed again, with the fans they had. */
    @Test
    public void cnFollowRefusedByTheServerIsTakenBack() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("GET /api/user/9/focus/fans?", people(12, "Linus"));
        // A null reply to the follow request stands for the server refusing the follow.
        server.reply("POST /api/user/7/focus", null);
        server.start();
        server.signIn(7, "t7");

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, author()).setup().get();
        View page = home.getWindow().getDecorView();
        LocalServer.waitUntil(() -> hasText(page, "Linus"));
        AttentionFragment fans = (AttentionFragment) home.fragments.get(2);
        String follow = RuntimeEnvironment.getApplication().getString(com.melnoro.mindmasterg.R.string.tip_homepage_follow);

        // The count rises from 5 to 6 at the tap, before the server has answered.
        cnRow(fans).followButton.performClick();
        assertEquals("6", cnRow(fans).fanCountText.getText().toString());
        // After the refusal arrives, the count goes back to 5 and the button shows the follow text
        // again.
        LocalServer.waitUntil(() -> server.got("POST /api/user/7/focus") && "5".contentEquals(cnRow(fans).fanCountText.getText()));

        assertEquals("5", cnRow(fans).fanCountText.getText().toString());
        assertEquals(follow, cnRow(fans).followButton.getText().toString());
    }

    /**
     * The row holder of the first visible child; the tests that use it load a single fan.
     */
    static AttentionFragment.FollowAdapter.FollowViewHolder cnRow(AttentionFragment list) {
        return (AttentionFragment.FollowAdapter.FollowViewHolder) list.recyclerView.getChildViewHolder(list.recyclerView.getChildAt(0));
    }

    /** A follow tapped on a global fan that the server refuses shows the fan as not followed again, with the fans they had. */
    @Test
    public void globalFollowRefusedByTheServerIsTakenBack() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.reply("GET /api/user/7/focus", "{\"status\":\"success\",\"data\":{\"follow\":[],\"fans\":[]}}");
        server.reply("GET /api/user/9/focus", "{\"status\":\"success\",\"data\":{\"follow\":[],\"fans\":[{\"user_id\":12,\"nick_name\":\"Linus\",\"fans_num\":5}]}}");
        server.reply("POST /api/user/7/focus", null);
        server.start();
        server.signIn(7, "t7");

        Intent intent = author().setClass(RuntimeEnvironment.getApplication(), GlobalHomePageActivity.class);
        GlobalHomePageActivity home = Robolectric.buildActivity(GlobalHomePageActivity.class, intent).setup().get();
        View page = home.getWindow().getDecorView();
        LocalServer.waitUntil(() -> server.got("GET /api/user/9/focus"));
        home.binding.tabMainpage.getTitleView(2).performClick();
        LocalServer.waitUntil(() -> hasText(page, "Linus"));
        AttentionFragment2 fans = (AttentionFragment2) home.fragments.get(2);
        String follow = RuntimeEnvironment.getApplication().getString(com.melnoro.mindmasterg.R.string.tip_homepage_follow);

        // The same take-back as on the CN page, checked through the global row's follow text.
        globalRow(fans).followText.performClick();
        assertEquals("6", globalRow(fans).fanCountText.getText().toString());
        LocalServer.waitUntil(() -> server.got("POST /api/user/7/focus") && "5".contentEquals(globalRow(fans).fanCountText.getText()));

        assertEquals("5", globalRow(fans).fanCountText.getText().toString());
        assertEquals(follow, globalRow(fans).followText.getText().toString());
    }

    /**
     * The binding of the first visible global row, used by a test that loads a single fan.
     */
    static HomepageAttentionBinding globalRow(AttentionFragment2 list) {
        return ((AttentionFragment2.FollowAdapter.FollowViewHolder) list.recyclerView.getChildViewHolder(list.recyclerView.getChildAt(0))).binding;
    }

    /** Global fans that fail to load on the server are not shown as no fans at all. */
    @Test
    public void globalFansThatFailToLoadAreNotShownAsNone() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        // The focus call fails, so neither the following list nor the fan list gets data.
        server.reply("GET /api/user/9/focus", null);
        server.start();

        Intent intent = author().setClass(RuntimeEnvironment.getApplication(), GlobalHomePageActivity.class);
        GlobalHomePageActivity home = Robolectric.buildActivity(GlobalHomePageActivity.class, intent).setup().get();
        home.binding.tabMainpage.getTitleView(2).performClick();
        AttentionFragment2 fans = (AttentionFragment2) home.fragments.get(2);
        // Waits until the fan view is started and the source holds a result that is not a success,
        // so the empty-layout check below sees the failed load.
        LocalServer.waitUntil(() -> fans.getView() != null && fans.getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                && fans.attentionViewModel.attentionSource.results.getValue() != null && !fans.attentionViewModel.attentionSource.results.getValue().isSuccess());

        // The empty layout stays hidden, because a failed load is treated differently from an
        // empty list.
        assertEquals(View.GONE, fans.emptyLayout.getVisibility());
    }
}
