/*
 * Tests the Insert panel's items on a fresh single-page map. setUp builds the page through
 * PageManager from one template, adds InsertFragment to the activity and gives the activity's
 * StyleViewModel the selected shape. click finds an item by its label in the panel's list after
 * forcing a layout, clears the tap debounce and idles the looper so the item's handler runs. For a
 * free user, the attachment and formula taps must open MemberPrivilegeDialog among the fragment's
 * children instead of their own dialogs. With the subscription preference set, the formula dialog
 * is driven through its web view: its JavaScript is replayed in headless Chromium by inChromium,
 * and the results are fed back through the page's js2java bridge.
 */
package app.ai.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.Template;
import com.melnoro.mathjax.ShowFormulaView;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.photograph.CameraActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MapLayoutHelper;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TimeUtils;
import app.net.LocalServer;
import app.core.model.config.ConfigLoader;
import app.editor.fragment.StyleViewModel;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;

/** The editor's Insert panel on a new blank map with its central topic selected, for a free user. */
@RunWith(RobolectricTestRunner.class)
public class InsertFragmentTest {
    private EDBaseActivity activity;
    private InsertFragment fragment;
    private BackgroundController doc;

    /** The upgrade dialog asks the app's server for coupons: a local server that answers 404. */
    @Rule
    public final LocalServer server = new LocalServer().reply("", null);

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // Started before the activity is built, so requests made while the editor and panel come
        // up reach it.
        server.start();
        activity = Robolectric.buildActivity(EDBaseActivity.class).setup().get();
        // A new blank map, built as ShowContainerActivity builds one for a new local file
        ConfigLoader.load();
        CloudMapFileVO file = new CloudMapFileVO();
        file.setOpenType(CloudMapFileVO.STATE_LOCAL);
        PageManager.clearAll();
        PageManager.initialize(activity);
        doc = PageManager.addPage(activity);
        doc.bindCloudFile(file);
        doc.setDocVersion("12.0");
        // The editor is unlocked so that the Insert items can change the map.
        doc.getEditor().setLocked(false);
        Template template = new Template();
        template.theme = 1;
        template.layout = 1;
        // Builds the map from theme 1 and layout 1 with the title Plan at 800 by 600. The formula
        // test takes its central topic as the editor's selected shape.
        doc.getEditor().addTemplate(template, "Plan", "", 800, 600);
        fragment = new InsertFragment();
        // commitNow attaches the fragment synchronously, so its view exists by the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The panel reads the selected shape from the activity-scoped StyleViewModel. It is set
        // after the fragment is added, and idling the main looper then lets the observers run.
        new ViewModelProvider(activity).get(StyleViewModel.class).getThemeLive().setValue(doc.getEditor().getSelectedShape());
        ShadowLooper.idleMainLooper();
    }

    private void click(int labelRes) {
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_file);
        // The list has no real parent in the test, so it is measured and laid out at a fixed 1080
        // by 1920 to create its rows. Only rows that fit in that height exist to be matched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String label = activity.getString(labelRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // contentEquals compares the label with whatever CharSequence the TextView holds,
            // spans included, without building a String.
            if (label.contentEquals(((TextView) item.findViewById(R.id.tv_text)).getText())) {
                // The debounce is cleared right before the click so an earlier tap cannot swallow
                // it. Idling afterwards runs the work the click posted.
                waitForNextTap();
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Only rows that are currently laid out are searched, so an item beyond the laid-out
        // height ends up here too.
        throw new AssertionError("no item " + label);
    }

    private Fragment shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void attachmentShowsTheUpgradeForAFreeUser() {
        click(R.string.tip_attachment);
        // The tap must show the upgrade dialog in place of the attachment sheet.
        assertNull(shown("EDAttachmentSheet"));
        assertUpsell();
    }

    @Test
    public void formulaShowsTheUpgradeForAFreeUser() {
        click(R.string.tip_formula);
        assertNull(shown("latexPhoneDialog"));
        assertUpsell();
    }

    /**
     * A member types a formula; the formula page renders it, and Finish puts it on the topic; a
     * formula MathJax can't read shows the invalid words. The page runs in Chromium with the
     * scripts the view sends it (HtmlUnit can't run MathJax 3.2.2, whose bundle holds ES6 classes).
     */
    @Test
    public void aMembersTypedFormulaReachesTheTopic() throws Exception {
        // Setting the subscription preference to 1 makes this user a member, so the formula item
        // opens its dialog rather than the upgrade.
        PrefsUtils.putDefaultValue(activity, "subscription", 1);
        DiagramShape topic = doc.getEditor().getSelectedShape();
        click(R.string.tip_formula);
        app.formula.editor.FormulaEditDialog dialog = (app.formula.editor.FormulaEditDialog) shown("latexPhoneDialog");
        ShadowWebView page = shadowOf(dialog.binding.viewFormulaSave);
        ShowFormulaView.JsBridge js2java = (ShowFormulaView.JsBridge) page.getJavascriptInterface("js2java");
        // This script replaces the page's js2java bridge in Chromium with one that writes the
        // code, the request id and the URI-encoded text into document.title. inChromium returns
        // that title from the dumped DOM.
        String answer = "window.js2java = {result: function (code, text, request) { document.title = code + ' ' + request + ' ' + encodeURIComponent(text); }};";

        dialog.binding.etLatex.setText("\\frac{a}{");
        // The view calls convert with the latex escaped for a JavaScript string, hence the doubled
        // backslash. substring(11) strips the 11-character "javascript:" prefix so the call runs
        // as plain script in Chromium.
        EditorSession.waitFor(() -> "javascript:convert('\\\\frac{a}{')".equals(page.getLastEvaluatedJavascript()));
        // A split limit of 3 keeps any spaces of the encoded text in the third part. The first two
        // parts are the code and the request id.
        String[] result = inChromium(answer + page.getLastEvaluatedJavascript().substring(11)).split(" ", 3);
        assertEquals("-1 0", result[0] + " " + result[1]);
        // The decoded text is handed to the Java bridge just as the page would send it. With code
        // -1, the dialog must show the invalid-formula hint.
        js2java.result(-1, URLDecoder.decode(result[2], "UTF-8"), 0);
        EditorSession.waitFor(() -> activity.getString(R.string.latex_invalid).contentEquals(dialog.binding.tvHintLatex.getText()));
        assertEquals(activity.getString(R.string.latex_invalid), dialog.binding.tvHintLatex.getText().toString());

        dialog.binding.etLatex.setText("E=mc^2");
        EditorSession.waitFor(() -> "javascript:convert('E=mc^2')".equals(page.getLastEvaluatedJavascript()));
        result = inChromium(answer + page.getLastEvaluatedJavascript().substring(11)).split(" ", 3);
        // Code 1 with request 0 is a successful render. The bridge then answers by calling setSvg
        // on the page, which the wait below watches for.
        assertEquals("1 0", result[0] + " " + result[1]);
        js2java.result(1, URLDecoder.decode(result[2], "UTF-8"), 0);
        // The check below runs setSvg in Chromium and reads the img element's size: 8.699 × 20 =
        // 173.98 rounds to 174, and 2.072 × 20 = 41.44 rounds to 41, with an img element as its
        // first child.
        EditorSession.waitFor(() -> page.getLastEvaluatedJavascript().startsWith("javascript:setSvg("));
        // MathJax's svg is 8.699ex x 2.072ex, which the view shows at 20 px an ex
        assertEquals("174 41 img", inChromium(page.getLastEvaluatedJavascript().substring(11) + "; var b = document.getElementById('img');"
                + " document.title = Math.round(parseFloat(b.style.width)) + ' ' + Math.round(parseFloat(b.style.height)) + ' ' + b.firstChild.localName;"));
        // The shadow web view runs no script, so the callback of the setSvg evaluation is invoked
        // by hand with null, and only after that does Finish become enabled.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        EditorSession.waitFor(() -> dialog.binding.tvFinish.isEnabled());
        dialog.binding.tvFinish.performClick();
        EditorSession.waitFor(() -> topic.hasActiveConnector());
        // Once a connector is active, the topic's last child is taken as the inserted formula
        // picture.
        DiagramShape picture = topic.getChild(topic.getChildCount() - 1).asDiagramShape();
        // The topic is laid out around its formula at once, as on opening the map: grown
        // to hold the picture, which stands above its words, and the map takes the grown topic
        EditorSession.waitFor(() -> topic.getBoundsFor(15).contains(picture.getBoundsFor(15)) && !MapLayoutHelper.layoutInProgress);

        assertTrue(topic.hasActiveConnector());
        RectF words = topic.asTopic().ensureTextHolder().getPageBounds();
        assertTrue(picture.getBoundsFor(15) + " outside " + topic.getBoundsFor(15), topic.getBoundsFor(15).contains(picture.getBoundsFor(15)));
        // A picture whose bottom is at or above the vertical middle of the text holder counts as
        // standing above the words.
        assertTrue(picture.getBoundsFor(15) + " not above " + words, picture.getBoundsFor(15).bottom <= words.centerY());
        assertTrue(doc.getEditor().getActiveMap().getBoundsFor(15).contains(picture.getBoundsFor(15)));
    }

    /**
     * Once the typed formula is shown, Finish is drawn in the app's accent, which reads
     * on the dialog's white better than Finish's disabled grey does (the page's svg is given here).
     */
    @Test
    public void formulaFinishReadsWhenEnabled() throws Exception {
        PrefsUtils.putDefaultValue(activity, "subscription", 1);
        click(R.string.tip_formula);
        app.formula.editor.FormulaEditDialog dialog = (app.formula.editor.FormulaEditDialog) shown("latexPhoneDialog");
        ShadowWebView page = shadowOf(dialog.binding.viewFormulaSave);
        EditorSession.waitFor(() -> !dialog.binding.tvFinish.isEnabled());
        // Finish is disabled before any formula is shown, and its colour is captured in that state
        // for the comparison.
        int disabled = dialog.binding.tvFinish.getCurrentTextColor();
        dialog.binding.etLatex.setText("E=mc^2");
        // When convert is called, the test answers straight through the bridge with a bare svg of
        // the same ex size as the other formula test, without running Chromium.
        EditorSession.waitFor(() -> "javascript:convert('E=mc^2')".equals(page.getLastEvaluatedJavascript()));
        ((ShowFormulaView.JsBridge) page.getJavascriptInterface("js2java")).result(1, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8.699ex\" height=\"2.072ex\"></svg>", 0);
        EditorSession.waitFor(() -> page.getLastEvaluatedJavascript().startsWith("javascript:setSvg("));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        EditorSession.waitFor(() -> dialog.binding.tvFinish.isEnabled());
        int enabled = dialog.binding.tvFinish.getCurrentTextColor();
        // calculateContrast gives the contrast ratio against white. The enabled colour must score
        // strictly higher than the disabled one, and the message shows its hex on failure.
        assertTrue(Integer.toHexString(enabled), androidx.core.graphics.ColorUtils.calculateContrast(enabled, android.graphics.Color.WHITE)
                > androidx.core.graphics.ColorUtils.calculateContrast(disabled, android.graphics.Color.WHITE));
    }

    /**
     * A template tapped right after typing, before the editor's 100 ms pause has passed,
     * goes in at the caret of the text as typed.
     */
    @Test
    public void aTemplateTappedRightAfterTypingGoesAtTheCaret() throws Exception {
        PrefsUtils.putDefaultValue(activity, "subscription", 1);
        // nothing loads latex.json into the repository, so it is given the one template load would add
        app.formula.FormulaRepository.FormulaItem frac = app.formula.FormulaRepository.getInstance().new FormulaItem();
        // The template goes into the shared repository singleton. The finally block removes it so
        // later tests see the repository as it was.
        frac.latex = "\\frac{a}{b}";
        app.formula.FormulaRepository.getInstance().mathFormulas.add(frac);
        try {
            click(R.string.tip_formula);
            app.formula.editor.FormulaEditDialog dialog = (app.formula.editor.FormulaEditDialog) shown("latexPhoneDialog");
            RecyclerView[] templates = new RecyclerView[1];
            // The template list is a child page found among all of the activity's fragments. It
            // counts as ready once its adapter has been set.
            EditorSession.waitFor(() -> {
                for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                    if (page instanceof app.formula.editor.LatexTemplateListFragment && ((app.formula.editor.LatexTemplateListFragment) page).adapter != null) {
                        templates[0] = ((app.formula.editor.LatexTemplateListFragment) page).binding.recyclerLatexTemplate;
                    }
                }
                return templates[0] != null;
            });
            // Laid out by hand like the Insert list, so that its first template cell exists to be
            // tapped.
            templates[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            templates[0].layout(0, 0, 1080, 1920);
            dialog.binding.etLatex.requestFocus();
            dialog.binding.etLatex.setText("E=mc^2");
            // The caret goes to 6, the end of E=mc^2. The template is tapped with no looper idling
            // in between, so any delayed editor work has not run yet.
            dialog.binding.etLatex.setSelection(6);
            templates[0].getChildAt(0).performClick();
            // The template lands at the caret with a space on each side: "E=mc^2" + " " +
            // "\frac{a}{b}" + " ".
            assertEquals("E=mc^2 \\frac{a}{b} ", dialog.binding.etLatex.getText().toString());
        } finally {
            app.formula.FormulaRepository.getInstance().mathFormulas.remove(frac);
        }
    }

    /**
     * Loads the app's formula page in Debian's headless Chromium with the given script run after
     * it, and returns the title the script leaves (the dumped DOM's).
     */
    private String inChromium(String script) throws Exception {
        File chromium = new File("/usr/bin/chromium");
        // If the binary is missing, the test fails rather than being skipped.
        assertTrue("Debian's chromium package is needed: " + chromium, chromium.canExecute());
        File dir = tmp.newFolder();
        new File(dir, "mathjax").mkdir();
        // The MathJax bundle built into target is copied into a mathjax folder beside the page,
        // where the page loads it from under a file URL.
        Files.copy(new File("target/mathjax-assets/mathjax/tex-svg.js").toPath(), new File(dir, "mathjax/tex-svg.js").toPath());
        File html = new File(dir, "page.html");
        // The script is appended after the page's own markup, so it runs after the page's earlier
        // script tags have been parsed.
        Files.write(html.toPath(), (new String(Files.readAllBytes(new File("src/main/assets/save_formula.html").toPath()), StandardCharsets.UTF_8)
                + "<script>" + script + "</script>").getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, "dom.html");
        // --virtual-time-budget lets timers and script loading run for up to 10 s of virtual time
        // before --dump-dom prints the DOM. The profile directory sits inside the per-call folder.
        Process chrome = new ProcessBuilder(chromium.getPath(), "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                "--disable-component-update", "--disable-sync", "--no-first-run", "--user-data-dir=" + new File(dir, "profile"),
                "--allow-file-access-from-files", "--virtual-time-budget=10000", "--dump-dom", html.toURI().toString())
                .redirectErrorStream(true).redirectOutput(out).start();
        // A Chromium that is still running after 60 s is killed. Whatever it wrote is read anyway,
        // and the title check then fails with that dump in its message.
        if (!chrome.waitFor(60, TimeUnit.SECONDS)) chrome.destroyForcibly();
        String dom = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The non-greedy match takes the text of the first title element only.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(dom);
        assertTrue("no answer from the page in Chromium:\n" + dom, title.find());
        return title.group(1);
    }

    private void assertUpsell() {
        // The upgrade dialog is looked for among the panel's child fragments. Any
        // MemberPrivilegeDialog there counts.
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof MemberPrivilegeDialog) return;
        }
        throw new AssertionError("no upgrade dialog");
    }

    @Test
    public void scanOcrOpensTheCamera() {
        // The camera feature and permission are granted up front, so the tap can go straight to
        // the camera activity.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.string.tip_scan_ocr);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
    }

    /** TimeUtils.isFastClick drops a tap within 500 ms of the last one; its times outlive a test. */
    private static void waitForNextTap() {
        TimeUtils.lastClickTimes.clear();
        // Idling for a second also advances the main looper's clock and runs anything that falls
        // due in that time.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
