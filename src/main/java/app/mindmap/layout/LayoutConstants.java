package app.mindmap.layout;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

public class LayoutConstants {
    /**
     * Every field is public, static and not final, so callers can change them at run time.
     */
    public static int MAX_LEVEL = 100;
    public static int MAX_NODE_COUNT = 80;
    /** Height limit (dp) of the comment tooltip box; taller comments make it scroll. */
    public static int MAX_LEVEL_HEIGHT = 150;
    public static int DEFAULT_GAP = 7;
    public static int DEFAULT_PADDING = 9;

    public static int TEXT_SIZE = 12;

    public static int ICON_SIZE = 16;

    public static int LINE_WIDTH = 11;


    public static int MIN_OFFSET = -5;
    public static float SPACING_LARGE = 8.0F;
    public static float SPACING_SMALL = 4.0F;

    public static int MAX_WIDTH = 15;
    public static int MAX_HEIGHT = 12;
    public static int MIN_WIDTH = 7;
    public static int DEFAULT_LEVEL = 1;
    public static int DEFAULT_RADIUS = 290;
    public static float BASE_ANGLE = 20.0F;
    public static float BASE_OFFSET = 12.0F;
    public static float SCALE_HALF = 0.5F;
    public static float SCALE_ONE_HALF = 1.5F;
    public static float SCALE_RATIO = 2.1F;
    public static float SCALE_SMALL = 1.1F;
    public static float FISH_SPACING = 46.0F;
    public static float FISH_RATIO = 1.3F;
    /** Length the fish spine runs on past its last sub topic (or past the topic when it has none). */
    public static float FISH_MARGIN = 20.0F;
    /** One text line of a topic: the unit the floating-topic connectors are trimmed by. */
    public static float UNIT_SIZE = 20.0F;
    /** Span (plus gap) above which a fish child is placed by half its span: the doubled map offset. */
    public static float SPAN_THRESHOLD = 41.0F;
    public static float TIME_SPACING = 27.0F;
    public static float TIME_OFFSET = 12.0F;
    public static float TREE_SPACING = 20.0F;
    public static float TREE_OFFSET = 7.0F;
    public static float MAP_SPACING = 50.0F;
    public static float MAP_OFFSET = 20.5F;
    public static float LINE_RATIO = 0.32F;
    public static float LINE_SCALE = 1.7F;
    public static int DEFAULT_STEP = 2;
    /**
     * This is computed once at class load from BASE_ANGLE, which gives about 0.349 radians for 20
     * degrees. Changing BASE_ANGLE later does not update it.
     */
    public static float ANGLE_RADIANS = 3.1415927F * BASE_ANGLE / 180.0F;

    /**
     * Returns true for both left and right tree layouts, in the up and down variants.
     */
    public static boolean isLeftTreeMode(LayoutMode a) {
        return ((((a == LayoutMode.OLyt_LeftTree) || (a == LayoutMode.OLyt_RightTree)) || (a == LayoutMode.OLyt_LeftTreeUp)) || (a == LayoutMode.OLyt_RightTreeUp));
    }

    public static boolean isTopTreeMode(LayoutMode a) {
        return ((((a == LayoutMode.OLyt_Top) || (a == LayoutMode.OLyt_TreeUp)) || (a == LayoutMode.OLyt_RightTreeUp)) || (a == LayoutMode.OLyt_LeftTreeUp)) || (a == LayoutMode.OLyt_TimeTreeUp);
    }

    /** Scale of the fish spine spacing of a sub branch: 60% of the zoomed main spacing, as BoundaryShape allows it. */
    public static float zoomFactor(float zoom) {
        return zoom * 0.6F;
    }

    public static boolean isNearlyEqual(float a, float b) {
        // This is a relative tolerance of 1e-5. For example, 100000 and 100001 are equal, since 1
        // × 100000 ≤ 100000. If either value is 0, only an exact match counts.
        boolean eq1 = (Math.abs(a - b) * 100000.0F) <= Math.min(Math.abs(a), Math.abs(b));
        return eq1;
    }

    public static float getLeftOffset(float a) {
        // Example: a = 30 gives 20 + 4 + 10 × 0.3 = 27.
        return BASE_ANGLE + 4.0F + (a - BASE_ANGLE) * 0.3F;
    }

    public static float getTopOffset(float a) {
        // Example: a = 22 gives 12 − 4.4 + 10 × 0.3 = 10.6.
        return BASE_OFFSET - 4.4F + (a - BASE_OFFSET) * 0.3F;
    }

    public static boolean isLessThan(float a, float b) {
        boolean smaller = false;

        // NaN or infinite input always gives false.
        if (!(Float.isNaN(a) || Float.isNaN(b))) {
            if (!(Float.isInfinite(a) || Float.isInfinite(b))) {
                // This is also true when a is equal to b or slightly above it. For example, a = b
                // + 0.0005 returns true.
                if ((a - b) < 0.001F)
                    smaller = true;
            }
        }

        return smaller;
    }

    public static boolean isRadialMode(LayoutMode a) {
        boolean ret = false;
        if ((a == LayoutMode.OLyt_Sector) || (a == LayoutMode.OLyt_Circle) || (a == LayoutMode.OLyt_Bubble))
            ret = true;
        return ret;
    }

    public static boolean isBubbleMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_Bubble);
    }

    public static boolean isCircleMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_Circle);
    }

    public static boolean isBottomMode(LayoutMode a) {
        boolean bl = false;
        // Tree, LeftTree, RightTree and the downward time layouts count as bottom modes here,
        // alongside OLyt_Bottom.
        if ((((((a != LayoutMode.OLyt_Bottom) && (a != LayoutMode.OLyt_Tree)) && (a != LayoutMode.OLyt_RightTree)) && (a != LayoutMode.OLyt_LeftTree)) && (a != LayoutMode.OLyt_TimeTreeDown)) && (a != LayoutMode.OLyt_TimeBottom))
            bl = false;
        else
            bl = true;
        return bl;
    }

    public static boolean isFishMode(LayoutMode a) {
        boolean bl;
        if (((((!(a == LayoutMode.OLyt_FishLeft) && !(a == LayoutMode.OLyt_FishRight)) && !(a == LayoutMode.OLyt_FishLeftUp)) && !(a == LayoutMode.OLyt_FishRightUp)) && !(a == LayoutMode.OLyt_FishLeftDown)) && !(a == LayoutMode.OLyt_FishRightDown))
            bl = false;
        else
            bl = true;
        return bl;
    }

    public static boolean isFishLeftMode(LayoutMode a) {
        boolean bl;
        if ((a != LayoutMode.OLyt_FishLeft) && (a != LayoutMode.OLyt_FishLeftUp) && (a != LayoutMode.OLyt_FishLeftDown))
            bl = false;
        else
            bl = true;
        return bl;
    }

    public static boolean isFishRightMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_FishRight) || (a == LayoutMode.OLyt_FishRightUp) || (a == LayoutMode.OLyt_FishRightDown);
    }

    public static boolean isFishUpMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_FishLeftUp) || (a == LayoutMode.OLyt_FishRightUp);
    }

    public static boolean isFishVerticalMode(LayoutMode a) {
        return ((((a == LayoutMode.OLyt_FishLeftUp) || (a == LayoutMode.OLyt_FishRightUp)) || (a == LayoutMode.OLyt_FishLeftDown)) || (a == LayoutMode.OLyt_FishRightDown));
    }

    public static boolean isMapMode(LayoutMode a) {
        // Tree layouts are also counted as map modes.
        return (((((a == LayoutMode.OLyt_Map) || (a == LayoutMode.OLyt_MapACW)) || (a == LayoutMode.OLyt_MapDown)) || (a == LayoutMode.OLyt_Tree)) || (a == LayoutMode.OLyt_TreeUp)) || (a == LayoutMode.OLyt_TreeAlt) || (a == LayoutMode.OLyt_TreeAltUp);
    }

    public static boolean isTimeMode(LayoutMode a) {
        return (((a == LayoutMode.OLyt_TimeRight) || (a == LayoutMode.OLyt_TimeRightTurn)) || (a == LayoutMode.OLyt_TimeTreeUp)) || (a == LayoutMode.OLyt_TimeTreeDown);
    }

    public static boolean isLeftMode(LayoutMode a) {
        return ((((((a == LayoutMode.OLyt_LeftMap) || (a == LayoutMode.OLyt_LeftTree)) || (a == LayoutMode.OLyt_LeftTreeUp)) || (a == LayoutMode.OLyt_FishLeft)) || (a == LayoutMode.OLyt_FishLeftUp)) || (a == LayoutMode.OLyt_FishLeftDown));
    }

    public static boolean isMapSideMode(LayoutMode a) {
        return (((((a == LayoutMode.OLyt_Map) || (a == LayoutMode.OLyt_MapACW)) || (a == LayoutMode.OLyt_MapDown)) || (a == LayoutMode.OLyt_RightMap)) || (a == LayoutMode.OLyt_LeftMap));
    }

    public static boolean isTopBottomMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_TopBottom) || (a == LayoutMode.OLyt_Top) || (a == LayoutMode.OLyt_Bottom);
    }

    public static boolean isRightMode(LayoutMode a) {
        // The right modes include all four time layouts, as well as the right map, tree and fish
        // layouts.
        return (a == LayoutMode.OLyt_RightMap) || (a == LayoutMode.OLyt_RightTree)
                || (a == LayoutMode.OLyt_RightTreeUp) || (a == LayoutMode.OLyt_FishRight)
                || (a == LayoutMode.OLyt_FishRightUp) || (a == LayoutMode.OLyt_FishRightDown)
                || (a == LayoutMode.OLyt_TimeRight) || (a == LayoutMode.OLyt_TimeRightTurn)
                || (a == LayoutMode.OLyt_TimeTreeUp) || (a == LayoutMode.OLyt_TimeTreeDown);
    }

    /** Layouts whose topics are not upright boxes: the radial and the fish layouts. */
    public static boolean isSpecialLayout(LayoutMode a) {
        return isRadialMode(a) || isFishMode(a);
    }

    /** Grid layouts (wall, matrix) that show no collapse or add-sub-topic marker on the selected topic. */
    public static boolean isMarkerHiddenMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_Wall) || (a == LayoutMode.OLyt_Matrix);
    }

    public static boolean isSectorMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_Sector);
    }

    public static boolean isHorizontalMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_FishLeft) || (a == LayoutMode.OLyt_FishRight)
                || (a == LayoutMode.OLyt_TimeRight) || (a == LayoutMode.OLyt_TimeRightTurn)
                || (a == LayoutMode.OLyt_TimeBottom) || (a == LayoutMode.OLyt_TimeTop)
                || (a == LayoutMode.OLyt_TimeLeft) || (a == LayoutMode.OLyt_Bottom)
                || (a == LayoutMode.OLyt_Top) || (a == LayoutMode.OLyt_TreeTableTop)
                || (a == LayoutMode.OLyt_TreeTableLeft);
    }

    public static boolean isTimeHorizontalMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_TimeRight) || (a == LayoutMode.OLyt_TimeRightTurn)
                || (a == LayoutMode.OLyt_TimeBottom) || (a == LayoutMode.OLyt_TimeTreeUp)
                || (a == LayoutMode.OLyt_TimeTreeDown) || (a == LayoutMode.OLyt_TimeLeft)
                || (a == LayoutMode.OLyt_TimeTop);
    }

    public static boolean isTreeMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_Tree) || (a == LayoutMode.OLyt_TreeAlt)
                || (a == LayoutMode.OLyt_TreeAltUp) || (a == LayoutMode.OLyt_TreeUp)
                || (a == LayoutMode.OLyt_LeftTree) || (a == LayoutMode.OLyt_RightTree)
                || (a == LayoutMode.OLyt_LeftTreeUp) || (a == LayoutMode.OLyt_RightTreeUp)
                || (a == LayoutMode.OLyt_TimeTreeDown) || (a == LayoutMode.OLyt_TimeTreeUp);
    }

    public static boolean isTreeTableMode(LayoutMode a) {
        return (a == LayoutMode.OLyt_TreeTableTop) || (a == LayoutMode.OLyt_TreeTableLeft);
    }

    public static int clampLevel(int b) {
        int a = 0;
        // Levels outside 0..11 fall back to 0.
        if (b < 0 || b > 11)
            a = 0;
        else
            a = b;
        return a;
    }

    public static int clampStyle(int b) {
        int a = 0;
        // Styles outside 0..3 fall back to 1, not 0.
        if (b < 0 || b > 3)
            a = 1;
        else
            a = b;
        return a;
    }

    public static int toSupportedFlag(int b) {
        int a;
        // Only single bit values from 1 to 32768 pass through, and 128 is not one of them. Any
        // other value, including a combination such as 3, maps to 0.
        switch (b) {
            case 1:
                a = b;
                break;
            case 2:
                a = b;
                break;
            case 4:
                a = b;
                break;
            case 8:
                a = b;
                break;
            case 16:
                a = b;
                break;
            case 32:
                a = b;
                break;
            case 64:
                a = b;
                break;
            case 256:
                a = b;
                break;
            case 512:
                a = b;
                break;
            case 1024:
                a = b;
                break;
            case 2048:
                a = b;
                break;
            case 4096:
                a = b;
                break;
            case 8192:
                a = b;
                break;
            case 16384:
                a = b;
                break;
            case 32768:
                a = b;
                break;
            default:
                a = 0;
                break;
        }
        return a;
    }

    /** Tree layouts whose branches run down the left side: a floating topic beside a vertical parent goes left. */
    public static boolean isReversedVertical(LayoutMode a) {
        return (a == LayoutMode.OLyt_LeftTree) || (a == LayoutMode.OLyt_LeftTreeUp);
    }

    /** Side layouts that grow to the left: a floating topic beside a horizontal parent goes left. */
    public static boolean isReversedHorizontal(LayoutMode a) {
        return (a == LayoutMode.OLyt_LeftMap) || (a == LayoutMode.OLyt_TimeLeft) || isFishLeftMode(a);
    }

    /** Layouts that grow to the left: the topic sits at the right part of its branch box. */
    public static boolean isBoundsCenteredMode(LayoutMode a) {
        return isLeftMode(a) || (a == LayoutMode.OLyt_TimeLeft);
    }

    /**
     * Map layouts, whose sub topics stand beside the topic box: the whole child span adds to the
     * branch width. In tree layouts the sub topics start under the topic and share its width.
     */
    public static boolean isDetachedMode(LayoutMode a) {
        return isMapSideMode(a);
    }

    /** Fish layouts whose bones run below the spine: the fish down modes. */
    public static boolean isBottomFishLayout(LayoutMode a) {
        return (a == LayoutMode.OLyt_FishLeftDown) || (a == LayoutMode.OLyt_FishRightDown);
    }

    /** Map layouts that split the sub topics into a left and a right side by their priority. */
    public static boolean isSideSplitLayout(LayoutMode a) {
        return (a == LayoutMode.OLyt_Map) || (a == LayoutMode.OLyt_MapACW) || (a == LayoutMode.OLyt_MapDown);
    }

    /**
     * Layouts whose branches are drawn with right-angled (elbow) connectors: the tree and the
     * org-chart (top, bottom) layouts. A timeline under such a parent loops between its rows with a
     * tight elbow instead of a curve.
     */
    public static boolean usesElbowLine(LayoutMode a) {
        return isTreeMode(a) || isTopBottomMode(a);
    }

    /** Grid and table layouts: their topics fill cells, so no frame or outline is drawn around a drop source. */
    public static boolean isNoFrameLayout(LayoutMode a) {
        return isMarkerHiddenMode(a) || (a == LayoutMode.OLyt_TreeTable) || (a == LayoutMode.OLyt_TreeTableTop)
                || (a == LayoutMode.OLyt_TreeTableLeft);
    }

    /**
     * Layouts whose drop guide is a straight or elbow line to the target (top, bottom, time, fish,
     * radial and grid layouts); the others preview the connector the drop would make.
     */
    public static boolean hasDirectGuideLine(LayoutMode a) {
        return (a == LayoutMode.OLyt_Top) || (a == LayoutMode.OLyt_Bottom) || (a == LayoutMode.OLyt_TimeBottom)
                || (a == LayoutMode.OLyt_TimeTreeDown) || (a == LayoutMode.OLyt_TimeTreeUp) || isFishMode(a)
                || isRadialMode(a) || isMarkerHiddenMode(a);
    }
}
