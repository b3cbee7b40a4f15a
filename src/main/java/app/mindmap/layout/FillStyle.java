/*
 * Describes how a shape or background is filled (none, solid colour, linear, radial or rectangle
 * gradient, hatch pattern or texture image) and moves that description between several forms: the
 * document's GradientFill table, XML elements, a flat int/float run and Android Paint shaders.
 * Loading and saving go through loadFromFill/toFillId, parseFill/writeXml and readFrom/serialize,
 * which all read or fill the same fields. Drawing builds a shader or colour from those fields on a
 * pooled paint and then draws the path. Image paths are kept as relation ids and resolved through
 * PageManager's current page, so texture work only finds files while a page is current.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.kiwi.KWShapeFormat;

import app.editor.control.GradientBitmap;
import app.editor.control.TilePattern;
import app.edit.command.TextRunState;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.format.types.FillType;
import app.office.style.GradientFill;
import app.pool.ObjectPool;
import app.pool.ObjectPools;
import app.pool.factory.PooledPaintPoolFactory;
import app.pool.factory.PooledPaintPoolPolicy;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FillStyle implements Cloneable {
    /**
     * Chooses which other fields matter: angle only for PT_Linear, focusX/focusY for PT_Radial and
     * PT_Rectangle, styleId for PT_Hatch and PT_Texture, and the image fields only for PT_Texture.
     */
    public FillType fillType;
    /**
     * Pairs of stop position (0 to 1) and colour. PT_SolidColor reads only stop 0; PT_Hatch uses
     * stop 0 as the fore colour and stop 1 as the back colour; gradient types use every stop in
     * order.
     */
    public Vector<Pair2<Float, EDColor>> stops;
    /**
     * Direction in degrees, read only for PT_Linear; computeGradientPoints has exact cases for 0,
     * 90, 180, 270 and 360 and uses the tangent for all others.
     */
    public int angle;
    /**
     * Horizontal focus as a percentage of the fill width (0 to 100); the radial code turns 25 into
     * 0.25 of rect.width(). focusY works the same way on the height.
     */
    public int focusX;
    public int focusY;
    /**
     * Reset sets this to 255. It is carried through GradientFill and the XML Opacity attribute,
     * but no drawing method here reads it.
     */
    public int opacity;
    /**
     * The value 1 means the texture is fitted to the area (isScaled, FitTo, Scale="TRUE"); 0 means
     * it is tiled.
     */
    public int scale;
    /**
     * Key into the current page's relation targets; setBackgroundId stores "background/<id>.png"
     * there and the texture branches load that asset when useBackground is set.
     */
    public int backgroundId;
    public boolean useBackground;
    public boolean tiled;
    public boolean locked;
    /**
     * Holds a relation id such as "rId3", not a file path; getImagePath resolves it through the
     * current page.
     */
    public String imagePath;
    /**
     * For PT_Hatch this is the pattern index passed to TilePattern; for PT_Texture it is the
     * predefined texture number, and -1 (set by reset and loadFromFill) means none.
     */
    public int styleId;
    /**
     * Saved as the fill's FitToFixed value. When the odb texture path draws, a nonzero value makes
     * it stretch the image instead of tiling it.
     */
    public int tileOffset;
    /**
     * Copied onto each paint that drawInternal obtains.
     */
    public boolean antiAlias = true;

    public int getAngle()
    {
        return angle;
    }

    /**
     * Only a linear fill keeps the angle; other types ignore the call. Java's remainder keeps the
     * sign, so 370 becomes 10 and -30 stays -30.
     */
    public void setAngle(int value)
    {
        if(fillType == FillType.PT_Linear)
            angle = value % 360;
    }

    public int getFocusX()
    {
        return focusX;
    }

    public void setFocusX(int value)
    {
        focusX = value;
    }

    public int getFocusY()
    {
        return focusY;
    }

    public void setFocusY(int value)
    {
        focusY = value;
    }

    public int getOpacity()
    {
        return opacity;
    }

    public void setOpacity(int value)
    {
        opacity = value;
    }

    public int getStyleIndex()
    {
        return styleId;
    }

    public String getImageUrl()
    {
        return getImagePath();
    }
    /**
     * Resolves the stored relation id through the current page. It returns an empty string when no
     * page is current, so callers test the result with TextUtils.isEmpty.
     */
    public final String getImagePath()
    {
        BackgroundController cmd = PageManager.getCurrentPage();
        if (cmd == null)
            return "";
        String file = cmd.resolveRelation(imagePath);
        return file;
    }

    /**
     * Registers the file under its bare name with the current page and stores "rId" plus the
     * returned index, so an index of 3 gives "rId3". An empty value, a missing page or a file that
     * does not exist leaves imagePath unchanged.
     */
    public void setImagePath(String value)
    {
        BackgroundController chartResource = PageManager.getCurrentPage();
        if (TextUtils.isEmpty(value) || chartResource == null)
            return;

        File f = new File(value);
        if (!f.exists())
            return;
        int index = chartResource.addResource(f.getName());
        imagePath = "rId" + index;
    }

    /**
     * Maps a relation target to the page's cache location; toFillId uses it to check whether the
     * image file is still on disk.
     */
    public String resolveMediaPath(BackgroundController chart1, String value)
    {
        return chart1.toCachePath(value);
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean value)
    {
        locked = value;
    }

    public boolean isTiled()
    {
        return tiled;
    }

    public void setTiled(boolean value)
    {
        tiled = value;
    }

    /**
     * True only for the value 1; a scale of 2 or more counts as not scaled.
     */
    public boolean isScaled()
    {
        return scale == 1;
    }

    public void setScale(int value)
    {
        scale = value;
    }

    /**
     * Records the id together with the asset path "background/<value>.png" in the page's relation
     * targets, so id 7 maps to "background/7.png". applyFillPaint and applyShader later look up
     * that string to load the bitmap.
     */
    public void setBackgroundId(BackgroundController stylesheet, @Deprecated int value)
    {
        backgroundId = value;
        stylesheet.getRelationTargets().put(String.valueOf(value),"background/"+value+".png");
    }

    public boolean isUseBackground()
    {
        return useBackground;
    }

    public void setUseBackground(boolean value)
    {
        useBackground = value;
    }

    public void setTileOffset(int value)
    {
        tileOffset = value;
    }

    /**
     * Only positive offsets count; zero and negative values both return false.
     */
    public boolean hasTileOffset()
    {
        return tileOffset > 0;
    }

    public FillType getType()
    {
        return fillType;
    }

    /**
     * The constructor does not call reset, so a new style reads as PT_None with empty stops until
     * a loader or setter fills it.
     */
    public FillStyle()
    {
        // These defaults differ from reset: focus 0/0, styleId 0 and opacity 0 here, against
        // 50/50, -1 and 255 there.
        stops = new Vector<>();
        tileOffset = 0;
        scale = 0;
        useBackground = false;
        tiled = false;
        locked = false;
        fillType = FillType.PT_None;
        styleId = 0;
    }

    /**
     * 深拷贝
     */
    @Override
    public FillStyle clone()
    {
        // The copy carries type, styleId, angle, focus, opacity, scale, backgroundId, imagePath
        // and useBackground. tiled, locked, tileOffset and antiAlias keep the constructor values.
        // Each stop colour is cloned, so editing the copy's colours does not touch this style.
        FillStyle style = new FillStyle();
        style.fillType = fillType;
        style.styleId = styleId;
        style.angle = angle;
        style.focusX = focusX;
        style.focusY = focusY;
        for (int i = 0; i < stops.size(); ++i)
        {
            EDColor theColor = stops.get(i).getSecond().clone();
            style.stops.add(new Pair2<>(stops.get(i).getFirst(), theColor));
        }
        style.opacity = opacity;
        style.scale = scale;
        style.backgroundId = backgroundId;
        style.imagePath = imagePath;
        style.useBackground = useBackground;
        return style;
    }

    /**
     * 复制
     *
     * @param source 复制来源
     */
    public void copyFrom(FillStyle source)
    {
        // reset runs first so fields not copied below fall back to their reset values, and the
        // old style's image is dropped from the pending files.
        reset();
        fillType = source.fillType;
        styleId = source.styleId;
        angle = source.angle;
        focusX = source.focusX;
        focusY = source.focusY;
        // Clears the stops so the source's stops replace them instead of being added after them.
        // The colours are cloned, so the two styles share no EDColor objects.
        stops.clear();
        for (int i = 0; i < source.stops.size(); ++i)
        {
            EDColor theColor = source.stops.get(i).getSecond().clone();
            stops.add(new Pair2<>(source.stops.get(i).getFirst(), theColor));
        }
        opacity = source.opacity;
        scale = source.scale;
        backgroundId = source.backgroundId;
        imagePath = source.imagePath;
        useBackground = source.useBackground;
    }

    /**
     * 从文档的填充ID读取填充样式
     *
     * @param chart  文档
     * @param fillId 填充ID
     */
    public void loadFromFill(BackgroundController chart, int fillId)
    {
        // An id that is not in the document's fill table leaves the style unchanged.
        if (chart.getResources().getFills().indexOfKey(fillId) < 0)
            return;
        GradientFill fill = chart.getResources().getFills().get(fillId);
        // The fill stores its type as a label string; fromLabel maps it back to the same FillType
        // values that toFillId writes through getLabel.
        FillType type = FillType.fromLabel(fill.getType());
        switch (type)
        {
            case PT_SolidColor:
                fillType = FillType.PT_SolidColor;
                // A colour id of 0 adds no stop, so the solid fill ends up with empty stops and
                // drawing it paints nothing.
                if (fill.getColorId() != 0L)
                {
                    EDColor color = chart.getResources().getColor((int) fill.getColorId());
                    stops.add(new Pair2<>(0f, color));
                }
                break;
            case PT_Linear:
            case PT_Radial:
            case PT_Rectangle:
                if (type == FillType.PT_Linear)
                    fillType = FillType.PT_Linear;
                else if (type == FillType.PT_Radial)
                    fillType = FillType.PT_Radial;
                else
                    fillType = FillType.PT_Rectangle;

                if (type == FillType.PT_Linear)
                {
                    // A direction or focus of 0 is skipped, so the value already in the field
                    // stays. After a reset that means focus 50/50 instead of 0.
                    if (fill.getDirection() != 0)
                        angle = fill.getDirection();
                }
                else
                {
                    if (fill.getFocusX() != 0)
                        focusX = fill.getFocusX();
                    if (fill.getFocusY() != 0)
                        focusY = fill.getFocusY();
                }
                // Stop offsets are stored as whole percentages, so an offset of 25 becomes
                // position 0.25. Stops are added after any that already exist, because this method
                // does not clear the list.
                for (GradientFill.GradientStop stop : fill.getStops())
                {
                    EDColor color = chart.getResources().getColor((int) stop.getColorId());
                    stops.add(new Pair2<>(stop.getOffset() * 0.01f, color));
                }
                break;
            case PT_Hatch:
                fillType = FillType.PT_Hatch;
                // The hatch always gets two stops, fore colour at 0 and back colour at 1, which is
                // the layout applyHatchShader and isSameAs index into.
                EDColor foreColor = chart.getResources().getColor((int) fill.getForeColorId());
                stops.add(new Pair2<>(0f, foreColor));
                EDColor backColor = chart.getResources().getColor((int) fill.getBackColorId());
                stops.add(new Pair2<>(1f, backColor));
                styleId = (int) fill.getStyle();
                break;
            case PT_Texture:
                fillType = FillType.PT_Texture;
                styleId = -1;
                if (fill.getOpacity() != 0)
                    opacity = fill.getOpacity();
                if (fill.getPredefine() != 0)
                    styleId = fill.getPredefine();
                if (fill.isFitTo())
                    scale = 1;
                // tileOffset is copied even when it is zero, unlike the other texture fields.
                tileOffset = fill.getFitToFixed();
                // An image id of -1 means no image. Any other id is kept only if the document has
                // a relationship under it, and is then stored as "rId<id>".
                if (fill.getImageId() != -1)
                {
                    int imageId = fill.getImageId();
                    if (chart.getResources().getRelationships().indexOfKey(imageId) >= 0)
                        imagePath = "rId" + imageId;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将填充样式转换为填充ID
     * <p>
     * 处理渐变和图案填充
     */
    public int toFillId(BackgroundController chart, KWShapeFormat defaultShape)
    {
        GradientFill solidFill = new GradientFill();

        switch (fillType)
        {
            case PT_None:
                break;
            case PT_SolidColor:
                solidFill.setType(fillType.getLabel());

                // ARGB int转构建index
                if (stops.size() > 0)
                    solidFill.setColorId(chart.getResources().findColorId(stops.get(0).getSecond()));
                break;
            case PT_Linear:
            case PT_Radial:
            case PT_Rectangle:
                solidFill.setType(fillType.getLabel());

                if (fillType == FillType.PT_Linear)
                    solidFill.setDirection(angle);
                else
                {
                    solidFill.setFocusX(focusX);
                    solidFill.setFocusY(focusY);
                }
                for (int i = 0; i < stops.size(); i++)
                {
                    GradientFill.GradientStop stop=solidFill.new GradientStop();
                    // Positions go back to whole percentages: 0.5 becomes 50. The int cast drops
                    // any fraction.
                    stop.setOffset((int)(stops.get(i).getFirst() *100));
                    stop.setColorId(chart.getResources().findColorId(stops.get(i).getSecond()));
                    solidFill.getStops().add(stop);
                }
                break;
            case PT_Conical:
                break;
            case PT_Hatch:
                solidFill.setType(fillType.getLabel());
                solidFill.setStyle(styleId);
                // Fore and back colours are written only when there are two stops; otherwise only
                // type and style are set.
                if (stops.size() > 1)
                {
                    solidFill.setForeColorId(chart.getResources().findColorId(stops.get(0).getSecond()));
                    solidFill.setBackColorId(chart.getResources().findColorId(stops.get(1).getSecond()));
                }
                break;
            case PT_Texture:
                solidFill.setType(fillType.getLabel());
                solidFill.setOpacity(opacity);
                solidFill.setPredefine(styleId);
                // Only scale 1 sets FitTo, matching the loader that sets scale to 1 from isFitTo.
                if (scale == 1)
                    solidFill.setFitTo(true);
                solidFill.setFitToFixed(tileOffset);
                String filePath=getImagePath();
                if(TextUtils.isEmpty(filePath))
                    break;
                // Turns "rId12" into 12. The existing relationship is reused only if its cached
                // media file is still on disk; otherwise the resolved image file is added to the
                // document as a new resource and its new index is used.
                int imageIndex=TextUtil.parseIntSafe(imagePath.replaceAll("rId",""));
                if(chart.getResources().getRelationships().indexOfKey(imageIndex)>=0 && new File(resolveMediaPath(chart,chart.getResources().getRelationships().get(imageIndex))).exists()){
                    solidFill.setImageId(imageIndex);
                }else{
                    File file=new File(resolveMediaPath(chart,filePath));
                    if(file.exists())
                        solidFill.setImageId(chart.addResource(file.getName()));
                }
                break;
            default:
                break;
        }
        SparseArray<GradientFill> fills = chart.getResources().getFills();
        int fillIndex = chart.getResources().addStyle(fills, solidFill);
        if (defaultShape != null)
            defaultShape.setFillID(fillIndex);
        return fillIndex;
    }

    /**
     * Returns the live colour object, not a copy, or null when there are no stops.
     */
    public EDColor getFirstColor()
    {
        if (stops.size() > 0)
            return stops.get(0).getSecond();
        return null;
    }


    public Vector<Pair2<Float, EDColor>> getStops()
    {
        return stops;
    }

    /**
     * 设置填充样式
     *
     * @param fillType   填充类型
     * @param stops      颜色断点
     * @param angle      渐变镜角度【0-360】
     * @param styleIndex 图案样式或预设焦点序号
     */
    public void setValues(FillType fillType, Vector<Pair2<Float, EDColor>> stops, int angle, int styleIndex)
    {
        reset();
        this.fillType = fillType;
        if (fillType == FillType.PT_Linear)
        {
            this.angle = angle;
        }
        else if (fillType == FillType.PT_Hatch)
        {
            styleId = styleIndex;
        }
        else
        {
            setPresetFocus(styleIndex);
        }
        // The given Pair2 objects are added themselves, so the caller's vector and this style
        // share the same pairs and colours.
        this.stops.addAll(stops);
    }

    /**
     * 设置填充样式
     *
     * @param fillType      填充类型
     * @param stopArray     颜色断点
     * @param stopColorLong 颜色【argb】
     * @param stopCount     颜色数量
     * @param angle         渐变镜角度【0-360】
     * @param styleIndex    图案样式或预设焦点序号
     */
    public void setFromArrays(FillType fillType, int[] stopArray, int[] stopColorLong, int stopCount, int angle, int styleIndex)
    {
        Vector<Pair2<Float, EDColor>> theStops = new Vector<>();
        for (int i = 0; i < stopCount; ++i)
        {
            theStops.add(new Pair2<>((float) stopArray[i] * 0.01f, new EDColor(stopColorLong[i])));
        }
        setValues(fillType, theStops, angle, styleIndex);
    }

    /**
     * 读取填充样式
     *
     * @param run         序列化数据
     * @param startIndex  整数数据读取下标
     * @param startLength 浮点数据读取下标
     */
    public void readFrom(TextRunState run, int[] startIndex, int[] startLength)
    {
        // Integers (type, count, colours, angle, focus, style) come from spanStarts and stop
        // positions from spanSizes, each with its own cursor.
        fillType = FillType.fromIndex(run.spanStarts.get(startIndex[0]++));

        stops.clear();
        // A PT_None entry is only the type integer, so nothing more is read for it.
        if (fillType == FillType.PT_None)
            return;
        int stopCount = run.spanStarts.get(startIndex[0]++);

        for (int i = 0; i < stopCount; ++i)
        {
            float position = run.spanSizes.get(startLength[0]++);
            EDColor color = new EDColor();
            // The colour reads its own integers and moves the same startIndex cursor past them.
            color.fromIntList(run.spanStarts, startIndex);
            stops.add(new Pair2<>(position, color));
        }
        // These four integers always come after the stops, in this order, matching the writes at
        // the end of serialize.
        angle = run.spanStarts.get(startIndex[0]++);
        focusX = run.spanStarts.get(startIndex[0]++);
        focusY = run.spanStarts.get(startIndex[0]++);
        styleId = run.spanStarts.get(startIndex[0]++);
    }

    /**
     * 保存填充样式
     *
     * @param run 序列化目标
     */
    public void serialize(TextRunState run)
    {
        run.spanStarts.add(fillType.ordinal());
        if (fillType == FillType.PT_None)
            return;
        run.spanStarts.add(stops.size());
        for (int i = 0; i < stops.size(); ++i)
        {
            run.spanSizes.add(stops.get(i).getFirst());
            stops.get(i).getSecond().toIntList(run.spanStarts);
        }
        run.spanStarts.add(angle);
        run.spanStarts.add(focusX);
        run.spanStarts.add(focusY);
        run.spanStarts.add(styleId);
    }

    /**
     * 恢复默认填充样式
     */
    public void reset()
    {
        fillType = FillType.PT_None;
        stops.clear();
        angle = 0;
        focusX = 50;
        focusY = 50;
        styleId = -1;
        opacity = 255;
        scale = 0;
        invalidateCache();
    }

    /**
     * 设置填充为颜色填充
     *
     * @param color 填充颜色
     */
    public void setSolidColor(EDColor color)
    {
        // The colour object is stored as it is, not cloned, so later changes to the caller's
        // EDColor show in this fill.
        reset();
        fillType = FillType.PT_SolidColor;
        stops.add(new Pair2<>(0f, color));
        invalidateCache();
    }

    /**
     * 将指定颜色应用到各断点颜色
     *
     * @param color 颜色
     */
    public void applyColor(EDColor color)
    {
        if (fillType == FillType.PT_SolidColor)
        {
            stops.get(0).getSecond().setColor(color.getArgb(), color.getThemeColor());
        }
        else if (fillType == FillType.PT_Hatch)
        {
            stops.get(0).getSecond().setColor(color.getArgb(), color.getThemeColor());
            stops.get(1).getSecond().setColor(color.getArgb(), color.getThemeColor());
        }
        else
        {
            for (int i = 0; i < stops.size(); ++i)
                stops.get(i).getSecond().setColor(color.getArgb(), color.getThemeColor());
        }
    }

    /**
     * 转换成颜色填充
     */
    public void convertToSolid()
    {
        // The first color is captured before reset clears the stops and is kept by reference.
        // With no stops a new default EDColor is used.
        EDColor theColor = new EDColor();
        if (stops.size() > 0)
            theColor = stops.get(0).getSecond();
        reset();
        stops.add(new Pair2<>(0f, theColor));
        fillType = FillType.PT_SolidColor;
        stops.get(0).setSecond(theColor);
    }

    /**
     * An index out of range returns -1, a value no real stop position can have.
     */
    public float getStopPosition(int index)
    {
        if (index >= 0 && index < stops.size())
            return stops.get(index).getFirst();
        else
            return -1;
    }

    /**
     * 获取索引下标颜色
     */
    public EDColor getStopColor(int index)
    {
        // An index out of range returns a new opaque white colour rather than null.
        if (index >= 0 && index < stops.size())
            return stops.get(index).getSecond();
        else
            return new EDColor(0xffffffff);
    }

    /**
     * 修改样式颜色的透明度
     */
    public void setStopAlpha(int index, int alpha)
    {
        if (index >= 0 && index < stops.size())
            stops.get(index).getSecond().setAlpha(alpha);
    }

    /**
     * 获取指定索引下标颜色透明度
     */
    public int getStopAlpha(int index)
    {
        // An index out of range reports 255, fully opaque.
        if (index >= 0 && index < stops.size())
            return Color.alpha(stops.get(index).getSecond().getArgb());
        else
            return 255;
    }

    /**
     * 设置索引下标指定颜色所在位置
     */
    public void setStopOffset(int index, float offset)
    {
        // The new position is clamped to 0 to 1, so 1.3 becomes 1 and -0.2 becomes 0. An index out
        // of range is ignored.
        if (index >= 0 && index < stops.size())
        {
            stops.get(index).setFirst(Math.min(Math.max(offset, 0), 1));
        }
    }

    /**
     * 判断样式之间的差异
     *
     * @param odr 比较对象
     * @return 相同返回 true
     */
    public boolean isSameAs(FillStyle odr)
    {
        if (fillType != odr.fillType)
            return false;
        switch (fillType)
        {
            case PT_Linear:
            case PT_Radial:
            case PT_Rectangle:
                if (stops.size() != odr.stops.size())
                    return false;
                for (int i = 0; i < stops.size(); ++i)
                {
                    Pair2<Float, EDColor> s1 = stops.get(i);
                    Pair2<Float, EDColor> s2 = odr.stops.get(i);
                    if (!LayoutConstants.isLessThan(s1.getFirst(), s2.getFirst()) || !LayoutConstants.isLessThan(s2.getFirst(), s1.getFirst()))
                        return false;
                    if (!s1.getSecond().equalsTheme(s2.getSecond()))
                        return false;
                }
                if (fillType == FillType.PT_Linear)
                {
                    if (angle != odr.angle)
                        return false;
                }
                else
                {
                    if (focusX != odr.focusX || focusY != odr.focusY)
                        return false;
                }
                break;
            case PT_Conical:
                break;
            case PT_SolidColor:
                // Only this style's stop count is checked before reading the other style's stop 0,
                // so both solid fills are expected to have a stop.
                if (stops.size() > 0)
                {
                    Pair2<Float, EDColor> s1 = stops.get(0);
                    Pair2<Float, EDColor> s2 = odr.stops.get(0);
                    if (!LayoutConstants.isLessThan(s1.getFirst(), s2.getFirst()) || !LayoutConstants.isLessThan(s2.getFirst(), s1.getFirst()))
                        return false;
                    if (!s1.getSecond().equalsTheme(s2.getSecond()))
                        return false;
                }
                break;
            case PT_Hatch:
                // A hatch with fewer than two stops matches any hatch of the same type, whatever
                // its style.
                if (stops.size() > 1)
                {
                    if (styleId != odr.styleId)
                        return false;
                    // Check first color
                    Pair2<Float, EDColor> s1 = stops.get(0);
                    Pair2<Float, EDColor> s2 = odr.stops.get(0);
                    if (!s1.getSecond().equalsTheme(s2.getSecond()))
                        return false;

                    // Check second color
                    Pair2<Float, EDColor> s11 = stops.get(1);
                    Pair2<Float, EDColor> s21 = odr.stops.get(1);
                    if (!s11.getSecond().equalsTheme(s21.getSecond()))
                        return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 判断透明度是否相同
     */
    public boolean hasSameAlphaStops()
    {
        if (stops.size() > 1)
        {
            if (fillType == FillType.PT_Linear || fillType == FillType.PT_Radial || fillType == FillType.PT_Rectangle || fillType == FillType.PT_Conical)
            {
                // Compares the alpha of every stop with the first. Only gradient types with
                // at least two stops can return true.
                int argb = Color.alpha(stops.get(0).getSecond().getArgb());
                for (int i = 1; i < stops.size(); ++i)
                {
                    if (Color.alpha(stops.get(i).getSecond().getArgb()) != argb)
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为空样式
     */
    public boolean isNone()
    {
        return fillType == FillType.PT_None;
    }

    /**
     * 清空填充样式
     */
    public void clear()
    {
        reset();
        fillType = FillType.PT_None;
        invalidateCache();
    }

    public int getStyle()
    {
        return styleId;
    }

    public void setStyle(int value)
    {
        styleId = value;
    }

    /**
     * 仅图案填充时设置图案样式
     */
    public void setHatchStyle(int value)
    {
        if (fillType == FillType.PT_Hatch)
            styleId = value;
    }

    public FillType getFillType()
    {
        return fillType;
    }

    /**
     * 设置填充类型
     */
    public void setFillType(FillType value)
    {
        fillType = value;
        invalidateCache();
    }

    /**
     * 设置填充类型并清除缓存
     */
    public void setFillTypeSilently(FillType fillType)
    {
        this.fillType = fillType;
        invalidateCache();
    }

    /**
     * 按预设序号设置渐变焦点
     */
    public void setPresetFocus(int index)
    {
        switch (index)
        {
            case 0:
                focusX = 100;
                focusY = 100;
                break;
            case 1:
                focusX = 0;
                focusY = 100;
                break;
            case 2:
                focusX = 50;
                focusY = 50;
                break;
            case 3:
                focusX = 100;
                focusY = 0;
                break;
            case 4:
                focusX = 0;
                focusY = 0;
                break;
        }
    }

    /**
     * 获取线性填充角度【0度-360度】
     */
    public int getLinearDirection()
    {
        return angle;
    }

    /**
     * 清除缓存
     */
    public final void invalidateCache()
    {
        BackgroundController cmd = PageManager.getCurrentPage();
        if (cmd != null && cmd.getPendingFiles() != null)
        {
            String file = getImagePath();
            if(!TextUtils.isEmpty(file))
                cmd.getPendingFiles().remove(new File(file).getName());
        }
    }

    /**
     * 掩码不含 0x4001 中任一位时复制填充样式
     */
    public void copyWithMaskA(FillStyle fillStyle, int theMask)
    {
        if ((theMask & 0x4001) != 0)
            return;
        copyFrom(fillStyle);
    }

    /**
     * 掩码不含 0x2010 中任一位时复制填充样式
     */
    public void copyWithMaskB(FillStyle fillStyle, int theMask)
    {
        if ((theMask & 0x2010) != 0)
            return;
        copyFrom(fillStyle);
    }

    /**
     * @param target   渐变区域
     * @param angle    渐变角度
     * @param position 每组颜色位置
     * @return 渐变起点和终点
     */
    public PointF[] computeGradientPoints(RectF target, int angle, float[] position)
    {
        PointF[] resultPoint = new PointF[2];

        // Handle vertical gradients
        if (angle == 90)
        {
            // For angle 90 and rect (10,20,110,70) this gives (0,0) to (0,50), which the offset at
            // the end turns into (10,20) to (10,70).
            resultPoint[0] = new PointF(0, 0);
            resultPoint[1] = new PointF(0, target.height());
        }
        else if (angle == 270)
        {
            resultPoint[0] = new PointF(0, target.height());
            resultPoint[1] = new PointF(0, 0);
        }
        // Handle horizontal gradients
        else if (angle == 0 || angle == 360)
        {
            resultPoint[0] = new PointF(0, 0);
            resultPoint[1] = new PointF(target.width(), 0);
        }
        // Handle horizontal gradients
        else if (angle == 180)
        {
            resultPoint[0] = new PointF(target.width(), 0);
            resultPoint[1] = new PointF(0, 0);
        }
        else
        {
            // Math need TAN
            float tanA = (float) Math.tan(Math.toRadians(angle));
            // A positive tangent covers angles in (0,90) and (180,270): the line starts at the
            // left edge. For rect (0,0,100,50), angle 45 and last position 1, y2 at the right edge
            // is 100, which is past the bottom at 50, so y2 is clamped to 50 and r = 50, giving
            // (0,0) to (50,50).
            if (tanA > 0)
            {
                float lengthPercent = position[position.length - 1];
                float panelwidth = target.width() * lengthPercent;
                float panelhigh = target.height() * lengthPercent;
                float r = target.left;
                float bConst = target.top - tanA * r;
                float percentLength = Math.min(panelwidth, panelhigh);

                r = target.left;
                float y1 = tanA * r + bConst;
                r = target.left + panelwidth;
                float y2 = tanA * r + bConst;
                float yBottomRight = target.top + panelhigh;
                // Moves the end point back along the line when it would fall below the scaled
                // bottom; the 0.001 margin keeps tiny rounding overshoots from triggering the
                // clamp.
                if (y2 - yBottomRight > 0.001f)
                {
                    y2 = yBottomRight;
                    r = (y2 - bConst) / tanA;
                }
                resultPoint[0] = new PointF(target.left, y1);
                resultPoint[1] = new PointF(r, y2);
            }
            else
            {
                float lengthPercent = position[position.length - 1];
                float panelwidth = target.width() * lengthPercent;
                float panelhigh = target.height() * lengthPercent;
                float r = target.right;
                float bConst = target.top - tanA * r;
                float y1 = tanA * r + bConst;
                r = target.right - panelwidth;
                float y2 = tanA * r + bConst;
                float yBottomRight = target.top + panelhigh;
                if (y2 - yBottomRight > 0.001f)
                {
                    y2 = yBottomRight;
                    r = (y2 - bConst) / tanA;
                }
                resultPoint[0] = new PointF(target.right, y1);
                resultPoint[1] = new PointF(r, y2);
            }
            // Sloped gradients are already in absolute coordinates
            return resultPoint;
        }

        // Translate
        resultPoint[0].offset(target.left, target.top);
        resultPoint[1].offset(target.left, target.top);
        return resultPoint;
    }

    /**
     * Fills the path with this style; the same as drawInternal with outline set to false.
     */
    public void drawWithPaint(ShapeStyle shapeStyle, RecordedPath shape, Canvas canvas, RectF rect, float scale, Matrix cliprect, boolean odb)
    {
        drawInternal(shapeStyle, shape, canvas, rect, scale, cliprect, odb, false);
    }

    /**
     * Sets up one pooled paint, adds a shadow layer when the shape's shadow is enabled, chooses
     * stroke or fill, and then draws the path with a colour or shader picked by fillType. In fill
     * mode, cliprect maps rect in place, so the caller's RectF is changed and the shaders are
     * placed in the mapped space. In outline mode the stroke width is the hand-drawn width times
     * scale.
     */
    public void drawInternal(ShapeStyle shapeStyle, RecordedPath shape, Canvas canvas, RectF rect, float scale, Matrix cliprect, boolean odb, boolean outline)
    {
        PooledPaint paint0 = PooledPaint.obtain();
        paint0.setAntiAlias(antiAlias);
        if (!shapeStyle.shadow.isDisabled())
        {
            // Only the blur radius is multiplied by scale; the shadow offsets are used unscaled.
            float bias = shapeStyle.shadow.blur * scale;
            paint0.setShadowLayer(bias, shapeStyle.shadow.offset.x, shapeStyle.shadow.offset.y, shapeStyle.shadow.color.getArgb());
        }
        if (outline)
        {
            float lineWidth=shapeStyle.getHandDrawn().getWidth();
            paint0.setStrokeWidth(lineWidth * scale);
            paint0.setStyle(Paint.Style.STROKE);
            paint0.setStrokeCap(Paint.Cap.SQUARE);
        }
        else if (cliprect != null)
            cliprect.mapRect(rect);

        // Check fill style
        if (fillType == FillType.PT_None)
            return;

        if (fillType == FillType.PT_SolidColor)
        {
            if (stops.size() > 0)
            {
                paint0.setColor(stops.get(0).getSecond().getArgb());
                paint0.setStyle(outline ? Paint.Style.STROKE : Paint.Style.FILL);
                canvas.drawPath(shape, paint0);
            }
        }
        else if (fillType == FillType.PT_Linear)
        {
            if (stops.size() <= 0)
                return;
            // A single stop cannot form a gradient, so it is drawn as a plain colour.
            if (stops.size() == 1)
            {
                paint0.setColor(stops.get(0).getSecond().getArgb());
                canvas.drawPath(shape, paint0);
            }
            else
            {
                // Apply shader to fill
                float[] pos = new float[stops.size()];
                int[] col = new int[stops.size()];
                for (int i = 0; i < pos.length; ++i)
                {
                    col[i] = stops.get(i).getSecond().getArgb();
                    pos[i] = stops.get(i).getFirst();
                }
                // Positions go to LinearGradient unchanged, so they must rise from 0 to 1 in stop
                // order; CLAMP extends the end colours past the end points.
                PointF[] gradLines = computeGradientPoints(rect, angle, pos);
                paint0.setShader(new LinearGradient(gradLines[0].x, gradLines[0].y, gradLines[1].x, gradLines[1].y, col, pos, Shader.TileMode.CLAMP));
                canvas.drawPath(shape, paint0);
            }
        }
        else if (fillType == FillType.PT_Radial)
        {
            if (stops.size() == 0)
                return;
            if (rect.width() <= 0.0f || rect.height() <= 0.0f)
                return;
            // RadialGradient needs at least two colors, so a single stop is drawn as a plain
            // color.
            if (stops.size() == 1)
            {
                paint0.setColor(stops.get(0).getSecond().getArgb());
                canvas.drawPath(shape, paint0);
                paint0.recycle();
                return;
            }

            // Turns focus percentages into fractions: 25 becomes 0.25.
            float xFocus = (float) ((double) focusX * 0.01);
            float yFocus = (float) ((double) focusY * 0.01);

            // Calculate radius
            float radius = (float) Math.sqrt(rect.width() * rect.width()
                    + rect.height() * rect.height());

            // The full diagonal is kept only when both focus values are 0 or 100, that is, a
            // corner. A centred focus halves it, so 100x50 gives about 55.9. Any other focus adds
            // its distance from the centre to half the diagonal: focus (25,50) gives 25 + 55.9 =
            // 80.9, and focus (0,50) gives 50 + 55.9 = 105.9.
            if (!(focusX == 100 || focusX == 0) || !(focusY == 100 || focusY == 0))
            {
                if ((focusX == 50) && (focusY == 50))
                {
                    radius *= 0.5;
                }
                else
                {
                    // Calculate for arbitrary focus
                    float xc = (float) ((xFocus - 0.5) * rect.width());
                    float yc = (float) ((yFocus - 0.5) * rect.height());

                    double offset = Math.sqrt(xc * xc + yc * yc);
                    radius = (float) (offset + 0.5 * radius);
                }
            }

            float[] pos = new float[stops.size()];
            int[] col = new int[stops.size()];

            for (int i = 0; i < pos.length; ++i)
            {
                col[i] = stops.get(i).getSecond().getArgb();
                pos[i] = stops.get(i).getFirst();
            }
            // The centre is computed from the origin and then moved to rect.left/top by
            // translateShader. This draw path repeats the gradient past the radius, while
            // applyFillPaint clamps it.
            paint0.setShader(new RadialGradient(xFocus * rect.width(),
                    yFocus * rect.height(), radius, col, pos, Shader.TileMode.REPEAT));
            translateShader(paint0, rect.left, rect.top);
            canvas.drawPath(shape, paint0);
        }
        else if (fillType == FillType.PT_Rectangle)
        {
            if (rect.width() <= 0.0f || rect.height() <= 0.0f)
                return;

            applyRectangleShader(paint0, rect);
            canvas.drawPath(shape, paint0);
        }
        else if (fillType == FillType.PT_Hatch)
        {
            applyHatchShader(paint0, rect);
            canvas.drawPath(shape, paint0);
        }
        else if (fillType == FillType.PT_Texture)
        {
            // The texture is drawn only when the image path resolves and the bitmap loads;
            // otherwise nothing is drawn for this fill.
            String file=getImagePath();
            if (!TextUtils.isEmpty(file)) {
                Bitmap image = BitmapUtils.loadBitmap(file);
                if (image != null && !image.isRecycled()) {
                    if (odb) {

                        int w = image.getWidth();
                        int h = image.getHeight();
                        float panelWidth = rect.width();
                        float panelHeight = rect.height();

                        // Tile image
                        if (this.scale == 0 && tileOffset == 0) {
                            for (int i = Math.round(rect.top - 0.5f); i < rect.top + panelHeight; i += h) {
                                for (int j = Math.round(rect.left - 0.5f); j < rect.left + panelWidth; j += w) {
                                    canvas.drawBitmap(image, j, i, paint0);
                                }
                            }
                        } else {
                            Rect src = new Rect(0, 0, w, h);
                            RectF dest = rect;
                            canvas.drawBitmap(image, src, dest, paint0);
                        }
                    } else {
                        // Without odb the image repeats as a shader anchored at the canvas origin
                        // rather than at rect.
                        BitmapShader pattern = new BitmapShader(image, Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
                        paint0.setShader(pattern);
                        canvas.drawPath(shape, paint0);
                    }
                }
            }
        }
        paint0.recycle();
    }

    /**
     * Replaces the shader's local matrix with a pure translation by (dx, dy); setTranslate
     * discards the matrix just read. The paint must already have a shader.
     */
    public void translateShader(PooledPaint paintObj, float dx, float dy)
    {
        Matrix transform = new Matrix();
        paintObj.getShader().getLocalMatrix(transform);
        transform.setTranslate(dx, dy);
        paintObj.getShader().setLocalMatrix(transform);
    }

    /**
     * 生成指定大小的填充预览图
     */
    public Bitmap createFillBitmap(PooledPaint paintObj, int width, int height, Context context)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0, 0, width, height);
        applyFillPaint(paintObj, rect, context);
        canvas.drawRect(rect, paintObj);
        return bitmap;
    }

    /**
     * Prepares the paint for this fill without drawing. A rect narrower or shorter than one pixel
     * is reset in place to span 0 to 1 on that axis, so the caller's RectF can change.
     */
    public void applyFillPaint(PooledPaint paintObj, RectF rect, Context context)
    {
        if (rect.width() < 1.0f)
        {
            rect.left = 0;
            rect.right = 1;
        }

        if (rect.height() < 1.0f)
        {
            rect.top = 0;
            rect.bottom = 1;
        }

        switch (fillType)
        {
            case PT_None:
                // A fully transparent gradient is used for PT_None, so the paint still has a
                // shader but draws nothing visible.
                LinearGradient gradient2 = new LinearGradient(0, 0, rect.width() - 0, 0,
                        new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT},
                        new float[]{0f, 0.5f, 1f}, Shader.TileMode.MIRROR);
                paintObj.setShader(gradient2);
                break;
            case PT_SolidColor:
                // A solid colour is set as a two-colour gradient of that one colour, which
                // replaces any shader left on the paint. It expects at least one stop.
                LinearGradient gradient = new LinearGradient(0, 0, rect.width() - 0, 0,
                        new int[]{stops.get(0).getSecond().getArgb(), stops.get(0).getSecond().getArgb()},
                        new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                paintObj.setShader(gradient);
                break;
            case PT_Linear:
                if (stops.size() <= 0)
                    return;
                if (stops.size() == 1)
                {
                    paintObj.setColor(stops.get(0).getSecond().getArgb());
                }
                else
                {
                    // Apply shader to fill
                    float[] pos = new float[stops.size()];
                    int[] col = new int[stops.size()];
                    for (int i = 0; i < pos.length; ++i)
                    {
                        col[i] = stops.get(i).getSecond().getArgb();
                        pos[i] = stops.get(i).getFirst();
                    }
                    PointF[] allPt = computeGradientPoints(rect, angle, pos);
                    paintObj.setShader(new LinearGradient(allPt[0].x, allPt[0].y, allPt[1].x, allPt[1].y, col, pos, Shader.TileMode.CLAMP));
                }
                break;
            case PT_Radial:
                // Same radius rule as in drawInternal, but here the gradient clamps at the radius
                // instead of repeating.
                float xFocus = (float) ((double) focusX * 0.01);
                float yFocus = (float) ((double) focusY * 0.01);

                // Calculate radius
                float radius = (float) Math.sqrt(rect.width() * rect.width()
                        + rect.height() * rect.height());

                if (!(focusX == 100 || focusX == 0) || !(focusY == 100 || focusY == 0))
                {
                    if ((focusX == 50) && (focusY == 50))
                    {
                        radius *= 0.5;
                    }
                    else
                    {
                        // Calculate for arbitrary focus
                        float xc = (float) ((xFocus - 0.5) * rect.width());
                        float yc = (float) ((yFocus - 0.5) * rect.height());

                        double offset = Math.sqrt(xc * xc + yc * yc);
                        radius = (float) (offset + 0.5 * radius);
                    }
                }

                // Unlike the draw path, this branch has no check for an empty stop list or an
                // empty rect.
                float[] pos1 = new float[stops.size()];
                int[] col1 = new int[stops.size()];

                for (int i = 0; i < pos1.length; ++i)
                {
                    col1[i] = stops.get(i).getSecond().getArgb();
                    pos1[i] = stops.get(i).getFirst();
                }
                paintObj.setShader(new RadialGradient(xFocus * rect.width(),
                        yFocus * rect.height(), radius, col1, pos1,
                        Shader.TileMode.CLAMP));
                translateShader(paintObj,rect.left,rect.top);
                break;
            case PT_Rectangle:
                applyRectangleShader(paintObj, rect);
                break;
            case PT_Conical:
                break;
            case PT_Hatch:
                applyHatchShader(paintObj, rect);
                break;
            case PT_Texture:
                if (useBackground)
                {
                    // Looks up the asset path recorded by setBackgroundId and loads it through the
                    // Context; a missing entry or a failed load leaves the paint's shader
                    // unchanged.
                    String file = PageManager.getCurrentPage().getRelationTargets().get(String.valueOf(backgroundId));
                    if (!TextUtils.isEmpty(file))
                    {
                        Bitmap image = BitmapUtils.loadAssetBitmap(context, file);
                        if (image != null && !image.isRecycled())
                        {
                            BitmapShader pattern = new BitmapShader(image, Shader.TileMode.REPEAT,
                                    Shader.TileMode.REPEAT);
                            paintObj.setShader(pattern);
                        }
                    }
                }
                else
                {
                    String file=getImagePath();
                    if(!TextUtils.isEmpty(file)){
                        Bitmap image = BitmapUtils.loadBitmap(file);
                        if (image != null && !image.isRecycled())
                        {
                            BitmapShader pattern = new BitmapShader(image, Shader.TileMode.REPEAT,
                                    Shader.TileMode.REPEAT);
                            paintObj.setShader(pattern);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Maps areaRect through matrix in place first, so every shader below is built in the mapped
     * coordinates and the caller's rect is changed. It does this before the PT_None check, so the
     * rect is mapped even when nothing is set.
     */
    public void applyShader(PooledPaint paintObj, RectF areaRect, Matrix matrix, Context context)
    {
        matrix.mapRect(areaRect);

        if (fillType == FillType.PT_None)
            return;

        if (fillType == FillType.PT_SolidColor)
        {
            // Clears any shader left from an earlier fill so the plain colour shows.
            paintObj.setShader(null);
            if (stops.size() > 0)
                paintObj.setColor(stops.get(0).getSecond().getArgb());
        }
        else if (fillType == FillType.PT_Linear)
        {
            if (stops.size() <= 0)
                return;
            if (stops.size() == 1)
            {
                paintObj.setColor(stops.get(0).getSecond().getArgb());
            }
            else
            {
                // Apply shader to fill
                float[] pos = new float[stops.size()];
                int[] col = new int[stops.size()];
                for (int i = 0; i < pos.length; ++i)
                {
                    col[i] = stops.get(i).getSecond().getArgb();
                    pos[i] = stops.get(i).getFirst();
                }
                PointF[] gradLines = computeGradientPoints(areaRect, angle, pos);
                paintObj.setShader(new LinearGradient(gradLines[0].x, gradLines[0].y, gradLines[1].x, gradLines[1].y, col, pos, Shader.TileMode.CLAMP));
            }
        }
        else if (fillType == FillType.PT_Radial)
        {
            if (stops.size() <= 0)
                return;

            if (areaRect.width() <= 0.0f || areaRect.height() <= 0.0f)
                return;

            float xFocus = (float) ((double) focusX * 0.01);
            float yFocus = (float) ((double) focusY * 0.01);

            // Calculate radius
            float radius = (float) Math.sqrt(areaRect.width() * areaRect.width()
                    + areaRect.height() * areaRect.height());

            if (!(focusX == 100 || focusX == 0) || !(focusY == 100 || focusY == 0))
            {
                if ((focusX == 50) && (focusY == 50))
                {
                    radius *= 0.5;
                }
                else
                {
                    // Calculate for arbitrary focus
                    float xc = (float) ((xFocus - 0.5) * areaRect.width());
                    float yc = (float) ((yFocus - 0.5) * areaRect.height());

                    double offset = Math.sqrt(xc * xc + yc * yc);
                    radius = (float) (offset + 0.5 * radius);
                }
            }

            float[] pos = new float[stops.size()];
            int[] col = new int[stops.size()];

            for (int i = 0; i < pos.length; ++i)
            {
                col[i] = stops.get(i).getSecond().getArgb();
                pos[i] = stops.get(i).getFirst();
            }
            paintObj.setShader(new RadialGradient(xFocus * areaRect.width(),
                    yFocus * areaRect.height(), radius, col, pos,
                    Shader.TileMode.REPEAT));
            translateShader(paintObj,areaRect.left,areaRect.top);

        }
        else if (fillType == FillType.PT_Rectangle)
        {
            if (areaRect.width() <= 0.0f || areaRect.height() <= 0.0f)
                return;

            applyRectangleShader(paintObj, areaRect);
        }
        else if (fillType == FillType.PT_Hatch)
        {
            applyHatchShader(paintObj, areaRect);
        }
        else if (fillType == FillType.PT_Texture)
        {
            if (useBackground)
            {
                String file = PageManager.getCurrentPage().getRelationTargets().get(String.valueOf(backgroundId));
                if (!TextUtils.isEmpty(file))
                {
                    Bitmap image = BitmapUtils.loadAssetBitmap(context, file);
                    if (image != null && !image.isRecycled())
                    {
                        BitmapShader pattern = new BitmapShader(image, Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
                        paintObj.setShader(pattern);
                    }
                }
            }
            else
            {
                String file=getImagePath();
                if(!TextUtils.isEmpty(file)){
                    // This branch decodes the image with BitmapUtils.decodeFile, while
                    // drawInternal and applyFillPaint use loadBitmap.
                    Bitmap image = BitmapUtils.decodeFile(file);
                    if (image != null && !image.isRecycled())
                    {
                        BitmapShader pattern = new BitmapShader(image, Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
                        paintObj.setShader(pattern);
                    }
                }
            }
        }
    }

    /**
     * Renders the rectangle gradient into a bitmap of the rect's rounded size, uses it as a
     * clamped shader moved to the rect's corner, and returns the bitmap so the caller can keep or
     * free it.
     */
    public Bitmap applyRectangleShader(PooledPaint paintObj, RectF rect)
    {
        int w = Math.round(rect.width());
        int h = Math.round(rect.height());
        GradientBitmap render = new GradientBitmap(w, h, focusX, focusY, stops);

        Bitmap texture = render.render();

        Shader.TileMode mode = Shader.TileMode.CLAMP;
        BitmapShader transpShader = new BitmapShader(texture, mode, mode);
        paintObj.setShader(transpShader);
        translateShader(paintObj, rect.left, rect.top);
        return texture;
    }

    /**
     * Builds a repeating tile from styleId and stops 0 and 1 (fore and back), so the style needs
     * two stops. The tile repeats from the canvas origin, and the returned bitmap is the tile.
     */
    public Bitmap applyHatchShader(PooledPaint paintObj, RectF rect)
    {
        TilePattern render = new TilePattern(styleId, stops.get(0).getSecond().getArgb(), stops.get(1).getSecond().getArgb());
        Bitmap texture = render.render();
        BitmapShader pattern = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintObj.setShader(pattern);
        return texture;
    }

    /**
     * For a hatch fill only, draws the path with the given paint into a bitmap the size of bounds,
     * with the path shifted so bounds' corner is at (0,0). It saves that as hatch.png in the root
     * directory and returns the path; other types return null. The paint should already carry the
     * hatch shader.
     */
    public String saveHatchImage(PooledPaint paint, PathData pd, RectF bounds)
    {
        if (getFillType() == FillType.PT_Hatch)
        {
            FileUtils.ensureDir(new File(FileUtils.getRootDir() +"hatch.png"));
            Bitmap backgroundBitmap = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(backgroundBitmap);
            RecordedPath shape = RecordedPath.obtain();
            pd.drawTo(shape);
            shape.offset(-bounds.left, -bounds.top);
            c.drawPath(shape, paint);
            shape.recycle();
            if (!backgroundBitmap.isRecycled())
                BitmapUtils.saveBitmap(backgroundBitmap, FileUtils.getRootDir(), "hatch.png", 100);
            return FileUtils.getRootDir() + "hatch.png";
        }
        return null;
    }

    /**
     * Converts the PathData into a pooled RecordedPath, draws it and returns the path to the pool;
     * PT_None returns before any path is taken.
     */
    public void drawWithPath(ShapeStyle shapeStyle, PathData shape, Canvas canvas, RectF rect, float rotate, Matrix cliprect, boolean odb)
    {
        // Check fill style
        if (fillType == FillType.PT_None)
            return;

        RecordedPath path0 = RecordedPath.obtain();
        shape.drawTo(path0);
        drawInternal(shapeStyle, path0, canvas, rect, rotate, cliprect, odb, false);
        path0.recycle();
    }

    /**
     * Strokes the rectangle's border with the fill's colour or shader instead of filling it.
     */
    public void drawOutline(ShapeStyle shapeStyle, RectF rect, Canvas canvas, float scale, Matrix cliprect)
    {
        // Check fill style
        if (fillType == FillType.PT_None)
            return;

        RecordedPath path = RecordedPath.obtain();
        path.addRect(rect, Path.Direction.CW);
        drawInternal(shapeStyle, path, canvas, rect, scale, cliprect, false, true);
        path.recycle();
    }

    public void drawRect(ShapeStyle shapeStyle, RectF rect, float scale, Canvas canvas, Matrix cliprect, boolean odb)
    {
        if (fillType == FillType.PT_None)
            return;

        RecordedPath path = RecordedPath.obtain();
        path.addRect(rect, Path.Direction.CW);
        drawWithPaint(shapeStyle, path, canvas, rect, scale, cliprect, odb);
        path.recycle();
    }

    /**
     * Reads Type and Style from the current element first, so the switch knows which reader to
     * use. It then walks events until this element's end tag. The readers called on a start tag
     * move the parser themselves, so no extra next() is done for them. Parse errors are printed
     * and leave the fields read so far in place.
     */
    public void parseFill(XmlPullParser parser, String name)
    {
        try
        {
            for (int i = 0; i < parser.getAttributeCount(); i++)
            {
                switch (parser.getAttributeName(i))
                {
                    case "Type":
                        fillType = FillType.fromLabel(parser.getAttributeValue(i));
                        break;
                    case "Style":
                        styleId = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                        break;
                }
            }
            while (!(XmlPullParser.END_TAG == parser.getEventType() && name.equals(parser.getName())))
            {
                boolean needMove = true;
                if (XmlPullParser.START_TAG == parser.getEventType())
                    switch (fillType)
                    {
                        case PT_None:
                            break;
                        case PT_SolidColor:
                            EDColor scolor = new EDColor();
                            scolor.parseXml(parser, parser.getName());
                            // Placed at index 0 so the solid colour becomes stop 0 even if other
                            // stops were added earlier.
                            stops.add(0, new Pair2<>(0f, scolor));
                            needMove = false;
                            break;
                        case PT_Linear:
                        case PT_Radial:
                        case PT_Rectangle:
                            // The first start tag seen is usually the fill element itself, so the
                            // gradient reader gets the FocusX, FocusY and Direction attributes
                            // written by writeXml and reads on to the fill's end tag.
                            parseGradient(parser, parser.getName());
                            needMove = false;
                            break;
                        case PT_Conical:
                            break;
                        case PT_Hatch:
                            parseGradient(parser, parser.getName());
                            needMove = false;
                            break;
                        case PT_Texture:
                            parseTexture(parser);
                            needMove = false;
                            break;
                        default:
                            break;
                    }
                if (needMove)
                    parser.next();
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads focus and direction from the current element's attributes, then walks events until the
     * end tag named name, collecting Stop, ForeColor and BackColor children. Hatch fills use the
     * same reader, so their colours become stops 0 and 1.
     */
    public final void parseGradient(XmlPullParser parser, String name)
    {
        try
        {
            for (int i = 0; i < parser.getAttributeCount(); i++)
                if ("FocusX".equals(parser.getAttributeName(i)))
                    focusX = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                else if ("FocusY".equals(parser.getAttributeName(i)))
                    focusY = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                else if ("Direction".equals(parser.getAttributeName(i)))
                    angle = TextUtil.parseIntSafe(parser.getAttributeValue(i));
            int event = parser.getEventType();
            while (!(XmlPullParser.END_TAG == event && name.equals(parser.getName())))
            {
                if ("Stop".equals(parser.getName()))
                    parseStop(parser, parser.getName());
                else if ("ForeColor".equals(parser.getName()))
                {
                    EDColor p = new EDColor();
                    p.parseXml(parser, parser.getName());
                    // ForeColor is inserted at index 0 and BackColor is appended, so the fore
                    // color ends up as stop 0.
                    stops.add(0, new Pair2<>(0f, p));
                }
                else if ("BackColor".equals(parser.getName()))
                {
                    EDColor q = new EDColor();
                    q.parseXml(parser, parser.getName());
                    stops.add(new Pair2<>(1f, q));
                }
                // Every pass moves the parser one event, so the loop ends at the closing tag that
                // matches name.
                event = parser.next();
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a stop's Offset as a whole percentage (50 becomes 0.5, a missing attribute gives 0)
     * and its colour, then appends the pair, so stops keep the order they have in the XML.
     */
    public void parseStop(XmlPullParser parser, String name)
    {
        try
        {
            while (!(XmlPullParser.END_TAG == parser.getEventType() && name.equals(parser.getName())))
            {
                boolean needMove = true;
                if (XmlPullParser.START_TAG == parser.getEventType())
                {
                    float offset = 0;
                    for (int i = 0; i < parser.getAttributeCount(); i++)
                        if ("Offset".equals(parser.getAttributeName(i)))
                            offset = TextUtil.parseFloatSafe(parser.getAttributeValue(i));

                    EDColor color = new EDColor();
                    color.parseXml(parser, parser.getName());
                    stops.add(new Pair2<>(offset * 0.01f, color));
                    needMove = false;
                }
                if (needMove)
                    parser.next();
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads Opacity, Predefine and Scale from the current element. Scale takes a number or the
     * words TRUE and FALSE; other text leaves scale unchanged. It then walks to the same element's
     * end tag and keeps the Res attribute of any Data child as the relation id.
     */
    public final void parseTexture(XmlPullParser parser)
    {
        try
        {
            for (int i = 0; i < parser.getAttributeCount(); i++)
                switch (parser.getAttributeName(i))
                {
                    case "Opacity":
                        opacity = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                        break;
                    case "Predefine":
                        styleId = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                        break;
                    case "Scale":
                        if (TextUtil.isNumeric(parser.getAttributeValue(i)))
                            scale = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                        else if (parser.getAttributeValue(i).equals("FALSE"))
                            scale = 0;
                        else if (parser.getAttributeValue(i).equals("TRUE"))
                            scale = 1;
                        break;
                }

            String name = parser.getName();
            while (!(XmlPullParser.END_TAG == parser.getEventType() && name.equals(parser.getName())))
            {
                if (XmlPullParser.START_TAG == parser.getEventType())
                    if ("Data".equals(parser.getName()))
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                            if ("Res".equals(parser.getAttributeName(i)))
                                imagePath = parser.getAttributeValue(i);

                parser.next();
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always adds a child element named name. The Type attribute and content are written only for
     * a fill that is not PT_None, using the same attribute and child names parseFill reads back.
     */
    public void writeXml(XmlElement xml, String name)
    {
        XmlElement fillElement = XmlElement.createTagged(name);
        xml.addChild(fillElement);
        if (!isNone())
        {
            switch (fillType)
            {
                case PT_SolidColor:
                    fillElement.attributes.put("Type","Solid");
                    if (stops.size() > 0 && getFirstColor() != null)
                        getFirstColor().writeXml(fillElement, "");
                    invalidateCache();
                    break;
                case PT_Linear:
                case PT_Radial:
                case PT_Rectangle:
                    if (fillType == FillType.PT_Linear)
                    {
                        fillElement.attributes.put("Type","Linear");
                        fillElement.attributes.put("Direction", String.valueOf(angle));
                    }
                    else if (fillType == FillType.PT_Radial)
                    {
                        fillElement.attributes.put("Type","Radial");
                        fillElement.attributes.put("FocusX", String.valueOf(focusX));
                        fillElement.attributes.put("FocusY", String.valueOf(focusY));
                    }
                    else {
                        fillElement.attributes.put("Type", "Rectangle");
                        fillElement.attributes.put("FocusX", String.valueOf(focusX));
                        fillElement.attributes.put("FocusY", String.valueOf(focusY));
                    }
                    DecimalFormat df=TextUtil.getEnglishDecimalFormat("#.00");
                    for (int i = 0; i < stops.size(); i++)
                    {
                        XmlElement stopEle = XmlElement.createTagged("Stop");
                        fillElement.addChild(stopEle);
                        // Positions are rounded to two decimals and then written as a whole
                        // percent with the decimal part cut off: 0.5 gives "50.0" and is saved as
                        // "50", and 1 gives "100".
                        String offset=String.valueOf(TextUtil.parseFloatSafe(df.format(stops.get(i).getFirst()))*100);
                        int lastIndex=offset.lastIndexOf(".");
                        if(lastIndex>0){
                            offset=offset.substring(0,lastIndex);
                        }
                        stopEle.attributes.put("Offset",offset);
                        if (stops.get(i).getSecond() != null)
                            stops.get(i).getSecond().writeXml(stopEle, "");
                    }
                    invalidateCache();
                    break;
                case PT_Conical:
                    break;
                case PT_Hatch:
                    fillElement.attributes.put("Type","Hatch");
                    if (stops.size() > 1) {
                        if (stops.get(0).getSecond() != null)
                            stops.get(0).getSecond().writeXml(fillElement, "ForeColor");
                        if (stops.get(1).getSecond() != null)
                            stops.get(1).getSecond().writeXml(fillElement, "BackColor");
                    }
                    fillElement.attributes.put("Style", String.valueOf(styleId));
                    invalidateCache();
                    break;
                case PT_Texture:
                    fillElement.attributes.put("Type","Texture");
                    fillElement.attributes.put("Opacity", String.valueOf(opacity));
                    fillElement.attributes.put("Predefine", String.valueOf(styleId));
                    fillElement.attributes.put("Scale", String.valueOf(scale));
                    // When no image resolves the method returns here, leaving an element with only
                    // the texture attributes.
                    String filePath=getImagePath();
                    if(TextUtils.isEmpty(filePath))
                        return;
                    PageManager.getCurrentPage().addPendingFile(new File(filePath).getName());
                    String rId ="rId" + PageManager.getCurrentPage().getRelCounter();
                    XmlElement datatag = XmlElement.createTagged("Data");
                    fillElement.addChild(datatag);
                    datatag.setAttrString("Res",rId);
                    if(PageManager.getCurrentPage().getRelationships()!=null){
                        XmlElement relationTag=XmlElement.createTagged("Relationship");
                        PageManager.getCurrentPage().getRelationships().addChild(relationTag);
                        relationTag.setAttrString("Id",rId);
                        relationTag.setAttrString("Target","../media/"+new File(filePath).getName());
                    }
                    PageManager.getCurrentPage().nextRelId();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A TextPaint that can be reused through a shared static pool. initPool must run before
     * obtain, recycle or releasePool, which all use the pool field.
     */
    public static class PooledPaint extends TextPaint
    {
        public static ObjectPool<PooledPaint> pool;

        public static void initPool()
        {
            pool = ObjectPools.create(10, new PooledPaintPoolFactory(), new PooledPaintPoolPolicy());
        }

        /**
         * Takes a paint from the pool and makes a new one when the pool returns null, so callers
         * always get a paint.
         */
        public static PooledPaint obtain()
        {
            PooledPaint paint1 = pool.get();
            if (paint1 == null)
                paint1 = new PooledPaint();
            return paint1;
        }

        public boolean inUse;

        public PooledPaint()
        {
        }

        public boolean isInUse()
        {
            return inUse;
        }

        /**
         * Resets the paint to its default state (colour, shader, shadow, stroke) before returning
         * it to the pool, so the next user starts clean. The paint must not be used after this
         * call.
         */
        public void recycle()
        {
            reset();
            pool.recycle(this);
        }

        public static void releasePool()
        {
            pool.shutdown();
        }

        public void markFree()
        {
            inUse = false;
        }
    }

}
