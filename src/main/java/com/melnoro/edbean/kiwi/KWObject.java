/*
 * Holds one node's properties in public, nullable fields, where a null boxed scalar means the
 * value was never supplied. Two accessor families read the same fields. The underscore-prefixed
 * getters hand back the boxed value, null included. The plain getters unbox it and return -1, -1L,
 * -1.0f or false when it is null. Scalar setters box a primitive argument, so once a scalar is set
 * the setters alone cannot make it null again. Arrays, nested sheets, strings and child nodes are
 * stored and returned by reference, and the children array lets nodes nest into a tree of this
 * same type.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

/**
 * All fields are public, so code can read or write state without going through the accessors; a
 * direct write can store null, and the unboxing getters then report their default for that field.
 */
public class KWObject extends Placeholder {
  /**
   * These long arrays hold ids; a null array and an empty array stay distinct, and no getter or
   * setter turns one into the other.
   */
  public long[] boundSubIDs;
  public long[] calloutIDs;
  /**
   * Nested nodes of this same type, which makes each node the root of a subtree; the array is held
   * by reference, so writing into its slots changes this node's children without a setter call.
   */
  public KWObject[] children;
  /**
   * Kept as given, with no copy or null check; getGeometries returns this same array object.
   */
  public PathSegList[] geometries;
  public long[] relatFromIDs;
  public long[] relatToIDs;
  public long[] slideIDs;
  public long[] subShapeIDs;
  /**
   * Boxed scalars start as null, which is how the class separates an unset value from a set one;
   * the _get methods expose that difference and the plain get methods hide it behind a default.
   */
  public Float angle;
  public Long boundID;
  public Long calloutFromID;
  public Long calloutLayoutDir;
  public Integer clrThemeID;
  public Long communityID;
  public Long drillerID;
  public Integer effThemeID;
  public Integer effect;
  public Float firstCrossPtX;
  public Float firstCrossPtY;
  public Float firstCtrlPtX;
  public Float firstCtrlPtY;
  public Integer flexoStyle;
  public Long fmtMask;
  public Long fromID;
  public Long fromShapeID;
  public Long hdDataIdx;
  public Integer hSpacing;
  public Float height;
  public Long iosDataIdx;
  public Float iconPosX;
  public Float iconPosY;
  /**
   * Through getId an unset id reads as -1L, so code keying nodes on getId would see every unset
   * node under the one key -1; _getId returns null instead.
   */
  public Long id;
  public Integer imgPos;
  /**
   * The flags are boxed so that a third state, unset, exists next to true and false; the getIs
   * methods fold that state into false.
   */
  public Boolean isCtrlPtChanged;
  public Boolean isDragged;
  public Boolean isDriller;
  public Boolean isFitto;
  public Boolean isHide;
  public Boolean isHideContent;
  public Boolean isLayoutAny;
  public Boolean isLineMode;
  public Boolean isPortrait;
  public Boolean isSectorAlign;
  public Boolean isShowBg;
  public Boolean isShowToggle;
  public Boolean isTextChanged;
  public Boolean isToggler;
  public Long layout;
  public Integer layoutDir;
  public Long layoutSet;
  public Long markResIdx;
  public Float maxRadius;
  public Float minRadius;
  public Integer numLevel;
  public Float numberRate;
  public Float paperHeight;
  public Long paperUnit;
  public Float paperWidth;
  public Float pinX;
  public Float pinY;
  public Integer printZoom;
  public Integer rainbow;
  public Long resIdx;
  public Float scrollPtX;
  public Float scrollPtY;
  public Float secondCrossPtX;
  public Float secondCrossPtY;
  public Float secondCtrlPtX;
  public Float secondCtrlPtY;
  public Float sectorAngle;
  public Float sectorLeft;
  public Float sectorRight;
  public Float sectorWeight;
  public Long shapeStyle;
  public Integer shpThemeID;
  public Float startAngle;
  public Long styleMask;
  public Long superID;
  public Integer textStyle;
  public Integer textThemeID;
  public Integer themeID;
  public Float thickness;
  public Long toID;
  public Long toShapeID;
  public Long toSuperID;
  public Long togglerID;
  public Integer type;
  public Integer vSpacing;
  public Float width;
  public Long xSheet;
  public Long ySheet;
  public Float zoom;
  /**
   * From here on, apart from numStyle, the fields hold nested objects and strings that have no
   * default: their getters return null when unset, unlike the unboxing getters.
   */
  public AttachmentSheet attach;
  public BranchFormat branchFmt;
  public CommentSheet comment;
  public HyperlinkSheet hyper;
  /**
   * Declared among the object fields, yet it is an Integer and its getter follows the unboxing
   * rule, giving -1 when it is null.
   */
  public Integer numStyle;
  /**
   * itemX, itemY, itemWidth and itemHeight are separate KWReal references; nothing ties them
   * together, so each can be set, shared or left null on its own.
   */
  public KWReal itemX;
  public KWText text;
  public Table table;
  public Margins margins;
  public Margins printMargins;
  public KWReal  itemY;
  public KWReal itemWidth;
  public KWReal itemHeight;
  public TaskInfo taskInfo;
  /**
   * Stored as given; getTaskCardColor returns null when no color was set, not a default color.
   */
  public Color taskCardColor;
  public String formula;
  public String markGroup;
  public String markName;
  public String name;
  public String suffix;
  public String themeName;
  public Note note;
  public KWShapeFormat format;
  public KWSlideSheet slideSheet;
  public Transform transform;

  /**
   * Returns the stored Float, or null when it was never set, so a caller can skip a missing angle
   * rather than read the -1.0f that getAngle reports.
   */
  public final Float _getAngle() {
    return angle;
  }

  /**
   * Compare results of these Long getters with equals, not ==: Long.valueOf caches only -128 to
   * 127, so two boxed 1000L values from two setter calls may be distinct objects.
   */
  public final Long _getBoundID() {
    return boundID;
  }

  public final Long _getCalloutFromID() {
    return calloutFromID;
  }

  public final Long _getCalloutLayoutDir() {
    return calloutLayoutDir;
  }

  public final Integer _getClrThemeID() {
    return clrThemeID;
  }

  public final Long _getCommunityID() {
    return communityID;
  }

  public final Long _getDrillerID() {
    return drillerID;
  }

  public final Integer _getEffThemeID() {
    return effThemeID;
  }

  public final Integer _getEffect() {
    return effect;
  }

  /**
   * Null means the coordinate was never set; a stored -1.0f comes back as a Float equal to -1.0f,
   * which getFirstCrossPtX cannot tell apart from the unset case.
   */
  public final Float _getFirstCrossPtX() {
    return firstCrossPtX;
  }

  public final Float _getFirstCrossPtY() {
    return firstCrossPtY;
  }

  public final Float _getFirstCtrlPtX() {
    return firstCtrlPtX;
  }

  public final Float _getFirstCtrlPtY() {
    return firstCtrlPtY;
  }

  public final Integer _getFlexoStyle() {
    return flexoStyle;
  }

  public final Long _getFmtMask() {
    return fmtMask;
  }

  public final Long _getFromID() {
    return fromID;
  }

  public final Long _getFromShapeID() {
    return fromShapeID;
  }

  public final Long _getHDDataIdx() {
    return hdDataIdx;
  }

  public final Integer _getHSpacing() {
    return hSpacing;
  }

  public final Float _getHeight() {
    return height;
  }

  public final Long _getIOSDataIdx() {
    return iosDataIdx;
  }

  public final Float _getIconPosX() {
    return iconPosX;
  }

  public final Float _getIconPosY() {
    return iconPosY;
  }

  /**
   * Returns null for a node whose id was never assigned; prefer this over getId when -1 could be a
   * real id.
   */
  public final Long _getId() {
    return id;
  }

  public final Integer _getImgPos() {
    return imgPos;
  }

  /**
   * Returns a Boolean or null; unboxing the result directly, as in an if condition, throws
   * NullPointerException when the flag is unset, so check for null first or call
   * getIsCtrlPtChanged.
   */
  public final Boolean _getIsCtrlPtChanged() {
    return isCtrlPtChanged;
  }

  public final Boolean _getIsDragged() {
    return isDragged;
  }

  public final Boolean _getIsDriller() {
    return isDriller;
  }

  public final Boolean _getIsFitto() {
    return isFitto;
  }

  public final Boolean _getIsHide() {
    return isHide;
  }

  public final Boolean _getIsHideContent() {
    return isHideContent;
  }

  public final Boolean _getIsLayoutAny() {
    return isLayoutAny;
  }

  public final Boolean _getIsLineMode() {
    return isLineMode;
  }

  public final Boolean _getIsPortrait() {
    return isPortrait;
  }

  public final Boolean _getIsSectorAlign() {
    return isSectorAlign;
  }

  public final Boolean _getIsShowBg() {
    return isShowBg;
  }

  public final Boolean _getIsShowToggle() {
    return isShowToggle;
  }

  public final Boolean _getIsTextChanged() {
    return isTextChanged;
  }

  public final Boolean _getIsToggler() {
    return isToggler;
  }

  public final Long _getLayout() {
    return layout;
  }

  public final Integer _getLayoutDir() {
    return layoutDir;
  }

  public final Long _getLayoutSet() {
    return layoutSet;
  }

  public final Long _getMarkResIdx() {
    return markResIdx;
  }

  public final Float _getMaxRadius() {
    return maxRadius;
  }

  public final Float _getMinRadius() {
    return minRadius;
  }

  public final Integer _getNumLevel() {
    return numLevel;
  }

  /**
   * Sits among the _get methods in name order, although its field is declared with the object
   * fields.
   */
  public final Integer _getNumStyle() {
    return numStyle;
  }

  public final Float _getNumberRate() {
    return numberRate;
  }

  public final Float _getPaperHeight() {
    return paperHeight;
  }

  public final Long _getPaperUnit() {
    return paperUnit;
  }

  public final Float _getPaperWidth() {
    return paperWidth;
  }

  public final Float _getPinX() {
    return pinX;
  }

  public final Float _getPinY() {
    return pinY;
  }

  public final Integer _getPrintZoom() {
    return printZoom;
  }

  public final Integer _getRainbow() {
    return rainbow;
  }

  public final Long _getResIdx() {
    return resIdx;
  }

  public final Float _getScrollPtX() {
    return scrollPtX;
  }

  public final Float _getScrollPtY() {
    return scrollPtY;
  }

  public final Float _getSecondCrossPtX() {
    return secondCrossPtX;
  }

  public final Float _getSecondCrossPtY() {
    return secondCrossPtY;
  }

  public final Float _getSecondCtrlPtX() {
    return secondCtrlPtX;
  }

  public final Float _getSecondCtrlPtY() {
    return secondCtrlPtY;
  }

  public final Float _getSectorAngle() {
    return sectorAngle;
  }

  public final Float _getSectorLeft() {
    return sectorLeft;
  }

  public final Float _getSectorRight() {
    return sectorRight;
  }

  public final Float _getSectorWeight() {
    return sectorWeight;
  }

  public final Long _getShapeStyle() {
    return shapeStyle;
  }

  public final Integer _getShpThemeID() {
    return shpThemeID;
  }

  public final Float _getStartAngle() {
    return startAngle;
  }

  public final Long _getStyleMask() {
    return styleMask;
  }

  /**
   * Null here means no superID was recorded; getSuperID would report -1L for the same state.
   */
  public final Long _getSuperID() {
    return superID;
  }

  public final Integer _getTextStyle() {
    return textStyle;
  }

  public final Integer _getTextThemeID() {
    return textThemeID;
  }

  public final Integer _getThemeID() {
    return themeID;
  }

  public final Float _getThickness() {
    return thickness;
  }

  public final Long _getToID() {
    return toID;
  }

  public final Long _getToShapeID() {
    return toShapeID;
  }

  public final Long _getToSuperID() {
    return toSuperID;
  }

  public final Long _getTogglerID() {
    return togglerID;
  }

  /**
   * Lets a caller choose a fallback type when none was stored, rather than branching on the -1
   * from getType.
   */
  public final Integer _getType() {
    return type;
  }

  public final Integer _getVSpacing() {
    return vSpacing;
  }

  public final Float _getWidth() {
    return width;
  }

  public final Long _getXSheet() {
    return xSheet;
  }

  public final Long _getYSheet() {
    return ySheet;
  }

  /**
   * Null when no zoom was stored, which getZoom reports as -1.0f.
   */
  public final Float _getZoom() {
    return zoom;
  }

  /**
   * Unboxes angle, or returns -1.0f when it is null. Trace: after setAngle(90f) it returns 90.0f;
   * on a fresh object it returns -1.0f; after setAngle(-1f) it also returns -1.0f, so use
   * _getAngle when -1 may be a real angle.
   */
  public final float getAngle() {
    Float f1 = angle;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final AttachmentSheet getAttach() {
    return attach;
  }

  /**
   * Gives -1L when boundID was never set; after setBoundID(42L) it gives 42L.
   */
  public final long getBoundID() {
    Long l = boundID;
    return (l != null) ? l.longValue() : -1L;
  }

  /**
   * Returns the field itself, with no empty-array default, so the result may be null and writes
   * into it change this object.
   */
  public final long[] getBoundSubIDs() {
    return boundSubIDs;
  }

  public final BranchFormat getBranchFmt() {
    return branchFmt;
  }

  public final long getCalloutFromID() {
    Long l = calloutFromID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long[] getCalloutIDs() {
    return calloutIDs;
  }

  public final long getCalloutLayoutDir() {
    Long l = calloutLayoutDir;
    return (l != null) ? l.longValue() : -1L;
  }

  /**
   * Null until setChildren runs, so a walk over the tree must check for null before iterating; an
   * empty array and null both mean no children, but only null fails on access.
   */
  public final KWObject[] getChildren() {
    return children;
  }

  /**
   * Gives -1 when unset; an int theme id set to -1 reads the same way.
   */
  public final int getClrThemeID() {
    Integer num = clrThemeID;
    return (num != null) ? num.intValue() : -1;
  }

  public final CommentSheet getComment() {
    return comment;
  }

  public final long getCommunityID() {
    Long l = communityID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long getDrillerID() {
    Long l = drillerID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final int getEffThemeID() {
    Integer num = effThemeID;
    return (num != null) ? num.intValue() : -1;
  }

  public final int getEffect() {
    Integer num = effect;
    return (num != null) ? num.intValue() : -1;
  }

  /**
   * A coordinate of exactly -1.0f and an unset one both return -1.0f here, so code that uses
   * negative positions needs _getFirstCrossPtX to tell them apart.
   */
  public final float getFirstCrossPtX() {
    Float f1 = firstCrossPtX;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getFirstCrossPtY() {
    Float f1 = firstCrossPtY;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getFirstCtrlPtX() {
    Float f1 = firstCtrlPtX;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getFirstCtrlPtY() {
    Float f1 = firstCtrlPtY;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final int getFlexoStyle() {
    Integer num = flexoStyle;
    return (num != null) ? num.intValue() : -1;
  }

  public final long getFmtMask() {
    Long l = fmtMask;
    return (l != null) ? l.longValue() : -1L;
  }

  /**
   * No default object is made: the result is null until setFormat stores one.
   */
  public final KWShapeFormat getFormat() {
    return format;
  }

  public final String getFormula() {
    return formula;
  }

  public final long getFromID() {
    Long l = fromID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long getFromShapeID() {
    Long l = fromShapeID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final PathSegList[] getGeometries() {
    return geometries;
  }

  public final long getHDDataIdx() {
    Long l = hdDataIdx;
    return (l != null) ? l.longValue() : -1L;
  }

  public final int getHSpacing() {
    Integer num = hSpacing;
    return (num != null) ? num.intValue() : -1;
  }

  public final float getHeight() {
    Float f1 = height;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final HyperlinkSheet getHyper() {
    return hyper;
  }

  public final long getIOSDataIdx() {
    Long l = iosDataIdx;
    return (l != null) ? l.longValue() : -1L;
  }

  public final float getIconPosX() {
    Float f1 = iconPosX;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getIconPosY() {
    Float f1 = iconPosY;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  /**
   * Unboxes id or gives -1L; two unset nodes therefore return equal ids here.
   */
  public final long getId() {
    Long l = id;
    return (l != null) ? l.longValue() : -1L;
  }

  public final int getImgPos() {
    Integer num = imgPos;
    return (num != null) ? num.intValue() : -1;
  }

  /**
   * Returns false both when the flag was set to false and when it was never set; only
   * _getIsCtrlPtChanged separates the two.
   */
  public final boolean getIsCtrlPtChanged() {
    Boolean b = isCtrlPtChanged;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsDragged() {
    Boolean b = isDragged;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsDriller() {
    Boolean b = isDriller;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsFitto() {
    Boolean b = isFitto;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsHide() {
    Boolean b = isHide;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsHideContent() {
    Boolean b = isHideContent;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsLayoutAny() {
    Boolean b = isLayoutAny;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsLineMode() {
    Boolean b = isLineMode;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsPortrait() {
    Boolean b = isPortrait;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsSectorAlign() {
    Boolean b = isSectorAlign;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsShowBg() {
    Boolean b = isShowBg;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsShowToggle() {
    Boolean b = isShowToggle;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsTextChanged() {
    Boolean b = isTextChanged;
    return (b != null) ? b.booleanValue() :
        false;
  }

  public final boolean getIsToggler() {
    Boolean b = isToggler;
    return (b != null) ? b.booleanValue() :
        false;
  }

  /**
   * Returns the KWReal reference or null; no default height is built, unlike getHeight, which
   * gives -1.0f for the Float height field.
   */
  public final KWReal getItemHeight() {
    return itemHeight;
  }

  public final KWReal getItemWidth() {
    return itemWidth;
  }

  public final KWReal getItemX() {
    return itemX;
  }

  public final KWReal getItemY() {
    return itemY;
  }

  /**
   * Gives -1L when no layout is stored; the int getLayoutDir uses -1 in the same way.
   */
  public final long getLayout() {
    Long l = layout;
    return (l != null) ? l.longValue() : -1L;
  }

  public final int getLayoutDir() {
    Integer num = layoutDir;
    return (num != null) ? num.intValue() : -1;
  }

  public final long getLayoutSet() {
    Long l = layoutSet;
    return (l != null) ? l.longValue() : -1L;
  }

  public final Margins getMargins() {
    return margins;
  }

  public final String getMarkGroup() {
    return markGroup;
  }

  public final String getMarkName() {
    return markName;
  }

  public final long getMarkResIdx() {
    Long l = markResIdx;
    return (l != null) ? l.longValue() : -1L;
  }

  public final float getMaxRadius() {
    Float f1 = maxRadius;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getMinRadius() {
    Float f1 = minRadius;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final String getName() {
    return name;
  }

  public final Note getNote() {
    return note;
  }

  public final int getNumLevel() {
    Integer num = numLevel;
    return (num != null) ? num.intValue() : -1;
  }

  /**
   * Gives -1 when numStyle is null, the same rule as the other unboxing getters, although the
   * field is declared among the object fields.
   */
  public final int getNumStyle() {
    Integer num = numStyle;
    return (num != null) ? num.intValue() : -1;
  }

  public final float getNumberRate() {
    Float f1 = numberRate;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getPaperHeight() {
    Float f1 = paperHeight;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final long getPaperUnit() {
    Long l = paperUnit;
    return (l != null) ? l.longValue() : -1L;
  }

  public final float getPaperWidth() {
    Float f1 = paperWidth;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getPinX() {
    Float f1 = pinX;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getPinY() {
    Float f1 = pinY;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final Margins getPrintMargins() {
    return printMargins;
  }

  public final int getPrintZoom() {
    Integer num = printZoom;
    return (num != null) ? num.intValue() : -1;
  }

  public final int getRainbow() {
    Integer num = rainbow;
    return (num != null) ? num.intValue() : -1;
  }

  /**
   * Returns the stored array or null; getRelatToIDs is read separately, so nothing here keeps the
   * two arrays the same length.
   */
  public final long[] getRelatFromIDs() {
    return relatFromIDs;
  }

  public final long[] getRelatToIDs() {
    return relatToIDs;
  }

  public final long getResIdx() {
    Long l = resIdx;
    return (l != null) ? l.longValue() : -1L;
  }

  public final float getScrollPtX() {
    Float f1 = scrollPtX;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getScrollPtY() {
    Float f1 = scrollPtY;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSecondCrossPtX() {
    Float f1 = secondCrossPtX;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSecondCrossPtY() {
    Float f1 = secondCrossPtY;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSecondCtrlPtX() {
    Float f1 = secondCtrlPtX;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSecondCtrlPtY() {
    Float f1 = secondCtrlPtY;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSectorAngle() {
    Float f1 = sectorAngle;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSectorLeft() {
    Float f1 = sectorLeft;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSectorRight() {
    Float f1 = sectorRight;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final float getSectorWeight() {
    Float f1 = sectorWeight;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final long getShapeStyle() {
    Long l = shapeStyle;
    return (l != null) ? l.longValue() : -1L;
  }

  public final int getShpThemeID() {
    Integer num = shpThemeID;
    return (num != null) ? num.intValue() : -1;
  }

  /**
   * Returns the array by reference; writes through it change the ids this object holds.
   */
  public final long[] getSlideIDs() {
    return slideIDs;
  }

  public final KWSlideSheet getSlideSheet() {
    return slideSheet;
  }

  public final float getStartAngle() {
    Float f1 = startAngle;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final long getStyleMask() {
    Long l = styleMask;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long[] getSubShapeIDs() {
    return subShapeIDs;
  }

  public final String getSuffix() {
    return suffix;
  }

  /**
   * Gives -1L when unset; after setSuperID(7L) it gives 7L, and _getSuperID gives a Long equal to
   * 7.
   */
  public final long getSuperID() {
    Long l = superID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final Table getTable() {
    return table;
  }

  public final Color getTaskCardColor() {
    return taskCardColor;
  }

  public final TaskInfo getTaskInfo() {
    return taskInfo;
  }

  /**
   * Returns the stored KWText or null; nothing is copied, so changes made through the result are
   * seen by this object.
   */
  public final KWText getText() {
    return text;
  }

  public final int getTextStyle() {
    Integer num = textStyle;
    return (num != null) ? num.intValue() : -1;
  }

  public final int getTextThemeID() {
    Integer num = textThemeID;
    return (num != null) ? num.intValue() : -1;
  }

  public final int getThemeID() {
    Integer num = themeID;
    return (num != null) ? num.intValue() : -1;
  }

  public final String getThemeName() {
    return themeName;
  }

  public final float getThickness() {
    Float f1 = thickness;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final long getToID() {
    Long l = toID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long getToShapeID() {
    Long l = toShapeID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long getToSuperID() {
    Long l = toSuperID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long getTogglerID() {
    Long l = togglerID;
    return (l != null) ? l.longValue() : -1L;
  }

  public final Transform getTransform() {
    return transform;
  }

  /**
   * Gives -1 when type is unset, so a switch on getType that has no case for -1 sends unset nodes
   * to its default branch.
   */
  public final int getType() {
    Integer num = type;
    return (num != null) ? num.intValue() : -1;
  }

  public final int getVSpacing() {
    Integer num = vSpacing;
    return (num != null) ? num.intValue() : -1;
  }

  public final float getWidth() {
    Float f1 = width;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  public final long getXSheet() {
    Long l = xSheet;
    return (l != null) ? l.longValue() : -1L;
  }

  public final long getYSheet() {
    Long l = ySheet;
    return (l != null) ? l.longValue() : -1L;
  }

  /**
   * Gives -1.0f when unset; a caller scaling by it must first check _getZoom for null, since -1.0f
   * times 10 gives -10.0f.
   */
  public final float getZoom() {
    Float f1 = zoom;
    return (f1 != null) ? f1.floatValue() :
        -1.0f;
  }

  /**
   * Boxes the argument with Float.valueOf; the primitive parameter means null cannot be passed, so
   * clearing angle takes a direct write of null to the field.
   */
  public final void setAngle(float value) {
    angle = Float.valueOf(value);
  }

  public final void setAttach(AttachmentSheet attachmentSheet) {
    attach = attachmentSheet;
  }

  public final void setBoundID(long value) {
    boundID = Long.valueOf(value);
  }

  /**
   * Stores the reference as given, null included; later changes to the caller's array show up
   * through getBoundSubIDs.
   */
  public final void setBoundSubIDs(long[] value) {
    boundSubIDs = value;
  }

  public final void setBranchFmt(BranchFormat branchFormat) {
    branchFmt = branchFormat;
  }

  public final void setCalloutFromID(long value) {
    calloutFromID = Long.valueOf(value);
  }

  public final void setCalloutIDs(long[] value) {
    calloutIDs = value;
  }

  public final void setCalloutLayoutDir(long value) {
    calloutLayoutDir = Long.valueOf(value);
  }

  /**
   * Only assigns the array: no parent link is set on the children and no check is made, so nothing
   * here stops a node from appearing among its own descendants.
   */
  public final void setChildren(KWObject[] kWObjectArr) {
    children = kWObjectArr;
  }

  public final void setClrThemeID(int value) {
    clrThemeID = Integer.valueOf(value);
  }

  public final void setComment(CommentSheet commentSheet) {
    comment = commentSheet;
  }

  public final void setCommunityID(long value) {
    communityID = Long.valueOf(value);
  }

  public final void setDrillerID(long value) {
    drillerID = Long.valueOf(value);
  }

  public final void setEffThemeID(int value) {
    effThemeID = Integer.valueOf(value);
  }

  public final void setEffect(int value) {
    effect = Integer.valueOf(value);
  }

  public final void setFirstCrossPtX(float value) {
    firstCrossPtX = Float.valueOf(value);
  }

  public final void setFirstCrossPtY(float value) {
    firstCrossPtY = Float.valueOf(value);
  }

  public final void setFirstCtrlPtX(float value) {
    firstCtrlPtX = Float.valueOf(value);
  }

  public final void setFirstCtrlPtY(float value) {
    firstCtrlPtY = Float.valueOf(value);
  }

  public final void setFlexoStyle(int value) {
    flexoStyle = Integer.valueOf(value);
  }

  public final void setFmtMask(long value) {
    fmtMask = Long.valueOf(value);
  }

  /**
   * Stores the reference, null included; passing null makes getFormat return null again, which the
   * scalar setters cannot do for their fields.
   */
  public final void setFormat(KWShapeFormat KWShapeFormat) {
    format = KWShapeFormat;
  }

  public final void setFormula(String value) {
    formula = value;
  }

  public final void setFromID(long value) {
    fromID = Long.valueOf(value);
  }

  public final void setFromShapeID(long value) {
    fromShapeID = Long.valueOf(value);
  }

  public final void setGeometries(PathSegList[] pathSegListArr) {
    geometries = pathSegListArr;
  }

  public final void setHDDataIdx(long value) {
    hdDataIdx = Long.valueOf(value);
  }

  public final void setHSpacing(int value) {
    hSpacing = Integer.valueOf(value);
  }

  public final void setHeight(float value) {
    height = Float.valueOf(value);
  }

  public final void setHyper(HyperlinkSheet HyperlinkSheet) {
    hyper = HyperlinkSheet;
  }

  public final void setIOSDataIdx(long value) {
    iosDataIdx = Long.valueOf(value);
  }

  public final void setIconPosX(float value) {
    iconPosX = Float.valueOf(value);
  }

  public final void setIconPosY(float value) {
    iconPosY = Float.valueOf(value);
  }

  /**
   * Accepts any long, including -1, which getId then reports the same as an unset id; only _getId
   * still shows that a value was stored.
   */
  public final void setId(long value) {
    id = Long.valueOf(value);
  }

  public final void setImgPos(int value) {
    imgPos = Integer.valueOf(value);
  }

  /**
   * Boolean.valueOf returns the shared Boolean.TRUE or Boolean.FALSE, so the flag is non-null from
   * now on and getIsCtrlPtChanged reads the stored value.
   */
  public final void setIsCtrlPtChanged(boolean ctrlPtChanged) {
    isCtrlPtChanged = Boolean.valueOf(ctrlPtChanged);
  }

  public final void setIsDragged(boolean dragged) {
    isDragged = Boolean.valueOf(dragged);
  }

  public final void setIsDriller(boolean driller) {
    isDriller = Boolean.valueOf(driller);
  }

  public final void setIsFitto(boolean fitto) {
    isFitto = Boolean.valueOf(fitto);
  }

  public final void setIsHide(boolean hide) {
    isHide = Boolean.valueOf(hide);
  }

  public final void setIsHideContent(boolean hideContent) {
    isHideContent = Boolean.valueOf(hideContent);
  }

  public final void setIsLayoutAny(boolean layoutAny) {
    isLayoutAny = Boolean.valueOf(layoutAny);
  }

  public final void setIsLineMode(boolean lineMode) {
    isLineMode = Boolean.valueOf(lineMode);
  }

  public final void setIsPortrait(boolean portrait) {
    isPortrait = Boolean.valueOf(portrait);
  }

  public final void setIsSectorAlign(boolean sectorAlign) {
    isSectorAlign = Boolean.valueOf(sectorAlign);
  }

  public final void setIsShowBg(boolean showBg) {
    isShowBg = Boolean.valueOf(showBg);
  }

  public final void setIsShowToggle(boolean showToggle) {
    isShowToggle = Boolean.valueOf(showToggle);
  }

  public final void setIsTextChanged(boolean textChanged) {
    isTextChanged = Boolean.valueOf(textChanged);
  }

  public final void setIsToggler(boolean toggler) {
    isToggler = Boolean.valueOf(toggler);
  }

  /**
   * Stores the reference; passing the same KWReal instance to two of the item setters makes both
   * fields share it.
   */
  public final void setItemHeight(KWReal KWReal) {
    itemHeight = KWReal;
  }

  public final void setItemWidth(KWReal KWReal) {
    itemWidth = KWReal;
  }

  public final void setItemX(KWReal KWReal) {
    itemX = KWReal;
  }

  public final void setItemY(KWReal KWReal) {
    itemY = KWReal;
  }

  public final void setLayout(long value) {
    layout = Long.valueOf(value);
  }

  public final void setLayoutDir(int value) {
    layoutDir = Integer.valueOf(value);
  }

  public final void setLayoutSet(long value) {
    layoutSet = Long.valueOf(value);
  }

  /**
   * margins and printMargins are separate fields of one type; passing one object to both setters
   * makes them share it.
   */
  public final void setMargins(Margins margins2) {
    margins = margins2;
  }

  public final void setMarkGroup(String value) {
    markGroup = value;
  }

  public final void setMarkName(String value) {
    markName = value;
  }

  public final void setMarkResIdx(long value) {
    markResIdx = Long.valueOf(value);
  }

  public final void setMaxRadius(float value) {
    maxRadius = Float.valueOf(value);
  }

  public final void setMinRadius(float value) {
    minRadius = Float.valueOf(value);
  }

  /**
   * Stores the string as given, null or empty included; no trimming or check is done.
   */
  public final void setName(String value) {
    name = value;
  }

  public final void setNote(Note note2) {
    note = note2;
  }

  public final void setNumLevel(int value) {
    numLevel = Integer.valueOf(value);
  }

  public final void setNumStyle(int value) {
    numStyle = Integer.valueOf(value);
  }

  public final void setNumberRate(float value) {
    numberRate = Float.valueOf(value);
  }

  public final void setPaperHeight(float value) {
    paperHeight = Float.valueOf(value);
  }

  public final void setPaperUnit(long value) {
    paperUnit = Long.valueOf(value);
  }

  public final void setPaperWidth(float value) {
    paperWidth = Float.valueOf(value);
  }

  public final void setPinX(float value) {
    pinX = Float.valueOf(value);
  }

  public final void setPinY(float value) {
    pinY = Float.valueOf(value);
  }

  public final void setPrintMargins(Margins margins2) {
    printMargins = margins2;
  }

  public final void setPrintZoom(int value) {
    printZoom = Integer.valueOf(value);
  }

  public final void setRainbow(int value) {
    rainbow = Integer.valueOf(value);
  }

  /**
   * Replaces the whole array reference; setRelatToIDs must be called on its own, as this setter
   * does not touch relatToIDs.
   */
  public final void setRelatFromIDs(long[] value) {
    relatFromIDs = value;
  }

  public final void setRelatToIDs(long[] value) {
    relatToIDs = value;
  }

  public final void setResIdx(long value) {
    resIdx = Long.valueOf(value);
  }

  public final void setScrollPtX(float value) {
    scrollPtX = Float.valueOf(value);
  }

  public final void setScrollPtY(float value) {
    scrollPtY = Float.valueOf(value);
  }

  public final void setSecondCrossPtX(float value) {
    secondCrossPtX = Float.valueOf(value);
  }

  public final void setSecondCrossPtY(float value) {
    secondCrossPtY = Float.valueOf(value);
  }

  public final void setSecondCtrlPtX(float value) {
    secondCtrlPtX = Float.valueOf(value);
  }

  public final void setSecondCtrlPtY(float value) {
    secondCtrlPtY = Float.valueOf(value);
  }

  public final void setSectorAngle(float value) {
    sectorAngle = Float.valueOf(value);
  }

  public final void setSectorLeft(float value) {
    sectorLeft = Float.valueOf(value);
  }

  public final void setSectorRight(float value) {
    sectorRight = Float.valueOf(value);
  }

  public final void setSectorWeight(float value) {
    sectorWeight = Float.valueOf(value);
  }

  public final void setShapeStyle(long value) {
    shapeStyle = Long.valueOf(value);
  }

  public final void setShpThemeID(int value) {
    shpThemeID = Integer.valueOf(value);
  }

  public final void setSlideIDs(long[] value) {
    slideIDs = value;
  }

  public final void setSlideSheet(KWSlideSheet KWSlideSheet) {
    slideSheet = KWSlideSheet;
  }

  public final void setStartAngle(float value) {
    startAngle = Float.valueOf(value);
  }

  public final void setStyleMask(long value) {
    styleMask = Long.valueOf(value);
  }

  public final void setSubShapeIDs(long[] value) {
    subShapeIDs = value;
  }

  public final void setSuffix(String value) {
    suffix = value;
  }

  /**
   * Boxes the argument; setSuperID(-1L) then gives getSuperID() == -1L, the same as a node whose
   * superID was never set.
   */
  public final void setSuperID(long value) {
    superID = Long.valueOf(value);
  }

  public final void setTable(Table Table) {
    table = Table;
  }

  public final void setTaskCardColor(Color Color) {
    taskCardColor = Color;
  }

  public final void setTaskInfo(TaskInfo TaskInfo) {
    taskInfo = TaskInfo;
  }

  /**
   * Stores the reference, null included, so passing null clears the text that getText returns.
   */
  public final void setText(KWText KWText) {
    text = KWText;
  }

  public final void setTextStyle(int value) {
    textStyle = Integer.valueOf(value);
  }

  public final void setTextThemeID(int value) {
    textThemeID = Integer.valueOf(value);
  }

  public final void setThemeID(int value) {
    themeID = Integer.valueOf(value);
  }

  public final void setThemeName(String value) {
    themeName = value;
  }

  public final void setThickness(float value) {
    thickness = Float.valueOf(value);
  }

  public final void setToID(long value) {
    toID = Long.valueOf(value);
  }

  public final void setToShapeID(long value) {
    toShapeID = Long.valueOf(value);
  }

  public final void setToSuperID(long value) {
    toSuperID = Long.valueOf(value);
  }

  public final void setTogglerID(long value) {
    togglerID = Long.valueOf(value);
  }

  public final void setTransform(Transform Transform) {
    transform = Transform;
  }

  /**
   * Boxes the argument; after setType(3), getType() returns 3 and _getType() returns an Integer
   * equal to 3.
   */
  public final void setType(int value) {
    type = Integer.valueOf(value);
  }

  public final void setVSpacing(int value) {
    vSpacing = Integer.valueOf(value);
  }

  public final void setWidth(float value) {
    width = Float.valueOf(value);
  }

  public final void setXSheet(long value) {
    xSheet = Long.valueOf(value);
  }

  public final void setYSheet(long value) {
    ySheet = Long.valueOf(value);
  }

  /**
   * Any float is stored, NaN included; getZoom then returns NaN, not -1.0f, because its null check
   * sees a non-null Float.
   */
  public final void setZoom(float value) {
    zoom = Float.valueOf(value);
  }
}
