package ai.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AI generate (tool type 0, AiRouter.openGeneratedText0) against a local server: the points gate and an outline streamed in. */
@RunWith(RobolectricTestRunner.class)
public class AiGenerateFragmentTest extends AiServerTest {

    @Test
    public void userWithoutPointsGetsTheRechargePrompt() throws Exception {
        balance = 0;
        AiGenerateFragment fragment = openTool(0, AiGenerateFragment.class);
        waitUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog") != null);

        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog") instanceof AIRemindDialog);
    }

    @Test
    public void outlineStreamsIntoTheOutput() throws Exception {
        balance = 5;
        frames = new String[]{frame("Trip\\n  Day 1"), frame("\\n  Day 2"), endFrame(2)};
        AiGenerateFragment fragment = openTool(0, AiGenerateFragment.class);
        waitUntil(() -> fragment.binding.dotText.getText().toString().endsWith("5"));

        fragment.binding.aiInput.setText("Plan a trip");
        fragment.binding.generatedStartText.performClick();
        waitUntil(() -> "Trip\n  Day 1\n  Day 2".equals(fragment.binding.aiOutput.getText().toString()));

        assertEquals("Trip\n  Day 1\n  Day 2", fragment.binding.aiOutput.getText().toString());
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Plan%20a%20trip") && p.contains("type=21")));
        assertEquals(null, fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog"));
    }
}
