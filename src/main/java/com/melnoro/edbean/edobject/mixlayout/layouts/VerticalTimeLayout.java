/*
 * Lays out a topic's children as one vertical column, stacked above the parent for OLyt_TimeTop or
 * below it otherwise, and answers drag-and-drop queries against that column. initShape fixes
 * spacing and direction from the document, and splitSubShapes gives each child a left, right or
 * map layout mode before putting the whole list under one direction key. mergeSubBoundarys wraps
 * the children covered by a boundary in a linked pair of spacers. updateSubLayoutPosition walks
 * the children and spacers outward from the parent outline, pulls them back toward it to close
 * gaps, places the boundary layouts the spacers carry, and grows this layout's rectangle.
 * doFindAdsorbedShape and adsorbArray compute the slot and catch region for a dragged shape, while
 * calcConnectPoint and calcConnectPath give straight connectors.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MapLayout;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import app.format.types.ElementId;
import app.geometry.PathData;
import j.h.c.h.layout.LayoutCategory;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeMetrics;
import j.h.c.h.layout.ShapeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Time-line variant of VerticalLayout whose behaviour switches on mType: OLyt_TimeTop grows the
 * column upward, and every other mode grows it downward.
 */
public class VerticalTimeLayout extends VerticalLayout {
    /**
     * Shared set that supportLayoutCategory returns for every direction, holding the logic and
     * mind-map categories, so callers must not change it.
     */
    private static Set<LayoutCategory> s_layoutCategories = new HashSet<LayoutCategory>(Arrays.asList(LayoutCategory.elcLogic, LayoutCategory.elcMindMap));

    public VerticalTimeLayout(LayoutMode type) {
        super(type);
    }

    @Override
    public RectF adsorbArray(RectF rect) {
        RectF select = new RectF();
        if (mItems.isEmpty()) {
            if (mType == LayoutMode.OLyt_TimeTop) {
                select.bottom = mOutline.bottom + mVerticalSpace;
                select.top = mOutline.top - mVerticalSpace - 16;
            } else {
                select.bottom = mOutline.bottom + mVerticalSpace + 16;
                select.top = mOutline.top - mVerticalSpace;
            }
            select.left = mOutline.left - mHorizontalSpace - 20;
            select.right = mOutline.right + mHorizontalSpace + 20;
        } else {
            if (mType == LayoutMode.OLyt_TimeTop) {
                // mAimPos minus mBaseY is the layout's top edge, and adding mHeight gives its
                // bottom edge.
                select.top = mAimPos.getYValue() - mBaseY - mVerticalSpace;
                select.bottom = mAimPos.getYValue() + mHeight - mBaseY;
            } else {
                select.top = mAimPos.getYValue() - mBaseY;
                select.bottom = mAimPos.getYValue() + mHeight - mBaseY + mVerticalSpace;
            }
            select.left = mAimPos.getXValue() - mBaseX;
            select.right = mAimPos.getXValue() + mWidth - mBaseX;
        }
        // Union with the base class result, so the region covers both.
        select.union(super.adsorbArray(rect));
        return select;
    }

    @Override
    public PathData calcConnectPath(Topic subShape, MindMapConnector connector, int level) {
        connector.setFlexoStyle(7);
        PathData connectPath = new PathData();
        connectPath.moveTo(connector.getBeginPt());
        connectPath.lineTo(connector.getEndPt());
        return connectPath;
    }

    @Override
    public void calcConnectPoint(Topic subShape, PointF parentLayoutPt, PointF subLayoutPt) {
        Topic parent = mShape;
        RectF subRect = subShape.getBounds(true);
        RectF prtRect = parent.getBounds(true);

        // For callouts, prtRect is rebuilt as a width by height box centred on the position data
        // instead of using getBounds. Example: position (50,30), width 40, height 20 gives the
        // rectangle (30,20,70,40).
        if (parent.getShapeType() == ElementId.ID4_Callout) {
            //code calc the flexo point for callout;
            PointF pt = new PointF(
                    parent.getPositionData().getXValue() - parent.getWidth() * 0.5f,
                    parent.getPositionData().getYValue() - parent.getHeight() * 0.5f);
            prtRect = new RectF(pt.x, pt.y, pt.x + parent.getWidth(), pt.y + parent.getHeight());
        }

        // When getTopicAt returns a topic, that topic's bounds supply the parent point's y, while
        // its x stays the parent's position x.
        Topic prePrev = parent.getTopicAt(subShape.getId(), false);
        if (prePrev != null) {
            if (prePrev.getPositionData().getYValue() > subShape.getPositionData().getYValue()) {
                RectF preRect = prePrev.getBounds(true);
                parentLayoutPt.set(parent.getPositionData().getXValue(), preRect.top);
                subLayoutPt.set(subShape.getPositionData().getXValue(), subRect.bottom);
            } else {
                RectF preRect = prePrev.getBounds(true);
                parentLayoutPt.set(parent.getPositionData().getXValue(), preRect.bottom);
                subLayoutPt.set(subShape.getPositionData().getXValue(), subRect.top);
            }
        } else {
            // With no such topic, the parent's own rectangle is used: a child above the parent
            // (smaller y) joins the parent's top edge to the child's bottom edge.
            if (mShape.getPositionData().getYValue() > subShape.getPositionData().getYValue()) {
                parentLayoutPt.set(parent.getPositionData().getXValue(), prtRect.top);
                subLayoutPt.set(subShape.getPositionData().getXValue(), subRect.bottom);
            } else {
                parentLayoutPt.set(parent.getPositionData().getXValue(), prtRect.bottom);
                subLayoutPt.set(subShape.getPositionData().getXValue(), subRect.top);
            }
        }
    }

    @Override
    public boolean doFindAdsorbedShape(PointF p, ShapeState previewShpInfo) {
        boolean adsorb = false;
        float adsorbLeft = 0, adsorbTop = 0;

        boolean isTimeTop = mType == LayoutMode.OLyt_TimeTop;
        // Nulls and spacers are dropped, so indices i-1 and i+1 refer to neighbouring real
        // children.
        List<ShapeLayout> validLys = new ArrayList<ShapeLayout>();
        for (ShapeLayout childLy : mItems) {
            if (childLy != null && !childLy.isLayoutSpacer())
                validLys.add(childLy);
        }

        if (!validLys.isEmpty()) {
            Set<Topic> preItems = new HashSet<Topic>();
            // Only children whose shape is collected from previewShpInfo.style into this set can
            // match in the first pass.
            LayoutManager.collectShapes(previewShpInfo.style, preItems);

            for (int i = 0; i < validLys.size(); ++i) {
                ShapeLayout ly = validLys.get(i);

                // p must lie horizontally within the child's outline.
                if (p.x < ly.mOutline.left || p.x > ly.mOutline.right) {
                    // the point is not on this item;
                    continue;
                }

                // The snap x is the parent's anchor x in every successful case, because the
                // children share one column.
                adsorbLeft = mAimPos.getXValue();

                if (!preItems.contains(ly.mShape)) {
                    continue;
                }

                float top, bottom;

                // updateSubLayoutPosition moves the cursor upward for TimeTop, so child i-1 sits
                // below child i and child i+1 sits above it. The band around child i therefore
                // runs between the anchors of its neighbours, or the parent's anchor for the first
                // child, or one spacing past the top bound for the last child.
                if (isTimeTop) {
                    if (i - 1 >= 0)
                        bottom = validLys.get(i - 1).mAimPos.getYValue();
                    else
                        bottom = mAimPos.getYValue();

                    if (i + 1 < validLys.size())
                        top = validLys.get(i + 1).mAimPos.getYValue();
                    else
                        top = ly.yTopBound() - mVerticalSpace;

                } else {
                    if (i - 1 >= 0)
                        top = validLys.get(i - 1).mAimPos.getYValue();
                    else
                        top = mAimPos.getYValue();

                    if (i + 1 < validLys.size())
                        bottom = validLys.get(i + 1).mAimPos.getYValue();
                    else
                        bottom = ly.yBottomBound() + mVerticalSpace;
                }

                // A point strictly inside the band snaps to the child's own anchor y, with order
                // set to the result of getPrevSibling and a distance of 0.
                if (p.y > top && p.y < bottom) {
                    adsorbTop = ly.mAimPos.getYValue();

                    previewShpInfo.order = mShape.getPrevSibling(ly.mShape.getId());
                    previewShpInfo.rotation = 0;

                    adsorb = true;
                    break;
                }

            }

            // Second pass, reached when no child in the preview set matched: it looks for a gap
            // between anchors and places the slot at the midpoint of that gap.
            if (!adsorb) {
                adsorbLeft = mAimPos.getXValue();

                for (int i = 0; i < validLys.size(); ++i) {
                    ShapeLayout ly = validLys.get(i);

                    if (p.x < ly.mOutline.left || p.x > ly.mOutline.right) {
                        // the point is not on this item;
                        continue;
                    }

                    // In TimeTop, a point below this child lies between it and the previous child,
                    // or between it and the parent for the first child. Example: child anchor 200,
                    // previous anchor 260, p.y 240 gives adsorbTop 230 and a distance of 10.
                    if (isTimeTop) {
                        if (p.y > ly.mAimPos.getYValue()) {
                            if (i - 1 >= 0) {
                                if (p.y < validLys.get(i - 1).mAimPos
                                        .getYValue()) {

                                    adsorbTop = (ly.mAimPos.getYValue() + validLys.get(i - 1).mAimPos
                                            .getYValue()) * 0.5f;

                                    previewShpInfo.order = mShape.getPrevSibling(ly.mShape.getId());
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);

                                    adsorb = true;
                                    break;
                                }
                            } else {
                                if (p.y < mAimPos.getYValue()) {
                                    adsorbTop = (ly.mAimPos.getYValue() + mAimPos.getYValue()) * 0.5f;

                                    previewShpInfo.order = 0;
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);

                                    adsorb = true;
                                    break;
                                }
                            }
                        } else {
                            // A point above the child lies between it and the next child. For the
                            // last child it lies beyond the column end, and it counts only within
                            // one spacing plus the preview height of the child's top bound.
                            if (i + 1 < validLys.size()) {
                                if (p.y > validLys.get(i + 1).mAimPos
                                        .getYValue()) {

                                    adsorbTop = (ly.mAimPos.getYValue() + validLys
                                            .get(i + 1).mAimPos.getYValue()) * 0.5f;

                                    previewShpInfo.order = ly.mShape.getId();
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);

                                    adsorb = true;
                                    break;
                                }
                            } else {
                                if (p.y > ly.yTopBound() - mVerticalSpace
                                        - previewShpInfo.bounds.height()) {

                                    // Places the preview centre one spacing plus half its height
                                    // above the child's top edge. Example: anchor 100, mBaseY 20,
                                    // spacing 10, preview height 30 gives 55.
                                    adsorbTop = ly.mAimPos.getYValue() - ly.mBaseY
                                            - mVerticalSpace
                                            - previewShpInfo.bounds.height() * 0.5f;

                                    previewShpInfo.order = ly.mShape.getId();
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);

                                    adsorb = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Mirror of the TimeTop case: in TimeBottom the later children lie lower,
                        // so a point below this child is checked against the next child, or
                        // against the end of the column.
                        if (p.y > ly.mAimPos.getYValue()) {

                            if (i + 1 < validLys.size()) {
                                if (p.y < validLys.get(i + 1).mAimPos
                                        .getYValue()) {

                                    adsorbTop = (ly.mAimPos.getYValue() + validLys.get(i + 1).mAimPos
                                            .getYValue()) * 0.5f;

                                    previewShpInfo.order = ly.mShape.getId();
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);

                                    adsorb = true;
                                    break;
                                }
                            } else {
                                // For the last child, a point counts only within one spacing plus
                                // the preview height below its bottom bound. The slot centre sits
                                // that spacing plus half the preview height under the child's
                                // bottom edge.
                                if (p.y < ly.yBottomBound() + mVerticalSpace + previewShpInfo.bounds.height()) {
                                    adsorbTop = ly.mAimPos.getYValue() + ly.mHeight - ly.mBaseY + mVerticalSpace
                                            + previewShpInfo.bounds.height() * 0.5f;

                                    previewShpInfo.order = ly.mShape.getId();
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);

                                    adsorb = true;
                                    break;
                                }
                            }
                        } else {
                            // A point above the child is checked against the previous child, or
                            // against the parent's anchor when this is the first child.
                            if (i - 1 >= 0) {

                                if (p.y > validLys.get(i - 1).mAimPos
                                        .getYValue()) {

                                    adsorbTop = (ly.mAimPos.getYValue() + validLys
                                            .get(i - 1).mAimPos.getYValue()) * 0.5f;

                                    previewShpInfo.order = mShape.getPrevSibling(ly.mShape.getId());
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);

                                    adsorb = true;
                                    break;
                                }
                            } else {
                                if (p.y > mAimPos.getYValue()) {
                                    adsorbTop = (ly.mAimPos.getYValue() + mAimPos.getYValue()) * 0.5f;

                                    previewShpInfo.order = mShape.getPrevSibling(ly.mShape.getId());
                                    previewShpInfo.rotation = Math.abs(p.y - adsorbTop);
                                    adsorb = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no children, the preview is centred one spacing plus half its height beyond the
            // outline on the growing side. Example: outline bottom 140, spacing 10, preview height
            // 30 in TimeBottom gives 165. The distance is 0 inside the outline, otherwise the gap
            // to the nearer outline edge.
            if (isTimeTop) {
                adsorbTop = mOutline.top - mVerticalSpace - previewShpInfo.bounds.height() * 0.5f;
            } else {
                adsorbTop = mOutline.bottom + mVerticalSpace + previewShpInfo.bounds.height() * 0.5f;
            }
            adsorbLeft = mAimPos.getXValue();
            previewShpInfo.order = 0;
            if (mOutline.contains(p.x, p.y)) {
                previewShpInfo.rotation = 0;
            } else if (p.y > mAimPos.getYValue()) {
                previewShpInfo.rotation = p.y - mOutline.bottom;
            } else {
                previewShpInfo.rotation = mOutline.top - p.y;
            }
            adsorb = true;
        }

        // initAdsorbShape runs only when a slot was found, and a false return leaves the preview's
        // position untouched.
        if (adsorb)
            initAdsorbShape(new PointF(adsorbLeft, adsorbTop), previewShpInfo);

        return adsorb;
    }

    @Override
    public void initShape(Topic shape) {
        super.initShape(shape);

        DiagramPage pageData = shape.getDocument();
        if (pageData != null) {
            setHorizontalSpace(pageData.hSpacing * LayoutConstants.FISH_RATIO);
            setVerticalSpace(pageData.hSpacing * LayoutConstants.FISH_RATIO);
        }

        if (shape.getLayout() == LayoutMode.OLyt_TimeTop)
            setLayoutDirection(LayoutDirection.ldUp);
        else
            setLayoutDirection(LayoutDirection.ldDown);
    }

    @Override
    public List<ShapeLayout> mergeSubBoundarys(LayoutDirection layoutDir, List<ShapeLayout> children, BoundaryShape bs, ShapeLayout pl) {
        if (bs == null) return children;

        List<Topic> topics = bs.getChildTopics();
        // bs must have at least one child topic, because the first and last entries are read to
        // find the range.
        int startPos = ShapeLayout.findLayoutSpaceStartPos(children, topics.get(0));
        int endPos = ShapeLayout.findLayoutSpaceEndPos(children, topics.get(topics.size() - 1));

        float spaceHeight, spaceWidth;
        spaceHeight = spaceWidth = 0;

        List<ShapeLayout> subLys = new ArrayList<ShapeLayout>();
        // Measures the half-open range: a real child adds its height plus one vertical space,
        // while a spacer adds only its height.
        for (int i = startPos; i < endPos; ++i) {
            ShapeLayout ly = children.get(i);

            if (!ly.isLayoutSpacer()) {
                spaceHeight += ly.mHeight + mVerticalSpace;
                subLys.add(ly);
            } else {
                spaceHeight += ly.mHeight;
            }

            // A spacer counts with its full width. A right-growing or map child counts the part
            // right of its base x, and any other child counts its base x.
            float nWidth = 0;
            if (ly.isLayoutSpacer()) {
                nWidth = ly.mWidth;
            } else {
                if (ly.isLayoutDirRight() || ly.getType() == LayoutMode.OLyt_Map
                        || ly.getType() == LayoutMode.OLyt_MapACW
                        || ly.getType() == LayoutMode.OLyt_MapDown) {
                    nWidth = ly.mWidth - ly.mBaseX;
                } else {
                    nWidth = ly.mBaseX;
                }
            }
            spaceWidth = Math.max(nWidth, spaceWidth);
        }

        // Removes the spacing added after the last real child. Example: heights 40 and 60 with
        // spacing 10 give 50 + 70 - 10 = 110.
        spaceHeight -= mVerticalSpace;

        RectF left = new RectF();
        RectF right = new RectF();
        float defaultSpace = bs.getGapOffset(false);

        // With pl, the two spacer heights share out pl's height around the centred block: the part
        // above or below pl's base y, less half of spaceHeight. The floor is defaultSpace for
        // ID4_Boundary and 0 otherwise. Example: pl base y 80, height 200, spaceHeight 100,
        // defaultSpace 12 in TimeBottom gives left 30 and right 70. TimeTop swaps the two, since
        // stacking runs upward.
        if (pl != null) {
            if (bs.getShapeType() == ElementId.ID4_Boundary) {
                if (mType == LayoutMode.OLyt_TimeBottom) {
                    left.bottom = left.top + Math.max(pl.mBaseY - spaceHeight * 0.5f, defaultSpace);
                    right.bottom = right.top + Math.max((pl.mHeight - pl.mBaseY) - spaceHeight * 0.5f, defaultSpace);
                } else {
                    right.bottom = right.top + Math.max(pl.mBaseY - spaceHeight * 0.5f, defaultSpace);
                    left.bottom = left.top + Math.max((pl.mHeight - pl.mBaseY) - spaceHeight * 0.5f, defaultSpace);
                }

                // The width makes room for the enclosed column, the gap, a constant and the whole
                // of pl.
                left.right = left.left + LayoutConstants.MAX_HEIGHT + spaceWidth + defaultSpace + pl.mWidth;
                right.right = right.left + spaceWidth + defaultSpace + LayoutConstants.MAX_HEIGHT + pl.mWidth;
            } else {
                if (mType == LayoutMode.OLyt_TimeBottom) {
                    left.bottom = left.top + Math.max(pl.mBaseY - spaceHeight * 0.5f, 0.0f);
                    right.bottom = right.top + Math.max((pl.mHeight - pl.mBaseY) - spaceHeight * 0.5f, 0.0f);
                } else {
                    right.bottom = right.top + Math.max(pl.mBaseY - spaceHeight * 0.5f, 0.0f);
                    left.bottom = left.top + Math.max((pl.mHeight - pl.mBaseY) - spaceHeight * 0.5f, 0.0f);
                }

                left.right = left.left + LayoutConstants.MIN_WIDTH + spaceWidth + defaultSpace + pl.mWidth;
                right.right = right.left + spaceWidth + defaultSpace + LayoutConstants.MIN_WIDTH + pl.mWidth;
            }
        } else {
            if (bs.getShapeType() == ElementId.ID4_Boundary) {
                left.right = left.left + spaceWidth + defaultSpace;
                right.right = right.left + spaceWidth + defaultSpace;
            } else {
                left.right = left.left + spaceWidth + defaultSpace;
                right.right = right.left + spaceWidth + defaultSpace;
            }

            left.bottom = left.top + defaultSpace;
            right.bottom = right.top + defaultSpace;
        }

        // The closing spacer. Its positionX records its width, and updateSubLayoutPosition later
        // uses it to offset pl horizontally from the column.
        LayoutSpacer lsp1 = getLayoutManager().createSpacer(right);
        if (lsp1.mHeight >= defaultSpace) {
            lsp1.mBaseY = defaultSpace * 0.5f;
        }
        lsp1.parentLayout = pl;
        lsp1.shape = bs;
        lsp1.children = subLys;
        lsp1.positionX = lsp1.mWidth;

        // lsp1 is inserted at endPos before lsp2 is inserted at startPos. Inserting lsp2 first
        // would shift every later index by one and put lsp1 inside the range.
        if (children.size() <= endPos)
            children.add(lsp1);
        else
            children.add(endPos, lsp1);

        LayoutSpacer lsp2 = getLayoutManager().createSpacer(left);
        if (lsp2.mHeight >= defaultSpace) {
            // The opening spacer's base y is measured from its far end, so the boundary's edge
            // falls half a gap from the enclosed block.
            lsp2.mBaseY = left.height() - defaultSpace * 0.5f;
        }
        children.add(startPos, lsp2);

        // updateSubLayoutPosition handles a spacer as closing when its nextSpacer is null, then
        // reaches the opening spacer through prevSpacer.
        lsp2.nextSpacer = lsp1;
        lsp1.prevSpacer = lsp2;

        return children;
    }

    @Override
    public void splitSubShapes(List<Topic> subShapes, Map<LayoutDirection, List<Topic>> outputs) {

        if (subShapes.isEmpty()) {
            return;
        }

        int[] indices = new int[subShapes.size()];
        ShapeLayout.classifySubShapes(subShapes, indices);

        boolean b = false;
        boolean pri = false;

        //first check if subshapes in same side is same layout mode, if not, then adjust their layout mode;
        for (int i = 0; i < subShapes.size(); ++i) {

            Topic subShp = subShapes.get(i);
            LayoutMode type;
            // A locked layout wins unless it is OLyt_Auto.
            if (subShp.getLockedLayout() == LayoutMode.OLyt_Auto) {
                type = subShp.getLayout();
            } else {
                type = subShp.getLockedLayout();
            }

            // Limits the permitted modes to right, left and the three map variants.
            subShp.setLayoutModes(Arrays.asList(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_LeftMap,
                    LayoutMode.OLyt_Map, LayoutMode.OLyt_MapACW, LayoutMode.OLyt_MapDown));

            if (i == indices[i]) {
                // b toggles at each such child, so fallbacks alternate right, left, right and so
                // on.
                b = !b;

                if (!subShp.offersLayout(type)) {
                    subShp.setLayoutWithDefault(b ? LayoutMode.OLyt_RightMap : LayoutMode.OLyt_LeftMap, false);
                } else {
                    subShp.setLayoutWithDefault(type, false);
                }

                // pri is true when the resulting mode is a right mode, or when the preferred type
                // is a map mode.
                pri = LayoutConstants.isRightMode(subShp.getLayout());

                if (type == LayoutMode.OLyt_MapDown
                        || type == LayoutMode.OLyt_Map
                        || type == LayoutMode.OLyt_MapACW) {
                    pri = true;
                }
            } else {
                // Following children keep a map mode and are registered in MapLayout.forcedIds
                // when pri is true, and any other mode becomes right map; when pri is false they
                // become left map. Priority is set only for these children.
                if (pri) {
                    switch (type) {
                    case OLyt_Map:
                    case OLyt_MapDown:
                    case OLyt_MapACW:
                        MapLayout.forcedIds.add(subShp.getId());
                        subShp.setLayoutWithDefault(type, false);
                        break;
                    case OLyt_LeftMap:
                        subShp.setLayoutWithDefault(LayoutMode.OLyt_RightMap, false);
                        break;
                    default:
                        subShp.setLayoutWithDefault(LayoutMode.OLyt_RightMap, false);
                        break;
                    }
                } else {
                    subShp.setLayoutWithDefault(LayoutMode.OLyt_LeftMap, false);
                }

                subShp.setPriority(pri ? 1 : 0);
            }
        }

        // TimeBottom puts every child under ldDown and all other modes under ldUp, matching the
        // direction set in initShape.
        if (mType == LayoutMode.OLyt_TimeBottom) {
            outputs.put(LayoutDirection.ldDown, subShapes);
        } else {
            outputs.put(LayoutDirection.ldUp, subShapes);
        }

    }

    @Override
    public void adjustSubShape(Topic subShape) {
    }

    @Override
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection layoutDir) {
        return s_layoutCategories;
    }

    @Override
    public void updateLinkSummaryPosition(ShapeLayout linkSummary, BoundaryShape bs) {
        if (linkSummary != null && bs != null) {
            float gap = bs.getGapOffset(false);
            float margin = gap + (bs.getShapeType() == ElementId.ID4_Boundary ?
                    LayoutConstants.MAX_HEIGHT : LayoutConstants.MIN_WIDTH);

            float x = mAimPos.getXValue() + (mWidth - mBaseX) + margin + linkSummary.mBaseX;
            float y = mAimPos.getYValue() - mBaseY + mHeight * 0.5f;

            linkSummary.moveTo(x, y);

            mWidth += margin + linkSummary.mWidth;

            float top = linkSummary.mAimPos.getYValue() - linkSummary.mBaseY;
            top = Math.min(top, mAimPos.getYValue() - mBaseY);
            float bottom = linkSummary.mAimPos.getYValue() + (linkSummary.mHeight - linkSummary.mBaseY);
            bottom = Math.max(bottom, mAimPos.getYValue() + (mHeight - mBaseY));
            // The height becomes the union of both extents, and the base y moves so the layout's
            // top edge equals the union top.
            mHeight = Math.max(mHeight, bottom - top);
            mBaseY = Math.max(mBaseY, mAimPos.getYValue() - top);
        }
    }

    @Override
    public void updateSubLayoutPosition(Map<LayoutDirection, List<ShapeLayout>> children) {
        for (Map.Entry<LayoutDirection, List<ShapeLayout>> entry : children.entrySet()) {
            // update position for layout
            List<ShapeLayout> subLys = entry.getValue();
            if (subLys.isEmpty()) continue;

            LayoutDirection layoutDir = entry.getKey();
            // The entry stored as firstSub is the one child followed by no vertical space, and the
            // later extent check measures from it.
            ShapeMetrics firstSub = ShapeLayout.lastSubLayout(subLys).first;

            subLayoutRect(LayoutDirection.ldRight, subLys);

            // The extents start from the parent outline and only grow.
            float left = mOutline.left;
            float right = mOutline.right;
            float top = mOutline.top;
            float bottom = mOutline.bottom;

            PointF pt = new PointF();
            pt.x = mAimPos.getXValue();
            // The cursor starts one spacing beyond the outline on the stacking side, and its x
            // stays at the parent's anchor.
            if (layoutDir == LayoutDirection.ldDown) {
                pt.y = mOutline.bottom + mVerticalSpace;
            } else {
                pt.y = mOutline.top - mVerticalSpace;
            }

            ShapeLayout preChild = null;
            for (int i = 0; i < subLys.size(); ++i) {
                ShapeLayout ly = subLys.get(i);

                if (ly.isLayoutSpacer()) {
                    LayoutSpacer lsp = (LayoutSpacer) ly;

                    float aimY;

                    // A spacer's anchor sits its base y past the cursor when going down, or its
                    // lower part short of the cursor when going up.
                    if (layoutDir == LayoutDirection.ldDown) {
                        aimY = pt.y + lsp.mBaseY;
                    } else {
                        aimY = pt.y - (lsp.mHeight - lsp.mBaseY);
                    }

                    lsp.mAimPos.setXValue(pt.x);
                    lsp.mAimPos.setYValue(aimY);

                    // At a closing spacer, pl moves beside the column by positionX. Its y is the
                    // midpoint between the opening spacer's inner edge and this spacer's inner
                    // edge.
                    if (lsp.nextSpacer == null) {
                        ShapeMetrics ls = lsp.prevSpacer;
                        ShapeLayout pl = lsp.parentLayout;

                        if (pl != null) {
                            float aimX;
                            if (pl.isLayoutDirRight()) {
                                aimX = pt.x + lsp.positionX - (pl.mWidth - pl.mBaseX);
                            } else {
                                aimX = pt.x - lsp.positionX + pl.mBaseX;
                            }

                            float top2;
                            float bottom2;
                            if (layoutDir == LayoutDirection.ldDown) {
                                top2 = ls.mAimPos.getYValue()
                                        + (ls.mHeight - ls.mBaseY);
                                bottom2 = lsp.mAimPos.getYValue() - lsp.mBaseY;

                                // Removes the spacing added after the previous child, unless that
                                // child was firstSub, which received none.
                                if (preChild != null && preChild != firstSub)
                                    bottom2 -= mVerticalSpace;

                            } else {
                                top2 = ls.mAimPos.getYValue() - ls.mBaseY;
                                bottom2 = lsp.mAimPos.getYValue()
                                        + (lsp.mHeight - lsp.mBaseY);

                                if (preChild != null && preChild != firstSub)
                                    bottom2 += mVerticalSpace;

                            }

                            pl.moveTo(aimX, (top2 + bottom2) * 0.5f);

                            // The horizontal extents include the spacer width on the side where pl
                            // grows.
                            if (pl.isLayoutDirRight()) {
                                left = Math.min(left, pt.x);
                                right = Math.max(right, pt.x + lsp.positionX);
                            } else {
                                left = Math.min(left, pt.x - lsp.positionX);
                                right = Math.max(right, pt.x);
                            }
                        }
                    }

                    // The cursor moves past a spacer by its height with no spacing added.
                    if (layoutDir == LayoutDirection.ldDown) {
                        pt.y += ly.mHeight;
                    } else {
                        pt.y -= ly.mHeight;
                    }

                    continue;
                }

                // A child's anchor lies its base y past the cursor going down, or its lower part
                // short of it going up. Collapsible children move up by a further half of their
                // shape height.
                float aimY = pt.y;
                if (layoutDir == LayoutDirection.ldDown) {
                    aimY += ly.mBaseY;
                    if (ly.mShape.isCollapsible())
                        aimY -= ly.mShape.getHeight() * 0.5f;
                    pt.y += ly.mHeight;
                } else {
                    aimY = aimY - (ly.mHeight - ly.mBaseY);
                    if (ly.mShape.isCollapsible())
                        aimY -= ly.mShape.getHeight() * 0.5f;
                    pt.y -= ly.mHeight;
                }

                left = Math.min(left, pt.x - ly.mBaseX);
                right = Math.max(right, pt.x + ly.mWidth - ly.mBaseX);

                // Spacing follows every child except firstSub.
                if (ly != firstSub) {
                    if (layoutDir == LayoutDirection.ldDown) {
                        pt.y += mVerticalSpace;
                    } else {
                        pt.y -= mVerticalSpace;
                    }
                }

                ly.moveTo(pt.x, aimY);
                preChild = ly;
            }

            //calc the actutal position for subshapes;
            List<ShapeLayout> validSubLayouts = new ArrayList<ShapeLayout>();
            for (ShapeLayout ly : subLys)
                if (!ly.isLayoutSpacer()) validSubLayouts.add(ly);

            // Compaction: for each child, the empty space between its shape and its layout edge,
            // plus that of the previous child, is measured. The child and all later ones then move
            // back by this margin, capped at mVerticalSpace - topOffset. Example: spacing 20 and
            // topOffset 5 give an offset of 8 for a margin of 8 and 15 for a margin of 30.
            float topOffset = LayoutConstants.getTopOffset(getLayoutManager().getDocument().hSpacing);

            for (int i = 0; i < validSubLayouts.size(); ++i) {
                float offset = 0;
                ShapeLayout ly = validSubLayouts.get(i);

                if (i == 0) {
                    float margin = 0;
                    if (layoutDir == LayoutDirection.ldDown) {
                        if (ly.mShape.isCollapsible()) {
                            if (ly.mBaseY > ly.mShape.getHeight())
                                margin = ly.mBaseY - ly.mShape.getHeight();
                        } else
                            margin = ly.mBaseY > ly.mShape.getHeight() * 0.5f ?
                                    ly.mBaseY - ly.mShape.getHeight() * 0.5f : 0;
                    } else {
                        if (ly.mShape.isCollapsible()) {
                            if (ly.mHeight > ly.mBaseY)
                                margin = ly.mHeight - ly.mBaseY;
                        } else
                            margin = ly.mHeight - ly.mBaseY > ly.mShape.getHeight() * 0.5f ?
                                    (ly.mHeight - ly.mBaseY) - ly.mShape.getHeight() * 0.5f : 0;
                    }

                    if (margin > 0)
                        offset = margin > mVerticalSpace ? mVerticalSpace - topOffset : Math.min(mVerticalSpace - topOffset, margin);
                } else {
                    ShapeLayout pre = validSubLayouts.get(i - 1);
                    float top2 = 0;
                    float bottom2 = 0;
                    if (layoutDir == LayoutDirection.ldDown) {
                        if (pre.mShape.isCollapsible()) {
                            if (pre.mHeight > pre.mBaseY)
                                top2 = pre.mHeight - pre.mBaseY;
                        } else
                            top2 = pre.mHeight - pre.mBaseY > pre.mShape.getHeight() * 0.5f ?
                                    (pre.mHeight - pre.mBaseY) - pre.mShape.getHeight() * 0.5f : 0;

                        if (ly.mShape.isCollapsible()) {
                            if (ly.mBaseY > ly.mShape.getHeight())
                                bottom2 = ly.mBaseY - ly.mShape.getHeight();
                        } else
                            bottom2 = ly.mBaseY > ly.mShape.getHeight() * 0.5f ?
                                    ly.mBaseY - ly.mShape.getHeight() * 0.5f : 0;
                    } else {
                        if (pre.mShape.isCollapsible()) {
                            if (pre.mBaseY > pre.mShape.getHeight())
                                top2 = pre.mBaseY - pre.mShape.getHeight();
                        } else
                            top2 = pre.mBaseY > pre.mShape.getHeight() * 0.5f ?
                                    pre.mBaseY - pre.mShape.getHeight() * 0.5f : 0;

                        if (ly.mShape.isCollapsible()) {
                            if (ly.mHeight > ly.mBaseY)
                                bottom2 = ly.mHeight - ly.mBaseY;
                        } else
                            bottom2 = ly.mHeight - ly.mBaseY > ly.mShape.getHeight() * 0.5f ?
                                    (ly.mHeight - ly.mBaseY) - ly.mShape.getHeight() * 0.5f : 0;
                    }

                    float margin = top2 + bottom2;
                    if (margin > 0) {
                        offset = margin > mVerticalSpace ? mVerticalSpace - topOffset : Math.min(mVerticalSpace - topOffset, margin);
                    }
                }

                // The shift accumulates over later children, and the yOffset records it for the
                // boundary stage.
                for (int j = i; j < validSubLayouts.size(); ++j) {
                    ShapeLayout cl = validSubLayouts.get(j);
                    cl.setYOffset(cl.getYOffset() + offset);

                    if (layoutDir == LayoutDirection.ldDown)
                        cl.moveTo(cl.mAimPos.getXValue(), cl.mAimPos.getYValue() - offset);
                    else
                        cl.moveTo(cl.mAimPos.getXValue(), cl.mAimPos.getYValue() + offset);
                }
            }

            //adjust the bound of the boundary;
            for (ShapeLayout ly : subLys) {
                if (!ly.isLayoutSpacer()) continue;
                LayoutSpacer lsp = (LayoutSpacer) ly;

                if (lsp.prevSpacer == null || lsp.nextSpacer != null || lsp.parentLayout == null) {
                    continue;
                }

                ShapeLayout pl = lsp.parentLayout;

                // The spacer's children list must be non-empty.
                float child1 = lsp.children.get(0).getYOffset();
                float child2 = lsp.children.get(lsp.children.size() - 1).getYOffset();

                float offset = (child1 + child2) * 0.5f;

                if (layoutDir == LayoutDirection.ldDown) {
                    pl.moveTo(pl.mAimPos.getXValue(), pl.mAimPos.getYValue() - offset);
                } else {
                    pl.moveTo(pl.mAimPos.getXValue(), pl.mAimPos.getYValue() + offset);
                }

                top = Math.min(pl.mAimPos.getYValue() - pl.mBaseY, top);
                bottom = Math.max(pl.mAimPos.getYValue() + (pl.mHeight - pl.mBaseY), bottom);
            }

            // Makes the extent on the stacking side reach at least firstSub's far edge plus the
            // heights of all entries after it in subLys.
            if (layoutDir == LayoutDirection.ldDown) {
                float bottom2 = 0;
                if (firstSub.mShape.isCollapsible()) {
                    bottom2 = firstSub.mAimPos.getYValue()
                            + (firstSub.mHeight - firstSub.mBaseY) + firstSub.mShape.getHeight() * 0.5f;
                } else {
                    bottom2 = firstSub.mAimPos.getYValue()
                            + (firstSub.mHeight - firstSub.mBaseY);
                }
                int start = subLys.indexOf(firstSub);

                if (firstSub != subLys.get(subLys.size() - 1)) {
                    for (int i = start + 1; i < subLys.size(); ++i) {
                        bottom2 += subLys.get(i).mHeight;
                    }
                }
                bottom = Math.max(bottom2, bottom);
            } else {
                float top2 = 0;
                if (firstSub.mShape.isCollapsible()) {
                    top2 = firstSub.mAimPos.getYValue() + firstSub.mShape.getHeight() * 0.5f
                            - firstSub.mBaseY;
                } else {
                    top2 = firstSub.mAimPos.getYValue() - firstSub.mBaseY;
                }
                int start = subLys.indexOf(firstSub);

                if (firstSub != subLys.get(subLys.size() - 1)) {
                    for (int i = start + 1; i < subLys.size(); ++i) {
                        top2 -= subLys.get(i).mHeight;
                    }
                }

                top = Math.min(top2, top);
            }

            // update layout rect
            mBaseX = Math.max(mBaseX, mAimPos.getXValue() - left);
            mWidth = Math.max(mWidth, right - left);

            if (layoutDir == LayoutDirection.ldUp) {
                if (mShape.isCollapsible()) {
                    mBaseY = mAimPos.getYValue() + mShape.getHeight() * 0.5f - top;
                } else
                    mBaseY = mAimPos.getYValue() - top;
            }

            mHeight = bottom - top;
        }
    }
}
