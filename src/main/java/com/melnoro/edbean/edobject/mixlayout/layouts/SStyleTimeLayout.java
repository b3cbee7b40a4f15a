/*
 * Arranges a parent topic's child layouts along a timeline that wraps into rows and alternates
 * direction, with even rows running left to right and odd rows right to left.
 * updateSubLayoutPosition drives each pass: createEDGridItems turns the item list into grid items,
 * keeping each boundary's spacer pair together with its contents, and createGridMap packs those
 * items greedily into rows no wider than the timeline width. Each row is then placed below the
 * previous one. The rows are kept in m_gridRowMap, which doFindAdsorbedShape reads to work out
 * where a dragged topic would land, so a layout pass must come before any drop lookup.
 * mergeSubBoundarys inserts the spacer pairs that the grouping step relies on, and splitSubShapes
 * normalises child layout modes and routes every child to the one right-hand direction.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.icons.RectFUtils;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import app.geometry.PathData;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeState;
import app.format.types.ElementId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class SStyleTimeLayout extends HorizontalTimeLayout {

    /**
     * Rows from the last layout pass, keyed by row number. As a TreeMap it iterates from row 0
     * upward, and lastKey gives the bottom row. updateSubLayoutPosition clears and refills it, and
     * doFindAdsorbedShape reads it.
     */
    private TreeMap<Integer, EDGridRow> m_gridRowMap = new TreeMap<>();


    public SStyleTimeLayout(LayoutMode layoutMode) {
        super( layoutMode);
    }

    /**
     * Adds no behaviour of its own and delegates to the parent class.
     */
    @Override
    public void adjustSubShape(Topic subShape) {
        super.adjustSubShape(subShape);
    }

    /**
     * Returns the drop-target area around this layout. With no items it is the outline grown by
     * the spacing, plus fixed margins of 20 on the right and 16 above and below. Otherwise it is
     * the laid-out box, found by shifting the aim position back by mBaseX and mBaseY and spanning
     * mWidth by mHeight, then grown by the spacing. Either box is then joined with the parent
     * class's area.
     */
    @Override
    public RectF adsorbArray(RectF discType) {
        RectF adsorbArray = new RectF();

        if (mItems.isEmpty()) {
            adsorbArray.left = mOutline.left - mHorizontalSpace;
            adsorbArray.right = mOutline.right + mHorizontalSpace + 20;
            adsorbArray.bottom = mOutline.bottom + mVerticalSpace + 16;
            adsorbArray.top = mOutline.top - mVerticalSpace - 16;
        } else {
            adsorbArray.left = mAimPos.getXValue() - mBaseX - mHorizontalSpace;
            adsorbArray.right = mAimPos.getXValue() + mWidth - mBaseX + mHorizontalSpace;
            adsorbArray.top = mAimPos.getYValue() - mBaseY - mVerticalSpace;
            adsorbArray.bottom = mAimPos.getYValue() + mHeight - mBaseY + mVerticalSpace;
        }

        adsorbArray.union(super.adsorbArray(discType));
        return adsorbArray;
    }

    /**
     * Appends one grid item per placement unit to gridItems, in list order. The first grid item
     * always holds this layout itself, so the parent comes first in row 0. Each ordinary item
     * becomes its own grid item. A spacer that has a nextSpacer opens a group holding every item
     * from it through its paired spacer inclusive, so a boundary and its topics wrap as one block.
     * A spacer without a nextSpacer gets no grid item.
     */
    public void createEDGridItems(List<ShapeLayout> itemLayouts, List<EDGridItem> gridItems) {
        EDGridItem gridItem = EDGridItem.create(mItems.size(), mHorizontalSpace);
        gridItem.mItems.add(this);
        gridItems.add(gridItem);

        for (int i = 0; i < itemLayouts.size(); i++) {
            ShapeLayout shapeLayout = itemLayouts.get(i);
            if (shapeLayout.isLayoutSpacer()) {
                LayoutSpacer spacer = (LayoutSpacer) shapeLayout;
                if (spacer.nextSpacer != null) {
                    int index = itemLayouts.indexOf(spacer.nextSpacer);

                    gridItem = EDGridItem.create(mItems.size(), mHorizontalSpace);
                    for (; i <= index; i++) {
                        gridItem.mItems.add(itemLayouts.get(i));
                    }
                    gridItems.add(gridItem);
                    // The inner loop leaves i one past the end spacer, so resetting i to index
                    // lets the outer i++ resume right after the pair.
                    i = index;
                }
            } else {
                gridItem = EDGridItem.create(mItems.size(), mHorizontalSpace);
                gridItem.mItems.add(shapeLayout);
                gridItems.add(gridItem);
            }
        }
    }

    /**
     * Packs the grid items into rows and returns the row width limit it used. The limit starts at
     * the global timeline width and is replaced by the document model's width when one is
     * reachable. Rows are filled greedily in order, each new row starting at column 0, and each
     * row's final item is flagged mLast. With no items the map is left untouched and the starting
     * limit is returned.
     */
    public float createGridMap(List<EDGridItem> gridItems, Map<Integer, EDGridRow> gridRowMap) {
        float maxWidth = BackgroundController.globalSettings().getTimelineWidth();

        BackgroundController edDocument = null;
        if (mShape.getDocument() != null)
        {
            edDocument = mShape.getDocument().getDocumentModel();
        }

        if (edDocument != null) {
            maxWidth = edDocument.getTimelineWidth();
        }

        if (gridItems.isEmpty()) return maxWidth;

        // Every row must at least fit the first item next to any other item.
        float firstWidth = gridItems.get(0).width();
        for (int i = 1; i < gridItems.size(); i++) {
            maxWidth = Math.max(maxWidth, gridItems.get(i).width() + firstWidth);
        }

        // c starts at -1 so that the first item fitting into row 0 lands in column 0.
        int r = 0;
        int c = -1;

        float sumWidth = 0;
        EDGridRow gridRow = EDGridRow.create(r, mHorizontalSpace);
        gridRowMap.put(r, gridRow);

        for (int i = 0; i < gridItems.size(); i++) {
            EDGridItem gridItem = gridItems.get(i);
            // The item's own trailing space mSpace is left out of the fit test, so a row may end
            // past maxWidth by at most that space. Example: with maxWidth 300 and three items of
            // width 120 and mSpace 20, the first two fit (100+0, then 100+120). The third gives
            // 100+240 = 340 > 300, so it opens row 1 at column 0 with sumWidth 120.
            if (gridItem.width() - gridItem.mSpace + sumWidth <= maxWidth) {
                c++;
                sumWidth += gridItem.width();
            } else {
                r++;
                sumWidth = gridItem.width();
                gridRow = EDGridRow.create(r, mHorizontalSpace);
                gridRowMap.put(r, gridRow);
                c = 0;
            }
            gridItem.setGridIndex(r, c);
            gridRow.mItems.add(gridItem);
        }

        // Rows left empty are skipped, since they have no last item to flag.
        for (Map.Entry<Integer, EDGridRow> entry : gridRowMap.entrySet()) {
            gridRow = entry.getValue();
            if (!gridRow.mItems.isEmpty()) {
                gridRow.mItems.get(gridRow.mItems.size() - 1).mLast = true;
            }
        }
        return maxWidth;
    }

    /**
     * Works out where a topic dragged to point p would be dropped, fills shapeState (order as a
     * sibling reference, origin and pivot as connector ends, and bounds), and returns whether a
     * spot was found. With no items the spot sits to the right of the outline. Otherwise each row
     * of m_gridRowMap whose padded bound contains p is searched in two passes. On success, the
     * page's floating shape and connector are moved to match.
     */
    @Override
    public boolean doFindAdsorbedShape(PointF p, ShapeState shapeState) {
        // angle holds the chosen x coordinate of the drop centre throughout this method, paired
        // with y.
        float angle = 0.0f;
        float y = 0.0f;
        boolean result = false;

        if (mItems.isEmpty()) {
            // Puts the centre half the dragged width beyond the outline's right edge plus spacing,
            // with the connector running from this layout's aim position to that point and order
            // 0.
            angle = mOutline.right + mHorizontalSpace + shapeState.bounds.width() * 0.5f;
            y = mAimPos.getYValue();

            shapeState.order = 0;
            shapeState.origin.set(mAimPos.getXValue(), mAimPos.getYValue());
            shapeState.pivot.set(angle, y);
            result = true;
        } else {
            for (Map.Entry<Integer, EDGridRow> entry : m_gridRowMap.entrySet()) {
                int r = entry.getKey();
                EDGridRow gridRow = entry.getValue();

                if (gridRow != null && gridRow.itemsBound(mHorizontalSpace).contains(p.x, p.y)) {
                    // First pass: an item whose shape is among those collected from
                    // shapeState.style, and whose vertical span contains p, keeps its own aim
                    // position when p.x falls between its neighbours' aim x positions.
                    List<ShapeLayout> itemLayouts = gridRow.itemLayouts();

                    Set<Topic> itemShapes = new HashSet<>();
                    LayoutManager.collectShapes(shapeState.style, itemShapes);
                    for (int i = 0; i < itemLayouts.size(); i++) {
                        ShapeLayout itemLayout = itemLayouts.get(i);
                        if (p.y < itemLayout.mOutline.top || p.y > itemLayout.mOutline.bottom) continue;
                        if (!itemShapes.contains(itemLayout.mShape)) continue;

                        float min = 0;
                        float max = 0;

                        // Even rows run left to right, odd rows right to left.
                        if (r % 2 == 0) {
                            // For a row's first item, row 0 uses this layout's aim x as the lower
                            // bound, since the parent sits at the start of row 0. Later rows, and
                            // the far end of any row, use the item's own edge widened by
                            // mHorizontalSpace. Odd rows swap min and max because index i-1 lies
                            // to the right.
                            if (i - 1 >= 0) {
                                min = itemLayouts.get(i - 1).mAimPos.getXValue();
                            } else {
                                if (r == 0) {
                                    min = mAimPos.getXValue();
                                } else {
                                    min = itemLayout.xLeftBound() - mHorizontalSpace;
                                }
                            }

                            if (i + 1 < itemLayouts.size()) {
                                max = itemLayouts.get(i + 1).mAimPos.getXValue();
                            } else {
                                max = itemLayout.xRightBound() + mHorizontalSpace;
                            }
                        } else {
                            if (i - 1 >= 0) {
                                max = itemLayouts.get(i - 1).mAimPos.getXValue();
                            } else {
                                max = itemLayout.xRightBound() + mHorizontalSpace;
                            }

                            if (i + 1 < itemLayouts.size()) {
                                min = itemLayouts.get(i + 1).mAimPos.getXValue();
                            } else {
                                min = itemLayout.xLeftBound() - mHorizontalSpace;
                            }
                        }

                        if (p.x > min && p.x < max) {
                            angle = itemLayout.mAimPos.getXValue();
                            y = itemLayout.mAimPos.getYValue();

                            // The matched item's getPrevSibling value is stored as order, the same
                            // value the second pass records when inserting before an item.
                            shapeState.order = mShape.getPrevSibling(itemLayout.mShape.getId());
                            result = true;
                            break;
                        }
                    }

                    // Second pass, run only when nothing matched: the first item other than this
                    // layout whose vertical span contains p, and whose range holds p.x, decides
                    // the spot. Between two items the centre is the midpoint of their aim x
                    // positions. At a row end the centre goes half the dragged width past the
                    // item's edge plus spacing, and origin and pivot are set for the new
                    // connector. Items whose range does not hold p.x are skipped.
                    if (!result) {
                        for (int i = 0; i < itemLayouts.size(); i++) {
                            ShapeLayout itemLayout = itemLayouts.get(i);
                            if (p.y < itemLayout.mOutline.top || p.y > itemLayout.mOutline.bottom) continue;
                            if (itemLayout.mShape == mShape) continue;

                            y = itemLayout.mAimPos.getYValue();

                            if (r % 2 == 0) {
                                // Even row: if p is left of the item, the drop goes before it and
                                // is recorded as the item's getPrevSibling. If p is right of it,
                                // the drop goes after it and is recorded as the item's own id.
                                if (p.x < itemLayout.mAimPos.getXValue()) {
                                    if (i - 1 >= 0) {
                                        if (!(p.x > itemLayouts.get(i - 1).mAimPos.getXValue())) continue;
                                        angle = (itemLayout.mAimPos.getXValue() + itemLayouts.get(i - 1).mAimPos.getXValue()) * 0.5f;
                                        shapeState.order = mShape.getPrevSibling(itemLayout.mShape.getId());
                                    } else {
                                        // Example: with item left bound 200, mHorizontalSpace 30
                                        // and dragged width 80, p.x must exceed 90, and the centre
                                        // is 200 - 30 - 40 = 130.
                                        if (!(p.x > (itemLayout.xLeftBound() - mHorizontalSpace - shapeState.bounds.width()))) continue;
                                        angle = itemLayout.xLeftBound() - mHorizontalSpace - shapeState.bounds.width() * 0.5f;
                                        shapeState.order = mShape.getPrevSibling(itemLayout.mShape.getId());

                                        shapeState.origin.set(angle, y);
                                        shapeState.pivot.set(itemLayout.mAimPos.getXValue(), itemLayout.mAimPos.getYValue());
                                    }
                                } else {
                                    if (i + 1 < itemLayouts.size()) {
                                        if (!(p.x < itemLayouts.get(i + 1).mAimPos.getXValue())) continue;
                                        angle = (itemLayout.mAimPos.getXValue() + itemLayouts.get(i + 1).mAimPos.getXValue()) * 0.5f;
                                        shapeState.order = itemLayout.mShape.getId();
                                    } else {
                                        if (!(p.x < itemLayout.xRightBound() + mHorizontalSpace + shapeState.bounds.width())) continue;
                                        angle = itemLayout.xRightBound() + mHorizontalSpace + shapeState.bounds.width() * 0.5f;
                                        shapeState.order = itemLayout.mShape.getId();

                                        shapeState.origin.set(itemLayout.mAimPos.getXValue(), itemLayout.mAimPos.getYValue());
                                        shapeState.pivot.set(angle, y);
                                    }
                                }
                            } else {
                                // Odd rows mirror the even case: index i-1 lies to the right, so p
                                // right of the item inserts before it and p left of it inserts
                                // after it.
                                if (p.x > itemLayout.mAimPos.getXValue()) {
                                    if (i - 1 >= 0) {
                                        if (!(p.x < itemLayouts.get(i - 1).mAimPos.getXValue())) continue;
                                        angle = (itemLayout.mAimPos.getXValue() + itemLayouts.get(i - 1).mAimPos.getXValue()) * 0.5f;
                                        shapeState.order = mShape.getPrevSibling(itemLayout.mShape.getId());
                                    } else {
                                        if (!(p.x < (itemLayout.xRightBound() + mHorizontalSpace + shapeState.bounds.width()))) continue;
                                        angle = itemLayout.xRightBound() + mHorizontalSpace + shapeState.bounds.width() * 0.5f;
                                        shapeState.order = mShape.getPrevSibling(itemLayout.mShape.getId());

                                        shapeState.origin.set(itemLayout.mAimPos.getXValue(), itemLayout.mAimPos.getYValue());
                                        shapeState.pivot.set(angle, y);
                                    }
                                } else {
                                    if (i + 1 < itemLayouts.size()) {
                                        if (!(p.x > itemLayouts.get(i + 1).mAimPos.getXValue())) continue;
                                        angle = (itemLayout.mAimPos.getXValue() + itemLayouts.get(i + 1).mAimPos.getXValue()) * 0.5f;
                                        shapeState.order = itemLayout.mShape.getId();
                                    } else {
                                        if (!(p.x > (itemLayout.xLeftBound() - mHorizontalSpace - shapeState.bounds.width()))) continue;
                                        angle = itemLayout.xLeftBound() - mHorizontalSpace - shapeState.bounds.width() * 0.5f;
                                        shapeState.order = itemLayout.mShape.getId();

                                        shapeState.origin.set(angle, y);
                                        shapeState.pivot.set(itemLayout.mAimPos.getXValue(), itemLayout.mAimPos.getYValue());
                                    }
                                }
                            }
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        if (result) {
            // The distance of p from the chosen centre x is stored in rotation.
            shapeState.rotation = Math.abs(p.x - angle);

            PointF ptAim = new PointF(angle, y);
            DiagramPage edDocument = getLayoutManager().getDocument();
            if (edDocument != null) {
                // Centres the dragged bounds on the chosen point.
                RectFUtils.moveTo(shapeState.bounds, new PointF(ptAim.x - shapeState.bounds.width() * 0.5f, ptAim.y - shapeState.bounds.height() * 0.5f));

                shapeState.shape = mShape;
                Topic floatingShape = edDocument.findNodeOfTypeAndZ(ElementId.ID4_Floating, false).asListener();

                floatingShape.setPosition(new PointF(ptAim.x / 1.0f,ptAim.y / 1.0f));
                floatingShape.setWidth(shapeState.bounds.width() / 1.0f);
                floatingShape.setHeight(shapeState.bounds.height() / 1.0f);
                floatingShape.getShapeTextStyle().clearFlags(1);
                floatingShape.setBounds(new RectF(ptAim.x / 1.0f,ptAim.y / 1.0f, shapeState.bounds.width() / 1.0f, shapeState.bounds.height() / 1.0f));
                floatingShape.updateBounds(false);

                MindMapConnector mmConnector = edDocument.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, false).asPageShape();
                mmConnector.setFlexoStyle(mShape.getShapeTextStyle().getAlignment());
                mmConnector.updateMatrix();
                mmConnector.setBeginPt(shapeState.origin);
                mmConnector.setEndPt(shapeState.pivot);
                mmConnector.setSuperId(mShape.getId());

                // A straight path from origin to pivot is built only when the two differ in x.
                // Otherwise the existing path in shapeState.item is kept, with redundant moves
                // removed.
                if (Math.abs(shapeState.origin.x - shapeState.pivot.x) > 0.0f) {
                    PathData pathData = new PathData();
                    pathData.moveTo(shapeState.origin);
                    pathData.lineTo(shapeState.pivot);
                    shapeState.item = pathData;
                } else {
                    shapeState.item.removeRedundantMoves();
                }
            }
        }
        return result;
    }

    /**
     * After the parent setup, forces the single right-hand direction that splitSubShapes routes
     * every child into.
     */
    @Override
    public void initShape(Topic rootShape) {
        super.initShape(rootShape);
        setLayoutDirection(ShapeLayout.LayoutDirection.ldRight);
    }

    /**
     * Brackets the items spanned by a boundary with a pair of spacers and returns the same list.
     * The span runs from findLayoutSpaceStartPos for the first child to findLayoutSpaceEndPos for
     * the last, end exclusive, and it assumes the boundary has at least one child topic. The
     * spacers are sized from the span and, when pLayout is given, from the parent's extent. The
     * pair is linked through nextSpacer and prevSpacer, which createEDGridItems uses to keep the
     * group together. A null boundaryShape leaves the list unchanged.
     */
    @Override
    public List<ShapeLayout> mergeSubBoundarys(ShapeLayout.LayoutDirection aim, List<ShapeLayout> itemLayouts, BoundaryShape boundaryShape, ShapeLayout pLayout) {
        if (boundaryShape == null) return itemLayouts;

        List<Topic> children = boundaryShape.getChildTopics();

        int startIdx = ShapeLayout.findLayoutSpaceStartPos(itemLayouts, children.get(0));
        int endIdx = ShapeLayout.findLayoutSpaceEndPos(itemLayouts, children.get(children.size() - 1));

        Vector<ShapeLayout> spannedLayouts = new Vector<>();
        float width = 0.0f;
        float height = 0.0f;
        // Spacers add only their width. Other items also add mHorizontalSpace as a gap and are
        // recorded as the end spacer's children. Height is the largest of a spacer's full height,
        // mBaseY for a top-tree item, or mHeight - mBaseY for any other item.
        for (int i = startIdx; i < endIdx; i++) {
            ShapeLayout itemLayout = itemLayouts.get(i);
            if (itemLayout.isLayoutSpacer()) {
                width += itemLayout.mWidth;
            } else {
                width += itemLayout.mWidth + mHorizontalSpace;
                spannedLayouts.add(itemLayout);
            }
            height = Math.max(itemLayout.isLayoutSpacer() ? itemLayout.mHeight : LayoutConstants.isTopTreeMode(itemLayout.getType()) ? itemLayout.mBaseY : (itemLayout.mHeight - itemLayout.mBaseY), height);
        }
        // Drops the gap counted after the last item.
        width -= mHorizontalSpace;

        RectF rcStart = new RectF();
        RectF rcEnd = new RectF();

        float inset = boundaryShape.getGapOffset(false);

        // With a parent, each side spacer covers the parent's extent beyond half the span,
        // measured from mBaseX. The left width is max(mBaseX - width/2, floor) and the right is
        // max(mWidth - mBaseX - width/2, floor), where floor is inset for ID4_Boundary and 0
        // otherwise. Example: mBaseX 100, mWidth 300, span 120 and inset 10 give widths 40 and
        // 140.
        if (pLayout != null) {
            if (boundaryShape.getShapeType() == ElementId.ID4_Boundary) {
                rcStart.right = rcStart.left + Math.max(pLayout.mBaseX - width * 0.5f, inset);
                rcEnd.right = rcEnd.left + Math.max(pLayout.mWidth - pLayout.mBaseX - width * 0.5f, inset);
                rcStart.bottom = rcStart.top + (LayoutConstants.MAX_HEIGHT + (height + inset) + pLayout.mHeight);
                rcEnd.bottom = rcEnd.top + ((height + inset) + LayoutConstants.MAX_HEIGHT + pLayout.mHeight);
            } else {
                rcStart.right = rcStart.left + Math.max(pLayout.mBaseX - width * 0.5f, 0.0f);
                rcEnd.right = rcEnd.left + Math.max(pLayout.mWidth - pLayout.mBaseX - width * 0.5f, 0.0f);
                rcStart.bottom = rcStart.top + (LayoutConstants.MIN_WIDTH + (height + inset) + pLayout.mHeight);
                rcEnd.bottom = rcEnd.top + ((height + inset) + LayoutConstants.MIN_WIDTH + pLayout.mHeight);
            }
        } else {
            // Without a parent, both spacers are inset wide and height + inset tall, and both
            // shape types give the same sizes.
            if (boundaryShape.getShapeType() == ElementId.ID4_Boundary) {
                rcStart.bottom = rcStart.top + (height + inset);
                rcStart.right = rcStart.left + inset;
                rcEnd.bottom = rcEnd.top + (height + inset);
                rcEnd.right = rcEnd.left + inset;
            } else {
                rcStart.bottom = rcStart.top + (height + inset);
                rcStart.right = rcStart.left + inset;
                rcEnd.bottom = rcEnd.top + (height + inset);
                rcEnd.right = rcEnd.left + inset;
            }
        }

        // The end spacer is inserted first so that endIdx still refers to the unshifted list.
        // Inserting the start spacer first would move that position by one.
        LayoutSpacer endSpacer = getLayoutManager().createSpacer(rcEnd);
        // When wide enough, the end spacer's base sits half an inset from its left edge, while the
        // start spacer's base sits half an inset from its right edge.
        if (endSpacer.mWidth >= inset) {
            endSpacer.mBaseX = inset * 0.5f;
        }
        endSpacer.parentLayout = pLayout;
        endSpacer.shape = boundaryShape;
        endSpacer.children = spannedLayouts;
        endSpacer.positionY = endSpacer.mHeight;

        // When endIdx is at or past the end of the list, the spacer is appended instead of
        // inserted.
        if (itemLayouts.size() <= endIdx) {
            itemLayouts.add(endSpacer);
        } else {
            itemLayouts.add(endIdx, endSpacer);
        }

        LayoutSpacer spaceLayout = getLayoutManager().createSpacer(rcStart);
        if (spaceLayout.mWidth >= inset) {
            spaceLayout.mBaseX = rcStart.width() - inset * 0.5f;
        }

        itemLayouts.add(startIdx, spaceLayout);
        spaceLayout.nextSpacer = endSpacer;
        endSpacer.prevSpacer = spaceLayout;

        return itemLayouts;
    }

    /**
     * Normalises each child's layout mode and puts all children under ldRight. classifySubShapes
     * fills aims. An entry whose aims value equals its own index keeps its effective layout (the
     * locked one unless that is OLyt_Auto) if the layout is among the modes collected after the
     * seven allowed ones are set; otherwise it falls back to OLyt_RightTree. Such an entry also
     * sets isTopTree for the entries after it, and each of those is forced to the upward or
     * downward variant of its layout. For example, OLyt_LeftTree becomes OLyt_LeftTreeUp under a
     * top-tree entry, and OLyt_Top becomes OLyt_Bottom under any other.
     */
    @Override
    public void splitSubShapes(List<Topic> subShapes, Map<ShapeLayout.LayoutDirection, List<Topic>> sortedShapes) {
        if (subShapes.isEmpty()) return;

        int[] aims = new int[subShapes.size()];
        ShapeLayout.classifySubShapes(subShapes, aims);

        boolean isTopTree = false;
        for (int i = 0; i < subShapes.size(); i++) {
            // isTopTree is read from this entry's layout before that layout is reset below. It
            // stays false until the first such entry appears.
            if (i == aims[i]) {
                isTopTree = LayoutConstants.isTopTreeMode(subShapes.get(i).getLayout());
            }

            Topic subShape = subShapes.get(i);
            subShape.setLayoutModes(Arrays.asList(LayoutMode.OLyt_LeftTreeUp, LayoutMode.OLyt_LeftTree, LayoutMode.OLyt_RightTreeUp, LayoutMode.OLyt_RightTree, LayoutMode.OLyt_Top, LayoutMode.OLyt_Bottom, LayoutMode.OLyt_TopBottom));
            Vector<LayoutMode> layoutModes = new Vector<>();
            subShape.collectLayoutModes(layoutModes);

            LayoutMode layout = subShape.getLockedLayout() == LayoutMode.OLyt_Auto ? subShape.getLayout() : subShape.getLockedLayout();
            if (i == aims[i]) {
                if (!layoutModes.contains(layout)) {
                    subShape.setLayoutWithDefault(LayoutMode.OLyt_RightTree, false);
                } else {
                    subShape.setLayoutWithDefault(layout, false);
                }
            } else {
                /** 上树结构下层的对象*/
                if (isTopTree) {
                    if (layout == LayoutMode.OLyt_Top || layout == LayoutMode.OLyt_LeftTreeUp || layout == LayoutMode.OLyt_RightTreeUp) {
                        subShape.setLayoutWithDefault(layout, false);
                    } else if (layout == LayoutMode.OLyt_Bottom) {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_Top, false);
                    } else if (layout == LayoutMode.OLyt_LeftTree) {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_LeftTreeUp, false);
                    } else if (layout == LayoutMode.OLyt_RightTree) {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_RightTreeUp, false);
                    } else {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_RightTreeUp, false);
                    }
                } else {
                    /** 下树结构上层的对象*/
                    if (layout == LayoutMode.OLyt_Bottom || layout == LayoutMode.OLyt_LeftTree || layout == LayoutMode.OLyt_RightTree) {
                        subShape.setLayoutWithDefault(layout, false);
                    } else if (layout == LayoutMode.OLyt_Top) {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_Bottom, false);
                    } else if (layout == LayoutMode.OLyt_LeftTreeUp) {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_LeftTree, false);
                    } else if (layout == LayoutMode.OLyt_RightTreeUp) {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_RightTree, false);
                    } else {
                        subShape.setLayoutWithDefault(LayoutMode.OLyt_RightTree, false);
                    }
                }
            }
        }

        // SStyleTimeLayout only has one layout direction.
        sortedShapes.put(ShapeLayout.LayoutDirection.ldRight, subShapes);
    }

    /**
     * Lays out the items of the first direction entry as wrapped rows and sets this layout's
     * mBaseY, mWidth and mHeight. Only one entry is expected, since splitSubShapes puts every
     * child under ldRight. Rows go top to bottom: even rows run rightward from pt and odd rows
     * leftward, each starting at the x where the previous row ended.
     */
    @Override
    public void updateSubLayoutPosition(Map<ShapeLayout.LayoutDirection, java.util.List<ShapeLayout>> subLayouts) {
        if (subLayouts.isEmpty()) return;

        List<ShapeLayout> itemLayouts = (List)(subLayouts.entrySet().iterator().next()).getValue();

        m_gridRowMap.clear();

        List<EDGridItem> gridItems = new ArrayList<>();

        createEDGridItems(itemLayouts, gridItems);

        float gridWidth = createGridMap(gridItems, m_gridRowMap);

        if (m_gridRowMap.isEmpty()) return;

        int lastRow = m_gridRowMap.lastKey();

        float height = 0.0f;

        // Row 0 starts at the outline's left edge on the aim line, lowered by half the shape
        // height when the shape is collapsible.
        PointF pt = new PointF(mOutline.left, mAimPos.getYValue());
        if (mShape.isCollapsible()) {
            pt.y += mShape.getHeight() * 0.5f;
        }

        for (Map.Entry<Integer, EDGridRow> entry : m_gridRowMap.entrySet()) {
            EDGridRow gridRow = entry.getValue();
            height += gridRow.height();

            // Spacing is adjusted before layout, so the row width used below to advance pt.x
            // already includes that adjustment.
            gridRow.adjustSpace(gridWidth, lastRow == entry.getKey());

            gridRow.layout(entry.getKey() % 2 == 0, pt);
            if (entry.getKey() % 2 == 0) {
                pt.x += gridRow.width();
            } else {
                pt.x -= gridRow.width();
            }

            // Moves pt.y from this row's base line to its bottom and, if another row follows, past
            // the vertical gap to that row's base line. Example: a row of height 60 with base 20,
            // followed by a row with base 25 and a vertical space of 10, advances pt.y by 40 + 10
            // + 25 = 75.
            pt.y += gridRow.height() - gridRow.baseY();

            if (m_gridRowMap.containsKey((entry.getKey() + 1))) {
                pt.y += mVerticalSpace + m_gridRowMap.get((entry.getKey() + 1)).baseY();
                height += mVerticalSpace;
            }
        }

        // The base line is the first row's. A single row's own width replaces the grid width, so a
        // short timeline is not widened to the full limit.
        mBaseY = m_gridRowMap.firstEntry().getValue().baseY();
        if (m_gridRowMap.size() == 1) {
            mWidth = m_gridRowMap.firstEntry().getValue().width();
        } else {
            mWidth = gridWidth;
        }

        mHeight = height;
    }
}
