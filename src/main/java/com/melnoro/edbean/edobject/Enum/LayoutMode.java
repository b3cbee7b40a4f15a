/*
 * Enumerates the layout modes and sorts them by direction. Each static predicate compares a mode's
 * ordinal against a fixed list of constants, and the two getLayout methods convert between a mode
 * and its ordinal integer. The predicates' sets overlap, so one mode can make more than one of
 * them return true.
 */
package com.melnoro.edbean.edobject.Enum;

/**
 * The integer form of each mode is its ordinal, so reordering or inserting constants changes which
 * mode a stored integer maps back to through getLayout(int). With 42 constants, OLyt_Auto is 0 and
 * OLyt_Max is 41.
 */
public enum LayoutMode {
    OLyt_Auto,
    OLyt_Top,
    OLyt_Bottom,
    OLyt_Tree,
    OLyt_LeftTree,
    OLyt_RightTree,
    OLyt_RightMap,
    OLyt_LeftMap,
    OLyt_Map,
    OLyt_MapACW,
    OLyt_MapCW,
    OLyt_MapDown,
    OLyt_TreeUp,
    OLyt_LeftTreeUp,
    OLyt_RightTreeUp,
    OLyt_TreeAlt,
    OLyt_TreeAltUp,
    OLyt_TimeRight,
    OLyt_TimeRightTurn,
    OLyt_TimeBottom,
    OLyt_TimeTreeUp,
    OLyt_TimeTreeDown,
    OLyt_TopBottom,
    OLyt_FishLeft,
    OLyt_FishRight,
    OLyt_FishLeftUp,
    OLyt_FishLeftDown,
    OLyt_FishRightUp,
    OLyt_FishRightDown,
    OLyt_Any,
    OLyt_Sector,
    OLyt_Bubble,
    OLyt_Circle,
    OLyt_Radial,
    OLyt_Wall,
    OLyt_Matrix,
    OLyt_TimeLeft,
    OLyt_TimeTop,
    OLyt_TreeTable,
    OLyt_TreeTableTop,
    OLyt_TreeTableLeft,
    OLyt_Max;

    /**
     * The direction sets overlap: OLyt_FishLeftDown counts as both bottom and left, and
     * OLyt_LeftTreeUp as both left and top. A null mode throws NullPointerException.
     */
    public static boolean isBottomLayout(LayoutMode mode){
        return mode.ordinal()==OLyt_Bottom.ordinal()
                ||mode.ordinal()==OLyt_TimeBottom.ordinal()
                ||mode.ordinal()==OLyt_TopBottom.ordinal()
                ||mode.ordinal()==OLyt_MapDown.ordinal()
                ||mode.ordinal()==OLyt_TimeTreeDown.ordinal()
                ||mode.ordinal()==OLyt_FishLeftDown.ordinal()
                ||mode.ordinal()==OLyt_FishRightDown.ordinal();
    }
    /**
     * Left-side modes; OLyt_TreeTableLeft is also a tablet layout and OLyt_FishLeftUp is also a
     * top layout.
     */
    public static boolean isLeftLayout(LayoutMode mode){
        return mode.ordinal()==OLyt_LeftTree.ordinal()
                ||mode.ordinal()==OLyt_LeftMap.ordinal()
                ||mode.ordinal()==OLyt_LeftTreeUp.ordinal()
                ||mode.ordinal()==OLyt_FishLeft.ordinal()
                ||mode.ordinal()==OLyt_FishLeftUp.ordinal()
                ||mode.ordinal()==OLyt_FishLeftDown.ordinal()
                ||mode.ordinal()==OLyt_TreeTableLeft.ordinal();

    }
    /**
     * Right-side modes, including OLyt_TimeRight and OLyt_TimeRightTurn, which isTimelineLayout
     * also reports.
     */
    public static boolean isRightLayout(LayoutMode mode){
        return mode.ordinal()==OLyt_RightTree.ordinal()
                ||mode.ordinal()==OLyt_RightMap.ordinal()
                ||mode.ordinal()==OLyt_RightTreeUp.ordinal()
                ||mode.ordinal()==OLyt_TimeRight.ordinal()
                ||mode.ordinal()==OLyt_TimeRightTurn.ordinal()
                ||mode.ordinal()==OLyt_FishRight.ordinal()
                ||mode.ordinal()==OLyt_FishRightUp.ordinal()
                ||mode.ordinal()==OLyt_FishRightDown.ordinal();

    }
    /**
     * Only the three tree-table variants count; OLyt_TreeTableLeft and OLyt_TreeTableTop are also
     * reported as left and top layouts.
     */
    public static boolean isTabletLayout(LayoutMode mode){
        return mode.ordinal()==OLyt_TreeTable.ordinal()
                ||mode.ordinal()==OLyt_TreeTableLeft.ordinal()
                ||mode.ordinal()==OLyt_TreeTableTop.ordinal();
    }

    /**
     * The tree timeline modes OLyt_TimeTreeUp and OLyt_TimeTreeDown are not in this set.
     */
    public static boolean isTimelineLayout(LayoutMode mode){
        return mode.ordinal()==OLyt_TimeLeft.ordinal()
                ||mode.ordinal()==OLyt_TimeTop.ordinal()
                ||mode.ordinal()==OLyt_TimeRight.ordinal()
                ||mode.ordinal()==OLyt_TimeBottom.ordinal()
                ||mode.ordinal() == OLyt_TimeRightTurn.ordinal();
    }

    /**
     * Nine modes count as top, among them fish, tree-table and tree "Up" variants that the left
     * and right predicates also report.
     */
    public static boolean isTopLayout(LayoutMode mode){
        return mode.ordinal()==OLyt_Top.ordinal()
                ||mode.ordinal()==OLyt_TreeUp.ordinal()
                ||mode.ordinal()==OLyt_LeftTreeUp.ordinal()
                ||mode.ordinal()==OLyt_RightTreeUp.ordinal()
                ||mode.ordinal()==OLyt_TreeAlt.ordinal()
                ||mode.ordinal()==OLyt_TimeTreeUp.ordinal()
                ||mode.ordinal()==OLyt_FishLeftUp.ordinal()
                ||mode.ordinal()==OLyt_FishRightUp.ordinal()
                ||mode.ordinal()==OLyt_TreeTableTop.ordinal();
    }


    /**
     * Inverse of getLayout(int) for every constant, OLyt_Max included.
     */
    public int getLayout() {
        return this.ordinal();
    }

    /**
     * Any value from 0 to 41 returns the constant at that ordinal, OLyt_Max included; anything
     * else, such as -1 or 42, falls back to OLyt_Auto rather than throwing.
     */
    public static LayoutMode getLayout(int state)
    {
        if (state>=OLyt_Auto.ordinal()&&state<=OLyt_Max.ordinal())
        {
            return values()[state];
        }
        return OLyt_Auto;
    }
}
