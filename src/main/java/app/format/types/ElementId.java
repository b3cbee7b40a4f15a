/*
 * Identifiers whose integer form is the ordinal, mapped back by fromIndex. LengthUnit stores the
 * ordinals of the unit constants. Ordinals follow declaration order, so adding, removing or moving
 * a constant shifts every later number. Integers stored earlier would then map to different
 * constants.
 */
package app.format.types;

public enum ElementId {
    /**
     * Ordinal 0, which fromIndex also returns for any out-of-range number.
     */
    ID4_Invalid,

    /**
     * The unit block runs from ordinal 1 here to 17 at ID4_Unit_DA, and LengthUnit copies these
     * ordinals.
     */
    ID4_Unit_MM, /*mm*/
    ID4_Unit_CM, /*cm*/
    ID4_Unit_M,  /*m*/
    ID4_Unit_KM, /*kilometer*/
    ID4_Unit_Inche, /*inch*/
    ID4_Unit_FeetInche, /*feet and inch*/
    ID4_Unit_Feet, /*feet*/
    ID4_Unit_Yard, /*yard*/
    ID4_Unit_Mile, /*mile*/
    ID4_Unit_Points,/*point*/
    ID4_Unit_Pica, /*pica*/
    ID4_Unit_Didot, /*Didot*/
    ID4_Unit_Cicero, /*Cicero*/
    /**
     * Ordinal 14. LengthUnit has no matching entry, so LengthUnit.fromValue(14) falls back to
     * EU_Millimeter.
     */
    ID4_Unit_Pixel,  /*Pixel*/
    ID4_Unit_Degree, /*Degree*/
    ID4_Unit_Radian, /*Radian*/
    ID4_Unit_DA,

    ID4_V,
    ID4_R,
    ID4_F,
    ID4_U,

    ID4_Page,
    ID4_Shape,
    ID4_ClipArt,
    ID4_Image,
    ID4_Mark,
    ID4_MainIdea,
    ID4_MainTopic,
    ID4_SubTopic,
    ID4_Floating,
    ID4_SummaryTopic,
    ID4_Callout,
    ID4_Boundary,
    ID4_Summary,
    ID4_Connector,
    ID4_MMConnector,
    ID4_RelatConnector,
    ID4_TextBlock,
    ID4_Multi,

    ID4_CG,
    ID4_Transform,
    ID4_Width,
    ID4_Height,
    ID4_Angle,
    ID4_CX,
    ID4_CY,
    ID4_BeginPt,
    ID4_EndPt,
    ID4_Outline,
    ID4_Geometries,
    ID4_Closed,
    ID4_MoveTo,
    ID4_LineTo,
    ID4_CurveTo,
    ID4_Ellipse,
    ID4_X,
    ID4_Y,
    ID4_A,
    ID4_B,
    ID4_C,
    ID4_D,

    ID4_Document,
    ID4_Version,
    ID4_MarkGroup,
    ID4_MarkData,
    ID4_Watermark,
    ID4_PrintSetup,
    ID4_PageProps,
    ID4_ScrollX,
    ID4_ScrollY,
    ID4_None,
    ID4_Type,
    ID4_Name,
    ID4_NameU,
    ID4_ID,
    ID4_Data,
    ID4_Background,
    ID4_Picture,
    ID4_Value,
    ID4_ConnectMap,
    ID4_Relationship,
    ID4_Boundo,
    ID4_BoundaryData,
    ID4_Note,
    ID4_Comments,
    ID4_TaskInfo,
    ID4_WorkDay,
    ID4_MajorUnit,
    ID4_MinorUnit,
    ID4_StartDate,
    ID4_FinishDate,
    ID4_StartTime,
    ID4_FinishTime,
    ID4_UnitWidth,
    ID4_Attachment,
    ID4_Attachments,
    ID4_SlideSheet,
    ID4_Slide,
    ID4_Invisible,
    ID4_HyperLinks,
    ID4_HyperLink,
    ID4_Description,
    ID4_Address,
    ID4_SubAddress,
    ID4_ExtraInfo,
    ID4_Default,
    ID4_Properties,
    ID4_Texts,
    ID4_Text,
    ID4_ShapeStyle,
    ID4_LevelData,
    ID4_Layout,
    ID4_HSpacing,
    ID4_VSpacing,
    ID4_mmAutoLayout,
    ID4_AutoLayout,

    ID4_Dpi,
    ID4_ScreenWidth,
    ID4_ScreenHeight,

    ID4_OriginalPath,
    ID4_Color,
    ID4_Character,
    ID4_Paragraph,
    ID4_List,
    ID4_LineFormat, // Line style
    ID4_LineType,
    ID4_PathText,
    ID4_TextChanged,
    ID4_CtrlPtChanged,

    ID4_BranchFormat,
    ID4_QuickMask,
    ID4_ShapeFormat, // Shape style
    ID4_FillFormat,  // Fill style
    ID4_Shadow,
    ID4_Solid,
    ID4_Hatch,
    ID4_Texture,
    ID4_Linear,
    ID4_Radial,
    ID4_Rect,

    ID4_Themes,
    ID4_Theme,
    ID4_ThemeShape,
    ID4_ThemeID,
    ID4_ThemeShapeID,

    ID4_Excute,

    ID4_Lib,

    ID4_MouseSensitive,
    ID4_MinValidDist,
    ID4_MinValidSize,
    ID4_HideCptsMinSize,
    ID4_AutoSaveElapse,
    ID4_CheckUpdatesAtStart,
    ID4_UndoLevel,
    ID4_RecentTemplates,
    ID4_RecentFileNum,
    ID4_AntiAlias,
    ID4_TextAntiAlias,

    ID4_SpellCheck,

    ID4_DefaultTheme,
    ID4_Recovery,

    ID4_ExpSize,
    ID4_ExpZoom,
    ID4_ExpShapes,
    ID4_ExpSolution,
    ID4_ExpSolutionX,
    ID4_ExpSolutionY,
    ID4_ExpUnit,
    ID4_ExpBkgnd,
    ID4_ExpToggle,
    ID4_ForceTheme,

    ID4_ExpImp,
    ID4_OfficeExpAsGroup,
    ID4_OfficeExpAllPages,
    ID4_OfficeExpBkgrd,

    ID4_DateFormat,
    ID4_TimeFormat,

    ID4_CurrencyUnit,

    ID4_WindowPos,

    /**
     * Last constant. fromIndex accepts its ordinal, so it can be returned like any other constant.
     */
    ID4_Max;

    /**
     * The bounds run from 0 through ID4_Max's ordinal, so values()[e] stays in range.
     * fromIndex(-1) gives ID4_Invalid, and fromIndex(3) gives ID4_Unit_M.
     */
    static public ElementId fromIndex(int e) {
        if (e >= ElementId.ID4_Invalid.ordinal() && e <= ElementId.ID4_Max.ordinal()) {
            return values()[e];
        }
        return ElementId.ID4_Invalid;
    }
}
