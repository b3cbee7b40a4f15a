/*
 * The test puts a texture FillStyle with styleId 5 into the activity-scoped StyleViewModel before
 * adding BackgroundImageFragment, then checks the grid's border views. The cell at adapter
 * position 5 shows its border, and position 6 hides it, so styleId 5 is expected to select
 * position 5 with no offset.
 */
package app.color.background;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.StyleViewModel;
import app.format.types.FillType;
import app.mindmap.layout.FillStyle;
import app.net.LocalServer;

/** The page settings' background image grid: the bundled image the page's background uses is the one marked. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundImageFragmentTest {

    @Test
    public void theImageThePageAlreadyUsesIsMarkedWhenTheGridOpens() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FillStyle texture = new FillStyle();
        texture.fillType = FillType.PT_Texture;
        texture.styleId = 5;
        // The style is set before the fragment is attached, so the grid finds it already in place
        // on its first bind.
        new ViewModelProvider(host).get(StyleViewModel.class).getLiveFile().setValue(texture);

        BackgroundImageFragment grid = BackgroundImageFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        // The wait polls until position 6 has a holder, since holders exist only after the grid
        // has laid out. Position 5 is dereferenced without its own wait.
        LocalServer.waitUntil(() -> grid.recyclerView.findViewHolderForAdapterPosition(6) != null);

        View used = grid.recyclerView.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_border);
        View other = grid.recyclerView.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.iv_border);
        assertEquals(View.VISIBLE, used.getVisibility());
        // GONE, not INVISIBLE, is expected for a cell that is not selected.
        assertEquals(View.GONE, other.getVisibility());
    }
}
