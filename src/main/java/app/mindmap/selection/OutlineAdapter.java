/*
 * Feeds a flattened mind-map topic tree from SelectionManager into a RecyclerView outline, with
 * one editable row per shown topic and then one footer row. Inserts, moves, removals and folds
 * change the model first and then send matching notify calls. Many of these calls carry FlagBundle
 * payloads, so the payload overload of onBindViewHolder rebinds only part of a row. Editing,
 * styling, search and drag share fields such as editingHolder, selectedHolder, rangeStart/rangeEnd
 * and selectedStart/selectedEnd. Work that needs a laid-out row waits in pending fields until
 * onDraw or the scroll listener runs it.
 */
package app.mindmap.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.OutlineDragTipView;
import com.melnoro.mindmaster.view.custom_view.OutlineLayoutManager;
import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmaster.view.custom_view.TreeNodeLineView;
import com.melnoro.mindmasterg.R;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.SelectTool;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Topic;
import app.sector.geom.ScreenScale;
import j.h.c.h.svg.TextModel;
import app.util.ScreenUtils;
import app.util.AppLogger;
import app.util.ImageLoader;
import doc.editor.input.DocumentBridge;
import app.ui.decor.FlagBundle;
import app.theme.ThemeColors;
import app.analytics3.AppController;
import app.livedata.LiveDataBus;
import app.livedata.SpanState;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 思维导图大纲视图的适配器。
 *
 * <p>为 {@link RecyclerView} 提供数据绑定、复用与状态管理。
 */
public class OutlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DocumentBridge {

    /**
     * Set from ScreenScale.getDensity() in the constructor and passed to each TopicHolder as its
     * density argument.
     */
    public float indentWidth;     // 每级缩进的宽度。
    public SelectionManager model;     // 数据模型。

    public OutlineDragTipView dragTipView;
    public TopicHolder selectedHolder;   // 上次选中的节点。
    public TopicHolder longPressHolder;  // 长按后记录的节点，用于拖拽操作。
    public TopicHolder editingHolder;    // 当前可编辑的节点。
    public TopicHolder highlightHolder;  // 拖拽过程中的目标高亮节点。
    /**
     * Set by setSelectedHolder; onDragMove ignores events while it is false.
     */
    public boolean dragging = false;   // 是否正在拖拽调整层级。
    /**
     * rangeStart..rangeEnd are the inclusive layout positions of the selected topic and its
     * descendants, and selectedDepth is its level. setSelectedHolder sets all three, or sets them
     * to -1 when nothing is selected. Example: a topic at row 4 with 3 descendants gives 4..7.
     */
    public int rangeStart = -1, rangeEnd = -1, selectedDepth = -1; // 背景区间与选中层级。
    /**
     * getDropPosition writes selectedStart as the first row of the drop-highlight subtree.
     * previousStart and previousEnd keep the last painted range, so setHighlightedHolder can
     * repaint the old rows and the new rows together.
     */
    public int selectedStart = -1, previousStart = -1;
    public int selectedEnd = -1, previousEnd = -1; // 当前目标范围。
    /**
     * Index into a row's spaceLayout children, naming the indent line that bindLineState
     * activates; -1 when no drop highlight is shown.
     */
    public int selectionIndex = -1; // 目标层级的线段索引。
    public int screenWidth, screenHeight;   // 屏幕宽高，用于自动滚动计算。
    public RecyclerView recyclerView;  // 关联的 RecyclerView 实例。
    public OutlinePanel.EditController clickCallback;      // 点击、拖拽等交互回调。
    public OutlinePanel.EditActions editCallback;        // 编辑行为回调。
    public boolean dragEnabled;    // 标记是否允许开始拖拽。
    public EditCallback highlightNode;   // 拖拽时记录当前高亮节点。
    public OutlineLayoutManager layoutManager;    // 自定义布局管理器。
    /**
     * Both listeners are created in initWatchers and attached to each row's field by
     * setTextSafely.
     */
    public TextWatcher textWatcher;    // 文本变化监听，负责同步数据。
    public SimpleKnifeEditText.SelectionListener spanChangeListener;   // 选择范围变化回调。
    /**
     * Snapshot taken in beforeTextChanged; onTextChanged uses it to tell whether the field was
     * empty before the edit.
     */
    public Spannable spanText; // 文本变化前的内容，辅助 span 计算。
    /**
     * finishEdit clears it. The first afterTextChanged of an edit session fires the deleteNode and
     * saveAttachment callbacks; later ones in the same session do not.
     */
    public boolean textChanged = false;    // 标记文本是否发生变化。
    public GestureDetectorCompat gestureDetector, tapDetector; // 手势识别器。
    public ItemTouchHelper itemTouchHelper;  // 拖拽排序辅助类。
    public DragCallback dragCallback;  // 拖拽回调实现。
    /**
     * Row to focus once it is laid out. The attach hook raises needsScrollFocus when this row
     * arrives, and onDraw then focuses it and resets both.
     */
    public int pendingScrollPosition = -1; // 等待聚焦的目标位置。
    public boolean needsScrollFocus = false; // 是否需要在绘制时执行聚焦操作。
    public int scrollMargin = 0; // 滚动时保持的安全边距。
    /**
     * setEditMode stores it and repaints every row with payload 32, whose bind branch enables or
     * disables each text field.
     */
    public int editMode = -1;  // 0 表示可编辑。
    /**
     * onBindViewHolder raises it for a crowded row. onScrollStateChanged consumes it and widens
     * the list to the layout manager's widest item.
     */
    public int horizontalScrollState = 0; // 1 表示需要在滚动结束后调整宽度。
    /**
     * Set through setScrollTarget and consumed once by onScrolled.
     */
    public int pendingScrollOffset = -1;  // 等待滚动到中央的位置。
    /**
     * Result of the last model.search; isNewSearch, insertText, queryIndex and onSelection all
     * depend on it.
     */
    public boolean hasMatches = false;
    /**
     * Row of a search hit that scrollToMatch scrolled towards. scrollOnDraw is raised when that
     * row attaches, and onDraw then centres it.
     */
    public int searchPosition = -1;
    public boolean scrollOnDraw = false;
    /**
     * Id of the node created by the last Enter split; onDraw puts the caret at 0 in the row whose
     * line index equals it.
     */
    public int pendingSelection = -1;

    /**
     * Builds two gesture detectors, an ItemTouchHelper whose overrides also run deferred focus and
     * search scrolling, a scroll listener and a hidden drag tip view. It then creates the text and
     * selection listeners. initWatchers must run here, before any row is bound, because
     * setTextSafely reattaches textWatcher and spanChangeListener to each field.
     */
    public OutlineAdapter(final ViewGroup topLevelLayout, final RecyclerView recycler, final OutlineLayoutManager manager,
                   SelectionManager model,
                   final OutlinePanel.EditController clickCallback,
                   OutlinePanel.EditActions callback) {
        this.model = model;
        this.recyclerView = recycler;
        this.editCallback = callback;
        this.clickCallback = clickCallback;
        this.layoutManager = manager;
        screenWidth = ScreenUtils.getScreenWidth(recycler.getContext());
        screenHeight = ScreenUtils.getScreenHeight(recycler.getContext());

        // gestureDetector receives touches on a row's expand icon: a tap folds the row and a long
        // press starts a drag. tapDetector receives touches on the row itself and only ends
        // editing.
        GestureListener listener = new GestureListener();
        this.gestureDetector = new GestureDetectorCompat(recycler.getContext(), listener);
        this.tapDetector = new GestureDetectorCompat(recycler.getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the rest of the gesture,
                // which it needs in order to confirm a single tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 点击条目时结束编辑。
                clickCallback.finishEdit();
                return super.onSingleTapConfirmed(e);
            }
        });

        // 配置拖拽排序逻辑，允许在大纲中通过拖拽调整节点层级。
        this.indentWidth = ScreenScale.getDensity();
        this.dragCallback = new DragCallback();
        // This ItemTouchHelper is also the RecyclerView's item decoration and child attach
        // listener, so its overrides double as hooks for attach, detach and draw.
        this.itemTouchHelper = new ItemTouchHelper(this.dragCallback){
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // 当编辑项滚出屏幕时自动结束编辑。
                if (editingHolder != null && editingHolder.itemView == view) {
                    clickCallback.finishEdit();
                }

                super.onChildViewDetachedFromWindow(view);
                // Crowded rows keep a width entry in the layout manager only while attached. The
                // entry is removed here and registered again, with a fresh measurement, in
                // onChildViewAttachedToWindow.
                RecyclerView.ViewHolder holder = recycler.getChildViewHolder(view);
                if (holder instanceof TopicHolder) {
                    TopicHolder topicHolder = (TopicHolder)holder;
                    if (topicHolder.isCrowded()) {
                        manager.removeItem(topicHolder.getLayoutPosition());
                    }
                }
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {
                super.onChildViewAttachedToWindow(view);
                RecyclerView.ViewHolder holder = recycler.getChildViewHolder(view);
                if (!(holder instanceof TopicHolder)) return;
                TopicHolder topicHolder = (TopicHolder)holder;
                if (topicHolder.isCrowded()) {
                    manager.putItemWidth(topicHolder.getLayoutPosition(), topicHolder.measureWidth());
                }

                // onDraw cannot focus a row that is not laid out yet, so the pending row's arrival
                // is flagged here and acted on in the next draw.
                if (pendingScrollPosition >= 0 && pendingScrollPosition == topicHolder.getLayoutPosition()) {
                    needsScrollFocus = true;
                }

                // When the search hit and the pending focus row are the same, the search scroll is
                // dropped so only the focus path scrolls. This test also matches when both are -1,
                // which just keeps the search state reset.
                if (searchPosition == pendingScrollPosition) {
                    searchPosition = -1;
                    scrollOnDraw = false;
                } else if (searchPosition >= 0 && searchPosition == topicHolder.getLayoutPosition()) {
                    scrollOnDraw = true;
                }
            }

            @Override
            public void startDrag(RecyclerView.ViewHolder viewHolder) {
                super.startDrag(viewHolder);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                // Runs at most once per pending row, because both fields are reset right after
                // posting.
                if (pendingScrollPosition >= 0 && needsScrollFocus) {
                    RecyclerView.ViewHolder holder = recycler.findViewHolderForLayoutPosition(pendingScrollPosition);
                    if (!(holder instanceof TopicHolder)) return;
                    final TopicHolder topicHolder = (TopicHolder)holder;
                    // The 200 ms post runs the focus and keyboard work after the current draw
                    // pass, not inside it.
                    topicHolder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 根据目标行恢复光标或全选状态。
                            AppLogger.logInfo("Outline", "Outline onDraw requestFocus et_shape_content=" + topicHolder.contentEdit.hashCode());
                            topicHolder.contentEdit.requestFocus();
                            // A row created by an Enter split gets the caret at 0, since the text
                            // after the old caret moved into it. A row still showing its type's
                            // default label is fully selected and its span state posted for 0..1.
                            // Any other row gets the caret at the end.
                            if (topicHolder.shapeData.getLineIndex() == pendingSelection) {
                                topicHolder.contentEdit.setSelection(0);
                                pendingSelection = -1;
                            } else if (topicHolder.shapeData.getText().toString().equals(SelectTool.labelFor(topicHolder.shapeData.getNodeType()))) {
                                topicHolder.contentEdit.selectAll();
                                spanChangeListener.onSelection(topicHolder.shapeData.getText(), 0, 1);
                            } else {
                                topicHolder.contentEdit.setSelection(topicHolder.shapeData.getText().length());
                            }
                            InputMethodManager inputMethodManager = (InputMethodManager)topicHolder.itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is requested only in edit mode, and only when the input
                            // method is not already active.
                            if (isEditable() && inputMethodManager != null && !inputMethodManager.isActive()) {
                                AppLogger.logInfo("Outline", "Outline onDraw showSoftInput et_shape_content=" + topicHolder.contentEdit.hashCode());
                                inputMethodManager.showSoftInput(topicHolder.contentEdit, 0);
                            }
                            // Keeps the focused row clear of the bottom margin last given to
                            // setScrollMargin.
                            scrollHolderIntoView(topicHolder, scrollMargin);
                        }
                    }, 200);
                    pendingScrollPosition = -1;
                    needsScrollFocus = false;
                }

                // Centres a search hit once its row is attached. Example: row top plus padding at
                // 900 px in parent coordinates and a 1200 px tall list give a centre of 600, so
                // the list scrolls down 300 px.
                if (searchPosition > 0 && scrollOnDraw) {
                    RecyclerView.ViewHolder holder = recycler.findViewHolderForLayoutPosition(searchPosition);
                    if (!(holder instanceof TopicHolder)) return;
                    final TopicHolder topicHolder = (TopicHolder)holder;
                    topicHolder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int top = topicHolder.contentEdit.getPaddingTop()
                                    + topicHolder.itemView.getTop() + recycler.getTop();
                            int center = recycler.getHeight() / 2;
                            recycler.smoothScrollBy(0, top - center);
                        }
                    }, 50);
                    searchPosition = -1;
                    scrollOnDraw = false;
                }
            }
        };
        itemTouchHelper.attachToRecyclerView(recycler);

        // 滚动中把待定位的行移到中央，滚动结束后调整列表宽度。
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pendingScrollOffset > -1) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager == null) {
                        pendingScrollOffset = -1;
                        return;
                    }
                    // The child index is the target row minus the first visible row. Example:
                    // target 12 with row 9 first visible reads child 3. The list then scrolls by
                    // that child's top minus half the visible height, which puts the row in the
                    // middle.
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    View view = recyclerView.getChildAt(pendingScrollOffset - first);
                    if (view != null) {
                        int top = view.getTop();
                        Rect rect = new Rect();
                        recyclerView.getGlobalVisibleRect(rect);
                        int center = (rect.bottom - rect.top) / 2;
                        recyclerView.scrollBy(0, top - center);
                    }
                    // Cleared whether or not the row was found, so the centring is tried on one
                    // scroll event only.
                    pendingScrollOffset = -1;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 根据最大条目宽度放宽列表。
                if (horizontalScrollState == 1) {
                    if (manager.canScrollVertically()) {
                        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                        int max = manager.getMaxItemWidth();
                        // The width only grows here. Example: a list 1080 px wide with a widest
                        // item of 1400 px becomes 1400 px wide. A smaller or zero maximum leaves
                        // the width unchanged.
                        if (layoutParams.width < max && max > 0) {
                            layoutParams.width = max;
                            recyclerView.setLayoutParams(layoutParams);
                        }
                    }
                    horizontalScrollState = 0;
                }
            }
        });

        // The tip view goes into the top-level layout, not into the list. onDragMove shows it and
        // moves it to the raw touch point, and setSelectedHolder hides and clears it when the
        // selection ends.
        dragTipView = new OutlineDragTipView(topLevelLayout.getContext());
        topLevelLayout.addView(dragTipView);
        dragTipView.setVisibility(View.GONE);

        initWatchers();
    }

    // 刷新节点的超链接、附件、评论与备注。
    public void refreshItemVisual(int position) {
        notifyItemChanged(position, new FlagBundle(128));
    }

    @Override
    public final void close() {
    }

    // region Accessors
    public EditCallback getSelectedNode() {
        return selectedHolder != null ? selectedHolder.shapeData : null;
    }

    public EditCallback getEditingNode() {
        return editingHolder != null ? editingHolder.shapeData : null;
    }

    /**
     * 获取当前编辑中的富文本。
     */
    public Spannable getEditingText() {
        // Copies the editing field's text and stores the copy in the topic through setText, so
        // calling this also commits the current edit. With no editing row it returns an empty text
        // and changes nothing.
        Spannable spannable;
        if (editingHolder != null && editingHolder.contentEdit.getText() != null) {
            Spannable text = editingHolder.contentEdit.getText();
            // Copying throws IndexOutOfBoundsException when a span's bounds are invalid. The catch
            // strips spans that lie outside the text or are reversed, plus empty CharacterStyle
            // spans, and then copies again. Example: in a 10-character text it removes a span at
            // 12..14, a span at 6..3 and a zero-length bold span at 4.
            try {
                spannable = new SpannableString(text);
            } catch (IndexOutOfBoundsException e) {
                // 移除越界或空的 span 后重试
                int length = text.length();
                Object[] spans = text.getSpans(0, length, Object.class);
                for (Object span : spans) {
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);
                    if (start > text.length()
                            || end > text.length()
                            || start < 0
                            || end < 0
                            || end < start) {
                        text.removeSpan(span);
                    } else if (end == start) {
                        if (span instanceof CharacterStyle) {
                            text.removeSpan(span);
                        }
                    }
                }
                spannable = new SpannableString(text);
            }

            spannable = new SpannableString(spannable);
            // The topic receives a SpannableString copy, so later typing in the field does not
            // change it until the next call.
            editingHolder.shapeData.setText(spannable);
        } else {
            spannable = new SpannableString("");
        }
        return spannable;
    }

    public EditCallback getHighlightNode() {
        return highlightNode;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    /**
     * 给指定页索引对应的节点添加图片并刷新。
     */
    public void applyNodeStyleAt(ImageShape style, int indexInPage) {
        if (style == null) {
            return;
        }

        // topicForPage writes the topic's row into k. A negative row means there is no row to
        // refresh, and then the attachment is not added either.
        AtomicInteger k = new AtomicInteger(0);
        EditCallback topic = model.topicForPage(indexInPage, k);
        if (topic == null || k.get() < 0) return;

        topic.addAttachment(style);
        FlagBundle bundle = new FlagBundle(512);
        // Payload 512 reaches the onBindViewHolder branch that only calls refreshImages.
        notifyItemChanged(k.get(), bundle);
    }

    /**
     * 全局书写状态变化时，重新获取编辑框焦点。
     */
    public void onGlobalWritingChange(boolean isEnable, boolean isKeyboardAlive) {
        if (editingHolder == null) {
            return;
        }

        // Dropping focus and requesting it again makes the field lose and regain focus. The focus
        // listener first posts an empty span state. Since this holder is still editingHolder, it
        // then reapplies the default text size and reposts the span state without starting a new
        // edit.
        if (isEnable && !isKeyboardAlive) {
            AppLogger.logInfo("Outline", "Outline globalWritingChange clearFocus et_shape_content=" + editingHolder.contentEdit.hashCode());
            editingHolder.contentEdit.clearFocus();
            editingHolder.contentEdit.requestFocus();
        }
    }

    /**
     * 当前编辑中的文本是否发生过变化。
     */
    public boolean isTextChanged() {
        return textChanged;
    }

    // endregion

    // region Adapter binding
    public void setDragTarget(TopicHolder holder, int position) {
        // position is the target level from getDropPosition. The hovered row becomes the end of
        // the drop range; getDropPosition already stored its start in selectedStart. A level of 0
        // or below, or no row, removes the highlight.
        if (position > 0 && holder != null) {
            selectedEnd = holder.getLayoutPosition();
            setHighlightedHolder(holder, position, true);
        } else {
            setHighlightedHolder(null, -1, true);
        }
    }

    public void setSelectedHolder(TopicHolder holder, boolean appearing, boolean shouldRefresh) {
        // The drag flags change before the same-holder check, so a repeated call can still end a
        // drag without repainting.
        dragging = appearing;
        if (!appearing) {
            dragEnabled = false;
            longPressHolder = null;
        }

        if (selectedHolder == holder) {
            return;
        }

        // 更新选中态并刷新前后背景区域。
        TopicHolder item = holder != null ? holder : selectedHolder;
        // A null holder clears the selection, and the previous selectedHolder then gives the rows
        // to repaint. Payload 1 carries that topic so bindOutlineBackground can tell rows of other
        // topics apart and switch their deeper indent lines.
        FlagBundle bundle = new FlagBundle(1, item.shapeData);
        selectedDepth = appearing ? item.shapeData.getLevel() : -1;
        if (item.shapeData.getDescendantCount() == 0) {
            // 叶子节点仅刷新自身
            rangeStart = rangeEnd = appearing ? item.getLayoutPosition() : -1;
            if (shouldRefresh) {
                notifyItemChanged(item.getLayoutPosition(), bundle);
            }
        } else {
            // 有子树时刷新连续范围
            rangeStart = appearing ? item.getLayoutPosition() : -1;
            // Example: selecting a topic at row 4 with 3 descendants sets 4..7 and repaints 4 rows
            // starting at 4; a leaf at row 4 sets 4..4.
            rangeEnd = appearing ? item.getLayoutPosition() + item.shapeData.getDescendantCount() : -1;

            if (shouldRefresh) {
                int startIndex = item.getLayoutPosition();
                int count = item.shapeData.getDescendantCount() + 1;
                notifyItemRangeChanged(startIndex, count, bundle);
            }
        }

        // Ending the selection also hides the drag tip and clears its text.
        if (!appearing) {
            dragTipView.setVisibility(View.GONE);
            dragTipView.clearText();
        }
        selectedHolder = holder;
    }

    // 刷新节点的超链接、附件、评论与备注。
    public void refreshItemState(int position) {
        notifyItemChanged(position, new FlagBundle(128));
    }

    // 刷新节点的超链接、附件、评论与备注。
    public void refreshItemLinks(int position) {
        notifyItemChanged(position, new FlagBundle(128));
    }

    // 刷新节点的超链接、附件、评论与备注。
    public void refreshItemNotes(int position) {
        notifyItemChanged(position, new FlagBundle(128));
    }

    // 更新拖拽目标的层级高亮
    public void setHighlightedHolder(TopicHolder item, int lineIndex, boolean updateLayout) {
        // A call that repeats the current holder and line index changes nothing.
        if (highlightHolder == item && selectionIndex == lineIndex) {
            return;
        }

        // 计算需要刷新的高亮范围，并通知 RecyclerView 重新绑定对应条目。
        boolean highlightOn = item != null;
        selectionIndex = lineIndex;
        // These locals shadow the selection fields of the same name. They span the old and new
        // drop ranges, so rows leaving the highlight are repainted too. Example: an old range 3..5
        // and a new range 6..8 repaint rows 3..8. With no previous range only the new one is used.
        int rangeStart = previousStart != -1 ? Math.min(selectedStart, previousStart) : selectedStart;
        int rangeEnd = Math.max(selectedEnd, previousEnd);
        if (updateLayout) {
            // Payload 2 carries whether a highlight is on. bindLineState reads the current
            // selectedStart, selectedEnd and selectionIndex at bind time.
            FlagBundle bundle = new FlagBundle(2, highlightOn);
            if (rangeStart == rangeEnd) {
                notifyItemChanged(rangeEnd, bundle);
            } else {
                notifyItemRangeChanged(rangeStart, rangeEnd - rangeStart + 1, bundle);
            }
        }

        // Turning the highlight off resets the range after the repaint call, so the next highlight
        // starts from an empty previous range.
        if (!highlightOn) {
            selectionIndex = -1;
            selectedEnd = -1;
            selectedStart = -1;
            this.highlightNode = null;
        }

        previousStart = selectedStart;
        previousEnd = selectedEnd;
        highlightHolder = item;
    }

    /**
     * 删除当前编辑行及其子树
     */
    public void removeNode(EditCallback topic) {
        // Only the row being edited can be removed this way, and its whole subtree leaves the list
        // with it.
        if (editingHolder.shapeData != topic) {
            return;
        }

        int position = editingHolder.getLayoutPosition();
        int itemCount = topic.getDescendantCount() + 1;
        // positon2 comes from model.computeOffset before removeTopic runs, while the topic is
        // still in the tree.
        int positon2 = model.computeOffset(topic, position);
        model.removeTopic(topic);
        notifyItemRangeRemoved(position, itemCount);

        // position now names the row just above the removed block. If computeOffset gave that same
        // row, it gets payload 12 (4 + 8), the fold-icon rebind and the focus branch. Otherwise
        // positon2 gets the icon rebind and the row above gets focus.
        position -= 1;
        if (position == positon2) {
            notifyItemChanged(positon2, new FlagBundle(12));
        } else {
            notifyItemChanged(positon2, new FlagBundle(4));
            notifyItemChanged(position, new FlagBundle(8));
        }
    }

    /**
     * 将节点移动到指定父节点下，并刷新拖拽涉及的范围
     */
    public void removeNodeAndRefresh(EditCallback topic, EditCallback parent, int index) {
        // The repaint range covers the selected subtree and the drop highlight. It is read before
        // moveTopic and before the resets below. Example: a selection at 5..7 and a highlight at
        // 2..3 give rows 2..7.
        int start = Math.min(rangeStart, selectedStart);
        int end = Math.max(rangeEnd, selectedEnd);
        EditCallback oldParent = topic.getParent();
        int count = oldParent == null ? -1 : oldParent.getChildren().size();
        model.moveTopic(topic, parent, index);
        // count > 0 also skips a null old parent, for which count is -1. An old parent left with
        // no children gets its fold icon rebuilt, unless its row already lies in the repaint
        // range.
        if (count > 0 && oldParent.getChildren().size() == 0) {
            int i = model.findIndexOf(oldParent.getLineIndex());
            if (i < start || i > end) {
                notifyItemChanged(i, new FlagBundle(4));
            }
        }

        // Selection and highlight are reset without their own notifications. The range
        // notification that follows has no payload, so it does a full rebind of those rows.
        setSelectedHolder(null, false, false);
        setHighlightedHolder(null, -1, false);
        notifyItemRangeChanged(start, end - start + 1);
    }

    public void refreshRange(int from, int to) {
        // 4084 is the sum of 4, 16, 32, 64, 128, 256, 512, 1024 and 2048, the values the payload
        // overload of onBindViewHolder tests apart from 1, 2, 8 and 4096. It includes 1024, which
        // reloads each row's topic from the model.
        FlagBundle bundle = new FlagBundle(4084);
        if (from == to) {
            notifyItemChanged(from, bundle);
        } else {
            notifyItemRangeChanged(from, to - from + 1, bundle);
        }
    }

    /**
     * 将当前编辑节点移动到新的父节点下
     */
    public int moveNode(EditCallback nodeFrom, EditCallback nodeTo, int parentIndex, int childIndex) {
        // Returns the first row of the moved block, or -1 when nodeFrom is not the edited topic or
        // would move onto itself.
        if (editingHolder.shapeData != nodeFrom) {
            return -1;
        }

        if (nodeTo == nodeFrom) {
            return -1;
        }

        int index2 = editingHolder.getLayoutPosition();
        int moveIndex = model.moveTopic(nodeFrom, nodeTo, parentIndex);
        int topIndex;

        // When the model placed the topic at a root index other than the one asked for, its row is
        // rebuilt. The sizes of the root's earlier children are added up, plus one for the root
        // row. Example: moveIndex 2 with earlier children holding 3 and 0 descendants gives 1 + 4
        // + 1 = 6. Otherwise the row is childIndex rows after the current one.
        if (moveIndex != parentIndex && nodeTo == model.getRootTopic()) {
            topIndex = 1;
            for (int i = 0; i < moveIndex; i++) {
                topIndex += model.getRootTopic().getChildren().get(i).getDescendantCount() + 1;
            }
        } else {
            topIndex = childIndex + index2;
        }

        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();

        // Same row, collapsed new parent: the moved row is removed, and insertChildRows on the row
        // above toggles that parent, which expands it and inserts its children. Same row, open
        // parent: the block only needs new indent lines (payload 16) and the row above a fold-icon
        // rebind.
        if (topIndex == index2) {
            if (nodeTo.isCollapsed()) {
                notifyItemRemoved(topIndex);
                int prevendIndex = topIndex - 1;
                insertChildRows(nodeTo, prevendIndex);
            } else {
                FlagBundle bundle = new FlagBundle(16);
                int fromIndex = topIndex;
                notifyItemRangeChanged(fromIndex, nodeFrom.getDescendantCount() + 1, bundle);
                notifyItemChanged(topIndex - 1, new FlagBundle(4));
            }
        } else {
            // A single-row block is moved directly. A larger block is removed and inserted again;
            // if it lands off screen, the list first scrolls to it and marks it for focus.
            if (nodeFrom.getDescendantCount() + 1 == 1) {
                notifyItemMoved(index2, topIndex);
                notifyItemChanged(topIndex, new FlagBundle(16));
            } else {
                if (topIndex < firstIndex || topIndex > lastIndex) {
                    recyclerView.scrollToPosition(1 + topIndex);
                    pendingScrollPosition = topIndex;
                }

                notifyItemRangeRemoved(index2, nodeFrom.getDescendantCount() + 1);
                notifyItemRangeInserted(topIndex, nodeFrom.getDescendantCount() + 1);
            }
        }
        return topIndex;
    }

    /**
     * 移除节点上的图片附件并刷新
     */
    public void setNodeDecoration(EditCallback topic, int indexInPage, ImageAttachment attachment) {
        if (topic == null) {
            return;
        }

        topic.removeAttachment(attachment);
        // indexInPage is used directly as the adapter position for the image rebind.
        FlagBundle bundle = new FlagBundle(512);
        notifyItemChanged(indexInPage, bundle);
    }

    /**
     * 给当前编辑节点加载标记并刷新。
     */
    public void setNodeStyle(DiagramShape diagramShape) {
        if (editingHolder == null) {
            return;
        }

        editingHolder.shapeData.loadMarkersAndBadges(diagramShape);
        // Payload 256 runs refreshMarks on the editing row after the markers are loaded.
        FlagBundle bundle = new FlagBundle(256);
        notifyItemChanged(editingHolder.getLayoutPosition(), bundle);
    }

    /**
     * 在当前编辑节点之后插入同级节点
     */
    public void insertChildren(EditCallback parent, Vector<Topic> items) {
        // New topics go in as siblings right after the edited topic, below its whole subtree.
        // Example: editing row 4 with 2 descendants inserts at row 7.
        if (editingHolder.shapeData != parent) {
            return;
        }

        // A topic without a parent, such as the root, gets no siblings.
        if (parent.getParent() == null) {
            return;
        }

        EditCallback parent2 = parent.getParent();
        int insertPosition = editingHolder.getLayoutPosition();
        insertPosition += editingHolder.shapeData.getDescendantCount() + 1;

        int parent2Index = parent2.getChildren().indexOf(parent);
        int position = insertPosition;
        int addCount = 0;
        for (Topic item : items) {
            // The index is advanced before each copy, so the first item lands right after the
            // edited topic and the rest follow in order.
            parent2Index += 1;
            EditCallback newTopic = model.copyTopicTree(parent2, item, parent2Index, true, parent2.isCollapsed());
            if (newTopic.isTextEditable(item.getTextHolder().getTextModel())) {
                newTopic.noOp(false);
            }
            // Each copied subtree adds its own row plus its descendants, so addCount is the total
            // number of inserted rows.
            addCount += newTopic.getDescendantCount() + 1;
        }

        notifyItemRangeInserted(position, addCount);
        // The first inserted row is focused once it is laid out.
        pendingScrollPosition = position;
    }

    /**
     * 在父节点下插入新节点
     */
    public void insertNode(EditCallback parent, Topic temp, int index, boolean mide, boolean shiftPressed, int prevPos) {
        // The model is updated before any row is computed, so the offsets below already include
        // the new topic.
        model.copyTopicTree(parent, temp, index, true, parent.isCollapsed());

        int base = 0;
        int position;
        // For a collapsed parent, expanding it inserts all its children, the new one included;
        // insertChildRows returns the row of the last child.
        if (parent.isCollapsed()) {
            // 折叠时展开父节点即可
            position = insertChildRows(parent, parent != model.getRootTopic() ? editingHolder.getLayoutPosition() : base);
        } else {
            if (parent == model.getRootTopic()) {
                // Under the root, index -1 means after all trailing rows; otherwise the row is the
                // one after the offset that model.offsetBeforeFloating gives. base stays 0 here,
                // so row 0 gets the icon rebind.
                position = index == -1 ? model.getRootTopic().getTrailingDescendantCount() : model.offsetBeforeFloating(parent, index) + 1;
            } else {
                int layoutPosition = editingHolder.getLayoutPosition();
                // With shift, base starts one row below the edited row. With mide that row is used
                // as base directly; otherwise computeOffset turns it into the base. index -1
                // appends after the parent's descendants.
                if (shiftPressed) layoutPosition += 1;
                base = mide ? layoutPosition : model.computeOffset(editingHolder.shapeData, layoutPosition);
                position = index == -1 ? parent.getDescendantCount() + base : model.offsetBefore(parent, index) + base + 1;
            }
            // The base row gets a fold-icon rebind before the single new row is inserted.
            notifyItemChanged(base, new FlagBundle(4));
            notifyItemInserted(position);
        }

        pendingScrollPosition = position;
        // The new row is focused once it is laid out; the list jumps to it only when it lies below
        // prevPos.
        if (position > prevPos) {
            recyclerView.scrollToPosition(position);
        }
    }

    // 切换节点折叠状态，并插入或移除其子行
    public int insertChildRows(EditCallback topic, int index) {
        // The icon payload is queued before the toggle, but the row is bound in a later layout
        // pass and reads the new fold state. toggleTopic returns how many rows appear or vanish.
        // Example: index 5 with 3 rows inserts rows 6..8 and returns 8.
        notifyItemChanged(index, new FlagBundle(4));
        int itemCount = model.toggleTopic(topic);
        if (topic.isCollapsed()) {
            notifyItemRangeRemoved(index + 1, itemCount);
        } else {
            notifyItemRangeInserted(index + 1, itemCount);
        }

        return index + itemCount;
    }

    // 折叠或展开节点
    public void toggleFold(TopicHolder item) {
        // Null holders and leaves are ignored. editCallback hears the new collapsed state, by line
        // index, before the model is toggled.
        if (item == null || item.shapeData.getChildren().size() == 0) {
            return;
        }

        editCallback.setNodeStyle(item.shapeData.getLineIndex(), !item.shapeData.isCollapsed());
        int position = item.getLayoutPosition();
        insertChildRows(item.shapeData, position);
    }

    public Spannable applyStyle(int id) {
        // Shortcut with no text model and no extra argument.
        return applyStyleToText(null, id, -1);
    }

    /**
     * 对当前编辑框的选中文本（无选区时为全部文本）应用样式。
     *
     * @param id 编辑操作类型
     * @param arg 附加参数（样式位或颜色）
     * @return 应用样式后的文本，未应用时为 null。
     */
    public Spannable applyStyleToText(TextModel model, int id, int arg) {
        if (editingHolder == null) {
            return null;
        }

        Editable text = editingHolder.contentEdit.getText();
        if (text == null || text.length() == 0) {
            return null;
        }

        int start = editingHolder.contentEdit.getSelectionStart();
        int end = editingHolder.contentEdit.getSelectionEnd();

        // 不在有效区域内
        start = start >= 0 && start <= text.length() ? start : 0;
        // A selection position outside the text falls back to 0.
        end = end >= 0 && end <= text.length() ? end : 0;
        if (start == end) {
            // 无选择范围时作用于全部文本
            start = 0;
            end = text.length();
        }

        // 确保 start < end
        if (start > end) {
            // Example: start 5 and end 2 are swapped to 2 and 5 by the three XORs.
            start = end ^ start;
            end ^= start;
            start ^= end;
        }

        // Also rejects a range that starts at the end of the text, since the toggles below read
        // the character at start.
        if (start + 1 > text.length() || end > text.length() + 1) {
            return null;
        }

        Editable editable = null;
        // 64 and 128 both go to toggleStyleSpan, with arg as Typeface style bits. 256 and 512
        // apply underline and strikethrough; 1024 and 2048 apply text and background colour, with
        // arg as the colour. Any other id changes nothing and returns null.
        switch (id) {
            case 64:
            case 128:
                toggleStyleSpan(text, start, end, arg);
                editable = text;
                break;
            case 256:
                toggleUnderline(text, start, end);
                editable = text;
                break;
            case 512:
                applyStrikethrough(text, start, end);
                editable = text;
                break;
            case 1024:
                applyForegroundColor(text, model, start, end, arg);
                editingHolder.shapeData.noOp(false);
                editable = text;
                break;
            case 2048:
                applyBackgroundColor(text, start, end, arg);
                editable = text;
                break;
            default:
                break;
        }

        if (editable != null) {
            // After a change, editCallback.deleteNode receives the topic, the topic stores the
            // live field text, and the span state is reposted for the styled range.
            editCallback.deleteNode(editingHolder.shapeData);
            editingHolder.shapeData.setText(text);
            spanChangeListener.onSelection(editable, start, end);
        }

        return editable;
    }

    /**
     * Overlapping background spans are split so their parts outside start..end keep the old
     * colour, then one span of the new colour covers the range. Example: red over 0..10 and blue
     * on 3..6 leave red 0..3, red 6..10 and blue 3..6. SPAN_EXCLUSIVE_INCLUSIVE lets text typed at
     * a span's end take its colour.
     */
    public final Spannable applyBackgroundColor(Editable editable, int start, int end, int color) {
        for (BackgroundColorSpan span : editable.getSpans(start, end, BackgroundColorSpan.class)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            int backgroundColor = span.getBackgroundColor();
            if (spanStart < start && spanStart >= 0) {
                editable.setSpan(new BackgroundColorSpan(backgroundColor), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end && spanEnd <= editable.length()) {
                editable.setSpan(new BackgroundColorSpan(backgroundColor), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            editable.removeSpan(span);
        }
        editable.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return editable;
    }

    /**
     * Same split-and-replace as applyBackgroundColor, for the text colour.
     */
    public final Spannable applyForegroundColor(Editable editable, TextModel model, int start, int end, int color) {
        for (ForegroundColorSpan span : editable.getSpans(start, end, ForegroundColorSpan.class)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            int foregroundColor = span.getForegroundColor();
            if (spanStart < start && spanStart >= 0) {
                editable.setSpan(new ForegroundColorSpan(foregroundColor), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end && spanEnd <= editable.length()) {
                editable.setSpan(new ForegroundColorSpan(foregroundColor), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            editable.removeSpan(span);
        }
        editable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return editable;
    }

    // 首字符已有删除线时移除范围内的删除线，否则添加
    public final Spannable applyStrikethrough(Editable editable, int start, int end) {
        // Only the first character is tested. Example: for 'abcdef' with range 0..6, a struck 'a'
        // removes strikes in the range, keeping any span parts past 6. An unstruck 'a' strikes the
        // whole range, even if part of it is already struck.
        if (editable.getSpans(start, start + 1, StrikethroughSpan.class).length > 0) {
            for (StrikethroughSpan span : editable.getSpans(start, end, StrikethroughSpan.class)) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (spanStart < start && spanStart >= 0) {
                    editable.setSpan(new StrikethroughSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end && spanEnd <= editable.length()) {
                    editable.setSpan(new StrikethroughSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                editable.removeSpan(span);
            }
        } else {
            editable.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return editable;
    }

    // 首字符已带该样式时从范围内移除，否则添加
    public final Spannable toggleStyleSpan(Editable editable, int start, int end, int style) {
        boolean hasStyle = false;
        // The test reads spans over the first character only and uses a bit test, so a span
        // holding BOLD | ITALIC counts as bold.
        for (StyleSpan span : editable.getSpans(start, start + 1, StyleSpan.class)) {
            if ((span.getStyle() & style) > 0) {
                hasStyle = true;
                break;
            }
        }
        StyleSpan[] spans = editable.getSpans(start, end, StyleSpan.class);
        // Removal cuts each span holding the bit down to its parts outside the range, and those
        // parts get the requested style alone. A span that also had other bits is put back over
        // its whole old extent without the bit. Example: BOLD | ITALIC over 0..10, removing BOLD
        // on 2..5, leaves bold 0..2, bold 5..10 and italic 0..10.
        if (hasStyle) {
            for (StyleSpan span : spans) {
                if ((span.getStyle() & style) > 0) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    if (spanStart < start && spanStart >= 0) {
                        editable.setSpan(new StyleSpan(style), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (spanEnd > end && spanEnd <= editable.length()) {
                        editable.setSpan(new StyleSpan(style), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    editable.removeSpan(span);
                    if (span.getStyle() != style) {
                        editable.setSpan(new StyleSpan(span.getStyle() & ~style), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        } else {
            // minStart and maxEnd record what the merged spans already cover; they start out
            // empty.
            int minStart = Integer.MAX_VALUE;
            int maxEnd = 0;
            // Turning on merges the style into overlapping spans that lack it. Spans wholly inside
            // the range keep their bounds. Spans crossing the edges are split, and the part inside
            // gets the combined style.
            for (StyleSpan span : spans) {
                if ((span.getStyle() & style) == 0) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    editable.removeSpan(span);
                    // Strictly inside: a span matching the range exactly takes the edge path
                    // instead, where its inner part is the whole range.
                    boolean inside = spanStart > start && spanEnd < end;
                    if (spanStart < start) {
                        editable.setSpan(new StyleSpan(span.getStyle()), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (spanEnd > end) {
                        editable.setSpan(new StyleSpan(span.getStyle()), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (inside) {
                        minStart = Math.min(minStart, spanStart);
                        maxEnd = Math.max(maxEnd, spanEnd);
                        editable.setSpan(new StyleSpan(span.getStyle() | style), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        int innerStart = Math.max(spanStart, start);
                        int innerEnd = Math.min(spanEnd, end);
                        editable.setSpan(new StyleSpan(span.getStyle() | style), innerStart, innerEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        // Only a span over the whole range counts as covering it: two spans
                        // crossing the edges can leave a gap between them.
                        if (innerStart == start && innerEnd == end) {
                            minStart = start;
                            maxEnd = end;
                        }
                    }
                }
            }
            // A plain span of the style is added unless one merged span covers the whole range;
            // spans that already have the bit are left untouched. Example: adding italic on 2..8
            // with bold only on 4..6 merges 4..6 to bold-italic, then adds italic on 2..8 because
            // 4 > 2. With no style spans, minStart stays at MAX_VALUE and the span is added.
            if (maxEnd < minStart || minStart > start || maxEnd < end) {
                editable.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return editable;
    }

    // 首字符已有下划线时移除范围内的下划线，否则添加
    public final Spannable toggleUnderline(Editable editable, int start, int end) {
        // Same first-character rule as applyStrikethrough.
        if (editable.getSpans(start, start + 1, UnderlineSpan.class).length > 0) {
            for (UnderlineSpan span : editable.getSpans(start, end, UnderlineSpan.class)) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (spanStart < start && spanStart >= 0) {
                    editable.setSpan(new UnderlineSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end && spanEnd <= editable.length()) {
                    editable.setSpan(new UnderlineSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                editable.removeSpan(span);
            }
        } else {
            editable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return editable;
    }

    public Spannable insertNewline() {
        // Replaces the selection with a line break and reports the caret right after it. Example:
        // selection 3..6 deletes those three characters, inserts at 3 and reports caret 4.
        // Positions outside the text fall back to 0, and an end at or before start deletes
        // nothing.
        if(editingHolder == null) {
            return null;
        }

        Editable text = editingHolder.contentEdit.getText();
        int start = editingHolder.contentEdit.getSelectionStart();
        int end = editingHolder.contentEdit.getSelectionEnd();
        if (start < 0 || start > text.length()) {
            start = 0;
        }

        if (end < 0 || end > text.length()) {
            end = 0;
        }

        if (end >  start) {
            text.delete(start, end);
        }

        text.insert(start, "\n");
        spanChangeListener.onSelection(text, start + 1, start + 1);
        return text;
    }

    public final boolean isEditable() {
        return editMode == 0;
    }

    public void setEditMode(int mode) {
        if (editMode == mode) {
            return;
        }

        editMode = mode;
        FlagBundle bundle = new FlagBundle(32);
        // Payload 32 goes to every row, footer included; the footer is not a TopicHolder, so its
        // bind returns early.
        notifyItemRangeChanged(0, getItemCount(), bundle);
    }

    public boolean hasHighlight() {
        // True only while a drop highlight is fully set: a highlighted node, a range end and a
        // line index.
        return highlightNode != null && selectedEnd != -1 && selectionIndex != -1;
    }

    /**
     * False when nothing is being edited; true only for an empty field on a topic without
     * children.
     */
    public boolean isCurrentTextEmpty() {
        if (editingHolder == null) {
            return false;
        }

        return TextUtils.isEmpty(editingHolder.contentEdit.getText())
                && editingHolder.shapeData.getChildren().size() == 0;
    }

    // 光标位于首（atStart）或尾且无选区时返回当前行位置，否则返回 -1
    public int getEdgeCursorPosition(boolean atStart) {
        if (editingHolder == null) {
            return -1;
        }
        int pos = editingHolder.getLayoutPosition();
        // The first row has no row before it and the last topic row has none after it, so those
        // edges give -1. Example: with 10 topics, row 9 with atStart false returns -1. Row 4 with
        // the caret at 0 and atStart true returns 4.
        if (atStart && pos == 0) {
            return -1;
        }

        if (!atStart && pos == model.getSelectedCount() - 1) {
            return -1;
        }

        int start = editingHolder.contentEdit.getSelectionStart();
        int end = editingHolder.contentEdit.getSelectionEnd();
        if (start != end) {
            return -1;
        }

        if (atStart && start == 0) {
            return pos;
        }

        if (!atStart && start == editingHolder.contentEdit.getText().length()) {
            return pos;
        }
        return -1;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public void setScrollTarget(int index) {
        pendingScrollOffset = index;
    }

    public void reapplyScrollPosition() {
        // Scrolls the editing row again with the stored margin.
        setScrollMargin(this.scrollMargin);
    }

    public void setScrollMargin(int id) {
        // The margin is stored only while a row is being edited. A margin of 0 or less makes
        // scrollHolderIntoView do nothing.
        if (editingHolder == null) {
            return;
        }

        scrollHolderIntoView(editingHolder, id);
        scrollMargin = id;
    }

    // 将当前编辑行滚动到安全区域内，避免被键盘遮挡。
    public final void scrollHolderIntoView(TopicHolder holder, int safeOffset) {
        if (safeOffset <= 0) {
            return;
        }

        // The measured point is the row's top in parent coordinates plus the last touch-up Y
        // stored in imageSize[1]. Example: list top 100, height 1500 (bottom 1600), margin 700 and
        // point 1200 leave 400 px below. That is not more than 700, so the list scrolls by 1200 -
        // (1500 + 100 - 700) / 2 = 750.
        final int top = holder.contentEdit.getPaddingTop() + holder.itemView.getTop()
                + recyclerView.getTop() + (int)holder.imageSize[1];
        int bottom = recyclerView.getBottom() - top;
        if (bottom > safeOffset) {
            return;
        }

        int center = (recyclerView.getHeight() + recyclerView.getTop() - safeOffset) / 2;
        int scrollY = top - center;
        recyclerView.smoothScrollBy(0, scrollY);
    }

    public void showEditingNote() {
        if (editingHolder == null) {
            return;
        }

        editCallback.showNoteDialog(editingHolder.shapeData, editingHolder.getLayoutPosition());
    }

    // 可编辑时让指定行获取焦点，否则把它滚动到顶部；immediately 为 false 时等待绘制后聚焦
    public void focusItem(int position, boolean immediately) {
        if (immediately) {
            if (isEditable()) {
                // Payload 8 reaches the bind branch that requests focus, puts the caret at the end
                // and shows the keyboard.
                notifyItemChanged(position, new FlagBundle(8));
            } else {
                // Only a row currently laid out can be scrolled; scrolling by its top moves it to
                // the top of the list.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    recyclerView.smoothScrollBy(0, holder.itemView.getTop());
                }
            }
        } else {
            // Deferred: the attach hook and onDraw focus the row once it exists.
            pendingScrollPosition = position;
        }
    }
    // endregion

    // region Dataset
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 为底部占位视图
        if (viewType == 1) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outline_footer, parent, false);
            return new FooterHolder(footer);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outline_topic, parent, false);
            TopicHolder holder = new TopicHolder(view, indentWidth, screenWidth);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With no payload, super forwards to the two-argument overload for a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (!(holder instanceof TopicHolder)) {
            return;
        }

        // All queued payloads for the row are merged into one bundle, so several partial updates
        // are applied in one pass.
        FlagBundle bundle = new FlagBundle(0);
        for (Object payload : payloads) {
            bundle.merge((FlagBundle)payload);
        }

        final TopicHolder topicHolder = (TopicHolder)holder;
        // Payload 1024 is handled first, so every later branch binds the current model data.
        if (bundle.hasFlag(1024)) {
            EditCallback topic = model.topicAt(position);
            if (topic == null) {
                return;
            }
            topicHolder.shapeData = topic;
        }

        if (bundle.hasFlag(1)) {
            Object arg = bundle.get(1);
            if (arg instanceof EditCallback) {
                topicHolder.bindOutlineBackground(rangeStart, rangeEnd, selectedDepth, (EditCallback)arg);
            }
        }

        if (bundle.hasFlag(2)) {
            Object arg = bundle.get(2);
            if (arg instanceof Boolean) {
                topicHolder.bindLineState(selectedStart, selectedEnd, selectionIndex, (boolean)arg);
            }
        }

        if (bundle.hasFlag(16)) {
            // Example: a level-3 topic in a row holding 1 indent line adds 2 lines. A level-1
            // topic in a row holding 3 lines removes the first 2. All lines are then reset to
            // enabled and not activated.
            int space = topicHolder.shapeData.getLevel() - topicHolder.spaceLayout.getChildCount();
            // 按层级补齐或移除缩进线
            if (space > 0) {
                for (int i = 0; i < Math.abs(space); i++) {
                    TreeNodeLineView lineView = new TreeNodeLineView(topicHolder.itemView.getContext());
                    lineView.setLayoutSize(OutlineItemHolder.indentStep, -1);
                    topicHolder.spaceLayout.addView(lineView);
                }
            } else {
                topicHolder.spaceLayout.removeViews(0, Math.abs(space));
            }

            for (int i = 0; i < topicHolder.spaceLayout.getChildCount(); i++) {
                topicHolder.spaceLayout.getChildAt(i).setEnabled(true);
                topicHolder.spaceLayout.getChildAt(i).setActivated(false);
            }

            // When 64 is also set, the text is bound once, by its own branch below.
            if (!bundle.hasFlag(64)) {
                topicHolder.setTextSafely(topicHolder.shapeData.getText());
                if (topicHolder.contentEdit.hasFocus()) {
                    topicHolder.contentEdit.setSelection(topicHolder.shapeData.getText().length());
                }
            }
        }

        if (bundle.hasFlag(32)) {
            topicHolder.contentEdit.setEnabled(isEditable());
        }

        if (bundle.hasFlag(64)) {
            topicHolder.setTextSafely(topicHolder.shapeData.getText());
            if (topicHolder.contentEdit.hasFocus()) {
                topicHolder.contentEdit.setSelection(topicHolder.shapeData.getText().length());
            }
        }

        if (bundle.hasFlag(4)) {
            if (topicHolder.shapeData.getChildren().size() == 0) {
                topicHolder.expandIcon.setImageResource(R.drawable.icon_outline_topic_node);
            } else {
                topicHolder.expandIcon.setImageResource(topicHolder.shapeData.isCollapsed() ? R.drawable.icon_outline_topic_collage :
                        R.drawable.icon_outline_topic_expand);
            }

            topicHolder.expandIcon.setColorFilter(topicHolder.expandIcon.getResources().getColor(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        }

        if (bundle.hasFlag(256)) {
            topicHolder.refreshMarks();
        }

        if (bundle.hasFlag(512)) {
            topicHolder.refreshImages();
        }

        if (bundle.hasFlag(2048)) {
            topicHolder.refreshLabels();
        }

        if (bundle.hasFlag(128)) {
            topicHolder.refreshHyperlinks();
            topicHolder.refreshAttachments();
            topicHolder.refreshComments();
            topicHolder.refreshNote();
        }

        if (bundle.hasFlag(8)) {
            topicHolder.contentEdit.requestFocus();
            // The caret goes to the end, clamped to the shorter of the field text and the topic
            // text.
            int end = Math.min(topicHolder.contentEdit.getText()==null?0:topicHolder.contentEdit.getText().length(), topicHolder.shapeData.getText().length());
            topicHolder.contentEdit.setSelection(end);
            InputMethodManager inputMethodManager = (InputMethodManager)topicHolder.itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isEditable() && inputMethodManager != null && !inputMethodManager.isActive()) {
                inputMethodManager.showSoftInput(topicHolder.contentEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        if (bundle.hasFlag(4096)) {
            // 刷新搜索高亮，非当前匹配行失去焦点
            Object value = bundle.get(4096);
            // A two-int value comes from scrollToMatch or insertText with the hit row first. Rows
            // other than that one lose focus after their highlights are rebound.
            if (value instanceof int[] && ((int[])value).length == 2) {
                int[] idx = (int[]) value;
                int index = idx[0];
                int offset = idx[1];
                if (index == position) {
                    topicHolder.bindTextWithHighlight(model.getSearchText(), true);
                } else {
                    topicHolder.bindTextWithHighlight(model.getSearchText(), true);
                    topicHolder.contentEdit.clearFocus();
                    AppLogger.logInfo("Outline", "Outline clearFocus et_shape_content=" + topicHolder.contentEdit.hashCode());
                }
            } else {
                topicHolder.bindTextWithHighlight(model.getSearchText(), true);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full bind: fold icon, indent lines, selection background and drop line state from the
        // adapter fields, then text, size, search highlights, enabled state and every indicator.
        if (!(holder instanceof TopicHolder)) {
            return;
        }

        final TopicHolder topicHolder = (TopicHolder)holder;
        final EditCallback topic = model.topicAt(position);
        if (topic == null) return;

        topicHolder.shapeData = topic;
        if (topic.getChildren().size() == 0) {
            topicHolder.expandIcon.setImageResource(R.drawable.icon_outline_topic_node);
        } else {
            topicHolder.expandIcon.setImageResource(topic.isCollapsed() ? R.drawable.icon_outline_topic_collage :
                    R.drawable.icon_outline_topic_expand);
        }

        topicHolder.expandIcon.setColorFilter(topicHolder.expandIcon.getResources().getColor(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        int space = topic.getLevel() - topicHolder.spaceLayout.getChildCount();
        // 按层级补齐或移除缩进线
        if (space > 0) {
            for (int  i = 0; i < Math.abs(space); i++) {
                TreeNodeLineView lineView =  new TreeNodeLineView(topicHolder.itemView.getContext());
                lineView.setLayoutSize(OutlineItemHolder.indentStep, -1);
                topicHolder.spaceLayout.addView(lineView);
            }
        } else {
            topicHolder.spaceLayout.removeViews(0, Math.abs(space));
        }

        for (int i = 0; i < topicHolder.spaceLayout.getChildCount(); i++) {
            topicHolder.spaceLayout.getChildAt(i).setEnabled(true);
            topicHolder.spaceLayout.getChildAt(i).setActivated(false);
        }

        // 根据选中范围与拖拽目标更新背景和线段状态。
        topicHolder.bindOutlineBackground(rangeStart, rangeEnd, selectedDepth, selectedHolder == null ? null : selectedHolder.shapeData);
        topicHolder.bindLineState(selectedStart, selectedEnd, selectionIndex, selectedEnd != -1);

        topicHolder.setTextSafely(topicHolder.shapeData.getText());
        // insert true applies the size even when the topic already has text.
        topicHolder.applyTextSize(topic.getText(), true);
        topicHolder.bindTextWithHighlight(model.getSearchText(), false);
        topicHolder.contentEdit.setEnabled(isEditable());
        topicHolder.contentEdit.setHighlightColor(AppController.getColorCompat(R.color.fill_color_00C4A1));
        topicHolder.refreshMarks();
        topicHolder.refreshImages();
        topicHolder.refreshLabels();
        topicHolder.refreshHyperlinks();
        topicHolder.refreshAttachments();
        topicHolder.refreshComments();
        topicHolder.refreshNote();

        // 内容超出屏幕时在滚动结束后放宽列表，否则恢复为 MATCH_PARENT。
        if (topicHolder.isCrowded()) {
            // The list is not widened here; the scroll listener widens it when scrolling settles.
            horizontalScrollState = 1;
        } else {
            if (!layoutManager.canScrollHorizontally()) {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                if (layoutParams.width != -1) {
                    layoutParams.width = -1;
                    recyclerView.setLayoutParams(layoutParams);
                }
                horizontalScrollState = 0;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int count = model.getSelectedCount();
        if (position == count) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // One row per shown topic plus the footer.
        return model.getSelectedCount() + 1;
    }
    // endregion

    // region Feature hooks
    public final void initWatchers() {
        // Builds the listeners that setTextSafely attaches to every row's field. The text watcher
        // acts on editingHolder, not on the row that owns the field.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                spanText = new SpannableStringBuilder(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editingHolder == null) return;

                // Only edits starting at offset 0 are handled. An insertion there gets the topic's
                // default size, colour and style over 0..count. Example: typing 'x' before 'abc'
                // styles 0..1.
                if (start == 0) {
                    boolean b = spanText == null || spanText.length() == 0;
                    if (before == 0 && count > 0 && (s.length() != count || b)) {
                        if (s instanceof Spannable) {
                            // Without a text model for the topic, no default style is applied.
                            TextModel model = editCallback.getTopicLink(editingHolder.shapeData);
                            if (model == null) {
                                return;
                            }

                            // 原文本为空时移除输入内容携带的样式
                            if (b) {
                                CharacterStyle[] spans = ((Spannable)s).getSpans(0, s.length(), CharacterStyle.class);
                                for (CharacterStyle span : spans) {
                                    ((Spannable)s).removeSpan(span);
                                }
                            }
                            // The size is the model font size plus the topic's layout margin, in
                            // dip.
                            float fontSize = model.getFontSize();
                            ((Spannable) s).setSpan(new AbsoluteSizeSpan((int)(fontSize + editingHolder.shapeData.getLayoutMargin()), true), start, count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            // 设置默认的文本颜色
                            String colorStringValue = model.getDefaultStyle().getCharFormat().getColor();
                            int color = ColorUtils.parseColorString(colorStringValue);
                            // Dark mode uses a fixed light colour. Otherwise, a default colour
                            // with YIQ luma above 180 is replaced by a fixed dark grey.
                            if (ThemeColors.isDarkModeActive()) {
                                color = ColorUtils.parseColorString("#eef0f2");
                            } else {
                                // 颜色过亮时改用深色
                                double[] yiq = new double[3];
                                ColorUtils.toYiq(color, yiq);
                                if (yiq[0] > 180) {
                                    color = ColorUtils.parseColorString("#313131");
                                }
                            }
                            ((Spannable) s).setSpan(new ForegroundColorSpan(color), start, count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            // 默认字体样式
                            int style = model.getDefaultStyle().getCharFormat().getStyle();
                            if (style != 0) {
                                ((Spannable) s).setSpan(new StyleSpan(style), start, count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    } else if (before == 1 && count == 0) {
                        // 文本被删空
                        if (s instanceof Spannable) {
                            // The last character was deleted: when the field is now empty but was
                            // not before, the default text size is applied to the empty field.
                            if (s.length() == 0 && !TextUtils.isEmpty(spanText)) {
                                editingHolder.applyTextSizeDefault((Spannable)s);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editingHolder == null) return;
                // 首次变化时通知回调
                if (!textChanged) {
                    editCallback.deleteNode(editingHolder.shapeData);
                    editCallback.saveAttachment(editingHolder.shapeData);
                }

                // Stays true until finishEdit.
                textChanged = true;
            }
        };

        spanChangeListener = new SimpleKnifeEditText.SelectionListener() {
            @Override
            public void onSelection(Spannable spannable, int start, int end) {
                // Scans the character styles touching start..end and posts which of bold, italic,
                // underline and strikethrough appear, on LiveDataBus key
                // bus_key_outline_span_state.
                boolean bold = false;
                boolean italic = false;
                boolean isUnderline = false;
                boolean isStrikethrough = false;
                CharacterStyle[] spans = spannable.getSpans(start, end, CharacterStyle.class);
                for (CharacterStyle span : spans) {
                    if (span instanceof StyleSpan) {
                        int style = ((StyleSpan) span).getStyle();
                        bold = bold || (style & Typeface.BOLD) > 0;
                        italic = italic || (style & Typeface.ITALIC) > 0;
                    } else if (span instanceof UnderlineSpan) {
                        isUnderline = true;
                    } else if (span instanceof StrikethroughSpan) {
                        isStrikethrough = true;
                    }
                }

                SpanState state = new SpanState(bold, italic, isUnderline, isStrikethrough);
                LiveDataBus.getInstance().with("bus_key_outline_span_state").post(state);

                // 搜索状态下同步当前匹配位置
                if (hasMatches && editingHolder != null) {
                    // The model is given the caret's topic and offset through locateIndex, and
                    // then editCallback.clearSelection runs.
                    model.locateIndex(editingHolder.shapeData, start);
                    editCallback.clearSelection();
                }
            }
        };
    }

    /**
     * Returns false for a repeated query while matches exist; otherwise it searches again and
     * returns whether that search found anything.
     */
    public final boolean isNewSearch(String text, int inStart) {
        if (hasMatches && text.equals(model.getSearchText())) {
            return false;
        }

        return updateSearchMatch(text, inStart) != 0;
    }

    /**
     * Searches from the caret of the editing row when there is one, otherwise from no position. It
     * returns 5 when matches were found and 0 when none were.
     */
    public final int updateSearchMatch(String text, int inStart) {
        if (editingHolder != null) {
            hasMatches = model.search(text, inStart, editingHolder.shapeData, editingHolder.contentEdit.getSelectionStart()) > 0;
        } else {
            hasMatches = model.search(text, inStart, null, -1) > 0;
        }

        if (hasMatches) {
            return 5;
        } else {
            return 0;
        }
    }

    public final int searchAcross(String text, int inStart, boolean isForward) {
        // Runs the search if needed, takes the first topic (forward) or last topic (backward) from
        // the model and its match, then scrolls there in wrap mode.
        isNewSearch(text, inStart);
        if (!hasMatches) {
            return 0;
        }

        AtomicInteger index = new AtomicInteger();
        // Wrap-around search restarts from the first or last topic depending on direction.
        // itemCount is the row passed to scrollToMatch as one end of the refresh; the last
        // visible row is the other.
        int itemCount = isForward ? 0 : model.selectedCount - 1;
        EditCallback target = model.firstOrLastTopic(isForward, index);
        if (target == null) {
            return 0;
        }

        AtomicInteger lineIndex = new AtomicInteger();
        AtomicInteger matchIndex = new AtomicInteger(-1);
        if (model.findNextMatch(target, isForward, -1, index, lineIndex, matchIndex) == null) {
            return 0;
        }

        // Passing itemCount as historyIndex selects the mode of scrollToMatch that refreshes from
        // that row.
        scrollToMatch(true, index.get(), lineIndex.get(), matchIndex.get(), itemCount);
        return 5;
    }

    @Override
    public final int insertText(String find, String replacement, int flags, boolean all) {
        // Replace entry point: a new query only highlights, and repeating the same query replaces.
        // With all, every match is replaced and visible rows get payload 4160 (4096 + 64),
        // rebinding highlights and text. Without all, the current match is replaced when the caret
        // or the visible rows hold one; otherwise the next match is only located and shown.
        boolean newSearch = isNewSearch(find, flags);
        if (!hasMatches) {
            flush();
            return 0;
        }

        ArrayList<Integer> positions = new ArrayList<>();
        int fv = layoutManager.findFirstVisibleItemPosition();
        int lp = layoutManager.findLastVisibleItemPosition();
        if (all) {
            FlagBundle bundle;
            if (newSearch) {
                bundle = new FlagBundle(4096);
            } else {
                model.removeMatches(true, replacement, find.length(), positions);
                editCallback.replaceText(find, replacement, flags, true, null, 0, positions);
                bundle = new FlagBundle(4160);
            }
            notifyItemRangeChanged(fv, lp - fv + 1, bundle);
        } else {
            // With an editing row, the test is whether its caret sits inside a match of find's
            // length; without one, whether the visible rows hold any match.
            boolean inRange = editingHolder == null ? model.hasMatchInRange(fv, lp)
                    : editingHolder.shapeData.isWithinMatch(editingHolder.contentEdit.getSelectionStart(), find.length());
            if (!newSearch && inRange) {
                int position = model.removeMatches(false, replacement, find.length(), positions);
                if (position >= 0) {
                    EditCallback topic = model.topicAt(position);
                    if (topic != null) {
                        editCallback.replaceText(find, replacement, flags, false, topic.getText(), -topic.getLayoutMargin(), positions);
                        // After replacing, the topic holding the model's current match is found
                        // and its row is rebound with that match's pair, so the highlight moves to
                        // the next hit.
                        AtomicInteger index = new AtomicInteger(0);
                        EditCallback current = model.firstTopicFrom(model.getCurrentIndex(), index);
                        if (current != null) {
                            int matchIndex = model.indexInPage(current);
                            if (matchIndex >= 0 && matchIndex < current.getMatches().size()) {
                                int[] target = {index.get(), (Integer) current.getMatches().get(matchIndex)};
                                notifyItemChanged(index.get(), new FlagBundle(4096, target));
                            }
                        }
                    }
                    notifyItemChanged(position, new FlagBundle(4160));
                }
            } else {
                AtomicInteger index = new AtomicInteger();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                EditCallback target;
                int selectionStart;
                if (editingHolder != null) {
                    // The editing row's caret offset is kept only when that row is the closest
                    // target; any other target is searched from offset -1.
                    target = model.pickClosest(editingHolder.shapeData, editingHolder.getLayoutPosition(), firstVisible, true, index);
                    if (target == editingHolder.shapeData) {
                        selectionStart = editingHolder.contentEdit.getSelectionStart();
                    } else {
                        selectionStart = -1;
                    }
                } else {
                    target = model.pickClosest(null, -1, firstVisible, true, index);
                    selectionStart = -1;
                }
                if (target == null || index.get() < 0) {
                    return 0;
                }
                AtomicInteger lineIndex = new AtomicInteger();
                AtomicInteger matchIndex = new AtomicInteger(-1);
                if (model.findNextMatch(target, true, selectionStart, index, lineIndex, matchIndex) == null) {
                    // No further match ahead: if matches exist elsewhere, the search wraps from
                    // the first topic, but the call still returns 0.
                    if (model.getMatchCount() > 0) {
                        searchAcross(find, flags, true);
                    }
                    return 0;
                }
                scrollToMatch(newSearch, index.get(), lineIndex.get(), matchIndex.get(), -1);
            }
        }
        return 5;
    }

    @Override
    public final int queryIndex(String txt, int flags, boolean isForward) {
        // Find-next entry point. It starts at the editing row's caret, or, with no editing row, at
        // the first visible row (forward) or the last visible row (backward). It wraps through
        // searchAcross when nothing lies ahead.
        final boolean newQuery = isNewSearch(txt, flags);

        if (!hasMatches) {
            flush();
            return 0;
        }

        AtomicInteger position = new AtomicInteger();
        EditCallback target;
        int charOffset;

        if (editingHolder == null) {
            // 从当前可见范围查找起始节点
            int itemCount = isForward ? layoutManager.findFirstVisibleItemPosition() : layoutManager.findLastVisibleItemPosition();
            target = model.pickClosest(null, -1, itemCount, isForward, position);
            charOffset = -1;
        } else {
            target = editingHolder.shapeData;
            position.set(editingHolder.getLayoutPosition());
            charOffset = editingHolder.contentEdit.getSelectionStart();
        }

        if (target != null && position.get() >= 0) {
            AtomicInteger lineOffset = new AtomicInteger();
            AtomicInteger matchOffset = new AtomicInteger(-1);
            if (model.findNextMatch(target, isForward, charOffset, position, lineOffset, matchOffset) == null) {
                // 当前范围内没有更多匹配时，从首行或末行重新查找
                if (model.getMatchCount() > 0) {
                    return searchAcross(txt, flags, isForward);
                }
                return 0;
            }

            scrollToMatch(newQuery, position.get(), lineOffset.get(), matchOffset.get(), -1);
            return 5;
        }
        return 0;
    }

    // 刷新匹配行并滚动到匹配位置
    public final void scrollToMatch(boolean refreshAll, int pos, int lineIndex, int previousPosition, int historyIndex) {
        // historyIndex below 0: rows are refreshed across the visible range, or only at
        // previousPosition and pos. The list scrolls only when the hit is off screen, recording
        // searchPosition so onDraw can centre it. Otherwise, rows between historyIndex and the
        // last visible row are refreshed and the list always scrolls to pos. Example: historyIndex
        // 40 with row 12 last visible refreshes 29 rows from 12.
        if (historyIndex < 0) {
            int fv = layoutManager.findFirstVisibleItemPosition();
            int lp = layoutManager.findLastVisibleItemPosition();
            FlagBundle bundle = new FlagBundle(4096);
            // A negative row or line means there is no hit to show, so at most the visible
            // highlights are refreshed.
            if (pos < 0 || lineIndex < 0) {
                if (refreshAll) {
                    notifyItemRangeChanged(fv, lp - fv + 1, bundle);
                }

                return;
            }

            int[] target = new int[]{pos, lineIndex};
            FlagBundle targetBundle = new FlagBundle(4096, target);
            if (refreshAll) {
                notifyItemRangeChanged(fv, lp - fv + 1, targetBundle);
            } else {
                if (pos != previousPosition && previousPosition >= 0) {
                    notifyItemChanged(previousPosition, targetBundle);
                }
                notifyItemChanged(pos, targetBundle);
            }

            if (pos < fv || pos > lp) {
                searchPosition = pos;
                recyclerView.smoothScrollToPosition(pos);
            }
        } else {
            int lp = layoutManager.findLastVisibleItemPosition();
            FlagBundle bundle = new FlagBundle(4096);
            if (refreshAll) {
                notifyItemRangeChanged(Math.min(historyIndex, lp), Math.abs(lp - historyIndex) + 1, bundle);
            } else {
                if (pos != previousPosition && previousPosition >= 0) {
                    notifyItemChanged(previousPosition, bundle);
                }
                notifyItemChanged(pos, bundle);
            }
            searchPosition = pos;
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    @Override
    public final int findPosition(String text, int highlightMode) {
        // Re-runs the search and repaints highlights on the visible rows without scrolling;
        // returns the 5 or 0 from updateSearchMatch.
        int rel = updateSearchMatch(text, highlightMode);

        int fv = layoutManager.findFirstVisibleItemPosition();
        int lp = layoutManager.findLastVisibleItemPosition();
        FlagBundle bundle = new FlagBundle(4096);
        notifyItemRangeChanged(fv, lp - fv + 1, bundle);
        return rel;
    }

    @Override
    public final int refreshSearch(String txt, int flags) {
        // Same refresh as findPosition.
        int index = updateSearchMatch(txt, flags);

        int fv = layoutManager.findFirstVisibleItemPosition();
        int lp = layoutManager.findLastVisibleItemPosition();
        FlagBundle bundle = new FlagBundle(4096);
        notifyItemRangeChanged(fv, lp - fv + 1, bundle);
        return index;
    }

    @Override
    public final int getCurrentIndex() {
        return model.getCurrentIndex();
    }

    @Override
    public final int getCount() {
        return model.getMatchCount();
    }

    /**
     * Clearing focus fires the focus listener's lose branch, which posts an empty span state.
     * editingHolder is then forgotten and textChanged reset, so the next edit reports its first
     * change again.
     */
    public void finishEdit() {
        if (editingHolder != null) {
            AppLogger.logInfo("Outline", "Outline finishEdit et_shape_content=" + editingHolder.contentEdit.hashCode());
            editingHolder.contentEdit.clearFocus();
        }

        editingHolder = null;
        textChanged = false;
    }

    @Override
    public final void flush() {
        // Ends a search: the model is reset, hasMatches is cleared and visible rows are rebound
        // with payload 4096 to drop their highlights.
        model.reset();
        hasMatches = false;

        int fv = layoutManager.findFirstVisibleItemPosition();
        int lp = layoutManager.findLastVisibleItemPosition();
        FlagBundle bundle = new FlagBundle(4096);
        notifyItemRangeChanged(fv, lp - fv + 1, bundle);
    }

    // endregion

    // region Helper structures

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Handles touches on a row's expand icon; that icon's touch listener sets longPressHolder
         * on ACTION_DOWN.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickCallback.finishEdit();
            // A confirmed tap ends editing and folds or unfolds the pressed row.
            toggleFold(longPressHolder);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            // Drags start only in edit mode and never from a level-0 topic. Otherwise the pressed
            // subtree is selected and handed to the ItemTouchHelper.
            if (!isEditable()) {
                return;
            }

            clickCallback.finishEdit();
            if (longPressHolder != null) {
                if (longPressHolder.shapeData.getLevel() == 0) {
                    longPressHolder = null;
                    return;
                }

                setSelectedHolder(longPressHolder, true, true);
                itemTouchHelper.startDrag(selectedHolder);
            }
        }
    }

    // region Drag support
    public class DragCallback extends ItemTouchHelper.Callback {
        /**
         * Dragging is enabled but swiping is not. onMove returns false and onChildDraw skips the
         * default translation, so the helper neither reorders rows nor moves the dragged view.
         * interpolateOutOfBoundsScroll returns 0, so the helper does not auto-scroll; onDragMove
         * scrolls and finds the drop target.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return super.canDropOver(recyclerView, viewHolder, target);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 仅在可编辑且允许拖拽时开放四个方向的拖动，不支持滑动
            int dragFlagsUpDown = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int dragFlagsLeftRight = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Drag is offered in four directions only while an expand-icon press enabled it and
            // the adapter is in edit mode; swipe flags are 0.
            int dragFlags = (dragEnabled && isEditable()) ? (dragFlagsLeftRight | dragFlagsUpDown) : 0;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public void onMoved(RecyclerView view, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(view, viewHolder, fromPos, target, toPos, x, y);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            return 0;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView parent, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }
    }

    // 拖拽时在屏幕边缘自动滚动，并计算放置目标。
    public void onDragMove(MotionEvent event) {
        // Ignored outside a drag and with more than one pointer.
        if (!dragging || selectedHolder == null) {
            return;
        }

        if (event.getPointerCount() > 1) {
            return;
        }

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) return;

        float dX = event.getX();
        float dY = event.getY();
        View view = recyclerView.findChildViewUnder(dX, dY);
        int verticalStep = 50;
        // Over empty space the list scrolls 50 px in the direction of dY and computes no target.
        if (view == null) {
            recyclerView.scrollBy(0, dY >= 0 ? 50 : -50);
            return;
        }

        RecyclerView.ViewHolder item = recyclerView.getChildViewHolder(view);

        // 靠近左右边缘时水平滚动。
        int horizontalStep;
        // Example: with screenWidth 1080, x up to 270 scrolls left by 50, x from 810 to 1080
        // scrolls right by 50, and anything in between stays.
        if (dX >= 0 && dX <= (screenWidth * 0.25f)) {
            horizontalStep = -50;
        } else if (dX >= screenWidth * 0.75f && dX <= screenWidth) {
            horizontalStep = 50;
        } else {
            horizontalStep = 0;
        }

        // The vertical step starts at 50. It becomes -50 within 50 px of the top, and stays 50
        // only when dY >= bottom - 2 * top. Example: top 200 and bottom 2000 keep scrolling down
        // from dY 1600.
        if (manager.canScrollVertically()) {
            if (dY <= 50) {
                verticalStep = -50;
            } else if (!(dY - recyclerView.getBottom() >= -recyclerView.getTop() * 2)) {
                verticalStep = 0;
            }
        } else {
            verticalStep = 0;
        }

        // The tip shows how many rows move: the dragged topic plus its descendants.
        if (dragTipView.getVisibility() != View.VISIBLE) {
            dragTipView.setVisibility(View.VISIBLE);
            dragTipView.setNum(selectedHolder.shapeData.getDescendantCount() + 1);
        }

        dragTipView.setTranslationX(event.getRawX());
        dragTipView.setTranslationY(event.getRawY() - recyclerView.getTop());

        // Over the footer, the list scrolls only while the footer's top is within half its height
        // of the list's bottom, and no drop target is computed.
        if (item instanceof OutlineAdapter.FooterHolder) {
            if (verticalStep != 0 && ((recyclerView.getBottom() - item.itemView.getTop()) <= (item.itemView.getHeight() * 0.5f))) {
                recyclerView.scrollBy(0, verticalStep);
            }
            return;
        }

        if (horizontalStep != 0 || verticalStep != 0) {
            recyclerView.scrollBy(horizontalStep, verticalStep);
        }

        OutlineAdapter.TopicHolder holder = (OutlineAdapter.TopicHolder)item;
        // A negative result clears the drop highlight; otherwise the hovered row and level become
        // the target.
        int upLevel = holder.getDropPosition(event);
        if (upLevel < 0) {
            setDragTarget(null, -1);
        } else {
            setDragTarget(holder, upLevel);
        }
    }
    // endregion

    public class TopicHolder extends OutlineItemHolder {

        /**
         * Row holder built on OutlineItemHolder that reads and writes adapter fields such as
         * editingHolder, selectedStart and highlightNode directly. bgImageView starts hidden;
         * bindOutlineBackground sets its drawable, padding and tint.
         */
        public ImageView bgImageView;

        final OutlineAdapter getOuter() {
            return OutlineAdapter.this;
        }

        @SuppressLint("ClickableViewAccessibility")
        public TopicHolder(View root, float density, int width) {
            super(root, density, width);

            bgImageView = root.findViewById(R.id.iv_outline_item_bg);
            bgImageView.setVisibility(View.GONE);

            // ACTION_DOWN on the expand icon records this row as the long-press candidate, and
            // whether dragging is allowed, before the gesture detector sees the event.
            expandIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragEnabled = isEditable();
                        longPressHolder = TopicHolder.this;
                    }

                    return gestureDetector.onTouchEvent(event);
                }
            });

            // Touches elsewhere on the row go to tapDetector, whose confirmed tap ends editing.
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return tapDetector.onTouchEvent(event);
                }
            });

            contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AppLogger.logInfo("Outline", "Outline onFocusChange getFocus v=" + v.hashCode() + ";et_shape_content=" + v.hashCode());
                    } else {
                        AppLogger.logInfo("Outline", "Outline onFocusChange LoseFocus v=" + v.hashCode() + ";et_shape_content=" + v.hashCode());
                    }

                    // Outside edit mode, focus changes are only logged.
                    if (!isEditable()) {
                        return;
                    }

                    AppLogger.logInfo("Outline", "Outline onFocusChange realcall");

                    if (hasFocus) {
                        // A first focus starts an edit session. When focus comes from another row,
                        // the old field is cleared if it still holds focus and the controller
                        // reports a selection; then the session switches to this row.
                        if (editingHolder == null) {
                            editingHolder = TopicHolder.this;
                            clickCallback.startEditWithTip(TopicHolder.this.shapeData, getLayoutPosition());
                        } else if (editingHolder != TopicHolder.this) {
                            // 切换到另一行编辑
                            if (editingHolder.contentEdit.isFocused() && clickCallback.isSelected()) {
                                AppLogger.logInfo("Outline", "Outline onFocusChange clearFocus et_shape_content=" + v.hashCode());
                                editingHolder.contentEdit.clearFocus();
                            }

                            clickCallback.switchEditWithTip(TopicHolder.this.shapeData, getLayoutPosition());
                            editingHolder = TopicHolder.this;
                        }

                        if (TopicHolder.this.shapeData.getText().toString().equals(SelectTool.labelFor(TopicHolder.this.shapeData.getNodeType()))) {
                            // 默认文本时全选
                            contentEdit.selectAll();
                        }

                        // applyTextSizeDefault changes the size only when the text is empty.
                        applyTextSizeDefault(TopicHolder.this.shapeData.getText());
                        spanChangeListener.onSelection(TopicHolder.this.shapeData.getText(), TopicHolder.this.contentEdit.getSelectionStart(),
                                TopicHolder.this.contentEdit.getSelectionEnd());
                    } else {
                        // Losing focus posts an empty span state, so all four style flags are
                        // posted as false.
                        spanChangeListener.onSelection(new SpannableString(""), 0, 0);
                    }
                }
            });

            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            contentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any of these IME actions, or a hardware Enter key-down, splits the row and
                    // asks editCallback for a new node; the event is consumed.
                    boolean isImeAction = actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_PREVIOUS
                            || actionId == EditorInfo.IME_ACTION_NONE
                            || actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_SEARCH;

                    if (isImeAction || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        int start = contentEdit.getSelectionStart();
                        int end = contentEdit.getSelectionEnd();

                        // A split needs the caret after the first character and before the last.
                        // Text after the selection end moves to builder, text before its start
                        // stays, and a selected middle part is dropped. Example: 'abcdef' with the
                        // caret at 2 keeps 'ab' and hands over 'cdef'. With the caret at 0 or at
                        // the end nothing moves and builder stays empty.
                        if (contentEdit.getText()!=null && start > 0 && end < contentEdit.getText().length() && start <= end) {
                            builder.append(contentEdit.getText().subSequence(end, contentEdit.getText().length()));
                            // 光标前的文本留在当前行，之后的文本移到新行
                            CharSequence sequence = contentEdit.getText().subSequence(0, start);
                            SpannableString spannableString = new SpannableString(sequence);
                            setTextSafely(spannableString);
                            shapeData.setText(spannableString);
                        }

                        // flag is true when the caret sat at the start of a non-empty row.
                        boolean flag = contentEdit.getText().length() > 0 && start == 0 ;
                        Shape node = getOuter().editCallback.insertNode(shapeData, flag, contentEdit.getText(), builder);
                        // The new node's id is kept so onDraw can put its caret at 0.
                        pendingSelection = node != null ? node.getId() : -1;
                        return true;
                    }

                    return false;
                }
            });

            contentEdit.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    // Node info is filled only while editing; otherwise the default filling is
                    // skipped.
                    if (clickCallback.isEditing()) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                    }
                }
            });

            contentEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row that is not being edited switches the input method first, then
                    // requests focus, which drives the focus listener.
                    if (TopicHolder.this == getOuter().editingHolder) {
                        return;
                    }

                    getOuter().clickCallback.switchToInputMethod();
                    contentEdit.requestFocus();
                }
            });

            contentEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch-up point is stored for scrollHolderIntoView, which adds
                    // imageSize[1] to the row top. Returning false leaves the touch to the field.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // 记录抬起位置
                        imageSize[0] = event.getX();
                        imageSize[1] = event.getY();
                    }

                    return false;
                }
            });
        }

        @Override
        public <T extends ImageView> void loadImage(T v, Context context, String uri) {
            ImageLoader.loadFileOrUrl(context, uri, v);
        }

        @Override
        public <T extends ImageView> void loadFallbackImage(T v, Context context, String path) {
            // Fallback paths are resolved under the app's assets and loaded without caching.
            path = "file:///android_asset/" + path;
            ImageLoader.loadNoCache(v.getContext(), path, v);
        }

        @Override
        public ImageView createImageView(Context context) {
            return new AppCompatImageView(context);
        }

        // 图标区中图片的最大固有宽度
        @Override
        public int getMinWidth() {
            // Returns 0 when the topic has no attachments or images, or none has a drawable.
            int width = 0;
            if (shapeData.hasAttachmentsOrImages() && imageLayout != null) {
                for (int i = 0; i < imageLayout.getChildCount(); i++) {
                    View child = imageLayout.getChildAt(i);
                    if (child instanceof ImageView) {
                        Drawable drawable = ((ImageView) child).getDrawable();
                        if (drawable != null) {
                            width = Math.max(width, drawable.getIntrinsicWidth());
                        }
                    }
                }
            }
            return width;
        }

        /**
         * Both listeners are detached around setText, so a programmatic text change neither fires
         * the watcher's callbacks and textChanged nor posts span state. They are attached again
         * afterwards.
         */
        public void setTextSafely(Spannable text) {
            contentEdit.removeTextChangedListener(textWatcher);
            contentEdit.clearSelectionListener();
            contentEdit.setText(text);
            contentEdit.addTextChangedListener(textWatcher);
            contentEdit.setSelectionListener(spanChangeListener);
        }

        /**
         * With no matches the field gets an empty search text and index -1; otherwise it gets the
         * matches, the search text and the model's indexInPage for this topic.
         */
        public void bindTextWithHighlight(String searchText, boolean redraw) {
            if (shapeData.getMatches().size() <= 0) {
                contentEdit.setHighlights(shapeData.getMatches(), "", -1);
            } else {
                contentEdit.setHighlights(shapeData.getMatches(), searchText, model.indexInPage(shapeData));
            }
            if (redraw) {
                contentEdit.invalidate();
            }
        }

        public void applyTextSizeDefault(Spannable text) {
            applyTextSize(text, false);
        }

        /**
         * With insert false the size is set only for empty text. The field's size comes from the
         * first AbsoluteSizeSpan, or else from the text model's font size; without a model nothing
         * changes.
         */
        public void applyTextSize(Spannable text, boolean insert) {
            if (text == null) {
                return;
            }

            if (text.length() > 0 && !insert) {
                return;
            }

            AbsoluteSizeSpan[] spans = text.getSpans(0, shapeData.getText().length(), AbsoluteSizeSpan.class);
            if (spans.length > 0) {
                contentEdit.setTextSize(spans[0].getSize());
            } else {
                TextModel model = editCallback.getTopicLink(shapeData);
                if (model == null) {
                    return;
                }
                contentEdit.setTextSize(model.getFontSize());
            }
        }

        public void bindOutlineBackground(int rangeStart, int rangeEnd, int selectedDepth, EditCallback shapeData) {
            int position = getLayoutPosition();
            // 选中层级为 -1 或不在选中范围内时显示默认背景
            if (selectedDepth == -1 || position < rangeStart || position > rangeEnd) {
                bgImageView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_default));
                bgImageView.setColorFilter(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.alpha : R.color.fill_color_ffffff));
                bgImageView.setPadding(0, 0, 0, 0);
                outlineLayout.setBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_202124 : R.color.fill_color_ffffff));
                if (activeSpaceView != null) {
                    activeSpaceView.setActivated(false);
                }
                selectView.setVisibility(View.GONE);
                lineView.setActivated(false);
                // For rows of another topic, indent lines from the selected topic's level onward
                // are re-enabled outside the range and disabled inside it.
                if (shapeData != null && shapeData != this.shapeData) {
                    for (int i = spaceLayout.getChildCount() - 1; i >= shapeData.getLevel(); i--) {
                        spaceLayout.getChildAt(i).setEnabled(true);
                    }
                }
            } else {
                // Inside the range, the background is indented by the selected level and takes its
                // shape from the row's place. Example: range 4..7 draws first at 4, middle at 5
                // and 6, and last at 7; a one-row range draws single.
                bgImageView.setPadding(selectedDepth * indentStep, 0,0,0);
                if (rangeStart == rangeEnd) {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_single));
                } else if (rangeStart == position) {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_first));
                } else if (rangeStart < position && position < rangeEnd) {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_middle));
                } else if (rangeEnd == position) {
                    bgImageView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_last));
                }

                bgImageView.setColorFilter(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_14ffffff : R.color.fill_color_f5f5f5));

                lineView.setActivated(true);
                if (shapeData != null && shapeData != this.shapeData) {
                    for (int i = spaceLayout.getChildCount() - 1; i >= shapeData.getLevel(); i--) {
                        spaceLayout.getChildAt(i).setEnabled(false);
                    }
                }
            }
        }

        public void bindLineState(int selectedStart, int selectedEnd, int selectionIndex, boolean hasSelection) {
            int position = getLayoutPosition();
            // Rows outside selectedStart..selectedEnd, or with the highlight off, hide the marker
            // and deactivate the active indent line.
            if (selectedStart == -1 || selectedEnd == -1 || !hasSelection || position < selectedStart || position > selectedEnd) {
                selectView.setVisibility(View.GONE);
                expandIcon.setActivated(false);
                if (activeSpaceView != null) {
                    activeSpaceView.setActivated(false);
                }
            } else {
                if (activeSpaceView != null) {
                    activeSpaceView.setActivated(false);
                }
                // The active indent line is tracked per holder, so the previous one is switched
                // off before the new index is applied.
                activeSpaceView = spaceLayout.getChildAt(selectionIndex);
                if (activeSpaceView != null) {
                    activeSpaceView.setActivated(true);
                }
                // The marker shows only on the range's last row. Example: item width 1000,
                // selectionIndex 2 and indentStep 40 give 1000 - 3.5 * 40 = 860.
                selectView.setVisibility(position == selectedEnd ? View.VISIBLE : View.GONE);
                if (selectView.getVisibility() == View.VISIBLE) {
                    ViewGroup.LayoutParams layoutParams = selectView.getLayoutParams();
                    layoutParams.width = itemView.getWidth() - (int)((selectionIndex + 1.5f) * indentStep);
                    selectView.setLayoutParams(layoutParams);
                }
                expandIcon.setActivated(selectionIndex == shapeData.getLevel());
            }
        }

        // 根据触点计算拖拽放置的目标层级，无法放置时返回 -1
        public int getDropPosition(MotionEvent event) {
            // Besides returning a level, this writes selectedStart and highlightNode, which
            // setDragTarget and setHighlightedHolder then use.
            float offsetX = event.getX();
            float offsetY = event.getY();
            int position = getLayoutPosition();
            selectedStart = position;
            highlightNode = shapeData;
            // level subtracts the whole indent steps to the left of the finger. Example: a level-3
            // row, x 85 and indentStep 40 give 3 - 2 = 1.
            int level = shapeData.getLevel() - (int)Math.floor(offsetX / indentStep);
            int nodePos = selectedHolder.getLayoutPosition();
            EditCallback dragged = selectedHolder.shapeData;
            // 拖到自身或自身子树内时不移动
            if (position == nodePos || (position > nodePos && position < nodePos + dragged.getDescendantCount())) {
                return -1;
            }

            if (position == nodePos + dragged.getDescendantCount()) {
                // 子树最后一行：仅当被拖节点是最后一个孩子时才能移动
                EditCallback parent = dragged.getParent();
                if (parent.getChildren().indexOf(dragged) != parent.getChildren().size() - 1
                        || shapeData.getLevel() - level - 1 >= dragged.getLevel()) {
                    return -1;
                }
            }

            // The row right above the dragged one: if it is the dragged topic's parent, the drop
            // is rejected. A same-level sibling takes the dragged topic as its child only when it
            // is expanded.
            int abovePosition = nodePos - 1;
            if (position == abovePosition) {
                if (dragged.getParent() == shapeData) {
                    return -1;
                }
                if (dragged.getLevel() == shapeData.getLevel()) {
                    return !shapeData.isCollapsed() ? shapeData.getLevel() + 1 : -1;
                }
            }

            // Right of the expand icon, a collapsed row takes a sibling at its own level and an
            // expanded row takes a child one level deeper.
            if (offsetX >= expandIcon.getRight()) {
                return shapeData.isCollapsed() ? shapeData.getLevel() : shapeData.getLevel() + 1;
            }

            // A leaf with the finger far enough right that level is below 0 keeps its own level.
            if (level < 0 && shapeData.getDescendantCount() == 0) {
                return shapeData.getLevel();
            }

            int steps = 0;
            int maxSteps = Math.max(level, 0);
            // An expanded row with children can only take a child.
            if (shapeData.getDescendantCount() != 0 && !shapeData.isCollapsed()) {
                return shapeData.getLevel() + 1;
            }

            // 沿着“最后一个孩子”链向上回溯，确定目标层级
            int count = spaceLayout.getChildCount();
            EditCallback child = shapeData;
            EditCallback parent = child.getParent();
            EditCallback current = child;
            // Each step climbs one ancestor while the current topic is its parent's last child, up
            // to maxSteps. Climbing past the row's indent lines gives -1.
            while (steps < maxSteps) {
                if (steps > count - 1) {
                    return -1;
                }
                if (parent.getChildren().indexOf(current) != parent.getChildren().size() - 1) {
                    break;
                }
                EditCallback grandParent = parent.getParent();
                steps++;
                child = current;
                current = parent;
                parent = grandParent;
            }

            // The hovered row is then the last row of current's subtree, so subtracting current's
            // descendants moves selectedStart to current's row. Directly above the dragged topic,
            // a result at its own level is raised by one and the range starts at child instead.
            int targetLevel = shapeData.getLevel() - steps;
            if (position == abovePosition && targetLevel == dragged.getLevel()) {
                selectedStart -= child.getDescendantCount();
                highlightNode = child;
                targetLevel++;
            } else {
                highlightNode = current;
                selectedStart -= current.getDescendantCount();
            }

            // A target at the dragged topic's own level and row would change nothing, so it gives
            // -1.
            if (targetLevel == dragged.getLevel() && selectedStart == selectedHolder.getLayoutPosition()) {
                return -1;
            }

            return targetLevel;
        }

        @Override
        public void bindImageClick(ImageView view, final ImageAttachment attachment) {
            // Image taps open the image dialog for this topic and row without ending the edit; the
            // attachment, hyperlink, comment and note binders below end the edit first.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editCallback.showImageDialog(shapeData, getLayoutPosition(), attachment);
                }
            });
        }

        @Override
        public void bindAttachmentClick(TextView view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.finishEdit();
                    editCallback.showAttachmentDialog(shapeData, getLayoutPosition());
                }
            });
        }

        @Override
        public void bindHyperlinkClick(TextView view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.finishEdit();
                    editCallback.showHyperlinkDialog(shapeData, getLayoutPosition());
                }
            });
        }

        @Override
        public void bindCommentClick(TextView view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.finishEdit();
                    editCallback.showCommentDialog(shapeData, getLayoutPosition());
                }
            });
        }

        @Override
        public void bindNoteView(TextView view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.finishEdit();
                    editCallback.showNoteDialog(shapeData, getLayoutPosition());
                }
            });
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        /**
         * The footer is transparent and 75% of the screen height. Tapping it ends editing through
         * the controller, then clears the adapter's own editing state.
         */
        public FooterHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(AppController.getColorCompat(R.color.alpha));
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = (int) (screenHeight * 0.75f);
            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 结束编辑
                    clickCallback.finishEdit();
                    finishEdit();
                }
            });
        }
    }
    // endregion
}
