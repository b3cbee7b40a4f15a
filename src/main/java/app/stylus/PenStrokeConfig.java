/*
 * Configures the pen stroke that links diagram nodes: applyPaint draws a 6-pixel stroke in color,
 * and simplifyPath thins the drawn points before the shared simplification. onFinish then hands
 * the final points, with the level range and flags, to the page's connectNodes. setDocument must
 * run first, since it stores the page that onFinish needs and derives color from the page theme's
 * connector style.
 */
package app.stylus;

import android.graphics.Paint;
import android.graphics.PointF;

import com.melnoro.edbean.edobject.geometry.EDColor;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Pair2;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.diagram.theme.ThemeEffect;
import app.diagram.theme.ThemeManager;

import java.util.List;

//(绘图笔)画连接
public class PenStrokeConfig extends StrokeTool {
    public DiagramPage penContext;

    public int startLevel = 0;
    public int endLevel = 2;
    public int edgeFlags = 0;
    public int color;
    public ThemeColor colorPalette;

    @Override
    public void applyPaint(Paint paint) {
        paint.setStrokeWidth(6.0F);
        paint.setColor(color);
    }

    @Override
    public boolean onFinish(List<PointF> points) {
        // Without a page the stroke is refused with false; otherwise the page's answer is returned
        // as is.
        return penContext == null ? false : penContext.connectNodes(points, color, startLevel, endLevel, edgeFlags);
    }

    @Override
    public void simplifyPath(int width, int height, List<PointF> input, List<PointF> output) {
        // Set on every call, so the shared simplification always runs with 30 here.
        maxDistance = 30.0F;
        super.simplifyPath(width, height, input, output);
    }

    @Override
    public void setDocument(DiagramPage document) {
        penContext = document;
        if (document != null && document.getDocumentModel() != null) {
            ThemeManager themeStore = document.getDocumentModel().getThemeStore();
            Theme theme = document.getColorTheme();
            colorPalette = themeStore.getShapes().findThemeColor(document.getColorTheme().getColorThemeIndex());
            ThemeEffect effectStyle = theme.findEffectStyle(themeStore);
            // Falls back to the theme with id 73 when the page theme has no effect style, or has
            // no connector shape in slot 3.
            if (effectStyle == null || effectStyle.connectorShapes[3] == null) {
                Theme defaultTheme = themeStore.getThemes().findById(73);
                if (defaultTheme != null) {
                    effectStyle = defaultTheme.findEffectStyle(themeStore);
                }
            }

            if (effectStyle != null && effectStyle.connectorShapes[3] != null) {
                // Each gradient stop overwrites color, so the last stop of the cloned connector
                // line fill decides; for example, a stop with theme color 3 gives index 2 and
                // takes the first entry of palette row 2.
                for(Pair2<Float, EDColor> color : effectStyle.connectorShapes[3].clone().getLine().getFill().getStops()) {
                    // theme color slots 1..12 come from the palette, others use the stored color
                    int index = color.getSecond().getThemeColor() - 1;
                    if (index >= 0 && index < 12) {
                        this.color = colorPalette.getColors()[index][0];
                    } else {
                        this.color = color.getSecond().getArgb();
                    }
                }
            }
        }
    }
}
