package app.ai.route;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.layout;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.shown;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.editor.fragment.MindMapFragment;
import app.format.types.FillType;
import app.mindmap.layout.DiagramPage;
import app.util.TimeUtils;

/**
 * Job 36: the editor's Format button opens the theme page; tapping a theme restyles the map, and
 * a colour scheme tapped on the page-style tab recolours it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest extends EditorTestBase {
    private TabletShowMindFileActivity activity;

    @Test
    public void tappingAThemeInTheFormatPanelRestylesTheMap() throws Exception {
        activity = open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        // a new map starts in the current theme: the first preset of config/PresetThemes.xml
        assertEquals(73, page.getColorTheme().getThemeId());

        map.binding.layoutShowPageMenu.ivPageSet.performClick();
        waitFor(() -> shown(activity, ThemeFragment.class) != null);
        RecyclerView grid = layout(shown(activity, ThemeFragment.class).binding.recyclerView);
        // theme/theme_icon.json lists the light themes 73 and 74 (74 the rainbow one)
        assertEquals(2, grid.getAdapter().getItemCount());

        // each tile shows its theme's picture for the page's layout (theme/map_theme/74.png)
        ImageView picture = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_theme_icon);
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());

        TimeUtils.lastClickTimes.clear();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a finger on the middle of the tile
        View tile = grid.findViewHolderForAdapterPosition(1).itemView;
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> page.getColorTheme().getThemeId() == 74);

        assertEquals(74, page.getColorTheme().getThemeId());
        assertEquals(1, page.getColorTheme().getRainbow());
    }

    /**
     * Format -> Background -> Pictures: the tile of background/3.png gives the page that picture,
     * shows it selected, and the canvas shows it behind the map.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureTileGivesThePageAPictureBackground() throws Exception {
        activity = open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();

        EditorSession.pickBackgroundPicture(activity, "background/3.png");

        assertEquals(FillType.PT_Texture, page.getStyleSet().getFill().getFillType());
        assertTrue(new File(page.getStyleSet().getFill().getImagePath()).length() > 0);
        BackgroundImageFragment pictures = shown(activity, BackgroundImageFragment.class);
        RecyclerView grid = layout(pictures.binding.recyclerView);
        int tile = pictures.imagePaths.indexOf("background/3.png");
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.iv_border).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(tile + 1).itemView.findViewById(R.id.iv_border).getVisibility());
        View canvas = map.canvasView;
        Bitmap screen = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(screen));
        int picture = BitmapFactory.decodeFile(page.getStyleSet().getFill().getImagePath()).getPixel(0, 0);
        // the bottom right corner of the canvas, away from the main idea
        assertEquals(Integer.toHexString(picture), Integer.toHexString(screen.getPixel(canvas.getWidth() - 1, canvas.getHeight() - 1)));
    }

    @Test
    public void aColourSchemeTappedOnThePageStyleTabRecoloursTheMap() throws Exception {
        activity = open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();

        map.binding.layoutShowPageMenu.ivPageSet.performClick();
        waitFor(() -> shown(activity, StylePanelFragment.class) != null && shown(activity, StylePanelFragment.class).adapter.getItemCount() > 1);
        StylePanelFragment panel = shown(activity, StylePanelFragment.class);
        RecyclerView schemes = layout(panel.binding.themeColorList);
        int scheme = panel.adapter.mThemeColors.get(1).getSchemeId();
        assertNotEquals(scheme, page.getTheme().getColorThemeId());

        // the rows are as wide as the Format menu makes them, so a finger on the second row hits it
        View row = schemes.findViewHolderForAdapterPosition(1).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        schemes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        schemes.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> page.getTheme().getColorThemeId() == scheme);

        assertEquals(scheme, page.getTheme().getColorThemeId());
    }
}
