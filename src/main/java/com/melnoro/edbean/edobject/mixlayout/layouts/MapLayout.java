/*
 * Arranges a topic's child layouts on its right, its left or both sides, and builds the connector
 * path from the topic to each child. splitSubShapes sorts the children into right and left lists
 * by layout mode and priority; updateSubLayoutPosition takes each list, gets a start point from
 * calcStartPosition, places leading items through calcSpacePosition, stacks the rest downward and
 * widens the base point and size. adjustSubShape turns each child's own mode to face its side.
 * calcConnectPoint picks connector end points, calcConnectPath draws one of several styles between
 * them, and doFindAdsorbedShape finds where a dragged shape would be inserted. All of them read
 * the inherited mShape, mType, mOutline, mAimPos, base, size and spacing fields.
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

public class MapLayout extends VerticalLayout {

    /**
     * Categories that a child's locked layout may keep under this layout. adjustSubLayout replaces
     * any locked mode whose category is outside this set with the side's plain map mode.
     * supportLayoutCategory hands this same static instance to callers for every direction, so
     * changing its contents changes both behaviours.
     */
    private static final Set<LayoutCategory> s_layoutCategories =
            new HashSet<>(Arrays.asList(
                    LayoutCategory.elcLogic,
                    LayoutCategory.elcTree,
                    LayoutCategory.elcOrganization,
                    LayoutCategory.elcTimeLine,
                    LayoutCategory.elcFishBone,
                    LayoutCategory.elcTreeTable
            ));

    /**
     * The mode is passed unchanged to VerticalLayout, and nothing else is set here.
     */
    public MapLayout(LayoutMode type) {
        super(type);
    }

    /**
     * Mirrors a locked layout mode toward the requested side by matching its ordinal. For ldRight,
     * five ordinals map to right-facing modes. For every other direction, including
     * ldLeftAndRight, six ordinals map to left-facing ones, with 17 and 18 both giving
     * OLyt_TimeLeft. An ordinal that is not listed comes back unchanged.
     */
    private static LayoutMode adjustLayoutType(ShapeLayout.LayoutDirection dir, LayoutMode layoutMode) {
        if (dir == ShapeLayout.LayoutDirection.ldRight) {
            // The cases are positions in the LayoutMode declaration, not named constants, so
            // inserting or reordering enum values silently changes which modes get mirrored.
            switch (layoutMode.ordinal()) {

                case 23:
                    layoutMode = LayoutMode.OLyt_FishRight;
                    break;

                case 36:
                    layoutMode = LayoutMode.OLyt_TimeRight;
                    break;
                case 4:
                    layoutMode = LayoutMode.OLyt_RightTree;
                    break;
                case 7:
                    layoutMode = LayoutMode.OLyt_RightMap;
                    break;
                case 13:
                    layoutMode = LayoutMode.OLyt_RightTreeUp;
                    break;
            }
        } else {
            // Reached for any direction other than ldRight, so a two-sided direction is treated as
            // left here.
            switch (layoutMode.ordinal()) {
                case 5:
                    layoutMode = LayoutMode.OLyt_LeftTree;
                    break;
                case 17:
                case 18:
                    layoutMode = LayoutMode.OLyt_TimeLeft;
                    break;
                case 6:
                    layoutMode = LayoutMode.OLyt_LeftMap;
                    break;
                case 14:
                    layoutMode = LayoutMode.OLyt_LeftTreeUp;
                    break;
                case 24:
                    layoutMode = LayoutMode.OLyt_FishLeft;
                    break;
            }
        }
        return layoutMode;
    }

    /**
     * Sets a child's allowed mode list and side priority, then its layout. An automatic lock gets
     * the side's plain map mode, a locked mode in s_layoutCategories is mirrored through
     * adjustLayoutType, and any other locked mode is dropped in favour of the side's map mode. A
     * null child is ignored. Example: with dir ldLeft and a lock whose ordinal is 5, the child
     * ends up with OLyt_LeftTree.
     */
    public void adjustSubLayout(ShapeLayout.LayoutDirection dir, Topic subShape) {
        if (subShape == null)
            return;
        subShape.setLayoutModes(dir == ShapeLayout.LayoutDirection.ldRight ? LayoutManager.rightSideModes : LayoutManager.leftSideModes);
        // Priority 1 marks the right side and 0 the left. splitSubShapes reads it back for
        // OLyt_Map and OLyt_MapACW, and adjustSubShape uses it to pick the side again in the
        // two-sided modes.
        subShape.setPriority(dir == ShapeLayout.LayoutDirection.ldRight ? 1 : 0);

        LayoutMode layoutMode = subShape.getLockedLayout();
        if (layoutMode != LayoutMode.OLyt_Auto) {
            //检查布局是否需要更改
            LayoutCategory layoutCategory = LayoutManager.categoryOf(layoutMode);
            // A locked mode outside the supported categories is discarded rather than mirrored.
            // Here and in the automatic case below, any direction other than ldRight falls to
            // OLyt_LeftMap.
            if (!s_layoutCategories.contains(layoutCategory)) {
                subShape.setLayoutWithDefault(dir == ShapeLayout.LayoutDirection.ldRight ? LayoutMode.OLyt_RightMap : LayoutMode.OLyt_LeftMap, false);
            } else {
                //调整布局方向
                LayoutMode mode = adjustLayoutType(dir, layoutMode);
                subShape.setLayoutWithDefault(mode, false);
            }
        } else {
            subShape.setLayoutWithDefault(dir == ShapeLayout.LayoutDirection.ldRight ? LayoutMode.OLyt_RightMap : LayoutMode.OLyt_LeftMap, false);
        }
    }

    /**
     * Re-aims one child according to this layout's own type. OLyt_LeftMap sends every child left
     * and OLyt_RightMap sends every child right. The three two-sided modes keep the side stored in
     * the child's priority: 0 means left, and any other value means right. Other types leave the
     * child untouched.
     */
    @Override
    public void adjustSubShape(Topic ComponentShape) {
        switch (this.getType()) {
            case OLyt_LeftMap:
                this.adjustSubLayout(ShapeLayout.LayoutDirection.ldLeft, ComponentShape);
                break;

            case OLyt_Map:
            case OLyt_MapACW:
            case OLyt_MapDown:
                if (ComponentShape.getPriority() == 0) {
                    this.adjustSubLayout(ShapeLayout.LayoutDirection.ldLeft, ComponentShape);
                } else {
                    this.adjustSubLayout(ShapeLayout.LayoutDirection.ldRight, ComponentShape);
                }
                break;

            case OLyt_RightMap:
                this.adjustSubLayout(ShapeLayout.LayoutDirection.ldRight, ComponentShape);
                break;
        }
    }

    /**
     * Builds the connector from this topic to subShape in the style selected by pathLayout,
     * running from the connector's begin point to its end point. Most styles first go out
     * horizontally from the parent. A non-collapsible main idea starts from a point pushed toward
     * the child by a weight that shrinks with vertical distance, while other shapes draw a short
     * stub. Styles 1, 2, 5, 9 and 10 end in a cubic, 0 and 6 in straight segments, 3 and 8 in a
     * square elbow, and 4 and 11 in a rounded elbow.
     */
    @Override
    public PathData calcConnectPath(Topic subShape, MindMapConnector connector, int pathLayout) {
        // Extra width of the parent's local bounds beyond its shape width, never negative. For
        // example, a local width of 130 and a shape width of 100 give 30. It is added to the
        // outgoing stub when heading right, and when heading left only in OLyt_LeftMap.
        float charHeight = Math.max(mShape.getLocalBounds(true).width() - mShape.getWidth(), 0);
        // True only when the end lies more than 0.1 to the right of the begin point, so a
        // near-vertical connector is treated as going left.
        boolean trend = connector.getEndPt().x - connector.getBeginPt().x > 0.1f;

        //权重
        float weight;
        // Captured once before the switch. Style 0 later replaces the connector's begin point with
        // setBeginPt and reads it back through getBeginPt rather than through startPoint.
        PointF startPoint = connector.getBeginPt();
        PointF endPoint = connector.getEndPt();
        PathData path = new PathData();
        // Each case builds its own path. Values without a case, such as 7, fall through and return
        // the empty path.
        switch (pathLayout) {
            // Style 0. When neither shape has text rotation 4, it draws a two-segment polyline:
            // out horizontally from the parent, then straight to the child. When either shape has
            // rotation 4, it draws one straight segment whose ends snap to the centre of each
            // shape with that rotation.
            case 0: {
                //切线
                if (subShape.getShapeTextStyle().getRotation() != 4 && mShape.getShapeTextStyle().getRotation() != 4) {
                    if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                        if (!mShape.isCollapsible()) {
                            // The weight ties the start offset to the vertical distance h. k
                            // cancels out, leaving 90 / (h·√2·√1.2), about 58.1 / h, capped at 1.
                            // So any h up to about 58 gives the full offset k, and h = 116 gives
                            // 0.5. With a shape width of 100, k = 36, so the start then moves 18
                            // toward the child.
                            float h = Math.abs(connector.getEndPt().y - mShape.getCenter().getYValue());
                            float k = mShape.getWidth() * 0.36f;
                            if (h > 1.0f && Math.abs(k) >= 1e-05f) {
                                weight = (float) (k / Math.sqrt(h * h * 2.0f) * (90.0 / Math.sqrt(k * k * 1.2)));
                            } else {
                                weight = 1;
                            }

                            if (weight > 1)
                                weight = 1;

                            //使后端是在节点下方中点
                            PointF mp = new PointF(connector.getBeginPt().x, connector.getBeginPt().y);
                            if (connector.getEndPt().x > connector.getBeginPt().x) {
                                mp.x += k * weight;
                            } else {
                                mp.x -= k * weight;
                            }

                            // Writes the shifted start back into the connector, so the connector
                            // keeps the moved begin point after this call and later readers of
                            // getBeginPt see it.
                            connector.setBeginPt(mp);
                        }
                        // Collapsible main ideas skip the shift and start at the original begin
                        // point.
                        path.moveTo(connector.getBeginPt());
                    } else {
                        //控制点
                        PointF mp = new PointF(connector.getBeginPt().x, connector.getBeginPt().y);
                        if (charHeight > 0.1f) {
                            if (trend) {
                                mp.x += charHeight;
                            } else {
                                if (mType == LayoutMode.OLyt_LeftMap) {
                                    mp.x -= charHeight;
                                }
                            }
                        }
                        // nodeWidth is a static of app.mindmap.layout.MapLayout, a different class
                        // from this one despite the shared simple name, hence the full
                        // qualification.
                        float w = Math.max(app.mindmap.layout.MapLayout.nodeWidth * 0.38f, 11.0f);
                        if (trend) {
                            mp.x += w;
                        } else {
                            mp.x -= w;
                        }
                        path.moveTo(startPoint);
                        path.lineTo(mp);
                    }
                    path.lineTo(connector.getEndPt());
                } else {

                    // Rotation 4 makes the segment start at the parent's centre, end at the
                    // child's centre, or both, instead of using the connector points.
                    if (mShape.getShapeTextStyle().getRotation() == 4) {
                        path.moveTo(mShape.getCenter().toPointF());
                    } else {
                        path.moveTo(connector.getBeginPt());
                    }

                    if (subShape.getShapeTextStyle().getRotation() == 4) {
                        path.lineTo(subShape.getCenter().toPointF());
                    } else {
                        path.lineTo(connector.getEndPt());
                    }
                }
                break;
            }
            // Styles 1 and 9: a horizontal start followed by a cubic to the child. A collapsible
            // main idea draws an 11-unit stub from the begin point. A non-collapsible main idea
            // only moves to the weighted point, leaving no segment from the begin point. Other
            // shapes draw the usual stub.
            case 1:// 弯直线
            case 9: {
                PointF mp = new PointF(connector.getBeginPt().x, connector.getBeginPt().y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    if (mShape.isCollapsible()) {
                        path.moveTo(connector.getBeginPt());
                        mp.x += trend ? 11 : -11;
                        path.lineTo(mp);
                    } else {
                        float h = Math.abs(endPoint.y - mShape.getCenter().getYValue());
                        float k = mShape.getWidth() * 0.36f;

                        //若正比于坐标轴则权重为1
                        if (h > 1.0f && Math.abs(k) >= 1e-05f) {
                            weight = (float) (k / Math.sqrt(h * h * 2.0f) * (90.0 / Math.sqrt(k * k * 1.2)));
                        } else {
                            weight = 1;
                        }

                        if (weight > 1)
                            weight = 1;

                        float offsetv = k * weight;
                        mp.x += trend ? offsetv : -offsetv;

                        path.moveTo(mp);
                    }
                } else {
                    if (charHeight > 0.1f) {
                        if (trend) {
                            mp.x += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                            }
                        }
                    }
                    float w = Math.max(app.mindmap.layout.MapLayout.nodeWidth * 0.38f, 11.0f);
                    if (trend) {
                        mp.x += w;
                    } else {
                        mp.x -= w;
                    }
                    path.moveTo(startPoint);
                    path.lineTo(mp);
                }

                //控制点
                PointF c1 = new PointF(mp.x, mp.y);
                // c1 starts at the stub end and c2 at the child point. For a shape that is not the
                // main idea, mp (0,0) and end (100,50) give c1 (0,20) and c2 (40,50). The curve
                // therefore leaves along the vertical and arrives along the horizontal.
                PointF c2 = new PointF(endPoint.x, endPoint.y);
                float offsetX, offsetY;
                offsetX = connector.getEndPt().x - mp.x;
                offsetY = connector.getEndPt().y - mp.y;


                // Main-idea curves nudge c1 sideways by 7% of the horizontal gap and down by 38%
                // of the vertical gap, and pull c2 back by 65%. Other shapes use 40% vertical for
                // c1 and 60% back for c2.
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    c1.x += offsetX * 0.07f;
                    c1.y += offsetY * 0.38f;
                    c2.x -= offsetX * 0.65f;
                } else {
                    c1.y += offsetY * 0.40f;
                    c2.x -= offsetX * 0.60f;
                }

                path.cubicTo(c1, c2, connector.getEndPt());
                break;
            }
            // Style 2: a cubic whose control points depend on the slope between mp and the child.
            // For a non-collapsible main idea, the begin point shifts against the child's
            // direction by width·0.1 − offset1. Width 100 and a vertical gap of 200 give offset1 =
            // min(15, 2) = 2, so the start moves 8. mp was copied before that shift, so the
            // control points still use the unshifted begin x.
            case 2:// 贝塞尔曲线
            {
                float henghtRatio = 0.4f;
                float widthRatio = 0.3f;
                //控制点
                PointF mp = new PointF(startPoint.x, startPoint.y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {

                    if (!mShape.isCollapsible()) {

                        //控制点
                        float width = mShape.getWidth();
                        float offset1 = Math.min(width * 0.15f, Math.abs(endPoint.y - startPoint.y) * 0.01f);

                        if (endPoint.x - startPoint.x > 0) {
                            // This writes into the PointF returned by getBeginPt(), and the
                            // moved x is what moveTo uses.
                            startPoint.x = startPoint.x - (width * 0.1f - offset1);
                        } else {
                            startPoint.x = startPoint.x + (width * 0.1f - offset1);
                        }

                    }
                    path.moveTo(startPoint);
                } else {
                    // Other shapes get a charHeight stub only when charHeight exceeds 0.1.
                    // Otherwise the curve starts at the begin point itself.
                    path.moveTo(startPoint);
                    if (charHeight > 0.1f) {
                        if (trend) {
                            mp.x += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                            }
                        }
                        path.lineTo(mp);
                    }
                }
                //控制点
                PointF c1 = new PointF(mp.x, mp.y);
                PointF c2 = new PointF(endPoint.x, endPoint.y);

                // h and w are signed gaps from mp to the child, and only |h/w| drives the ratios.
                // A horizontal gap of 1 or less keeps the defaults 0.4 and 0.3, so the division
                // never runs on a near-zero w.
                float h = endPoint.y - mp.y;
                float w = endPoint.x - mp.x;

                // 计算设置调整偏移

                if (Math.abs(w) > 1) // 避免在同一 x or y 轴绘制，
                {
                    float radian = Math.abs(h / w);
                    // A slope of 4 or more uses 0.7 and 1. A slope under 0.1 keeps the defaults.
                    // Between them, both ratios rise with the sine. A slope of 1 gives sin ≈
                    // 0.383, so the ratios are 0.515 and 0.568. With w = 100, c1 then sits 51.5
                    // past mp and c2 sits 56.8 before the end.
                    if (radian >= 4) {
                        henghtRatio = 0.7f;
                        widthRatio = 1;
                    } else if (!(radian < 0.1f)) {
                        //= sin(x * pi / 8)* 0.3 + 0.4
                        float sinX = (float) Math.sin(radian * 0.39269876f);
                        henghtRatio = 0.4f + sinX * 0.3f;
                        widthRatio = sinX * 0.7f + 0.3f;
                    }
                }

                // henghtRatio scales a horizontal offset here. Both ratios move x only: c1 keeps
                // mp's y and c2 keeps the child's y, so the curve is horizontal where it leaves
                // and where it arrives.
                c1.x += henghtRatio * w;
                c2.x -= w * widthRatio;
                path.cubicTo(c1, c2, endPoint);
                break;
            }
            // Styles 3 and 8: a square elbow that goes out horizontally to mp, straight down or up
            // to the child's row, then across to the child. For a main idea, mp goes half the
            // width out (none if collapsible), plus charHeight only when heading right, plus 11,
            // then half the remaining gap capped at 10. Example: begin x 0, width 100, child at x
            // 200 gives 50 + 11 = 61, then min(69.5, 10) = 10, so the vertical run sits at x 71.
            case 3:// 削直角线
            case 8: {
                PointF mp = new PointF(startPoint.x, startPoint.y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    path.moveTo(startPoint);
                    float offsetv = mShape.isCollapsible() ? 0 : mShape.getWidth() * 0.5f;
                    mp.x += trend ? charHeight + offsetv : -offsetv;
                    mp.x += trend ? 11 : -11;
                    float w = endPoint.x - mp.x;
                    if (endPoint.x > mp.x) {
                        w = Math.min(w * 0.5f, 10);
                    } else {
                        w = Math.max(w * 0.5f, -10);
                    }

                    mp.x += w;
                    path.lineTo(mp);
                    path.lineTo(mp.x, endPoint.y);
                    path.lineTo(endPoint);
                } else {
                    // sx follows mp's stub, so the half-gap is measured from the stub end. Shapes
                    // other than the main idea cap that step at 5 instead of 10.
                    float sx = startPoint.x;

                    if (charHeight > 0.1f) {
                        if (trend) {
                            mp.x += charHeight;
                            sx += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                                sx -= charHeight;
                            }
                        }
                    }

                    if (trend) {
                        mp.x += 11;
                        sx += 11;
                    } else {
                        mp.x -= 11;
                        sx -= 11;
                    }

                    float w = endPoint.x - sx;
                    if (endPoint.x > sx) {
                        w = Math.min(w * 0.5f, 5);
                    } else {
                        w = Math.max(w * 0.5f, -5);
                    }

                    mp.x += w;
                    path.moveTo(startPoint);
                    path.lineTo(mp);

                    path.lineTo(mp.x, endPoint.y);
                    path.lineTo(endPoint);
                }
                break;
            }
            // Style 4: the same elbow as styles 3 and 8, but the corner where the vertical run
            // meets the child's row is rounded with a radius of at most 6.
            case 4: // 圆角线
            {
                //控制点
                PointF mp = new PointF(startPoint.x, startPoint.y);
                PointF yuandian = new PointF();
                PointF qiedian = new PointF();
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    path.moveTo(startPoint);
                    float offsetv = mShape.isCollapsible() ? 0 : mShape.getWidth() * 0.5f;
                    mp.x += trend ? charHeight + offsetv : -offsetv;
                    mp.x += trend ? 11 : -11;
                    float w = endPoint.x - mp.x;
                    if (endPoint.x > mp.x) {
                        w = Math.min(w * 0.5f, 10);
                    } else {
                        w = Math.max(w * 0.5f, -10);
                    }

                    mp.x += w;
                    path.lineTo(mp);
                } else {
                    float sx = startPoint.x;

                    if (charHeight > 0.1f) {
                        if (trend) {
                            mp.x += charHeight;
                            sx += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                                sx -= charHeight;
                            }
                        }
                    }

                    if (trend) {
                        mp.x += 11;
                        sx += 11;
                    } else {
                        mp.x -= 11;
                        sx -= 11;
                    }

                    float w = endPoint.x - sx;
                    if (endPoint.x > sx) {
                        w = Math.min(w * 0.5f, 5);
                    } else {
                        w = Math.max(w * 0.5f, -5);
                    }

                    mp.x += w;
                    path.moveTo(startPoint);
                    path.lineTo(mp);
                }

                // 画圆角
                float absx = Math.abs(endPoint.x - mp.x);
                // The radius is clamped to each gap and signed by direction. Example: mp (71,0)
                // and child (200,50) give radii 6 and 6. The path draws a line to (71,44), then a
                // cubic through (71,47.312) and (73.688,50) to (77,50), then a line to the child.
                // A downward gap of 6 or less makes the radius equal the gap, so the vertical line
                // is skipped.
                float absy = Math.abs(endPoint.y - mp.y);

                // 取小值
                float offsetcx = Math.min(6, absx);
                float offsetcyS = Math.min(6, absy);
                // 左下角为负值，根据连接点计算值的高低
                if (endPoint.x < mp.x) {
                    offsetcx *= -1;
                }

                if (endPoint.y < mp.y) {
                    offsetcyS *= -1;
                }
                if (offsetcyS < absy) {
                    path.lineTo(mp.x, endPoint.y - offsetcyS);
                }

                PointF c1 = new PointF(mp.x, endPoint.y - offsetcyS * 0.448f);
                PointF c2 = new PointF(mp.x + offsetcx * 0.448f, endPoint.y);
                // For a rightward gap of 6 or less the radius equals the gap, so the curve ends at
                // the child point and no final line is drawn.
                if (offsetcx < absx) {
                    path.cubicTo(c1, c2, new PointF(mp.x + offsetcx, endPoint.y));
                    path.lineTo(endPoint);
                } else {
                    path.cubicTo(c1, c2, endPoint);
                }

                break;
            }
            // Style 5: a cubic with a horizontal lead-in. A main idea moves, without drawing, to a
            // point pushed toward the child by k·weight, with k = 0.25 of its width. It then adds
            // 0.16 of the width, or 1 unit when collapsible. Width 100 at a small vertical gap
            // gives 25 + 16 = 41. Other shapes draw the usual stub. Main-idea controls take 30% of
            // the vertical gap and pull c2 back 60%; other shapes use 20% and 25%.
            case 5: // 贝塞尔曲线
            {
                PointF mp = new PointF(startPoint.x, startPoint.y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {

                    if (!mShape.isCollapsible()) {
                        float h = Math.abs(endPoint.y - mShape.getCenter().getYValue());
                        float k = mShape.getWidth() * 0.25f;

                        //若正比于坐标轴则权重为1
                        if (h > 1.0f && Math.abs(k) >= 1e-05f) {
                            weight = (float) (k / Math.sqrt(h * h * 2.0f) * (90.0 / Math.sqrt(k * k * 1.2)));
                        } else {
                            weight = 1;
                        }

                        if (weight > 1)
                            weight = 1;

                        //控制点
                        if (trend) {
                            mp.x += k * weight;
                        } else {
                            mp.x -= k * weight;
                        }
                    }

                    float offsetX = 1.0f;
                    if (!mShape.isCollapsible()) {
                        offsetX = mShape.getWidth() * 0.16f;
                    }

                    mp.x += trend ? offsetX : -offsetX;
                    path.moveTo(mp);
                } else {
                    if (charHeight > 0.1) {
                        if (trend) {
                            mp.x += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                            }
                        }
                    }
                    float w = Math.max(app.mindmap.layout.MapLayout.nodeWidth * 0.38f, 11.0f);

                    if (trend) {
                        mp.x += w;
                    } else {
                        mp.x -= w;
                    }
                    path.moveTo(startPoint);
                    path.lineTo(mp);
                }

                //控制点
                PointF c1 = new PointF(mp.x, mp.y);
                PointF c2 = new PointF(endPoint.x, endPoint.y);

                float h = endPoint.y - mp.y;
                float w = endPoint.x - mp.x;
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    c1.y += h * 0.3f;
                    c2.x -= w * 0.6f;
                } else {
                    c1.y += h * 0.2f;
                    c2.x -= w * 0.25f;
                }
                path.cubicTo(c1, c2, endPoint);
                break;
            }
            // Style 6: straight segments only. A non-collapsible main idea moves to the weighted
            // point stepped 2 back toward the parent, then resets mp to half its width out (plus
            // charHeight when heading right) for measuring. A collapsible main idea draws an
            // 11-unit stub. Other shapes draw the usual stub.
            case 6: {
                PointF mp = new PointF(startPoint.x, startPoint.y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    if (mShape.isCollapsible()) {
                        path.moveTo(startPoint);
                        mp.x += trend ? 11 : -11;
                        path.lineTo(mp);
                    } else {
                        float h = Math.abs(endPoint.y - mShape.getCenter().getYValue());
                        float k = mShape.getWidth() * 0.36f;

                        //若正比于坐标轴则权重为1
                        if (h > 1.0f && Math.abs(k) >= 1e-05f) {
                            weight = (float) (k / Math.sqrt(h * h * 2.0f) * (90.0 / Math.sqrt(k * k * 1.2)));
                        } else {
                            weight = 1;
                        }

                        if (weight > 1)
                            weight = 1;

                        if (trend) {
                            mp.x += k * weight;
                        } else {
                            mp.x -= k * weight;
                        }
                        float h_raise = trend ? -2 : 2;
                        mp.x += h_raise;
                        path.moveTo(mp);

                        float offsetv = mShape.getWidth() * 0.5f;
                        mp.x = startPoint.x + (trend ? charHeight + offsetv : -offsetv);
                    }
                } else {

                    if (charHeight > 0.1) {
                        if (trend) {
                            mp.x += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                            }
                        }
                    }
                    float w = Math.max(app.mindmap.layout.MapLayout.nodeWidth * 0.38f, 11.0f);
                    if (trend) {
                        mp.x += w;
                    } else {
                        mp.x -= w;
                    }
                    path.moveTo(startPoint);
                    path.lineTo(mp);
                }

                //控制点
                PointF c = new PointF(endPoint.x, endPoint.y);


                // For a main idea, the corner c is pulled back from the child by half the
                // horizontal gap (0.3 of it when collapsible). The pull is at least 20 (10 when
                // collapsible) and at most 40, so a gap of 100 gives 50, capped to 40. Other
                // shapes keep c at the child point, so both final lines end there.
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    float bezierCtrlOffY = mShape.isCollapsible() ? Math.max(10f, Math.abs((endPoint.x - mp.x) * 0.3f)) :
                            Math.max(20f, Math.abs((endPoint.x - mp.x) * 0.5f));

                    float mini = Math.min(40, bezierCtrlOffY);
                    bezierCtrlOffY = trend ? mini : -mini;

                    c.x -= bezierCtrlOffY;
                }
                path.lineTo(c);
                path.lineTo(endPoint);
                break;
            }

            // Style 10 always begins at the begin point. A main idea goes out half its width (none
            // if collapsible), plus charHeight when heading right, then a fifth of the remaining
            // gap. Begin 0, width 100 and child at 300 give 50 plus 50, so mp is at 100. Other
            // shapes draw the usual stub, with the charHeight part drawn as its own segment. The
            // curve then uses the same slope-based ratios as style 2.
            case 10: {
                path.moveTo(startPoint);
                PointF mp = new PointF(startPoint.x, startPoint.y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    float w = Math.max(app.mindmap.layout.MapLayout.nodeWidth * 0.38f, 11.0f);
                    float offsetv = mShape.isCollapsible() ? 0 : mShape.getWidth() * 0.5f;
                    mp.x += trend ? offsetv + charHeight : -offsetv;
                    final float tendency = 0.2f;
                    mp.x += (endPoint.x - mp.x) * tendency;
                    path.lineTo(mp);
                } else {
                    if (charHeight > 0.1f) {
                        if (trend) {
                            mp.x += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                            }
                        }
                        path.lineTo(mp);
                    }

                    float w = Math.max(app.mindmap.layout.MapLayout.nodeWidth * 0.38f, 11.0f);

                    if (trend) {
                        mp.x += w;
                    } else {
                        mp.x -= w;
                    }

                    path.lineTo(mp);
                }


                //控制点
                PointF c1 = new PointF(mp.x, mp.y);
                PointF c2 = new PointF(endPoint.x, endPoint.y);

                float h = endPoint.y - mp.y;
                float w = endPoint.x - mp.x;

                float henghtRatio = 0.4f;
                float widthRatio = 0.3f;

                // 计算设置调整偏移

                if (Math.abs(w) > 1) // 避免在同一 x or y 轴绘制，
                {
                    float radian = Math.abs(h / w);
                    if (radian >= 4) {
                        henghtRatio = 0.7f;
                        widthRatio = 1;
                    } else if (!(radian < 0.1f)) {
                        //= sin(x * pi / 8)* 0.3 + 0.4
                        float sinX = (float) Math.sin(radian * 0.39269876f);
                        henghtRatio = 0.4f + sinX * 0.3f;
                        widthRatio = sinX * 0.7f + 0.3f;
                    }
                }
                c1.x += henghtRatio * w;
                c2.x -= w * widthRatio;
                path.cubicTo(c1, c2, endPoint);
            } break;

            // Style 11: like style 6, but with a rounded corner. For a main idea, the corner c
            // sits before the child by 60% of the gap, between 25 and 50; when collapsible it is
            // 30%, between 10 and 50. For other shapes c sits 11 before the child. The radius is
            // up to 18 for a main idea and 12 otherwise. Example: a non-collapsible main idea with
            // gap 100 gives max(25, 60) = 60, capped to 50.
            case 11: {
                PointF mp = new PointF(startPoint.x, startPoint.y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    if (mShape.isCollapsible()) {
                        path.moveTo(startPoint);
                        mp.x += trend ? 11 : -11;
                        path.lineTo(mp);
                    } else {
                        float h = Math.abs(endPoint.y - mShape.getCenter().getYValue());
                        float k = mShape.getWidth() * 0.36f;

                        //若正比于坐标轴则权重为1
                        if (h > 1.0f && Math.abs(k) >= 1e-05f) {
                            weight = (float) (k / Math.sqrt(h * h * 2.0f) * (90.0 / Math.sqrt(k * k * 1.2f)));
                        } else {
                            weight = 1;
                        }

                        if (weight > 1)
                            weight = 1;

                        if (trend) {
                            mp.x += k * weight;
                        } else {
                            mp.x -= k * weight;
                        }
                        float h_raise = trend ? -2 : 2;
                        mp.x += h_raise;
                        path.moveTo(mp);

                        float offsetv = mShape.getWidth() * 0.5f;
                        mp.x = startPoint.x + (trend ? charHeight + offsetv : -offsetv);
                    }
                } else {

                    if (charHeight > 0.1) {
                        if (trend) {
                            mp.x += charHeight;
                        } else {
                            if (mType == LayoutMode.OLyt_LeftMap) {
                                mp.x -= charHeight;
                            }
                        }
                    }
                    float w = Math.max(app.mindmap.layout.MapLayout.nodeWidth * 0.38f, 11.0f);
                    if (trend) {
                        mp.x += w;
                    } else {
                        mp.x -= w;
                    }
                    path.moveTo(startPoint);
                    path.lineTo(mp);
                }

                //控制点
                PointF c = new PointF(endPoint.x, endPoint.y);


                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    float bezierCtrlOffY = mShape.isCollapsible() ? Math.max(10f, Math.abs((endPoint.x - mp.x) * 0.3f)) :
                            Math.max(25f, Math.abs((endPoint.x - mp.x) * 0.6f));

                    float mini = Math.min(50, bezierCtrlOffY);
                    bezierCtrlOffY = trend ? mini : -mini;

                    c.x -= bezierCtrlOffY;
                } else {
                    float bezierCtrlOffY = trend ? 11 : -11;
                    c.x -= bezierCtrlOffY;
                }

                // 画圆角
                float absx = Math.abs(endPoint.x - c.x);
                float absy = Math.abs(endPoint.y - c.y);

                float offsetcx, offsetcy;
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    offsetcx = Math.min(18, absx);
                    offsetcy = Math.min(18, absy);
                } else {
                    offsetcx = Math.min(12, absx);
                    offsetcy = Math.min(12, absy);
                }

                // 左下角为负值，根据连接点计算值的高低
                if (endPoint.x < c.x) {
                    offsetcx *= -1;
                }

                if (endPoint.y < c.y) {
                    offsetcy *= -1;
                }

                if (offsetcy < absy) {
                    path.lineTo(c.x, endPoint.y - offsetcy);
                }

                PointF c1;
                // For a main idea, c1 sits at c.x minus the full horizontal radius. For other
                // shapes it sits at c.x minus 0.448 of that radius. Both place c1 at 0.448 of the
                // vertical radius above the child's row.
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    c1 = new PointF(c.x - offsetcx, endPoint.y - offsetcy * 0.448f);
                } else {
                    c1 = new PointF(c.x - offsetcx * 0.448f, endPoint.y - offsetcy * 0.448f);
                }
                PointF c2 = new PointF(c.x - offsetcx * 0.448f, endPoint.y);
                if (offsetcx < absx) {
                    path.cubicTo(c1, c2, new PointF(c.x + offsetcx, endPoint.y));
                    path.lineTo(endPoint);
                } else {
                    path.cubicTo(c1, c2, endPoint);
                }

                break;
            }
        }
        return path;
    }

    /**
     * Writes the parent end point into from and the child end point into to. A child whose centre
     * lies left of the parent's bounds centre is joined from the parent's left edge to the child's
     * right edge; otherwise from the right edge to the left edge. Collapsible shapes attach at a
     * bottom corner, a non-collapsible main idea at its centre, and other shapes at mid-height of
     * the edge.
     */
    @Override
    public void calcConnectPoint(Topic subShape, PointF from, PointF to) {
        ElementId p = mShape.getShapeType();
        RectF bounds = mShape.getBounds(true);
        RectF childBounds = subShape.getBounds(true);

        // A callout's bounds are rebuilt from its centre, width and height, replacing what
        // getBounds(true) returned.
        if (mShape.getShapeType() == ElementId.ID4_Callout) {
            PointF point = new PointF(mShape.getCenter().getXValue() - (mShape.getWidth() * 0.5f),
                    mShape.getCenter().getYValue() - (mShape.getHeight() * 0.5f));
            bounds = new RectF(point.x, point.y, point.x + mShape.getWidth(), point.y + mShape.getHeight());
        }

        // 处理表格布局
        if (LayoutConstants.isTreeTableMode(subShape.getLayout())) {
            // A tree-table child uses the bounds its own layout reports when the layout manager
            // finds one. Otherwise getBounds(true) stays in use.
            ShapeLayout shapeLayout = getLayoutManager().findLayoutOf(subShape);
            if (shapeLayout != null) {
                childBounds = shapeLayout.shapeBound(subShape);
            }
        }
        // The side test compares the child's centre x with the parent's bounds centre, so a child
        // exactly at the centre counts as right.
        if (subShape.getCenter().getXValue() < bounds.centerX()) {

            //连接点
            if (p == ElementId.ID4_MainIdea) {
                if (mShape.isCollapsible()) {
                    from.set(bounds.left, bounds.bottom);
                } else {
                    from.set(mShape.getCenter().toPointF());
                }
            } else {
                if (mShape.isCollapsible()) {
                    from.set(bounds.left, bounds.bottom);
                } else {
                    from.set(bounds.left, bounds.top + bounds.height() * 0.5f);
                }
            }
            if (subShape.isCollapsible()) {
                to.set(childBounds.right, childBounds.bottom);
            } else {
                to.set(childBounds.right, childBounds.top + childBounds.height() * 0.5f);
            }
        } else {
            //连接点
            if (p == ElementId.ID4_MainIdea) {
                if (mShape.isCollapsible()) {
                    from.set(bounds.right, bounds.bottom);
                } else {
                    from.set(mShape.getCenter().toPointF());
                }
            } else {
                if (mShape.isCollapsible()) {
                    from.set(bounds.right, bounds.bottom);
                } else {
                    from.set(bounds.right, bounds.top + bounds.height() * 0.5f);
                }
            }
            if (subShape.isCollapsible()) {
                to.set(childBounds.left, childBounds.bottom);
            } else {
                to.set(childBounds.left, childBounds.top + childBounds.height() * 0.5f);
            }
        }
    }

    /**
     * Sets aim positions for the items before index first and for spacers after it, relative to
     * aim; lists with fewer than 3 entries are left alone. The first loop walks backward from
     * first to 0, stacking earlier items upward. outTop starts at the first item's mBaseY. With
     * aim y 100 and first base 10, an earlier item of height 20 and base 5 gets y = 100 − 10 − 15
     * = 75.
     */
    public void calcSpacePosition(ShapeLayout.LayoutDirection dir, PointF aim, List<ShapeLayout> subLayouts) {
        if (subLayouts.size() < 3)
            return;
        float outTop = 0;

        int first = ShapeLayout.firstSubLayout(subLayouts).second;
        int last = ShapeLayout.lastSubLayout(subLayouts).second;
        for (int i = first; i >= 0; i--) {
            ShapeLayout layout = subLayouts.get(i);
            if (i == first) {
                outTop = layout.mBaseY;
            } else {
                layout.mAimPos.setYValue((aim.y - outTop) - (layout.mHeight - layout.mBaseY));
                if (dir == ShapeLayout.LayoutDirection.ldRight) {
                    layout.mAimPos.setXValue(aim.x + layout.mBaseX);
                } else {
                    layout.mAimPos.setXValue(aim.x - (layout.mWidth - layout.mBaseX));
                }
                outTop += layout.mHeight;
            }
        }
        float ax = aim.x;
        float ay = aim.y;
        // Walks forward from first, positioning only spacers. ay starts below the first item by
        // its lower part (height minus base) and advances past every other item, with
        // mVerticalSpace after all but the last.
        for (int i = first; i < subLayouts.size(); i++) {
            ShapeLayout layout = subLayouts.get(i);
            if (i == first) {
                ay += layout.mHeight - layout.mBaseY;
                if (i != last) {
                    ay += mVerticalSpace;
                }
            } else if (layout.isLayoutSpacer()) {
                if (dir == ShapeLayout.LayoutDirection.ldRight) {
                    layout.mAimPos.setXValue(layout.mBaseX + ax);
                } else {
                    layout.mAimPos.setXValue(ax - (layout.mWidth - layout.mBaseX));
                }
                layout.mAimPos.setYValue(layout.mBaseY + ay);
                ay += layout.mHeight;
            } else {
                if (i != last)
                    ay += layout.mHeight + mVerticalSpace;
                else
                    ay += layout.mHeight;
            }
        }
    }

    /**
     * Returns where a side's stacking starts. y is the parent's aim y moved up by half the side's
     * span, and x sits mHorizontalSpace past the outline edge. The span runs from the first item's
     * lower part to the last item's base, with spacing after non-spacers. First height 40 base 20,
     * a middle height 30, last base 15 and spacing 10 give 30 + 40 + 15 = 85, so y = aim y − 42.5.
     * A single item starts at aim y. A collapsible parent adds half its height to y.
     */
    public PointF calcStartPosition(ShapeLayout.LayoutDirection orient, List<ShapeLayout> subLayouts) {
        PointF pos = new PointF();
        Pair<ShapeLayout, Integer> mFirstSubLayout = ShapeLayout.firstSubLayout(subLayouts);
        Pair<ShapeLayout, Integer> mLastSubLayout = ShapeLayout.lastSubLayout(subLayouts);
        int first = mFirstSubLayout.second;
        int last = mLastSubLayout.second;
        float outHeight = 0;
        for (int i = first; i <= last; i++) {
            ShapeLayout name = subLayouts.get(i);
            if (i == first) {
                outHeight += name.mHeight - name.mBaseY + mVerticalSpace;
            } else {
                float v = name.isLayoutSpacer() ? name.mHeight : name.mHeight + mVerticalSpace;
                outHeight += i == last ? name.mBaseY : v;
            }
        }

        if (first == last)
            outHeight -= mVerticalSpace;
        if (mShape.isCollapsible()) {
            if (last > first) {
                pos.y = mAimPos.getYValue() + (mShape.getHeight() * 0.5f) - outHeight * 0.5f;
            } else {
                pos.y = mAimPos.getYValue() + (mShape.getHeight() * 0.5f);
            }
        } else {
            if (last > first) {
                pos.y = mAimPos.getYValue() - outHeight * 0.5f;
            } else {
                pos.y = mAimPos.getYValue();
            }
        }
        if (orient == ShapeLayout.LayoutDirection.ldLeft) {
            pos.x = mOutline.left - mHorizontalSpace;
        } else {
            pos.x = mOutline.right + mHorizontalSpace;
        }

        // A topic that is not the main idea pushes x further out by a multiple of mHorizontalSpace
        // chosen by its text alignment value. The multiple is 0.6 for 6 and 11, none for 3 and 4,
        // 1.3 for 10, and 0.3 for any other. For example, spacing 20 with alignment 10 adds 26.
        if (!mShape.isMainIdea()) {
            int p = mShape.getShapeTextStyle().getAlignment();
            boolean trend = orient == ShapeLayout.LayoutDirection.ldRight;
            switch (p) {
                case 11:
                case 6:
                    pos.x += (trend ? mHorizontalSpace : -mHorizontalSpace) * 0.6f;
                    break;
                case 3:
                case 4:
                    break;

                case 10:
                    pos.x += (trend ? mHorizontalSpace : -mHorizontalSpace) * 1.3f;
                    break;

                default:
                    pos.x += (trend ? mHorizontalSpace : -mHorizontalSpace) * 0.3f;
                    break;
            }
        }

        return pos;
    }

    /**
     * Decides where a dragged shape, projected to projection, would join this topic's children. It
     * fills target.order from the parent's sibling lookups or with 0, sets the drop point through
     * initAdsorbShape, and stores in target.rotation how far the pointer lies from that point. It
     * returns false when no slot matches. The side comes from the layout type, or, for other
     * types, from which side of the aim x the pointer lies.
     */
    @Override
    public boolean doFindAdsorbedShape(PointF projection, ShapeState target) {

        boolean ok = false;
        float x = 0;
        float y = 0;
        boolean layoutToRight;
        switch (this.mType) {
            case OLyt_RightMap:
                layoutToRight = true;
                break;

            case OLyt_LeftMap:
                layoutToRight = false;
                break;

            default:
                // 判断在左侧还是右侧
                if (projection.x > mAimPos.getXValue())
                    layoutToRight = true;
                else
                    layoutToRight = false;
                break;
        }

        // Only non-spacer items whose aim x lies on the chosen side of this topic's aim x are
        // candidates, kept in list order.
        if (!mItems.isEmpty()) {
            // 过滤出拖动图形一侧的图形
            List<ShapeLayout> subLayouts = new ArrayList<>();
            for (ShapeLayout ly : mItems) {
                if (ly != null && !ly.isLayoutSpacer()) {
                    if (layoutToRight && ly.mAimPos.getXValue() > mAimPos.getXValue() ||
                            !layoutToRight && ly.mAimPos.getXValue() < mAimPos.getXValue())
                        subLayouts.add(ly);
                }
            }
            // isDown flags the sides whose lists splitSubShapes builds in reverse: the right side
            // of OLyt_MapACW and the left side of OLyt_Map. It flips which neighbour's id becomes
            // the order in the second pass.
            boolean isDown = layoutToRight && mType == LayoutMode.OLyt_MapACW ||
                    !layoutToRight && mType == LayoutMode.OLyt_Map;
            float top = 0, bottom = 0;
            Set<Topic> calcShapes = new HashSet<>();
            // calcShapes receives the topics LayoutManager.collectShapes gathers for target.style.
            // In the first pass, a row whose shape is not among them is skipped.
            LayoutManager.collectShapes(target.style, calcShapes);
            // First pass: a row whose outline still reaches the pointer horizontally claims it
            // when the pointer's y falls between its neighbours' aim y values. At either end of
            // the list, the pointer must instead fall within the row's own extent plus
            // mVerticalSpace. Example: neighbours at y 100 and 160 with the pointer at 130 pick
            // the row between them.
            for (int i = 0; i < subLayouts.size(); i++) {
                ShapeLayout layout = subLayouts.get(i);
                if (layoutToRight && projection.x > layout.mOutline.right ||
                        !layoutToRight && projection.x < layout.mOutline.left)
                    continue;
                // The drop x is half the target's width inside the row's outline edge nearest the
                // parent. For example, a left edge of 400 and a target width of 60 give 430.
                if (layoutToRight)
                    x = layout.mOutline.left + target.bounds.width() * 0.5f;
                else
                    x = layout.mOutline.right - target.bounds.width() * 0.5f;

                if (!calcShapes.contains(layout.mShape))
                    continue;

                top = layout.mAimPos.getYValue() - layout.mBaseY - mVerticalSpace;
                if (i - 1 >= 0) {
                    top = subLayouts.get(i - 1).mAimPos.getYValue();
                }

                bottom = layout.mAimPos.getYValue() + layout.mHeight - layout.mBaseY + mVerticalSpace;
                if (i + 1 < subLayouts.size()) {
                    bottom = subLayouts.get(i + 1).mAimPos.getYValue();
                }

                // 查找一个合适的插入位置
                if (projection.y > top && projection.y < bottom) {
                    y = layout.mAimPos.getYValue();
                    // A first-pass hit takes the drop y straight from the row and uses the
                    // previous sibling of the row's topic as order. It sets rotation to 0, which
                    // the final block always overwrites.
                    target.order = mShape.getPrevSibling(layout.mShape.getId());
                    target.rotation = 0;
                    ok = true;
                    break;
                }
            }

            // The second pass runs when the side has candidates or this layout is not in the
            // elcMindMap category. Otherwise the shape goes beside the outline at aim y. If the
            // second pass finds no row, ok stays false.
            if (!ok) {
                if (!subLayouts.isEmpty() || LayoutManager.categoryOf(mType) != LayoutCategory.elcMindMap) {
                    // 遍历与查找范围更大的图形，将直接靠近其附近添加到序列
                    for (int i = 0; i < subLayouts.size(); i++) {
                        ShapeLayout layout = subLayouts.get(i);
                        if (layoutToRight && projection.x > layout.mAimPos.getXValue() || !layoutToRight && projection.x < layout.mAimPos.getXValue())
                            continue;

                        if (layoutToRight)
                            x = layout.mOutline.left + target.bounds.width() * 0.5f;
                        else
                            x = layout.mOutline.right - target.bounds.width() * 0.5f;

                        // Above a row, between it and the previous row, the drop y is their
                        // midpoint; rows at 100 and 160 give 130. Above the first row, the pointer
                        // must lie within one target height above the row's top and spacing. The
                        // drop y is then half a target height above that top.
                        if (projection.y < layout.mAimPos.getYValue()) {
                            if ((i - 1) >= 0) {
                                if (projection.y > subLayouts.get(i - 1).mAimPos.getYValue()) {
                                    y = (layout.mAimPos.getYValue() + subLayouts.get(i - 1).mAimPos.getYValue()) * 0.5f;
                                    if (isDown)
                                        target.order = layout.mShape.getId();
                                    else
                                        target.order = mShape.getPrevSibling(layout.mShape.getId());
                                    ok = true;
                                    break;
                                }
                            } else {
                                top = layout.mAimPos.getYValue() - layout.mBaseY - mVerticalSpace - target.bounds.height();
                                if (projection.y > top) {
                                    y = layout.mAimPos.getYValue() - layout.mBaseY - mVerticalSpace - target.bounds.height() * 0.5f;
                                    if (isDown) {
                                        target.order = layout.mShape.getId();
                                    } else {
                                        // When getTopicAt returns a shape that is among
                                        // calcShapes, that shape's previous sibling supplies the
                                        // order instead.
                                        Shape parent = mShape.getTopicAt(layout.mShape.getId(), false);
                                        if (parent != null && calcShapes.contains(parent))
                                            target.order = mShape.getPrevSibling(parent.getId());
                                        else
                                            target.order = mShape.getPrevSibling(layout.mShape.getId());
                                    }
                                    ok = true;
                                    break;
                                }
                            }
                        } else {
                            // Below a row, the drop y is the midpoint with the next row. After the
                            // last row, the pointer must lie within one target height below the
                            // row's bottom plus spacing, and the drop lands half a target height
                            // below it.
                            if ((i + 1) < subLayouts.size()) {
                                if (projection.y < subLayouts.get(i + 1).mAimPos.getYValue()) {
                                    y = (layout.mAimPos.getYValue() + subLayouts.get(i + 1).mAimPos.getYValue()) * 0.5f;
                                    if (isDown)
                                        target.order = mShape.getPrevSibling(layout.mShape.getId());
                                    else
                                        target.order = subLayouts.get(i).mShape.getId();
                                    ok = true;
                                    break;
                                }
                            } else {
                                bottom = layout.mAimPos.getYValue() + layout.mHeight - layout.mBaseY + mVerticalSpace + target.bounds.height();
                                if (projection.y < bottom) {
                                    y = layout.mAimPos.getYValue() + layout.mHeight - layout.mBaseY + mVerticalSpace + target.bounds.height() * 0.5f;
                                    if (isDown) {
                                        Shape parent = mShape.getTopicAt(layout.mShape.getId(), false);
                                        if (parent != null && calcShapes.contains(parent))
                                            target.order = mShape.getSiblingId(parent.getId(), false);
                                        else
                                            target.order = mShape.getPrevSibling(layout.mShape.getId());
                                    } else {
                                        target.order = layout.mShape.getId();
                                    }
                                    ok = true;
                                    break;
                                }
                            }

                        }
                    }
                } else {
                    // Empty side in a mind-map category: the drop point lies one spacing plus half
                    // the target's width outside the outline, at aim y. OLyt_Map and OLyt_MapDown
                    // use order 0 on the right and the last sub's id on the left, OLyt_MapACW the
                    // reverse, and other types leave order untouched.
                    x = layoutToRight ? mOutline.right + mHorizontalSpace + target.bounds.width() * 0.5f :
                            mOutline.left - mHorizontalSpace - target.bounds.width() * 0.5f;

                    y = mAimPos.getYValue();
                    switch (mType) {
                        case OLyt_Map:
                        case OLyt_MapDown:
                            if (layoutToRight)
                                target.order = 0;
                            else
                                target.order = mShape.findLastSub(false).getId();
                            break;

                        case OLyt_MapACW:
                            if (layoutToRight)
                                target.order = mShape.findLastSub(false).getId();
                            else
                                target.order = 0;
                            break;

                        default:
                            break;
                    }

                    ok = true;
                }
            }
        } else {
            // With no children at all, the shape goes beside the outline on the chosen side at aim
            // y, with order 0.
            x = layoutToRight ? mOutline.right + mHorizontalSpace + target.bounds.width() * 0.5f :
                    mOutline.left - mHorizontalSpace - target.bounds.width() * 0.5f;
            y = mAimPos.getYValue();
            target.order = 0;
            ok = true;
        }
        // target.rotation becomes 0 when the pointer is inside the outline. With no children it
        // becomes the horizontal distance past the outline edge. Otherwise it is the straight-line
        // distance from the drop point; for example, drop (100,100) and pointer (103,104) give 5.
        if (ok) {
            // 计算坐标位置
            initAdsorbShape(new PointF(x, y), target);

            if (mOutline.contains(projection.x, projection.y)) {
                target.rotation = 0;
            } else {
                if (mItems.isEmpty()) {
                    if (projection.x > mAimPos.getXValue()) {
                        target.rotation = Math.abs(projection.x - mOutline.right);
                    } else {
                        target.rotation = Math.abs(mOutline.left - projection.x);
                    }
                } else {
                    target.rotation = (float) (Math.sqrt(Math.pow(x - projection.x, 2) + Math.pow(y - projection.y, 2)));
                }
            }
        }
        return ok;
    }

    /**
     * Sets spacing from the topic's page and picks the layout direction from the topic's layout
     * mode. A main idea uses the page spacings scaled by SCALE_RATIO and SCALE_SMALL; other topics
     * use the offsets from LayoutConstants. Without a page, the spacing is left as it stands.
     * super.initShape runs first, so values set here replace any it set for the same fields.
     */
    @Override
    public void initShape(Topic shape) {

        super.initShape(shape);

        DiagramPage page = shape.getPage();
        if (page != null) {
            if (shape.isMainIdea()) {
                setHorizontalSpace(LayoutConstants.SCALE_RATIO * page.hSpacing);
                setVerticalSpace(LayoutConstants.SCALE_SMALL * page.vSpacing);
            } else {
                setHorizontalSpace(LayoutConstants.getLeftOffset(page.hSpacing));
                setVerticalSpace(LayoutConstants.getTopOffset(page.vSpacing) * LayoutConstants.SCALE_HALF);
            }
            LayoutMode layoutStyle = shape.getLayout();
            // Two-sided modes on a main idea with text alignment 10 get 20 extra units of
            // horizontal spacing on top of the value set just above.
            if ((layoutStyle == LayoutMode.OLyt_Map ||
                    layoutStyle == LayoutMode.OLyt_MapDown ||
                    layoutStyle == LayoutMode.OLyt_MapACW) &&
                    shape.isMainIdea() && shape.getShapeTextStyle().getAlignment() == 10)
                setHorizontalSpace(getHorizontalSpace() + 20);
        }

        switch (shape.getLayout()) {
            case OLyt_LeftMap:
                setLayoutDirection(ShapeLayout.LayoutDirection.ldLeft);
                // The base x sits half the shape's width in from the outline's full width. For
                // example, an outline width of 300 and a shape width of 100 give 250.
                mBaseX = mOutline.width() - shape.getWidth() * 0.5f;
                break;
            case OLyt_Map:
            case OLyt_MapDown:
            case OLyt_MapACW:
                setLayoutDirection(ShapeLayout.LayoutDirection.ldLeftAndRight);
                break;

            // Every other mode, OLyt_RightMap included, lays out to the right.
            default:
                setLayoutDirection(ShapeLayout.LayoutDirection.ldRight);
                break;
        }
    }

    /**
     * Splits the children into a right list (trans) and a left list (invert), and stores only
     * non-empty lists in subSets. OLyt_LeftMap and OLyt_RightMap send every child to one side
     * without touching priority. In the two-sided modes each child gets x, 1 or 0, which picks its
     * list and rewrites its priority to match, so a later pass reproduces the same split. Any
     * other mode reaches the loop but matches none of the placement branches, so no child is
     * added.
     */
    @Override
    public void splitSubShapes(List<Topic> subShapes, Map<ShapeLayout.LayoutDirection, List<Topic>> subSets) {
        // 分组到左或右
        List<Topic> trans = new ArrayList<>();
        List<Topic> invert = new ArrayList<>();
        int i = 0;
        int x = 0;
        int leftListCnt = 0;
        final int cnt = subShapes.size();
        Topic subShape;
        if (mType == LayoutMode.OLyt_LeftMap) {
            invert.addAll(subShapes);
        } else if (mType == LayoutMode.OLyt_RightMap) {
            trans.addAll(subShapes);
        } else {
            for (i = 0; i < cnt; i++) {
                subShape = subShapes.get(i);
                // Outside OLyt_MapDown, and unless the parent id is in forcedIds, each
                // child stays on the side recorded in its priority (1 = right, 0 = left).
                // Otherwise the children are split by count.
                if (!app.mindmap.layout.MapLayout.forcedIds.contains(mShape.getId())
                        && mType != LayoutMode.OLyt_MapDown) {
                    if (mType == LayoutMode.OLyt_Map) {
                        // In OLyt_MapACW a priority of 0 gives x = 1, which that mode sends to the
                        // left list. In both modes each child therefore stays on its recorded
                        // side.
                        x = subShape.getPriority() == 1 ? 1 : 0;
                    } else {
                        if (mType == LayoutMode.OLyt_MapACW) {
                            x = subShape.getPriority() == 0 ? 1 : 0;
                        } else {
                            x = 0;
                        }
                    }
                } else {
                    // Split by count: the first leftListCnt children get side 1 and the rest get
                    // 0. cnt 5 gives round(2.6) = 3, cnt 4 gives round(2.1) = 2, and a single
                    // child gets side 1. A child connected to the one before it keeps that one's
                    // side.
                    leftListCnt = Math.round(cnt * 0.5f + 0.1f);
                    int side = i < leftListCnt || cnt < 2 ? 1 : 0;
                    // 与上一个同行的图形保持在同一侧
                    if (i <= 0 || side == x || !subShape.isConnectedTo(subShapes.get(i - 1))) {
                        x = side;
                    }
                }

                // OLyt_Map appends right-side children and inserts left-side ones at the front, so
                // the left list runs in reverse. OLyt_MapACW appends left-side children (x = 1)
                // and inserts right-side ones at the front. OLyt_MapDown appends to both lists in
                // order.
                if (mType == LayoutMode.OLyt_Map) {
                    if (x != 0) {
                        trans.add(subShape);
                        subShape.setPriority(1);
                    } else {
                        invert.add(0, subShape);
                        subShape.setPriority(0);
                    }
                } else if (mType == LayoutMode.OLyt_MapACW) {
                    if (x != 0) {
                        invert.add(subShape);
                        subShape.setPriority(0);
                    } else {
                        trans.add(0, subShape);
                        subShape.setPriority(1);
                    }
                } else if (mType == LayoutMode.OLyt_MapDown) {
                    if (x != 0) {
                        trans.add(subShape);
                        subShape.setPriority(1);
                    } else {
                        invert.add(subShape);
                        subShape.setPriority(0);
                    }
                }
            }
        }

        if (!trans.isEmpty()) {
            subSets.put(ShapeLayout.LayoutDirection.ldRight, trans);
        }

        if (!invert.isEmpty()) {
            subSets.put(ShapeLayout.LayoutDirection.ldLeft, invert);
        }
    }

    /**
     * Returns the shared static set whatever the direction. A caller that modifies it changes it
     * for every instance and for adjustSubLayout.
     */
    @Override
    public Set<LayoutCategory> supportLayoutCategory(ShapeLayout.LayoutDirection dir) {
        return s_layoutCategories;
    }

    /**
     * Places each side's list, then recomputes this layout's base point and size. left, right, top
     * and bottom start at the outline and only widen. Each placed item may push right or left, and
     * each side's first and last list entries may push top and bottom.
     */
    @Override
    public void updateSubLayoutPosition(Map<ShapeLayout.LayoutDirection, List<ShapeLayout>> subSets) {

        float left, right;
        left = mOutline.left;
        right = mOutline.right;

        float top = mOutline.top;
        float bottom = mOutline.bottom;

        for (Map.Entry<ShapeLayout.LayoutDirection, List<ShapeLayout>> entry : subSets.entrySet()) {
            List<ShapeLayout> list = entry.getValue();

            if (list.isEmpty())
                continue;

            ShapeLayout firstSubLayout = ShapeLayout.firstSubLayout(list).first;
            ShapeLayout lastSubLayout = ShapeLayout.lastSubLayout(list).first;
            ShapeLayout.LayoutDirection orient = entry.getKey();

            PointF pos = calcStartPosition(orient, list);
            ShapeLayout lastLayout = null;

            // After calcStartPosition gives pos, calcSpacePosition sets aim positions for leading
            // items and spacers; the spacer midpoint below reads those spacer positions. The loop
            // then moves pos.y down through the list and moves each item with moveTo.
            calcSpacePosition(orient, pos, list);

            ShapeLayout layout;
            for (int i = 0; i < list.size(); i++) {
                layout = list.get(i);
                // A spacer adds its height to pos.y only after some non-spacer has been placed, so
                // spacers ahead of the first sub layout do not push it down.
                if (layout.isLayoutSpacer()) {
                    LayoutSpacer space = (LayoutSpacer) layout;
                    if (lastLayout != null) {
                        pos.y += layout.mHeight;
                    }

                    // The last spacer of a chain moves its parentLayout across by the spacer's
                    // positionX. Vertically it goes to the midpoint between the previous spacer's
                    // bottom and this spacer's top, less mVerticalSpace when the last placed item
                    // is not the side's final one. Example: previous bottom 100, this top 160,
                    // spacing 10 give (100 + 150) / 2 = 125.
                    if (space.nextSpacer == null) {
                        ShapeMetrics spcePrev = space.prevSpacer;
                        ShapeLayout parentLayout = space.parentLayout;
                        if (parentLayout != null) {
                            float mPos;
                            if (orient == ShapeLayout.LayoutDirection.ldRight) {
                                mPos = (pos.x) + space.positionX - (parentLayout.mWidth - parentLayout.mBaseX);
                                right = Math.max(right, pos.x + space.positionX);
                            } else {
                                mPos = (pos.x) - space.positionX + parentLayout.mBaseX;
                                left = Math.min(left, pos.x - space.positionX);
                            }

                            float mAimPos = (spcePrev.mAimPos.getYValue() + (spcePrev.mHeight - spcePrev.mBaseY));
                            float mAimEn = space.mAimPos.getYValue() - space.mBaseY;
                            if (lastLayout != null && lastLayout != lastSubLayout)
                                mAimEn -= mVerticalSpace;
                            mAimPos = (mAimPos + mAimEn) * 0.5f;
                            parentLayout.moveTo(mPos, mAimPos);
                        } else if (orient == ShapeLayout.LayoutDirection.ldRight) {
                            right = Math.max(right, pos.x + space.positionX);
                        } else {
                            left = Math.min(left, pos.x - space.positionX);
                        }
                    }
                } else {
                    float outerLeft, outerTop;
                    // On the right, an item's x is pos.x plus its base and x offset. On the left
                    // it is mirrored using its width. The item's outer edge then updates right or
                    // left.
                    if (orient == ShapeLayout.LayoutDirection.ldRight) {
                        outerLeft = pos.x + layout.mBaseX + layout.getXOffset();
                        right = Math.max(right, pos.x + layout.mWidth + layout.getXOffset());
                    } else {
                        outerLeft = pos.x - (layout.mWidth - layout.mBaseX) - layout.getXOffset();
                        left = Math.min(left, pos.x - layout.mWidth - layout.getXOffset());
                    }

                    // The first sub layout is moved to pos.y itself, and pos.y then advances by
                    // its part below the base. Later items are moved to pos.y plus their base and
                    // advance by their whole height. Example with spacing 10: pos.y 0, first item
                    // height 40 base 20 is moved to 0 and pos.y becomes 30. The next item, height
                    // 30 base 15, is moved to 45 and pos.y becomes 60, then 70 if more items
                    // follow.
                    if (layout == firstSubLayout) {
                        outerTop = pos.y;

                        // 其本身需要平衡中心点
                        if (layout.mShape.isCollapsible()) {
                            // A collapsible item's target y moves up by half its shape's height; a
                            // 30-high shape moves up 15.
                            outerTop -= (layout.mShape.getHeight() * 0.5f);
                        }
                        pos.y += firstSubLayout != lastSubLayout ?
                                layout.mHeight - layout.mBaseY + mVerticalSpace :
                                layout.mHeight - layout.mBaseY;
                    } else {
                        outerTop = pos.y + layout.mBaseY;
                        // 其本身需要平衡中心点
                        if (layout.mShape.isCollapsible()) {
                            outerTop -= (layout.mShape.getHeight() * 0.5f);
                        }
                        pos.y += layout.mHeight;
                    }

                    if (layout != lastSubLayout && layout != firstSubLayout)
                        pos.y += mVerticalSpace;
                    layout.moveTo(outerLeft, outerTop);

                    lastLayout = layout;
                }
            }

            // After placement, the first and last list entries set the side's vertical extent from
            // their aim y and base. A collapsible non-spacer shifts by half its shape's height.
            layout = list.get(0);
            top = !layout.isLayoutSpacer() && layout.mShape.isCollapsible() ?
                    Math.min(layout.mAimPos.getYValue() - layout.mBaseY + (layout.mShape.getHeight() * 0.5f), top)
                    : Math.min(layout.mAimPos.getYValue() - layout.mBaseY, top);

            layout = list.get(list.size() - 1);
            bottom = !layout.isLayoutSpacer() && layout.mShape.isCollapsible() ?
                    Math.max(layout.mAimPos.getYValue() + (layout.mShape.getHeight() * 0.5f) + (layout.mHeight - layout.mBaseY), bottom) :
                    Math.max(layout.mAimPos.getYValue() + (layout.mHeight - layout.mBaseY), bottom);
        }

        // mBaseX is the distance from the leftmost extent to this topic's aim x; for example, aim
        // x 500 and left 320 give 180. mBaseY is measured likewise from the top, with half the
        // shape's height added for a collapsible topic.
        mBaseX = mAimPos.getXValue() - left;
        if (mShape.isCollapsible()) {
            mBaseY = mAimPos.getYValue() + mShape.getHeight() * 0.5f - top;
        } else {
            mBaseY = mAimPos.getYValue() - top;
        }

        // Height and width only grow here, so an existing size larger than the placed children is
        // kept.
        mHeight = Math.max(bottom - top, mHeight);
        mWidth = Math.max(mWidth, right - left);
    }
}
