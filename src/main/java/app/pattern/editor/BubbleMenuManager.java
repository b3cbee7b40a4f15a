/*
 * Builds and places a floating menu of actions for the shape selected in a page view. computeFlags
 * turns the selection into a bitmask, itemsFor walks flagOrder to pick matching prebuilt items
 * from menuItems, and showMenu hands them to the popup and places it with computeAnchor. show must
 * run first: it stores the editor, creates the PagePresenter that most click handlers call, and
 * creates the popup once. aiEnabled is shared with an event-bus channel and menuState with
 * preferences. Each click records an analytics event and then goes to bubbleListener or actions.
 */
package app.pattern.editor;

import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import app.ai.route.AiRouter;
import app.analytics.Analytics;
import app.editor.control.MenuFilters;
import app.format.types.ElementId;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.icons.LayoutState;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.Topic;
import app.sector.geom.ScreenScale;
import app.analytics3.AppController;
import app.core.view.bubble.BubbleListener;
import app.util.AppLogger;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import doc.editor.page.PageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for the floating “bubble” menu that appears over the selected
 * diagram shape. It builds the list of {@link MenuItem}s based on selection
 * state + app settings, shows/moves the {@link app.pattern.editor.MenuPopup}, and
 * forwards clicks to {@link PagePresenter} actions.
 *
 * <h3>Modes</h3>
 * The menu can be expanded or collapsed (persisted in prefs).
 *
 * <h3>Selection → flags</h3>
 * {@link #computeFlags(DiagramShape)} inspects the selected shape and sets
 * capability bits, each bit being a key of {@link #menuItems}.
 * {@link #itemsFor(DiagramShape)} converts the flags into an ordered list of
 * {@link MenuItem}s in a consistent order.
 *
 * <h3>Lifecycle</h3>
 * {@link #show(PageView, PopupWindow.OnDismissListener)} attaches to a page view,
 * builds {@link PagePresenter} via {@link #createActions(PageView)} and prepares the popup.
 * {@link #showMenu()} / {@link #refreshMenu()} update items & position.
 * {@link #dismiss()} hides the popup.
 */
public class BubbleMenuManager implements MenuPopup.MenuListener {

    // =========================================================================================
    // State & dependencies
    // =========================================================================================

    public Map<Integer, MenuItem> menuItems;
    /**
     * Set by show. showMenu, refreshMenu and the AI draw and formula handlers read the selection
     * through it, so they cannot work before show.
     */
    public PageView editor;
    /**
     * Rebuilt on each show call for the editor passed there. While null, every handler that relies
     * on it does nothing beyond its analytics event.
     */
    public PagePresenter actions;
    /**
     * Created by the first show call and reused after that. A later show call with another editor
     * does not recreate it; it only gives it the new mode, listener and dismiss listener.
     */
    public MenuPopup popup;
    /** The editor fragment's handler of the AI, AI draw and edit clicks; null leaves them to actions. */
    public BubbleListener bubbleListener;

    /**
     * Holds the last value posted on the "bus_key_ai_enable" channel. When it is false,
     * computeFlags clears the AI and AI draw bits. It starts true, so both items can appear until
     * a false value arrives.
     */
    public boolean aiEnabled = true;
    /** Order in which the flagged items are shown. */
    public final int[] flagOrder = {
        1,          // AI
        16777216,   // AI draw
        2,          // edit
        4,          // clone
        8,          // delete
        524288,     // delete current topic
        67108864,   // doc menu
        33554432,   // page style
        16,         // format brush
        32,         // copy
        64,         // paste
        128,        // drill down
        32768,      // drill up
        65536,      // fold
        131072,     // unfold
        4096,       // to-do
        262144,     // cancel to-do
        1048576,    // formula
        16384,      // view picture
        4194304,    // download picture
        8388608,    // clear format
    };

    /**
     * The current menu mode from preferences:
     * 1 after {@link #onExpand()}, 2 after {@link #onCollapse()}.
     */
    public int menuState = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(),
        "bubble_popup_menu_state_int", 1);

    /**
     * The new value only takes effect on the next computeFlags call, so a menu already on screen
     * keeps its items until showMenu or refreshMenu runs.
     */
    private void onAiEnableChanged(Boolean value) {
        AppLogger.logDebug("BUS_KEY_AI_ENABLE BubbleMenuManager 收到 value=" + value);
        this.aiEnabled = value;
    }

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first touched, which is the first
     * getInstance call. The JVM's class initialization makes that creation happen once, even
     * across threads.
     */
    public static class InstanceHolder {
        public static final BubbleMenuManager INSTANCE = new BubbleMenuManager();

        public static BubbleMenuManager get() {
            return INSTANCE;
        }
    }

    public static BubbleMenuManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Field initializers run before this body, so flagOrder and menuState (read from preferences,
     * default 1) are ready before initItems fills menuItems. observeForever keeps the subscription
     * active for the life of this object, with no lifecycle owner.
     */
    public BubbleMenuManager() {
        initItems();
        LiveDataBus.getInstance()
            .getOrCreateChannel("bus_key_ai_enable", Boolean.class)
            .observeForever(this::onAiEnableChanged);
    }

    /**
     * Does nothing when the popup was never created or is not showing, so it may be called before
     * show.
     */
    public void dismiss() {
        if (popup != null && popup.isMenuShown()) {
            popup.dismiss();
        }
    }

    /**
     * Compute capability flags for the given shape.
     *
     * <p>The result is a bitmask used to decide which bubble menu items should be shown.
     * The base set depends on the shape type; further bits are added from the topic's
     * content and the view state. Without AI the AI and AI draw bits are removed.</p>
     *
     * @param shape selected shape
     * @return capability flags bitmask
     */
    public int computeFlags(DiagramShape shape) {
        // edit, clone, delete, format brush, copy, paste, delete current topic
        int flags = 524414;
        // The base mask 524414 is 524288 + 64 + 32 + 16 + 8 + 4 + 2. Each case below keeps it,
        // swaps in a smaller mask, or sets it to zero when the view is not idle.
        switch (shape.getShapeType()) {
            case ID4_MainIdea:
                // 中心主题
                if (LayoutState.isViewStateIdle()) {
                    // edit, format brush, copy, paste
                    flags = 114;
                } else {
                    // Outside the idle state the central topic starts from no bits. Later steps
                    // that do not check for idle, such as fold and unfold, can still add bits.
                    flags = 0;
                }
                break;
            // Floating, main and sub topics keep the full base mask when idle. The drill step
            // below runs whether or not the view is idle.
            case ID4_Floating:
            case ID4_MainTopic:
            case ID4_SubTopic:
                if (!LayoutState.isViewStateIdle()) {
                    flags = 0;
                }

                Topic topic;
                // Drill items need a topic that is not in fish layout and for which getShapeBounds
                // returns false on a fresh RectF.
                if ((topic = shape.asListener()) != null
                    && !LayoutConstants.isFishMode(topic.getLayout())
                    && !topic.getShapeBounds(new RectF())) {
                    // For a root-level topic in the idle state: 524414 | 32768 = 557182, then
                    // clearing bit 4 gives 557178, so drill up replaces clone. When not idle, the
                    // same step gives just 32768.
                    if (topic.isRootLevel()) {
                        // drill up instead of clone
                        flags = (0x8000 | flags) & ~4;
                    } else {
                        // drill down
                        flags |= 0x80;
                    }
                }
                break;
            // Relationship connectors get only edit and delete (2 + 8 = 10), and only in the idle
            // state.
            case ID4_RelatConnector:
                if (LayoutState.isViewStateIdle()) {
                    // edit, delete
                    flags = 10;
                } else {
                    flags = 0;
                }
                break;
            // Unlike the other non-topic types, callouts keep the full base mask when idle.
            case ID4_Callout:
                if (!LayoutState.isViewStateIdle()) {
                    flags = 0;
                }
                break;
            // Summary topics drop clone and delete current topic: 122 = 64 + 32 + 16 + 8 + 2.
            case ID4_SummaryTopic:
                if (LayoutState.isViewStateIdle()) {
                    // edit, delete, format brush, copy, paste
                    flags = 122;
                } else {
                    flags = 0;
                }
                break;
            // Any other type gets delete alone when idle. The exception is an ID4_Mark whose
            // asTable().isRelatedTo() is true, which gets nothing. For other types the check
            // short-circuits and asTable is never called.
            default:
                if (LayoutState.isViewStateIdle()
                    && (shape.getShapeType() != ElementId.ID4_Mark
                    || !shape.asTable().isRelatedTo())) {
                    // delete only
                    flags = 8;
                } else {
                    flags = 0;
                }
                break;
        }

        // Everything in this block needs a listener. Shapes without one skip fold, unfold, the
        // rotation bit, and the attachment, hyperlink, comment and note bits (0x200, 0x100, 0x400,
        // 0x800).
        if (shape.asListener() != null) {
            // Fold and unfold appear only in the loading view state, and never together. An
            // editing topic gets unfold; otherwise a topic with sub-items gets fold.
            if (LayoutState.isViewStateLoading()) {
                if (shape.asListener().isEditing()) {
                    // unfold
                    flags |= 131072;
                } else if (shape.asEdge().getSubCount() > 0) {
                    // fold
                    flags |= 65536;
                }
            }
            if (shape.asListener().getAttachments().size() > 0) {
                flags |= 0x200;
            }
            if (shape.asListener().getHyperlinks().size() > 0) {
                flags |= 0x100;
            }
            if (shape.asListener().getComments().size() > 0) {
                flags |= 0x400;
            }
            if (!shape.asListener().getNote().isTextEmpty()) {
                flags |= 0x800;
            }
            // Bit 0x200000 needs a rotation within 0.01 of zero: 0.005 qualifies, 0.02 does not.
            if (LayoutState.isViewStateIdle() && Math.abs(shape.asListener().getRotation()) < 0.01) {
                flags |= 0x200000;
            }
        }

        // formula
        if (LayoutState.isViewStateIdle() && shape.hasActiveConnector()) {
            flags |= 0x100000;
        }

        // AI draw
        if (shape.getShapeType() == ElementId.ID4_Image && !shape.hasActiveConnector()) {
            // AI draw (bit 24, 16777216) depends only on the shape being an image with no active
            // connector; the view state is not checked.
            flags |= 0x1000000;
        }

        // view picture, download picture
        if (MenuFilters.isFiltered(shape)) {
            // Adds download picture (0x400000 = 4194304) and view picture (0x4000 = 16384) on top
            // of the bits already set.
            flags = 0x400000 | (flags | 0x4000);
        }

        // AI
        boolean hasTopic = LayoutState.isViewStateIdle() && shape.asListener() != null;
        // hasTopic already includes the idle check, so the AI bit needs the idle state plus a
        // listener.
        if (LayoutState.isViewStateIdle() && hasTopic) {
            flags |= 1;
        }

        // clear format
        final boolean allowed = MenuFilters.isAllowed(shape, true);
        // Clear format (0x800000) follows MenuFilters.isAllowed with true as its second argument,
        // and only in the idle state.
        if (LayoutState.isViewStateIdle() && allowed) {
            flags |= 0x800000;
        }

        // A non-callout topic gets either cancel to-do (0x40000, when hasNoteChild is true) or
        // to-do (0x1000), plus 0x2000 in both cases. Because the choice is exclusive, only one
        // to-do item ever shows.
        if (LayoutState.isViewStateIdle() && shape.asListener() != null
            && shape.getShapeType() != ElementId.ID4_Callout && LayoutState.isViewStateIdle()) {
            // cancel to-do or to-do, plus calendar
            flags = (shape.asListener().hasNoteChild() ? 0x40000 | flags : flags | 0x1000) | 0x2000;
        }

        // page style, doc menu
        if (LayoutState.isViewStateIdle() && shape.asTable() == null
            && !shape.isLocked() && !shape.isHidden()) {
            // Page style (0x2000000) needs a shape that is not a table, not locked and not hidden.
            // Doc menu (0x4000000) also needs supportsDocStyle.
            flags |= 0x2000000;
            if (shape.supportsDocStyle()) {
                flags |= 0x4000000;
            }
        }

        // 0xfeffffff clears bit 24. So with AI off, a mask of 16777216 + 2 + 1 = 16777219 becomes
        // 2, and only edit remains.
        return !aiEnabled ? flags & ~1 & 0xfeffffff : flags;
    }

    /**
     * Returns a new PagePresenter bound to the given editor, overriding only these four members;
     * every other action the handlers call comes from PagePresenter itself. The two insert methods
     * post 13 and 14 on the "bus_key_insert_other" channel.
     */
    public final PagePresenter createActions(final PageView editor) {
        return new PagePresenter() {
            @Override public void insertOtherA() {
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_insert_other", Integer.class)
                    .post(13);
            }

            @Override public void insertOtherB() {
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_insert_other", Integer.class)
                    .post(14);
            }

            // Resets the document's layer indices before the page listener refreshes, then pauses
            // the page view.
            @Override public void refreshView() {
                getPageView().getDocument().setLayerIndex();
                getPageView().getPageListener().refresh();
                getPageView().pause();
            }

            @Override public PageView getPageView() {
                return editor;
            }
        };
    }

    /**
     * 计算悬浮窗口的锚点坐标
     * @return 窗口锚点坐标
     */
    public final Point computeAnchor(PageView editor) {
        // Needs a selected shape and a created popup, since both are dereferenced without checks.
        final DiagramShape aider = editor.getDocAider().getSelectedShape();
        final PathData pathData = PathData.obtain();
        final float dx = editor.getMScrollX(), dy = editor.getMScrollY();
        final float zoom = editor.getZoom();

        // The selection border is drawn into a PathData and replayed into a RecordedPath. That
        // path's bounds become contentRect in document units, and both pooled objects are recycled
        // once the bounds are read.
        aider.drawSelectionBorder(pathData, 0F);
        RecordedPath record = RecordedPath.obtain();
        pathData.drawTo(record);
        final RectF contentRect = new RectF();
        record.computeBounds(contentRect, false);
        pathData.recycle();
        record.recycle();

        // A shape whose parent is not the document has its bounds moved to the origin and then
        // mapped through its root matrix.
        if (aider.getParent() != aider.getDocument()) {
            contentRect.offsetTo(0, 0);

            final Matrix matrix = new Matrix();
            aider.getRootMatrix(matrix);
            matrix.mapRect(contentRect);
        }
        else if (aider.hasDataLink()) {
            // For a shape with a data link the menu anchors on its label. pos is the point halfway
            // along the outline; the label-sized rectangle is centred on it horizontally, with its
            // top 1.2 * zoom above that point.
            final ConnectorShape rect = aider.asRect();

            RecordedPath dst = RecordedPath.obtain();
            final PathData path = PathData.obtain();
            rect.buildOutlinePath(path, true);
            path.drawTo(dst);
            path.recycle();
            PathMeasure measure = new PathMeasure(dst, false);
            float[] pos = new float[2], tan = new float[2];
            measure.getPosTan(measure.getLength() / 2f, pos, tan);

            contentRect.offsetTo(pos[0] - rect.ensureTextHolder().getWidth() / 2f, pos[1] - 1.2f * zoom);
            contentRect.right = contentRect.left + rect.ensureTextHolder().getWidth();
            contentRect.bottom = contentRect.top + rect.ensureTextHolder().getHeight();
            dst.recycle();
        }

        // The popup's size is needed because the window is centred on the anchor and placed above
        // it.
        int wndWidth = popup.getPopupWidth();
        int wndHeight = popup.getPopupHeight();

        // 文档坐标转换到屏幕坐标，使得可以得到计算程序设置悬浮窗口的位置
        final PointF anchorPoint = scalePoint(contentRect.centerX(), contentRect.top, zoom);
        // 转到当前的滚动位置
        anchorPoint.offset(-dx, -dy);

        // Example: zoom 2, contentRect centre x 100 and top 50, no scroll, popup 200 by 40. The
        // anchor is (200, 100), screenX = 200 - 100 = 100, margin = 20, and screenY = 100 - 40 -
        // 20 = 40.
        int screenX = Math.round(anchorPoint.x - wndWidth / 2f);
        int margin = (int) (10.0F * zoom);
        int screenY = Math.round(anchorPoint.y - wndHeight) - margin;

        // 如果悬浮窗口与工具栏有重叠，将其放置在下属节点的底部
        if (screenY < ScreenScale.getDensity() * 48.0F
            + ScreenUtils.getStatusBarHeight(editor.getContext())) {

            // 设置锚点为下属节点的底部
            final PointF anchorPoint2 = scalePoint(contentRect.centerX(), contentRect.bottom, zoom);
            // 转到当前的滚动位置
            anchorPoint2.offset(-dx, -dy);

            // Continuing with density 3 and a 72 px status bar, the limit is 3 * 48 + 72 = 216.
            // Since 40 is below it, the menu moves under the shape: the scaled bottom, minus
            // scroll, plus the margin.
            screenY = Math.round(anchorPoint2.y) + margin;

            // 如果是下底部被挡住，放置到屏幕中间
            if (screenY > ScreenUtils.getScreenHeight(editor.getContext())
                - ScreenScale.getDensity() * 60.0F) {
                // If the lower spot also falls within 60 dp of the screen bottom, the menu goes to
                // half the screen height. screenX keeps its centred value in every branch.
                screenY = ScreenUtils.getScreenHeight(editor.getContext()) / 2;
            }
        }

        // 最终的悬浮窗口位置
        return new Point(screenX, screenY);
    }

    /** Scales a point by zoom (document → screen). */
    public final PointF scalePoint(float value, float value2, float scale) {
        // Only multiplies; the caller subtracts the scroll offset, so the result is relative to
        // the scaled document origin.
        PointF result = new PointF(value, value2);
        result.x *= scale;
        result.y *= scale;
        return result;
    }

    /** Converts flags → ordered menu items. */
    public List<MenuItem> itemsFor(DiagramShape shape) {
        int flags;
        flags = computeFlags(shape);

        final List<MenuItem> items = new ArrayList<>();
        // Each flagOrder entry is a single bit, so the test is true exactly when that bit is set.
        // Looping over flagOrder rather than the map fixes the order, and bits missing from
        // flagOrder become no item. Example: a mask of 10 yields edit (2), then delete (8).
        for (int tempFlag : flagOrder) {
            if ((tempFlag & flags) == tempFlag) {
                // Every flagOrder entry has an item registered in initItems, so each set bit finds
                // its item here.
                items.add(menuItems.get(tempFlag));
            }
        }

        return items;
    }

    /**
     * Saves mode 1 under "bubble_popup_menu_state_int", where the field initializer reads it on
     * the next construction. showMenu then rebuilds and repositions the menu.
     */
    @Override
    public void onExpand() {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Menu_Close");
        menuState = 1;
        PrefsUtils.putDefaultValue(AppController.getApplication(), "bubble_popup_menu_state_int", menuState);
        showMenu();
    }

    /**
     * Same steps as onExpand, with mode 2.
     */
    @Override
    public void onCollapse() {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Menu_Open");
        menuState = 2;
        PrefsUtils.putDefaultValue(AppController.getApplication(), "bubble_popup_menu_state_int", menuState);
        showMenu();
    }

    /**
     * Each item's key equals the bit passed to MenuItem.builder, which is what lets itemsFor find
     * items by flag. Each call installs a new map.
     */
    public final void initItems() {
        MenuItem.Builder builder;

        /*
         * AI
         */
        menuItems = new HashMap<>();
        builder = MenuItem.builder(1);
        builder.setIconRes(R.drawable.ic_ic24_ai);
        builder.setTitle(R.string.tip_ai_assistant);
        builder.setOnClick(this::onAiClick);
        menuItems.put(1, builder.build());

        builder = MenuItem.builder(16777216);
        builder.setIconRes(R.drawable.ic_ic24_ai_draw);
        builder.setTitle(R.string.tip_image_optimize);
        builder.setOnClick(this::onAiDrawClick);
        menuItems.put(16777216, builder.build());

        /*
         * 编辑
         */
        builder = MenuItem.builder(2);
        builder.setIconRes(R.drawable.ic_ic24_edit);
        builder.setTitle(R.string.bubble_edit);
        builder.setOnClick(this::onEditClick);
        menuItems.put(2, builder.build());

        /*
         * 新建
         */
        builder = MenuItem.builder(4);
        builder.setIconRes(R.drawable.ic_ic24_clone);
        builder.setTitle(R.string.bubble_clone);
        builder.setOnClick(this::onCloneClick);
        menuItems.put(4, builder.build());

        /*
         * 删除
         */
        builder = MenuItem.builder(8);
        builder.setIconRes(R.drawable.ic_ic24_delete);
        builder.setTitle(R.string.bubble_delete);
        builder.setOnClick(this::onDeleteClick);
        menuItems.put(8, builder.build());

        /*
         * 格式刷
         */
        builder = MenuItem.builder(16);
        builder.setIconRes(R.drawable.ic_ic24_apply_style);
        builder.setTitle(R.string.bubble_apply_style);
        builder.setOnClick(this::onApplyStyleClick);
        menuItems.put(16, builder.build());

        /*
         * 复制
         */
        builder = MenuItem.builder(32);
        builder.setIconRes(R.drawable.ic_ic24_copy);
        builder.setTitle(R.string.bubble_copy);
        builder.setOnClick(this::onCopyClick);
        menuItems.put(32, builder.build());

        /*
         * 粘贴
         */
        builder = MenuItem.builder(64);
        builder.setIconRes(R.drawable.ic_ic24_paste);
        builder.setTitle(R.string.bubble_paste);
        builder.setOnClick(this::onPasteClick);
        menuItems.put(64, builder.build());

        /*
         * 下钻
         */
        builder = MenuItem.builder(128);
        builder.setIconRes(R.drawable.ic_ic24_drill_down);
        builder.setTitle(R.string.bubble_drilldown);
        builder.setOnClick(this::onDrillDownClick);
        menuItems.put(128, builder.build());

        /*
         * 下探
         */
        builder = MenuItem.builder(32768);
        builder.setIconRes(R.drawable.ic_ic24_drill_up);
        builder.setTitle(R.string.bubble_drillup);
        builder.setOnClick(this::onDrillUpClick);
        menuItems.put(32768, builder.build());

        /*
         * 折叠
         */
        builder = MenuItem.builder(65536);
        builder.setIconRes(R.drawable.ic_ic24_fold);
        builder.setTitle(R.string.bubble_fold);
        builder.setOnClick(this::onFoldClick);
        menuItems.put(65536, builder.build());

        /*
         * 展开
         */
        builder = MenuItem.builder(131072);
        builder.setIconRes(R.drawable.ic_ic24_unfold);
        builder.setTitle(R.string.bubble_expand);
        builder.setOnClick(this::onUnfoldClick);
        menuItems.put(131072, builder.build());

        /*
         * 查看图片
         */
        builder = MenuItem.builder(16384);
        builder.setIconRes(R.drawable.ic_ic24_view_imgae);
        builder.setTitle(R.string.bubble_view);
        builder.setOnClick(this::onViewPictureClick);
        menuItems.put(16384, builder.build());

        /*
         * 保存图片
         */
        builder = MenuItem.builder(4194304);
        builder.setIconRes(R.drawable.ic_ic24_down_image);
        builder.setTitle(R.string.tip_download_image);
        builder.setOnClick(this::onDownloadPictureClick);
        menuItems.put(4194304, builder.build());

        /*
         * 超链接
         */
        builder = MenuItem.builder(256);
        builder.setIconRes(R.drawable.ic_ic24_hyperlink);
        builder.setTitle(R.string.tip_hyperlink);
        builder.setOnClick(this::onHyperlinkClick);
        menuItems.put(256, builder.build());

        /*
         * 链接其他文件
         */
        builder = MenuItem.builder(512);
        builder.setIconRes(R.drawable.ic_ic24_attatchment);
        builder.setTitle(R.string.tip_attachment);
        builder.setOnClick(this::onAttachmentClick);
        menuItems.put(512, builder.build());

        /*
         * 评论
         */
        builder = MenuItem.builder(1024);
        builder.setIconRes(R.drawable.ic_ic24_comment);
        builder.setTitle(R.string.tip_comment);
        builder.setOnClick(this::onCommentClick);
        menuItems.put(1024, builder.build());

        /*
         * 添加备注
         */
        builder = MenuItem.builder(2048);
        builder.setIconRes(R.drawable.ic_ic24_note);
        builder.setTitle(R.string.tip_note);
        builder.setOnClick(this::onNoteClick);
        menuItems.put(2048, builder.build());

        /*
         * 待办
         */
        builder = MenuItem.builder(4096);
        builder.setIconRes(R.drawable.ic_ic24_todo);
        builder.setTitle(R.string.bubble_apply_todo);
        builder.setOnClick(this::onTodoClick);
        menuItems.put(4096, builder.build());

        /*
         * 取消待办
         */
        builder = MenuItem.builder(262144);
        // Shares the to-do icon. computeFlags sets only one of the two to-do bits, so the two
        // items never appear together.
        builder.setIconRes(R.drawable.ic_ic24_todo);
        builder.setTitle(R.string.bubble_apply_todo_cancel);
        builder.setOnClick(this::onTodoCancelClick);
        menuItems.put(262144, builder.build());

        /*
         * 日历
         */
        builder = MenuItem.builder(8192);
        builder.setIconRes(R.drawable.ic_ic24_remind);
        builder.setTitle(R.string.bubble_apply_calendar);
        builder.setOnClick(this::onCalendarClick);
        menuItems.put(8192, builder.build());

        /*
         * 删除当前主题
         */
        builder = MenuItem.builder(524288);
        builder.setIconRes(R.drawable.ic_ic24_delete_sel_topic);
        builder.setTitle(R.string.tip_keyboard_delete_topic);
        builder.setOnClick(this::onDeleteTopicClick);
        menuItems.put(524288, builder.build());

        /*
         * 公式
         */
        builder = MenuItem.builder(1048576);
        builder.setIconRes(R.drawable.ic_ic24_formula);
        builder.setTitle(R.string.tip_formula);
        builder.setOnClick(this::onFormulaClick);
        menuItems.put(1048576, builder.build());

        /*
         * 清除格式
         */
        builder = MenuItem.builder(8388608);
        builder.setIconRes(R.drawable.ic_ic24_clear_style);
        builder.setTitle(R.string.tip_clear_style_format);
        builder.setOnClick(this::onClearStyleClick);
        menuItems.put(8388608, builder.build());

        /*
         * 添加页面样式
         */
        builder = MenuItem.builder(33554432);
        builder.setIconRes(R.drawable.ic_ic24_page_style);
        builder.setTitle(R.string.tip_add_page_style);
        builder.setOnClick(this::onPageStyleClick);
        menuItems.put(33554432, builder.build());

        /*
         * 添加全局样式
         */
        builder = MenuItem.builder(67108864);
        builder.setIconRes(R.drawable.ic_ic24_doc_menu);
        builder.setTitle(R.string.tip_add_doc_style);
        builder.setOnClick(this::onDocMenuClick);
        menuItems.put(67108864, builder.build());
    }

    /**
     * The AI, AI draw, edit and page style handlers prefer bubbleListener and fall back to actions
     * only when no listener is set. If both are null, only the analytics event happens.
     */
    private void onAiClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "AI");
        if (bubbleListener != null) {
            bubbleListener.onChat();
        } else if (actions != null) {
            actions.finishEdit();
        }
    }

    private void onAiDrawClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "AI_Draw");
        if (bubbleListener != null) {
            // Passes the editor's current selection, so editor must already be set by show when a
            // listener is present.
            bubbleListener.onAiDraw(editor.getDocAider().getSelectedShape());
        } else if (actions != null) {
            actions.applyPageState();
        }
    }

    private void onEditClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Edit");
        if (bubbleListener != null) {
            bubbleListener.onEdit();
        } else if (actions != null) {
            actions.scheduleRefresh();
        }
    }

    /**
     * From here on, handlers other than formula and page style use actions alone, so they act only
     * after show has created the presenter.
     */
    private void onCloneClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Clone");
        if (actions != null) {
            actions.insertPage();
        }
    }

    private void onDeleteClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Delete");
        if (actions != null) {
            actions.insertRow();
        }
    }

    private void onApplyStyleClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Format_Brush");
        if (actions != null) {
            actions.notifyPageBack();
        }
    }

    private void onCopyClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Copy");
        if (actions != null) {
            actions.resetDocument();
        }
    }

    private void onPasteClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Paste");
        if (actions != null) {
            actions.exitEditMode();
        }
    }

    private void onDrillDownClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Drill_Down");
        if (actions != null) {
            actions.clearFormat();
        }
    }

    private void onDrillUpClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Drill_Up");
        if (actions != null) {
            actions.clearFormat();
        }
    }

    private void onFoldClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Fold");
        if (actions != null) {
            actions.clearHighlight();
        }
    }

    private void onUnfoldClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Unfold");
        if (actions != null) {
            actions.clearHighlight();
        }
    }

    private void onViewPictureClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "View_Picture");
        if (actions != null) {
            actions.notifyPageEnd();
        }
    }

    private void onDownloadPictureClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Download_Picture");
        if (actions != null) {
            actions.notifyPageNext();
        }
    }

    private void onHyperlinkClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Hyperlink");
        if (actions != null) {
            actions.copyAttributes();
        }
    }

    private void onAttachmentClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Attachment");
        if (actions != null) {
            actions.copySelection();
        }
    }

    private void onCommentClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Message");
        if (actions != null) {
            actions.pasteSelection();
        }
    }

    private void onNoteClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Note");
        if (actions != null) {
            actions.pasteAttributes();
        }
    }

    private void onTodoClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "To_Do");
        if (actions != null) {
            actions.insertOtherA();
        }
    }

    private void onTodoCancelClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "To_Do_Cancel");
        if (actions != null) {
            actions.insertOtherA();
        }
    }

    private void onCalendarClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Calendar");
        if (actions != null) {
            actions.insertOtherB();
        }
    }

    private void onDeleteTopicClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "DeleteCurrent");
        if (actions != null) {
            actions.insertColumn();
        }
    }

    private void onFormulaClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "LaTex");
        // The Insert panel's formula: the member check, then the formula editor on the selection.
        if (editor != null && VipLimitChecker.checkAndShowUpgrade(10, ((FragmentActivity) editor.getContext()).getSupportFragmentManager())) {
            // The editor's context is cast to FragmentActivity for the check and to EDBaseActivity
            // here, so it must be both. The dialog opens only when checkAndShowUpgrade returns
            // true.
            AiRouter.openLatexDialog((EDBaseActivity) editor.getContext(), editor.getDocAider().getSelectedShape());
        }
    }

    private void onClearStyleClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Clear_Format");
        if (actions != null) {
            actions.notifyPageForward();
        }
    }

    private void onPageStyleClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Page_Style");
        if (bubbleListener != null) {
            bubbleListener.onFormat();
        } else if (actions != null) {
            actions.completeInput();
        }
    }

    /**
     * Unlike page style, the doc menu item goes straight to actions and never consults
     * bubbleListener.
     */
    private void onDocMenuClick(View view) {
        Analytics.trackEventPairNoContext("S_Edit_Topic_Menu", "S_Edit_Topic_Menu_Type", "Doc_Menu");
        if (actions != null) {
            actions.redo();
        }
    }

    /** Applies the “current topic” style. */
    public void applyTopicStyle(EditCallback callback) {
        // Before show there is no presenter, so the callback is dropped rather than kept for
        // later.
        if (actions != null) {
            actions.setCallback(callback);
        }
    }

    /**
     * Survives later show calls, which replace editor and actions but not this field.
     */
    public void setBubbleListener(BubbleListener bubbleListener) {
        this.bubbleListener = bubbleListener;
    }

    /** Attaches the bubble popup to the given PageView. */
    public void show(PageView editor, PopupWindow.OnDismissListener listener) {
        // Must run before showMenu or refreshMenu; it prepares the popup but does not display it.
        this.editor = editor;
        this.actions = createActions(editor);

        // The popup is reused once made, so mode, listener and dismiss listener are set again on
        // every call rather than only at creation.
        if (popup == null) {
            popup = new MenuPopup(editor.getContext());
        }

        popup.setMode(menuState);
        popup.setListener(this);
        popup.setOnDismissListener(listener);
    }

    public void showMenu() {
        try {
            // Any exception, such as a missing selection or a call before show, is swallowed, and
            // the menu simply does not appear or move.
            final DiagramShape selectedShape = editor.getDocAider().getSelectedShape();
            List<MenuItem> allItems = itemsFor(selectedShape);

            // Mode and items are set on the popup before computeAnchor reads its width and height.
            popup.setMode(this.menuState);
            popup.setItems(allItems);
            final Point anchor = computeAnchor(editor);

            // showAtLocation runs only for a hidden popup. update then moves a visible one to the
            // new anchor, so repeated calls follow the selection.
            if (!popup.isShowing()) {
                popup.showAtLocation(editor.getView(), Gravity.NO_GRAVITY, anchor.x, anchor.y);
            }

            popup.update(anchor.x, anchor.y, -1, -1);
        } catch (Exception e) {
            // 显示失败时不做处理
        }
    }

    /**
     * Rebuilds mode and items for the current selection without showing or moving the popup.
     * Unlike showMenu, a failure is posted on the "bus_key_exception" channel and printed.
     */
    public void refreshMenu() {
        try {
            final DiagramShape selectedShape = editor.getDocAider().getSelectedShape();
            List<MenuItem> allItems = itemsFor(selectedShape);

            popup.setMode(this.menuState);
            popup.setItems(allItems);
        } catch (Exception e) {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
            e.printStackTrace();
        }
    }
}
