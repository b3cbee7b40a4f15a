/*
 * Tests claiming the daily task reward in TaskActivity and in the task tab of the check-in page
 * (MineContentActivity opened with index 4). startTaskCenter registers replies for user 42's task
 * states, claimed flags, clock-in week and points, then starts the server and signs in. Each test
 * waits until the daily progress reads 4/4 and then clicks the daily redeem button. The claim
 * request must carry task_type=1. Two tests list the claimed-reward entries in reverse order with
 * type 3 first, to show that the reward is found by its task_type field and not by its position in
 * the list.
 */
package com.melnoro.mindmaster.view.app_view.mine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.analytics3.AppController;
import app.checkin.ui.CheckInFragment;
import app.checkin.ui.GrowthTaskFragment;
import app.checkin.ui.TaskGrowFragment;
import app.net.LocalServer;
import app.util.DeviceState;

/**
 * Task centre (CN): the task list shows the finished daily tasks, and claiming the group's reward asks the
 * server for the points, both on the task page (TaskActivity) and on the check-in page's task tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    /**
     * Every entry in everyday is non-zero (VIEW5 is 5), so all four daily tasks count as done and
     * the page shows 4/4; the other groups are all 0.
     */
    private static final String STATES = "{\"status\":\"success\",\"data\":{"
            + "\"everyday\":{\"CLOCKIN\":1,\"WRITE\":1,\"VIEW5\":5,\"SHARE1\":1},"
            + "\"newuser\":{\"NEW1\":0,\"LIKE1\":0,\"USE1\":0,\"LOGINPC\":0},"
            + "\"advance\":{\"SHAREONCE\":0,\"PUBLISH\":0},"
            + "\"fission1\":{\"REGIST1\":0},\"fission2\":{\"INVITEBUY1M\":0},\"fission3\":{\"INVITEBUY1A\":0}}}";
    /**
     * Three unclaimed rewards, one each for task_type 1, 2 and 3; the daily redeem button claims
     * type 1.
     */
    private static final String TAKEN = "{\"status\":\"success\",\"data\":[{\"has_taken\":0,\"task_type\":1},"
            + "{\"has_taken\":0,\"task_type\":2},{\"has_taken\":0,\"task_type\":3}]}";
    /**
     * Created with no replies; setUp adds them through startTaskCenter before the server starts.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // The points value 120 is what myRedeemText must show.
        startTaskCenter(server, STATES, TAKEN, 120);
    }

    /** Starts the server with user 42's task states, claimed rewards, a checked-in week and points; signs 42 in. */
    public static void startTaskCenter(LocalServer server, String states, String taken, int points) throws Exception {
        // reply returns the server, so the registrations chain; the key for points ends in "?" so
        // it matches only the query on /point, not /jobcenter/point paths.
        server.reply("GET /api/user/42/jobcenter/list", states)
                .reply("GET /api/user/42/jobcenter/point/hastaken", taken)
                .reply("GET /api/user/42/clockin/list", "{\"status\":\"success\",\"data\":[1,1,1,1,1,1,1]}")
                .reply("GET /api/user/42/point?", "{\"status\":\"success\",\"data\":{\"point\":" + points + "}}");
        // Replies are registered first and the server is started after them.
        server.start();
        // The token tok42 shows up later in the claim query.
        server.signIn(42, "tok42");
    }

    @Test
    public void finishedDailyTasksCanBeClaimed() throws Exception {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // Index 0 is the growth tab holding the daily group.
        TaskGrowFragment grow = (TaskGrowFragment) activity.fragments.get(0);
        // Both the task list and the points have to arrive; checking only one of them could click
        // before the other reply has been applied.
        LocalServer.waitUntil(() -> grow.dataReceived && grow.contentView != null && "4/4".contentEquals(grow.tvProgressEveryday.getText())
                && "120".contentEquals(activity.myRedeemText.getText()));
        assertEquals(server.paths.toString(), "4/4", grow.tvProgressEveryday.getText().toString());
        assertEquals("120", activity.myRedeemText.getText().toString());

        grow.tvRedeemEveryday.performClick();
        LocalServer.waitUntil(() -> activity.getString(R.string.tip_token_point_success).equals(ShadowToast.getTextOfLatestToast()));
        // In this page the query has token first and task_type second, so the exact path is
        // matched; the check-in tab orders them the other way round.
        assertTrue(server.paths.toString(), server.paths.contains("GET /api/user/42/jobcenter/point?token=tok42&task_type=1"));
        assertEquals(activity.getString(R.string.tip_token_point_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRewardIsClaimedByTaskTypeNotByListOrder() throws Exception {
        // Only the advance reward (type 3) is taken, and the server lists it first.
        server.reply("GET /api/user/42/jobcenter/point/hastaken", "{\"status\":\"success\",\"data\":[{\"has_taken\":1,\"task_type\":3},"
                + "{\"has_taken\":0,\"task_type\":2},{\"has_taken\":0,\"task_type\":1}]}");
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        TaskGrowFragment grow = (TaskGrowFragment) activity.fragments.get(0);
        // A list size of 3 shows all the hastaken entries were parsed before the click.
        LocalServer.waitUntil(() -> grow.dataReceived && grow.contentView != null && grow.taskItems.size() == 3
                && "4/4".contentEquals(grow.tvProgressEveryday.getText()));

        // Type 1 is last in the list and type 3 (claimed) is first, so claiming by list position
        // would send the wrong type.
        grow.tvRedeemEveryday.performClick();
        LocalServer.waitUntil(() -> server.paths.contains("GET /api/user/42/jobcenter/point?token=tok42&task_type=1"));
        assertTrue(server.paths.toString(), server.paths.contains("GET /api/user/42/jobcenter/point?token=tok42&task_type=1"));
    }

    @Test
    public void theCheckInPageTaskTabClaimsToo() throws Exception {
        // The extra index 4 makes MineContentActivity open the check-in page in frameContent.
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 4);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        CheckInFragment page = (CheckInFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        // Index 0 of the check-in page's fragments is its task tab.
        GrowthTaskFragment grow = (GrowthTaskFragment) page.fragments.get(0);
        // dataLoaded together with 4/4 means the states reply has been rendered in the day layout.
        LocalServer.waitUntil(() -> grow.dataLoaded && "4/4".contentEquals(grow.binding.dayLayout.progressText.getText()));
        assertEquals(server.paths.toString(), "4/4", grow.binding.dayLayout.progressText.getText().toString());

        grow.binding.dayLayout.redeemButton.performClick();
        LocalServer.waitUntil(() -> activity.getString(R.string.tip_token_point_success).equals(ShadowToast.getTextOfLatestToast()));
        // got is given a prefix because this page puts task_type first and adds further parameters
        // after the "&".
        assertTrue(server.paths.toString(), server.got("GET /api/user/42/jobcenter/point?task_type=1&"));
        assertEquals(activity.getString(R.string.tip_token_point_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCheckInPageClaimsByTaskTypeNotByListOrder() throws Exception {
        // Only the advance reward (type 3) is taken, and the server lists it first.
        server.reply("GET /api/user/42/jobcenter/point/hastaken", "{\"status\":\"success\",\"data\":[{\"has_taken\":1,\"task_type\":3},"
                + "{\"has_taken\":0,\"task_type\":2},{\"has_taken\":0,\"task_type\":1}]}");
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 4);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        CheckInFragment page = (CheckInFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        GrowthTaskFragment grow = (GrowthTaskFragment) page.fragments.get(0);
        // As in the TaskActivity ordering test, the three entries must be parsed before the click
        // so that the lookup by type is what gets tested.
        LocalServer.waitUntil(() -> grow.dataLoaded && grow.taskItems.size() == 3 && "4/4".contentEquals(grow.binding.dayLayout.progressText.getText()));

        grow.binding.dayLayout.redeemButton.performClick();
        LocalServer.waitUntil(() -> server.got("GET /api/user/42/jobcenter/point?task_type=1&"));
        assertTrue(server.paths.toString(), server.got("GET /api/user/42/jobcenter/point?task_type=1&"));
    }
}
