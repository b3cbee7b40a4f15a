/*
 * Bundles a colour, a CharStyle and a ParagraphFormat with a style mask and a styleType. These
 * move between three forms. load and saveTo convert to and from a KWTextFormat node, resolving or
 * registering indices in the BackgroundController's resource tables. writeXml emits XML attributes
 * and child elements. writeTo and readFrom flatten into and back out of a TextRunState, and
 * readFrom must consume values in exactly the order writeTo appends them. The three member objects
 * are final and only ever copied into, so references returned by the getters keep seeing later
 * changes.
 */
package j.h.c.h.svg;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.kiwi.KWTextFormat;

import app.edit.command.TextRunState;
import app.mindmap.layout.ColorUtils;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.XmlElement;
import app.office.style.BulletProps;
import app.office.style.FontProps;
import app.office.style.ParagraphProps;
import app.office.style.ShapeProps;

import java.io.File;

/**
 * Represents text formatting properties in a mind map.
 * This class handles character formatting, paragraph formatting, and colors.
 */
public class TextFormat implements Cloneable {
    // 样式类型
    public int styleType;

    // 颜色
    public final EDColor color = new EDColor();
    // 字符样式
    public final CharStyle charFormat = new CharStyle();
    // 段样式
    public final ParagraphFormat paragraphFormat = new ParagraphFormat();
    // 样式掩码
    public int mask = 0;
    
    /**
     * 设置颜色属性
     */
    public void setColor(EDColor color1) {
        // Copies values into the existing colour object instead of swapping the reference, which
        // the final field requires.
        color.copyFrom(color1);
    }
    
    /**
     * 设置字符格式
     */
    public void setCharFormat(CharStyle format) {
        charFormat.copyFrom(format);
    }
    
    /**
     * 设置段格式
     */
    public void setParagraphFormat(ParagraphFormat format) {
        paragraphFormat.copyFrom(format);
    }
    
    
    /**
     * 设置样式掩码
     */
    public void setMask(int mask) {
        this.mask = mask;
    }
    
    /**
     * 将文本格式写入文本状态列表
     */
    public void writeTo(TextRunState textState) {
        // Appends the family to spans and the size to spanSizes. It then appends to spanStarts, in
        // order: alignment, the colour's ints (their count set by EDColor.toIntList), the
        // character ARGB, the attribute bits, and the background ARGB only when bit 0x10 is set.
        textState.spans.add(new SpannableString(charFormat.getFamily()));
        textState.spanSizes.add(charFormat.getSize());
        // Bits are 0x01 bold, 0x02 italic, 0x04 underline and 0x08 strike-out; bold plus underline
        // without italic gives 0x05.
        int attr;
        if (charFormat.isItalic()) {
            attr = 0x02;
        } else {
            attr = 0;
        }
        if (charFormat.isBold()) {
            attr |= 0x01;
        }
        if (charFormat.isUnderline()) {
            attr |= 0x04;
        }
        if (charFormat.isStrikeOut()) {
            attr |= 0x08;
        }
        textState.spanStarts.add(paragraphFormat.getAlignment());
        color.toIntList(textState.spanStarts);
        int charColor = ColorUtils.parseColorString(charFormat.getColor());
        // Repacks the colour as one ARGB int; opaque red becomes 0xFFFF0000, which as a Java int
        // is negative, and readFrom masks each byte back out.
        textState.spanStarts.add((Color.alpha(charColor) << 24) + (Color.red(charColor) << 16)
                + (Color.green(charColor) << 8) + Color.blue(charColor));
        if (charFormat.hasBkColor()) {
            int bkColor = ColorUtils.parseColorString(charFormat.getBkColor());
            // A fully transparent background is written as no background, and readFrom then sets
            // it to transparent black.
            if (Color.alpha(bkColor) != 0) {
                // 0x10 表示后面跟随背景色
                textState.spanStarts.add(attr | 0x10);
                textState.spanStarts.add((Color.alpha(bkColor) << 24) + (Color.red(bkColor) << 16)
                        + (Color.green(bkColor) << 8) + Color.blue(bkColor));
            } else {
                textState.spanStarts.add(attr);
            }
        } else {
            textState.spanStarts.add(attr);
        }
    }
    
    /**
     * 添加特定标志到掩码
     */
    public void addFlags(int flags) {
        this.mask |= flags;
    }
    
    /**
     * 从另一个文本格式复制
     */
    public void copyFrom(TextFormat other) {
        // Copies the mask but not styleType, unlike clone; a null argument throws
        // NullPointerException on the first line.
        this.mask = other.mask;
        this.color.copyFrom(other.color);
        this.charFormat.copyFrom(other.charFormat); 
        this.paragraphFormat.copyFrom(other.paragraphFormat); 
    }
    
    @Override
    public TextFormat clone() {
        TextFormat textFormat = new TextFormat();
        textFormat.styleType = styleType;
        textFormat.mask = this.mask;
        textFormat.color.copyFrom(color);
        textFormat.charFormat.copyFrom(charFormat);
        textFormat.paragraphFormat.copyFrom(paragraphFormat);
        return textFormat;
    }

     /**
     * 检查特定标志是否设置在掩码中
     */
    public boolean hasFlag(int flag) {
        // Uses > 0, so it differs from isFlagSet when the result has the sign bit: with mask and
        // flag both 0x80000000, hasFlag is false and isFlagSet is true.
        return (this.mask & flag) > 0;
    }
    
    /**
     * 检测特定样式是否设置
     */
    public boolean isFlagSet(int flag) {
        return (mask&flag)!= 0;
    }

    /**
     * 从文本状态列表读取文本格式
     */
    public void  readFrom(TextRunState textState, int[] start, int[] sizeStart,int[] forgroundColer) {
        // The three one-element arrays are cursors advanced in place, so one TextRunState can hold
        // many formats read back one after another. start indexes spanStarts, sizeStart indexes
        // spanSizes, and the last one indexes spans.
        charFormat.setFamily(textState.spans.get(forgroundColer[0]++).toString());
        charFormat.setSize(textState.spanSizes.get(sizeStart[0]++));
        paragraphFormat.setAlignment(textState.spanStarts.get(start[0]++));
        color.fromIntList(textState.spanStarts, start);
        int a = textState.spanStarts.get(start[0]++);
        // The mask after each shift undoes sign extension: a = 0xFF00FF00 gives alpha 255, red 0,
        // green 255, blue 0.
        int alpha = (a >> 24) & 0xFF;
        int red = (a >> 16) & 0xFF;
        int green = (a >> 8) & 0xFF;
        int blue = a & 0xFF;
        int charColor = Color.argb(alpha, red, green, blue);
        charFormat.setColor(ColorUtils.colorToHex(charColor));
        int attr = textState.spanStarts.get(start[0]++);
        charFormat.setItalic((attr & 0x02) != 0);
        charFormat.setBold((attr & 0x01) != 0);
        charFormat.setUnderline((attr & 0x04) != 0);
        charFormat.setStrikeOut((attr & 0x08) != 0);
        // Bit 0x10 is the marker writeTo sets when a background ARGB follows; without it, no extra
        // int is consumed.
        if ((attr&0x10) != 0) {
            a = textState.spanStarts.get(start[0]++);
            alpha = (a >> 24) & 0xFF;
            red = (a >> 16) & 0xFF;
            green = (a >> 8) & 0xFF;
            blue = a & 0xFF;
            charColor = Color.argb(alpha, red, green, blue);
            charFormat.setBkColor(ColorUtils.colorToHex(charColor));
        } else {
            charFormat.setBkColor("#00000000");
        }
    }
    
    /**
     * 获取颜色属性
     */
    public EDColor getColor() {
        return color;
    }
    
    /**
     * 获取字符格式
     */
    public CharStyle getCharFormat() {
        return charFormat;
    }
    
    /**
     * 获取段格式
     */
    public ParagraphFormat getParagraphFormat() {
        return paragraphFormat;
    }
    
    /**
     * 获取样式掩码
     */
    public int getMask() {
        return mask;
    }
    
    /**
     * 重置文本格式
     */
    public void reset() {
        this.mask = 0;
        this.styleType = 0;
        this.color.reset();
        this.charFormat.reset();
        this.paragraphFormat.reset();
        // ParagraphFormat.reset already sets these same defaults, 1 and 100, so these two calls
        // restate them.
        this.paragraphFormat.setAlignment(1);
        this.paragraphFormat.setLineSpacing(100);
    }
    
    /**
     * 按索引获取段落格式
     */
    public ParagraphFormat findParagraphFormat(BackgroundController model, int modelId) {
        // A known id is converted and stamped with that index. An unknown id yields a default
        // format with index 0 that is not added to the paragraph table, unlike findCharFormat.
        ParagraphFormat paraFormat;
        if(model.getResources().getParagraphProps().indexOfKey(modelId)>=0) {
            ParagraphProps paraProps = model.getResources().getParagraphProps().get(modelId);
            paraFormat = paraProps.toModel();
            paraFormat.setIndex(modelId);
        } else
            paraFormat = new ParagraphFormat();
        return paraFormat;
    }
    
    /**
     * 按索引获取字符格式，不存在时新建并登记
     */
    public CharStyle findCharFormat(BackgroundController model, int modelId) {
        // For an unknown id, a default CharStyle is wrapped in FontProps and stored under that id,
        // so the resource table changes and a later lookup of the same id finds it.
        CharStyle charFormat;
        if(model.getResources().getFontProps().indexOfKey(modelId)>=0) {
          FontProps fontProps = model.getResources().getFontProps().get(modelId);
          charFormat = fontProps.toModel();
        } else {
            charFormat = new CharStyle();
            FontProps fontProps = new FontProps(charFormat);
            model.getResources().putStyle(model.getResources().getFontProps(), fontProps, modelId);
        }
        charFormat.setIndex(modelId);
        return charFormat;
    }
    
   /**
     * 从KWTextFormat读取文本格式
     */
    public void load(BackgroundController model,KWTextFormat node) {
        // Each part is overwritten only when its field is present and its index is nonzero; index
        // 0 counts as none, and that part keeps its prior value.
        if(node._getMask()!=null)
            mask = (int) node.getMask();
        if(node._getColorIdx()!=null && node.getColorIdx()!=0) {
            color.copyFrom(model.getResources().getColor((int)node.getColorIdx()));
        }
        if(node._getCharIdx()!=null && node.getCharIdx()!=0) {
            charFormat.copyFrom(findCharFormat(model,(int)node.getCharIdx()));
        }
        if(node._getParaIdx()!=null && node.getParaIdx()!=0) {
            paragraphFormat.copyFrom(findParagraphFormat(model,(int)node.getParaIdx()));
        }
    }
    
    /**
     * 获取特定样式
     */
    public FontSpec findPictureFormat(BackgroundController model,int modelId) {
        // The shape-props id is kept in the FontSpec's weight, which savePictureFormat later uses
        // as the lookup key; the file path comes from the relationships table by image id.
        FontSpec getnFormat;
        if(model.getResources().getShapeProps().indexOfKey(modelId)>=0) {
            ShapeProps shapeProps=model.getResources().getShapeProps().get(modelId);
            getnFormat=shapeProps.toModel();
            String path = model.getResources().getRelationships().get(shapeProps.getImageId());
            getnFormat.setFilePath(path);
            getnFormat.setWeight(modelId);
        } else
            getnFormat=new FontSpec();
        return getnFormat;
    }
        
    /**
     * 获取特定样式
     */
    public ListStyle findElementFormat(BackgroundController model,int modelId) {
        ListStyle  elemtFormat;
        // As with paragraph formats, an unknown id gives a default ListStyle that is not
        // registered.
        if(model.getResources().getBulletProps().indexOfKey(modelId)>=0) {
            BulletProps bulletProps = model.getResources().getBulletProps().get(modelId);
            elemtFormat=bulletProps.toModel();
            elemtFormat.setItemIndex(modelId);
        } else
            elemtFormat = new ListStyle();
        return elemtFormat;
    }
    
    /**
     * 清除特定样式
     */
    public void clearFlags(int styleFlag) {
        // 清除指定的标志位
        this.mask = this.mask & ~styleFlag;
    }
    
       
    /**
     * Save a paragraph format to the document
     * @param model The document model
     * @param paraFormat The paragraph format to save
     * @param node The KWTextFormat node to save the index to
     * @return The saved index in the paragraph props collection
     */
    public int saveParagraphFormat(BackgroundController model, ParagraphFormat paraFormat, KWTextFormat node) {
        int index = -1;
        // The index comes from addStyle on the paragraph table and is written to the node's
        // paragraph index only when a node is given.
        ParagraphProps paragraphProps = new ParagraphProps(paraFormat);
        SparseArray<ParagraphProps> paragraphPropsArray = model.getResources().getParagraphProps();
        index=model.getResources().addStyle(paragraphPropsArray, paragraphProps);
        if(node!=null)
            node.setParaIdx(index);
        return index;
    }
    
    /**
     * Write the paragraph format to an XML node
     * @param xmlNode The parent XML node to write to
     */
    public void writeParagraphXml(XmlElement xmlNode) {
        XmlElement paraNode = XmlElement.createTagged("Paragraph");
        xmlNode.addChild(paraNode);
        // IX is always "0" here. SpLine is skipped only when it is 0, negative or 1, so the
        // default 100 is written as "100"; ParagraphFormat.writeParagraph never writes it.
        paraNode.attributes.put("IX", "0");   
        // Set line spacing if positive and not 1
        if (paragraphFormat.getLineSpacingValue() > 0 &&
        paragraphFormat.getLineSpacingValue() != 1) {
            paraNode.attributes.put("SpLine", String.valueOf(paragraphFormat.getLineSpacingValue()));
        }
        
        // Set alignment
        paraNode.attributes.put("Align", String.valueOf(paragraphFormat.getAlignment()));
        
        // Set indentation values
        if (paragraphFormat.getIndentFirst() > 0) {
            paraNode.attributes.put("IndFirst", String.valueOf(paragraphFormat.getIndentFirst()));
        }
        
        if (paragraphFormat.getIndentLeft() > 0) {
            paraNode.attributes.put("IndLeft", String.valueOf(paragraphFormat.getIndentLeft()));
        }
        
        if (paragraphFormat.getIndentRight() > 0) {
            paraNode.attributes.put("IndRight", String.valueOf(paragraphFormat.getIndentRight()));
        }
        
        if (paragraphFormat.getSpaceBefore() > 0) {
            paraNode.attributes.put("SpaceBefore", String.valueOf(paragraphFormat.getSpaceBefore()));
        }
        
        if (paragraphFormat.getSpaceAfter() > 0) {
            paraNode.attributes.put("SpaceAfter", String.valueOf(paragraphFormat.getSpaceAfter()));
        }
    }
    
    /**
     * Save a character format to the document
     * @param model The document model
     * @param charFormat The character format to save
     * @param node The KWTextFormat node to save the index to
     * @return The saved index in the font props collection
     */
    public int saveCharFormat(BackgroundController model, CharStyle charFormat, KWTextFormat node) {
        int index = -1;
        // The returned index comes from addStyle on the font table and is stored in the node's
        // character index when a node is given.
        FontProps fontProps = new FontProps(charFormat);
        SparseArray<FontProps> fontPropsArray = model.getResources().getFontProps();
        index=model.getResources().addStyle(fontPropsArray, fontProps);
        if(node!=null)
            node.setCharIdx(index);
        return index;
    }
    
    /**
     * Write the character format to an XML node
     * @param xmlNode The parent XML node to write to
     */
    public void writeCharacterXml(XmlElement xmlNode) {
        XmlElement charNode = XmlElement.createTagged("Character");
        xmlNode.addChild(charNode);
        // Family and Size are always written; Style is written only when nonzero, StrikeOut only
        // when set, as "1", and both colours are normalised through ColorUtils.
        charNode.attributes.put("IX", "0");
        
        charNode.attributes.put("Family", charFormat.getFamily());
        charNode.attributes.put("Size", String.valueOf(charFormat.getSize()));
        
        if(charFormat.getStyle()!=0)
        charNode.attributes.put("Style", String.valueOf(charFormat.getStyle()));
        
        if(charFormat.isStrikeOut())
            charNode.attributes.put("StrikeOut", "1");
        
        // Add color if available
        if (!TextUtils.isEmpty(charFormat.getColor())) {
            charNode.attributes.put("Color", ColorUtils.normalizeHex(charFormat.getColor()));
        }
        if (charFormat.hasBkColor()) {
            charNode.attributes.put("BkColor", ColorUtils.normalizeHex(charFormat.getBkColor()));
        }
    }
    
   
    
    /**
     * Save a picture format to the document
     * @param model The document model
     * @param fontSpec The picture format to save
     * @param node The KWTextFormat node to save the index to
     * @return The saved index in the shape props collection
     */
    public int  savePictureFormat(BackgroundController model, FontSpec fontSpec, KWTextFormat node) {
        // Reuses the ShapeProps stored under the FontSpec's weight if present, otherwise wraps the
        // FontSpec in a new one.
        int index = -1;
        SparseArray<ShapeProps> shapePropsArray = model.getResources().getShapeProps();
        ShapeProps shapeProps;
        int i = shapePropsArray.indexOfKey(fontSpec.getWeight());
        if(i>=0){
            shapeProps = shapePropsArray.valueAt(i);
        }else
        shapeProps = new ShapeProps(fontSpec);
        String path ;
        // An image id not found in relationships is resolved from the fallback name; otherwise the
        // FontSpec refreshes its own path.
        if(model.getResources().getRelationships().indexOfKey(shapeProps.getImageId())<0)
            path = model.resolveRelation(fontSpec.getFallbackName());
        else
            path = fontSpec.refreshPath(model);
        // When the path names an existing file, its bare file name is added as a resource and
        // becomes the image id; a missing or empty path leaves the image id as it was.
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists()){
                String  resName = file.getName();
                shapeProps.setImageId(model.addResource(resName));
            }
        }
        index=model.getResources().addStyle(shapePropsArray, shapeProps);
        // The shape index is written into the node's character index slot, the same slot
        // saveCharFormat uses.
        if(node!=null)
            node.setCharIdx(index);
        return index;
    }
    

     /**
     * Save a list style to the document
     * @param model The document model
     * @param listStyle The list style to save
     * @param node The KWTextFormat node to save the index to
     * @return The saved index in the bullet props collection
     */
    public int  saveElementFormat(BackgroundController model, ListStyle listStyle, KWTextFormat node) {
        int index = -1;
        // Like savePictureFormat, the bullet index is stored through setCharIdx on the node.
        BulletProps  bulletProps = new BulletProps(listStyle);
        SparseArray<BulletProps> bulletPropsArray = model.getResources().getBulletProps();
        index=model.getResources().addStyle(bulletPropsArray, bulletProps);
        if(node!=null)
            node.setCharIdx(index);
        return index;
    }

    public void writeXml(XmlElement element) {
        // Writes in a fixed order: the mask attribute, the colour attributes with an empty prefix,
        // then a Character child and a Paragraph child.
        element.attributes.put("TextFormatMask", String.valueOf(getMask()));
        color.writeXml(element, "");
        writeCharacterXml(element);
        writeParagraphXml(element);
    }

    public void saveTo(BackgroundController document, KWTextFormat node) {
        // A zero mask is not written, so the node keeps whatever mask it had; the colour index,
        // character index and paragraph index are always set.
        if (mask != 0) {
            node.setMask(mask);
        }
        node.setColorIdx(document.getResources().findColorId(color));
        saveCharFormat(document, charFormat, node);
        saveParagraphFormat(document, paragraphFormat, node);
    }
}
