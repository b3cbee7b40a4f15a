/*
 * Sends deep-link URLs through Router.handleAction from a bare FragmentActivity and checks that
 * the started intent targets EDFlutterActivity. It then builds that activity and reads the first
 * non-empty text in its view tree, which must begin with the requested route. The flavour flag is
 * cleared first because DeviceState is a shared singleton.
 */
package com.melnoro.mindmaster.view.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util.DeviceState;
import app.router.Router;
import com.melnoro.ednet.retrofit.model.common.ActionData;

/** Flutter pages opened through the app's router: the stand-in page names the route it was asked for. */
@RunWith(RobolectricTestRunner.class)
public class EDFlutterActivityTest {
    @Before
    public void setFlavour() {
        DeviceState.getInstance().isMindMasterG = false;
    }

    /** Starts the activity the router asked for and returns the text its page shows. */
    private static String pageShownBy(Intent next) {
        EDFlutterActivity page = Robolectric.buildActivity(EDFlutterActivity.class, next).setup().get();
        // Lets posted work run so the page's text is set before the view tree is searched.
        ShadowLooper.idleMainLooper();
        return findText(page.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order: returns the first TextView with non-empty text, or null if no
     * view in the tree has any.
     */
    private static String findText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = findText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void aiDrawingRouteOpensTheDrawingPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Here the route is named by the URL's path.
        Router.handleAction(activity, ActionData.newBuilder().withUrl("myapp://mindmaster.app/ai_draw").build());
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EDFlutterActivity.class.getName(), next.getComponent().getClassName());
        // Both calls build a fresh activity from the same intent. The first result is only the
        // failure message; the second is the one checked.
        assertTrue(pageShownBy(next), pageShownBy(next).startsWith("/aiDraw/home"));
    }

    @Test
    public void posterRouteOpensThePosterPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Here the route travels in the router query parameter, percent-encoded. Decoded, it is
        // /poster/productions, which the page must show.
        Router.handleAction(activity, ActionData.newBuilder().withUrl("myapp://mindmaster.app/flutter?router=%2Fposter%2Fproductions").build());
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EDFlutterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pageShownBy(next), pageShownBy(next).startsWith("/poster/productions"));
    }
}
