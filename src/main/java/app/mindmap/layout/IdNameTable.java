/*
 * Maps numeric ElementId values to element names and back, for example "Page" to the id of
 * ID4_Page. populate fills a Vector indexed by id minus one and a HashMap from name to id, both
 * through addName. addName pads the Vector so that, while ids rise, each name lands at its own
 * id's slot, and ids given an empty name get no entry. Each lookup method builds the tables on
 * first use through the shared initialized flag, then answers from them. Names not found map to
 * ID4_Invalid, and ids out of range map to an empty string.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import android.text.TextUtils;

import app.format.types.ElementId;

import static app.format.types.ElementId.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class IdNameTable {
    /**
     * These zero-length arrays turn into empty strings through new String, which addName turns
     * away, so ID4_CG, ID4_Boundo, ID4_Excute and ID4_ExpImp end with no name.
     */
    public static final char[] blankCg = new char[0];
    public static final char[] blankBoundo = new char[0];
    public static final char[] blankExcute = new char[0];
    public static final char[] blankExpImp = new char[0];
    /**
     * Element i holds the name of id i + 1, and skipped ids are filled with empty strings.
     */
    public static Vector<String> namesById;
    /**
     * A reverse index from each stored non-empty name to the slot number it was stored at.
     */
    public static Map<String, Integer> idByName;
    /**
     * Set once populate has started, so the lookup methods build the tables only on their first
     * call.
     */
    public static boolean initialized;

    /**
     * Appends name at the next slot after padding and returns whether that slot matches id. For
     * example, with one entry stored, addName(5, "Page") pads three blanks for ids 2 to 4, stores
     * "Page" as 5 and returns true. If id is at or below the stored count, no padding happens and
     * the name goes to size + 1 instead, so it returns false.
     */
    public static boolean addName(int id, String name) {
        if (name.isEmpty()) {
            return false;
        }
        // Ids skipped before this one (names lost from this table, which come as "", and ids with
        // no entry) keep their places, so each name sits at its own id as nameOfKey and
        // lookupIdKey expect: "MMConnector" looks up ID4_MMConnector.
        while (namesById.size() + 1 < id) {
            namesById.addElement("");
        }
        int n = namesById.size() + 1;
        namesById.addElement(name);
        // A repeated name overwrites its earlier map entry, while both copies stay in the Vector.
        idByName.put(name, n);
        return n == id;
    }

    /**
     * Rebuilds both tables from scratch, so calling it again drops anything added since the last
     * run. The result of every addName call is ignored.
     */
    public static void populate() {
        namesById = new Vector<>();
        idByName = new HashMap<>();
        // The flag is set before any entries go in, so a lookup made while this runs finds it set
        // and reads the partial table instead of calling populate again.
        initialized = true;

        // ID4_Invalid
        addName(ID4_Invalid.ordinal(), "");

        // units definition
        addName(ID4_Unit_MM.ordinal(), "mm");
        // Among the units only "mm" is stored; the others pass empty names and are left to
        // padding.
        addName(ID4_Unit_CM.ordinal(), "");
        addName(ID4_Unit_M.ordinal(), "");
        addName(ID4_Unit_KM.ordinal(), "");
        addName(ID4_Unit_Inche.ordinal(), "");
        addName(ID4_Unit_FeetInche.ordinal(), "");
        addName(ID4_Unit_Feet.ordinal(), "");
        addName(ID4_Unit_Yard.ordinal(), "");
        addName(ID4_Unit_Mile.ordinal(), "");
        addName(ID4_Unit_Points.ordinal(), "");
        addName(ID4_Unit_Pica.ordinal(), "");
        addName(ID4_Unit_Didot.ordinal(), "");
        addName(ID4_Unit_Cicero.ordinal(), "");
        addName(ID4_Unit_Pixel.ordinal(), "");
        addName(ID4_Unit_Degree.ordinal(), "");
        addName(ID4_Unit_Radian.ordinal(), "");
        addName(ID4_Unit_DA.ordinal(), "");
        addName(ID4_V.ordinal(), "");
        addName(ID4_R.ordinal(), "");
        addName(ID4_F.ordinal(), "");
        addName(ID4_U.ordinal(), "");

        // documentation definition
        addName(ID4_Page.ordinal(), "Page");
        addName(ID4_Shape.ordinal(), "Shape");
        addName(ID4_ClipArt.ordinal(), "");
        addName(ID4_Image.ordinal(), "Image");

        // topic definition
        addName(ID4_Mark.ordinal(), "Mark");
        addName(ID4_MainIdea.ordinal(), "MainIdea");
        addName(ID4_MainTopic.ordinal(), "MainTopic");
        addName(ID4_SubTopic.ordinal(), "SubTopic");
        addName(ID4_Floating.ordinal(), "Floating");
        addName(ID4_SummaryTopic.ordinal(), "SummaryTopic");
        addName(ID4_Callout.ordinal(), "Callout");
        addName(ID4_Boundary.ordinal(), "Boundary");
        addName(ID4_Summary.ordinal(), "Summary");
        addName(ID4_Connector.ordinal(), "Connector");
        addName(ID4_MMConnector.ordinal(), "MMConnector");
        addName(ID4_RelatConnector.ordinal(), "RelatConnector");
        addName(ID4_TextBlock.ordinal(), "TextBlock");

        // cg definition
        addName(ID4_Multi.ordinal(), "Multi");
        addName(ID4_CG.ordinal(), new String(blankCg));

        // transform and geom definition
        addName(ID4_Transform.ordinal(), "Transform");
        addName(ID4_Width.ordinal(), "Width");
        addName(ID4_Height.ordinal(), "Height");
        addName(ID4_Angle.ordinal(), "Angle");
        addName(ID4_CX.ordinal(), "");
        addName(ID4_CY.ordinal(), "");
        addName(ID4_BeginPt.ordinal(), "BeginPt");
        addName(ID4_EndPt.ordinal(), "EndPt");
        addName(ID4_Geometries.ordinal(), "Geometries");
        addName(ID4_Closed.ordinal(), "Closed");

        // path definition
        addName(ID4_MoveTo.ordinal(), "MoveTo");
        addName(ID4_LineTo.ordinal(), "LineTo");
        addName(ID4_CurveTo.ordinal(), "CurveTo");
        addName(ID4_Ellipse.ordinal(), "Ellipse");

        // general usage
        addName(ID4_X.ordinal(), "");
        addName(ID4_Y.ordinal(), "");
        addName(ID4_A.ordinal(), "");
        addName(ID4_B.ordinal(), "");
        addName(ID4_C.ordinal(), "");
        addName(ID4_D.ordinal(), "");

        // document properties
        addName(ID4_Document.ordinal(), "Document");
        addName(ID4_Version.ordinal(), "Version");
        addName(ID4_MarkGroup.ordinal(), "MarkGroup");
        addName(ID4_MarkData.ordinal(), "MarkData");
        addName(ID4_Watermark.ordinal(), "Watermark");
        addName(ID4_PrintSetup.ordinal(), "PrintSetup");
        addName(ID4_PageProps.ordinal(), "PageProps");
        addName(ID4_ScrollX.ordinal(), "ScrollX");
        addName(ID4_ScrollY.ordinal(), "ScrollY");
        addName(ID4_None.ordinal(), "None");
        addName(ID4_Type.ordinal(), "Type");
        addName(ID4_Name.ordinal(), "Name");
        addName(ID4_NameU.ordinal(), "NameU");
        addName(ID4_ID.ordinal(), "");
        addName(ID4_Data.ordinal(), "Data");
        addName(ID4_Background.ordinal(), "Background");
        addName(ID4_Picture.ordinal(), "Picture");
        addName(ID4_Value.ordinal(), "Value");

        // connect map
        addName(ID4_ConnectMap.ordinal(), "ConnectMap");
        addName(ID4_Relationship.ordinal(), "Relationship");

        // boundaries
        addName(ID4_Boundo.ordinal(), new String(blankBoundo));
        addName(ID4_BoundaryData.ordinal(), "BoundaryData");

        // notes
        addName(ID4_Note.ordinal(), "Note");
        addName(ID4_Comments.ordinal(), "Comments");

        // topic task
        addName(ID4_TaskInfo.ordinal(), "TaskInfo");
        addName(ID4_WorkDay.ordinal(), "WorkDay");
        // The stored name need not match the constant: lookupId("MajorTick") returns the id of
        // ID4_MajorUnit, while "MajorUnit" is not found.
        addName(ID4_MajorUnit.ordinal(), "MajorTick");
        addName(ID4_MinorUnit.ordinal(), "MinorTick");
        addName(ID4_StartDate.ordinal(), "StartDate");
        addName(ID4_FinishDate.ordinal(), "FinishDate");
        addName(ID4_StartTime.ordinal(), "StartTime");
        addName(ID4_FinishTime.ordinal(), "FinishTime");

        // attachment
        addName(ID4_UnitWidth.ordinal(), "UnitWidth");
        addName(ID4_Attachment.ordinal(), "Attachment");
        addName(ID4_Attachments.ordinal(), "Attachments");

        // slide page
        addName(ID4_SlideSheet.ordinal(), "SlideSheet");
        addName(ID4_Slide.ordinal(), "Slide");
        addName(ID4_Invisible.ordinal(), "Invisible");

        // hyperlink
        addName(ID4_HyperLinks.ordinal(), "HyperLinks");
        addName(ID4_HyperLink.ordinal(), "HyperLink");
        addName(ID4_Description.ordinal(), "Description");
        addName(ID4_Address.ordinal(), "Address");
        addName(ID4_SubAddress.ordinal(), "SubAddress");

        // extra info
        addName(ID4_ExtraInfo.ordinal(), "ExtraInfo");
        addName(ID4_Default.ordinal(), "Default");
        addName(ID4_Properties.ordinal(), "Properties");
        addName(ID4_Texts.ordinal(), "Texts");
        addName(ID4_Text.ordinal(), "Text");
        addName(ID4_ShapeStyle.ordinal(), "ShapeStyle");
        addName(ID4_LevelData.ordinal(), "LevelData");
        addName(ID4_Layout.ordinal(), "Layout");
        addName(ID4_HSpacing.ordinal(), "HSpacing");
        addName(ID4_VSpacing.ordinal(), "VSpacing");

        // format definition
        addName(ID4_Color.ordinal(), "Color");
        addName(ID4_Character.ordinal(), "Character");
        addName(ID4_Paragraph.ordinal(), "Paragraph");
        addName(ID4_List.ordinal(), "List");
        addName(ID4_LineFormat.ordinal(), "LineFormat");
        addName(ID4_LineType.ordinal(), "LineType");
        addName(ID4_PathText.ordinal(), "PathText");
        addName(ID4_QuickMask.ordinal(), "QuickMask");
        addName(ID4_ShapeFormat.ordinal(), "ShapeFormat");
        addName(ID4_FillFormat.ordinal(), "FillFormat");
        addName(ID4_Shadow.ordinal(), "Shadow");
        addName(ID4_Solid.ordinal(), "Solid");
        addName(ID4_Hatch.ordinal(), "Hatch");
        addName(ID4_Texture.ordinal(), "Texture");
        addName(ID4_Linear.ordinal(), "Linear");
        addName(ID4_Radial.ordinal(), "Radial");
        // Likewise, ID4_Rect is stored as "Rectangle".
        addName(ID4_Rect.ordinal(), "Rectangle");

        // themes
        addName(ID4_Themes.ordinal(), "Themes");
        addName(ID4_Theme.ordinal(), "Theme");
        addName(ID4_ThemeShape.ordinal(), "ThemeShape");
        addName(ID4_ThemeID.ordinal(), "ThemeID");
        addName(ID4_ThemeShapeID.ordinal(), "ThemeShapeID");

        // execute info
        addName(ID4_Excute.ordinal(), new String(blankExcute));
        addName(ID4_Lib.ordinal(), "Lib");

        // preference
        addName(ID4_MouseSensitive.ordinal(), "MouseSensitive");
        addName(ID4_MinValidDist.ordinal(), "MinValidDist");
        addName(ID4_MinValidSize.ordinal(), "MinValidSize");
        addName(ID4_HideCptsMinSize.ordinal(), "HideCptsMinSize");
        addName(ID4_AutoSaveElapse.ordinal(), "AutoSaveElapse");
        addName(ID4_CheckUpdatesAtStart.ordinal(), "CheckUpdatesAtStart");
        addName(ID4_UndoLevel.ordinal(), "UndoLevel");
        addName(ID4_RecentTemplates.ordinal(), "RecentTemplates");
        addName(ID4_RecentFileNum.ordinal(), "RecentFileNum");
        addName(ID4_AntiAlias.ordinal(), "AntiAlias");
        addName(ID4_TextAntiAlias.ordinal(), "TextAntiAlias");
        addName(ID4_SpellCheck.ordinal(), "SpellCheck");
        addName(ID4_DefaultTheme.ordinal(), "DefaultTheme");
        addName(ID4_Recovery.ordinal(), "Recovery");

        // options for export
        addName(ID4_ExpSize.ordinal(), "ExpSize");
        addName(ID4_ExpZoom.ordinal(), "ExpZoom");
        addName(ID4_ExpShapes.ordinal(), "ExpShapes");
        addName(ID4_ExpSolution.ordinal(), "ExpSolution");
        addName(ID4_ExpSolutionX.ordinal(), "ExpSolutionX");
        addName(ID4_ExpSolutionY.ordinal(), "ExpSolutionY");
        addName(ID4_ExpUnit.ordinal(), "ExpUnit");
        addName(ID4_ExpBkgnd.ordinal(), "");
        addName(ID4_ExpToggle.ordinal(), "ExpToggle");
        addName(ID4_ForceTheme.ordinal(), "ForceTheme");
        addName(ID4_ExpImp.ordinal(), new String(blankExpImp));
        addName(ID4_OfficeExpAsGroup.ordinal(), "OfficeExpAsGroup");
        addName(ID4_OfficeExpAllPages.ordinal(), "OfficeExpAllPages");
        addName(ID4_OfficeExpBkgrd.ordinal(), "OfficeExpBkgrd");

        // system info
        addName(ID4_DateFormat.ordinal(), "DateFormat");
        addName(ID4_TimeFormat.ordinal(), "TimeFormat");
        addName(ID4_CurrencyUnit.ordinal(), "CurrencyUnit");
        // This last call sets the Vector's length, so ids above the slot WindowPos lands in fall
        // outside the lookup ranges and read as an empty string.
        addName(ID4_WindowPos.ordinal(), "WindowPos");
    }

    /**
     * Returns the slot number stored for name, or ID4_Invalid's ordinal for empty or unknown
     * names.
     */
    public static int lookupId(String name) {
        if (!initialized) {
            populate();
        }
        // TextUtils.isEmpty also returns true for null, so a null name never reaches the map.
        if (TextUtils.isEmpty(name))
            return ID4_Invalid.ordinal();
        // The stored number is the slot addName used, which differs from the id passed in wherever
        // addName returned false.
        Integer id = (idByName != null) ? idByName.get(name) : null;
        return id == null ? ID4_Invalid.ordinal() : id;
    }

    /**
     * Reads the Vector by id counted from ID4_Invalid's ordinal, so offset n maps to element n -
     * 1. Offsets below 1 or beyond the stored count yield an empty string, and padded ids yield
     * the same.
     */
    public static String nameOf(int id) {
        if (!initialized) {
            populate();
        }
        int n = id - ID4_Invalid.ordinal();
        if (n < 1 || n > namesById.size()) {
            return "";
        }
        return namesById.elementAt(n - 1);
    }

    /**
     * Does the same lookup as lookupId but returns the enum: the stored number goes through
     * ElementId.fromIndex, and a miss gives ID4_Invalid itself.
     */
    public static ElementId lookupIdKey(String name) {
        if (!initialized) {
            populate();
        }
        if (TextUtils.isEmpty(name))
            return ID4_Invalid;
        Integer id = (idByName != null) ? idByName.get(name) : null;
        return id == null ? ID4_Invalid : ElementId.fromIndex(id);
    }

    /**
     * Counts directly from ordinal zero, unlike nameOf, which subtracts ID4_Invalid's ordinal.
     * Ordinal 0, or any ordinal past the Vector's size, gives an empty string.
     */
    public static String nameOfKey(ElementId idKey) {
        if (!initialized) {
            populate();
        }
        if (idKey.ordinal() < 1 || idKey.ordinal() > namesById.size()) {
            return "";
        }
        // For ordinal k this is the name stored as slot k, the same number lookupIdKey maps back
        // from.
        return namesById.elementAt(idKey.ordinal() - 1);
    }
}
