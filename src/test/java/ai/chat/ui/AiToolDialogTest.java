/*
 * Checks that ContainerDialogActivity, started with dialog type 2, hosts an AiToolDialog whose
 * content view shows a route given without a query part. The intent from startDialog is captured
 * from the application and built into an activity, and the test waits for the dialog's content
 * fragment.
 */
package ai.chat.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melnoro.mindmaster.view.base.ContainerDialogActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.LocalServer;
import app.util.DeviceState;

/** The AI tool dialog that ContainerDialogActivity shows for a route (dialog type 2). */
@RunWith(RobolectricTestRunner.class)
public class AiToolDialogTest {
    /**
     * The local server answers any request the dialog sends while the test runs.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    /** A route without a query part still opens its Flutter page in the dialog. */
    @Test
    public void aRouteWithoutQueryShowsItsPage() throws Exception {
        // Type 2 selects the AI tool dialog, and the router value has no "?" part.
        Bundle args = new Bundle();
        args.putInt("type", 2);
        args.putString("router", "/aiDraw/home");
        ContainerDialogActivity.startDialog(RuntimeEnvironment.getApplication(), null, args);
        // Started with the application context, the call only records an intent, so the host is
        // built from it.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerDialogActivity host = Robolectric.buildActivity(ContainerDialogActivity.class, open).setup().get();
        AiToolDialog dialog = (AiToolDialog) host.getSupportFragmentManager().findFragmentByTag("GeneratedTextDialog");
        // The content fragment is set asynchronously, so its view is polled until it is a
        // TextView.
        LocalServer.waitUntil(() -> dialog.contentFragment != null && dialog.contentFragment.getView() instanceof TextView);

        assertTrue(dialog.contentFragment != null && dialog.contentFragment.getView() instanceof TextView);
        // The shown text begins with the route as it was passed.
        assertTrue(((TextView) dialog.contentFragment.getView()).getText().toString().startsWith("/aiDraw/home"));
    }
}
