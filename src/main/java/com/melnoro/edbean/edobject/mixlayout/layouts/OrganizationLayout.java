/*
 * Places a topic's sub-topics in a horizontal row above the topic, below it, or split between both
 * sides, and draws the connectors that join them. initShape sets the spacing and the layout
 * direction from the layout mode. splitSubShapes divides the children by side, and adjustSubShape
 * makes each child's own layout face that side. For OLyt_TopBottom the chosen side travels between
 * those two methods as a child priority, 2 for up and 3 for down. updateSubLayoutPosition lays out
 * each side's row with calcStartPosition and calcSpacePosition, then grows this layout's mWidth,
 * mHeight, mBaseX and mBaseY. calcConnectPoint, calcConnectPath and doFindAdsorbedShape use the
 * placed positions to draw connector lines and to find where a dragged shape should snap.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.geometry.PathData;
import j.h.c.h.layout.LayoutCategory;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeMetrics;
import j.h.c.h.layout.ShapeState;
import app.format.types.ElementId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static j.h.c.h.layout.ShapeLayout.LayoutDirection.ldDown;
import static j.h.c.h.layout.ShapeLayout.LayoutDirection.ldUp;
import static j.h.c.h.layout.ShapeLayout.LayoutDirection.ldUpAndDown;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_Auto;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_Bottom;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_LeftTree;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_LeftTreeUp;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_RightTree;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_RightTreeUp;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_TimeBottom;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_TimeTop;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_Top;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_TopBottom;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_Tree;
import static com.melnoro.edbean.edobject.Enum.LayoutMode.OLyt_TreeUp;

/**
 * Every switch in this class acts only on OLyt_Top, OLyt_Bottom and OLyt_TopBottom. With any other
 * mode those methods leave their outputs unchanged, or in doFindAdsorbedShape default to the upper
 * side.
 */
public class OrganizationLayout extends HorizontalLayout {

    /**
     * Holds the categories that a child's locked layout may keep when it is flipped by
     * adjustSubLayout. supportLayoutCategory returns this same set instance for every direction.
     */
    private static Set<LayoutCategory> s_layoutCategories;

    static {
        s_layoutCategories = new HashSet<>(Arrays.asList(
                LayoutCategory.elcLogic,
                LayoutCategory.elcTree,
                LayoutCategory.elcOrganization,
                LayoutCategory.elcTimeLine,
                LayoutCategory.elcFishBone,
                LayoutCategory.elcTreeTable));
    }

    public OrganizationLayout(LayoutMode layout) {
        super(layout);
    }

    /**
     * Turns a child layout toward the given side. For ldUp, downward tree, time and bottom modes
     * map to their upward forms, and both OLyt_Bottom and OLyt_TopBottom become OLyt_Top. Any mode
     * that is not matched is returned unchanged.
     */
    private static LayoutMode adjustLayout(LayoutDirection dir, LayoutMode layout) {
        LayoutMode newLayout;

        if (dir == ldUp) {
            switch (layout) {
                case OLyt_RightTree:
                    newLayout = OLyt_RightTreeUp;
                    break;
                case OLyt_LeftTree:
                    newLayout = OLyt_LeftTreeUp;
                    break;
                case OLyt_Bottom:
                case OLyt_TopBottom:
                    newLayout = OLyt_Top;
                    break;
                case OLyt_Tree:
                    newLayout = OLyt_TreeUp;
                    break;
                case OLyt_TimeBottom:
                    newLayout = OLyt_TimeTop;
                    break;
                default:
                    newLayout = layout;
                    break;
            }
        } else {
            // 按枚举序号映射到向下的布局
            switch (layout.ordinal()) {
                case 1:
                case 22:
                    newLayout = OLyt_Bottom;
                    break;
                case 13:
                    newLayout = OLyt_LeftTree;
                    break;
                case 14:
                    newLayout = OLyt_RightTree;
                    break;
                case 12:
                    newLayout = OLyt_Tree;
                    break;
                case 37:
                    newLayout = OLyt_TimeBottom;
                    break;
                default:
                    newLayout = layout;
                    break;
            }
        }

        return newLayout;
    }

    /**
     * Does nothing for a null child. A locked layout outside s_layoutCategories is replaced by
     * plain OLyt_Top or OLyt_Bottom, a supported one is flipped through adjustLayout, and an
     * OLyt_Auto child gets plain OLyt_Top or OLyt_Bottom.
     */
    private void adjustSubLayout(LayoutDirection direction, Topic subShape) {
        if (subShape == null) {
            return;
        }

        if (subShape.getLockedLayout() != OLyt_Auto) {
            LayoutMode subLayout = subShape.getLockedLayout();
            LayoutCategory category = LayoutManager.categoryOf(subLayout);

            if (!s_layoutCategories.contains(category)) {
                subLayout = direction == ldUp ? OLyt_Top : OLyt_Bottom;
                subShape.setLayoutWithDefault(subLayout, false);
            } else {
                subShape.setLayoutWithDefault(adjustLayout(direction, subLayout), false);
            }
        } else {
            subShape.setLayoutWithDefault(direction == ldUp ? OLyt_Top : OLyt_Bottom, false);
        }

        // Runs for every non-null child, after its layout is chosen, whichever branch above was
        // taken.
        subShape.setLayoutModes(direction == ldUp ? LayoutManager.topSideModes : LayoutManager.bottomSideModes);
        // Priority 2 marks the upper side and 3 the lower side. splitSubShapes writes the same
        // encoding and adjustSubShape reads it for OLyt_TopBottom.
        subShape.setPriority(direction == ldUp ? 2 : 3);
    }

    @Override
    public void adjustSubShape(Topic subShape) {
        switch (getType()) {
            case OLyt_Top:
                adjustSubLayout(ldUp, subShape);
                break;
            case OLyt_Bottom:
                adjustSubLayout(ldDown, subShape);
                break;
            case OLyt_TopBottom:
                // A child whose priority is anything other than 2, including one that was never
                // split, is treated as belonging below.
                if (subShape.getPriority() == 2) {
                    adjustSubLayout(ldUp, subShape);
                } else {
                    adjustSubLayout(ldDown, subShape);
                }
                break;
        }
    }

    @Override
    public PathData calcConnectPath(Topic shape, MindMapConnector lineParam, int styleIndex) {
        ElementId shapeId = mShape.getShapeType();
        LayoutMode layout = mShape.getLayout();
        int index = -1;

        // Finds the child by reference equality. A child that is not in mItems falls back to index
        // 0 and is drawn as the first child.
        for (int i = 0; i < mItems.size(); i++) {
            ShapeLayout shapeLayout = mItems.get(i);

            if (shapeLayout.mShape == shape) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            index = 0;
        }

        // 上下布局时最后一个子主题按首个子主题处理
        if (layout == OLyt_TopBottom && index == mShape.getSubCount() - 1) {
            index = 0;
        }

        boolean first = index == 0;

        PointF beginPt = lineParam.getBeginPt();
        PointF endPt = lineParam.getEndPt();
        RectF boundOfSub = mShape.getLocalBounds(true);
        // Gives the extra extent of the bounds including sub-topics over the topic's own size,
        // clamped at zero. subDeltaHeight moves the elbow past that extra height, but only when
        // the line runs downward.
        float subDeltaWidth = Math.max(boundOfSub.width() - mShape.getWidth(), 0);
        float subDeltaHeight = Math.max(boundOfSub.height() - mShape.getHeight(), 0);
        // Holds the vertical gap endPt.y - beginPt.y. It is positive when the end lies below the
        // begin point, since y grows downward in Android coordinates.
        float delX = endPt.y - beginPt.y;
        int alignSign = 0;

        if (mShape.hasActiveItem() && subDeltaWidth > 0) {
            if (mShape.getLocalBounds(true).left == boundOfSub.left) {
                alignSign = endPt.x < boundOfSub.left ? -1 : endPt.x == boundOfSub.left ? 0 : 1;
            } else {
                alignSign = endPt.x > boundOfSub.left ? 1 : endPt.x == boundOfSub.left ? 0 : -1;
            }
        }

        // sub is true when the end lies more than 0.1 below the begin point. Elbows then step down
        // by OFFSET plus any extra height; otherwise they step up by OFFSET.
        boolean sub = delX > 0.1f;
        final float OFFSET = 11;
        PathData pathData = new PathData();

        // A styleIndex that matches no case leaves pathData empty, and that empty path is
        // returned.
        switch (styleIndex) {
            // Draws a vertical stem, then a straight line to the end, and ignores first. Example:
            // begin (100,50), end (160,120) and no extra height give a stem to (100,61), then a
            // line to (160,120).
            case 0: {
                if (shapeId == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPt);
                    PointF p1 = new PointF(beginPt.x, beginPt.y);

                    if (subDeltaHeight > 0.1f && sub) {
                        p1.y += subDeltaHeight;
                    }

                    p1.y += sub ? OFFSET : -OFFSET;
                    pathData.lineTo(p1);
                } else {
                    PointF p1 = new PointF(beginPt.x, beginPt.y);
                    pathData.moveTo(beginPt);

                    if (subDeltaHeight > 0.1f && sub) {
                        p1.y += subDeltaHeight;
                    }

                    p1.y += sub ? OFFSET : -OFFSET;
                    pathData.lineTo(p1);
                }

                pathData.lineTo(endPt);

                break;
            }
            case 9:
            case 1: // 折线接贝塞尔曲线
            {
                PointF p1 = new PointF(beginPt.x, beginPt.y);
                if (shapeId == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPt);
                    if (subDeltaHeight > 0.1f && sub) {
                        p1.y += subDeltaHeight;
                    }

                    p1.y += sub ? OFFSET : -OFFSET;
                    pathData.lineTo(p1);
                } else {
                    if (subDeltaHeight > 0.1f && sub) {
                        p1.y += subDeltaHeight;
                    }
                    p1.y += sub ? OFFSET : -OFFSET;

                    if (first) {
                        pathData.moveTo(beginPt);
                        pathData.lineTo(p1);
                    } else {
                        pathData.moveTo(p1);
                    }
                }

                // ctP1 moves half the horizontal distance from p1 and ctP2 moves half the vertical
                // distance back from the end. The curve therefore leaves p1 horizontally and
                // arrives at the end vertically. Example: p1 (100,61), end (160,120) gives ctP1
                // (130,61) and ctP2 (160,90.5).
                PointF ctP1 = new PointF(p1.x, p1.y);
                PointF ctP2 = new PointF(endPt.x, endPt.y);

                float calDx = endPt.x - p1.x;
                float calDy = endPt.y - p1.y;

                ctP1.x += calDx * 0.5f;
                ctP2.y -= calDy * 0.5f;

                pathData.cubicTo(ctP1, ctP2, endPt);
                break;
            }
            case 2: { // 贝塞尔曲线
                // Unlike the other elbow styles, there is no OFFSET step here. The path only drops
                // by subDeltaHeight, and only when the line runs downward.
                PointF p1 = new PointF(beginPt.x, beginPt.y);
                pathData.moveTo(beginPt);

                if (subDeltaHeight > 0.1f && sub) {
                    p1.y += subDeltaHeight;
                    pathData.lineTo(p1);
                }

                PointF ctP1 = new PointF(p1.x, p1.y);
                PointF ctP2 = new PointF(endPt.x, endPt.y);

                float calDx = endPt.x - p1.x;
                float calDy = endPt.y - p1.y;

                float d0 = 0.4f;
                float d1 = 1.0f;

                // d0 and d1 set how far each control point moves vertically, based on the
                // horizontal-to-vertical ratio. With a vertical gap of 1 or less, or a ratio under
                // 0.1, the weights are 0.4 and 0.3; with a ratio of 4 or more they are 0.7 and
                // 1.0. A ratio of 2 gives vRad ≈ 0.785 and sin ≈ 0.707, so d0 ≈ 0.612 and d1 ≈
                // 0.795. The blend tends toward the end-range values as the ratio nears 0.1 or 4.
                if (Math.abs(calDy) > 1.0f) {
                    float calV = Math.abs(calDx / calDy);

                    if (calV >= 4.0f) {
                        d0 = 0.7f;
                    } else if (calV < 0.1f) {
                        d1 = 0.3f;
                    } else {
                        float vRad = calV * 0.39269876f;

                        d0 = 0.4f + (float) Math.sin(vRad) * 0.3f;
                        d1 = 0.3f + (float) Math.sin(vRad) * 0.7f;
                    }
                } else {
                    d1 = 0.3f;
                }

                // Both control points move only vertically, so ctP1 keeps p1.x and ctP2 keeps
                // endPt.x.
                ctP1.y += calDy * d0;
                ctP2.y -= calDy * d1;

                pathData.cubicTo(ctP1, ctP2, endPt);
                break;
            }


            case 8:
            case 3: { // 弯曲的折线
                // Draws an elbow, a horizontal run at the elbow height to endPt.x, then a vertical
                // drop into the end. The elbow gets an extra 30% of the remaining vertical gap,
                // capped at 10 for the main idea and 5 otherwise. Example, main idea going down
                // from y 50 to y 150: p1.y = 61, then the 26.7 extra is capped to 10, giving 71.
                PointF p1 = new PointF(beginPt.x, beginPt.y);

                if (shapeId == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPt);
                    p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;

                    float yLen = Math.min(10, Math.abs(endPt.y - p1.y) * 0.3f);

                    p1.y += sub ? yLen : -yLen;

                    pathData.lineTo(p1);
                    pathData.lineTo(endPt.x, p1.y);
                } else {
                    p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;
                    float yLen = Math.min(5, Math.abs(endPt.y - p1.y) * 0.3f);
                    p1.y += sub ? yLen : -yLen;

                    if (first) {
                        pathData.moveTo(beginPt);
                        pathData.lineTo(p1);
                    } else {
                        pathData.moveTo(p1);
                    }

                    pathData.lineTo(endPt.x, p1.y);

                }

                pathData.lineTo(endPt);
                break;
            }

            case 4: { // 圆角折线
                // Uses the same elbow as style 3, but rounds the corner at (endPt.x, p1.y) with a
                // radius of up to R = 6, shrunk to fit short legs.
                PointF p1 = new PointF(beginPt.x, beginPt.y);
                PointF ctP1 = new PointF();
                PointF ctP2 = new PointF();

                if (shapeId == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPt);
                    p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;

                    float yLen = Math.min(10, Math.abs(endPt.y - p1.y) * 0.3f);

                    p1.y += sub ? yLen : -yLen;
                    pathData.lineTo(p1);
                } else {
                    p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;
                    float yLen = Math.min(5, Math.abs(endPt.y - p1.y) * 0.3f);

                    p1.y += sub ? yLen : -yLen;

                    if (!first) {
                        pathData.moveTo(p1);
                    } else {
                        pathData.moveTo(beginPt);
                        pathData.lineTo(p1);
                    }
                }

                float dL = Math.abs(endPt.x - p1.x);
                float dH = Math.abs(endPt.y - p1.y);
                final float R = 6;
                float dRL = Math.min(R, dL);
                float dRH = Math.min(R, dH);

                // dRL and dRH are signed to point from the corner back toward p1 and on toward the
                // end. This keeps the corner geometry correct whether the end lies left or right
                // of, and above or below, the elbow.
                if (endPt.x < p1.x) {
                    dRL *= -1;
                }

                if (endPt.y < p1.y) {
                    dRH *= -1;
                }

                // A straight run is added only when it has length. With the end to the right and a
                // horizontal gap of 6 or less, dRL equals dL and the corner curve starts directly
                // at p1.
                if (dRL < dL) {
                    pathData.lineTo(endPt.x - dRL, p1.y);
                }

                // Each control point sits 0.448 of the clipped radius back from the corner along
                // its own leg, so the curve meets both straight segments tangentially.
                ctP1.x = endPt.x - dRL * 0.448f;
                ctP1.y = p1.y;

                ctP2.x = endPt.x;
                ctP2.y = p1.y + dRH * 0.448f;

                // When the vertical leg is longer than the radius, the curve ends dRH past the
                // corner and a straight line finishes the path. Otherwise the curve runs all the
                // way to endPt.
                if (dRH < dH) {
                    pathData.cubicTo(ctP1, ctP2, new PointF(endPt.x, p1.y + dRH));
                    pathData.lineTo(endPt);
                } else {
                    pathData.cubicTo(ctP1, ctP2, endPt);
                }

                break;
            }

            case 5: { // 向上和向下贝塞尔曲线
                // Uses the OFFSET elbow, then a cubic whose first control point moves 30% of the
                // horizontal gap and whose second moves 20% of the vertical gap back from the end.
                PointF p1 = new PointF(beginPt.x, beginPt.y);

                if (shapeId == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPt);
                    p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;
                    pathData.lineTo(p1);
                } else if (first) {
                    pathData.moveTo(beginPt);
                    p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;
                    pathData.lineTo(p1);
                } else {
                    p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;
                    pathData.moveTo(p1);
                }

                PointF ctP1 = new PointF(p1.x, p1.y);
                PointF ctP2 = new PointF(endPt.x, endPt.y);

                float calDx = endPt.x - p1.x;
                float calDy = endPt.y - p1.y;

                ctP1.x += calDx * 0.3f;
                ctP2.y -= calDy * 0.2f;

                pathData.cubicTo(ctP1, ctP2, endPt);
                break;
            }

            case 10: { // 先画竖线再接贝塞尔曲线
                // Always draws the stem from beginPt, regardless of first or the shape type. The
                // curve's control weights follow the same ratio rule as style 2.
                pathData.moveTo(beginPt);
                PointF p1 = new PointF(beginPt.x, beginPt.y);
                p1.y += sub ? OFFSET + subDeltaHeight : -OFFSET;
                pathData.lineTo(p1);

                PointF ctP1 = new PointF(p1.x, p1.y);
                PointF ctP2 = new PointF(endPt.x, endPt.y);

                float calDx = endPt.x - p1.x;
                float calDy = endPt.y - p1.y;

                float d0 = 0.4f;
                float d1 = 1.0f;

                if (Math.abs(calDy) > 1.0f) {
                    float calV = Math.abs(calDx / calDy);

                    if (calV >= 4.0f) {
                        d0 = 0.7f;
                    } else if (calV < 0.1f) {
                        d1 = 0.3f;
                    } else {
                        float vRad = calV * 0.39269876f;

                        d0 = 0.4f + (float) Math.sin(vRad) * 0.3f;
                        d1 = 0.3f + (float) Math.sin(vRad) * 0.7f;
                    }
                } else {
                    d1 = 0.3f;
                }

                ctP1.y += calDy * d0;
                ctP2.y -= calDy * d1;

                pathData.cubicTo(ctP1, ctP2, endPt);
                break;
            }


            case 6:
            case 11: { // 折线，样式 11 末端为圆角
                // For the main idea, the first leg is 20% of the signed vertical gap plus the
                // extra height when going down, so it follows the line's direction without testing
                // sub. Other shapes step 30% of the gap, capped at 11, plus the extra height when
                // going down.
                PointF p1 = new PointF(beginPt.x, beginPt.y);
                float yLen = 0.0f;

                if (shapeId == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPt);
                    float h = (sub ? subDeltaHeight : 0.0f);
                    yLen = h + (endPt.y - p1.y) * 0.2f; // 两端纵向距离的 20%，向下时再加上高度差

                    p1.y = beginPt.y + yLen;
                    pathData.lineTo(p1);
                } else {
                    yLen = Math.abs((endPt.y - p1.y) * 0.3f);

                    if (subDeltaHeight > 0.1f && sub) {
                        p1.y += subDeltaHeight;
                    }

                    yLen = Math.min(yLen, 11);
                    p1.y += sub ? yLen : -yLen;

                    if (first) {
                        pathData.moveTo(beginPt);
                        pathData.lineTo(p1);
                    } else {
                        pathData.moveTo(p1);
                    }

                }

                PointF p2 = new PointF(endPt.x, endPt.y);
                // p2 lies on the end's vertical line, 36% of the remaining gap short of the end;
                // that distance is clamped to [12, 24] for the main idea and capped at 11
                // otherwise. Example, main idea from y 50 to y 150 with 10 extra height: p1.y =
                // 80, and 25.2 is clamped to 24, so p2.y = 126.
                yLen = Math.abs((endPt.y - p1.y) * 0.36f);

                if (shapeId == ElementId.ID4_MainIdea) {
                    yLen = Math.min(24.0f, Math.max(12.0f, yLen));
                    p2.y -= sub ? yLen : -yLen;
                } else {
                    yLen = Math.min(yLen, 11);
                    p2.y -= sub ? yLen : -yLen;
                }

                // Style 6 draws p1 to p2 as a diagonal and then drops into the end. Because p2.x
                // equals endPt.x, style 11 adds no horizontal run: its cubic goes from p1 toward
                // p2, with both control points on the end's vertical line.
                if (styleIndex == 6) {
                    pathData.lineTo(p2);
                    pathData.lineTo(endPt);
                } else {
                    float dL = Math.abs(endPt.x - p2.x);
                    float dH = Math.abs(endPt.y - p2.y);
                    final float R = 6;
                    float dRL = Math.min(R, dL);
                    float dRH = Math.min(R, dH);
                    PointF ctP1 = new PointF();
                    PointF ctP2 = new PointF();

                    if (endPt.x < p2.x) {
                        dRL *= -1;
                    }

                    if (endPt.y < p2.y) {
                        dRH *= -1;
                    }

                    if (dRL < dL) {
                        pathData.lineTo(endPt.x - dRL, p2.y);
                    }

                    ctP1.x = endPt.x - dRL * 0.448f;
                    ctP1.y = p2.y;

                    ctP2.x = endPt.x;
                    ctP2.y = p2.y + dRH * 0.448f;

                    if (dRH < dH) {
                        pathData.cubicTo(ctP1, ctP2, new PointF(endPt.x, p2.y + dRH));
                        pathData.lineTo(endPt);
                    } else {
                        pathData.cubicTo(ctP1, ctP2, endPt);
                    }
                }

                break;
            }


            case 7: { // 直线
                pathData.moveTo(beginPt);
                pathData.lineTo(endPt);
                break;
            }
        }

        return pathData;
    }

    @Override
    public void calcConnectPoint(Topic shape, PointF beginPt, PointF endPt) {
        RectF orgBound = shape.getBounds(true);
        RectF boundOfSub = mShape.getBounds(true);

        // For a callout, the parent bound is rebuilt around its position as a centre using only
        // its own width and height. This leaves any sub-topic extent out of the begin point.
        if (mShape.getShapeType() == ElementId.ID4_Callout) {
            PointF org = new PointF(
                    mShape.getPositionData().getXValue() - mShape.getWidth() * 0.5f,
                    mShape.getPositionData().getYValue() - mShape.getHeight() * 0.5f);

            boundOfSub = new RectF(org.x, org.y, org.x + mShape.getWidth(), org.y + mShape.getHeight());
        }

        // A child in tree-table mode takes its bound from its own layout's shapeBound when the
        // manager can find that layout.
        if (LayoutConstants.isTreeTableMode(shape.getLayout())) {
            ShapeLayout layout = getLayoutManager().findLayoutOf(shape);

            if (layout != null) {
                orgBound = layout.shapeBound(shape);
            }
        }

        switch (mType) {
            case OLyt_Bottom:
                beginPt.set(mShape.getPositionData().getXValue(), boundOfSub.bottom);
                endPt.set(shape.getPositionData().getXValue(), orgBound.top);
                break;
            case OLyt_Top:
                beginPt.set(mShape.getPositionData().getXValue(), boundOfSub.top);
                endPt.set(shape.getPositionData().getXValue(), orgBound.bottom);
                break;
            case OLyt_TopBottom:
                // For OLyt_TopBottom, the side is chosen by comparing the centre y positions. A
                // child that is exactly level with its parent counts as below.
                if (shape.getPositionData().getYValue() < mShape.getPositionData().getYValue()) {
                    beginPt.set(mShape.getPositionData().getXValue(), boundOfSub.top);
                    endPt.set(shape.getPositionData().getXValue(), orgBound.bottom);
                } else {
                    beginPt.set(mShape.getPositionData().getXValue(), boundOfSub.bottom);
                    endPt.set(shape.getPositionData().getXValue(), orgBound.top);
                }
                break;
        }
    }

    /**
     * Sets the aim positions of everything this layout's own loop does not place. This covers
     * entries before the first real sub layout, and spacers after it. Lists with fewer than three
     * entries are skipped.
     */
    public void calcSpacePosition(LayoutDirection direction, PointF position, List<ShapeLayout> items) {
        if (items.size() < 3) {
            return;
        }

        int begin = ShapeLayout.firstSubLayout(items).second;
        int end = ShapeLayout.lastSubLayout(items).second;
        float baseOffset = 0.0f;

        // Walks left from the first real item, stacking each earlier entry so its right edge
        // touches the next one. Example: position.x 200, begin mBaseX 20, and an earlier entry of
        // width 50 with mBaseX 10 gives x = 200 - 20 - 40 = 140. Its right edge is then at 180,
        // the first item's left edge.
        for (int i = begin; i >= 0; i--) {
            ShapeLayout item = items.get(i);

            if (i == begin) {
                baseOffset = item.mBaseX;
            } else {
                item.mAimPos.setXValue(position.x - baseOffset - (item.mWidth - item.mBaseX));

                // Going up, the entry's bottom edge lands on position.y; going down, its top edge
                // does.
                if (direction == ldUp) {
                    item.mAimPos.setYValue(position.y - (item.mHeight - item.mBaseY));
                } else {
                    item.mAimPos.setYValue(position.y + item.mBaseY);
                }

                baseOffset += item.mWidth;
            }
        }

        float measurePos = position.x;
        float measureY = position.y;

        // Mirrors the cursor that updateSubLayoutPosition advances. The first item moves the
        // cursor past its right part, plus spacing unless it is also the last. Spacers are placed
        // at the cursor without spacing. Real items only move the cursor, because they are
        // positioned later.
        for (int i = begin; i < items.size(); i++) {
            ShapeLayout itemLayout = items.get(i);
            float curStep = 0.0f;

            if (i == begin) {
                measurePos += i == end ? (itemLayout.mWidth - itemLayout.mBaseX) : (itemLayout.mWidth - itemLayout.mBaseX + mHorizontalSpace);
            } else {
                if (itemLayout.isLayoutSpacer()) {
                    if (direction == ldUp) {
                        itemLayout.mAimPos.setYValue(measureY - (itemLayout.mHeight - itemLayout.mBaseY));
                    } else {
                        itemLayout.mAimPos.setYValue(measureY + itemLayout.mBaseY);
                    }

                    itemLayout.mAimPos.setXValue(measurePos + itemLayout.mBaseX);
                    curStep = itemLayout.mWidth;
                } else {
                    curStep = i == end ? itemLayout.mWidth : itemLayout.mWidth + mHorizontalSpace;
                }

                measurePos += curStep;
            }
        }
    }

    /**
     * Returns the anchor for the first real item and the row's y baseline. The row is centred on
     * this layout's aim x, and the baseline sits one vertical gap beyond the outline.
     */
    public PointF calcStartPosition(LayoutDirection aSide, List<ShapeLayout> items) {
        PointF aim = new PointF();

        Pair<ShapeLayout, Integer> firstItem = ShapeLayout.firstSubLayout(items);
        Pair<ShapeLayout, Integer> lastItem = ShapeLayout.lastSubLayout(items);
        float subWidth = 0.0f;
        int begin = firstItem.second;
        int end = lastItem.second;
        // When align is false, subWidth measures the distance from the first item's anchor to the
        // last item's anchor. When it is true, it measures the row's full outer width.
        boolean align = getLayoutManager().getSpacing() == 1;

        for (int i = begin; i <= end; i++) {
            ShapeLayout shapeLayout = items.get(i);
            float offVal = 0.0f;

            if (i == begin) {
                if (!align) {
                    subWidth += shapeLayout.mWidth - shapeLayout.mBaseX + mHorizontalSpace;
                    continue;
                } else {
                    offVal += shapeLayout.mWidth + mHorizontalSpace;
                }
            } else if (i == end) {
                offVal += align ? shapeLayout.mWidth : shapeLayout.mBaseX;
            } else {
                if (shapeLayout.isLayoutSpacer()) {
                    offVal += shapeLayout.mWidth;
                } else {
                    offVal += shapeLayout.mWidth + mHorizontalSpace;
                }
            }

            subWidth += offVal;
        }

        subWidth = begin == end ? subWidth - mHorizontalSpace : subWidth;

        // Example with align false and two items, each of width 40 with mBaseX 20 and spacing 10:
        // subWidth = 30 + 20 = 50, so aim.x = cx - 25. The second anchor then lands at cx + 25. A
        // single item is simply placed at the parent's x.
        if (end > begin) {
            if (align) {
                aim.x = mAimPos.getXValue() - subWidth * 0.5f + firstItem.first.mBaseX;
            } else {
                aim.x = mAimPos.getXValue() - subWidth * 0.5f;
            }
        } else {
            aim.x = mAimPos.getXValue();
        }

        if (aSide == ldUp) {
            aim.y = mOutline.top - mVerticalSpace;
        } else {
            aim.y = mOutline.bottom + mVerticalSpace;
        }

        return aim;
    }

    @Override
    public boolean doFindAdsorbedShape(PointF p, ShapeState shapeState) {
        float pos_x = 0.0f, pos_y = 0.0f;
        boolean found = false;
        LayoutDirection side = ldUp;

        switch (mType) {
            case OLyt_TopBottom:
                side = (p.y < mAimPos.getYValue()) ? ldUp : ldDown;
                break;
            case OLyt_Top:
                side = ldUp;
                break;
            case OLyt_Bottom:
                side = ldDown;
                break;
        }

        if (!mItems.isEmpty()) {
            List<ShapeLayout> filterGroup = new ArrayList<>();

            for (ShapeLayout it : mItems) {
                if (it == null || it.isLayoutSpacer()) {
                    continue;
                }

                // Items exactly level with this layout's anchor are not counted on either side.
                if ((side == ldUp && it.mAimPos.getYValue() < mAimPos.getYValue())
                        || side == ldDown && it.mAimPos.getYValue() > mAimPos.getYValue()) {
                    filterGroup.add(it);
                }
            }

            Set<Topic> selectedTable = new HashSet<>();
            LayoutManager.collectShapes(shapeState.style, selectedTable);

            // First pass: if the pointer lies vertically between an item and the parent, and that
            // item is among the collected shapes, the drop takes that item's x. It does so only
            // when the pointer is between the neighbouring items' x positions.
            for (int aIndex = 0; aIndex < filterGroup.size(); aIndex++) {
                ShapeLayout shapeItem = filterGroup.get(aIndex);

                if (!found) {
                    if ((side == ldUp && p.y >= shapeItem.mOutline.top && p.y <= mAimPos.getYValue())
                            || (side == ldDown && p.y <= shapeItem.mOutline.bottom && p.y >= mAimPos.getYValue())) {
                        if (side == ldUp) {
                            pos_y = shapeItem.mOutline.bottom - shapeState.bounds.height() * 0.5f;
                        } else {
                            pos_y = shapeItem.mOutline.top + shapeState.bounds.height() * 0.5f;
                        }

                        if (selectedTable.contains(shapeItem.mShape)) {
                            float pPrev = shapeItem.mAimPos.getXValue() - shapeItem.mBaseX - mHorizontalSpace;

                            if (aIndex - 1 >= 0) {
                                pPrev = filterGroup.get(aIndex - 1).mAimPos.getXValue();
                            }

                            float pNext = shapeItem.mAimPos.getXValue() + shapeItem.mWidth - shapeItem.mBaseX + mHorizontalSpace;

                            if (aIndex + 1 < filterGroup.size()) {
                                pNext = filterGroup.get(aIndex + 1).mAimPos.getXValue();
                            }

                            if (p.x > pPrev && p.x < pNext) {
                                pos_x = shapeItem.mAimPos.getXValue();
                                shapeState.order = mShape.getPrevSibling(shapeItem.mShape.getId());
                                found = true;
                            }
                        }
                    }
                }
            }

            // When OLyt_TopBottom has no items on the chosen side, the drop goes just above the
            // outline and after the last sub-topic.
            if (filterGroup.isEmpty() && mType == OLyt_TopBottom) {
                pos_x = mAimPos.getXValue();
                pos_y = mOutline.top - mVerticalSpace - shapeState.bounds.height() * 0.5f;
                shapeState.order = mShape.findLastSub(false).getId();
                found = true;
            } else if (!found) {
                // Fallback pass: a pointer left of an item snaps to the midpoint with the previous
                // item, or, for the first item, to one slot width further left. A pointer right of
                // an item snaps to the midpoint with the next item, or past the last one. Pointers
                // beyond those reaches try the next item.
                for (int aIndex = 0; aIndex < filterGroup.size(); aIndex++) {
                    ShapeLayout shapeItem = filterGroup.get(aIndex);

                    if (side == ldUp) {
                        if (p.y < shapeItem.mAimPos.getYValue() || p.y > mAimPos.getYValue()) {
                            continue;
                        }
                    } else {
                        if (p.y > shapeItem.mAimPos.getYValue() || p.y < mAimPos.getYValue()) {
                            continue;
                        }
                    }

                    if (side == ldUp) {
                        pos_y = shapeItem.mOutline.bottom - shapeState.bounds.height() * 0.5f;
                    } else {
                        pos_y = shapeItem.mOutline.top + shapeState.bounds.height() * 0.5f;
                    }

                    if (p.x < shapeItem.mAimPos.getXValue()) {
                        if (aIndex - 1 >= 0) {
                            if (p.x > filterGroup.get(aIndex - 1).mAimPos.getXValue()) {
                                pos_x = (shapeItem.mAimPos.getXValue() + filterGroup.get(aIndex - 1).mAimPos.getXValue()) * 0.5f;
                                shapeState.order = mShape.getPrevSibling(shapeItem.mShape.getId());
                            } else {
                                continue;
                            }
                        } else {
                            if (p.x > shapeItem.mAimPos.getXValue() - shapeItem.mBaseX - mVerticalSpace - shapeState.bounds.width()) {
                                pos_x = shapeItem.mAimPos.getXValue() - shapeItem.mBaseX - mHorizontalSpace - shapeState.bounds.width() * 0.5f;
                                shapeState.order = mShape.getPrevSibling(shapeItem.mShape.getId());

                                // On the upper side of OLyt_TopBottom, if getTopicAt yields a
                                // collected shape, order is taken from that shape's previous
                                // sibling instead.
                                if (side == ldUp && mType == OLyt_TopBottom) {
                                    Shape shape = mShape.getTopicAt(shapeItem.mShape.getId(), false);

                                    if (shape != null && selectedTable.contains(shape)) {
                                        shapeState.order = mShape.getPrevSibling(shape.getId());
                                    }
                                }
                            } else {
                                continue;
                            }
                        }

                        found = true;
                        break;
                    } else {
                        if (aIndex + 1 < filterGroup.size()) {
                            if (p.x < filterGroup.get(aIndex + 1).mAimPos.getXValue()) {
                                pos_x = (shapeItem.mAimPos.getXValue() + filterGroup.get(aIndex + 1).mAimPos.getXValue()) * 0.5f;
                                shapeState.order = filterGroup.get(aIndex).mShape.getId();
                            } else {
                                continue;
                            }
                        } else {
                            if (p.x < shapeItem.mAimPos.getXValue() + shapeItem.mWidth - shapeItem.mBaseX + mHorizontalSpace + shapeState.bounds.width()) {
                                pos_x = shapeItem.mAimPos.getXValue() + shapeItem.mWidth - shapeItem.mBaseX + mHorizontalSpace + shapeState.bounds.width() * 0.5f;
                                shapeState.order = filterGroup.get(aIndex).mShape.getId();
                            } else {
                                continue;
                            }
                        }

                        found = true;
                        break;
                    }
                }
            }
        } else {
            // A layout with no items snaps the drop straight above or below its outline at its own
            // x, with order 0.
            pos_x = mAimPos.getXValue();

            if (side == ldUp) {
                pos_y = mOutline.top - mVerticalSpace - shapeState.bounds.height() * 0.5f;
            } else {
                pos_y = mOutline.bottom + mVerticalSpace + shapeState.bounds.height() * 0.5f;
            }

            shapeState.order = 0;
            found = true;
        }

        // rotation is filled with a distance score. It is 0 inside the outline, the distance to
        // the nearer outline edge when there are no items, and otherwise the straight-line
        // distance from the pointer to the snap point.
        if (found) {
            initAdsorbShape(new PointF(pos_x, pos_y), shapeState);

            if (mOutline.contains(p.x, p.y)) {
                shapeState.rotation = 0;
            } else if (mItems.isEmpty()) {
                if (p.y > mAimPos.getYValue()) {
                    shapeState.rotation = Math.abs(p.y - mOutline.bottom);
                } else {
                    shapeState.rotation = Math.abs(mOutline.top - p.y);
                }
            } else {
                shapeState.rotation = (float) (Math.sqrt(Math.pow(pos_x - p.x, 2) + Math.pow(pos_y - p.y, 2)));
            }
        }

        return found;
    }

    @Override
    public void initShape(Topic shape) {
        super.initShape(shape);

        DiagramPage page = shape.getDocument();

        // With no page, the spacing keeps whatever super.initShape set. A main idea uses hSpacing
        // horizontally and twice that vertically. Other topics use half of getLeftOffset(hSpacing)
        // horizontally.
        if (page != null) {
            if (shape.isMainIdea()) {
                setHorizontalSpace(page.hSpacing);
                setVerticalSpace(page.hSpacing * 2);
            } else {
                setHorizontalSpace(LayoutConstants.getLeftOffset(page.hSpacing) * 0.5f);
                setVerticalSpace(page.hSpacing * 2);

                Topic parent = shape.getSuperShape();

                // Under a time-horizontal parent, the vertical gap is at least 12. For example,
                // hSpacing 20 gives max(12, 18) = 18.
                if (parent != null && LayoutConstants.isTimeHorizontalMode(parent.getLayout())) {
                    setVerticalSpace(Math.max(12, page.hSpacing * 0.9f));
                } else {
                    setVerticalSpace(page.hSpacing * LayoutConstants.SCALE_ONE_HALF);
                }
            }
        }

        switch (shape.getLayout()) {
            case OLyt_Bottom:
                setLayoutDirection(ldDown);
                break;
            case OLyt_Top:
                setLayoutDirection(ldUp);
                break;
            case OLyt_TopBottom:
                setLayoutDirection(ldUpAndDown);
                break;
        }
    }

    @Override
    public void splitSubShapes(List<Topic> subShapes, Map<LayoutDirection, List<Topic>> result) {
        switch (getType()) {
            case OLyt_Top:
                result.put(ldUp, subShapes);
                break;
            case OLyt_Bottom:
                result.put(ldDown, subShapes);
                break;
            case OLyt_TopBottom:
                List<Topic> p1Items = new ArrayList<>();
                List<Topic> p2Items = new ArrayList<>();
                final int itemCount = subShapes.size();

                // p is about half, rounded up. For example, 4 children give round(2.1) = 2, 5 give
                // round(2.6) = 3, 1 gives 1, and 0 gives 0, so no entry is added.
                int p = Math.round(itemCount * 0.5f + 0.1f);
                boolean range = false;

                for (int i = 0; i < itemCount; i++) {
                    boolean tempRange = (i < p);

                    if (i > 0) {
                        // 与前一个相连的形状保持在同一侧
                        if (tempRange == range || !subShapes.get(i).isConnectedTo(subShapes.get(i - 1))) {
                            range = tempRange;
                        }
                    } else {
                        range = tempRange;
                    }

                    if (range) {
                        p2Items.add(subShapes.get(i));
                        subShapes.get(i).setPriority(3);
                    } else {
                        p1Items.add(subShapes.get(i));
                        subShapes.get(i).setPriority(2);
                    }
                }

                // Empty sides are never put into the map, so callers see only the directions that
                // actually have children.
                if (!p1Items.isEmpty()) {
                    result.put(ldUp, p1Items);
                }

                if (!p2Items.isEmpty()) {
                    result.put(ldDown, p2Items);
                }

                break;
        }
    }

    @Override
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection direction) {
        return s_layoutCategories;
    }

    @Override
    public void updateSubLayoutPosition(Map<LayoutDirection, List<ShapeLayout>> items) {
        float left = mOutline.left, right = mOutline.right;

        for (Map.Entry<LayoutDirection, List<ShapeLayout>> plane : items.entrySet()) {
            List<ShapeLayout> placeItems = plane.getValue();

            if (placeItems.isEmpty()) {
                continue;
            }

            LayoutDirection side = plane.getKey();
            ShapeLayout lastItem = ShapeLayout.lastSubLayout(placeItems).first;
            ShapeLayout firstItem = ShapeLayout.firstSubLayout(placeItems).first;
            // The row height starts from subLayoutRect for this side and can grow to cover the
            // spacer depths below.
            float subHeight = subLayoutRect(side, placeItems).height();
            PointF aim = calcStartPosition(side, placeItems);

            calcSpacePosition(side, aim, placeItems);

            ShapeLayout pre = null;

            for (int realIndex = 0; realIndex < placeItems.size(); realIndex++) {
                ShapeLayout shapeItem = placeItems.get(realIndex);

                if (shapeItem.isLayoutSpacer()) {
                    LayoutSpacer spacer = (LayoutSpacer) shapeItem;
                    float offVal = 0;

                    // Spacers before the first real item were already placed by
                    // calcSpacePosition's backward pass, so they do not advance aim.x.
                    if (pre != null) {
                        aim.x += shapeItem.mWidth;
                    }

                    // Only the last spacer of a chain, the one with no nextSpacer, moves the
                    // parent layout it belongs to.
                    if (spacer.nextSpacer != null) {
                        continue;
                    }

                    ShapeMetrics sub = spacer.prevSpacer;
                    ShapeLayout supShape = spacer.parentLayout;

                    if (supShape != null) {
                        if (side == ldUp) {
                            offVal = aim.y - spacer.positionY + supShape.mBaseY;
                        } else {
                            offVal = aim.y + spacer.positionY - (supShape.mHeight - supShape.mBaseY);
                        }

                        // hd / 2 is the midpoint between the previous spacer's right edge and this
                        // spacer's left edge, so the parent is centred over the gap the spacers
                        // span. offVal shifts the parent vertically by spacer.positionY from the
                        // row baseline.
                        float hd = sub.mAimPos.getXValue() + (sub.mWidth - sub.mBaseX) + spacer.mAimPos.getXValue() - spacer.mBaseX;

                        if (pre != null && pre != lastItem) {
                            hd -= mHorizontalSpace;
                        }

                        supShape.moveTo(hd * 0.5f, offVal);
                        subHeight = Math.max(subHeight, spacer.positionY);
                    } else {
                        subHeight = Math.max(subHeight, spacer.positionY);
                    }
                } else {
                    float startX = 0, startY = 0;

                    // The first item is moved to aim.x itself, because calcStartPosition already
                    // returned its anchor. Each later item treats aim.x as its left edge and adds
                    // mBaseX. The cursor then moves to its right edge, plus spacing unless it is
                    // the last item.
                    if (shapeItem == firstItem) {
                        startX = aim.x;
                        aim.x = firstItem != lastItem ? aim.x + shapeItem.mWidth - shapeItem.mBaseX + mHorizontalSpace
                                : aim.x + shapeItem.mWidth - shapeItem.mBaseX;
                    } else {
                        startX = aim.x + shapeItem.mBaseX;
                        aim.x += shapeItem.mWidth;
                    }

                    // Going up, the item's bottom edge sits at aim.y minus its y offset; going
                    // down, its top edge sits at aim.y plus it. A collapsible item is raised by a
                    // further half of its own height.
                    if (side == ldUp) {
                        if (shapeItem.mShape.isCollapsible()) {
                            startY = aim.y - shapeItem.getYOffset() - (shapeItem.mHeight - shapeItem.mBaseY)
                                    - shapeItem.mShape.getHeight() * 0.5f;
                        } else {
                            startY = aim.y - shapeItem.getYOffset() - (shapeItem.mHeight - shapeItem.mBaseY);
                        }
                    } else {
                        if (shapeItem.mShape.isCollapsible()) {
                            startY = aim.y + shapeItem.getYOffset() + shapeItem.mBaseY - shapeItem.mShape.getHeight() * 0.5f;
                        } else {
                            startY = aim.y + shapeItem.getYOffset() + shapeItem.mBaseY;
                        }
                    }

                    // The first item already added its spacing above, and the last one takes none.
                    if (shapeItem != lastItem && shapeItem != firstItem) {
                        aim.x += mHorizontalSpace;
                    }

                    shapeItem.moveTo(startX, startY);
                    pre = shapeItem;
                }
            }

            ShapeMetrics start = placeItems.get(0);
            ShapeMetrics end = placeItems.get(placeItems.size() - 1);

            // mBaseX keeps at least the distance from this layout's anchor to the left edge of the
            // row's first entry, so the anchor still covers the row's leftmost extent.
            mBaseX = Math.max(mAimPos.getXValue() - start.mAimPos.getXValue() + start.mBaseX, mBaseX);

            // Only an upper row moves the anchor down within the grown bounds, because it adds
            // height above the topic. Both sides add to mHeight.
            if (side == ldUp) {
                mBaseY += mVerticalSpace + subHeight;
            }

            mHeight += mVerticalSpace + subHeight;
            left = Math.min(start.mAimPos.getXValue() - start.mBaseX, left);
            right = Math.max(end.mAimPos.getXValue() + (end.mWidth - end.mBaseX), right);
        }

        mWidth = Math.max(right - left, mWidth);
    }
}
