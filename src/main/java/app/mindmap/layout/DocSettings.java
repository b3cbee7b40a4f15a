/*
 * Holds document-wide layout settings: undo depth, theme index, timeline width, spacing, bit-mask
 * flags, window position and per-element topic margins. A single shared instance is built by init,
 * either from app preferences through PrefsUtils or from an XML settings file read with a pull
 * parser. Both constructors call resetDefaults first and then overlay what they load, so anything
 * not loaded keeps its default. getMargins merges the stored margins with the fixed table in
 * defaultMargin. The setters for timeline width, theme cover and picture compression write their
 * value back to preferences.
 */
package app.mindmap.layout;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.format.types.ElementId;
import app.util.PrefsUtils;

/**
 * Every field is public and the getters return the fields themselves, so code that assigns a field
 * directly changes what every getter, and getMargins, reports from then on.
 */
public class DocSettings
{
    public static int smallLimit = 300;
    public static int largeLimit = 10000;

    /**
     * Starts at 20 and is what getMinValidDist returns; neither resetDefaults nor loadFromFile
     * assigns it, so it changes only through a direct assignment to the field.
     */
    public float     minValidDist = 20;
    /*Default theme index*/
    public int       defaultTheme = 1;
    /*Undo step level*/
    public int       undoLevel;
    /*Timeline width*/
    public int       timelineWidth;
    /*Fill mode*/
    public int       fillMode = 0;
    /*Apply theme cover setting*/
    public int       applyThemeCover;
    /*Export content flags*/
    public int       exportFlags;
    /*Boolean setting flags*/
    public int       flags;

    /*Horizontal and vertical spacing*/
    public float hSpacing = 6f, vSpacing = 6f;
    /**
     * Together with hSpacing and vSpacing above, this value comes only from its initializer;
     * resetDefaults does not touch these three, so a reset keeps whatever was assigned to them
     * before.
     */
    public float lineWidth = 1.5f;

    /**
     * A separate set of switches from the flags bit mask; resetDefaults replaces it with a new
     * seven-element array in which indexes 0 to 4 are true and 5 and 6 are false.
     */
    public boolean[] enabledFlags;

    /*Language ID*/
    public int language;
    /*Main window position*/
    public Rect windowRect;

    /*Topic margins: left, top, right, bottom*/
    public float[] mainIdeaMargins, mainTopicMargins, subOneLevelMargins, subTopicMargins, calloutMargins, summaryTopicMargins;

    /**
     * Null until init runs, then returned by getInstance. Because the field is public it can also
     * be assigned directly, which skips the first-call-only check in init.
     */
    public static DocSettings instance;

    /**
     * Preferences constructor: loadPreferences only overwrites timelineWidth and applyThemeCover,
     * so every other field keeps the value resetDefaults gave it.
     */
    public DocSettings(Context context) {
        resetDefaults();
        loadPreferences(context);
    }

    /**
     * Returns null if init has not been called yet, so callers that may run before init need their
     * own null check.
     */
    public static DocSettings getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls do nothing, even with another fileName.
     * TextUtils.isEmpty is true for both null and "", and either one selects the preferences
     * constructor; any other text is taken as the path of an XML settings file.
     */
    public static void init(Context context, String fileName) {
        if (instance == null) {
            if (TextUtils.isEmpty(fileName)) {
                instance = new DocSettings(context);
            } else {
                instance = new DocSettings(context, fileName);
            }
        }
    }

    /**
     * Holds whichever came last: the preference read in the constructor, the ApplyTheme tag of a
     * settings file, or setApplyThemeCover. After resetDefaults it is 2.
     */
    public int getApplyThemeCover()
    {
        return applyThemeCover;
    }

    /**
     * No field caches this value: the preference is read on every call, so a setCompressPicture
     * call shows up at once. 1 is the fallback argument passed to PrefsUtils.
     */
    public int getCompressPicture(Context context)
    {
        return (int)PrefsUtils.getDocumentValue(context, "doc_compress_picture", 1);
    }

    public float getMinValidDist()
    {
        return minValidDist;
    }

    /**
     * 1 after resetDefaults; a DefaultTheme tag in a settings file replaces it with its V value,
     * with no range check.
     */
    public int getDefaultTheme()
    {
        return defaultTheme;
    }

    /**
     * 60 after resetDefaults; the UndoLevel tag stores whatever integer its V holds, including 0
     * or a negative number, since no bounds are applied.
     */
    public int getUndoLevel()
    {
        return undoLevel;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public int getFillMode()
    {
        return fillMode;
    }

    /**
     * Returned with its fraction; getDefaultSpacing gives the same value cut down to a whole
     * number.
     */
    public float getHSpacing()
    {
        return hSpacing;
    }

    public float getVSpacing()
    {
        return vSpacing;
    }

    /**
     * 1000 by default, replaced by the doc_timeline_return preference in the preferences
     * constructor or by the TimelineWidth tag in the file constructor.
     */
    public int getTimelineWidth()
    {
        return timelineWidth;
    }

    /**
     * True when any bit of the mask is set, not all of them: with flags = 2, hasFlag(3) is true
     * while hasFlag(1) is false.
     */
    public boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }

    /**
     * 0x200 equals 512, the bit that the CalloutLayout tag sets or clears through setFlag(512,
     * ...) in loadFromFile.
     */
    public boolean isCalloutLayout()
    {
        return (flags & 0x200) != 0;
    }

    /*Fills margins with the stored values or their defaults; returns true if none of the four values is set.*/
    public boolean getMargins(float[] margins, ElementId elemId)
    {
        // Row 0 of defaultMargin belongs to the main idea. Each side is checked on its own, so
        // stored and default values can mix: with only the left side at or above MIN_OFFSET,
        // margins gets the stored left, then 14, 18, 14, and the method returns false. The margins
        // array needs at least four slots.
        if (elemId == ElementId.ID4_MainIdea) {
            margins[0] = mainIdeaMargins[0] < LayoutConstants.MIN_OFFSET ? defaultMargin(0, 0) : mainIdeaMargins[0];
            margins[1] = mainIdeaMargins[1] < LayoutConstants.MIN_OFFSET ? defaultMargin(0, 1) : mainIdeaMargins[1];
            margins[2] = mainIdeaMargins[2] < LayoutConstants.MIN_OFFSET ? defaultMargin(0, 2) : mainIdeaMargins[2];
            margins[3] = mainIdeaMargins[3] < LayoutConstants.MIN_OFFSET ? defaultMargin(0, 3) : mainIdeaMargins[3];
            return mainIdeaMargins[0] < LayoutConstants.MIN_OFFSET && mainIdeaMargins[1] < LayoutConstants.MIN_OFFSET && mainIdeaMargins[2] < LayoutConstants.MIN_OFFSET && mainIdeaMargins[3] < LayoutConstants.MIN_OFFSET;
        }

        // Floating elements share the main topic's stored margins and row 1 of defaultMargin.
        // Straight after resetDefaults every stored side is MIN_OFFSET-1, below the threshold, so
        // this branch writes {16, 7, 16, 7} and returns true.
        if (elemId == ElementId.ID4_MainTopic || elemId == ElementId.ID4_Floating) {
            margins[0] = mainTopicMargins[0] < LayoutConstants.MIN_OFFSET ? defaultMargin(1, 0) : mainTopicMargins[0];
            margins[1] = mainTopicMargins[1] < LayoutConstants.MIN_OFFSET ? defaultMargin(1, 1) : mainTopicMargins[1];
            margins[2] = mainTopicMargins[2] < LayoutConstants.MIN_OFFSET ? defaultMargin(1, 2) : mainTopicMargins[2];
            margins[3] = mainTopicMargins[3] < LayoutConstants.MIN_OFFSET ? defaultMargin(1, 3) : mainTopicMargins[3];
            return mainTopicMargins[0] < LayoutConstants.MIN_OFFSET && mainTopicMargins[1] < LayoutConstants.MIN_OFFSET && mainTopicMargins[2] < LayoutConstants.MIN_OFFSET && mainTopicMargins[3] < LayoutConstants.MIN_OFFSET;
        }

        // Row 2 of defaultMargin: with nothing stored, a subtopic gets {7, 2, 7, 2}.
        if (elemId == ElementId.ID4_SubTopic) {
            margins[0] = subTopicMargins[0] < LayoutConstants.MIN_OFFSET ? defaultMargin(2, 0) : subTopicMargins[0];
            margins[1] = subTopicMargins[1] < LayoutConstants.MIN_OFFSET ? defaultMargin(2, 1) : subTopicMargins[1];
            margins[2] = subTopicMargins[2] < LayoutConstants.MIN_OFFSET ? defaultMargin(2, 2) : subTopicMargins[2];
            margins[3] = subTopicMargins[3] < LayoutConstants.MIN_OFFSET ? defaultMargin(2, 3) : subTopicMargins[3];
            return subTopicMargins[0] < LayoutConstants.MIN_OFFSET && subTopicMargins[1] < LayoutConstants.MIN_OFFSET && subTopicMargins[2] < LayoutConstants.MIN_OFFSET && subTopicMargins[3] < LayoutConstants.MIN_OFFSET;
        }

        // Row 3 of defaultMargin: with nothing stored, a callout gets {12, 7, 12, 7}.
        if (elemId == ElementId.ID4_Callout) {
            margins[0] = calloutMargins[0] < LayoutConstants.MIN_OFFSET ? defaultMargin(3, 0) : calloutMargins[0];
            margins[1] = calloutMargins[1] < LayoutConstants.MIN_OFFSET ? defaultMargin(3, 1) : calloutMargins[1];
            margins[2] = calloutMargins[2] < LayoutConstants.MIN_OFFSET ? defaultMargin(3, 2) : calloutMargins[2];
            margins[3] = calloutMargins[3] < LayoutConstants.MIN_OFFSET ? defaultMargin(3, 3) : calloutMargins[3];
            return calloutMargins[0] < LayoutConstants.MIN_OFFSET && calloutMargins[1] < LayoutConstants.MIN_OFFSET && calloutMargins[2] < LayoutConstants.MIN_OFFSET && calloutMargins[3] < LayoutConstants.MIN_OFFSET;
        }

        // Row 4 of defaultMargin: with nothing stored, a summary topic gets 4 on each side.
        if (elemId == ElementId.ID4_SummaryTopic) {
            margins[0] = summaryTopicMargins[0] < LayoutConstants.MIN_OFFSET ? defaultMargin(4, 0) : summaryTopicMargins[0];
            margins[1] = summaryTopicMargins[1] < LayoutConstants.MIN_OFFSET ? defaultMargin(4, 1) : summaryTopicMargins[1];
            margins[2] = summaryTopicMargins[2] < LayoutConstants.MIN_OFFSET ? defaultMargin(4, 2) : summaryTopicMargins[2];
            margins[3] = summaryTopicMargins[3] < LayoutConstants.MIN_OFFSET ? defaultMargin(4, 3) : summaryTopicMargins[3];
            return summaryTopicMargins[0] < LayoutConstants.MIN_OFFSET && summaryTopicMargins[1] < LayoutConstants.MIN_OFFSET && summaryTopicMargins[2] < LayoutConstants.MIN_OFFSET && summaryTopicMargins[3] < LayoutConstants.MIN_OFFSET;
        }

        // Any other element id leaves margins as the caller passed it and returns false, the same
        // result as an element whose sides are partly or fully stored, so false alone does not
        // mean margins was filled.
        return false;
    }

    /**
     * The same any-bit test as hasFlag, applied to exportFlags instead of flags.
     */
    public boolean hasExportFlag(int flag)
    {
        return (exportFlags & flag) != 0;
    }

    /**
     * Declared final, so subclasses cannot replace the step both constructors run first. Each call
     * allocates new margin arrays, a new enabledFlags array and a new Rect, so references taken
     * before a reset keep the old contents and no longer follow the object.
     */
    public final void resetDefaults()
    {
        undoLevel       = 60;
        defaultTheme    = 1;
        timelineWidth   =  1000;
        applyThemeCover     = 2;
        // exportFlags and flags start as these fixed masks. loadFromFile may replace exportFlags
        // as a whole, but it changes flags only one bit at a time through setFlag, so bits that no
        // tag names keep this starting value.
        exportFlags     = 9568255;
        flags = 767;

        enabledFlags = new boolean[7];
        enabledFlags[0] = true;
        enabledFlags[1] = true;
        enabledFlags[2] = true;
        enabledFlags[3] = true;
        enabledFlags[4] = true;
        enabledFlags[5] = false;
        enabledFlags[6] = false;

        // An empty rectangle at the origin; the WindowPos tag of a settings file fills in its
        // edges.
        windowRect = new Rect(0, 0, 0, 0);

        // MIN_OFFSET-1 lies below the MIN_OFFSET threshold that getMargins tests, so every side of
        // every element starts out as unset and getMargins falls back to defaultMargin until a
        // file stores a value.
        mainIdeaMargins = new float[] {LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1};
        mainTopicMargins = new float[] {LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1};
        subOneLevelMargins = new float[] {LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1};
        subTopicMargins = new float[] {LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1};
        calloutMargins = new float[] {LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1};
        summaryTopicMargins = new float[] {LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1, LayoutConstants.MIN_OFFSET-1};

        fillMode = 0;
    }

    /**
     * Copies only timelineWidth and applyThemeCover into fields. Their fallback arguments, 1000
     * and 2, equal the values resetDefaults sets.
     */
    public void loadPreferences(Context context)
    {
        timelineWidth = (int)PrefsUtils.getDocumentValue(context, "doc_timeline_return", 1000);
        applyThemeCover = (int)PrefsUtils.getDocumentValue(context, "doc_apply_theme_cover", 2);
        int compressPic = (int)PrefsUtils.getDocumentValue(context, "doc_compress_picture", 500);
    }

    /**
     * Writes only the preference; no field holds this setting, and getCompressPicture reads it
     * back on each call.
     */
    public void setCompressPicture(Context context, int value)
    {
        PrefsUtils.putDocumentValue(context, "doc_compress_picture", value);
    }

    /**
     * Sets the field first and then stores that same value, so getApplyThemeCover and the stored
     * preference agree once the call returns.
     */
    public void setApplyThemeCover(Context context, int val)
    {
        applyThemeCover = val;
        PrefsUtils.putDocumentValue(context, "doc_apply_theme_cover", applyThemeCover);
    }

    /**
     * The parameter shadows the field, hence this.timelineWidth. The key written,
     * doc_timeline_return, is the one loadPreferences reads, so the value comes back the next time
     * a preferences-based instance is built.
     */
    public void setTimelineWidth(Context context, int timelineWidth)
    {
        this.timelineWidth = timelineWidth;
        PrefsUtils.putDocumentValue(context, "doc_timeline_return", timelineWidth);
    }

    /**
     * Sets or clears every bit of the mask together: with flags = 5, setFlag(4, false) gives 1 and
     * setFlag(2, true) gives 7. A mask of 0 leaves flags unchanged.
     */
    public void setFlag(int flag, boolean val)
    {
        flags = val ? (flags | flag) : (flags & ~flag);
    }

    /**
     * File constructor: resetDefaults runs first, so a tag missing from the file, or not reached
     * before a parse failure, keeps its default. Preferences are not read on this path, so
     * timelineWidth and applyThemeCover come from the file or from the defaults.
     */
    public DocSettings(Context context, String filename) {
        resetDefaults();
        loadFromFile(filename);
    }

    /*Default margin for a topic level and side (0:left, 1:top, 2:right, 3:bottom)*/
    public float defaultMargin(int level, int side)
    {
        // Levels follow the branches of getMargins: 0 main idea, 1 main topic and floating, 2
        // subtopic, 3 callout, 4 summary topic. Left and right share one value, top and bottom
        // another; defaultMargin(1, 2) is 16 and defaultMargin(1, 3) is 7.
        if (level == 0)
            return side == 0 || side == 2 ? 18.0f : (side == 1 || side == 3 ? 14f : 0f);

        if (level == 1)
            return side == 0 || side == 2 ? 16.0f : (side == 1 || side == 3 ? 7f : 0f);

        if (level == 2)
            return side == 0 || side == 2 ? 7.0f : (side == 1 || side == 3 ? 2f : 0f);;

        if (level == 3)
            return side == 0 || side == 2 ? 12.0f : (side == 1 || side == 3 ? 7f : 0f);;

        // Level 4 returns 4 for each of the four sides alike.
        if (level == 4)
            return side == 0 || side == 2 || side == 1 || side == 3 ? 4f : 0f;;

        // A level outside 0 to 4 gives 0, just as a side outside 0 to 3 does within each level
        // above.
        return 0;
    }

    /**
     * Walks the XML events of a settings file one by one and stores the values it recognizes. The
     * try-with-resources closes the stream on every exit. A path that cannot be opened raises an
     * IOException, which the catch at the end prints, leaving all defaults in place.
     */
    public void loadFromFile(String filePath)
    {
        try (FileInputStream fs = new FileInputStream(filePath)) {
            XmlPullParser parser = Xml.newPullParser();
            // The file bytes are decoded as UTF-8 whatever the XML declaration says.
            parser.setInput(fs, "UTF-8");
            // Before the first next() the parser sits at START_DOCUMENT, so the first pass only
            // advances. The loop ends at the closing Settings tag or when an exception carries
            // control out to the catch.
            while (true) {
                // The end-tag test comes before start-tag handling, so any element after the
                // closing Settings tag is not read at all.
                if (parser.getEventType() == XmlPullParser.END_TAG && "Settings".equals(parser.getName()))
                    break;

                // Only start tags are handled; text, comments and other end tags go straight to
                // next(). Tags count at any nesting depth, and a tag that appears twice overwrites
                // the values from its first appearance.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    String name = parser.getName();
                    // Maps the tag name to a case number for the switch below. Names must match
                    // exactly, case included, so "undolevel" falls through to -1, which no case
                    // handles, and the tag is passed over.
                    int num = "MouseSensitive".equals(name) ? 0 :
                            ("MinValidDist".equals(name) ? 1 :
                            ("MinValidSize".equals(name) ? 2 :
                            ("HideCptsMinSize".equals(name) ? 3 :
                            ("AutoSaveElapse".equals(name) ? 4 :
                            ("UndoLevel".equals(name) ? 5 :
                            ("RecentTemplates".equals(name) ? 6 :
                            ("RecentFileNum".equals(name) ? 7 :
                            ("DefaultTheme".equals(name) ? 8 :
                            ("ExpSize".equals(name) ? 9 :
                            ("ExpZoom".equals(name) ? 10 :
                            ("ExpShapes".equals(name) ? 11 :
                            ("ExpSolution".equals(name) ? 12 :
                            ("ExpSolutionX".equals(name) ? 13 :
                            ("ExpSolutionY".equals(name) ? 14 :
                            ("ExpUnit".equals(name) ? 15 :
                            ("HSpacing".equals(name) ? 16 :
                            ("VSpacing".equals(name) ? 17 :
                            ("TimelineWidth".equals(name) ? 18 :
                            ("ApplyTheme".equals(name) ? 19 :
                            ("ExportFlay".equals(name) ? 20 :
                            ("Preview".equals(name) ? 21 :
                            ("AntiAlias".equals(name) ? 22 :
                            ("CheckUpdate".equals(name) ? 23 :
                            ("Recovery".equals(name) ? 24 :
                            ("ClipArtWHRatio".equals(name) ? 25 :
                            ("CompressImage".equals(name) ? 26 :
                            ("AskCompressImage".equals(name) ? 27 :
                            ("LockConnector".equals(name) ? 28 :
                            ("UseDefaultFont".equals(name) ? 29 :
                            ("DefaultFont".equals(name) ? 30 :
                            ("Language".equals(name) ? 31 :
                            ("CalloutLayout".equals(name) ? 32 :
                            ("WorkDay".equals(name) ? 33 :
                            ("MajorTick".equals(name) ? 34 :
                            ("MinorTick".equals(name) ? 35 :
                            ("StartDate".equals(name) ? 36 :
                            ("FinishDate".equals(name) ? 37 :
                            ("StartTime".equals(name) ? 38 :
                            ("FinishTime".equals(name) ? 39 :
                            ("DateFormat".equals(name) ? 40 :
                            ("TimeFormat".equals(name) ? 41 :
                            ("CurrencyUnit".equals(name) ? 42 :
                            ("WindowPos".equals(name) ? 43 :
                            ("MainIdea".equals(name) ? 44 :
                            ("MainTopic".equals(name) ? 45 :
                            ("SubOneLevel".equals(name) ? 46 :
                            ("SubTopic".equals(name) ? 47 :
                            ("Callout".equals(name) ? 48 :
                            ("SummaryTopic".equals(name) ? 49 :
                            ("OpenLibIdx".equals(name) ? 50 :
                            ("FillMode".equals(name) ? 51 :
                            ("LastCrashTime".equals(name) ? 52 :
                            ("UiThemeIndex".equals(name) ? 53 : -1)))))))))))))))))))))))))))))))))))))))))))))))))))));

                    // Each case scans every attribute of the current tag. For value fields, a tag
                    // without the expected attribute leaves the field as it was; the boolean cases
                    // below differ, because they write the bit either way.
                    switch (num) {
                        case 0:
                            // A V value that is not a number makes this parse throw
                            // NumberFormatException. That ends the parse, and any fields read
                            // before it keep their file values.
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Double.parseDouble(parser.getAttributeValue(i));
                            break;
                        case 1:
                            // Same pattern as case 0: Double.parseDouble also accepts text such as
                            // 2.5 or 1e3, so only text that is not a number at all stops the parse
                            // here.
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Double.parseDouble(parser.getAttributeValue(i));
                            break;
                        case 2:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Double.parseDouble(parser.getAttributeValue(i));
                            break;
                        case 3:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Double.parseDouble(parser.getAttributeValue(i));
                            break;
                        case 4:
                            // Integer cases use Integer.parseInt, which rejects decimal text:
                            // V="2.5" throws here and ends the whole load, while the Double cases
                            // above would accept it.
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 5:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    // If a tag carried more than one V, each would overwrite the
                                    // last, so the final V wins.
                                    undoLevel = Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 6:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 7:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 8:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    defaultTheme = Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 9:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 10:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 11:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Double.parseDouble(parser.getAttributeValue(i));
                            break;
                        case 12:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 13:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 14:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 15:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("mm".equals(parser.getAttributeName(i))) {
                                }
                                if ("cm".equals(parser.getAttributeName(i))) {
                                }
                                if ("in".equals(parser.getAttributeName(i))) {
                                }
                            }
                            break;
                        case 16:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 17:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            break;
                        case 18:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    // Takes the file's width as is, without the preference key
                                    // that setTimelineWidth and loadPreferences use.
                                    timelineWidth = Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 19:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    // Stored without a range check; getApplyThemeCover returns it
                                    // unchanged.
                                    applyThemeCover = Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 20:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    // Replaces every export bit at once, unlike the boolean tags
                                    // below, which change one bit of flags each.
                                    exportFlags = Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 21:
                            // The local starts false, so a Preview tag with no V attribute clears
                            // bit 1 instead of leaving it. Only the exact text TRUE sets the bit:
                            // V="true" or V="1" clears it.
                            boolean preview = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    preview = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            // The boolean tags use the bits 1, 2, 4 and on up to 512, one bit per
                            // tag, so each tag changes only its own bit of flags.
                            setFlag(1, preview);
                            break;
                        case 22:
                            boolean antiAlias = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    antiAlias = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(2, antiAlias);
                            break;
                        case 23:
                            boolean checkUpdate = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    checkUpdate = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(4, checkUpdate);
                            break;
                        case 24:
                            boolean recovery = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    recovery = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(8, recovery);
                            break;
                        case 25:
                            boolean clipArtWHRat = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    clipArtWHRat = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(16, clipArtWHRat);
                            break;
                        case 26:
                            boolean compressImage = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    compressImage = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(32, compressImage);
                            break;
                        case 27:
                            boolean askCompressImage = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    askCompressImage = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(64, askCompressImage);
                            break;
                        case 28:
                            boolean lockConnector = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    lockConnector = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(128, lockConnector);
                            break;
                        case 29:
                            boolean defaultFontUsed = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    defaultFontUsed = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            setFlag(256, defaultFontUsed);
                            break;
                        case 30:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case 31:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                // The language is picked by attribute name, not value. Every
                                // attribute is visited and each one assigns, so the last one
                                // decides: en then fr gives 4, while fr then an unknown name gives
                                // 0. A Language tag with no attributes keeps the previous
                                // language.
                                if ("en".equals(parser.getAttributeName(i))) {
                                    language = 0;
                                }
                                else if ("cn".equals(parser.getAttributeName(i))) {
                                    language = 1;
                                }
                                else if ("fr".equals(parser.getAttributeName(i))) {
                                    language = 4;
                                }
                                else if ("de".equals(parser.getAttributeName(i))) {
                                    language = 2;
                                }
                                else if ("jp".equals(parser.getAttributeName(i))) {
                                    language = 3;
                                }
                                else if ("es".equals(parser.getAttributeName(i))) {
                                    language = 5;
                                }
                                else if ("ru".equals(parser.getAttributeName(i))) {
                                    language = 6;
                                } else {
                                    language = 0;
                                }
                            }
                            break;
                        case 32:
                            boolean calloutLayout = false;
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    calloutLayout = parser.getAttributeValue(i).equals("TRUE");
                                }
                            }
                            // The same bit that isCalloutLayout tests, since 512 is 0x200.
                            setFlag(512, calloutLayout);
                            break;
                        case 33:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case 34:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            }
                            break;
                        case 35:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            }
                            break;
                        case 36:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            }
                            break;
                        case 37:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            }
                            break;
                        case 38:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            }
                            break;
                        case 39:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i)))
                                    Integer.parseInt(parser.getAttributeValue(i));
                            }
                            break;
                        case 40:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case 41:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case 42:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case 43:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                // X and Y set left and top directly, while Width and Height are
                                // added to whatever left and top hold at that moment, so attribute
                                // order matters: X=10 then Width=200 gives left 10 and right 210,
                                // but Width=200 then X=10 gives left 10 and right 200.
                                if ("X".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    // An empty value is skipped before parseInt, which would throw
                                    // on it, so the coordinate keeps its previous value.
                                    if (!text.isEmpty()) {
                                        // Position and size values are clamped to 0 or more, so a
                                        // negative X becomes 0. A value that is not a number
                                        // throws NumberFormatException, and the catch at the end
                                        // of loadFromFile ends the parse.
                                        int val = Math.max(0, Integer.parseInt(text));
                                        windowRect.left = val;
                                    }
                                } else if ("Y".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(0, Integer.parseInt(text));
                                        windowRect.top = val;
                                    }
                                } else if ("Width".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(0, Integer.parseInt(text));
                                        windowRect.right = windowRect.left + val;
                                    }
                                } else if ("Height".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(0, Integer.parseInt(text));
                                        windowRect.bottom = windowRect.top + val;
                                    }
                                }
                            }
                            break;
                        case 44:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("LeftMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        // Margins are clamped to -1 or more: "-5" is stored as -1
                                        // and "12" as 12, while "3.5" throws and ends the load.
                                        // Whether a stored side counts as set is decided later,
                                        // when getMargins compares it with MIN_OFFSET.
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        mainIdeaMargins[0] = val;
                                    }
                                } else if ("TopMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        mainIdeaMargins[1] = val;
                                    }
                                } else if ("RightMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        mainIdeaMargins[2] = val;
                                    }
                                } else if ("BottomMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        mainIdeaMargins[3] = val;
                                    }
                                }
                            }
                            break;
                        case 45:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("LeftMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        // These values feed the main-topic branch of getMargins,
                                        // which floating elements use as well.
                                        mainTopicMargins[0] = val;
                                    }
                                } else if ("TopMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        mainTopicMargins[1] = val;
                                    }
                                } else if ("RightMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        mainTopicMargins[2] = val;
                                    }
                                } else if ("BottomMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        mainTopicMargins[3] = val;
                                    }
                                }
                            }
                            break;
                        case 46:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("LeftMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subOneLevelMargins[0] = val;
                                    }
                                } else if ("TopMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subOneLevelMargins[1] = val;
                                    }
                                } else if ("RightMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subOneLevelMargins[2] = val;
                                    }
                                } else if ("BottomMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subOneLevelMargins[3] = val;
                                    }
                                }
                            }
                            break;
                        case 47:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("LeftMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subTopicMargins[0] = val;
                                    }
                                } else if ("TopMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subTopicMargins[1] = val;
                                    }
                                } else if ("RightMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subTopicMargins[2] = val;
                                    }
                                } else if ("BottomMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        subTopicMargins[3] = val;
                                    }
                                }
                            }
                            break;
                        case 48:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("LeftMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        // These values feed the callout branch of getMargins,
                                        // which reads row 3 of defaultMargin for each side below
                                        // MIN_OFFSET.
                                        calloutMargins[0] = val;
                                    }
                                } else if ("TopMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        calloutMargins[1] = val;
                                    }
                                } else if ("RightMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        calloutMargins[2] = val;
                                    }
                                } else if ("BottomMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        calloutMargins[3] = val;
                                    }
                                }
                            }
                            break;
                        case 49:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("LeftMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        // These values feed the summary-topic branch of
                                        // getMargins, which falls back to 4 for each side below
                                        // MIN_OFFSET.
                                        summaryTopicMargins[0] = val;
                                    }
                                } else if ("TopMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        summaryTopicMargins[1] = val;
                                    }
                                } else if ("RightMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        summaryTopicMargins[2] = val;
                                    }
                                } else if ("BottomMargin".equals(parser.getAttributeName(i))) {
                                    String text = parser.getAttributeValue(i);
                                    if (!text.isEmpty()) {
                                        int val = Math.max(-1, Integer.parseInt(text));
                                        summaryTopicMargins[3] = val;
                                    }
                                }
                            }
                            break;
                        case 50:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 51:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 52:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                        case 53:
                            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }
                            break;
                    }
                }

                // Advancing only after the handling step means each event is examined once, and
                // the closing Settings tag is seen by the test at the top of the loop before
                // anything else happens.
                parser.next();
            }
        }
        catch (IOException | XmlPullParserException | NumberFormatException e) {
            // Errors are only printed: loadFromFile returns normally either way, so the caller
            // cannot tell a full load from a partial one. The fields then hold defaults plus
            // whatever was read before the failure.
            e.printStackTrace();
        }
    }

    /** The default spacing of the layouts (distance of callouts from their topic): the horizontal spacing, in whole units. */
    public int getDefaultSpacing()
    {
        // The cast truncates toward zero: the default 6f gives 6, and a spacing of 6.9f would give
        // 6 as well.
        return (int) hSpacing;
    }
}
