/*
 * Runs the launch path in one test. It builds AdActivity from a launcher intent, taps agree on the
 * privacy dialog, jumps to the last intro page, and taps the resumed page's experience button. It
 * then builds MainActivity from the intent that tap started. The home window's decor view is drawn
 * to a PNG, and its views are written as an indented tree. The default uncaught-exception handler
 * is saved before the test and put back after it.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.other.AdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import app.dialog.AppPaths;
import app.dialog.OpenScreenFragment;
import app.net.LocalServer;

/**
 * The start command (README "Start"): the app as Android starts it, Application, launcher, then
 * home. The user agrees to the privacy terms and leaves the intro pages; the home page it reaches
 * is written to target/start/home.png with its view tree in target/start/home-views.txt. The API
 * hosts point at a local server that answers 404 to every request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final LocalServer server = new LocalServer();
    /**
     * The default handler in place before the test, restored in tearDown.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void setUp() throws Exception {
        server.reply("", null).start();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() throws Exception {
        // Agreeing installs the app's crash handler, which would end the JVM on a later crash.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Test
    public void launcherReachesHome() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The idle after setup lets the privacy dialog be added before it is looked up by its tag.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();

        AppPaths privacy = (AppPaths) ad.getSupportFragmentManager().findFragmentByTag("PrivacyDialogFragment");
        privacy.binding.agreeText.performClick();
        ShadowLooper.idleMainLooper();

        // The last intro page's button leaves for home.
        ad.binding.viewpagerOpenScreen.setCurrentItem(3, false);
        // This idle lets the pager's page at position 3 be created and resumed before the button
        // is tapped.
        ShadowLooper.idleMainLooper();
        for (Fragment page : ad.getSupportFragmentManager().getFragments()) {
            // Only the resumed page is tapped, because the pager can keep neighbouring intro pages
            // as fragments too.
            if (page instanceof OpenScreenFragment && page.isResumed()) {
                ((OpenScreenFragment) page).binding.ivExperience.performClick();
            }
        }
        Intent home = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Building home from the started intent keeps whatever extras the intro passed along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowLooper.idleMainLooper();

        View root = main.getWindow().getDecorView();
        // The path is relative to the JVM's working directory; mkdirs creates target/start if it
        // does not exist.
        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "home-views.txt"), "UTF-8")) {
            writeTree(root, "", out);
        }
    }

    /**
     * Writes one line per view in depth-first order, indenting each level by two more spaces. A
     * line holds the class's simple name, then the id's resource entry name, or "#" and the number
     * when no entry exists. It adds "(hidden)" when the view is not VISIBLE and the quoted text
     * for a TextView. A visible TextView with id title reading Home one level down prints as: two
     * spaces, TextView title "Home".
     */
    private static void writeTree(View view, String indent, PrintWriter out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws NotFoundException for an id with no resource entry,
                // such as one generated at run time.
                id = " " + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTree(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
