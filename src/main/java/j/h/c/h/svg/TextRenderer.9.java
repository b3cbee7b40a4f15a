package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWText;
import com.melnoro.edbean.kiwi.Rect;

import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle;
import app.core.draw.model.LayoutConfig;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.Topic;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.core.draw.model.path.Curve;
import app.core.draw.model.path.CurveSegment;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.core.draw.model.path.SegmentList;
import app.core.draw.model.shapes.ShapeType;
import app.office.style.FontProps;
import app.office.style.ParagraphProps;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Lays out and draws the text of a shape and keeps its text style and layout state.
public class TextRenderer {
    public static int DEFAULT_MAX_WIDTH = 1500;
    public static int DEFAULT_SIZE = 500;
    /**
     * A weak reference keeps this renderer from holding the Context alive.
     */
    public WeakReference<Context> contextRef;
    public DiagramShape host;
    public float baseSize;
    public PathCoord primaryFont;
    public PathCoord endPath;
    public SparseIntArray indexMap = new SparseIntArray();
    public SparseArray<CharInfo> textRuns;
    public SparseArray<List<TextRun>> labelGroups;
    public List<Float> widths;
    public List<Float> widths2 = new ArrayList<>(1);
    public int flags;
    public float measuredWidth;
    public float baseline;
    public TextModel layoutInfo;
    public float scale;
    public float[] position = new float[2];
    public PathPoint anchor;
    public boolean widthAdjusted;
    public float[] size;  //width height
    public RectF bounds;
    public RectF bounds2;
    public String groupId;
    public String text;

    public static class TextRun {
        public float ascent;
        public String text;
        public float width;

        public TextRun(int ascent, float height, float left, String text, float linespacing, float width, int offset, int size) {
            this.text = text;
            this.width = width;
        }
    }

    public TextRenderer(Context context, DiagramShape host) {
        attach(context, host);
        baseSize = DEFAULT_SIZE;
        // 257 is 256|1 and passes through normalizeFlags unchanged, so new renderers start with
        // bit 1 set.
        flags = normalizeFlags(257);
        baseline = DEFAULT_SIZE;
    }

    public void drawText(Canvas canvas, int flags) {
        if (this.host == null) {
            return;
        }
        float scale;
        // Bit 0x40 draws in unit coordinates; otherwise every length is multiplied by the screen
        // density.
        if ((flags & 0x40) != 0) {
            scale = 1.0F;
        } else {
            scale = ScreenScale.getDensity();
        }
        if (getStyle3().getParagraphs().size() > 0) {
            canvas.save();
            Topic topic = this.host.asListener();
            int level;
            if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
                level = topic.getLevel(false);
            } else {
                level = 0;
            }
            PointF origin = centerOrigin();
            float available = availableWidth();
            float[] angle = new float[1];
            if (topic != null) {
                topic.computeSectorAngle(angle, false, new PointF());
            }
            // sector text on the right half is pushed outwards along its angle
            if (level >= LayoutConfig.sectorLevel && (angle[0] <= 90.0F || angle[0] >= 270.0F)) {
                // Pushes the origin half the available width along the angle. For example, at 0
                // degrees with an available width of 100, x grows by 50.
                double half = available * 0.5;
                origin.x = (float) (origin.x + Math.cos(Math.toRadians(angle[0])) * half);
                origin.y = (float) (origin.y + half * Math.sin(Math.toRadians(angle[0])));
            }
            Matrix matrix = new Matrix();
            if (level >= LayoutConfig.sectorLevel) {
                // The pivot uses the smaller of width and baseline, so clamped sector text rotates
                // about its drawn centre.
                matrix.postRotate(angle[0], Math.min(getWidth(), baseline) * scale / 2.0F, getHeight() * scale / 2.0F);
            } else if (topic != null && Math.abs(topic.getRotation()) > 0.001) {
                matrix.postRotate(topic.getRotation(), getWidth() / 2.0F * scale, getHeight() / 2.0F * scale);
            }
            if (this.host.getShapeType() != ShapeType.ID4_Callout && this.host.getShapeType() != ShapeType.ID4_SummaryTopic) {
                matrix.postTranslate(origin.x * scale, origin.y * scale);
            } else {
                // Callouts and summary topics are shifted down one unit before scaling.
                matrix.postTranslate(origin.x * scale, (origin.y + 1.0F) * scale);
            }
            canvas.concat(matrix);
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            paint.setAntiAlias(true);
            if (host != null && host.isFlagged()) {
                // An alpha of 80 out of 255 dims flagged shapes.
                paint.setAlpha(80);
            }
            float textWidth = getContentWidth();
            float[] sectorSize = {0.0F, 0.0F};
            float offsetY;
            if (level >= LayoutConfig.sectorLevel) {
                sectorSize = this.host.asListener().getSectorTextSize();
                if (sectorSize[0] != 0.0F && textWidth < sectorSize[0]) {
                    textWidth = sectorSize[0];
                }
                // When the text is taller than the sector box, it is shifted down by the excess in
                // device pixels. That shift also counts toward the overflow test below.
                if (size[1] > sectorSize[1]) {
                    offsetY = (size[1] - sectorSize[1]) * scale;
                    canvas.translate(0.0F, offsetY);
                } else {
                    offsetY = 0.0F;
                }
            } else {
                offsetY = 0.0F;
            }
            for (Paragraph para : layoutInfo.getParagraphs()) {
                ParagraphFormat format = getStyle3().getParaStyle(para.getAlign());
                Spannable spannable = buildSpanText(para, scale, level >= LayoutConfig.sectorLevel ? new int[]{10, 10} : null);
                int width;
                if (widthAdjusted) {
                    // The wrap width falls back to size[0] when the content is wider than
                    // measuredWidth.
                    width = (int) ((textWidth > measuredWidth ? size[0] : textWidth) * scale);
                } else {
                    int indentLevel = para.getIndentLevel();
                    // Indents of 10 units per level apply only in sector layouts.
                    int indent = level >= LayoutConfig.sectorLevel ? indentLevel * 10 : 0;
                    width = (int) ((size[0] - indent) * scale);
                }
                // Turns the percent line spacing into a multiplier less 0.148, and the next line
                // raises it to at least 1.0. For example, 120 gives 1.052, while 100 gives 0.852
                // and is raised to 1.0.
                float spacing = format.getLineSpacing() * 1.0F / 100.0F - 0.148F;
                StaticLayout img = new StaticLayout(spannable, paint, width, format.getLayoutAlignment(), Math.max(spacing, 1.0F), 1.0F, false);
                // In sector levels, drawing stops at the first paragraph that would overflow the
                // sector text height less 4 px. That paragraph and all later ones are dropped.
                if (img.getHeight() + offsetY > sectorSize[1] * scale - 4.0F && level >= LayoutConfig.sectorLevel) {
                    break;
                }
                img.draw(canvas);
                canvas.translate(0.0F, img.getHeight());
                offsetY += (float) img.getHeight();
            }
            if (level >= LayoutConfig.sectorLevel) {
                // Moves the canvas back up before drawLabel: by all of offsetY when there is at
                // most one paragraph, and by half of it otherwise.
                canvas.translate(0.0F, layoutInfo.getParagraphs().size() <= 1 ? -offsetY : -offsetY / 2.0F);
            }
            drawLabel(canvas, flags);
            // The pooled paint goes back to the pool only after every layout that uses it has
            // drawn.
            paint.recycle();
            canvas.restore();
        }
    }

    public void applyToText(MindDocument doc, KWText shape) {
        // 14 is 2|4|8. Mode 1, 2 or 3 comes from the first of those bits that is set, checked in
        // that order.
        if (hasFlag(14)) {
            if (hasFlag(2)) {
                shape.setMode(1);
            } else if (hasFlag(4)) {
                shape.setMode(2);
            } else if (hasFlag(8)) {
                shape.setMode(3);
            }
        }
        // With bit 1 clear, auto-extend is switched off; with it set, the shape's existing setting
        // is left alone.
        if (!hasFlag(1)) {
            shape.setIsAutoExtend(false);
        }
        if (widthAdjusted) {
            shape.setIsWidthAdjusted(true);
            shape.setWrapWidth(baseSize);
        }
        // bounds must be non-null whenever any of bits 2, 4 or 8 is set.
        if (hasFlag(14)) {
            Rect area = new Rect();
            area.setX(bounds.left);
            area.setY(bounds.top);
            area.setWidth(bounds.width());
            area.setHeight(bounds.height());
            shape.setOutline(area);
        }
        getStyle3().saveTo(doc, shape);
    }

    // Draws the topic label at the start of the path, optionally inside a circle
    public final void drawPathMarker(Canvas canvas, PathData path) {
        if (host != null && host.asListener() != null) {
            String label = this.host.asListener().getLabel().getText();
            // An empty label returns before any pooled object is obtained.
            if (TextUtils.isEmpty(label)) {
                return;
            }
            SegmentList segments = SegmentList.obtain();
            path.collectTo(segments);
            Curve curve = segments.getFirstCurve();
            if (curve == null) {
                return;
            }
            float offset = 0.0F;
            // The curve may have no segment exactly at 0, so 0.01 is tried before giving up.
            CurveSegment segment = curve.segmentAt(0.0F);
            if (segment == null) {
                segment = curve.segmentAt(0.01F);
                if (segment == null) {
                    return;
                }
            }
            PointF start = segment.getStart().toPointF();
            float angle = segment.getTangent().getAngle();
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            applyTextStyle(paint);
            if (this.host.translucent) {
                paint.setColor(Color.argb(80, Color.red(paint.getColor()), Color.green(paint.getColor()),
                        Color.blue(paint.getColor())));
            }
            float density = ScreenScale.getDensity();
            // Text size is scaled to device pixels because this marker is always drawn with
            // density.
            paint.setTextSize(paint.getTextSize() * ScreenScale.getDensity());
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            canvas.save();
            canvas.rotate(angle, start.x, start.y);
            String marker = this.host.asListener().getLabel().getMarker();
            // A "|" anywhere in the marker selects the circled form.
            boolean circled = marker.contains("|");
            float strokeWidth;
            if (paint.getTypeface() != null) {
                // Typeface style bit 1 is BOLD; bold text gets a stroke of 1.0 * density instead
                // of 0.6 * density.
                strokeWidth = ((paint.getTypeface().getStyle() & 1) == 1 ? 1.0F : 0.6F) * density;
            } else {
                strokeWidth = density;
            }
            float x = start.x;
            float y = start.y;
            if (circled) {
                float measureText = paint.measureText(marker);
                float abs = Math.abs(fontMetrics.descent - fontMetrics.ascent);
                // The circle's diameter is the diagonal of the marker's text box. For example, a
                // width of 30 and a height of 40 give 50, so the radius is 25. The label after the
                // circle is then pushed right by that diameter.
                offset = (float) Math.sqrt(measureText * measureText + abs * abs);
                float radius = offset * 0.5F;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                float centerX = x + radius - strokeWidth;
                canvas.drawCircle(centerX, y - (fontMetrics.descent + fontMetrics.ascent) * 0.1F, radius, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(strokeWidth * 0.6F);
                canvas.drawText(label, centerX - measureText * 0.5F, y - (fontMetrics.descent + fontMetrics.ascent) * 0.6F, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeWidth * 0.6F);
            // The ascent is negative, so subtracting 0.6 of (descent + ascent) moves the baseline
            // down. For example, ascent -28 and descent 7 give +12.6. The 2 * density gap
            // separates the label from the circle.
            canvas.drawText(label, x + offset + density * 2.0F, y - (fontMetrics.descent + fontMetrics.ascent) * 0.6F, paint);
            paint.recycle();
            canvas.restore();
        }
    }

    public void applyTransform(Canvas canvas, PointF origin, int flags, float rotation) {
        float scale;
        if ((flags & 0x40) != 0) {
            scale = 1.0F;
        } else {
            scale = ScreenScale.getDensity();
        }
        Topic topic = host.asListener();
        Matrix matrix = new Matrix();
        if (topic != null && Math.abs(topic.getRotation()) > 0.001) {
            matrix.postRotate(topic.getRotation(), getWidth() / 2.0F * scale, getHeight() / 2.0F * scale);
        }
        if (host.getShapeType() != ShapeType.ID4_Callout && host.getShapeType() != ShapeType.ID4_SummaryTopic) {
            matrix.postTranslate(origin.x * scale, origin.y * scale);
        } else {
            matrix.postTranslate(origin.x * scale, (origin.y + 1.0F) * scale);
        }
        canvas.concat(matrix);
    }

    public void drawOnPath2(Canvas canvas, PathData path) {
        if (this.host == null) {
            return;
        }
        position[0] = 0;
        position[1] = 0;
        RecordedPath recordedPath = RecordedPath.obtain();
        path.drawTo(recordedPath);
        float scale = ScreenScale.getDensity();
        updateLayout();
        PathMeasure measure = new PathMeasure(recordedPath, false);
        recordedPath.recycle();
        float[] pos = new float[2];
        float[] tan = new float[2];
        // Text is centred on the point halfway along the path's length.
        measure.getPosTan(measure.getLength() / 2, pos, tan);
        canvas.translate((pos[0] - getWidth() / 2) * scale, (pos[1] - getHeight() / 2) * scale);
        // Nothing is drawn when the text equals the shape's type name.
        if (getStyle3().getParagraphs().size() > 0 && !getStyle3().concatText().equals(host.getTypeName())) {
            TextPaint paint = FillStyle.PooledPaint.obtain();
            paint.setAntiAlias(true);
            if (host != null && host.isFlagged()) {
                paint.setAlpha(80);
            }
            for (int i = 0; i < layoutInfo.getParagraphs().size(); ++i) {
                Paragraph para = layoutInfo.getParagraphs().get(i);
                ParagraphFormat format = getStyle3().getParaStyle(para.getAlign());
                Spannable spannable = buildSpanText(para, scale, null);
                // Rounding up keeps the layout width from cutting off the last pixel of measured
                // text.
                int width = (int) Math.ceil(size[0] * scale);
                float spacing = format.getLineSpacing() * 1.000f / 100;
                Layout.Alignment alignment = format.getLayoutAlignment();
                StaticLayout img;
                // StaticLayout.Builder exists from API 23 (M). Both branches pass the same
                // spacing: add 1 and multiply by max(spacing, 1).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    img = new StaticLayout(spannable, paint, width, alignment, Math.max(spacing, 1.f), 1.f, false);
                } else {
                    img = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), paint, width).setAlignment(alignment).setLineSpacing(1.f, Math.max(spacing, 1.f)).setIncludePad(false).build();
                }
                float lineHeight = img.getHeight();
                // A single line shorter than 14 px is centred in a 14 px band. For example, a
                // height of 10 moves it down 2.
                if (lineHeight < 14 && spannable.toString().equals(layoutInfo.concatText())) {
                    canvas.translate(0, 0.5f * (14 - lineHeight));
                }
                img.draw(canvas);
                canvas.translate(0, lineHeight + 0);
            }
        }
    }

    public void setFontScale(float scale) {
        this.endPath.setValue(scale);
    }

    public PointF centerOrigin() {
        PointF origin;
        if (host != null) {
            origin = getPosition();
        } else {
            origin = getCenter();
        }
        // Widths under 12 are centred as if they were 12 wide. For example, a width of 100 with
        // size[0] of 8 moves x by 44.
        float max = Math.max(size[0], 12.0F);
        origin.x = (float) (origin.x + (getWidth() - max) * 0.5);
        origin.y = (float) (origin.y + (getHeight() - size[1]) * 0.5);
        return origin;
    }

    public void setBorderStyle(PathCoord pc) {
        endPath.setValue(pc.getValue());
    }

    public float[] getSize() {
        return size;
    }

    public void setWidthAdjusted(boolean adjusted) {
        this.widthAdjusted = adjusted;
    }

    public boolean matchesText(String text, boolean caseSensitive, boolean wholeMatch) {
        final String text2 = layoutInfo.concatText();
        if (wholeMatch) {
            if (caseSensitive) {
                return text2.equals(text);
            } else {
                return text2.equalsIgnoreCase(text);
            }
        } else {
            if (caseSensitive) {
                return text2.contains(text);
            } else {
                // toLowerCase uses the default locale.
                return text2.toLowerCase().contains(text.toLowerCase());
            }
        }
    }

    public void setMode(int mode) {

        // Unlike setAlignmentFlags, this replaces every bit, including the high byte.
        this.flags = mode;
    }

    public SparseArray<CharInfo> getStyles() {
        return textRuns;
    }

    public Paint applyPaint(Paint paint, CharStyle style) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(style.getSize());
        boolean b = style.isBold();
        boolean i = style.isItalic();
        if (b && i) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (b) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (i) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        return paint;
    }

    public Paint applyTextStyle(FillStyle.PooledPaint paint) {
        TextFormat format = getTextStyle();
        paint.setAntiAlias(true);
        paint.setTextSize( format.getCharFormat().getSize());
        if (format.getCharFormat().isBold() && format.getCharFormat().isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (format.getCharFormat().isBold()) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (format.getCharFormat().isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        paint.setStrikeThruText(format.getCharFormat().isStrikeOut());
        paint.setUnderlineText(format.getCharFormat().isUnderline());
        paint.setColor(Color.parseColor(format.getCharFormat().getColor()));

        return paint;
    }

    public void setStyleSource(PathPoint source) {
        this.anchor = source;
    }

    public RectF getBounds2() {
        RectF rf = new RectF();
        // sector layouts place the text around the anchor in the topic's coordinates
        if(host != null && host.asListener() != null && host.asListener().getLayout() == LayoutMode.OLyt_Sector && !host.canEditText(false)){
            float[] elems = new float[9];
            host.asListener().getMatrix().getValues(elems);
            rf.set(elems[Matrix.MTRANS_X] + anchor.getXValue() - getWidth() * 0.5f,
                    elems[Matrix.MTRANS_Y] + anchor.getYValue() - getHeight() * 0.5f,
                    elems[Matrix.MTRANS_X] + anchor.getXValue() + getWidth() * 0.5f,
                    elems[Matrix.MTRANS_Y] + anchor.getYValue() + getHeight() * 0.5f);

        }
        // This fallback runs when the sector case did not apply or produced a zero-size box.
        if(rf.isEmpty()) {
            PointF p = this.centerOrigin();
            rf = new RectF(p.x, p.y, p.x + getWidth(), p.y + getHeight());
            rf.offset( rf.width() * 0.5f - getWidth() * 0.5f, rf.height() * 0.5f - getHeight() * 0.5f);
        }
        return rf;
    }

    public void setLayoutInfo(TextModel layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public float[] getPoints() {
        return this.position;
    }

    public void updateStyle(MindDocument doc, TextFormat format, int mode) {
        // When bit 2 of mode is clear, each property copied below also records its bit in the text
        // style flags.
        boolean offset = (mode & 2) == 0;
        if (format != null && format.getCharFormat() != null) {
            // Each mode bit selects one property to copy: 0x10 size, 0x20 family, 0x40 bold, 0x80
            // italic, 0x100 underline, 0x200 strike-out, 0x400 color, 0x800 background, and 0x2000
            // line spacing.
            if ((mode & 0x40) == 0x40) {
                getTextStyle().getCharFormat().setBold(format.getCharFormat().isBold());
                if (offset) {
                    getTextStyle().addFlags(0x40);
                }
            }
            if ((mode & 0x80) == 0x80) {
                getTextStyle().getCharFormat().setItalic(format.getCharFormat().isItalic());
                if (offset) {
                    getTextStyle().addFlags(0x80);
                }
            }
            if ((mode & 0x100) == 0x100) {
                getTextStyle().getCharFormat().setUnderline(format.getCharFormat().isUnderline());
                if (offset) {
                    getTextStyle().addFlags(0x100);
                }
            }
            if ((mode & 0x200) == 0x200) {
                getTextStyle().getCharFormat().setStrikeOut(format.getCharFormat().isStrikeOut());
                if (offset) {
                    getTextStyle().addFlags(0x200);
                }
            }
            if ((mode & 0x20) == 0x20) {
                getTextStyle().getCharFormat().setFamily(format.getCharFormat().getFamily());
                if (offset) {
                    getTextStyle().addFlags(0x20);
                }
            }
            if ((mode & 0x10) == 0x10) {
                getTextStyle().getCharFormat().setSize(format.getCharFormat().getSize());
                if (offset) {
                    getTextStyle().addFlags(0x10);
                }
            }
            if ((mode & 0x400) == 0x400) {
                getTextStyle().getCharFormat().setColor(format.getCharFormat().getColor());
                // Color copies both the char color and the style's color object.
                getTextStyle().getColor().copyFrom(format.getColor());
                if (offset) {
                    getTextStyle().addFlags(0x400);
                }
            }
            if ((mode & 0x800) == 0x800) {
                getTextStyle().getCharFormat().setBkColor(format.getCharFormat().getBkColor());
                if (offset) {
                    getTextStyle().addFlags(0x800);
                }
            }
            //间距
            if ((mode & 0x2000) == 0x2000) {
                getTextStyle().getParagraphFormat().setLineSpacing(format.getParagraphFormat().getLineSpacing());
                if (offset) {
                    getTextStyle().addFlags(0x2000);
                }
            }
            if (doc != null) {
                int index = getTextStyle().getCharFormat().getIndex();
                // The shared document font entry is only overwritten when the text has at most one
                // char style. With exactly one, that style's index is used; otherwise it is the
                // text style's own index.
                boolean oneParam = layoutInfo.getCharStyles().size() <= 1;
                if (layoutInfo.getCharStyles().size() == 1) {
                    index = layoutInfo.getCharStyles().valueAt(0).getIndex();
                }
                if (oneParam) {
                    FontProps props = doc.getResources().getFontMap().get(index);
                    if (props != null) {
                        props.copyFrom(getTextStyle().getCharFormat());
                    }
                }

                // Paragraph properties follow the same at-most-one rule as the font entry.
                oneParam = layoutInfo.getParaStyles().size() <= 1;
                if (layoutInfo.getParaStyles().size() == 1) {
                    index = layoutInfo.getParaStyles().valueAt(0).getIndex();
                }
                if (oneParam) {
                    ParagraphProps props = doc.getResources().getParagraphMap().get(index);
                    if (props != null) {
                        props.copyFrom(getTextStyle().getParagraphFormat());
                    }
                }
            }
        }
    }

    public float getScale() {
        return scale;
    }

    public void setAlignmentFlags(int mode) {
        // Bits 0xff00 of the old flags are kept and mode is ORed in without a mask. For example,
        // flags 0x0101 with mode 2 gives 0x0102.
        this.flags = (flags & 0xff00) | mode;
        flags = normalizeFlags(flags);
    }

    // Known mode values map onto themselves; any other value passes through unchanged
    public static int normalizeFlags(int mode) {
        switch (mode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 4;
            case 8:
                return 8;
            case 14:
                return 14;
            case 512:
                return 512;
            case 65280:
                return 65280;
            case 255:
                return 255;
            case 256:
                return 256;
            default:
                return mode;
        }
    }

}
