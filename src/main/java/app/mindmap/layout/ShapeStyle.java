/*
 * Groups a shape's fill, line, shadow and hand-drawn settings with a bit mask of quick flags, and
 * moves them between a run of flat values, XML and the document's shared style tables. readFields
 * and writeFields use the kind bits of a TextRunState to decide which parts are present. Both must
 * handle the parts in the same order, because they walk the same integer and float lists. loadFrom
 * and saveTo treat an id or mask of 0 as absent. duplicate, clone and copyFrom are three ways to
 * copy: new clones of each part, copies into fresh parts, or copies into this object's current
 * parts.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;

import app.edit.command.TextRunState;
import app.format.types.LineCap;
import app.util.TextUtil;

import com.melnoro.edbean.kiwi.KWShapeFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Format of a shape: fill, line, shadow, hand-drawn style and quick mask flags.
 */
public class ShapeStyle implements Cloneable {
    /**
     * Held weakly, so getContext may return null; the copy methods pass that result on to the new
     * style.
     */
    public WeakReference<Context> contextRef;
    public LineFormat line;

    public ShadowFormat shadow;
    public HandDrawn handDrawn;
    public FillStyle fill;

    public int quickMask = 0;

    public ShapeStyle(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.shadow = new ShadowFormat(context);
        this.fill = new FillStyle();
        this.line = new LineFormat(context);
        this.handDrawn = new HandDrawn();
    }

    public void addFlags(int i) {
        // ORs the bits in, so flags already set stay set: mask 0b0101 plus 0b0010 gives 0b0111.
        this.quickMask = i | this.quickMask;
    }

    /**
     * Replaces each part with that part's own clone, so the shadow mode is rectified on the way;
     * clone below goes through copyFrom instead.
     */
    public ShapeStyle duplicate() {
        ShapeStyle dp = new ShapeStyle(getContext());
        dp.quickMask = this.quickMask;
        dp.fill = this.fill.clone();
        dp.shadow = this.shadow.clone();
        dp.line = this.line.clone();
        dp.handDrawn = this.handDrawn.clone();
        return dp;
    }

    /**
     * Copies into the parts this object already holds, so anyone who keeps a reference to this
     * fill, line, shadow or hand-drawn object sees the new values.
     */
    public void copyFrom(ShapeStyle shapeStyle) {
        this.quickMask = shapeStyle.quickMask;
        this.fill.copyFrom(shapeStyle.fill);
        this.shadow.copyFrom(shapeStyle.shadow);
        this.line.copyFrom(shapeStyle.line);
        this.handDrawn.copyFrom(shapeStyle.handDrawn);
    }

    @Override
    public ShapeStyle clone() {
        ShapeStyle shapeStyle = new ShapeStyle(getContext());
        shapeStyle.quickMask = this.quickMask;
        shapeStyle.fill.copyFrom(this.fill);
        shapeStyle.shadow.copyFrom(this.shadow);
        shapeStyle.line.copyFrom(this.line);
        shapeStyle.handDrawn.copyFrom(this.handDrawn);
        return shapeStyle;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public int getQuickMask() {
        return quickMask;
    }

    public void readFields(TextRunState stored_run, int[] sync_callOut_int,
                           int[] sync_callOut_float) {
        // 0x780 is the union of the four section bits 0x80, 0x100, 0x200 and 0x400, so the mask is
        // read whenever any section is present; it comes first, matching writeFields.
        int primitive_callout = 0x780;
        if ((stored_run.kind & primitive_callout) > 0) {
            // The int array is a one-element cursor into spanStarts and the float array one into
            // spanSizes; each read advances its cursor in place.
            this.quickMask = stored_run.spanStarts.get(sync_callOut_int[0]++);
        }

        int primitive_entrance = 0x80;
        if ((stored_run.kind & primitive_entrance) > 0) {
            this.fill.readFrom(stored_run, sync_callOut_int, sync_callOut_float);
        }

        int primitive_recursion = 0x100;
        if ((stored_run.kind & primitive_recursion) > 0) {
            this.line.fill.readFrom(stored_run, sync_callOut_int, sync_callOut_float);
        }

        // Hand-drawn values are read without a kind check, at the same point where writeFields
        // writes them.
        handDrawn.readValues(stored_run, sync_callOut_int, sync_callOut_float);

        int primitive_exit = 0x200;
        if ((stored_run.kind & primitive_exit) > 0) {
            // Line settings come as two floats, four ints and then two more floats.
            line.weight = stored_run.spanSizes.get(sync_callOut_float[0]++);
            line.rounding = stored_run.spanSizes.get(sync_callOut_float[0]++);
            line.cap = LineCap.fromIndex(stored_run.spanStarts.get(sync_callOut_int[0]++));
            line.pattern.setPatternId(stored_run.spanStarts.get(sync_callOut_int[0]++));
            line.beginArrow.setKind(stored_run.spanStarts.get(sync_callOut_int[0]++));
            line.endArrow.setKind(stored_run.spanStarts.get(sync_callOut_int[0]++));
            line.beginArrow.setSize(stored_run.spanSizes.get(sync_callOut_float[0]++));
            line.endArrow.setSize(stored_run.spanSizes.get(sync_callOut_float[0]++));
        }

        int primitive_set = 0x400;
        if ((stored_run.kind & primitive_set) > 0) {
            shadow.readFrom(stored_run.spanStarts, stored_run.spanSizes, sync_callOut_int, sync_callOut_float);
        }
    }

    public FillStyle getFill() {
        return fill;
    }

    public HandDrawn getHandDrawn() {
        return handDrawn;
    }

    public LineFormat getLine() {
        return line;
    }

    public ShadowFormat getShadow() {
        return shadow;
    }

    public int getMask() {
        return quickMask;
    }

    /**
     * True when any of the given bits is set, not only when all of them are.
     */
    public boolean hasFlag(int i) {
        return (this.quickMask & i) != 0;
    }

    public boolean equalsFillLine(ShapeStyle shapeStyle) {
        return this.fill.isSameAs(shapeStyle.fill) && this.line.isSameAs(shapeStyle.line);
    }

    /**
     * True when mask, fill, line, shadow and hand-drawn style all match, so a theme may write this
     * style as inherited from the other.
     */
    public boolean isSameAs(ShapeStyle other) {
        // Shadow and hand-drawn fields are compared one by one, and the shadow colors are compared
        // by their ARGB value.
        ShadowFormat s = other.shadow;
        HandDrawn h = other.handDrawn;
        return this.quickMask == other.quickMask && equalsFillLine(other)
                && shadow.mode == s.mode && shadow.offset.equals(s.offset) && shadow.scale == s.scale && shadow.angle == s.angle
                && shadow.blur == s.blur && shadow.color.getArgb() == s.color.getArgb()
                && handDrawn.style == h.style && handDrawn.gap == h.gap && handDrawn.width == h.width && handDrawn.angle == h.angle;
    }

    /**
     * Expects the parser on the style's start tag. It reads QuickMask, then hands each known child
     * element to its part until the matching end tag. Unknown children are stepped over, and a
     * parse error is printed while keeping what was read so far.
     */
    public void parseXml(XmlPullParser xp) {
        try {
            int kEventType;
            String tagName = xp.getName();
            for (int i = 0; i < xp.getAttributeCount(); i++) {
                String attributeName = xp.getAttributeName(i);
                switch (attributeName) {
                case "QuickMask" :
                    this.quickMask = TextUtil.parseIntSafe(xp.getAttributeValue(i));
                    break;
                }
            }
            kEventType = xp.getEventType();
            while (!(kEventType == XmlPullParser.END_TAG && xp.getName().equals(tagName))) {
                if (kEventType == XmlPullParser.START_TAG && xp.getName() != null) {
                    switch (xp.getName()) {
                        case "FillFormat":fill.parseFill(xp, xp.getName()); break;
                        case "Shadow": shadow.parseXml(xp); break;
                        case "LineFormat" : line.parse(xp); break;
                        case "HandDrawn" : handDrawn.readXml(xp); break;
                    }
                }
                kEventType = xp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void loadFrom(BackgroundController mindDocument, KWShapeFormat kw_shape_format) {
        // Each part is applied only when its value is present and non-zero, so 0 acts as no value
        // and leaves the current setting in place; the hand-drawn style is always read.
        if (kw_shape_format._getQuickMask() == null ? false : kw_shape_format.getQuickMask() != 0) {
            long quickMask = kw_shape_format.getQuickMask();
            this.quickMask = (int)quickMask;
        }

        if (kw_shape_format._getFillID() == null ? false : kw_shape_format.getFillID() != 0) {
            long fillId = kw_shape_format.getFillID();
            fill.loadFromFill(mindDocument, (int)fillId);
        }

        if (kw_shape_format._getLineID() == null ? false : kw_shape_format.getLineID() != 0) {
            long lineId = kw_shape_format.getLineID();
            line.applyStyle(mindDocument, (int)lineId);
        }

        if (kw_shape_format._getShadowID() == null ? false : kw_shape_format.getShadowID() != 0) {
            long shadowId = kw_shape_format.getShadowID();
            shadow.loadFromDocument(mindDocument, (int)shadowId);
        }

        this.handDrawn.readFrom(kw_shape_format.getHdStyle());
    }

    public void clearFlag(int i) {
        // i ^ -1 flips every bit of i, so this clears exactly the bits of i: mask 0b1011 with i
        // 0b0010 gives 0b1001.
        this.quickMask = (i ^ -1) & this.quickMask;
    }

    /**
     * Always writes a ShapeFormat element with QuickMask, even when the mask is 0. Fill and line
     * are always written, while the shadow adds nothing when it is disabled.
     */
    public void writeXml(XmlElement xml, Context context) {
        XmlElement shapeFormat = XmlElement.createTagged("ShapeFormat");
        xml.addChild(shapeFormat);
        int mask = getMask();
        shapeFormat.attributes.put("QuickMask", String.valueOf(mask));

        fill.writeXml(shapeFormat, "FillFormat");
        line.toXml(shapeFormat);
        shadow.writeXml(shapeFormat);
        handDrawn.writeXml(shapeFormat);
    }

    public void saveTo(BackgroundController mindDocument, KWShapeFormat kw_shape_format) {
        // A zero mask is not written, which matches loadFrom ignoring 0.
        int i = getQuickMask();
        if (i != 0) {
            kw_shape_format.setQuickMask(getQuickMask());
        }
        fill.toFillId(mindDocument, kw_shape_format);

        line.saveToShape(mindDocument, kw_shape_format);

        // Shadow and hand-drawn settings reach the document only when they are enabled, so
        // otherwise no ids are set for them.
        if (!this.shadow.isDisabled()) {
            shadow.saveToDocument(mindDocument, kw_shape_format);
        }

        if (!this.handDrawn.isNone()) {
            this.handDrawn.applyTo(kw_shape_format);
        }
    }

    public void setQuickMask(int i) {
        this.quickMask = i;
    }

    public void setShadow(ShadowFormat shadowFormat) {
        this.shadow = shadowFormat;
    }

    /**
     * Appends in the same order and under the same kind bits that readFields reads, quick mask
     * first and shadow last; changing one side needs the same change on the other.
     */
    public void writeFields(TextRunState copy_stored_run) {
        final int primitive_callout = 0x780;

        if ((copy_stored_run.kind & primitive_callout) > 0) {
            copy_stored_run.spanStarts.add( this.quickMask);
        }

        final int primitive_entrance = 0x80;

        if ((copy_stored_run.kind & primitive_entrance) > 0) {
            this.fill.serialize(copy_stored_run);
        }

        final int primitive_recursion = 0x100;

        if ((copy_stored_run.kind & primitive_recursion) > 0) {
            this.line.fill.serialize(copy_stored_run);
        }

        handDrawn.writeValues(copy_stored_run);

        final int primitive_exit = 0x200;
        if ((copy_stored_run.kind & primitive_exit) > 0) {
            copy_stored_run.spanSizes.add(this.line.weight);
            copy_stored_run.spanSizes.add(this.line.rounding);
            // The cap goes in as its ordinal, which readFields turns back through
            // LineCap.fromIndex.
            copy_stored_run.spanStarts.add(this.line.cap.ordinal());
            copy_stored_run.spanStarts.add(this.line.pattern.getPatternId());
            copy_stored_run.spanStarts.add(this.line.beginArrow.getKind());
            copy_stored_run.spanStarts.add(this.line.endArrow.getKind());
            copy_stored_run.spanSizes.add(this.line.beginArrow.size);
            copy_stored_run.spanSizes.add(this.line.endArrow.size);
        }

        final int primitive_set = 0x400;
        if ((copy_stored_run.kind & primitive_set) > 0) {
            shadow.serialize(copy_stored_run.spanStarts, copy_stored_run.spanSizes);
        }
    }
}
