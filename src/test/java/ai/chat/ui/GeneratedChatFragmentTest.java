/*
 * Drives the AI chat screen, opened by openTool with tool type 12, against the local server. Each
 * test sets the balance and the streamed frames first, waits until dotCountText shows the balance,
 * then types into etAiInput and taps the send card. The chat adapter's item list is read live, so
 * its size taken right after the send marks where the answer row will sit; rows are then found
 * through the recycler's view holders. Tests check what reached the map, the recharge page or the
 * server's recorded paths.
 */
package ai.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.melnoro.mindmaster.biz.subscription.recharge.RechargeActivity;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedChatData;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.mindmap.layout.DiagramPage;
import app.ui.binding.DotTipBinding;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;

/** AI chat assistant (tool type 12) against a local server: the user's message and the streamed reply land in the chat list. */
@RunWith(RobolectricTestRunner.class)
public class GeneratedChatFragmentTest extends AiServerTest {

    @Test
    public void replyStreamsIntoTheChat() throws Exception {
        balance = 10;
        frames = new String[]{frame("Hi, "), frame("how can I help?"), endFrame(1)};
        GeneratedChatFragment fragment = openTool(12, GeneratedChatFragment.class);
        // The send is only tapped once the balance is on screen, so the points check runs against
        // the value set above.
        waitUntil(() -> fragment.binding.dotCountText.getText().toString().equals("10"));

        fragment.binding.etAiInput.setText("Hello");
        fragment.binding.generatedSendCard.performClick();
        List<GeneratedChatData> items = fragment.chatAdapter.getItems();
        // The user's message is already in the list after the click, so it sits at n - 1 and the
        // streamed answer is appended at n.
        int n = items.size();
        // The input is disabled while an answer streams; waiting for it to be enabled again means
        // the stream has finished, not only that the text arrived.
        waitUntil(() -> "Hi, how can I help?".equals(items.get(items.size() - 1).content) && fragment.binding.etAiInput.isEnabled());

        assertEquals("Hello", items.get(n - 1).content);
        assertEquals("Hi, how can I help?", items.get(n).content);
        assertTrue(fragment.binding.etAiInput.isEnabled());
        // The trailing & proves the txt parameter is exactly Hello; the request carries type=0
        // even though the screen was opened as tool 12.
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Hello&") && p.contains("type=0")));
        // The tip container hides 3 s after the reply; the chat stays on screen.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertTrue(fragment.binding.chatRecycler.isShown());
    }

    /** With a map open, the finished answer's insert icon, tapped where it is drawn, puts the answer into the map and closes the chat. */
    @Test
    public void anAnswerIsInsertedIntoTheOpenMapByItsInsertIcon() throws Exception {
        // The map is opened before the chat, so the chat has an open page to insert into; that
        // page starts with 1 topic.
        EditorSession.open();
        DiagramPage page = EditorSession.page();
        balance = 10;
        frames = new String[]{frame("Day 1\\nDay 2"), endFrame(1)};
        GeneratedChatFragment fragment = openTool(12, GeneratedChatFragment.class);
        waitUntil(() -> fragment.binding.dotCountText.getText().toString().equals("10"));

        fragment.binding.etAiInput.setText("Plan a trip");
        fragment.binding.generatedSendCard.performClick();
        List<GeneratedChatData> items = fragment.chatAdapter.getItems();
        int answer = items.size();
        // A one-slot array lets the wait lambda hand the found view back, as a lambda cannot
        // assign a local.
        View[] insert = new View[1];
        waitUntil(() -> {
            RecyclerView.ViewHolder row = items.size() > answer ? fragment.binding.chatRecycler.findViewHolderForAdapterPosition(answer) : null;
            insert[0] = row == null ? null : ((ChatAdapter.ChatViewHolder) row).binding.ivInsertChatTopic;
            // A non-zero height means the row has been laid out, so the touch below lands where
            // the icon is drawn.
            return insert[0] != null && insert[0].isShown() && insert[0].getHeight() > 0;
        });
        assertTrue(insert[0] != null && insert[0].isShown() && insert[0].getHeight() > 0);
        assertEquals(1, EditorSession.topicCount(page));

        EditorSession.touch(insert[0]);
        // The two-line answer adds two topics: 1 grows to 3.
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 3);

        assertEquals(3, EditorSession.topicCount(page));
        assertTrue(fragment.requireActivity().isFinishing());
    }

    /** An answer cut off by a lost network is asked again from its state label: the question goes out once more, once. */
    @Test
    public void regeneratingAnInterruptedAnswerAsksOnce() throws Exception {
        balance = 10;
        // No end frame is sent, so the answer stays open after "Hi, " and can only stop by the
        // network going away.
        frames = new String[]{frame("Hi, ")};
        GeneratedChatFragment fragment = openTool(12, GeneratedChatFragment.class);
        waitUntil(() -> fragment.binding.dotCountText.getText().toString().equals("10"));
        fragment.binding.etAiInput.setText("Hello");
        fragment.binding.generatedSendCard.performClick();
        List<GeneratedChatData> items = fragment.chatAdapter.getItems();
        int answer = items.size();
        waitUntil(() -> items.size() > answer && "Hi, ".equals(items.get(answer).content));

        ConnectivityManager cm = (ConnectivityManager) fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = Shadows.shadowOf(cm);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the shadow connectivity manager reports the device offline,
        // which is meant to cut the stream.
        network.setActiveNetworkInfo(null);
        waitUntil(() -> items.size() > answer && items.get(answer).count == GeneratedChatData.ERROR_FAILED);
        // The network is restored before the retry, so the second request can go through.
        network.setActiveNetworkInfo(online);
        View[] state = new View[1];
        waitUntil(() -> {
            RecyclerView.ViewHolder row = fragment.binding.chatRecycler.findViewHolderForAdapterPosition(answer);
            state[0] = row == null ? null : ((ChatAdapter.ChatViewHolder) row).binding.tvGeneratedState;
            return state[0] != null && state[0].isShown();
        });
        state[0].performClick();
        // The regenerated answer is a new row at the end of the list, again reading "Hi, " from
        // the same frames.
        waitUntil(() -> items.size() > answer + 1 && "Hi, ".equals(items.get(items.size() - 1).content));

        // Exactly two chat requests for Hello: the first send and one retry, none doubled.
        assertEquals(2, paths.stream().filter(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Hello&")).count());
    }

    @Test
    public void userWithoutEnoughPointsIsSentToBuyThem() throws Exception {
        // With 5 points the send is refused, while the other tests with 10 are let through.
        balance = 5;
        GeneratedChatFragment fragment = openTool(12, GeneratedChatFragment.class);
        waitUntil(() -> fragment.binding.dotCountText.getText().toString().equals("5"));

        int before = fragment.chatAdapter.getItems().size();
        fragment.binding.etAiInput.setText("Hello");
        fragment.binding.generatedSendCard.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(RechargeActivity.class.getName(), Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        // The refused send leaves the chat list unchanged, and no chat request is recorded.
        assertEquals(before, fragment.chatAdapter.getItems().size());
        assertTrue(paths.stream().noneMatch(p -> p.contains("ai/gpt/chat")));
    }

    @Test
    public void contextTipHidesWhollyWhenTapped() throws Exception {
        balance = 10;
        GeneratedChatFragment fragment = openTool(12, GeneratedChatFragment.class);
        DotTipBinding tip = fragment.binding.dotTipBinding;
        // Mask, arrow and tip all start hidden.
        assertFalse(tip.viewMask.isShown() || tip.ivArrow.isShown() || tip.slDotTip.isShown());

        fragment.binding.generatedContextIcon.performClick();
        // A non-zero height means the tip is laid out before the mask is touched.
        waitUntil(() -> tip.slDotTip.isShown() && tip.slDotTip.getHeight() > 0);
        // a finger anywhere on the mask, here its middle, closes the tip
        EditorSession.touch(tip.viewMask);
        waitUntil(() -> !tip.viewMask.isShown());

        // The whole tip goes, including the bottom cover, not just the mask.
        assertFalse(tip.ivArrow.isShown() || tip.slDotTip.isShown() || tip.viewBottomCover.isShown());
    }
}
