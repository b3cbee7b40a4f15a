/*
 * Two notification adapters, NotifyAdapter and NotifyAdapter2, are each placed on a RecyclerView
 * in a Robolectric activity and given a first page of two rows, then a second page of three is
 * appended. notices attaches an observer only after the first page is on screen, so it records
 * just the notices from the append. shownTexts reads back what the rows actually show. Each step
 * waits through LocalServer.waitUntil until the list has been laid out and has stopped animating
 * before anything is asserted.
 */
package app.notify;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mindmap.model.LinkInfo;
import app.net.LocalServer;

/** The notification list adapter shows its rows and a footer, and grows by whole pages. */
@RunWith(RobolectricTestRunner.class)
public class NotifyAdapterTest {

    /**
     * The text is what the tests expect to read back from each row's tv_notify_content.
     */
    static LinkInfo notify(String text) {
        LinkInfo info = new LinkInfo();
        info.setText(text);
        info.setUrl("2024-01-01");
        return info;
    }

    /**
     * It walks the attached child views, not the adapter's count, and skips any child without
     * tv_notify_content (the footer), so five rows read as 5 while the adapter reports 6.
     */
    static List<String> shownTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_notify_content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    /** Records every notice the adapter sends, with the count it reports at that moment. */
    static List<String> notices(RecyclerView.Adapter<?> adapter) {
        // The observer reads getItemCount() at the moment each notice fires, so "of 6" shows the
        // five rows and the footer were already counted when the notice was sent.
        List<String> notices = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notices.add("changed " + positionStart + "+" + itemCount + " of " + adapter.getItemCount());
            }

            // Notices that carry a payload are recorded in the same form as plain ones, so the
            // assertions hold whichever form the adapter sends.
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notices.add("inserted " + positionStart + "+" + itemCount + " of " + adapter.getItemCount());
            }
        });
        return notices;
    }

    @Test
    public void appendedPageIsInsertedAfterTheExistingRows() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The click callback does nothing, because only binding and change notices are under test.
        NotifyAdapter adapter = new NotifyAdapter(list, Arrays.asList(notify("a"), notify("b")), position -> { });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The first page must be bound before the observer is attached, or its notices would be
        // mixed into the recorded list.
        LocalServer.waitUntil(() -> shownTexts(list).size() == 2);

        List<String> notices = notices(adapter);
        adapter.appendItems(Arrays.asList(notify("c"), notify("d"), notify("e")));
        // Waiting for !isAnimating lets the inserted rows settle as children in adapter order
        // before their texts are read.
        LocalServer.waitUntil(() -> shownTexts(list).size() == 5 && !list.isAnimating());

        // Two rows and the footer, then three rows appended: the old last row rebinds for its
        // divider and the three new rows are inserted ahead of the footer.
        assertEquals(Arrays.asList("changed 1+1 of 6", "inserted 2+3 of 6"), notices);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shownTexts(list));
        // Child 1 is "b", the old last row; its divider shows now that rows follow it, which is
        // why it received the "changed 1+1" notice.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.view_line).getVisibility());
    }

    @Test
    public void notifyScreensAdapterInsertsAnAppendedPage() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // NotifyAdapter2 starts empty, and even the first page arrives through append.
        NotifyAdapter2 adapter = new NotifyAdapter2(list, info -> { });
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.append(Arrays.asList(notify("a"), notify("b")));
        LocalServer.waitUntil(() -> shownTexts(list).size() == 2);

        List<String> notices = notices(adapter);
        adapter.append(Arrays.asList(notify("c"), notify("d"), notify("e")));
        LocalServer.waitUntil(() -> shownTexts(list).size() == 5 && !list.isAnimating());

        // Same trace as NotifyAdapter: the footer sits at 2, and three rows are added, so row 1
        // changes and rows 2 to 4 are inserted, giving 6 in all.
        assertEquals(Arrays.asList("changed 1+1 of 6", "inserted 2+3 of 6"), notices);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shownTexts(list));
    }
}
