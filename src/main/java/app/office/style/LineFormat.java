/*
 * Holds one line style entry: width, corner rounding, cap, pattern, begin and end marker ids and
 * sizes, and a fill id. parse fills the fields from the attributes of the current XML start tag
 * and returns that tag's IX index. write emits the fields back as attributes, and matches lets
 * StyleTable reuse an equal stored entry instead of keeping a duplicate. Fields left at 0 or empty
 * are omitted on write, so after a round trip they read back as the same defaults.
 */
package app.office.style;

import android.text.TextUtils;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class LineFormat implements PropertyElement{
    public int weight = 0;
    public int rounding = 0;
    public String lineCap = "";
    public long pattern = 0;
    public long beginId = 0;
    public long beginSize = 0;
    public long endId = 0;
    public long endSize = 0;
    public long fillId = 0;

    @Override
    public int parse(XmlPullParser parser) {
        // Stays -1 when the tag has no IX attribute or it is empty; StyleTable.parseElement then
        // stores nothing for this tag.
        int index = -1;
        String indexStr = "";
        // Only attributes are read and the parser position is not moved. An attribute absent from
        // the tag leaves that field's current value, so a fresh instance keeps 0 or the empty
        // string.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // IX is kept as text and converted after the loop, so an empty IX value is handled the
            // same as a missing one.
            if("IX".equals(name)) {
                indexStr = value;
            } else if("Weight".equals(name)) {      //线粗
                weight = TextUtil.parseIntSafe(value);
            } else if("Rounding".equals(name)) {    //转角大小
                rounding = TextUtil.parseIntSafe(value);
            } else if("LineCap".equals(name)) {
                lineCap = value;
            } else if("Pattern".equals(name)) {
                pattern = TextUtil.parseLongSafe(value);
            } else if("BeginID".equals(name)) {
                beginId = TextUtil.parseLongSafe(value);
            } else if("BeginSize".equals(name)) {
                beginSize = TextUtil.parseLongSafe(value);
            } else if("EndID".equals(name)) {
                endId = TextUtil.parseLongSafe(value);
            } else if("EndSize".equals(name)) {
                endSize = TextUtil.parseLongSafe(value);
            } else if("FillID".equals(name)) {
                fillId = TextUtil.parseLongSafe(value);
            }
        }
        if(!TextUtils.isEmpty(indexStr)) {
            index = TextUtil.parseIntSafe(indexStr);
        }
        return index;
    }

    @Override
    public boolean matches(PropertyElement item) {
        // Any other PropertyElement type, or null, fails the instanceof test and never matches.
        if (item instanceof LineFormat) {
            LineFormat lineFormat = (LineFormat) item;
            return isSameAs(lineFormat);
        } else {
            return false;
        }
    }

    @Override
    public void write(XmlElement node, int currIndex) {
        // IX comes from the caller's key rather than any parsed value, so the written index always
        // equals the key the entry is stored under in StyleTable.
        node.setAttrObject("IX", currIndex);
        // Zero means unset: a weight of 0 is not written, and parse leaves weight at 0 when the
        // attribute is missing, so the value survives the round trip.
        if(weight != 0) {
            node.setAttrString("Weight", String.valueOf(weight));
        }
        if(rounding != 0) {
            node.setAttrString("Rounding", String.valueOf(rounding));
        }
        if(!TextUtils.isEmpty(lineCap)) {
            node.setAttrString("LineCap", lineCap);
        }
        if(pattern != 0) {
            node.setAttrString("Pattern", String.valueOf(pattern));
        }
        if(beginId != 0) {
            node.setAttrString("BeginID", String.valueOf(beginId));
        }
        if(beginSize != 0) {
            node.setAttrString("BeginSize", String.valueOf(beginSize));
        }
        if(endId != 0) {
            node.setAttrString("EndID", String.valueOf(endId));
        }
        if(endSize != 0) {
            node.setAttrString("EndSize", String.valueOf(endSize));
        }
        if(fillId != 0) {
            node.setAttrString("FillID", String.valueOf(fillId));
        }
    }

    public boolean isSameAs(LineFormat item) {
        if (item == null) {
            return false;
        }
        // Every field takes part. lineCap is compared with equals, so this object's lineCap must
        // be non-null; a null lineCap on the other item simply compares unequal.
        return this.weight == item.weight && this.rounding == item.rounding &&
                this.lineCap.equals(item.lineCap) && this.pattern == item.pattern &&
                this.beginId == item.beginId && this.beginSize == item.beginSize &&
                this.endId == item.endId && this.endSize == item.endSize &&
                this.fillId == item.fillId;
    }

    /**
     * Plain accessors over the public fields; reading or writing the fields directly has the same
     * effect.
     */
    public long getBeginId() {
        return beginId;
    }

    public long getBeginSize() {
        return beginSize;
    }

    public long getEndId() {
        return endId;
    }

    public long getEndSize() {
        return endSize;
    }

    public long getFillId() {
        return fillId;
    }

    public long getPattern() {
        return pattern;
    }

    public int getRounding() {
        return rounding;
    }

    public String getLineCap() {
        return lineCap;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Setters do no checks. The table holds a reference to the stored object, so changing a field
     * after storing changes that stored entry in place.
     */
    public void setBeginId(long beginId) {
        this.beginId = beginId;
    }

    public void setBeginSize(long beginSize) {
        this.beginSize = beginSize;
    }

    public void setEndId(long endId) {
        this.endId = endId;
    }

    public void setEndSize(long endSize) {
        this.endSize = endSize;
    }

    public void setFillId(long fillId) {
        this.fillId = fillId;
    }

    public void setPattern(long pattern) {
        this.pattern = pattern;
    }

    public void setRounding(int rounding) {
        this.rounding = rounding;
    }

    public void setLineCap(String lineCap) {
        this.lineCap = lineCap;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

}
