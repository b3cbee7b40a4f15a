package app.ai.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import app.mindmap.layout.DiagramShape;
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

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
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
        doc.getEditor().setLocked(false);
        Template template = new Template();
        template.theme = 1;
        template.layout = 1;
        doc.getEditor().addTemplate(template, "Plan", "", 800, 600);
        fragment = new InsertFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        new ViewModelProvider(activity).get(StyleViewModel.class).getThemeLive().setValue(doc.getEditor().getSelectedShape());
        ShadowLooper.idleMainLooper();
    }

    private void click(int labelRes) {
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_file);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String label = activity.getString(labelRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (label.contentEquals(((TextView) item.findViewById(R.id.tv_text)).getText())) {
                waitForNextTap();
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private Fragment shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void attachmentShowsTheUpgradeForAFreeUser() {
        click(R.string.tip_attachment);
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
     * A member types a formula; the formula page renders it, and Finish puts it on the topic. The
     * test answers convert() as MathJax does in Chromium (HtmlUnit can't run MathJax 3.2.2, whose
     * bundle holds ES6 classes), then runs the view's setSvg call on the app's page in HtmlUnit.
     */
    @Test
    public void aMembersTypedFormulaReachesTheTopic() throws Exception {
        PrefsUtils.putDefaultValue(activity, "subscription", 1);
        DiagramShape topic = doc.getEditor().getSelectedShape();
        click(R.string.tip_formula);
        app.formula.editor.FormulaEditDialog dialog = (app.formula.editor.FormulaEditDialog) shown("latexPhoneDialog");
        dialog.binding.etLatex.setText("E=mc^2");
        EditorSession.waitFor(() -> "javascript:convert('E=mc^2')".equals(shadowOf(dialog.binding.viewFormulaSave).getLastEvaluatedJavascript()));
        ShadowWebView page = shadowOf(dialog.binding.viewFormulaSave);
        // MathJax's root svg for E=mc^2, its glyph paths left out
        ((ShowFormulaView.JsBridge) page.getJavascriptInterface("js2java")).result(1, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8.699ex\" height=\"2.072ex\" viewBox=\"0 -833.9 3845.1 915.9\"></svg>", 0);
        EditorSession.waitFor(() -> page.getLastEvaluatedJavascript().startsWith("javascript:setSvg("));
        try (WebClient client = new WebClient()) {
            client.getOptions().setThrowExceptionOnScriptError(false);
            HtmlPage html = client.getPage(new File("src/main/assets/save_formula.html").toURI().toURL());
            html.executeJavaScript(page.getLastEvaluatedJavascript());
            assertEquals("174 41 img", html.executeJavaScript("var b = document.getElementById('img'); Math.round(parseFloat(b.style.width))"
                    + " + ' ' + Math.round(parseFloat(b.style.height)) + ' ' + b.firstChild.localName").getJavaScriptResult());
        }
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        EditorSession.waitFor(() -> dialog.binding.tvFinish.isEnabled());
        dialog.binding.tvFinish.performClick();
        EditorSession.waitFor(() -> topic.hasActiveConnector());

        assertTrue(topic.hasActiveConnector());
    }

    private void assertUpsell() {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof MemberPrivilegeDialog) return;
        }
        throw new AssertionError("no upgrade dialog");
    }

    @Test
    public void scanOcrOpensTheCamera() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.string.tip_scan_ocr);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
    }

    /** TimeUtils.isFastClick drops a tap within 500 ms of the last one; its times outlive a test. */
    private static void waitForNextTap() {
        TimeUtils.lastClickTimes.clear();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
