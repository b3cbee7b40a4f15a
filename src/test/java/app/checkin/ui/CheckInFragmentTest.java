/*
 * Checks the daily check-in screen against a local HTTP server. setUp builds a week list in which
 * the days before today are done, starts the server and signs in user 42. The test opens the
 * activity on index 4, waits for the view model to load, lays out the week row and clicks today's
 * cell. It then polls the server for the check-in POST, and each assertion uses the server's
 * recorded paths as its failure message.
 */
package app.checkin.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;

/** Daily check-in: tapping today's cell, with the earlier days done, checks in on the server. */
@RunWith(RobolectricTestRunner.class)
public class CheckInFragmentTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private int today;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday=1..Saturday=7 to a Monday-based index 0..6: Monday (2) gives 0,
        // Wednesday (4) gives 2, and Sunday gives 6.
        today = day == Calendar.SUNDAY ? 6 : day - 2;
        StringBuilder week = new StringBuilder();
        // Builds seven comma-separated flags with 1 for each day before today; on a Wednesday
        // (today 2) this gives "1,1,0,0,0,0,0".
        for (int i = 0; i < 7; i++) week.append(i == 0 ? "" : ",").append(i < today ? 1 : 0);
        server.reply("GET /api/user/42/clockin/list", "{\"status\":\"success\",\"data\":[" + week + "]}");
        server.start();
        server.signIn(42, "tok42");
    }

    @Test
    public void tappingTodayChecksIn() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 4);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        CheckInFragment fragment = (CheckInFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        // taskStatus is read only after the ready flag is set, and the check expects one status
        // per weekday.
        LocalServer.waitUntil(() -> fragment.checkInViewModel.ready);
        assertTrue(server.paths.toString(), fragment.checkInViewModel.taskStatus.length == 7);
        RecyclerView week = fragment.binding.recyclerCheckInWeek;
        // Measuring and laying out the list on a 1000x400 box makes it bind its rows, so the
        // holder lookup below can find today's cell.
        week.measure(0, 0);
        week.layout(0, 0, 1000, 400);
        RecyclerView.ViewHolder cell = week.findViewHolderForAdapterPosition(today);
        assertNotNull(server.paths.toString(), cell);
        ((CheckInFragment.CheckInViewHolder) cell).weekLayout.performClick();
        // Waits without idling the main looper: the success observer goes on to TaskManager's signed
        // task report, which needs the app's native library (not loadable on the JVM).
        for (int i = 0; i < 300 && !server.got("POST"); i++) Thread.sleep(100);
        // The expected path ends with "?", so the check-in request must carry a query string.
        assertTrue(server.paths.toString(), server.got("POST /api/user/42/clockin?"));
    }
}
