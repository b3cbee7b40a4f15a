/*
 * Holds one theme's shape scheme: connector style and thickness for three levels, topic styles for
 * four levels with fishbone, timeline and org-chart variants, and single styles for relationships,
 * boundaries, summaries, callouts, floating topics and summary topics. parse fills the fields from
 * a ThemeShape XML element through parseConnectors and parseShapeScheme, and toXml writes them
 * back in the same layout, leaving out some values equal to their defaults. resolveStyle picks
 * from these fields for an element kind, layout mode and level and writes the result into a
 * StyleMetrics. validateShapeId and mapStyleToIndex turn raw style numbers into accepted ids and
 * zero-based slots.
 */
package app.diagram.theme;

import android.text.TextUtils;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.XmlElement;
import app.format.types.ElementId;
import app.util.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeShape {
    public int id;
    public String name;
    /**
     * In resolveStyle, connector levels 0 and 1 use slot 0, level 2 uses slot 1, and level 3 and
     * deeper share slot 2.
     */
    public int[] connectorStyles = new int[3];
    /**
     * Filled in the order Topic elements appear; levels above 3 reuse slot 3 in resolveStyle.
     */
    public int[] topicStyles = new int[4];
    public float[] connectorThicknesses = new float[3];
    public int[] fishStyles = new int[4];
    public int[] timeStyles = new int[4];
    public int[] orgStyles = new int[4];
    public int relationStyle = 0;
    public int pathText = 0;
    public int boundaryStyle = 0;
    public int summaryStyle = 0;
    public int calloutStyle = 0;
    public int floatingStyle = 0;
    public int floatingFish = 0;
    public int floatingTime = 0;
    public int summaryTopicStyle = 0;

    /**
     * The fish, org and time defaults set here (401, 2 and 6) are the values toXml leaves out when
     * writing Topic elements.
     */
    public ThemeShape() {
        for (int i = 0; i < 3; i++) {
            this.connectorStyles[i] = 0;
            this.connectorThicknesses[i] = 0.0f;
        }
        for (int i = 0; i < 4; i++) {
            this.topicStyles[i] = 0;
            this.timeStyles[i] = 6;
            this.orgStyles[i] = 2;
            this.fishStyles[i] = 401;
        }
        int[] fish = this.fishStyles;
        fish[0] = 401;
        this.id = 0;
        this.name = "Examplesoft";
    }

    /**
     * Starts from the current event, so it can be called while the parser sits on the ThemeShape
     * start tag, as parseTheme does; returns true on reaching the ThemeShape end tag and false
     * after a printed XML or IO error. A non-numeric ID throws NumberFormatException out of here,
     * since Integer.parseInt failures are not among the caught types.
     */
    public boolean parse(XmlPullParser parser) {
        try {
            int type = parser.getEventType();
            while (true) {
                if (type == XmlPullParser.END_TAG && "ThemeShape".equals(parser.getName())) {
                    return true;
                }
                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    if (parser.getName().equals("ThemeShape")) {
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("ID".equals(parser.getAttributeName(j))) {
                                this.id = Integer.parseInt(parser.getAttributeValue(j));
                            } else if ("Name".equals(parser.getAttributeName(j))) {
                                this.name = parser.getAttributeValue(j);
                            }
                        }
                    } else if (parser.getName().equals("ConntScheme")) {
                        // Both sub-parsers return while on their own end tag, and the next() below
                        // steps past it.
                        parseConnectors(parser);
                    } else if (parser.getName().equals("ShapeScheme")) {
                        parseShapeScheme(parser);
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each Connector element fills the next slot in document order, so at most three Connector
     * elements are expected, one per slot; the method returns on the ConntScheme end tag. An
     * absent Style or Thickness leaves that slot's earlier value.
     */
    public final void parseConnectors(XmlPullParser parser) throws XmlPullParserException, IOException {
        int type = parser.getEventType();
        int idx = 0;
        while (true) {
            if (type != XmlPullParser.END_TAG || !"ConntScheme".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == parser.getEventType() && parser.getName().equals("Connector")) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("Thickness".equals(parser.getAttributeName(i))) {
                            this.connectorThicknesses[idx] = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                        } else if ("Style".equals(parser.getAttributeName(i))) {
                            this.connectorStyles[idx] = Integer.parseInt(parser.getAttributeValue(i));
                        }
                    }
                    idx++;
                }
                type = parser.next();
            } else {
                return;
            }
        }
    }

    /**
     * Dispatches each start tag inside ShapeScheme by name and returns on the ShapeScheme end tag;
     * idx counts Topic elements only, so other tags between them do not shift the topic slots.
     */
    public final void parseShapeScheme(XmlPullParser parser) throws XmlPullParserException, IOException {
        int type = parser.getEventType();
        int idx = 0;
        while (true) {
            if (type == XmlPullParser.END_TAG && "ShapeScheme".equals(parser.getName())) {
                return;
            }
            if (XmlPullParser.START_TAG == parser.getEventType()) {
                String tagName = parser.getName();
                // Unknown tag names keep this sentinel and match no case below, so they are
                // skipped.
                char tagKind = 65535;
                switch (tagName) {
                    case "Floating":
                        tagKind = 6;
                        break;
                    case "Callout":
                        tagKind = 0;
                        break;
                    case "SummaryTopic":
                        tagKind = 5;
                        break;
                    case "Topic":
                        tagKind = 4;
                        break;
                    case "Boundary":
                        tagKind = 1;
                        break;
                    case "Relationship":
                        tagKind = 3;
                        break;
                    case "Summary":
                        tagKind = 2;
                        break;
                }
                switch (tagKind) {
                    case 0:
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("Style".equals(parser.getAttributeName(j))) {
                                this.calloutStyle = Integer.parseInt(parser.getAttributeValue(j));
                            }
                        }
                        break;
                    case 1:
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("Style".equals(parser.getAttributeName(j))) {
                                this.boundaryStyle = Integer.parseInt(parser.getAttributeValue(j));
                            }
                        }
                        break;
                    case 2:
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("Style".equals(parser.getAttributeName(j))) {
                                this.summaryStyle = Integer.parseInt(parser.getAttributeValue(j));
                            }
                        }
                        break;
                    case 3:
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("Style".equals(parser.getAttributeName(j))) {
                                this.relationStyle = Integer.parseInt(parser.getAttributeValue(j));
                            } else if ("PathText".equals(parser.getAttributeName(j))) {
                                this.pathText = Integer.parseInt(parser.getAttributeValue(j));
                            }
                        }
                        break;
                    case 4:
                        // Records whether a Time attribute was present at all; a blank value still
                        // counts, leaving the slot at its previous value.
                        boolean timeSet = false;
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("Style".equals(parser.getAttributeName(j))) {
                                this.topicStyles[idx] = Integer.parseInt(parser.getAttributeValue(j));
                            } else if ("Fish".equals(parser.getAttributeName(j))) {
                                this.fishStyles[idx] = Integer.parseInt(parser.getAttributeValue(j));
                            } else if ("Org".equals(parser.getAttributeName(j))) {
                                this.orgStyles[idx] = Integer.parseInt(parser.getAttributeValue(j));
                            } else if ("Time".equals(parser.getAttributeName(j))) {
                                String timeValue = parser.getAttributeValue(j);
                                if (!TextUtil.isBlank(timeValue)) {
                                    this.timeStyles[idx] = Integer.parseInt(timeValue);
                                }
                                timeSet = true;
                            }
                        }
                        // For the first two Topic elements without any Time attribute, the
                        // timeline style copies the topic style; later ones keep the constructor's
                        // 6. Example: a first <Topic Style="3"/> sets timeStyles[0] to 3, while
                        // the same tag as third topic leaves timeStyles[2] at 6.
                        if (!timeSet && idx < 2) {
                            this.timeStyles[idx] = this.topicStyles[idx];
                        }
                        // At most four Topic elements fit the four-slot arrays.
                        idx++;
                        break;
                    case 5:
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("Style".equals(parser.getAttributeName(j))) {
                                this.summaryTopicStyle = Integer.parseInt(parser.getAttributeValue(j));
                            }
                        }
                        break;
                    case 6:
                        // Floating fish and time start from the first topic's values, so they
                        // inherit parsed values only when a Topic element precedes Floating; an
                        // empty Fish or Time attribute keeps these inherited values.
                        this.floatingFish = this.fishStyles[0];
                        this.floatingTime = this.timeStyles[0];
                        for (int j = 0; j < parser.getAttributeCount(); j++) {
                            if ("Style".equals(parser.getAttributeName(j))) {
                                this.floatingStyle = Integer.parseInt(parser.getAttributeValue(j));
                            } else if ("Fish".equals(parser.getAttributeName(j))) {
                                String fishValue = parser.getAttributeValue(j);
                                if (!TextUtils.isEmpty(fishValue)) {
                                    this.floatingFish = Integer.parseInt(fishValue);
                                }
                            } else if ("Time".equals(parser.getAttributeName(j))) {
                                String timeValue = parser.getAttributeValue(j);
                                if (!TextUtils.isEmpty(timeValue)) {
                                    this.floatingTime = Integer.parseInt(timeValue);
                                }
                            }
                        }
                        break;
                }
            }
            type = parser.next();
        }
    }

    /**
     * Appends a new ThemeShape child to node and always writes three Connector and four Topic
     * elements, whatever was parsed.
     */
    public void toXml(XmlElement node) {
        XmlElement shapeNode = XmlElement.createTagged("ThemeShape");
        node.addChild(shapeNode);
        shapeNode.setAttrString("ID", String.valueOf(this.id));
        if (!TextUtils.isEmpty(this.name)) {
            shapeNode.setAttrString("Name", this.name);
        }
        XmlElement connectorNode = XmlElement.createTagged("ConntScheme");
        shapeNode.addChild(connectorNode);
        for (int i = 0; i < 3; i++) {
            XmlElement connNode = XmlElement.createTagged("Connector");
            connectorNode.addChild(connNode);
            connNode.setAttrString("Style", String.valueOf(this.connectorStyles[i]));
            connNode.setAttrString("Thickness", String.valueOf(this.connectorThicknesses[i]));
        }
        XmlElement schemeNode = XmlElement.createTagged("ShapeScheme");
        shapeNode.addChild(schemeNode);
        for (int i = 0; i < 4; i++) {
            XmlElement topicNode = XmlElement.createTagged("Topic");
            schemeNode.addChild(topicNode);
            topicNode.setAttrString("Style", String.valueOf(this.topicStyles[i]));
            int[] fish = this.fishStyles;
            // Fish and Org equal to the constructor defaults are omitted and parse restores them
            // from those defaults; an omitted Time is read back by parse as the topic style for
            // the first two topics and as 6 for the others.
            if (fish[i] != 401) {
                topicNode.setAttrString("Fish", String.valueOf(fish[i]));
            }
            int[] org = this.orgStyles;
            if (org[i] != 2) {
                topicNode.setAttrString("Org", String.valueOf(org[i]));
            }
            int[] time = this.timeStyles;
            if (time[i] != 6) {
                topicNode.setAttrString("Time", String.valueOf(time[i]));
            }
        }
        XmlElement relationNode = XmlElement.createTagged("Relationship");
        schemeNode.addChild(relationNode);
        relationNode.setAttrString("Style", String.valueOf(this.relationStyle));
        relationNode.setAttrString("PathText", String.valueOf(this.pathText));
        XmlElement boundayNode = XmlElement.createTagged("Boundary");
        schemeNode.addChild(boundayNode);
        boundayNode.setAttrString("Style", String.valueOf(this.boundaryStyle));
        XmlElement summaryNode = XmlElement.createTagged("Summary");
        schemeNode.addChild(summaryNode);
        summaryNode.setAttrString("Style", String.valueOf(this.summaryStyle));
        XmlElement calloutNode = XmlElement.createTagged("Callout");
        schemeNode.addChild(calloutNode);
        calloutNode.setAttrString("Style", String.valueOf(this.calloutStyle));
        XmlElement floatingNode = XmlElement.createTagged("Floating");
        schemeNode.addChild(floatingNode);
        floatingNode.setAttrString("Style", String.valueOf(this.floatingStyle));
        // Floating Fish and Time are written only when nonzero; when they are absent, parse sets
        // them from the first topic's fish and time values rather than 0.
        int fish = this.floatingFish;
        if (fish != 0) {
            floatingNode.setAttrString("Fish", String.valueOf(fish));
        }
        int time = this.floatingTime;
        if (time != 0) {
            floatingNode.setAttrString("Time", String.valueOf(time));
        }
        XmlElement summaryTopicNode = XmlElement.createTagged("SummaryTopic");
        schemeNode.addChild(summaryTopicNode);
        summaryTopicNode.setAttrString("Style", String.valueOf(this.summaryTopicStyle));
    }

    /**
     * Always returns true. Picks a slot from level, sets metrics.mode from the connector styles
     * and layout mode, then sets metrics.scale, count or index by element kind; ids not handled
     * below leave count untouched.
     */
    public boolean resolveStyle(StyleMetrics metrics, ElementId id, LayoutMode mode, int level) {
        int slot;
        int index = level;
        // Connector levels are shifted down by one and capped at slot 2, other ids keep the level,
        // and negatives become 0. Examples: connector level 1 gives 0, connector level 5 gives 4
        // then 2, a topic at level 5 keeps 5 here.
        if (id == ElementId.ID4_MMConnector && (index = index - 1) >= 3) {
            index = 2;
        }
        if (index < 0) {
            index = 0;
        }
        // Only non-connector ids reach here with index 3 or more; they use the last connector
        // style.
        if (index >= 3) {
            metrics.mode = this.connectorStyles[2];
        } else {
            metrics.mode = this.connectorStyles[index];
        }
        boolean isTimeline = false;
        if (mode == LayoutMode.OLyt_TimeRight || mode == LayoutMode.OLyt_TimeRightTurn || mode == LayoutMode.OLyt_TimeBottom || mode == LayoutMode.OLyt_TimeTreeDown) {
            isTimeline = true;
        }
        if (isTimeline) {
            // Layout overrides the stored connector style: timeline modes give 0 at index 0 and 4
            // deeper, top or bottom org modes give 4, fish modes 0, left tree modes 4; any other
            // mode keeps the value chosen above.
            metrics.mode = index == 0 ? 0 : 4;
        } else if (mode == LayoutMode.OLyt_Bottom || mode == LayoutMode.OLyt_Top || mode == LayoutMode.OLyt_TopBottom) {
            metrics.mode = 4;
        } else if (LayoutConstants.isFishMode(mode)) {
            metrics.mode = 0;
        } else if (LayoutConstants.isLeftTreeMode(mode)) {
            metrics.mode = 4;
        }
        if (id == ElementId.ID4_MMConnector) {
            if (isTimeline) {
                metrics.scale = 0.0f;
            } else {
                // index is at most 2 for connectors here, so it is a valid thickness slot.
                metrics.scale = this.connectorThicknesses[index];
            }
        } else if (id.ordinal() >= ElementId.ID4_MainIdea.ordinal() && id.ordinal() <= ElementId.ID4_SubTopic.ordinal()) {
            // Caps topic levels to the four topic slots; for example level 6 uses slot 3.
            if (index >= 4) {
                index = 3;
            }
            // This branch lists only three timeline modes and two org modes, so OLyt_TimeTreeDown
            // and OLyt_TopBottom take topicStyles here even though they changed metrics.mode
            // above.
            if (mode == LayoutMode.OLyt_FishLeft || mode == LayoutMode.OLyt_FishRight) {
                metrics.count = this.fishStyles[index];
            } else if (mode == LayoutMode.OLyt_TimeRight || mode == LayoutMode.OLyt_TimeRightTurn || mode == LayoutMode.OLyt_TimeBottom) {
                metrics.count = this.timeStyles[index];
            } else if (mode == LayoutMode.OLyt_Bottom || mode == LayoutMode.OLyt_Top) {
                metrics.count = this.orgStyles[index];
            } else {
                metrics.count = this.topicStyles[index];
            }
            if (isTimeline) {
                metrics.scale = 0.0f;
            } else {
                // Clamps to the last thickness slot, so topic slot 3 reads
                // connectorThicknesses[2]; a zero-length array gives 0.
                float[] thicknesses = this.connectorThicknesses;
                if (thicknesses.length == 0) {
                    metrics.scale = 0.0f;
                } else {
                    if (index >= thicknesses.length) {
                        slot = thicknesses.length - 1;
                    } else {
                        slot = index;
                    }
                    metrics.scale = thicknesses[slot];
                }
            }
        } else if (id == ElementId.ID4_RelatConnector) {
            metrics.count = this.relationStyle;
            // The relationship's path text value is returned in metrics.index rather than count.
            metrics.index = this.pathText;
        } else if (id == ElementId.ID4_Callout) {
            metrics.count = this.calloutStyle;
        } else if (id == ElementId.ID4_Floating) {
            // Floating topics use the timeline variant in all four timeline modes, the fish
            // variant in the two fish modes, and floatingStyle otherwise.
            if (isTimeline) {
                metrics.count = this.floatingTime;
            } else if (mode == LayoutMode.OLyt_FishLeft || mode == LayoutMode.OLyt_FishRight) {
                metrics.count = this.floatingFish;
            } else {
                metrics.count = this.floatingStyle;
            }
        } else if (id == ElementId.ID4_Boundary) {
            metrics.count = this.boundaryStyle;
        } else if (id == ElementId.ID4_Summary) {
            metrics.count = this.summaryStyle;
        } else if (id == ElementId.ID4_SummaryTopic) {
            metrics.count = this.summaryTopicStyle;
        }
        return true;
    }

    /**
     * Returns value unchanged when it lies in one of the accepted sets, 0 to 30, 99, 100 to 104,
     * 199, 200 to 210, 250 to 261, 300 to 315, 399, 400 to 401 or 413, and 0 otherwise. Example:
     * 305 stays 305, while 42 and 500 become 0.
     */
    public static int validateShapeId(int value) {
        if ((value < 0 || value > 30) && value != 99 && ((value < 100 || value > 104) && value != 199 && ((value < 200 || value > 210) && (value < 250 || value > 260)))) {
            if (value != 261 && ((value < 300 || value > 315) && value != 399 && ((value < 400 || value > 401) && value != 413))) {
                return 0;
            }
            return value;
        }
        return value;
    }

    // maps a shape style id to a zero-based slot; unknown ids map to 0
    public static int mapStyleToIndex(int style) {
        // Unaccepted ids become 0 first and so share its result. Mapping: 0, 1 and 2 give 0, 3 to
        // 20 give the style minus 2, 21 to 30 give the style plus 2, 303 to 315 use the table in
        // the default branch, and any other accepted id, such as 100 or 401, gives 0. Examples: 12
        // gives 10, 25 gives 27, 309 gives 20.
        int validStyle = validateShapeId(style);
        switch (validStyle) {
            case 1:
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 6;
            case 9:
                return 7;
            case 10:
                return 8;
            case 11:
                return 9;
            case 12:
                return 10;
            case 13:
                return 11;
            case 14:
                return 12;
            case 15:
                return 13;
            case 16:
                return 14;
            // A switch jumps to the matching label wherever it sits, so cases 17 to 30 below are
            // still reached; only values with no label in the outer switch enter this default.
            default:
                switch (validStyle) {
                    case 303:
                        return 1;
                    case 304:
                        return 2;
                    case 305:
                        return 5;
                    case 306:
                        return 7;
                    case 307:
                        return 8;
                    case 308:
                        return 9;
                    case 309:
                        return 20;
                    case 310:
                        return 11;
                    case 311:
                        return 13;
                    case 312:
                        return 14;
                    case 313:
                        return 19;
                    case 314:
                        return 21;
                    case 315:
                        return 22;
                    default:
                        return 0;
                }
            case 17:
                return 15;
            case 18:
                return 16;
            case 19:
                return 17;
            case 20:
                return 18;
            case 21:
                return 23;
            case 22:
                return 24;
            case 23:
                return 25;
            case 24:
                return 26;
            case 25:
                return 27;
            case 26:
                return 28;
            case 27:
                return 29;
            case 28:
                return 30;
            case 29:
                return 31;
            case 30:
                return 32;
        }
    }
}
