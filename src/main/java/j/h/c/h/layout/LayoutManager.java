/*
 * Builds and positions the layout objects for the root topics of a diagram page, with one manager
 * per page cached in a static map. layoutDocument clears the per-pass lists and creates a layout
 * for each non-radial root through the mode-keyed factory table. It runs layout, positioning and
 * path updates on each one, then refreshes the page's boundaries. Later calls work on the root
 * layouts it kept: findLayoutOf searches them and their sub layouts, unionFrame merges their
 * frames, and adsorbShape asks each for a drop target. excludedShapes, rebuilt in adsorbShape, is
 * what isAdsorbable consults.
 */
package j.h.c.h.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.mixlayout.layouts.BiDirectMapLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.BiDirectOrganizationLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.BiDirectTreeLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.DownOrganizationLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.FishLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.FishSubLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.HorizontalTimeLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.LeftMapLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.LeftTreeLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.RightMapLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.RightTreeLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.SStyleTimeLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.TableTreeLayoutV2;
import com.melnoro.edbean.edobject.mixlayout.layouts.UpOrganizationLayout;
import com.melnoro.edbean.edobject.mixlayout.layouts.VerticalTimeLayout;

import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MapLayout;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.MultiTopic;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class LayoutManager {
    /**
     * Modes a root topic may keep; createLayoutWithParent resets a root whose chosen mode is
     * missing here to OLyt_RightMap. OLyt_Circle, OLyt_Bubble and OLyt_Sector are listed but have
     * no entry in layoutFactories, so a root in those modes gets no layout.
     */
    public static final List<LayoutMode> allModes = Arrays.asList(
            LayoutMode.OLyt_Top,
            LayoutMode.OLyt_Bottom,
            LayoutMode.OLyt_TopBottom,
            LayoutMode.OLyt_RightMap,
            LayoutMode.OLyt_LeftMap,
            LayoutMode.OLyt_Map,
            LayoutMode.OLyt_MapACW,
            LayoutMode.OLyt_MapDown,
            LayoutMode.OLyt_TreeUp,
            LayoutMode.OLyt_LeftTreeUp,
            LayoutMode.OLyt_RightTreeUp,
            LayoutMode.OLyt_Tree,
            LayoutMode.OLyt_LeftTree,
            LayoutMode.OLyt_RightTree,
            LayoutMode.OLyt_TimeRight,
            LayoutMode.OLyt_TimeLeft,
            LayoutMode.OLyt_TimeTop,
            LayoutMode.OLyt_TimeBottom,
            LayoutMode.OLyt_TimeRightTurn,
            LayoutMode.OLyt_FishLeft,
            LayoutMode.OLyt_FishRight,
            LayoutMode.OLyt_TreeTableTop,
            LayoutMode.OLyt_TreeTableLeft,
            LayoutMode.OLyt_Circle,
            LayoutMode.OLyt_Bubble,
            LayoutMode.OLyt_Sector
    );
    /**
     * Side groupings of modes, and one mode can sit in several of them: OLyt_Tree is in the right,
     * left and bottom lists but not the top one, while OLyt_Map is in none of the four.
     */
    public static final List<LayoutMode> rightSideModes = Arrays.asList(
            LayoutMode.OLyt_RightMap,
            LayoutMode.OLyt_Tree,
            LayoutMode.OLyt_TreeUp,
            LayoutMode.OLyt_RightTree,
            LayoutMode.OLyt_RightTreeUp,
            LayoutMode.OLyt_Top,
            LayoutMode.OLyt_Bottom,
            LayoutMode.OLyt_TopBottom,
            LayoutMode.OLyt_TimeRight,
            LayoutMode.OLyt_TimeRightTurn,
            LayoutMode.OLyt_TimeBottom,
            LayoutMode.OLyt_TimeTop,
            LayoutMode.OLyt_FishRight,
            LayoutMode.OLyt_TreeTableTop,
            LayoutMode.OLyt_TreeTableLeft
    );
    /**
     * Like the other mode lists, this is a fixed-size Arrays.asList view, so add or remove throws
     * UnsupportedOperationException.
     */
    public final static List<LayoutMode> leftSideModes = Arrays.asList(
            LayoutMode.OLyt_LeftMap,
            LayoutMode.OLyt_Tree,
            LayoutMode.OLyt_TreeUp,
            LayoutMode.OLyt_LeftTree,
            LayoutMode.OLyt_LeftTreeUp,
            LayoutMode.OLyt_Top,
            LayoutMode.OLyt_Bottom,
            LayoutMode.OLyt_TopBottom,
            LayoutMode.OLyt_TimeBottom,
            LayoutMode.OLyt_TimeTop,
            LayoutMode.OLyt_TimeLeft,
            LayoutMode.OLyt_FishLeft,
            LayoutMode.OLyt_TreeTableTop,
            LayoutMode.OLyt_TreeTableLeft
    );
    public final static List<LayoutMode> topSideModes = Arrays.asList(
            LayoutMode.OLyt_Top,
            LayoutMode.OLyt_RightMap,
            LayoutMode.OLyt_LeftMap,
            LayoutMode.OLyt_TreeUp,
            LayoutMode.OLyt_LeftTreeUp,
            LayoutMode.OLyt_RightTreeUp,
            LayoutMode.OLyt_TimeRight,
            LayoutMode.OLyt_TimeLeft,
            LayoutMode.OLyt_TimeTop,
            LayoutMode.OLyt_TimeRightTurn,
            LayoutMode.OLyt_FishLeft,
            LayoutMode.OLyt_FishRight,
            LayoutMode.OLyt_TreeTableTop,
            LayoutMode.OLyt_TreeTableLeft
    );
    public final static List<LayoutMode> bottomSideModes = Arrays.asList(
            LayoutMode.OLyt_Bottom,
            LayoutMode.OLyt_RightMap,
            LayoutMode.OLyt_LeftMap,
            LayoutMode.OLyt_Tree,
            LayoutMode.OLyt_LeftTree,
            LayoutMode.OLyt_RightTree,
            LayoutMode.OLyt_TimeRight,
            LayoutMode.OLyt_TimeLeft,
            LayoutMode.OLyt_TimeBottom,
            LayoutMode.OLyt_TimeRightTurn,
            LayoutMode.OLyt_FishLeft,
            LayoutMode.OLyt_FishRight,
            LayoutMode.OLyt_TreeTableTop,
            LayoutMode.OLyt_TreeTableLeft
    );
    /**
     * Maps each mode to the factory that builds its layout. Several modes share one layout class,
     * and each lambda hands its mode to the constructor so the instance knows which variant it is.
     * Registering a mode again replaces its earlier entry.
     */
    public final static Map<LayoutMode, LayoutFactory> layoutFactories;
    static {
        // The map has to exist before the registerFactory calls below put into it.
        layoutFactories = new HashMap<>();
        registerFactory(LayoutMode.OLyt_RightMap, RightMapLayout.class, t -> createRightMapLayout(t));
        registerFactory(LayoutMode.OLyt_LeftMap, LeftMapLayout.class, t -> createLeftMapLayout(t));
        registerFactory(LayoutMode.OLyt_Map, BiDirectMapLayout.class, t -> createBiDirectMapLayout(t));
        registerFactory(LayoutMode.OLyt_MapACW, BiDirectMapLayout.class, t -> createBiDirectMapLayout(t));
        registerFactory(LayoutMode.OLyt_MapDown, BiDirectMapLayout.class, t -> createBiDirectMapLayout(t));
        registerFactory(LayoutMode.OLyt_LeftTree, LeftTreeLayout.class, t -> createLeftTreeLayout(t));
        registerFactory(LayoutMode.OLyt_LeftTreeUp, LeftTreeLayout.class, t -> createLeftTreeLayout(t));
        registerFactory(LayoutMode.OLyt_RightTree, RightTreeLayout.class, t -> createRightTreeLayout(t));
        registerFactory(LayoutMode.OLyt_RightTreeUp, RightTreeLayout.class, t -> createRightTreeLayout(t));
        registerFactory(LayoutMode.OLyt_Tree, BiDirectTreeLayout.class, t -> createBiDirectTreeLayout(t));
        registerFactory(LayoutMode.OLyt_TreeUp, BiDirectTreeLayout.class, t -> createBiDirectTreeLayout(t));
        registerFactory(LayoutMode.OLyt_Top, UpOrganizationLayout.class, t -> createUpOrganizationLayout(t));
        registerFactory(LayoutMode.OLyt_Bottom, DownOrganizationLayout.class, t -> createDownOrganizationLayout(t));
        registerFactory(LayoutMode.OLyt_TopBottom, BiDirectOrganizationLayout.class, t -> createBiDirectOrganizationLayout(t));
        registerFactory(LayoutMode.OLyt_TimeRight, HorizontalTimeLayout.class, t -> createHorizontalTimeLayout(t));
        registerFactory(LayoutMode.OLyt_TimeLeft, HorizontalTimeLayout.class, t -> createHorizontalTimeLayout(t));
        registerFactory(LayoutMode.OLyt_TimeBottom, VerticalTimeLayout.class, t -> createVerticalTimeLayout(t));
        registerFactory(LayoutMode.OLyt_TimeTop, VerticalTimeLayout.class, t -> createVerticalTimeLayout(t));
        registerFactory(LayoutMode.OLyt_TimeRightTurn, SStyleTimeLayout.class, t -> createSStyleTimeLayout(t));
        // The four fish sub modes are registered but absent from allModes, so a root set to one of
        // them is reset to OLyt_RightMap; they can get a layout only when createLayoutWithParent
        // is given a parent.
        registerFactory(LayoutMode.OLyt_FishRightUp, FishSubLayout.class, t -> createFishSubLayout(t));
        registerFactory(LayoutMode.OLyt_FishRightDown, FishSubLayout.class, t -> createFishSubLayout(t));
        registerFactory(LayoutMode.OLyt_FishLeftUp, FishSubLayout.class, t -> createFishSubLayout(t));
        registerFactory(LayoutMode.OLyt_FishLeftDown, FishSubLayout.class, t -> createFishSubLayout(t));
        registerFactory(LayoutMode.OLyt_FishRight, FishLayout.class, t -> createFishLayout(t));
        registerFactory(LayoutMode.OLyt_FishLeft, FishLayout.class, t -> createFishLayout(t));
        registerFactory(LayoutMode.OLyt_TreeTableTop, TableTreeLayoutV2.class, t -> createTableTreeLayout(t));
        registerFactory(LayoutMode.OLyt_TreeTableLeft, TableTreeLayoutV2.class, t -> createTableTreeLayout(t));
    }

    /**
     * Groups a mode into its family with a plain switch. One-sided map modes count as elcLogic,
     * while the two-way map modes count as elcMindMap. Unlisted modes such as OLyt_Auto or
     * OLyt_Any give elcUnknow, and a null mode throws NullPointerException at the switch.
     */
    public static LayoutCategory categoryOf(LayoutMode mode) {
        switch (mode) {
            case OLyt_LeftMap:
            case OLyt_RightMap:
                return LayoutCategory.elcLogic;
            case OLyt_Map:
            case OLyt_MapACW:
            case OLyt_MapDown:
                return LayoutCategory.elcMindMap;
            case OLyt_LeftTree:
            case OLyt_LeftTreeUp:
            case OLyt_RightTreeUp:
            case OLyt_RightTree:
            case OLyt_TreeUp:
            case OLyt_Tree:
            case OLyt_TimeTreeUp:
            case OLyt_TimeTreeDown:
                return LayoutCategory.elcTree;
            case OLyt_Top:
            case OLyt_Bottom:
            case OLyt_TopBottom:
                return LayoutCategory.elcOrganization;
            case OLyt_TimeLeft:
            case OLyt_TimeRight:
            case OLyt_TimeTop:
            case OLyt_TimeBottom:
            case OLyt_TimeRightTurn:
                return LayoutCategory.elcTimeLine;
            case OLyt_FishLeft:
            case OLyt_FishRight:
            case OLyt_FishLeftUp:
            case OLyt_FishLeftDown:
            case OLyt_FishRightUp:
            case OLyt_FishRightDown:
                return LayoutCategory.elcFishBone;
            case OLyt_TreeTableTop:
            case OLyt_TreeTableLeft:
                return LayoutCategory.elcTreeTable;
            case OLyt_Bubble:
                return LayoutCategory.elcBubble;
            case OLyt_Circle:
                return LayoutCategory.elcCircle;
            case OLyt_Sector:
                return LayoutCategory.elcSector;
            default:
                return LayoutCategory.elcUnknow;
        }
    }

    /**
     * Gathers the topics that belong to a dragged shape: a styled multi-topic contributes its
     * child topics, any other shape its own topic, and each of those also adds what collectRelated
     * reports. Results go into the caller's set, so duplicates collapse and earlier contents stay;
     * a null shape adds nothing.
     */
    public static void collectShapes(DiagramShape shape, Set<Topic> topicSet) {
        if (shape != null) {
            Vector<Topic> topics = new Vector<>();
            MultiTopic multiTopic = shape.asStyled();
            if (multiTopic != null) {
                multiTopic.collectChildTopics(topics);
            } else {
                topics.add(shape.asListener());
            }
            for (Topic topic : topics) {
                topicSet.add(topic);
                Vector<Topic> relatedTopics = new Vector<>();
                topic.collectRelated(relatedTopics, true, 3, false);
                topicSet.addAll(relatedTopics);
            }
        }
    }

    /**
     * Holds one manager per page, created lazily by getManager and emptied by clearManagers;
     * lookup relies on the page's equals and hashCode.
     */
    public static Map<DiagramPage, LayoutManager> managers = new HashMap<>();

    /**
     * Returns the cached manager or creates one, binds it to the page through setDocument and
     * caches it; a null page gives null and caches nothing.
     */
    public static LayoutManager getManager(DiagramPage document) {
        if (document != null) {
            if (managers.containsKey(document)) {
                return managers.get(document);
            }
            LayoutManager manager = new LayoutManager();
            manager.setDocument(document);
            managers.put(document, manager);
            return manager;
        }
        return null;
    }

    public static void clearManagers() {
        managers.clear();
    }

    /**
     * Wraps the mode, the class the factory returns and the factory function into a LayoutFactory
     * stored under that mode.
     */
    public static <T extends ShapeLayout> void registerFactory(LayoutMode mode, Class<T> responseClass, LayoutFactory.Factory factory) {
        layoutFactories.put(mode, new LayoutFactory<>(mode, responseClass, factory));
    }

    /**
     * Set on each layoutDocument pass from the callout setting; when true, the page is not
     * refreshed after each non-main root.
     */
    public boolean quickMode = false;
    /**
     * Reloaded from the global default spacing each time setDocument binds a page.
     */
    public int spacing = 0;
    public DiagramPage document;
    public float margin = 9.0f;
    /**
     * Topics that isAdsorbable rejects; adsorbShape rebuilds it from the dragged style so a shape
     * is not dropped onto itself or its related topics.
     */
    public Set<Topic> excludedShapes = new HashSet<>();
    /**
     * Every spacer made by createSpacer; layoutDocument empties it at the start of each pass.
     */
    public List<ShapeLayout> spacers = new ArrayList<>();
    /**
     * One entry per non-radial root that got a layout in the last layoutDocument pass, in root
     * order with the main idea first.
     */
    public List<ShapeLayout> rootLayouts = new ArrayList<>();
    /**
     * Filled by queueShapes and emptied at the start of each layoutDocument pass.
     */
    public List<Topic> pendingShapes = new ArrayList<>();
    /**
     * Filled by addShape, returned by getAddedShapes and emptied at the start of each
     * layoutDocument pass.
     */
    public List<Topic> addedShapes = new ArrayList<>();

    /**
     * Each create method below builds a fresh layout for the given mode and is called from the
     * matching factory lambda in the static block.
     */
    public static BiDirectMapLayout createBiDirectMapLayout(LayoutMode mode) {
        return new BiDirectMapLayout(mode);
    }

    public static BiDirectOrganizationLayout createBiDirectOrganizationLayout(LayoutMode mode) {
        return new BiDirectOrganizationLayout(mode);
    }

    public static BiDirectTreeLayout createBiDirectTreeLayout(LayoutMode mode) {
        return new BiDirectTreeLayout(mode);
    }

    public static DownOrganizationLayout createDownOrganizationLayout(LayoutMode mode) {
        return new DownOrganizationLayout(mode);
    }

    public static FishLayout createFishLayout(LayoutMode mode) {
        return new FishLayout(mode);
    }

    public static FishSubLayout createFishSubLayout(LayoutMode mode) {
        return new FishSubLayout(mode);
    }

    public static HorizontalTimeLayout createHorizontalTimeLayout(LayoutMode mode) {
        return new HorizontalTimeLayout(mode);
    }

    public static LeftMapLayout createLeftMapLayout(LayoutMode mode) {
        return new LeftMapLayout(mode);
    }

    public static LeftTreeLayout createLeftTreeLayout(LayoutMode mode) {
        return new LeftTreeLayout(mode);
    }

    public static RightMapLayout createRightMapLayout(LayoutMode mode) {
        return new RightMapLayout(mode);
    }

    public static RightTreeLayout createRightTreeLayout(LayoutMode mode) {
        return new RightTreeLayout(mode);
    }

    public static SStyleTimeLayout createSStyleTimeLayout(LayoutMode mode) {
        return new SStyleTimeLayout(mode);
    }

    public static TableTreeLayoutV2 createTableTreeLayout(LayoutMode mode) {
        return new TableTreeLayoutV2(mode);
    }

    public static UpOrganizationLayout createUpOrganizationLayout(LayoutMode mode) {
        return new UpOrganizationLayout(mode);
    }

    public static VerticalTimeLayout createVerticalTimeLayout(LayoutMode mode) {
        return new VerticalTimeLayout(mode);
    }


    public int getSpacing() {
        return this.spacing;
    }
    public DiagramPage getDocument() {
        return this.document;
    }
    // Walks up while the parent is a tree table and returns the topmost such topic, if it is a tree table itself.
    public Topic findAlignedShape(Topic topic) {
        if (topic == null) {
            return null;
        }
        // Only topics of this manager's page are searched; any other topic gives null.
        if (topic.getDocument() != this.document) {
            return null;
        }
        // Example: topic T sits under P, which sits under G, where P is a tree table and G is not.
        // The loop stops at G, pre ends as P, and P is returned. If T's parent is not a tree
        // table, pre stays T, and T is returned only when it is a tree table itself.
        Topic pre = topic;
        for (Topic superShape2 = topic.getSuperShape(); superShape2 != null && LayoutConstants.isTreeTableMode(superShape2.getLayout()); superShape2 = superShape2.getSuperShape()) {
            pre = superShape2;
        }
        if (LayoutConstants.isTreeTableMode(pre.getLayout())) {
            return pre;
        }
        return null;
    }

    public List<Topic> getAddedShapes() {
        return this.addedShapes;
    }

    public boolean isQuickMode() {
        return this.quickMode;
    }

    public boolean isAdsorbable(Topic shape) { // 是否可吸附
        if (shape == null) {
            return false;
        }
        // Any non-null topic outside the set built by the latest adsorbShape call passes.
        return !this.excludedShapes.contains(shape);
    }

    /**
     * Merges the frames of the root layouts from the last pass, iterating over a copy of the list.
     * Android RectF.union replaces an empty rectangle with the first non-empty frame and skips
     * empty frames, so with no root layouts the result is the empty rectangle at the origin.
     */
    public RectF unionFrame(int flag) { // 合并活动矩形
        RectF rect = new RectF();
        for (ShapeLayout layout : new ArrayList<>(this.rootLayouts)) {
            rect.union(layout.layoutFrame());
        }
        return rect;
    }

    /**
     * Lays out a whole page in one pass and returns true for any non-null page. The steps keep a
     * fixed order: bind the page and reset the per-pass lists, choose quick mode, restore layouts
     * and order the roots. It then builds and runs each root's layout, and finally refreshes
     * boundaries and records each non-main root's offset.
     */
    public boolean layoutDocument(DiagramPage document) {
        if (document == null) {
            return false;
        }
        this.setDocument(document);
        this.rootLayouts.clear();
        this.spacers.clear();
        this.pendingShapes.clear();
        this.addedShapes.clear();
        // The page's own document model, when present, overrides the global callout setting.
        boolean enableQuickMode = BackgroundController.globalSettings().isCalloutLayout();
        BackgroundController documentModel = document.getDocumentModel();
        if (documentModel != null) {
            enableQuickMode = documentModel.isCalloutLayout();
        }
        this.setQuickMode(enableQuickMode);
        // Runs before the roots are collected and their modes are read.
        MapLayout.restoreLayouts(document);
        Vector<Topic> roots = new Vector<>();
        document.collectRootTopics(roots);
        Vector<Topic> rootTopics = new Vector<>();
        // Radial roots are left out of rootTopics, and the main idea is inserted at the front so
        // its layout is built and added to rootLayouts first. Bounds are still refreshed for every
        // root with an active item, radial or not.
        for (int i = 0; i < roots.size(); ++i) {
            Topic root = roots.get(i);
            if (!LayoutConstants.isRadialMode(root.getLayout())) {
                if (root.isMainIdea()) {
                    rootTopics.add(0, root);
                } else {
                    rootTopics.add(root);
                }
            }
            if (!root.hasActiveItem()) continue;
            root.updateBounds(false);
        }
        for (Topic key : rootTopics) {
            if (LayoutConstants.isRadialMode(key.getLayout())) continue;
            Vector<MindShape> shapes = new Vector<>();
            key.collectAll(shapes, false);
            for (int j = 0; j < shapes.size(); ++j) {
                // Clears flag 0x100 on each shape collectAll returns for this root, and on its
                // node toward the parent, before the new layout runs.
                shapes.get(j).clearFlags(0x100);
            }
            ShapeNode toSuperNode = key.getToSuperNode();
            if (toSuperNode != null) {
                toSuperNode.clearFlags(0x100);
            }
            // A root whose mode has no factory yields null and is skipped, so it gets no entry in
            // rootLayouts.
            ShapeLayout layout = this.createLayout(key);
            if (layout == null) continue;
            layout.layout();
            layout.updatePosition();
            // Outside quick mode, the page is refreshed after each non-main root, so with three
            // laid-out roots, one of them the main idea, it refreshes twice.
            if (!enableQuickMode && !key.isMainIdea()) {
                document.refreshLayout();
            }
            this.rootLayouts.add(layout);
            layout.updateBoundaryPath();
            layout.updateCalloutPath();
            layout.updateConnectors();
        }
        // Boundaries are refreshed only after every root layout has been placed.
        this.finishConnectors(document);
        for (Topic root : rootTopics) {
            if (root == null) continue;
            if (root.isMainIdea()) continue;
            // Stores each non-main root's offset from the first collected root, which is not
            // necessarily the main idea; a root at (300, 200) with the first root at (100, 50)
            // gets (200, 150).
            root.extraPosition = root.getPositionData().subtract(roots.get(0).getPositionData());
        }
        return true;
    }

    public void setQuickMode(boolean quickMode) {
        this.quickMode = quickMode;
    }

    /**
     * A null or empty list is ignored, and only the first topic's page is compared with this
     * manager's page before the whole batch is queued.
     */
    public void queueShapes(List<Topic> shapes) {
        if (shapes == null || shapes.isEmpty()) {
            return;
        }
        if (shapes.get(0).getDocument() != this.document) {
            return;
        }
        this.pendingShapes.addAll(shapes);
    }

    /**
     * A null page leaves the current page and spacing unchanged; otherwise spacing is reloaded
     * from the global default.
     */
    public void setDocument(DiagramPage document) {
        if (document == null) {
            return;
        }
        this.document = document;
        this.spacing = BackgroundController.globalSettings().getDefaultSpacing();
    }

    /**
     * Null topics and topics from another page are ignored.
     */
    public void addShape(Topic shape) {
        if (shape == null) {
            return;
        }
        if (shape.getDocument() != this.document) {
            return;
        }
        this.addedShapes.add(shape);

    }

    /**
     * Looks for a drop target at the point for the dragged shape and writes it into state,
     * returning true when one is found. The dragged shape is the state's style if set, else the
     * editor's selection, and shapes for which isLayoutAnyFor holds are rejected. Root layouts are
     * asked in order and the first that accepts wins. Otherwise, if some root uses a radial mode,
     * MapLayoutHelper.findDropTarget is tried.
     */
    public boolean adsorbShape(DiagramPage document, PointF point, ShapeState state) {
        if (document == null) {
            return false;
        }
        BackgroundController documentModel = document.getDocumentModel();
        if (documentModel == null) {
            return false;
        }
        DiagramShape shape = documentModel.getEditor().getSelected();
        if (state.getStyle() != null) {
            shape = state.getStyle();
        }
        if (shape == null) {
            return false;
        }
        if (document.isLayoutAnyFor(shape)) {
            return false;
        }
        // Rebuilt from the state's style rather than the selection, so when the state carries no
        // style the set stays empty and every topic is adsorbable.
        this.excludedShapes.clear();
        LayoutManager.collectShapes(state.getStyle(), this.excludedShapes);
        // Resets the probe bounds to 80 by 14 at the same top-left, so left 10 and top 20 become
        // (10, 20, 90, 34).
        state.getBounds().set(new RectF(state.getBounds().left, state.getBounds().top, 80.0f + state.getBounds().left, 14.0f + state.getBounds().top));
        for (ShapeLayout shapeLayout : this.rootLayouts) {
            if (!shapeLayout.findAdsorbedShape(point, state)) continue;
            return true;
        }
        boolean spacerSearched = false;
        Vector<Topic> roots = new Vector<>();
        document.collectRootTopics(roots);
        // Stops at the first radial root, since one is enough to enable the fallback search.
        for (Topic root : roots) {
            if (!LayoutConstants.isRadialMode(root.getLayout())) continue;
            spacerSearched = true;
            break;
        }
        if (spacerSearched) {
            Topic targetShape = null;
            RectF outBound = new RectF();
            // Single-element arrays act as out parameters that findDropTarget fills.
            int[] outOrder = new int[]{0};
            LayoutMode[] outLayout = new LayoutMode[]{LayoutMode.OLyt_Any};
            // The target is the shape's own topic, or for a styled multi-topic its first selected
            // topic; for any other shape it stays null.
            if (shape.asListener() != null) {
                targetShape = shape.asListener();
            } else if (shape.asStyled() != null) {
                targetShape = shape.asStyled().getFirstSelectedTopic();
            }
            Topic result = MapLayoutHelper.findDropTarget(document, point, outBound, outOrder, outLayout, targetShape, false);
            if (result != null) {
                state.setShape(result);
                state.setOrder(outOrder[0]);
                state.setBounds(outBound);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls updateLayout on each boundary the page collects; layoutDocument runs it after all root
     * layouts are placed.
     */
    public void finishConnectors(DiagramPage document) {
        Vector<BoundaryShape> boundaryShapes = new Vector<>();
        document.collectBoundaries(boundaryShapes);
        for (Iterator<BoundaryShape> it = boundaryShapes.iterator(); it.hasNext(); ) {
            BoundaryShape section = it.next();
            section.updateLayout();
        }
    }

    /**
     * Calls updateBound on each root layout from the last pass, in list order.
     */
    public void updateBounds() {
        for (Iterator<ShapeLayout> iterator = this.rootLayouts.iterator(); iterator.hasNext(); ) {
            ShapeLayout layout = iterator.next();
            layout.updateBound();
        }
    }

    /**
     * Builds a top-level layout, so the root branch of createLayoutWithParent decides the mode.
     */
    public ShapeLayout createLayout(Topic topic) {
        return this.createLayoutWithParent(topic, null);
    }

    /**
     * Picks the topic's layout mode, builds the layout through layoutFactories and attaches it to
     * this manager. With a parent, the parent adjusts the topic first and then takes the new
     * layout as a child. Returns null for a null topic, for a mode with no factory, or when the
     * factory builds nothing.
     */
    public ShapeLayout createLayoutWithParent(Topic topic, ShapeLayout parent) {
        if (topic == null) {
            return null;
        }
        if (parent != null) {
            parent.adjustSubShape(topic);
        } else {
            LayoutMode mode;
            // For a root, a locked mode wins unless it is OLyt_Auto, in which case the topic's
            // current mode is used; a mode outside allModes is replaced by OLyt_RightMap.
            if (topic.getLockedLayout() == LayoutMode.OLyt_Auto) {
                mode = topic.getLayout();
            } else {
                mode = topic.getLockedLayout();
            }
            if (LayoutManager.allModes.contains(mode)) {
                topic.setLayoutWithDefault(mode, false);
            } else {
                topic.setLayout(LayoutMode.OLyt_RightMap);
            }
        }
        // The lookup uses topic.getLayout() after the adjustment above, so the mode set there
        // picks the factory.
        LayoutFactory factory = LayoutManager.layoutFactories.get(topic.getLayout());
        if (factory == null) {
            return null;
        }
        ShapeLayout layout = factory.build();
        if (layout == null) {
            return null;
        }
        layout.setLayoutManager(this);
        layout.initShape(topic);
        // Layouts built with a parent are linked both ways here; root layouts are added to
        // rootLayouts by layoutDocument instead.
        if (parent != null) {
            layout.setParent(parent);
            parent.addLayout(layout);
        }
        return layout;
    }

    /**
     * Makes a spacer covering the outline, with its base at the outline's local center and its aim
     * position at the outline's center, and records it in spacers. Example: outline (10, 20, 50,
     * 40) gives a size of 40 by 20, base (20, 10) and aim (30, 30). The outline object itself is
     * kept, so later changes to it show in mOutline.
     */
    public LayoutSpacer createSpacer(RectF outline) {
        LayoutSpacer spacer = new LayoutSpacer();
        spacer.mWidth = outline.width();
        spacer.mHeight = outline.height();
        spacer.mBaseX = outline.width() * 0.5f;
        spacer.mBaseY = outline.height() * 0.5f;
        spacer.mOutline = outline;
        spacer.mAimPos.setXValue(outline.centerX());
        spacer.mAimPos.setYValue(outline.centerY());
        this.spacers.add(spacer);
        return spacer;
    }

    /**
     * Each call returns a new connector with no layout attached, so its path is a straight line
     * until setLayout is called.
     */
    public ShapeConnector createConnector() {
        return new ShapeConnector();
    }

    public float getMargin() {
        return this.margin;
    }

    /**
     * Flattens the root layouts, each followed by what getSubLayouts adds for it, and returns the
     * first layout whose hasShape accepts the topic. It iterates a copy of rootLayouts, skips null
     * entries, and gives null when there are no layouts or no match.
     */
    public ShapeLayout findLayoutOf(Topic shape) {
        if (shape == null) {
            return null;
        }
        List<ShapeLayout> layouts = new ArrayList<>();
        for (ShapeLayout layout : new ArrayList<>(this.rootLayouts)) {
            if (layout == null) continue;
            layouts.add(layout);
            layout.getSubLayouts(layouts);
        }
        if (layouts.isEmpty()) {
            return null;
        }
        for (ShapeLayout layout : layouts) {
            if (!layout.hasShape(shape)) continue;
            return layout;
        }
        return null;
    }
}
