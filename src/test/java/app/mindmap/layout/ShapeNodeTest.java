package app.mindmap.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A shape rendered into a bitmap, as the thumbnails, the export and the share image take it. */
@RunWith(RobolectricTestRunner.class)
public class ShapeNodeTest extends EditorTestBase {
    /**
     * A new map's page (its main idea, wider than tall) rendered into a square bitmap: the whole
     * map is in the picture, so its edges show only the background.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wideMapFitsInSquareBitmap() throws Exception {
        EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        RectF bounds = page.getBoundsFor(15);
        assertTrue(bounds.width() > 2 * bounds.height());

        // The draw flags the picture export and the published thumbnails pass.
        Bitmap picture = page.renderBitmap(-1, 300, 300, 65616, 40, false);
        int background = picture.getPixel(0, 0);
        for (int x = 0; x < picture.getWidth(); x++) {
            assertEquals("top edge at " + x, background, picture.getPixel(x, 0));
            assertEquals("bottom edge at " + x, background, picture.getPixel(x, picture.getHeight() - 1));
        }
        for (int y = 0; y < picture.getHeight(); y++) {
            assertEquals("left edge at " + y, background, picture.getPixel(0, y));
            assertEquals("right edge at " + y, background, picture.getPixel(picture.getWidth() - 1, y));
        }
    }
}
