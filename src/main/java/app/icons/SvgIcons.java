/*
 * Builds small SVG icons as arrays of DomNode elements (rect, path and polygon), all drawn in one
 * fill and fill opacity given by the caller. Each shape method returns a new array whose elements
 * are built in array order. Each element's id is read from a static counter in SvgIds and then
 * incremented: nextRectId for rects, pathIdSeq for paths and polygonIdSeq for polygons. Because
 * those counters are static and shared, every call advances them, so the ids an icon gets depend
 * on how many shapes were built before it. createIcon is the entry point: it maps an integer type
 * from 0 to 14 to one shape method and writes that icon's width and height into a float array the
 * caller supplies.
 */
package app.icons;

import app.mindmap.layout.SvgIds;
import app.mindmap.layout.DomNode;

/**
 * Factory for SVG icon elements.
 *
 * <h2>Icon Categories</h2>
 * <ul>
 *   <li>Geometric shapes: solid squares, diagonal polygons, grids</li>
 *   <li>Patterns: horizontal/vertical bars, cross patterns</li>
 *   <li>Pixel glyphs: small bitmap-like patterns</li>
 * </ul>
 *
 * Every created element takes its id from the shared counters in {@link SvgIds}.
 *
 * @see DomNode
 */
public class SvgIcons {

    /**
     * Creates a solid filled square icon.
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing a single SVG rect element
     */
    public static DomNode[] solidSquare(String fill, String fillOpacity) {
        // Consumes exactly one id from SvgIds.nextRectId per call, including type 0, where the
        // square is invisible. The rect covers the 32 by 32 square that createIcon reports for
        // types 0 and 1.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++))
                        .setAttribute("x", "0").setAttribute("y", "0")
                        .setAttribute("width", "32").setAttribute("height", "32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates vertical bars pattern (three vertical rectangles).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing three rect elements
     */
    public static DomNode[] verticalBars(String fill, String fillOpacity) {
        // Builds three bars, each 1 unit wide and 22.9 tall, with left edges at x 3.5, 11.49 and
        // 19.49, so they are 7.99 and 8 units apart and the rightmost bar ends at 20.49. No y
        // attribute is set, so under SVG's default each bar starts at y 0 and runs to 22.9. Three
        // rect ids are taken, in the order the bars are listed, left to right. createIcon returns
        // this shape for type 10 and reports 23.99 by 22.9; the height there equals the bar
        // height.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++))
                        .setAttribute("x", "3.5")
                        .setAttribute("width", "1").setAttribute("height", "22.9")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++))
                        .setAttribute("x", "11.49")
                        .setAttribute("width", "1").setAttribute("height", "22.9")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++))
                        .setAttribute("x", "19.49")
                        .setAttribute("width", "1").setAttribute("height", "22.9")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates a plus-shaped grid pattern icon.
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing a single path element
     */
    public static DomNode[] plusGridPath(String fill, String fillOpacity) {
        // Draws the whole grid as one path, so it takes a single id from pathIdSeq and none from
        // the rect or polygon counters. The outer outline moves between 0 and 24 on both axes.
        // One-unit lines at 3.5 to 4.5, 11.5 to 12.5 and 19.5 to 20.5 run across in each
        // direction. Four further 7 by 7 square subpaths follow, the first written as
        // M4.5,4.5h7v7h-7Z and the others reached by relative moves. createIcon returns this for
        // type 11 and reports 23.99 by 23.99.
        return new DomNode[]{
                DomNode.newNodeWithTag("path")
                        .setAttribute("d", "M24,4.5v-1H20.5V0h-1V3.5h-7V0h-1V3.5h-7V0h-1V3.5H0v1H3.5v7H0v1H3.5v7H0v1H3.5V24h1V20.5h7V24h1V20.5h7V24h1V20.5H24v-1H20.5v-7H24v-1H20.5v-7ZM4.5,4.5h7v7h-7Zm0,15v-7h7v7Zm15,0h-7v-7h7Zm0-8h-7v-7h7Z")
                        .setAttribute("id", String.valueOf(SvgIds.pathIdSeq++))
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates diagonal polygon pattern A.
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing 9 polygon elements forming diagonal stripes
     */
    public static DomNode[] diagonalPolygonsA(String fill, String fillOpacity) {
        // Nine polygons form thin bands. Three run from the top edge to the left edge, each about
        // 1.41 wide along the axes; the first spans x 23.3 to 24.72 at y 0 and y 23.31 to 24.72 at
        // x 0. Three more run from the bottom edge to the right edge. One band, starting at 31.29
        // on the top edge, crosses from the top-right corner to the bottom-left. Two tiny
        // triangles sit in the top-left and bottom-right corners. All coordinates stay within x 0
        // to 31.99 and y 0 to 32, the size createIcon reports for type 12. Nine polygonIdSeq
        // values are used, in array order.
        return new DomNode[]{
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "23.3 0 0 23.31 0 24.72 24.72 0 23.3 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "15.29 0 0 15.29 0 16.7 16.7 0 15.29 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "7.29 0 0 7.29 0 8.71 8.71 0 7.29 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "31.99 32 31.99 31.29 31.28 32 31.99 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "0 0.01 0 0.71 0.7 0.01 0 0.01")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "8.7 32 31.99 8.71 31.99 7.3 7.29 32 8.7 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "16.69 32 31.99 16.7 31.99 15.29 15.27 32 16.69 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "24.68 32 31.99 24.7 31.99 23.29 23.27 32 24.68 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "31.29 0 0 31.29 0 32 0.7 32 31.99 0.71 31.99 0 31.29 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates diagonal polygon pattern B (mirror of pattern A).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing 9 polygon elements forming diagonal stripes
     */
    public static DomNode[] diagonalPolygonsB(String fill, String fillOpacity) {
        // Mirrors pattern A top to bottom: x stays the same and each y becomes roughly 32 minus
        // the matching y in A. For example, A's first band meets the left edge at y 23.31 and
        // 24.72, and here it meets it at 8.7 and 7.28 (32 − 23.31 = 8.69). The full-length band
        // now runs from the top-left corner to the bottom-right, and the corner triangles move to
        // the top-right and bottom-left. Id use and extents match A: nine polygonIdSeq values, and
        // createIcon reports 31.99 by 32 for type 13.
        return new DomNode[]{
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "23.3 32 0 8.7 0 7.28 24.72 32 23.3 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "15.29 32 0 16.71 0 15.3 16.7 32 15.29 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "7.29 32 0 24.71 0 23.3 8.71 32 7.29 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "31.99 0 31.99 0.71 31.28 0 31.99 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "0 32 0 31.3 0.7 32 0 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "8.7 0 31.99 23.29 31.99 24.7 7.29 0 8.7 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "16.69 0 31.99 15.3 31.99 16.72 15.27 0 16.69 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "24.68 0 31.99 7.3 31.99 8.72 23.27 0 24.68 0")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "31.29 32 0 0.71 0 0 0.7 0 31.99 31.29 31.99 32 31.29 32")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates a cross-hatch path pattern.
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing a single path element
     */
    public static DomNode[] crossPathPattern(String fill, String fillOpacity) {
        // One path holds the whole pattern: an outer contour that reaches 0 and 32 on both axes,
        // plus many small diamond subpaths placed by relative moves. For instance, after the first
        // Z the current point returns to the start (32,8.7), and m-8-8 moves to (24,0.7). The
        // diamond drawn there goes through (27.29,4), (24,7.29) and (20.72,4). Only one pathIdSeq
        // value is used. createIcon returns this for type 14 and reports 32 by 32.
        return new DomNode[]{
                DomNode.newNodeWithTag("path")
                        .setAttribute("d", "M32,8.7h0V7.29L28.71,4,32,.71h0V0h-.71L28,3.29,24.72,0H23.3L20,3.3,16.72,0H15.29L12,3.3,8.7,0H7.29L4,3.29.71,0H0V.7H0L3.3,4,0,7.29H0V8.7H0L3.29,12,0,15.28H0v1.41H0L3.31,20,0,23.29l0,0v1.42H0v0l0,0L3.3,28,0,31.29H0V32H.7L4,28.7,7.3,32H8.72L12,28.7,15.29,32h1.42L20,28.7,23.29,32H24.7L28,28.7,31.29,32H32v-.7L28.7,28,32,24.7V23.31h0v0h0L28.7,20,32,16.7h0V15.29L28.71,12,32,8.71Zm-8-8L27.29,4,24,7.29,20.72,4ZM12,11.3,8.71,8,12,4.71,15.3,8Zm4-2.58L19.29,12,16,15.29,12.72,12ZM11.3,12,8,15.3,4.71,12,8,8.7Zm.71.71L15.3,16,12,19.29,8.72,16ZM11.29,20,8,23.28,4.72,20,8,16.71Zm.71.7L15.29,24,12,27.28,8.72,24Zm.71-.7L16,16.7,19.3,20,16,23.29Zm7.29.7L23.29,24,20,27.28,16.71,24Zm.71-.7L24,16.71,27.28,20,24,23.28ZM20,19.29,16.71,16,20,12.71,23.29,16ZM20.7,12,24,8.7,27.3,12,24,15.3Zm-.7-.7L16.71,8,20,4.71,23.3,8ZM16,.7,19.3,4,16,7.3,12.7,4Zm-8,0L11.29,4,8,7.29,4.71,4ZM.71,8,4,4.71,7.29,8,4,11.29Zm0,8L4,12.7,7.3,16,4,19.29Zm0,8L4,20.71,7.3,24,4,27.28ZM8,31.28,4.72,28,8,24.7,11.3,28Zm8,0L12.72,28,16,24.7,19.29,28Zm8,0L20.7,28,24,24.7,27.29,28ZM31.28,24,28,27.28,24.7,24,28,20.71Zm0-8L28,19.29,24.7,16,28,12.7ZM24.71,8,28,4.71,31.29,8,28,11.29Z")
                        .setAttribute("id", String.valueOf(SvgIds.pathIdSeq++))
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates a frame and grid pattern (filled square with a grid of holes).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing a single path element
     */
    public static DomNode[] frameGridPath(String fill, String fillOpacity) {
        // The first subpath is the full 16.18 by 16.18 square. Sixteen 1 by 1 squares follow, four
        // to a column in four columns, and the first column spans x 1.52 to 2.52. Each small
        // square is traced left, up, right and then back down, while the outer square goes down,
        // right, up and then back left. Because the windings are opposite, SVG's default nonzero
        // fill rule renders the small squares as holes. Only one pathIdSeq value is used.
        // createIcon returns this for type 2 and reports 16.18 by 16.18.
        return new DomNode[]{
                DomNode.newNodeWithTag("path")
                        .setAttribute("d", "M0,0V16.18H16.18V0ZM2.52,14.66h-1v-1h1Zm0-4.05h-1v-1h1Zm0-4h-1v-1h1Zm0-4.05h-1v-1h1ZM6.57,14.66h-1v-1h1Zm0-4.05h-1v-1h1Zm0-4h-1v-1h1Zm0-4.05h-1v-1h1Zm4,12.14h-1v-1h1Zm0-4.05h-1v-1h1Zm0-4h-1v-1h1Zm0-4.05h-1v-1h1Zm4.05,12.14h-1v-1h1Zm0-4.05h-1v-1h1Zm0-4h-1v-1h1Zm0-4.05h-1v-1h1Z")
                        .setAttribute("id", String.valueOf(SvgIds.pathIdSeq++))
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates a rows path pattern.
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing a single path element
     */
    public static DomNode[] rowsPath(String fill, String fillOpacity) {
        // One path whose outline spans 0 to 16.18 on both axes. Its left and right edges carry
        // half-unit notches between y 5.57 and 6.57 and between y 13.66 and 14.66; for example,
        // the left edge steps in to x 0.5 over each of those ranges. Small 1 by 1 squares follow,
        // placed by relative moves, each one traced in the same left, up, right order. Only one
        // pathIdSeq value is used. createIcon returns this for type 3 and reports 16.18 by 16.18.
        return new DomNode[]{
                DomNode.newNodeWithTag("path")
                        .setAttribute("d", "M16.18,5.57V0H0V5.57H.5v1H0v7.09H.5v1H0v1.52H16.18V14.66h-.5v-1h.5V6.57h-.5v-1Zm-13.66,5h-1v-1h1Zm0-8.09h-1v-1h1Zm2,12.14h-1v-1h1Zm0-8.09h-1v-1h1Zm2,4h-1v-1h1Zm0-8.09h-1v-1h1Zm2,12.14h-1v-1h1Zm0-8.09h-1v-1h1Zm2,4h-1v-1h1Zm0-8.09h-1v-1h1Zm2,12.14h-1v-1h1Zm0-8.09h-1v-1h1Zm2,4h-1v-1h1Zm0-8.09h-1v-1h1Z")
                        .setAttribute("id", String.valueOf(SvgIds.pathIdSeq++))
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates pixel glyph A (8x8 pattern).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing 12 rect and polygon elements forming the glyph
     */
    public static DomNode[] pixelGlyphA(String fill, String fillOpacity) {
        // Combines four 1 by 1 rects with eight polygons traced along the unit grid, all within 0
        // to 8 on both axes, which matches the 8 by 8 that createIcon reports for type 4. Ids come
        // from two counters in array order, so one call advances nextRectId by 4 and polygonIdSeq
        // by 8, with rect and polygon ids interleaved through the array. Each polygon repeats its
        // first point at the end (the first runs from 2 2 back to 2 2), so every outline ends
        // where it began.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "0")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "2 2 2 1 1 1 1 0 0 0 0 1 0 2 0 3 1 3 1 2 2 2")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "4 3 5 3 5 2 6 2 6 1 5 1 5 0 4 0 4 1 3 1 3 2 4 2 4 3")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "0")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "6 2 6 3 5 3 5 4 6 4 6 5 7 5 7 4 8 4 8 3 7 3 7 2 6 2")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "2 5 3 5 3 4 4 4 4 3 3 3 3 2 2 2 2 3 1 3 1 4 2 4 2 5")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "2 6 2 5 1 5 1 4 0 4 0 5 0 6 0 7 1 7 1 6 2 6")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "3 6 2 6 2 7 1 7 1 8 2 8 3 8 4 8 4 7 3 7 3 6")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "6 6 6 5 5 5 5 4 4 4 4 5 3 5 3 6 4 6 4 7 5 7 5 6 6 6")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("polygon")
                        .setAttribute("id", String.valueOf(SvgIds.polygonIdSeq++))
                        .setAttribute("points", "6 7 5 7 5 8 6 8 7 8 8 8 8 7 7 7 7 6 6 6 6 7")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates pixel glyph B (8x8 pattern).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing 32 rect elements forming the glyph
     */
    public static DomNode[] pixelGlyphB(String fill, String fillOpacity) {
        // Places 32 unit squares on an 8 by 8 grid. Rows with even y fill x 1, 3, 5 and 7, and
        // rows with odd y fill x 0, 2, 4 and 6, so exactly the cells where x + y is odd are
        // filled, half of the 64. The array first lists rows 0 to 3 for x 0 to 5, then x 6 and 7
        // for those rows, then repeats both passes for rows 4 to 7. Rect ids follow this listing
        // order, not reading order. nextRectId advances by 32, and createIcon reports 8 by 8 for
        // type 5.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "0")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "0")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "0")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "2")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "2")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "2")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "3")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "3")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "3")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "0")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "2")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "3")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "4")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "4")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "4")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "6")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "6")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "6")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "7")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "7")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "7")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "4")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "6")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "7")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates pixel glyph C (8x8 pattern).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing 24 rect elements forming the glyph
     */
    public static DomNode[] pixelGlyphC(String fill, String fillOpacity) {
        // Places 24 unit squares, each shifted down by 0.01, so row r spans r + 0.01 to r + 1.01
        // and the last row ends at 8.01; createIcon reports 8 by 8 for type 6. Rows 0, 2, 4 and 6
        // fill x 0, 2, 4 and 6, rows 1 and 5 fill x 1 and 5, and rows 3 and 7 fill x 3 and 7,
        // giving 4 + 2 + 4 + 2 + 4 + 2 + 4 + 2 = 24. As in glyph B, each four-row block lists its
        // cells with x up to 4 before those with x 5 to 7, so rect ids are not in reading order.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "0.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "0.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "0.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "1.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "2.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "2.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "2.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "3.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "0.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "1.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "2.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "3.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "4.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "4.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "4.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "5.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "0").setAttribute("y", "6.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "2").setAttribute("y", "6.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "4").setAttribute("y", "6.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "7.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "4.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "5.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "6").setAttribute("y", "6.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "7.01")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates pixel glyph D (12x8 pattern).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing 12 rect elements forming the glyph
     */
    public static DomNode[] pixelGlyphD(String fill, String fillOpacity) {
        // Places 12 unit squares on odd coordinates only. Rows y 1 and 5 hold x 1, 5 and 9, and
        // rows y 3 and 7 hold x 3, 7 and 11, so column 0 and row 0 stay empty. The farthest square
        // ends at x 12 and y 8, and createIcon reports 12 by 7.99 for type 7. The listing order
        // mixes rows; the third square is already at x 11, y 3. So rect ids do not follow reading
        // order, and nextRectId advances by 12 per call.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "3")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "11").setAttribute("y", "3")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "9").setAttribute("y", "1")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "3")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "3").setAttribute("y", "7")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "9").setAttribute("y", "5")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "7").setAttribute("y", "7")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "11").setAttribute("y", "7")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates a pixel grid pattern (16 small squares in a 4x4 arrangement).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing 16 rect elements
     */
    public static DomNode[] pixelGrid(String fill, String fillOpacity) {
        // Places 16 unit squares at x and y values of 1.52, 5.57, 9.61 and 13.66, about 4.05 apart
        // (5.57 − 1.52 = 4.05, 9.61 − 5.57 = 4.04). The last square ends at 14.66, which leaves
        // 16.18 − 14.66 = 1.52, the same margin as on the near side, inside the 16.18 box
        // createIcon reports for type 8. Rows are listed as y 1.52, 5.57, 13.66 and then 9.61, so
        // the last four rect ids belong to the third row from the top. One element sets x before
        // id, but its id still follows array order.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1.52").setAttribute("y", "1.52")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5.57").setAttribute("y", "1.52")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "9.61").setAttribute("y", "1.52")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "13.66").setAttribute("y", "1.52")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1.52").setAttribute("y", "5.57")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5.57").setAttribute("y", "5.57")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "9.61").setAttribute("y", "5.57")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "13.66").setAttribute("y", "5.57")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1.52").setAttribute("y", "13.66")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "5.57").setAttribute("y", "13.66")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "9.61").setAttribute("y", "13.66")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "13.66").setAttribute("y", "13.66")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "1.52").setAttribute("y", "9.61")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("x", "5.57").setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("y", "9.61")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "9.61").setAttribute("y", "9.61")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++)).setAttribute("x", "13.66").setAttribute("y", "9.61")
                        .setAttribute("width", "1").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Creates horizontal bars pattern (three horizontal rectangles).
     *
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @return array containing three rect elements
     */
    public static DomNode[] horizontalBars(String fill, String fillOpacity) {
        // Builds three bars, each 1 unit high and 22.9 wide, starting at x 0, with tops at y 3.5,
        // 11.5 and 19.49, so the lowest bar ends at 20.49. Three rect ids are taken, top to
        // bottom. createIcon returns this shape for type 9 and reports 22.86 by 23.99.
        return new DomNode[]{
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++))
                        .setAttribute("x", "0").setAttribute("y", "3.5")
                        .setAttribute("width", "22.9").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++))
                        .setAttribute("x", "0").setAttribute("y", "11.5")
                        .setAttribute("width", "22.9").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
                DomNode.newNodeWithTag("rect")
                        .setAttribute("id", String.valueOf(SvgIds.nextRectId++))
                        .setAttribute("x", "0").setAttribute("y", "19.49")
                        .setAttribute("width", "22.9").setAttribute("height", "1")
                        .setAttribute("fill", fill)
                        .setAttribute("fill-opacity", fillOpacity),
        };
    }

    /**
     * Factory method to create an icon based on type.
     *
     * @param type        icon type identifier
     * @param fill        fill color
     * @param fillOpacity fill opacity
     * @param size        output parameter: array to be filled with [width, height]
     * @return SVG elements array, or null if type is unknown
     */
    public static DomNode[] createIcon(int type, String fill, String fillOpacity, float[] size) {
        // Left unassigned here. Every case, including default, assigns it before its break, which
        // Java's definite-assignment check requires for the return at the end. A new case that
        // forgets to assign result fails to compile instead of returning a leftover value.
        DomNode[] result;
        // Each type from 0 to 14 selects one shape method. That method runs first, and the size
        // entries are written after it. So if size is null or shorter than two, the shape's ids
        // have already been taken from SvgIds when the write throws NullPointerException or
        // ArrayIndexOutOfBoundsException. Any other type falls to default.
        switch (type) {
            // Passes the literal "0" as the opacity, so the caller's fillOpacity is ignored for
            // this type while fill is still written onto the rect.
            case 0:
                // Fully transparent square
                result = solidSquare(fill, "0");
                // The reported 32 by 32 matches the rect that solidSquare draws, spanning 0 to 32
                // on each axis.
                size[0] = 32f;
                // Every case writes the width to index 0 and the height to index 1. Nothing else
                // in the array is read or written, so only its first two slots matter.
                size[1] = 32f;
                // Without this break, control would fall into case 1, which calls solidSquare
                // again, takes a second rect id and replaces result with a rect at the caller's
                // opacity.
                break;
            // Same rect and the same 32 by 32 size as type 0, but drawn at the caller's
            // fillOpacity.
            case 1:
                // One nextRectId value is taken here, exactly as in type 0.
                result = solidSquare(fill, fillOpacity);
                size[0] = 32f;
                size[1] = 32f;
                break;
            // Type 2: the reported 16.18 on both axes equals the side of the outer square that
            // starts frameGridPath's path.
            case 2:
                // Takes a single pathIdSeq value; no rect or polygon counter moves.
                result = frameGridPath(fill, fillOpacity);
                size[0] = 16.18f;
                size[1] = 16.18f;
                break;
            // Type 3 shares type 2's size because rowsPath's outline also runs from 0 to 16.18 on
            // both axes.
            case 3:
                // Also takes a single pathIdSeq value, so types 2 and 3 advance the counters
                // identically.
                result = rowsPath(fill, fillOpacity);
                size[0] = 16.18f;
                size[1] = 16.18f;
                break;
            // Types 4, 5 and 6 are the three 8 by 8 pixel glyphs and all report 8 by 8.
            case 4:
                // Advances nextRectId by 4 and polygonIdSeq by 8, the only case that draws on both
                // of those counters at once.
                result = pixelGlyphA(fill, fillOpacity);
                size[0] = 8f;
                size[1] = 8f;
                break;
            // Type 5 fills the 32 cells where x + y is odd.
            case 5:
                // The largest rect count of any type: nextRectId advances by 32.
                result = pixelGlyphB(fill, fillOpacity);
                size[0] = 8f;
                size[1] = 8f;
                break;
            // Type 6 reports 8 by 8 even though the shifted bottom row of pixelGlyphC reaches y
            // 8.01.
            case 6:
                // Advances nextRectId by 24.
                result = pixelGlyphC(fill, fillOpacity);
                size[0] = 8f;
                size[1] = 8f;
                break;
            // Type 7 is the only pixel glyph that is wider than it is tall.
            case 7:
                result = pixelGlyphD(fill, fillOpacity);
                // Width 12 is the right edge of the squares at x 11 (11 + 1).
                size[0] = 12f;
                // Height 7.99, while the squares at y 7 end at 8.
                size[1] = 7.99f;
                break;
            // Type 8 reports the same 16.18 box as types 2 and 3, with its 1.52 margins on every
            // side.
            case 8:
                // Advances nextRectId by 16.
                result = pixelGrid(fill, fillOpacity);
                size[0] = 16.18f;
                size[1] = 16.18f;
                break;
            // Type 9: horizontal bars.
            case 9:
                result = horizontalBars(fill, fillOpacity);
                // Width 22.86, while horizontalBars draws each bar 22.9 wide from x 0.
                size[0] = 22.86f;
                // Height 23.99, while the lowest bar ends at y 20.49.
                size[1] = 23.99f;
                break;
            // Type 10: vertical bars.
            case 10:
                result = verticalBars(fill, fillOpacity);
                // Width 23.99, while the rightmost bar ends at x 20.49.
                size[0] = 23.99f;
                // Height 22.9 equals the height of every bar, which all start at the default y of
                // 0.
                size[1] = 22.9f;
                break;
            // Type 11: the single-path grid whose outline runs from 0 to 24.
            case 11:
                result = plusGridPath(fill, fillOpacity);
                // Reports 23.99 on both axes for that 0 to 24 outline.
                size[0] = 23.99f;
                size[1] = 23.99f;
                break;
            // Types 12 and 13 are mirror images and report the same size.
            case 12:
                result = diagonalPolygonsA(fill, fillOpacity);
                // 31.99 is the largest x any of the nine polygons reaches, and 32 the largest y.
                size[0] = 31.99f;
                size[1] = 32f;
                break;
            // Type 13 reports the same 31.99 by 32 as type 12.
            case 13:
                // Advances polygonIdSeq by 9, the same as type 12.
                result = diagonalPolygonsB(fill, fillOpacity);
                size[0] = 31.99f;
                size[1] = 32f;
                break;
            // Type 14: the single-path diamond pattern.
            case 14:
                result = crossPathPattern(fill, fillOpacity);
                // 32 by 32 matches the outer contour, which reaches 0 and 32 on both axes.
                size[0] = 32f;
                size[1] = 32f;
                break;
            // Covers negative values and anything above 14. No shape method runs, so no SvgIds
            // counter moves and size keeps whatever the caller put in it.
            default:
                // The caller has to check for null before using the result, since no size was
                // written.
                result = null;
                break;
        }
        // Returns the array the chosen shape method built; a new array is created on every call,
        // so two icons never share an array.
        return result;
    }
}
