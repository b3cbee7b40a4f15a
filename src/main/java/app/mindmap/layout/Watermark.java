/*
 * Models a page watermark that is either a line of text or a tiled image, chosen by the string in
 * type, where "None" turns every method into a no-op or a removal. readAttributes fills the fields
 * from an XML start tag and then resolves the image relation through the shared
 * BackgroundController, and writeTo writes them back, registering image files and relationship ids
 * with that same context. draw paints the watermark on an Android Canvas. addWatermark and
 * updateWatermark instead build SVG DomNodes under a single "water_mark" group, handing off to
 * addTextPath or one of the two pattern-image builders. Element ids come from static counters in
 * SvgIds and ConnectorPainter, so every generated node draws from sequences shared across calls.
 */
package app.mindmap.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import app.geometry.PathBuilder;
import app.mindmap.doc.layout.BackgroundController;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.geometry.RecordedPath;
import app.util.BitmapUtils;
import app.util.TextUtil;

/**
 * Fields are public and read directly by every method, so a value set after readAttributes takes
 * effect on the next draw or export.
 */
public class Watermark {

    /**
     * Text drawn when type is "Text"; readAttributes overwrites this default only when a Text
     * attribute is present.
     */
    public String text = "EDraw";
    /**
     * Base size used whenever fontSize is zero or negative; in those cases the text is then
     * rescaled from this value to fill the rectangle.
     */
    public int defaultFontSize = 72;
    /**
     * Compared with equals on this field, so it must stay non-null; the constructor sets "None"
     * and only a Type attribute changes it.
     */
    public String type;
    /**
     * Relationship id that context.resolveRelation turns into a file path for image watermarks.
     */
    public String resource;
    /**
     * Cached file path, set by resolveImage and by both SVG image builders; writeTo exports an
     * image only when this path exists on disk.
     */
    public String resolvedPath;
    /**
     * Used directly as paint alpha (0..255) in draw; in SVG output a value from 1 to 128 is
     * reduced to half opacity.
     */
    public int transparency;
    /**
     * Percentage applied to the image's pixel size, kept within 10..100 by readAttributes.
     */
    public int zoom;
    /**
     * A positive value fixes the text size; zero or less means auto-fit to the rectangle.
     */
    public int fontSize;
    public int color;
    public String fontName;
    /**
     * 1 lays text or image on the rising diagonal (rotated by -45 degrees for images); any other
     * value is horizontal.
     */
    public int mode;
    public BackgroundController context;

    public Watermark(BackgroundController context) {
        this.context = context;
        type = "None";
    }

    public boolean isActive(int i) {
        return !"None".equals(type);
    }

    /**
     * f is a scale factor applied to the font size. In the fixed-size branches rectF is inset in
     * place, so the caller's rectangle can grow.
     */
    public void draw(RectF rectF, Canvas canvas, int i, float f) {

        if (type.equals("None")) {
            return;
        }

        if (type.equals("Text")) {

            if (TextUtils.isEmpty(text)) {
                return;
            }

            canvas.save();

            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();

            paint.setTextSize((fontSize > 0 ? fontSize : defaultFontSize) * f);
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setAlpha(transparency);

            float textWidth = paint.measureText(text);

            PathData path = PathData.obtain();

            if (fontSize <= 0) {
                if (mode == 1) {
                    // Auto-fit on the diagonal: a 300x400 rect has diagonal 500; if the text
                    // measures 250 at the default size, f doubles and the text is redrawn at 144,
                    // spanning the diagonal. The int cast truncates the diagonal first.
                    f *= ((int) Math.sqrt(rectF.width() * rectF.width() + rectF.height() * rectF.height()) / textWidth);
                    path.moveTo(rectF.left, rectF.bottom);
                    path.lineTo(rectF.right, rectF.top);
                } else {
                    // Horizontal auto-fit: width 500 and measured text 300 give f about 1.667, so
                    // size 72 becomes 120 and the text fills the width.
                    f *= (rectF.width() / textWidth);
                    path.moveTo(rectF.left, rectF.centerY());
                    path.lineTo(rectF.right, rectF.centerY());
                }
                // Text size is reset from the default, not the current size, so the scale is not
                // applied twice.
                paint.setTextSize(defaultFontSize * f);
            } else if (mode == 1) {
                if (textWidth > ((int) Math.sqrt(rectF.width() * rectF.width() + rectF.height() * rectF.height()))) {
                    // For a square, a diagonal of textWidth needs a side of textWidth/sqrt(2).
                    // With textWidth 600 and width 300: round(424.26)=424, (424-300)*0.5=62, so a
                    // negative inset of 62 grows each side by 62.
                    float inset = -((int) ((Math.round(Math.sqrt(textWidth * textWidth * 0.5f)) - rectF.width()) * 0.5f));
                    rectF.inset(inset, inset);
                }
                path.moveTo(rectF.left, rectF.bottom);
                path.lineTo(rectF.right, rectF.top);
            } else {
                if (textWidth > rectF.width()) {
                    // Text 400 wide in a 300-wide rect gives inset -50, widening the rect to
                    // exactly the text width; the height grows by the same amount.
                    float inset = -((int) ((textWidth - rectF.width()) * 0.5f));
                    rectF.inset(inset, inset);
                }
                path.moveTo(rectF.left, rectF.centerY());
                path.lineTo(rectF.right, rectF.centerY());
            }

            RecordedPath recordedPath = RecordedPath.obtain();
            path.drawTo(recordedPath);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Measured again because the size may have changed above. The horizontal offset
            // centres the text along the path, and half of |ascent+descent| moves the baseline so
            // the glyphs sit centred on the line.
            canvas.drawTextOnPath(text, recordedPath, (path.lengthTo(null) * 0.5f) - (paint.measureText(text) * 0.5f),
                    (Math.abs(fontMetrics.ascent + fontMetrics.descent) * 0.5f), paint);

            // Pooled objects go back to their pools only after drawTextOnPath has used them;
            // restore pairs with the save above.
            recordedPath.recycle();
            path.recycle();

            paint.recycle();

            canvas.restore();

        } else if (type.equals("Image")) {

            // The bitmap is resolved and loaded on every draw. The REPEAT shader tiles it in both
            // directions across the rectangle.
            String resolveRelation = context.resolveRelation(resource);
            Bitmap bitmapImage = null;
            if (!TextUtils.isEmpty(resolveRelation)) {
                bitmapImage = BitmapUtils.loadBitmap(resolveRelation);
            }

            if (bitmapImage != null && !bitmapImage.isRecycled()) {
                canvas.save();
                FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
                paint.setAntiAlias(true);
                paint.setShader(new BitmapShader(bitmapImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(rectF, paint);
                paint.recycle();
                canvas.restore();
            }
        }
    }

    /**
     * Only image watermarks need a path; for text the cached path is left as it was.
     */
    public void resolveImage() {
        if (this.type.equals("Image")) {
            resolvedPath = context.resolveRelation(resource);
        }
    }

    /**
     * Integer attributes go through parseInt, so a non-numeric Transparency, Mode or FontSize
     * throws NumberFormatException. Unknown names are ignored. The image is resolved after the
     * loop, so attribute order does not matter.
     */
    public void readAttributes(XmlPullParser xmlPullParser) {
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            String attributeName = xmlPullParser.getAttributeName(i);

            switch (attributeName) {
                case "Transparency":
                    this.transparency = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                    break;
                case "Res":
                    this.resource = xmlPullParser.getAttributeValue(i);
                    break;
                case "Zoom":
                    // Drops any fraction and clamps: "55.5" becomes 55, an empty value becomes 0
                    // and then 10, and "250" becomes 100.
                    String zoomStr = xmlPullParser.getAttributeValue(i);
                    int indexOfDecimal = zoomStr.indexOf(".");
                    if (indexOfDecimal > 0) {
                        zoomStr = zoomStr.substring(0, indexOfDecimal);
                    }
                    if (TextUtils.isEmpty(zoomStr)) {
                        zoomStr = "0";
                    }
                    this.zoom = Integer.parseInt(zoomStr);
                    if (this.zoom < 10) {
                        this.zoom = 10;
                        break;
                    } else if (this.zoom > 100) {
                        this.zoom = 100;
                        break;
                    } else {
                        break;
                    }
                case "Type":
                    this.type = xmlPullParser.getAttributeValue(i);
                    break;
                case "Mode":
                    this.mode = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                    break;
                case "FontName":
                    this.fontName = xmlPullParser.getAttributeValue(i);
                    break;
                case "FontSize":
                    this.fontSize = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                    break;
                case "Color":
                    this.color = ColorUtils.parseColorString(xmlPullParser.getAttributeValue(i));
                    break;
                case "Text":
                    this.text = xmlPullParser.getAttributeValue(i);
                    break;
                default:
                    break;
            }
        }

        this.resolveImage();

    }

    /**
     * Adds nothing for "None" or for any other unknown type. An image is written only if its
     * resolved file still exists.
     */
    public void writeTo(XmlElement xmlElement) {

        if (this.type.equals("None")) {
            return;
        }

        String str = this.text;
        if (this.type.equals("Text")) {

            XmlElement tagged = XmlElement.createTagged("Watermark");
            xmlElement.addChild(tagged);
            tagged.setAttrString("Type", this.type);
            tagged.setAttrString("FontSize", String.valueOf(this.fontSize));
            tagged.setAttrString("Transparency", String.valueOf(this.transparency));

            // Keeps the last six hex digits, dropping alpha: 0xFF336699 gives "ff336699" and is
            // written as "#336699".
            String hexString = Integer.toHexString(this.color);
            if (hexString.length() > 6) {
                hexString = hexString.substring(hexString.length() - 6);
            }
            tagged.setAttrString("Color", "#" + hexString);
            tagged.setAttrString("FontName", this.fontName);

            tagged.setAttrString("Text", str);
            tagged.setAttrString("Mode", String.valueOf(mode));

        } else if (this.type.equals("Image")) {

            if (TextUtils.isEmpty(this.resolvedPath)) {
                return;
            }

            File file = new File(this.resolvedPath);
            if (!file.exists()) {
                return;
            }

            XmlElement tagged = XmlElement.createTagged("Watermark");
            xmlElement.addChild(tagged);
            tagged.setAttrString("Type", this.type);

            String valueOf = String.valueOf(this.zoom);
            int indexOfDecimal = valueOf.indexOf(".");
            if (indexOfDecimal > 0) {
                valueOf = valueOf.substring(0, indexOfDecimal);
            }

            tagged.setAttrString("Zoom", valueOf);

            // The relation number is read before nextRelId advances it, so Res and the
            // Relationship Id match (for example both rId3). The counter advances even when no
            // relationships element exists.
            this.context.addPendingFile(file.getName());
            String relationId = "rId" + this.context.getRelCounter();
            tagged.setAttrString("Res", relationId);

            if (this.context.getRelationships() != null) {

                XmlElement tagged2 = XmlElement.createTagged("Relationship");
                this.context.getRelationships().addChild(tagged2);

                tagged2.setAttrString("Id", relationId);
                tagged2.setAttrString("Target", "../media/" + file.getName());
            }

            this.context.nextRelId();
        }
    }

    /**
     * Idempotent: an existing "water_mark" group is kept untouched, and type "None" resets it
     * instead. Text gets a square area, while images use the full bound.
     */
    public void addWatermark(DomNode parent, DomNode defs, RectF bound) {
        List<DomNode> foundGroups = parent.findChildrenByIdPrefix("water_mark");
        DomNode findChildByTag = foundGroups.size() > 0 ? foundGroups.get(0) : null;

        if (this.type.equals("None")) {
            if (findChildByTag != null) {
                findChildByTag.reset();
            }
            return;
        }

        if (findChildByTag != null) {
            return;
        }

        DomNode newNodeWithTag = DomNode.newNodeWithTag("g");
        newNodeWithTag.setNodeId("water_mark");
        parent.addChild(newNodeWithTag);

        if (this.type.equals("Text")) {

            // Square area centered on the bounds
            RectF rectF = new RectF(bound);
            // An 800x600 bound gives inset(0, -100), growing the height to 800 for an 800x800
            // square on the same centre.
            if (bound.width() >= bound.height()) {
                rectF.inset(0.0f, (bound.height() - bound.width()) / 2.0f);

            } else {
                rectF.inset((bound.width() - bound.height()) / 2.0f, 0.0f);
            }

            this.addTextPath(newNodeWithTag, rectF);

        } else if (this.type.equals("Image")) {
            this.addPatternImage(newNodeWithTag, defs, bound);
        }
    }

    /**
     * Builds a rect covering the bound, filled with a pattern in the given defs that embeds the
     * image as base64 PNG data. If resolution fails, nothing is added.
     */
    public void addPatternImage(DomNode parent, DomNode defs, RectF bound) {
        this.resolvedPath = context.resolveRelation(resource);
        if (TextUtils.isEmpty(resolvedPath)) {
            return;
        }

        Matrix matrix = new Matrix();

        if (this.mode == 1) {
            // Rotation is about the rect's own centre in local coordinates; the translation
            // afterwards moves it to the bound's position.
            matrix.postRotate(-45.0f, bound.width() / 2.0f, bound.height() / 2.0f);
        }

        matrix.postTranslate(bound.left, bound.top);
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        DomNode rect = DomNode.newNodeWithTag("rect");
        parent.addChild(rect);
        rect.setIdAttribute("id", String.valueOf(SvgIds.nextRectId++));
        rect.setAttribute("x", "0");
        rect.setAttribute("y", "0");
        rect.setAttribute("width", String.valueOf(bound.width()));
        rect.setAttribute("height", String.valueOf(bound.height()));

        // Android stores values as [scaleX, skewX, transX, skewY, scaleY, transY, ...], while SVG
        // matrix(a b c d e f) wants scaleX, skewY, skewX, scaleY, transX, transY, hence the order
        // 0,3,1,4,2,5.
        rect.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3]
                + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");

        if (transparency > 0 && transparency <= 128) {
            rect.setAttribute("opacity", "0.5");
        }

        int[] imageSize = new int[2];
        BitmapUtils.getImageSize(this.resolvedPath, imageSize);

        // Tile size is the image size scaled by the zoom percentage: a 200x100 image at zoom 50
        // gives a 100x50 tile.
        int width = Math.round(imageSize[0] * zoom * 0.01f);
        int height = Math.round(imageSize[1] * zoom * 0.01f);

        Bitmap bitmap = BitmapUtils.loadBitmap(this.resolvedPath);
        if (bitmap != null) {

            // The PNG bytes are taken before the bitmap is recycled. If loading fails, the rect is
            // left without a fill.
            byte[] bMPByteArray = BitmapUtils.toPngBytes(bitmap);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            DomNode pattern = DomNode.newNodeWithTag("pattern");
            // The static counters give each call a distinct pattern and image id, which the rect's
            // fill url refers to.
            pattern.setIdAttribute("id", "pat" + ConnectorPainter.patternCounter++);
            defs.addChild(pattern);

            DomNode image = DomNode.newNodeWithTag("image");
            pattern.addChild(image);

            image.setIdAttribute("id", "image" + ConnectorPainter.imageCounter++);
            image.setIdAttribute("width", String.valueOf(width));
            image.setIdAttribute("height", String.valueOf(height));
            image.setIdAttribute("xlink:href", "data:image/png;base64," + Base64.encodeToString(bMPByteArray, 0));

            pattern.setAttribute("patternUnits", "userSpaceOnUse");
            pattern.setAttribute("width", String.valueOf(width));
            pattern.setAttribute("height", String.valueOf(height));

            rect.setAttribute("fill", "url(#" + pattern.getAttribute("id") + ")");
        }

    }

    /**
     * Uses the same rect, transform and opacity rules as addPatternImage, but reads only the
     * image's dimensions and decodes no bitmap.
     */
    public void addWatermarkImage(DomNode parent, RectF bournd) {

        this.resolvedPath = this.context.resolveRelation(this.resource);
        if (TextUtils.isEmpty(this.resolvedPath)) {
            return;
        }

        Matrix matrix = new Matrix();
        if (this.mode == 1) {
            matrix.postRotate(-45.0f, bournd.width() / 2.0f, bournd.height() / 2.0f);
        }

        matrix.postTranslate(bournd.left, bournd.top);
        float[] values = new float[9];
        matrix.getValues(values);

        DomNode node = DomNode.newNodeWithTag("rect");
        parent.addChild(node);
        node.setIdAttribute("id", String.valueOf(SvgIds.nextRectId++));
        node.setAttribute("x", "0");
        node.setAttribute("y", "0");
        node.setAttribute("width", String.valueOf(bournd.width()));
        node.setAttribute("height", String.valueOf(bournd.height()));
        node.setAttribute("transform", "matrix(" + values[0] + " " + values[3] + " " + values[1] + " " + values[4] + " " + values[2] + " " + values[5] + ")");

        if (this.transparency > 0 && this.transparency <= 128) {
            node.setAttribute("opacity", "0.5");
        }

        int[] outDimensions = new int[2];
        BitmapUtils.getImageSize(this.resolvedPath, outDimensions);
        int width = Math.round((outDimensions[0] * this.zoom) * 0.01f);
        int height = Math.round((outDimensions[1] * this.zoom) * 0.01f);

        DomNode patternNode = DomNode.newNodeWithTag("pattern");
        // This pattern uses a fixed id in the shared SvgIds.defsElement and links to the file path
        // instead of embedding the image.
        patternNode.setIdAttribute("id", "watermark-pattern");

        SvgIds.defsElement.addChild(patternNode);

        DomNode imageNode = DomNode.newNodeWithTag("image");
        patternNode.addChild(imageNode);
        imageNode.setIdAttribute("id", "watermark-pattern-image");
        imageNode.setAttribute("xlink:href", this.resolvedPath);

        patternNode.setAttribute("patternUnits", "userSpaceOnUse");
        patternNode.setAttribute("width", String.valueOf(width));
        patternNode.setAttribute("height", String.valueOf(height));

        imageNode.setAttribute("width", String.valueOf(width));
        imageNode.setAttribute("height", String.valueOf(height));

        node.setAttribute("fill", "url(#" + patternNode.getAttribute("id") + ")");
    }

    /**
     * Newlines are removed so the text lays out as one run along a single path. Font sizing and
     * the inset of rectF follow draw, but without a caller scale factor; scale stays 1 unless
     * auto-fit computes it, and buildStyle receives it.
     */
    public void addTextPath(DomNode svgElement, RectF rectF) {

        if (TextUtils.isEmpty(this.text)) {
            return;
        }

        String str = this.text;

        if (!TextUtils.isEmpty(str)) {
            str = str.replace("\n", "");
        }

        if (rectF != null) {

            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();

            paint.setTextSize(fontSize > 0 ? fontSize : defaultFontSize);

            float textWidth = paint.measureText(str);
            PathData path = PathData.obtain();

            float scale = 1;
            if (fontSize > 0) {
                if (mode == 1) {
                    if (textWidth > (int) Math.sqrt(rectF.width() * rectF.width() + rectF.height() * rectF.height())) {
                        float inset = -((int) ((Math.round(Math.sqrt(textWidth * textWidth * 0.5f)) - rectF.width()) * 0.5f));
                        rectF.inset(inset, inset);
                    }
                    path.moveTo(rectF.left, rectF.bottom);
                    path.lineTo(rectF.right, rectF.top);
                } else {
                    if (textWidth > rectF.width()) {
                        float inset = -((int) ((textWidth - rectF.width()) * 0.5f));
                        rectF.inset(inset, inset);
                    }
                    path.moveTo(rectF.left, rectF.centerY());
                    path.lineTo(rectF.right, rectF.centerY());
                }
            } else {
                if (mode == 1) {
                    // Diagonal auto-fit: text 250 wide on a 500 diagonal gives scale 2, and
                    // textWidth is measured again at the new size for centring below.
                    scale = (int) Math.sqrt(rectF.width() * rectF.width() + rectF.height() * rectF.height()) / textWidth;
                    path.moveTo(rectF.left, rectF.bottom);
                    path.lineTo(rectF.right, rectF.top);
                } else {
                    scale = rectF.width() / textWidth;
                    path.moveTo(rectF.left, rectF.centerY());
                    path.lineTo(rectF.right, rectF.centerY());
                }
                paint.setTextSize(defaultFontSize * scale);
                textWidth = paint.measureText(str);
            }

            PathBuilder builder = PathBuilder.obtain();
            path.toSubpaths(builder);

            // The first subpath's length is the line's length, used to centre the text.
            PathInfo pathData = builder.firstSubpath();
            DecimalFormat englishDecimalFormat = TextUtil.getEnglishDecimalFormat("0.#");

            DomNode node = DomNode.newNodeWithTag("path");
            // The invisible path carries the geometry that the textPath element follows.
            node.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));

            node.setAttribute("d", SvgIds.pathData(path, 0));
            node.setAttribute("fill", "none");
            node.setAttribute("stroke", "none");

            svgElement.addChild(node);
            path.recycle();

            DomNode node2 = DomNode.newNodeWithTag("text");
            node2.setAttribute("id", String.valueOf(SvgIds.textIdSeq++));
            svgElement.addChild(node2);

            DomNode node3 = DomNode.newNodeWithTag("textPath");
            node3.setAttribute("id", String.valueOf(SvgIds.textPathIdSeq++));
            node3.setAttribute("xlink:href", "#" + node.getNodeId());
            node2.addChild(node3);

            String buildStyle = this.buildStyle(scale);

            if (!TextUtils.isEmpty(buildStyle)) {
                node2.setAttribute("style", buildStyle);
            }

            // No lower bound here, so a transparency of 0 also gives opacity 0.5.
            if (this.transparency <= 128) {
                node2.setAttribute("opacity", "0.5");
            }

            // Per-character x positions, centering the text along the path
            float x = (pathData.getLength() - textWidth) * 0.5f;
            StringBuilder sb = new StringBuilder();

            for (int index = 0; index < str.length(); index++) {
                float measureText = paint.measureText(str.substring(index, index + 1));
                sb.append(englishDecimalFormat.format(x));
                if (index != str.length() - 1) {
                    sb.append(" ");
                }
                x += measureText;
            }

            DomNode node4 = DomNode.newNodeWithTag("tspan");
            node4.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
            node3.addChild(node4);
            node4.setEscapedText(str);

            node4.setAttribute("x", sb.toString());
            // With ascent -60 and descent 15 this is 22.5, moving the baseline down so the glyphs
            // centre on the path.
            node4.setAttribute("dy", String.valueOf((-paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * 0.5f));

            paint.recycle();

            builder.release();
        }
    }

    /**
     * Builds the inline CSS for the text element. With color 0xFF336699 and transparency 100, the
     * fill is rgba(51,102,153,127.5), because the alpha channel stays on the 0..255 scale
     * multiplied by 0.5.
     */
    public String buildStyle(float scale) {
        String rgba;
        String str;
        StringBuilder sb = new StringBuilder();

        float alpha = 1;
        if (this.transparency > 0 && this.transparency <= 128) {
            alpha = 0.5f;
        }

        rgba = "rgba(" + Color.red(this.color) + "," + Color.green(this.color)
                + "," + Color.blue(this.color) + "," + (Color.alpha(this.color) * alpha) + ")";

        str = "fill:" + rgba + ";";
        sb.append(str);

        StringBuilder sb2 = new StringBuilder();

        sb2.append("font-size:");
        // The ternary mixes int and float, so the value is printed as a float: fontSize 40 gives
        // "40.0px", and auto-fit with scale 1.5 gives "108.0px".
        sb2.append(String.valueOf(fontSize > 0 ? fontSize : defaultFontSize * scale));
        sb2.append("px;");

        sb.append(sb2.toString());

        if (!TextUtils.isEmpty(this.fontName)) {
            sb.append("font-family:" + this.fontName + ";");
        }

        return sb.toString();
    }

    /**
     * Same group logic as addWatermark, but images go through addWatermarkImage, which writes its
     * pattern into SvgIds.defsElement rather than a caller-supplied defs node.
     */
    public void updateWatermark(DomNode svgElement, RectF rectF) {
        List<DomNode> findChildrenByIdPrefix = svgElement.findChildrenByIdPrefix("water_mark");
        DomNode node = findChildrenByIdPrefix.size() > 0 ? findChildrenByIdPrefix.get(0) : null;

        if (this.type.equals("None")) {
            if (node != null) {
                node.reset();
            }
            return;
        }

        if (node != null) {
            return;
        }

        DomNode newNodeWithTag = DomNode.newNodeWithTag("g");
        newNodeWithTag.setNodeId("water_mark");
        svgElement.addChild(newNodeWithTag);

        if (this.type.equals("Text")) {
            RectF rectF2 = new RectF(rectF);
            if (rectF.width() >= rectF.height()) {
                rectF2.inset(0.0f, (rectF.height() - rectF.width()) / 2.0f);
            } else {
                rectF2.inset((rectF.width() - rectF.height()) / 2.0f, 0.0f);
            }
            this.addTextPath(newNodeWithTag, rectF2);
        } else if (this.type.equals("Image")) {
            this.addWatermarkImage(newNodeWithTag, rectF);
        }

    }
}
