/*
 * Drives the AI translate screen, opened by the base class's openTool with tool type 4, against
 * the local server the base class runs. Each test sets the balance the server reports and, where a
 * reply is needed, the frames it streams, before the fragment is opened, since the screen asks for
 * both as it starts. The tests then wait on the fragment's views and child fragments and check the
 * request lines the server recorded in paths.
 */
package ai.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnoro.mindmaster.biz.subscription.recharge.RechargeActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** AI translate (tool type 4) against a local server: the points gate, its buy-points way out, and a streamed translation. */
@RunWith(RobolectricTestRunner.class)
public class AiTranslateFragmentTest extends AiServerTest {

    @Test
    public void userWithoutPointsGetsTheRechargePrompt() throws Exception {
        // A zero balance is what makes the screen raise the recharge prompt instead of letting a
        // translation start.
        balance = 0;
        AiTranslateFragment fragment = openTool(4, AiTranslateFragment.class);
        waitUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog") != null);

        AIRemindDialog prompt = (AIRemindDialog) fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog");
        assertTrue(prompt.getDialog().isShowing());
        assertEquals(View.VISIBLE, prompt.binding.tvToBuyPoint.getVisibility());
        assertEquals(prompt.getString(R.string.tip_join_membership), prompt.binding.tvToRecharge.getText().toString());
        // The prompt is only reached after the screen has asked the server for points, so a
        // request ending in /points must be on record.
        assertTrue(paths.stream().anyMatch(p -> p.endsWith("/points")));
    }

    @Test
    public void buyPointsFromThePromptOpensTheRechargePage() throws Exception {
        balance = 0;
        AiTranslateFragment fragment = openTool(4, AiTranslateFragment.class);
        waitUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog") != null);
        AIRemindDialog prompt = (AIRemindDialog) fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog");

        prompt.binding.tvToBuyPoint.performClick();
        // The click's work is posted to the main looper, so it is run here before the started
        // activity and the dialog state are read.
        ShadowLooper.idleMainLooper();

        Intent next = Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        // Leaving for the recharge page also dismisses the prompt, so its tag is no longer found.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog"));
    }

    @Test
    public void translationStreamsIntoTheOutputBox() throws Exception {
        balance = 5;
        frames = new String[]{frame("Bonjour "), frame("le monde"), endFrame(1)};
        AiTranslateFragment fragment = openTool(4, AiTranslateFragment.class);
        TextView dot = fragment.getView().findViewById(R.id.tv_dot);
        // Waiting for tv_dot to end in 5 makes sure the points reply has arrived before Start is
        // pressed, so the gate has a balance to check.
        waitUntil(() -> dot.getText().toString().endsWith("5"));

        ((EditText) fragment.getView().findViewById(R.id.et_ai_input)).setText("Hello world");
        fragment.getView().findViewById(R.id.tv_generated_start).performClick();
        EditText output = fragment.getView().findViewById(R.id.et_ai_output);
        waitUntil(() -> "Bonjour le monde".equals(output.getText().toString()));

        assertEquals("Bonjour le monde", output.getText().toString());
        // The space in the input is sent URL-encoded as %20, and type=4 ties the request to the
        // translate tool.
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Hello%20world") && p.contains("type=4")));
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog"));
    }
}
