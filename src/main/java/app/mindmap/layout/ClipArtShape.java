/*
 * Shows an SVG image file as a diagram shape, linked to the document through a resource id ("rId"
 * plus a number) and a file path. The path and id come from XML parsing, the binary object
 * (loadResourceIndex), importSvgFile or a copy, and writeXml and toObject write them back out.
 * Drawing, overlay drawing and both SVG export paths render the file into picture on first use and
 * keep it. Rasterised exports and flagged drawing also keep cachedBitmap. Children are handled
 * before the image and the text after it, so the image sits above its children and below its text.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;

import app.analytics3.AppController;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.TextUtil;
import app.file.FileHelper;
import app.file2.util.MapFileUtils;
import app.edit.command.ActionManager;
import app.sector.geom.ScreenScale;
import app.format.types.ElementId;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClipArtShape extends DiagramShape {
    /**
     * Key into the document's relations and resources, always built as "rId" followed by a number.
     * An empty value means no resource is linked.
     */
    public String resourceId = "";
    /**
     * Image file path. A blank path means the shape has no image, so hit testing falls back to the
     * children and every draw or export step skips the picture.
     */
    public String resourcePath = "";
    /**
     * Rendered lazily from resourcePath by each draw or export method. A failed load leaves it
     * null, so the next call tries again.
     */
    public Picture picture = null;
    /**
     * Raster copy of picture, built either by flagged drawing (at the shape's size) or by
     * onPropsChanged (at the picture's size). Whichever builds it first fixes its size, and the
     * bitmap is reused until it is recycled.
     */
    public Bitmap cachedBitmap = null;
    /**
     * reused draw rect, avoids allocating one on every draw
     */
    public final RectF pictureBounds = new RectF();

    public ClipArtShape(Context context) {
        super(context);
        // Assigned after the base constructor, so this shape always carries the clip-art type id
        // whatever the base sets.
        shapeType = ElementId.ID4_ClipArt;
    }

    @Override
    public boolean containsPoint(PointF point) {
        if (document == null)
            return false;
        // Shapes locked for editing are never hit.
        if (isEditLocked(false))
            return false;
        RectF rect = new RectF(getBounds());
        rect.offsetTo(0, 0);

        Matrix rootMatrix = new Matrix();
        getRootMatrix(rootMatrix);
        rootMatrix.mapRect(rect);

        if (!rect.contains(point.x, point.y))
            return false;

        // With an image, any point inside the mapped rectangle counts as a hit, including
        // transparent parts of the SVG.
        if (!TextUtil.isBlank(resourcePath))
            return true;

        // Without an image, only points on a child count, so empty parts of the rectangle let
        // touches pass through.
        for (int i = 0; i < getChildren().size(); i++) {
            DiagramShape diagram = this.getChildren().get(i).asDiagramShape();
            if (diagram != null && diagram.containsPoint(point))
                return true;
        }

        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        for (Shape child : this.children) {
            if (child != null && child.asDiagramShape() != null && !child.asDiagramShape().hasFlag(256))
                child.asDiagramShape().drawOverlay(canvas);
        }

        if (picture == null) {
            try {
                SVG svgDocument = BitmapUtils.loadSvg(resourcePath);
                if (svgDocument != null)
                    picture = svgDocument.renderToPicture();
            } catch (IOException ignored) {
            }
        }

        if (picture != null) {
            canvas.drawPicture(picture, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()));
        }
    }

    @Override
    public void finishMove(PointF from, PointF to) {
        if (document == null)
            return;
        if (this.handleTouch(from))
            return;

        if (getParent() == this.document) {
            ActionManager.notifyShapeChanged(this, 2);
            super.finishMove(from, to);
        }
    }

    @Override
    public void readExtra(BackgroundController doc, KWObject cls, int type, ElementId elementId) {
        loadResourceIndex(doc, cls);
        super.readExtra(doc, cls, type, elementId);
        updateBounds(false);
    }

    @Override
    public boolean parseChildShape(XmlPullParser parser, String startTagName, int flag) {
        try {
            while (true) {
                boolean bReadProps = true;
                if (parser.getEventType() == XmlPullParser.END_TAG &&
                        startTagName.equals(parser.getName()))
                    break;

                if (parser.getEventType() == XmlPullParser.START_TAG &&
                        parser.getName() != null) {
                    if ("Data".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("Res".equals(parser.getAttributeName(i))) {
                                resourceId = parser.getAttributeValue(i);
                                if (!TextUtils.isEmpty(resourceId) && document != null) {
                                    resourcePath = document.getDocumentModel().getRelationTargets().get(resourceId);
                                }
                            } else if ("ResPath".equals(parser.getAttributeName(i))) {
                                String resPath = parser.getAttributeValue(i);
                                // Skips only this attribute, so a path outside the work dir leaves
                                // resourcePath and resourceId unchanged.
                                if (!isInWorkDir(resPath))
                                    continue;
                                resourcePath = resPath;
                                if (document != null) {
                                    // The extension keeps its dot, so "…/a.svg" becomes "<media
                                    // dir><millis>.svg", a new file name for each import.
                                    int index = resourcePath.lastIndexOf(".");
                                    String extend = resourcePath.substring(index);
                                    String mediaPath = MapFileUtils.getMediaDir(document.getDocumentModel().getCloudFile()) + System.currentTimeMillis() + extend;

                                    FileHelper.copyFileSilently(resourcePath, mediaPath);
                                    resourcePath = mediaPath;
                                    // Registers the copied file as relation type 1 and builds the
                                    // id from the returned number.
                                    resourceId = "rId" + document.getDocumentModel().addRelation(resourcePath, 1);
                                }
                            }
                        }
                    }

                    super.parseChildShape(parser, parser.getName(), flag);
                    // After the delegated call, the parser is advanced here only when the current
                    // name is Shape. Events that are not start tags are always advanced.
                    bReadProps = "Shape".equals(parser.getName());
                }

                if (bReadProps)
                    parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. For a work dir of /data/work,
     * the path /data/work/../x becomes /data/x and is rejected. The separator suffix stops
     * /data/work2 from matching. An empty path or an IOException gives false.
     */
    private static boolean isInWorkDir(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        try {
            String base = new File(FileUtils.getWorkDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void writeXml(XmlElement element, int flags) {
        super.writeXml(element, flags);

        String src = resolvePath(document.getDocumentModel());
        if (TextUtils.isEmpty(src))
            return;
        File file = new File(src);
        if (!file.exists())
            return;

        int export = flags;
        // archive export: copy the resource into the work dir and reference it by path
        if ((export & 0x20000) != 0) {
            int index = src.lastIndexOf(".");
            // Here the extension is taken without its dot and the dot is added back in name,
            // giving e.g. "<millis>.svg".
            String extend = src.substring(index+1);

            String name = System.currentTimeMillis() + "."+extend;
            String name2 = FileUtils.getWorkDir() + name;
            FileUtils.copyFile(src, name2);

            XmlElement el = XmlElement.createTagged("Data");
            element.addChild(el);
            el.setAttrString("ResPath", name2);
        }
    }

    @Override
    public void toObject(BackgroundController doc, KWObject cls, int exportType) {
        super.toObject(doc, cls, exportType);

        String scrPath = resolvePath(doc);
        if (TextUtils.isEmpty(scrPath))
            return;
        File file = new File(scrPath);
        if (!file.exists())
            return;

        doc.getRelationTargets().put(resourceId, scrPath);
        doc.addPendingFile(file.getName());
        int id = doc.addResource(file.getName());
        cls.setResIdx(id);
    }

    @Override
    public ClipArtShape copyShape(int flag) {
        Shape shape = super.copyShape(flag);
        if (shape == null)
            return null;

        ClipArtShape image = shape.asImage();
        if (image == null)
            return null;

        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourcePath)) {
            if ((flag & 4) != 0) {
                image.resourceId = this.resourceId;
                image.resourcePath = this.resourcePath;
                image.picture = this.picture;
            } else {
                copyResourceFile(this, image);
            }
        }

        return image;
    }

    @Override
    public void onPropsChanged(DomNode parent, DomNode defs, int exportType) {
        DecimalFormat instance = TextUtil.getEnglishDecimalFormat("0.##");
        DecimalFormat instance2 = TextUtil.getEnglishDecimalFormat("0.#");

        DomNode group = DomNode.newNodeWithTag("g");
        parent.addChild(group);

        float[] matrixv = new float[9];
        Matrix matrix = new Matrix();
        // Outside a page, clip and shape items use the root matrix shifted by the document bounds
        // from getBoundsFor(15). This puts the bounds' top-left at ConnectorPainter.margin. For
        // example, bounds left -40 with margin 10 shift x by 50.
        if (!isInPage() && isClipOrShape()) {
            getRootMatrix(matrix);
            RectF bounds = document.getBoundsFor(15);
            float x = -bounds.left + ConnectorPainter.margin;
            float y = -bounds.top + ConnectorPainter.margin;
            matrix.postTranslate(x, y);
        } else {
            matrix.set(this.matrix);
        }

        matrix.getValues(matrixv);
        String transform;
        // Android stores the matrix as [scaleX, skewX, transX, skewY, scaleY, transY], so SVG's
        // a,b,c,d,e,f order reads indices 0,3,1,4,2,5. Without scale or skew only translate is
        // written. For example, a translation of 12.345 is written as "translate(12.35,…)" with
        // the "0.##" pattern.
        if (matrixv[0] != 1 ||
                matrixv[1] != 0 ||
                matrixv[3] != 0 ||
                matrixv[4] != 1) {
            transform = TextUtil.formatEnglish("matrix(%s,%s,%s,%s,%s,%s)",
                    instance.format(matrixv[0]),
                    instance.format(matrixv[3]),
                    instance.format(matrixv[1]),
                    instance.format(matrixv[4]),
                    instance2.format(matrixv[2]),
                    instance2.format(matrixv[5]));
        } else {
            transform = TextUtil.formatEnglish("translate(%s,%s)",
                    instance.format(matrixv[2]),
                    instance.format(matrixv[5]));
        }
        group.setIdAttribute("transform", transform);

        // Children are exported with bit 4 added to the caller's export type.
        int childExportType = exportType | 4;
        if (textHolder != null)
            textHolder.writeText(group);
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++)
            children.get(i).onPropsChanged(group, defs, childExportType);

        if (TextUtil.isBlank(resourcePath))
            return;
        if (picture == null) {
            try {
                SVG svgDocument = BitmapUtils.loadSvg(resourcePath);
                if (svgDocument != null)
                    picture = svgDocument.renderToPicture();
            } catch (IOException ignored) {
            }
        }
        if (picture == null)
            return;
        // This counter is static and shared by every shape, so each exported image gets the next
        // number (image1, image2, …) until the counter is reset elsewhere.
        ConnectorPainter.imageCounter++;

        DomNode node = DomNode.newNodeWithTag("use");
        group.addChild(node);
        // The use element carries the shape's rounded size, and the symbol's image fills it
        // because of the 100% size and preserveAspectRatio none.
        String width = String.valueOf(Math.round(getWidthValue()));
        String height = String.valueOf(Math.round(getHeightValue()));
        node.setIdAttribute("x", String.valueOf(0));
        node.setIdAttribute("y", String.valueOf(0));
        node.setIdAttribute("width", width);
        node.setIdAttribute("height", height);
        String imageId = TextUtil.formatEnglish("image%d", ConnectorPainter.imageCounter);
        node.setIdAttribute("xlink:href", "#" + imageId);

        node = DomNode.newNodeWithTag("symbol");
        group.addChild(node);
        node.setIdAttribute("id", imageId);
        DomNode node2 = DomNode.newNodeWithTag("image");
        node.addChild(node2);
        // A bitmap already built by flagged drawing at the shape's size is reused here as is.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            int maxSize = 1000;
            int width2 = picture.getWidth();
            int height2 = picture.getHeight();
            maxSize = Math.max(Math.max(maxSize, width2), height2);
            if (width2 > maxSize || height2 > maxSize) {
                if (width2 > height2) {
                    height2 = height2 * maxSize / width2;
                    width2 = maxSize;
                } else {
                    width2 = width2 * maxSize / height2;
                    height2 = maxSize;
                }
            }
            // ARGB_4444 keeps the alpha channel at half the memory of ARGB_8888.
            cachedBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(cachedBitmap);
            Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawPicture(picture, rect);
        }
        // Base64.DEFAULT inserts line breaks into the encoded text, which end up inside the data
        // URI.
        String value = "data:image/png;base64," + Base64.encodeToString(BitmapUtils.toPngBytes(cachedBitmap), Base64.DEFAULT);
        node2.setIdAttribute("xlink:href", value);
        node2.setIdAttribute("width", "100%");
        node2.setIdAttribute("height", "100%");
        node2.setIdAttribute("preserveAspectRatio", "none");
    }

    @Override
    public ClipArtShape clone() {
        Shape shape = super.clone();
        ClipArtShape image = shape.asImage();
        if (image == null)
            return this;

        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourcePath))
            copyResourceFile(this, image);

        return image;
    }

    /**
     * Children are drawn first (skipping any with flag 256), then the picture, then the text on
     * top. The picture goes into pictureBounds (0,0,getWidth,getHeight) under the root matrix,
     * followed by the view matrix when that is not identity.
     */
    @Override
    public void draw(Canvas canvas, int state) {
        if (!canDraw(state))
            return;

        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) != null && children.get(i).asDiagramShape() != null && !children.get(i).asDiagramShape().hasFlag(256))
                children.get(i).asDiagramShape().draw(canvas, state);
        }

        if (TextUtil.isBlank(resourcePath) == false) {
            if (picture == null) {
                try {
                    SVG svgDocument = BitmapUtils.loadSvg(resourcePath);
                    if (svgDocument != null)
                        picture = svgDocument.renderToPicture();
                } catch (IOException ignored) {
                }
            }

            if (picture != null) {
                float width = getWidth();
                float height = getHeight();
                pictureBounds.set(0, 0, width, height);

                Matrix rootMatrix = new Matrix();
                getRootMatrix(rootMatrix);
                if (!document.viewMatrix.isIdentity())
                    rootMatrix.postConcat(document.getViewMatrix());

                Topic topic = null;
                if (parent != null) {
                    topic = parent.asListener();
                }
                // in a sector layout, rotate the clip art so it stays upright
                if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
                    float[] floats = new float[1];
                    topic.computeSectorAngle(floats, false, new PointF());
                    // Angles within 1 degree leave the matrix alone. Otherwise the angle is folded
                    // so the art is not upside down. For example, -120 becomes 60, 135 becomes
                    // -45, and 200 becomes 380, which is the same rotation as 20.
                    if (Math.abs(floats[0]) > 1) {
                        if (floats[0] >= -180 && floats[0] <= -90 ||
                                floats[0] >= 180) {
                            floats[0] += 180;
                        } else if (floats[0] < 180 && floats[0] > 90) {
                            floats[0] -= 180;
                        }

                        // The matrix is rebuilt as a rotation about the shape's centre, then the
                        // old scale, then the old translation. Any skew or rotation already in the
                        // root matrix is dropped.
                        float[] matrixv = new float[9];
                        rootMatrix.getValues(matrixv);
                        rootMatrix.reset();
                        rootMatrix.postRotate(floats[0], getWidth() / 2, getHeight() / 2);
                        rootMatrix.postScale(matrixv[0], matrixv[4]);
                        rootMatrix.postTranslate(matrixv[2], matrixv[5]);
                    }
                }

                canvas.save();
                canvas.concat(rootMatrix);

                // Flagged shapes draw through a bitmap at alpha 80 of 255. The bitmap is sized
                // from the shape when first built and reused afterwards, so a later resize only
                // stretches it into pictureBounds. The pooled paint must be recycled after use.
                if (isFlagged()) {
                    FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
                    paint.setAntiAlias(true);
                    if (isFlagged())
                        paint.setAlpha(80);

                    if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                        cachedBitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_4444);

                        Canvas canvas2 = new Canvas(cachedBitmap);
                        Rect rect = new Rect(0, 0, canvas2.getWidth(), canvas2.getHeight());
                        canvas2.drawPicture(picture, rect);
                    }
                    Rect srcRec = new Rect(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
                    canvas.drawBitmap(cachedBitmap, srcRec, pictureBounds, paint);
                    paint.recycle();
                } else {
                    canvas.drawPicture(picture, pictureBounds);
                }
                canvas.restore();
            }
        }

        // Text is skipped when state bit 4 is set, and is drawn under the export matrix whenever
        // that matrix is not identity.
        if (textHolder != null && !textHolder.isTextEmpty() && (state & 4) == 0) {
            if (ScreenScale.getDensity() > 1 && (state & 0x40) > 0) {
                canvas.save();

                if (!document.exportMatrix.isIdentity())
                    canvas.concat(document.exportMatrix);

                textHolder.drawLayouts(canvas, state);

                canvas.restore();
            } else {
                if (!document.exportMatrix.isIdentity()) {
                    canvas.save();
                    canvas.concat(document.exportMatrix);
                    textHolder.drawLayouts(canvas, state);
                    canvas.restore();
                } else {
                    textHolder.drawLayouts(canvas, state);
                }
            }
        }
    }

    /**
     * Uses this shape's document and resourcePath, but resolves the source from ori.resourceId.
     * The copy goes next to the source with a timestamp name and the same extension, e.g.
     * /m/a/12.svg becomes /m/a/<millis>.svg, and cur gets a new resource id for it. Nothing
     * changes if the source or the copy is missing.
     */
    public final void copyResourceFile(ClipArtShape ori, ClipArtShape cur) {
        BackgroundController document = this.document.getDocumentModel();
        if (document == null)
            return;

        if (TextUtil.isBlank(resourcePath))
            return;

        String src = document.resolveRelation(ori.resourceId);
        if (TextUtils.isEmpty(src))
            return;
        File file = new File(src);
        if (!file.exists())
            return;

        int index = src.lastIndexOf(File.separator);
        int idx2 = src.lastIndexOf(".");
        String path = src.substring(0, index);
        String extend = src.substring(idx2);
        String mediaPath = path + File.separatorChar + System.currentTimeMillis() + extend;

        FileHelper.copyFileSilently(src, mediaPath);

        file = new File(mediaPath);
        if (!file.exists())
            return;

        cur.resourceId = "rId" + document.addResource(file.getName());
        cur.resourcePath = mediaPath;
    }

    @Override
    public void onFlagsChanged(int enableFlagDR) {
        if (!canDraw(enableFlagDR)) {
            this.document.removedIds.append(getId(), this.parent.getId());
            return;
        }

        if ((enableFlagDR & 4) != 0) {
            return;
        }

        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) != null && children.get(i).asDiagramShape() != null && !children.get(i).asDiagramShape().hasFlag(256)) {
                // Each child's props are cleared and regenerated before being added, so repeated
                // calls do not pile up stale nodes.
                children.get(i).props.reset();
                children.get(i).asDiagramShape().onFlagsChanged(enableFlagDR);
                props.addChild(children.get(i).props);
            }
        }

        if (TextUtil.isBlank(resourcePath) == false) {
            if (picture == null) {
                try {
                    SVG svgDocument = BitmapUtils.loadSvg(resourcePath);
                    if (svgDocument != null)
                        picture = svgDocument.renderToPicture();
                } catch (IOException ignored) {
                }
            }

            if (picture != null) {
                float width = getWidth();
                float height = getHeight();
                pictureBounds.set(0, 0, width, height);

                Matrix rootMatrix = new Matrix();
                getRootMatrix(rootMatrix);

                float[] floats = new float[9];
                rootMatrix.getValues(floats);

                Topic topic = null;
                if (parent != null)
                    topic = parent.asListener();
                if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
                    float[] floats2 = new float[1];
                    topic.computeSectorAngle(floats2, false, new PointF());
                    // Uses the same angle folding and matrix rebuild as draw, then reads the
                    // values back so the transform written below includes the rotation.
                    if (Math.abs(floats2[0]) > 1){
                        if (floats2[0] >= -180 && floats2[0] <= -90 ||
                                floats2[0] >= 180) {
                            floats2[0] += 180;
                        } else if (floats2[0] < 180 && floats2[0] > 90) {
                            floats2[0] -= 180;
                        }

                        rootMatrix.getValues(floats);
                        rootMatrix.reset();
                        rootMatrix.postRotate(floats2[0], getWidth() / 2, getHeight() / 2);
                        rootMatrix.postScale(floats[0], floats[4]);
                        rootMatrix.postTranslate(floats[2], floats[5]);
                        rootMatrix.getValues(floats);
                    }
                }

                DomNode domNode = DomNode.newNodeWithTag("image");
                // Flagged shapes are exported at opacity 0.3.
                if (isFlagged())
                    domNode.setAttribute("opacity", "0.3");

                int[] sizes = new int[2];
                BitmapUtils.getImageSize(resourcePath, sizes);

                // Float concatenation writes values such as "1.0". The order 0,3,1,4,2,5 matches
                // SVG's a b c d e f.
                props.setAttribute("transform", "matrix(" + floats[0] + " " + floats[3] + " "
                        + floats[1] + " " + floats[4] + " "
                        + floats[2] + " " + floats[5] + ")");

                // After the reset the image's own transform is always "matrix(1.0 0 0 1.0 0.0
                // 0.0)", so all placement comes from the props transform.
                for (int i = 0; i < 9; i++)
                    floats[i] = 0;
                floats[0] = 1;
                floats[4] = 1;

                // SvgIds.imageIdSeq is shared by all shapes, so each image gets the next id.
                domNode.setAttribute("id", String.valueOf(SvgIds.imageIdSeq++));
                domNode.setAttribute("x", String.valueOf(0));
                domNode.setAttribute("y", String.valueOf(0));
                domNode.setAttribute("width", String.valueOf(getWidth()));
                domNode.setAttribute("height", String.valueOf(getHeight()));
                domNode.setAttribute("transform", "matrix(" + floats[0] + " "
                        + "0 0 " + floats[4] + " "
                        + floats[2] + " " + floats[5] + ")");
                // The href is the file path itself, not embedded data as in onPropsChanged.
                domNode.setAttribute("xlink:href", resourcePath);

                props.addChild(domNode);
            }
        }

        if (textHolder != null && !textHolder.isTextEmpty() && (enableFlagDR & 4) == 0){
            textHolder.writeSvgText(props, false);
        }
    }

    /**
     * Converts the path with toCachePath and stores the result back into resourcePath when it
     * differs, so later calls already start from the converted path.
     */
    public String resolvePath(BackgroundController doc) {
        String fullPath = resolvePathFor(doc, resourcePath);
        if (fullPath.equals(resourcePath) == false)
            resourcePath = fullPath;
        return fullPath;
    }

    public String resolvePathFor(BackgroundController doc, String path) {
        return doc.toCachePath(path);
    }

    /**
     * Reads back the index stored by toObject. A missing index, or one absent from the
     * relationships, leaves both fields unchanged.
     */
    public void loadResourceIndex(BackgroundController doc, KWObject cls) {
        if (cls._getResIdx() == null)
            return;
        int index = (int) cls.getResIdx();
        if (doc.getResources().getRelationships().indexOfKey(index) < 0)
            return;

        resourceId = "rId" + index;
        resourcePath = doc.getResources().getRelationships().get(index);
    }

    /**
     * Copies the file into the media dir under a timestamp name, registers it as a resource, and
     * clears picture so the next draw loads the new file. The dimensions are then read through
     * SVG.getFromAsset with the same path from the application's assets. The id and path are
     * already updated when a copy or parse error is rethrown as RuntimeException.
     */
    public void importSvgFile(String path, int image_ref_size) {
        BackgroundController document = this.document.getDocumentModel();
        if (document == null)
            return;

        String mediaPath = MapFileUtils.getMediaDir(this.document.getDocumentModel().getCloudFile());
        File dir = new File(mediaPath);
        if (!dir.exists()) {
            // Returns without any change if the media dir cannot be created.
            boolean madeDir = dir.mkdirs();
            if (!madeDir)
                return;
        }
        mediaPath += System.currentTimeMillis() + ".svg";

        try {
            FileUtils.copyFileOrThrow(path, mediaPath);
            File file = new File(mediaPath);
            if (!file.exists())
                return;
            int id = document.addResource(file.getName());

            resourcePath = mediaPath;
            resourceId = "rId" + id;
            picture = null;

            SVG svg = SVG.getFromAsset(AppController.getApplication().getAssets(), path);
            {
                // fit the longer side into image_ref_size, keeping the aspect ratio
                int width;
                int height;
                // image_ref_size is lowered to the longer side when that side is smaller, so the
                // image is never enlarged. With width 400, height 200 and 300 this gives 300 by
                // ceil(200/400*300)=150; with width 100, height 50 and 300 it gives 100 by 50.
                if (svg.getDocumentWidth() > svg.getDocumentHeight()) {
                    if (svg.getDocumentWidth() < image_ref_size)
                        image_ref_size = (int) Math.ceil(svg.getDocumentWidth());

                    width = image_ref_size;
                    height = (int) Math.ceil(svg.getDocumentHeight() * 1. / svg.getDocumentWidth() * image_ref_size);
                } else {
                    if (svg.getDocumentHeight() < image_ref_size)
                        image_ref_size = (int) Math.ceil(svg.getDocumentHeight());

                    height = image_ref_size;
                    width = (int) Math.ceil(svg.getDocumentWidth() * 1. / svg.getDocumentHeight() * image_ref_size);
                }

                setWidth(width);
                setHeight(height);
                updateMatrix();
                updateBounds(false);
            }
        } catch (SVGParseException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ClipArtShape asImage() {
        return this;
    }
}
