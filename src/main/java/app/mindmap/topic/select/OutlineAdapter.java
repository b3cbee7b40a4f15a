/*
 * Backs an editable outline of mind-map topics in a RecyclerView: every position is a TopicHolder
 * bound to the TopicSelector model's topic at that row, except one footer row at the end.
 * Structural edits (move, insert, remove, collapse) change the model first and then issue matching
 * notify calls, usually carrying FlagBundle payloads whose bits the partial onBindViewHolder turns
 * into targeted refreshes. Editing state centres on editingHolder, set when a row's editor gains
 * focus; a shared TextWatcher and SelectionListener restyle typed text and publish span state over
 * LiveDataBus. Long-pressing an expand icon starts a drag whose drop row and level onDragMove
 * resolves, and the DocumentBridge methods run search and replace. Deferred focus and centring are
 * handed to the ItemTouchHelper's attach and draw hooks through pendingScrollPos and
 * scrollTargetPos.
 */
package app.mindmap.topic.select;

import app.util.ImageLoader;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.OutlineDragTipView;
import com.melnoro.mindmaster.view.custom_view.OutlineLayoutManager;
import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmaster.view.custom_view.TreeNodeLineView;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.livedata.LiveDataBus;
import app.livedata.SpanState;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.SelectTool;
import app.mindmap.layout.Topic;
import j.h.c.h.svg.TextModel;
import app.sector.geom.ScreenScale;
import app.ui.decor.FlagBundle;
import app.util.ScreenUtils;
import doc.editor.input.DocumentBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class OutlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DocumentBridge {

    /**
     * Set to the editable flag when a finger goes down on an expand icon and read by
     * DragCallback.getMovementFlags; setSelectedHolder resets it whenever it is called without a
     * drag.
     */
    public boolean dragEnabled;
    public SimpleKnifeEditText editText;
    public TopicHolder lastFocusedHolder;
    /**
     * Holder whose editor took focus, assigned in the editor's focus listener and cleared by
     * clearEditing. Many methods return early when it is null, but moveTopic, removeTopic,
     * addChildTopics and applyTextStyle dereference it directly, and insertTopic does so for a
     * non-root parent, so callers of those need a focused editor.
     */
    public TopicHolder editingHolder;
    public TextWatcher textWatcher;
    public SimpleKnifeEditText.SelectionListener selectionListener;
    /**
     * Snapshot of the editor text taken in beforeTextChanged, so onTextChanged can tell whether
     * the text was empty before the change.
     */
    public Spannable editSpannable;
    /**
     * Holder whose subtree is being dragged; setSelectedHolder writes it and onDragMove,
     * resolveDropPosition and full binds read it.
     */
    public TopicHolder lastSelectedHolder;
    public TopicHolder selectedHolder;
    /**
     * Topic that resolveDropPosition picked as the drop anchor; cleared when selectHolder is
     * called with no holder.
     */
    public TopicNode selectedNode;
    /**
     * Holder whose expand icon last received ACTION_DOWN; the long-press and single-tap handlers
     * act on it.
     */
    public TopicHolder pendingLongPressHolder;
    public float density = ScreenScale.getDensity();
    /**
     * True while a subtree drag is in progress; onDragMove ignores events when it is false.
     */
    public boolean selecting = false;
    /**
     * First and last rows of the dragged subtree plus its level, painted by bindLineStyle; all
     * three are -1 when nothing is being dragged.
     */
    public int selectStartPos = -1;
    public int selectEndPos = -1;
    public int selectLevel = -1;
    /**
     * dragStartPos and dragEndPos bound the rows of the current drop target; the two Level fields
     * hold the previous range after selectHolder so the next change also refreshes rows that leave
     * the highlight.
     */
    public int dragStartPos = -1;
    public int dragStartLevel = -1;
    public int dragEndPos = -1;
    public int dragEndLevel = -1;
    /**
     * Level at which the dragged topic would land; -1 when there is no valid drop target.
     */
    public int selectedLevel = -1;
    /**
     * Becomes true on the first text change of an edit session, so the state save and link
     * deletion in afterTextChanged run once per session; clearEditing resets it.
     */
    public boolean contentChanged = false;
    /**
     * Row that should receive focus once its view is attached and drawn; needsFocusOnScroll is
     * raised by the attach hook when that row appears and both are consumed in onDraw.
     */
    public int pendingScrollPos = -1;
    public boolean needsFocusOnScroll = false;
    /**
     * Used by scrollToHolderOffset as a pixel distance that must stay free below the edited text;
     * zero or less turns that scrolling off.
     */
    public int editMode = 0;
    public boolean editable = true;
    /**
     * Set to 1 by a full bind when a row is wider than the list, and consumed by the next
     * scroll-state change, which widens the list.
     */
    public int widthFixState = 0;
    /**
     * Item that the scroll listener moves to the vertical middle on the next onScrolled; -1 means
     * none.
     */
    public int pendingScrollItem = -1;
    public boolean searchMatched = false;
    /**
     * Search hit row waiting to be centred; autoScrolling is raised once that row's view is
     * attached and onDraw then scrolls to it.
     */
    public int scrollTargetPos = -1;
    public boolean autoScrolling = false;
    public TopicSelector model;
    public RecyclerView recyclerView;
    public OutlineFragment.OutlineActions outlineCallbacks;
    public OutlineFragment.EditModeController clickCallbacks;
    public OutlineLayoutManager layoutManager;
    public int screenWidth;
    public int screenHeight;
    /**
     * gestureDetector only receives touches from expand icons (long press starts a drag, a tap
     * toggles collapse); tapDetector receives touches on whole rows.
     */
    public GestureDetectorCompat gestureDetector;
    public GestureDetectorCompat tapDetector;
    public DragCallback dragCallback;
    public androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;
    public OutlineDragTipView dragTipView;

    /**
     * Stores the collaborators, wires gesture detection, the drag helper with its attach, detach
     * and draw hooks, and the scroll listener, adds the hidden drag tip view to the container, and
     * finally creates the text listeners that setEditorText attaches to row editors.
     */
    public OutlineAdapter(ViewGroup container, RecyclerView rv, final OutlineLayoutManager lm, TopicSelector md,
                          final OutlineFragment.EditModeController clickListener, OutlineFragment.OutlineActions callbacks) {
        model = md;
        recyclerView = rv;
        outlineCallbacks = callbacks;
        clickCallbacks = clickListener;
        layoutManager = lm;

        // Screen size in pixels; onDragMove uses the width for horizontal edge scrolling and the
        // footer uses the height for its own height.
        screenWidth = ScreenUtils.getScreenWidth(rv.getContext());
        screenHeight = ScreenUtils.getScreenHeight(rv.getContext());

        GestureListener gestureListener = new GestureListener();
        gestureDetector = new GestureDetectorCompat(rv.getContext(), gestureListener);

        // onDown returns true so the detector keeps receiving the rest of the gesture; without it
        // onSingleTapConfirmed would not fire. A confirmed tap on a row leaves edit mode.
        tapDetector = new GestureDetectorCompat(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                clickListener.exitEdit();
                return super.onSingleTapConfirmed(e);
            }
        });

        dragCallback = new DragCallback();
        // The helper is subclassed mainly for its attach, detach and draw hooks, which carry out
        // deferred focus, width tracking and search centring for rows as they become visible.
        itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(dragCallback) {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                super.onChildViewAttachedToWindow(view);
                final RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                if (!(vh instanceof TopicHolder)) return;
                final TopicHolder holder = (TopicHolder) vh;
                // Rows wider than the screen report their width to the layout manager under their
                // layout position, so its maximum item width can later widen the list.
                if (holder.isWidthExceeded()) {
                    lm.putItemWidth(holder.getLayoutPosition(), holder.computeWidth());
                }
                // The row waiting for focus has just been attached; onDraw sees the raised flag on
                // a following frame and focuses it.
                if (pendingScrollPos >= 0 && pendingScrollPos == holder.getLayoutPosition())
                    needsFocusOnScroll = true;

                // If the centring target equals the focus target, the focus path handles the row
                // and centring is cancelled; otherwise the target row's arrival arms the centring
                // in onDraw. When both values are -1 this only rewrites the same cleared state.
                if (getScrollTargetPos(OutlineAdapter.this) == pendingScrollPos) {
                    setScrollTargetPos(OutlineAdapter.this, -1);
                    setAutoScrolling(OutlineAdapter.this, false);
                } else if (getScrollTargetPos(OutlineAdapter.this) >= 0
                        && getScrollTargetPos(OutlineAdapter.this) == holder.getLayoutPosition())
                    setAutoScrolling(OutlineAdapter.this, true);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row scrolled out of the window while being edited ends the edit session before
                // its view detaches.
                if (editingHolder != null && editingHolder.itemView == view)
                    clickListener.exitEdit();

                super.onChildViewDetachedFromWindow(view);

                final RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                if (vh instanceof TopicHolder) {
                    final TopicHolder holder = (TopicHolder) vh;
                    // Only rows that were recorded as too wide have a width entry to drop.
                    if (!holder.isWidthExceeded()) return;
                    // remove saved item width when an item holder is unused
                    lm.removeItem(holder.getLayoutPosition());
                }
            }

            @Override
            public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // onDraw runs every frame, so the flags are cleared once the runnable is posted.
                if (pendingScrollPos >= 0 && needsFocusOnScroll) {
                    // If the row is not laid out yet, returning here leaves both flags set so the
                    // next frame tries again; it also skips the centring block below for that
                    // frame.
                    final RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(pendingScrollPos);
                    if (!(vh instanceof TopicHolder))
                        return;
                    final TopicHolder holder = (TopicHolder) vh;
                    // The 200 ms delay lets the bind and layout settle before focus, selection and
                    // the keyboard are applied.
                    holder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // select text for new node is in edit mode
                            holder.contentEdit.requestFocus();

                            // A topic still showing the default label for its type gets its whole
                            // text selected, and a 0..1 selection is reported so span state
                            // reflects the first character.
                            if (holder.topic.getText().toString().equals(SelectTool.labelFor(holder.topic.getType()))) {
                                holder.contentEdit.selectAll();
                                selectionListener.onSelection(holder.topic.getText(), 0, 1);
                            } else {
                                holder.contentEdit.setSelection(holder.topic.getText().length());
                            }

                            {
                                final InputMethodManager imm = (InputMethodManager) holder.itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (editable && imm != null) // show keyboard if in edit mode
                                    imm.showSoftInput(holder.contentEdit, InputMethodManager.SHOW_IMPLICIT);
                            }

                            // Scrolls only when editMode is positive; see scrollToHolderOffset.
                            scrollHolderIntoView(OutlineAdapter.this, holder, editMode);
                        }
                    }, 200);
                    pendingScrollPos = -1;
                    needsFocusOnScroll = false;
                }

                // The check is greater than 0, so a hit on row 0 is never centred here.
                if (getScrollTargetPos(OutlineAdapter.this) > 0 && isAutoScrolling(OutlineAdapter.this)) {
                    final RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(getScrollTargetPos(OutlineAdapter.this));
                    if (!(vh instanceof TopicHolder))
                        return;
                    final TopicHolder holder = (TopicHolder) vh;
                    holder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Places the top of the text at half the list height. Example:
                            // paddingTop 10, row top 900, list top 100 and height 1200 give y =
                            // 1010 and fold = 600, so the list scrolls down by 410.
                            int y = holder.contentEdit.getPaddingTop() + holder.itemView.getTop() + recyclerView.getTop();
                            int fold = recyclerView.getHeight() / 2; // 1/2 height of the list
                            recyclerView.smoothScrollBy(0, y - fold);
                        }
                    }, 50);
                    setScrollTargetPos(OutlineAdapter.this, -1);
                    setAutoScrolling(OutlineAdapter.this, false);
                }
            }

            @Override
            public void startDrag(RecyclerView.ViewHolder viewHolder) {
                super.startDrag(viewHolder);
            }
        };
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Consumes pendingScrollItem on the next scroll event and recalculates the list width
        // after scrolling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // The child index is the item position minus the first visible position, e.g. item
                // 12 with first visible 10 uses child 2. Its top is moved to half the list's
                // visible height, and the request is dropped whether or not that child exists.
                if (pendingScrollItem > -1) {
                    LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
                    if (llm == null) {
                        pendingScrollItem = -1;
                        return;
                    }
                    int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                    View finalView = rv.getChildAt(pendingScrollItem - firstVisibleItemPosition);
                    if (finalView != null) {
                        int top = finalView.getTop();
                        Rect rect = new Rect();
                        rv.getGlobalVisibleRect(rect);
                        int fold = (rect.bottom - rect.top) / 2;
                        rv.scrollBy(0, top - fold);
                    }
                    pendingScrollItem = -1;
                }
            }

            // widen the list to the widest item so that it can scroll horizontally
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // The list only grows: it takes the layout manager's widest item width when that
                // is positive and larger than the current width; the state goes back to 0 either
                // way.
                if (widthFixState == 1) {
                    if (lm.canScrollVertically()) {
                        ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
                        int scrollW = lm.getMaxItemWidth();
                        if (layoutParams.width < scrollW) {
                            if (scrollW > 0) {
                                layoutParams.width = scrollW;
                                rv.setLayoutParams(layoutParams);
                            }
                        }
                    }
                    widthFixState = 0;
                }
            }
        });

        // The tip stays hidden until onDragMove shows it with the dragged row count.
        dragTipView = new OutlineDragTipView(container.getContext());
        container.addView(dragTipView);
        dragTipView.setVisibility(View.GONE);

        // Must run before any row binds, because setEditorText attaches the listeners created
        // here.
        initTextListeners();
    }

    /**
     * Leaves every reference null; methods that touch the model, list or listeners need the full
     * constructor.
     */
    public OutlineAdapter() {
    }

    /**
     * Static accessors used from the inner and anonymous classes; each setter returns the value it
     * stores.
     */
    public static Spannable getEditSpannable(OutlineAdapter adapter) {
        return adapter.editSpannable;
    }

    public static Spannable setEditSpannable(OutlineAdapter adapter, Spannable spannable) {
        adapter.editSpannable = spannable;
        return spannable;
    }

    public static boolean isMatchFound(OutlineAdapter adapter) {
        return adapter.searchMatched;
    }

    public static int getScrollTargetPos(OutlineAdapter adapter) {
        return adapter.scrollTargetPos;
    }

    public static int setScrollTargetPos(OutlineAdapter adapter, int pos) {
        adapter.scrollTargetPos = pos;
        return pos;
    }

    public static boolean isAutoScrolling(OutlineAdapter adapter) {
        return adapter.autoScrolling;
    }

    public static boolean setAutoScrolling(OutlineAdapter adapter, boolean scrolling) {
        adapter.autoScrolling = scrolling;
        return scrolling;
    }

    public static void scrollHolderIntoView(OutlineAdapter adapter, TopicHolder holder, int editMode) {
        adapter.scrollToHolderOffset(holder, editMode);
    }

    /**
     * Builds the single selection listener and text watcher that every row editor shares; they act
     * on editingHolder, not on the view they are attached to.
     */
    public final void initTextListeners() {
        selectionListener = new SimpleKnifeEditText.SelectionListener() {
            @Override
            public void onSelection(Spannable t, int start, int end) {
                // Collects the character styles overlapping the selection and ORs them together,
                // so a StyleSpan with both bold and italic bits sets both flags.
                CharacterStyle[] spans = t.getSpans(start, end, CharacterStyle.class);
                boolean bold = false, italic = false, strike = false, underlined = false;
                for (CharacterStyle span : spans) {
                    if (span instanceof StyleSpan) {
                        int style = ((StyleSpan) span).getStyle();
                        bold = bold || (style & Typeface.BOLD) > 0;
                        italic = italic || (style & Typeface.ITALIC) > 0;
                    } else if (span instanceof UnderlineSpan)
                        underlined = true;
                    else if (span instanceof StrikethroughSpan)
                        strike = true;
                }

                // Observers of the span-state channel get the combined styles, e.g. to update
                // formatting buttons.
                SpanState state = new SpanState(bold, italic, underlined, strike);
                LiveDataBus.getInstance()
                        .getChannel("bus_key_outline_span_state")
                        .post(state);

                // While a search has matches, moving the selection inside the edited topic moves
                // the model's search cursor to the selection start and opens the search UI.
                if (isMatchFound(OutlineAdapter.this)) {
                    if (editingHolder != null) {
                        model.selectTopicAt(editingHolder.topic, start);
                        outlineCallbacks.openSearch();
                    }
                }
            }
        };

        // Restyles text typed or pasted at the start of the editor and marks the session as
        // changed; setEditorText detaches it so programmatic text changes skip this.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Copies the text before the change for the emptiness check in onTextChanged.
                setEditSpannable(OutlineAdapter.this, new SpannableStringBuilder(s));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only changes at offset 0 are handled; edits elsewhere keep whatever spans the
                // editor gives them.
                try {
                    if (editingHolder == null)
                        return;
                    if (start == 0) {
                        // insert text
                        boolean noStyle = getEditSpannable(OutlineAdapter.this) == null
                                || getEditSpannable(OutlineAdapter.this).length() == 0;
                        // Handles a pure insertion that either did not replace the whole text or
                        // came after empty text. Example: typing "a" into an empty topic gives
                        // before 0, count 1, length 1 and noStyle true, so it is styled; typing
                        // "a" before "bc" gives length 3 against count 1, so it is styled too.
                        if (before == 0 && count > 0 && (s.length() != count || noStyle)) {
                            if (s instanceof Spannable) {
                                TextModel textModel = outlineCallbacks.getTopicTextModel(editingHolder.topic);
                                if (textModel == null)
                                    return;
                                // When the text was empty before, every span on the new text is
                                // removed first so only the model's default style remains.
                                if (noStyle) {
                                    CharacterStyle[] spans = ((Spannable) s).getSpans(0, s.length(), CharacterStyle.class);
                                    for (CharacterStyle span : spans)
                                        ((Spannable) s).removeSpan(span);
                                }
                                // Spans cover [start, count), which with start 0 is exactly the
                                // inserted characters. The size is the model's font size plus the
                                // topic's side code, in dip.
                                float fontSize = textModel.getFontSize();
                                ((Spannable) s).setSpan(new AbsoluteSizeSpan((int) (fontSize + editingHolder.topic.getSideCode()), true), start, count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                int textColor = ColorUtils.parseColorString(textModel.getDefaultStyle().getCharFormat().getColor());
                                double[] components = new double[3];
                                ColorUtils.toYiq(textColor, components);
                                if (components[0] > 180.0) // too light to read on white
                                    textColor = ColorUtils.parseColorString("#313131");
                                ((Spannable) s).setSpan(new ForegroundColorSpan(textColor), start, count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                int style = textModel.getDefaultStyle().getCharFormat().getStyle();
                                if (style != Typeface.NORMAL)
                                    ((Spannable) s).setSpan(new StyleSpan(style), start, count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else if (before == 1 && count == 0 && s instanceof Spannable) {
                            // delete last character, need to reset font size
                            if (s.length() == 0 && !TextUtils.isEmpty(getEditSpannable(OutlineAdapter.this)))
                                editingHolder.refreshTextSize((Spannable) s);
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged and posted to the exception channel instead of reaching
                    // the editor.
                    e.printStackTrace();
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editingHolder == null)
                    return;
                // Only the first change of a session saves the topic state and deletes links;
                // later changes just keep the flag set.
                if (!contentChanged) {
                    outlineCallbacks.saveTopicState(editingHolder.topic);
                    outlineCallbacks.deleteLinks(editingHolder.topic);
                }

                contentChanged = true;
            }
        };
    }

    /**
     * These four refreshers send the same payload bit 128, which the partial bind handles by
     * refreshing hyperlinks, attachments, comments and the note.
     */
    public void refreshItemMarker(int layoutPosition) {
        notifyItemChanged(layoutPosition, new FlagBundle(128));
    }

    public void refreshItemLayout(int layoutPosition) {
        this.notifyItemChanged(layoutPosition, new FlagBundle(128));
    }

    public void refreshItemTitle(int layoutPosition) {
        this.notifyItemChanged(layoutPosition, new FlagBundle(128));
    }

    public void refreshItemNotes(int layoutPosition) {
        this.notifyItemChanged(layoutPosition, new FlagBundle(128));
    }

    /**
     * Moves the drop highlight. It returns early when nothing changed, then refreshes the union of
     * the previous and current target ranges with payload bit 2 carrying whether a target exists.
     * Example: previous range 5..7 and new range 9..9 refresh rows 5 to 9. A null holder clears
     * the target fields after that refresh, so the rows being un-highlighted are still redrawn.
     */
    public void selectHolder(TopicHolder holder, int layer, boolean notify) {
        if (selectedHolder == holder && selectedLevel == layer)
            return;

        boolean selecting = holder != null;
        selectedLevel = layer;
        int min = dragStartLevel != -1 ? Math.min(dragStartPos, dragStartLevel) : dragStartPos;
        int max = Math.max(dragEndPos, dragEndLevel);
        // With notify false the caller is expected to refresh the rows itself, as
        // moveTopicAndRefresh does.
        if (notify) {
            FlagBundle payload = new FlagBundle(2, selecting);
            if (min == max)
                notifyItemChanged(max, payload);
            else
                notifyItemRangeChanged(min, max - min + 1, payload);
        }

        // Clearing also forgets selectedNode, so hasSelectionRange turns false.
        if (!selecting) {
            selectedLevel = -1;
            dragEndPos = -1;
            dragStartPos = -1;
            this.selectedNode = null;
        }
        // remember the current range so that the next change also refreshes it
        dragStartLevel = dragStartPos;
        dragEndLevel = dragEndPos;
        selectedHolder = holder;
    }

    /**
     * With animate in edit mode, payload bit 8 focuses the row's editor, puts the cursor at the
     * end and shows the keyboard. With animate in read mode the list scrolls by the row's top, or
     * does nothing when the row is not bound. Without animate the row is left to the attach and
     * draw hooks.
     */
    public void scrollToPosition(int pos, boolean animate) {
        if (animate) {
            if (editable) {
                // request focus if in edit mode
                notifyItemChanged(pos, new FlagBundle(8));
            } else {
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
                if (vh != null) {
                    recyclerView.smoothScrollBy(0, vh.itemView.getTop());
                }
            }
        } else
            pendingScrollPos = pos;
    }

    public void reapplyEditMode() {
        setEditMode(editMode);
    }

    /**
     * Without an editing holder the new mode is not stored at all; otherwise the list scrolls
     * using the new mode before it is saved.
     */
    public void setEditMode(int editMode) {
        if (editingHolder == null)
            return;
        scrollToHolderOffset(editingHolder, editMode);
        this.editMode = editMode;
    }

    /**
     * Dropping focus and resetting contentChanged starts the next edit with a fresh state save.
     */
    public void clearEditing() {
        if (editingHolder != null) {
            editingHolder.contentEdit.clearFocus();
        }
        editingHolder = null;
        contentChanged = false;
    }

    /**
     * Returns a copy of the editor text and also writes it into the editing topic; with no editor
     * or no text it returns an empty string and writes nothing.
     */
    public Spannable getEditedText() {
        Spannable result;
        if (editingHolder == null || editingHolder.contentEdit.getText() == null)
            result = new SpannableString("");
        else {
            Editable ct = editingHolder.contentEdit.getText();
            Spannable clone = null;
            try {
                clone = new SpannableString(ct);
            } catch (IndexOutOfBoundsException e) {
                // Copying can throw on spans with bad bounds. Those spans, and empty
                // character-style spans, are removed from the editor's own text before copying
                // again.
                int length = ct.length();
                for (Object span : ct.getSpans(0, length, Object.class)) {
                    int st = ct.getSpanStart(span), en = ct.getSpanEnd(span);
                    if (st > ct.length() || en > ct.length() || st < 0 || en < 0 || en < st || en == st && span instanceof CharacterStyle) {
                        // invalid span
                        ct.removeSpan(span);
                    }
                }
                clone = new SpannableString(ct);
            }
            result = new SpannableString(clone);
            editingHolder.topic.setText(result);
        }

        return result;
    }

    public TopicNode getEditingTopic() {
        return editingHolder != null ? editingHolder.topic : null;
    }

    public TopicNode getPreviousTopic() {
        return lastSelectedHolder != null ? lastSelectedHolder.topic : null;
    }

    public TopicNode getSelectedNode() {
        return selectedNode;
    }

    public int getSelectedLevel() {
        return selectedLevel;
    }

    /**
     * Only a deferred focus request does anything: clearing and then requesting focus makes the
     * focus listener run again and redo its edit-start steps.
     */
    public void setEditorFocus(boolean focus, boolean immediate) {
        if (editingHolder == null)
            return;
        if (focus && !immediate) {
            editingHolder.contentEdit.clearFocus();
            editingHolder.contentEdit.requestFocus();
        }
    }

    /**
     * Reloads the editing topic from the given shape and sends payload bit 256, which re-runs
     * updateMarks on that row.
     */
    public void setTopicNote(DiagramShape textModel) {
        if (editingHolder == null)
            return;

        editingHolder.topic.refreshFromData(textModel);
        notifyItemChanged(editingHolder.getLayoutPosition(), new FlagBundle(256));
    }

    /**
     * Removes the marker from the topic and sends payload bit 512, which re-runs updateImages for
     * that row.
     */
    public void setTopicProperty(TopicNode topic, int topicIndex, Marker property) {
        if (topic == null)
            return;

        topic.removeMarker(property);
        notifyItemChanged(topicIndex, new FlagBundle(512));
    }

    /**
     * Returns null when the topic is not the one being edited. Otherwise it rebuilds the text with
     * the model's style, applies it to the topic, and sends payload bit 64 so the editor reloads
     * the topic text.
     */
    public Spannable applyTextStyle(TopicNode topic, TextModel sourceModel) {
        if (editingHolder.topic != topic)
            return null;

        SpannableStringBuilder styledInput = sourceModel.buildStyledString(editingHolder.topic.getText().toString(), editingHolder.topic.getSideCode());
        Spannable result = new SpannableString(styledInput);
        topic.applyStyle(sourceModel, (SpannableString) result);
        notifyItemChanged(editingHolder.getLayoutPosition(), new FlagBundle(64));

        return result;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }

    /**
     * Returns the editing row only when the cursor is collapsed at the text start (start true, row
     * not 0) or at the text end (start false, row not the last topic row), else -1. Example: row 4
     * with the cursor at 0 and start true returns 4. The last topic row is getCount() - 1 because
     * the footer comes after it.
     */
    public int getCursorBoundaryPos(boolean start) {
        if (editingHolder == null)
            return -1;

        int ex = editingHolder.getLayoutPosition();
        if (start && ex == 0 || !start && ex == model.getCount() - 1)
            return -1;

        int ct = editingHolder.contentEdit.getSelectionStart();
        if (ct != editingHolder.contentEdit.getSelectionEnd())
            return -1;

        return (start && ct == 0 || !start && ct == editingHolder.contentEdit.getText().length()) ? ex : -1;
    }

    /**
     * When the selection covers the whole text it is deleted; otherwise a newline goes in at the
     * selection start. Example: "abc" with 0..3 selected becomes empty, and a cursor at 1 gives
     * "a\nbc". Empty text has st = en = 0, which fails the second test, so it gets a newline.
     */
    public void deleteOrInsertNewline() {
        if (editingHolder == null)
            return;

        int st = editingHolder.contentEdit.getSelectionStart(), en = editingHolder.contentEdit.getSelectionEnd();
        Editable text = editingHolder.contentEdit.getText();
        if (text == null || st < 0 || st > text.length())
            return;

        if (text.length() == en - st && (st != 0 || st != en)) {
            // the whole text is selected: remove it
            text.replace(st, en, "");
        } else {
            text.insert(st, "\n");
        }
    }

    /**
     * Moves the edited topic under a new parent in the model, then tells the list which rows
     * changed and returns the topic's new row; -1 when the topic is not the edited one or would
     * become its own parent.
     */
    public int moveTopic(TopicNode topic, TopicNode parent, int targetIndex, int selfCorrection) {
        if (editingHolder.topic != topic)
            return -1;

        if (parent == topic)
            return -1;

        // The old row is read before the model changes.
        int pos = editingHolder.getLayoutPosition();

        int modelIndex = model.moveTopic(topic, parent, targetIndex);
        int modelPos;

        // From root the row is rebuilt by counting rows: 1 plus subtree size plus one for each
        // earlier child. Example: modelIndex 2 with earlier children of subtree sizes 0 and 3
        // gives 1 + 1 + 4 = 6.
        if (modelIndex != targetIndex && parent == model.getRoot()) {
            // the index was adjusted in model: compute the position from root
            modelPos = 1;
            for (int i = 0; i < modelIndex; i++)
                modelPos += model.getRoot().getChildren().get(i).getSubtreeSize() + 1;
        } else {
            modelPos = pos + selfCorrection;
        }

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        // Same row means only the depth changed. For a parent where isFloating() holds, the row is
        // removed and the parent one row up is toggled; otherwise payload bit 16 re-indents the
        // subtree rows and bit 4 refreshes the expand icon of the row above.
        if (modelPos == pos) {
            if (parent.isFloating()) {
                notifyItemRemoved(modelPos);
                expandTopicChildren(parent, modelPos - 1);
            } else {
                FlagBundle payload = new FlagBundle(16);
                notifyItemRangeChanged(modelPos, topic.getSubtreeSize() + 1, payload);
                notifyItemChanged(modelPos - 1, new FlagBundle(4));
            }
        } else {
            // Rows taken by the moved topic: itself plus its subtree.
            int size = topic.getSubtreeSize() + 1;
            if (size == 1) {
                // move a leaf
                notifyItemMoved(pos, modelPos);
                notifyItemChanged(modelPos, new FlagBundle(16));
            } else {
                // A block landing off screen is scrolled to, and its first row is queued for focus
                // once attached.
                if (modelPos < start || modelPos > end) {
                    recyclerView.scrollToPosition(modelPos + 1);
                    pendingScrollPos = modelPos;
                }
                // a tree is moved: remove the subtree and insert it at its new position
                notifyItemRangeRemoved(pos, size);
                notifyItemRangeInserted(modelPos, size);
            }
        }

        return modelPos;
    }

    /**
     * Builds a topic in the model from source, then works out its row and notifies the list.
     * pendingScrollPos is set so the new row gets focus when attached, and the list scrolls only
     * when that row lies past scrollBound.
     */
    public void insertTopic(TopicNode parent, Topic source, int indexInSibling, boolean acceptTree, boolean asSibling, int scrollBound) {
        model.buildTopic(parent, source, indexInSibling, true, parent.isFloating());
        int anchor = 0;
        int pos;
        // Under a parent where isFloating() holds, expandTopicChildren toggles its subtree and the
        // returned last row becomes the target; no single-row insert is sent on this path.
        if (parent.isFloating()) {
            pos = expandTopicChildren(parent, parent != model.getRoot() ? editingHolder.getLayoutPosition() : anchor);
        } else {
            // For root, anchor stays 0, so the icon refresh below goes to row 0.
            if (parent == model.getRoot()) {
                // insert in root
                if (indexInSibling == -1)
                    pos = model.getRoot().getOffsetInMainTopic();
                else {
                    pos = model.offsetBeforeFloating(parent, indexInSibling) + 1;
                }
            } else {
                // The anchor is the editing row, moved down one when inserting as a sibling, and
                // translated by computeOffset unless acceptTree is set.
                int layoutPosition = editingHolder.getLayoutPosition();
                if (asSibling) layoutPosition++;
                anchor = !acceptTree ? model.computeOffset(editingHolder.topic, layoutPosition) : layoutPosition;
                if (indexInSibling == -1)
                    pos = parent.getSubtreeSize() + anchor;
                else {
                    pos = model.offsetOf(parent, indexInSibling) + anchor + 1;
                }
            }

            // Payload bit 4 updates the anchor's expand icon, for example when a parent gains its
            // first child.
            notifyItemChanged(anchor, new FlagBundle(4));
            notifyItemInserted(pos);
        }

        pendingScrollPos = pos;
        if (pos > scrollBound)
            recyclerView.scrollToPosition(pos);
    }

    /**
     * Removes the edited topic and its subtree rows. Positions are read before model.removeTopic,
     * since the model no longer knows the topic afterwards.
     */
    public void removeTopic(TopicNode topic) {
        if (editingHolder.topic != topic)
            return;

        int tp = editingHolder.getLayoutPosition();
        int count = topic.getSubtreeSize() + 1;
        int ip = model.computeOffset(topic, tp);

        model.removeTopic(topic);

        notifyItemRangeRemoved(tp, count);
        // When the row computeOffset returned sits just above the removed block, it gets icon and
        // focus together (12 = 4 + 8); otherwise that row gets the icon refresh and the row just
        // above the removed block gets focus.
        if (tp - 1 == ip) {
            notifyItemChanged(ip, new FlagBundle(12));
        } else {
            notifyItemChanged(ip, new FlagBundle(4));
            notifyItemChanged(tp - 1, new FlagBundle(8));
        }
    }

    /**
     * Inserts the chunk into the edited topic's parent right after it, as following siblings, and
     * queues the first new row for focus. A topic without a parent is ignored.
     */
    public void addChildTopics(TopicNode topic, Vector<Topic> chunk) {
        if (editingHolder.topic != topic)
            return;

        if (topic.getParent() == null)
            return;
        TopicNode parent = topic.getParent();

        // First row after the edited topic's subtree. Example: row 3 with subtree size 2 gives 6.
        int so = editingHolder.getLayoutPosition() + editingHolder.topic.getSubtreeSize() + 1;

        int goal = parent.getChildren().indexOf(topic);
        int count = 0;
        // goal is raised before each build, so the chunk keeps its order after the edited topic;
        // count adds every built topic's own row plus its subtree.
        for (Topic st : chunk) {
            ++goal;
            TopicNode child = model.buildTopic(parent, st, goal, true, parent.isFloating());
            if (child.checkStyle(st.getTextHolder().getTextModel()))
                child.setSilent(false);
            count += child.getSubtreeSize() + 1;
        }
        notifyItemRangeInserted(so, count);
        pendingScrollPos = so;
    }

    /**
     * The hovered row becomes the end of the target range before selectHolder refreshes; a level
     * of zero or less clears the target.
     */
    public void selectHolderWithLevel(TopicHolder holder, int layer) {
        if (layer > 0 && holder != null) {
            dragEndPos = holder.getLayoutPosition();
            selectHolder(holder, layer, true);
        } else {
            selectHolder(null, -1, true);
        }
    }

    /**
     * Applies a drop in the model, clears drag and target state without refreshes, then refreshes
     * the union of the dragged and target ranges with a full rebind. Example: dragged rows 4..6
     * and target 10..10 refresh rows 4 to 10.
     */
    public void moveTopicAndRefresh(TopicNode topic, TopicNode newParent, int targetIndex) {
        int osp = Math.min(selectStartPos, dragStartPos);
        int oe = Math.max(selectEndPos, dragEndPos);
        TopicNode topicParent = topic.getParent();

        // The old parent's child count is read before the move so its loss of the last child can
        // be detected.
        int size = topicParent == null ? -1 : topicParent.getChildren().size();
        model.moveTopic(topic, newParent, targetIndex);
        if (size > 0 && topicParent.getChildren().size() == 0) {
            // the old parent lost its last child: its icon needs to be updated
            int ip = model.indexOfTopic(topicParent.getNodeId());
            if (ip < osp || ip > oe) {
                // only if not already notified below
                notifyItemChanged(ip, new FlagBundle(4));
            }
        }

        // Both clear calls skip their own refresh because the range refresh below repaints the
        // same rows.
        setSelectedHolder(null, false, false);

        selectHolder(null, -1, false);
        notifyItemRangeChanged(osp, oe - osp + 1);
    }

    /**
     * True only while a drop target is resolved: a node, an end row and a level.
     */
    public boolean hasSelectionRange() {
        return selectedNode != null && dragEndPos != -1 && selectedLevel != -1;
    }

    /**
     * False without an editor; true only when the edited text is empty and the topic has no
     * children.
     */
    public boolean isEditorEmpty() {
        if (editingHolder == null)
            return false;

        return TextUtils.isEmpty(editingHolder.contentEdit.getText()) && editingHolder.topic.getChildren().size() == 0;
    }

    /**
     * 4084 sets bits 4, 16, 32, 64, 128, 256, 512, 1024 and 2048, so rows rebind their topic and
     * refresh icon, indentation, text, enabled state, marks, images, labels and links, but not
     * selection, focus or search highlights.
     */
    public void refreshRange(int start, int end) {
        FlagBundle payload = new FlagBundle(4084);
        if (start == end)
            notifyItemChanged(start, payload);
        else
            notifyItemRangeChanged(start, end - start + 1, payload);
    }

    /**
     * Starts or ends a subtree drag. The target is the given holder or, when it is null, the
     * previous one; nothing below runs when the given holder already is the previous one,
     * including two nulls. Example: dragging row 5 with subtree size 3 selects rows 5 to 8 at that
     * topic's level.
     */
    public void setSelectedHolder(TopicHolder holder, boolean doingDrag, boolean refresh) {
        selecting = doingDrag;
        if (!doingDrag) {
            dragEnabled = false;
            pendingLongPressHolder = null;
        }

        TopicHolder target = lastSelectedHolder;
        if (target == holder)
            return;

        if (holder != null)
            target = holder;
        FlagBundle payload = new FlagBundle(1, target.topic);
        // Outside a drag the range and level become -1, so the refreshed rows lose their drag
        // painting.
        selectLevel = doingDrag ? target.topic.getLevel() : -1;
        if (target.topic.getSubtreeSize() == 0) {
            selectStartPos = selectEndPos = doingDrag ? target.getLayoutPosition() : -1;
            if (refresh)
                notifyItemChanged(target.getLayoutPosition(), payload);
        } else {
            selectStartPos = doingDrag ? target.getLayoutPosition() : -1;
            selectEndPos = doingDrag ? target.getLayoutPosition() + target.topic.getSubtreeSize() : -1;
            if (refresh)
                notifyItemRangeChanged(target.getLayoutPosition(), target.topic.getSubtreeSize() + 1, payload);
        }

        // The tip view is hidden and emptied only when a drag ends.
        if (!doingDrag) {
            dragTipView.setVisibility(View.GONE);
            dragTipView.clearText();
        }

        lastSelectedHolder = holder;
    }

    /**
     * Follows the finger during a drag: scrolls at the edges, moves the tip view and resolves the
     * hovered row into a drop target. Multi-touch events are ignored.
     */
    public void onDragMove(MotionEvent event) {
        if (!selecting || lastSelectedHolder == null || event.getPointerCount() > 1)
            return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        float x = event.getX();
        float y = event.getY();
        View holderView = recyclerView.findChildViewUnder(x, y);
        int autoScrollX = 0;
        int autoScrollY = 0;
        // Outside any row the list scrolls 50 px down, or up when y is negative.
        if (holderView == null) {
            recyclerView.scrollBy(0, (y >= 0) ? 50 : -50);
            return;
        }
        RecyclerView.ViewHolder underHolder = recyclerView.getChildViewHolder(holderView);
        // The outer quarters of the screen scroll 50 px sideways; on a 1080 px screen, x up to 270
        // scrolls left and x from 810 scrolls right.
        if (x >= 0 && x <= screenWidth * 0.25f) {
            autoScrollX = -50;
        } else if (x >= screenWidth * 0.75f && x <= screenWidth) {
            autoScrollX = 50;
        }
        if (layoutManager.canScrollVertically()) {
            // The top 50 px scroll up. The bottom test is y >= bottom - 2 * top: with list top 100
            // and bottom 1800, y from 1600 scrolls down.
            if (y <= 50) {
                autoScrollY = -50;
            } else if (y - recyclerView.getBottom() >= -recyclerView.getTop() * 2) {
                autoScrollY = 50;
            }
        }

        // The count is the dragged topic plus its subtree and is set once per drag, when the tip
        // first appears.
        if (dragTipView.getVisibility() != View.VISIBLE) {
            dragTipView.setVisibility(View.VISIBLE);
            dragTipView.setNum(lastSelectedHolder.topic.getSubtreeSize() + 1);
        }
        // The tip follows raw screen coordinates, shifted by the list's top.
        dragTipView.setTranslationX(event.getRawX());
        dragTipView.setTranslationY(event.getRawY() - recyclerView.getTop());

        // Over the footer, only vertical scrolling happens, and only while less than half of the
        // footer's height has entered the list.
        if (underHolder instanceof FooterHolder) {
            if (autoScrollY != 0 && recyclerView.getBottom() - underHolder.itemView.getTop() <= underHolder.itemView.getHeight() * 0.5f) {
                recyclerView.scrollBy(0, autoScrollY);
            }
            return;
        }
        if (autoScrollX != 0 || autoScrollY != 0)
            recyclerView.scrollBy(autoScrollX, autoScrollY);
        TopicHolder holder = (TopicHolder) underHolder;
        // resolveDropPosition also writes dragStartPos and selectedNode as side effects.
        int level = holder.resolveDropPosition(event);
        if (level < 0) {
            selectHolderWithLevel(null, -1);
            return;
        }
        selectHolderWithLevel(holder, level);
    }

    /**
     * Search cursor index kept by the model.
     */
    @Override
    public final int getCurrentIndex() {
        return model.getCursor();
    }

    /**
     * findPosition and refreshSearch both re-run the search and redraw highlights on visible rows
     * with payload bit 4096; they return 5 when something matched and 0 otherwise.
     */
    @Override
    public final int findPosition(String keyword, int flags) {
        int result = updateSearchState(keyword, flags);
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        notifyItemRangeChanged(start, end - start + 1, new FlagBundle(4096));
        return result;
    }

    @Override
    public final int refreshSearch(String keyword, int flags) {
        int result = updateSearchState(keyword, flags);
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        notifyItemRangeChanged(start, end - start + 1, new FlagBundle(4096));
        return result;
    }

    /**
     * Clears the model's search state and removes highlights from visible rows.
     */
    @Override
    public final void flush() {
        model.reset();
        searchMatched = false;
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        notifyItemRangeChanged(start, end - start + 1, new FlagBundle(4096));
    }

    /**
     * The footer is the extra last position; getItemViewType gives it type 1.
     */
    @Override
    public int getItemCount() {
        return model.getCount() + 1; // extra footer row
    }

    @Override
    public final int getCount() {
        return model.getMatchCount();
    }

    /**
     * Type 1 inflates the footer; every other type gets a topic row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_outline_footer, parent, false);
            return new FooterHolder(view);
        }
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item_outline_topic, parent, false);
        return new TopicHolder(view, density, screenWidth);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    /**
     * Partial bind. An empty payload list falls back to the full bind. Several pending payloads
     * are merged into one bundle so their bits are applied together in the order below.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (!(holder instanceof TopicHolder))
            return;
        FlagBundle payload = new FlagBundle(0);
        for (Object state : payloads)
            payload.merge((FlagBundle) state);

        TopicHolder tHolder = (TopicHolder) holder;
        // Rebinding the topic comes first because every later step reads tHolder.topic.
        if (payload.hasFlag(1024)) {
            TopicNode topic = model.getTopicAt(position);
            if (topic == null) return;
            tHolder.topic = topic;
        }

        if (payload.hasFlag(1)) {
            Object node = payload.get(1);
            if (node instanceof TopicNode)
                tHolder.bindLineStyle(selectStartPos, selectEndPos, selectLevel, (TopicNode) node);
        }

        if (payload.hasFlag(2)) {
            Object value = payload.get(2);
            if (value instanceof Boolean)
                tHolder.bindSelectionState(dragStartPos, dragEndPos, selectedLevel, (Boolean) value);
        }

        // Bit 16 re-indents: the indent views are brought to the topic's level, adding views when
        // short and removing surplus from the front. Example: level 3 with 5 views removes 2;
        // equal counts remove 0.
        if (payload.hasFlag(16)) {
            // update layers
            int actualLevel = tHolder.spaceLayout.getChildCount();
            int delta = tHolder.topic.getLevel() - actualLevel;
            if (delta > 0) {
                for (int i = 0; i < Math.abs(delta); i++) {
                    TreeNodeLineView spaceView = new TreeNodeLineView(tHolder.itemView.getContext());
                    spaceView.setLayoutSize(OutlineTopicViewHolder.INDENT_WIDTH, -1);
                    tHolder.spaceLayout.addView(spaceView);
                }
            } else {
                tHolder.spaceLayout.removeViews(0, Math.abs(delta));
            }

            // init color of spaces views
            for (int i = 0; i < tHolder.spaceLayout.getChildCount(); i++) {
                tHolder.spaceLayout.getChildAt(i).setEnabled(true);
                tHolder.spaceLayout.getChildAt(i).setActivated(false);
            }
            // When bit 64 is present the text is reloaded in its own block below, so it is skipped
            // here to avoid setting it twice.
            if (!payload.hasFlag(64)) {
                tHolder.setEditorText(tHolder.topic.getText());
                if (tHolder.contentEdit.hasFocus())
                    tHolder.contentEdit.setSelection(tHolder.topic.getText().length());
            }
        }
        // Bit 32 applies the adapter-wide editable flag to the row's editor.
        if (payload.hasFlag(32)) {
            tHolder.contentEdit.setEnabled(editable);
        }

        if (payload.hasFlag(64)) {
            tHolder.setEditorText(tHolder.topic.getText());
            if (tHolder.contentEdit.hasFocus()) {
                tHolder.contentEdit.setSelection(tHolder.topic.getText().length());
            }
        }

        if (payload.hasFlag(4)) {
            // update icon
            if (tHolder.topic.getChildren().size() == 0) {
                tHolder.expandIcon.setImageResource(R.drawable.icon_outline_topic_node);
            } else {
                tHolder.expandIcon.setImageResource(tHolder.topic.isFloating() ?
                        R.drawable.icon_outline_topic_collage : R.drawable.icon_outline_topic_expand);
            }
        }

        if (payload.hasFlag(256)) {
            tHolder.updateMarks();
        }

        if (payload.hasFlag(512)) {
            tHolder.updateImages();
        }

        if (payload.hasFlag(2048)) {
            tHolder.updateLabels();
        }

        if (payload.hasFlag(128)) {
            tHolder.updateHyperlinks();
            tHolder.updateAttachments();
            tHolder.updateComments();
            tHolder.updateNote();
        }

        // Bit 8 focuses the editor and shows the keyboard in edit mode; the cursor goes to the
        // end, clamped to the shorter of the topic text and the editor text.
        if (payload.hasFlag(8)) {
            tHolder.contentEdit.requestFocus();
            int end = tHolder.topic.getText().length();
            int ct = tHolder.contentEdit.getText() == null ? 0 : tHolder.contentEdit.getText().length();
            end = Math.min(ct, end);
            tHolder.contentEdit.setSelection(end);
            InputMethodManager im = (InputMethodManager) tHolder.itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editable && im != null) {
                im.showSoftInput(tHolder.contentEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        // Bit 4096 redraws search highlights. When the payload names a hit row other than this
        // one, this row's editor also loses focus.
        if (payload.hasFlag(4096)) {
            Object value = payload.get(4096);
            if (value instanceof int[] && ((int[]) value).length == 2) {
                int topicIndex = ((int[]) value)[0];
                int offset = ((int[]) value)[1];
                if (topicIndex == position)
                    tHolder.bindText(model.getKeyword(), true);
                else {
                    tHolder.bindText(model.getKeyword(), true);
                    tHolder.contentEdit.clearFocus();
                }
            } else
                tHolder.bindText(model.getKeyword(), true);
        }
    }

    /**
     * Full bind: resolves the topic for the position, then sets the expand icon, indentation, drag
     * painting, drop-target painting, text, size, highlights, enabled state, decorations and width
     * handling. Rows with no topic in the model are left as they are.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TopicHolder))
            return;

        TopicHolder tHolder = (TopicHolder) holder;
        TopicNode topic = model.getTopicAt(position);
        if (topic == null) return;
        tHolder.topic = topic;

        if (topic.getChildren().size() == 0) {
            tHolder.expandIcon.setImageResource(R.drawable.icon_outline_topic_node);
        } else {
            tHolder.expandIcon.setImageResource(topic.isFloating() ? R.drawable.icon_outline_topic_collage : R.drawable.icon_outline_topic_expand);
        }

        // update layers
        int depthDiff = topic.getLevel() - tHolder.spaceLayout.getChildCount();
        if (depthDiff > 0) {
            for (int i = 0; i < Math.abs(depthDiff); i++) {
                TreeNodeLineView spaceView = new TreeNodeLineView(tHolder.itemView.getContext());
                spaceView.setLayoutSize(OutlineTopicViewHolder.INDENT_WIDTH, -1);
                tHolder.spaceLayout.addView(spaceView);
            }
        } else {
            tHolder.spaceLayout.removeViews(0, Math.abs(depthDiff));
        }

        // init color of spaces views
        for (int i = 0; i < tHolder.spaceLayout.getChildCount(); i++) {
            tHolder.spaceLayout.getChildAt(i).setEnabled(true);
            tHolder.spaceLayout.getChildAt(i).setActivated(false);
        }

        // paint selection
        int startPos = selectStartPos;
        // Drag painting uses the dragged topic so indent guides at its level and deeper can be
        // switched off inside the range.
        int endPos = selectEndPos;
        int zeroPoint = selectLevel;
        tHolder.bindLineStyle(startPos, endPos, zeroPoint, lastSelectedHolder == null ? null : lastSelectedHolder.topic);

        // The drop-target painting is active whenever an end row is set.
        tHolder.bindSelectionState(dragStartPos, dragEndPos, selectedLevel, dragEndPos != -1);

        tHolder.setEditorText(tHolder.topic.getText());
        // fromOnScale true makes the size apply even to non-empty text.
        tHolder.applyTextSize(topic.getText(), true);
        tHolder.bindText(model.getKeyword(), false);
        tHolder.contentEdit.setEnabled(editable);

        tHolder.updateMarks();
        tHolder.updateImages();
        tHolder.updateLabels();
        tHolder.updateHyperlinks();
        tHolder.updateAttachments();
        tHolder.updateComments();
        tHolder.updateNote();

        // A too-wide row arms widening on the next scroll-state change; otherwise, when the layout
        // manager cannot scroll sideways, the list width goes back to MATCH_PARENT.
        if (tHolder.isWidthExceeded()) {
            widthFixState = 1;
        } else if (!layoutManager.canScrollHorizontally()) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.setLayoutParams(layoutParams);
            }
            widthFixState = 0;
        }
    }

    /**
     * Moves to the next or previous hit and returns 5 when one is shown, else 0. Without an editor
     * the search starts at the first visible row (ahead) or the last one; with an editor it starts
     * at the edited row and cursor.
     */
    @Override
    public final int queryIndex(String keyword, int flags, boolean ahead) {
        boolean isTextChanged = updateSearchKeyword(keyword, flags);
        if (!searchMatched) {
            flush();
            return 0;
        }

        AtomicInteger at = new AtomicInteger();
        TopicNode topic;
        int tr;
        if (editingHolder == null) {
            int from = ahead ? layoutManager.findFirstVisibleItemPosition() : layoutManager.findLastVisibleItemPosition();
            topic = model.pickNearest(null, -1, from, ahead, at);
            tr = -1;
        } else {
            topic = editingHolder.topic;
            at.set(editingHolder.getLayoutPosition());
            tr = editingHolder.contentEdit.getSelectionStart();
        }

        // When no further hit exists in that direction but matches remain, the search wraps
        // through searchInTopics.
        if (topic != null && at.get() >= 0) {
            AtomicInteger offset = new AtomicInteger();
            AtomicInteger end = new AtomicInteger(-1);
            if (model.moveCursor(topic, ahead, tr, at, offset, end) == null) {
                if (model.getMatchCount() > 0) {
                    return searchInTopics(keyword, flags, ahead);
                }
                return 0;
            }

            notifySearchChanged(isTextChanged, at.get(), offset.get(), end.get(), -1);
            return 5;
        }
        return 0;
    }

    // true when the keyword was searched again
    public final boolean updateSearchKeyword(String keyword, int flags) {
        // Skips a new search when the same keyword already matched; a change of flags alone
        // therefore does not search again.
        if (searchMatched && keyword.equals(model.getKeyword()))
            return false;
        return updateSearchState(keyword, flags) != 0;
    }

    // wraps around: continues from the first or the last topic
    public final int searchInTopics(String keyword, int flags, boolean ahead) {
        // Starts from the first or last matching topic that findEdge returns, and passes start as
        // the delimiter so notifySearchChanged refreshes rows from that end to the last visible
        // row and scrolls to the hit.
        updateSearchKeyword(keyword, flags);
        if (!searchMatched) return 0;

        AtomicInteger at = new AtomicInteger();
        // start is one end of the refresh, the last visible row the other: 0 going ahead,
        // model.count - 1 going back.
        int start = ahead ? 0 : model.count - 1;
        TopicNode topic = model.findEdge(ahead, at);
        if (topic == null) return 0;
        AtomicInteger offset = new AtomicInteger();
        AtomicInteger end = new AtomicInteger(-1);

        if (model.moveCursor(topic, ahead, -1, at, offset, end) == null)
            return 0;

        notifySearchChanged(true, at.get(), offset.get(), end.get(), start);
        return 5;
    }

    /**
     * The search is anchored at the edited topic's cursor when an editor is active, otherwise at
     * no topic.
     */
    public final int updateSearchState(String keyword, int flags) {
        if (editingHolder != null) {
            searchMatched = model.search(keyword, flags, editingHolder.topic, editingHolder.contentEdit.getSelectionStart()) > 0;
        } else {
            searchMatched = model.search(keyword, flags, null, -1) > 0;
        }
        return searchMatched ? 5 : 0;
    }

    /**
     * A negative delimiter refreshes the visible rows. Otherwise the rows from delimiter to the last
     * visible row are refreshed, and the list always scrolls to the hit.
     */
    public final void notifySearchChanged(boolean isTextChanged, int at, int offset, int end, int delimiter) {
        // With no valid hit, visible rows are refreshed only when the keyword changed. A changed
        // keyword refreshes all visible rows; otherwise only the previous hit row (end) and the
        // new hit row are refreshed.
        if (delimiter < 0) {
            int start = layoutManager.findFirstVisibleItemPosition();
            int ct = layoutManager.findLastVisibleItemPosition();
            FlagBundle flags = new FlagBundle(4096);
            if (at < 0 || offset < 0) {
                if (isTextChanged) {
                    notifyItemRangeChanged(start, ct - start + 1, flags);
                }
                return;
            }

            FlagBundle payload = new FlagBundle(4096, new int[]{at, offset});
            if (isTextChanged) {
                notifyItemRangeChanged(start, ct - start + 1, payload);
            } else {
                if (at != end && end >= 0) {
                    notifyItemChanged(end, payload);
                }
                notifyItemChanged(at, payload);
            }

            // An off-screen hit is smooth-scrolled to and stored as the centring target; onDraw
            // centres it once its view is attached.
            if (at < start || at > ct) {
                scrollTargetPos = at;
                recyclerView.smoothScrollToPosition(at);
            }

        } else {
            // The range runs between the delimiter and the last visible row in either order.
            // Example: delimiter 0 with last visible 12 refreshes rows 0 to 12; delimiter 40 with
            // last visible 12 refreshes 12 to 40, 29 rows.
            int ex = layoutManager.findLastVisibleItemPosition();
            FlagBundle payload = new FlagBundle(4096);
            if (isTextChanged) {
                notifyItemRangeChanged(Math.min(delimiter, ex), Math.abs(ex - delimiter) + 1, payload);
            } else {
                if (at != end && end >= 0) {
                    notifyItemChanged(end, payload);
                }
                notifyItemChanged(at, payload);
            }
            scrollTargetPos = at;
            recyclerView.smoothScrollToPosition(at);
        }
    }

    /**
     * Consumed by the scroll listener on the next onScrolled.
     */
    public void setPendingScrollOffset(int offset) {
        pendingScrollItem = offset;
    }

    /**
     * Toggles underline over [start, end), deciding from the first character alone.
     */
    public final Spannable toggleUnderline(Editable text, int start, int end) {
        // check if there is a span
        Object[] bounds = text.getSpans(start, start + 1, UnderlineSpan.class);
        boolean inSpan = bounds.length > 0;

        // Removing splits each overlapping span and keeps its parts outside the range. Example:
        // underline 2..10 toggled over 4..6 leaves 2..4 and 6..10.
        if (inSpan) {
            for (UnderlineSpan span : text.getSpans(start, end, UnderlineSpan.class)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                if (spanStart < start && spanStart >= 0) {
                    text.setSpan(new UnderlineSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                if (spanEnd > end && spanEnd <= text.length()) {
                    text.setSpan(new UnderlineSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                text.removeSpan(span);
            }
        } else
            text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return text;
    }

    /**
     * Works like toggleUnderline for strikethrough spans.
     */
    public final Spannable toggleStrikethrough(Editable text, int start, int end) {
        // check if there is a span
        Object[] bounds = text.getSpans(start, start + 1, StrikethroughSpan.class);
        boolean inSpan = bounds.length > 0;

        if (inSpan) {
            for (StrikethroughSpan span : text.getSpans(start, end, StrikethroughSpan.class)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                if (spanStart < start && spanStart >= 0) {
                    text.setSpan(new StrikethroughSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                if (spanEnd > end && spanEnd <= text.length()) {
                    text.setSpan(new StrikethroughSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                text.removeSpan(span);
            }
        } else
            text.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return text;
    }

    /**
     * Applies one style to the editor selection with no default model and color -1.
     */
    public Spannable getStyledText(int type) {
        return this.getStyledSpannable(null, type, -1);
    }

    /**
     * Applies a style, color or toggle to the editor's selection, or to all the text when nothing
     * is selected, then saves the topic state, writes the text back to the topic and republishes
     * span state. Any exception gives null.
     */
    public Spannable getStyledSpannable(TextModel defaultConfig, int type, int color) {
        try {
            if (editingHolder == null)
                return null;

            Editable text = editingHolder.contentEdit.getText();

            if (text == null || text.length() == 0)
                return null;

            int left = editingHolder.contentEdit.getSelectionStart(), right = editingHolder.contentEdit.getSelectionEnd();
            // Selection ends outside the text become 0.
            left = left < 0 || left > text.length() ? 0 : left;
            right = right < 0 || right > text.length() ? 0 : right;

            // Example: text of length 8 with the cursor at 3 is styled over 0..8.
            if (left == right) { // no selection - apply for all
                right = text.length();
                left = 0;
            }

            if (left > right) {
                int tmp = left;
                left = right;
                right = tmp;
            }

            if (left + 1 > text.length() || right > text.length() + 1) {
                return null;
            }

            Spannable target = null;
            // An unknown type leaves target null, so nothing is saved or published.
            switch (type) {
                case 64:
                case 128:
                    // here the color argument carries the StyleSpan style bits
                    target = applyStyleSpan(text, left, right, color);
                    break;
                case 256:
                    target = toggleUnderline(text, left, right);
                    break;
                case 512:
                    target = toggleStrikethrough(text, left, right);
                    break;
                case 1024:
                    target = applyForegroundSpan(text, defaultConfig, left, right, color);
                    editingHolder.topic.setSilent(false);
                    break;
                case 2048:
                    target = applyBackgroundSpan(text, left, right, color);
                    break;
            }

            if (target != null) {
                outlineCallbacks.saveTopicState(editingHolder.topic);
                editingHolder.topic.setText(text);

                selectionListener.onSelection(target, left, right);
            }

            return target;
        } catch (Exception e) {
        }

        return null;
    }

    // toggles the given style bits over the range
    public final Spannable applyStyleSpan(Editable text, int wSt, int wEn, int type) {
        // check style in first char
        boolean hasStyle = false;
        // The first character decides whether the bits are removed from the range or added to it.
        for (StyleSpan span : text.getSpans(wSt, wSt + 1, StyleSpan.class)) {
            if (hasStyle = ((span.getStyle() & type) > 0)) break;
        }

        StyleSpan[] spans = text.getSpans(wSt, wEn, StyleSpan.class);
        // Removal splits each span carrying the bits. Example: bold-italic 0..10 with bold toggled
        // over 2..5 leaves bold 0..2 and 5..10, and the removed span comes back as italic only
        // over 0..10.
        if (hasStyle) {
            // remove only the given style
            for (StyleSpan span : spans) {
                if ((span.getStyle() & type) > 0) {
                    int sta = text.getSpanStart(span), enda = text.getSpanEnd(span);
                    if (sta < wSt && sta >= 0) {
                        // span left
                        text.setSpan(new StyleSpan(type), sta, wSt, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    if (enda > wEn && enda <= text.length()) {
                        // span right
                        text.setSpan(new StyleSpan(type), wEn, enda, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    text.removeSpan(span);
                    // keep the other style bits of the removed span
                    if (span.getStyle() != type)
                        text.setSpan(new StyleSpan(span.getStyle() & ~type), sta, enda, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        } else {
            // MAX_VALUE and 0 mean nothing has been covered yet, so with no rewritable spans the
            // final check applies the style to the whole range.
            int partialBounds = Integer.MAX_VALUE;
            int partialBounde = 0;
            // Only spans lacking the bits are rewritten; spans that already carry them stay as
            // they are.
            for (StyleSpan span : spans) {
                if ((span.getStyle() & type) == 0) {
                    int sta = text.getSpanStart(span), enda = text.getSpanEnd(span);
                    text.removeSpan(span);

                    // Strict comparison: a span that starts exactly at wSt or ends exactly at wEn
                    // is handled as one crossing an edge.
                    boolean covered = sta > wSt && enda < wEn;

                    if (sta < wSt) {
                        // span left
                        text.setSpan(new StyleSpan(span.getStyle()), sta, wSt, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    if (enda > wEn) {
                        // span right
                        text.setSpan(new StyleSpan(span.getStyle()), wEn, enda, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    if (covered) {
                        partialBounds = Math.min(partialBounds, sta);
                        partialBounde = Math.max(partialBounde, enda);
                        text.setSpan(new StyleSpan(span.getStyle() | type), sta, enda, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        // A span crossing an edge gains the bits only where it lies in the range.
                        // Only one over the whole range covers it: two crossing the edges can
                        // leave a gap between them.
                        int innerStart = Math.max(sta, wSt), innerEnd = Math.min(enda, wEn);
                        text.setSpan(new StyleSpan(span.getStyle() | type), innerStart, innerEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        if (innerStart == wSt && innerEnd == wEn) {
                            partialBounds = wSt;
                            partialBounde = wEn;
                        }
                    }
                }
            }

            // the merged spans do not cover the selection: apply the style to all of it
            if (partialBounde < partialBounds || partialBounds > wSt || partialBounde < wEn) {
                text.setSpan(new StyleSpan(type), wSt, wEn, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return text;
    }

    /**
     * Replaces any foreground color inside the range and keeps the old color outside it. Example:
     * red 0..10 with blue over 3..5 leaves red 0..3, red 5..10 and blue 3..5.
     */
    public final Spannable applyForegroundSpan(Editable text, TextModel defaultConfig, int st, int en, int foreColor) {
        for (ForegroundColorSpan span : text.getSpans(st, en, ForegroundColorSpan.class)) {
            int sta = text.getSpanStart(span), enda = text.getSpanEnd(span);
            int foreState = span.getForegroundColor();
            if (sta < st && sta >= 0) {
                text.setSpan(new ForegroundColorSpan(foreState), sta, st, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (enda > en && enda <= text.length()) {
                text.setSpan(new ForegroundColorSpan(foreState), en, enda, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            text.removeSpan(span);
        }

        text.setSpan(new ForegroundColorSpan(foreColor), st, en, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return text;
    }

    /**
     * Same split-and-replace as applyForegroundSpan, for background color.
     */
    public final Spannable applyBackgroundSpan(Editable text, int st, int en, int backColor) {
        for (BackgroundColorSpan backSpan : text.getSpans(st, en, BackgroundColorSpan.class)) {
            int sta = text.getSpanStart(backSpan), enda = text.getSpanEnd(backSpan);
            int backState = backSpan.getBackgroundColor();
            if (sta < st && sta >= 0)
                text.setSpan(new BackgroundColorSpan(backState), sta, st, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (enda > en && enda <= text.length())
                text.setSpan(new BackgroundColorSpan(backState), en, enda, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            text.removeSpan(backSpan);
        }

        text.setSpan(new BackgroundColorSpan(backColor), st, en, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return text;
    }

    /**
     * Replaces the keyword with newKeyword. A call that has to run a new search only highlights,
     * so the replacement happens on a later call with the same keyword. Returns 5 unless nothing
     * matched or no hit was found.
     */
    @Override
    public final int insertText(String keyword, String newKeyword, int flags, boolean replaceAll) {
        boolean st = updateSearchKeyword(keyword, flags);
        if (!searchMatched) {
            flush();
            return 0;
        }

        ArrayList<Integer> duplicated = new ArrayList<>();
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        // Replace-all edits every match in the model, updates hyperlinks, and redraws visible rows
        // with 4160, which is highlights (4096) plus text reload (64).
        if (replaceAll) {
            FlagBundle payload;
            if (st) {
                payload = new FlagBundle(4096);
            } else {
                model.applyEdit(true, newKeyword, keyword.length(), duplicated);
                outlineCallbacks.updateHyperlink(keyword, newKeyword, flags, true, new SpannableString(""), 0, duplicated);
                payload = new FlagBundle(4160);
            }

            notifyItemRangeChanged(start, end - start + 1, payload);
        } else {
            // A single replace needs the current hit under the editor's cursor, or any match in
            // the visible rows when nothing is edited.
            boolean inSelection;
            if (editingHolder == null) {
                inSelection = model.hasMatchInRange(start, end);
            } else {
                inSelection = editingHolder.topic.containsPosition(editingHolder.contentEdit.getSelectionStart(), keyword.length());
            }

            if (!st && inSelection) {
                // After the edit, the row holding the search cursor gets its highlight at the
                // current match offset, and the changed row reloads its text.
                int lastChanged = model.applyEdit(false, newKeyword, keyword.length(), duplicated);
                if (lastChanged >= 0) {
                    TopicNode topic = model.getTopicAt(lastChanged);
                    if (topic != null) {
                        outlineCallbacks.updateHyperlink(keyword, newKeyword, flags, false, new SpannableString(topic.getText()), -topic.getSideCode(), duplicated);
                        AtomicInteger position = new AtomicInteger(0);
                        TopicNode cur = model.findTopic(model.getCursor(), position);
                        if (cur != null) {
                            int isMatch = model.positionOf(cur);
                            if (isMatch >= 0 && isMatch <= cur.getMatchPositions().size()) {
                                int offset = cur.getMatchPositions().get(isMatch);
                                FlagBundle payload = new FlagBundle(4096, new int[]{position.get(), offset});
                                notifyItemChanged(position.get(), payload);
                            }
                        }
                    }

                    notifyItemChanged(lastChanged, new FlagBundle(4160));
                }
            } else {
                // search from the current position
                AtomicInteger at = new AtomicInteger();
                start = layoutManager.findFirstVisibleItemPosition();
                int tr;

                TopicNode topic;
                if (editingHolder != null) {
                    topic = model.pickNearest(editingHolder.topic, editingHolder.getLayoutPosition(), start, true, at);
                    if (topic == editingHolder.topic) {
                        tr = editingHolder.contentEdit.getSelectionStart();
                    } else {
                        tr = -1;
                    }
                } else {
                    topic = model.pickNearest(null, -1, start, true, at);
                    tr = -1;
                }

                if (topic == null || at.get() < 0)
                    return 0;

                AtomicInteger offset = new AtomicInteger();
                AtomicInteger startRight = new AtomicInteger(-1);

                // Without a current hit to replace, this moves forward to the next hit, wrapping
                // when needed, like queryIndex.
                if (model.moveCursor(topic, true, tr, at, offset, startRight) == null) {
                    if (model.getMatchCount() > 0) {
                        searchInTopics(keyword, flags, true);
                    }
                    return 0;
                }

                notifySearchChanged(st, at.get(), offset.get(), startRight.get(), -1);
            }
        }

        return 5;
    }

    /**
     * No cleanup is done when the search session closes.
     */
    @Override
    public final void close() {
    }

    /**
     * Adds the shape as a marker to the topic the model resolves for the position, then sends
     * payload bit 512 so that row reruns updateImages.
     */
    public void applyTopicStyle(ImageShape source, int position) {
        if (source == null)
            return;

        AtomicInteger at = new AtomicInteger(0);
        TopicNode style = model.getTopicInSection(position, at);
        if (style == null || at.get() < 0)
            return;

        style.addMarker(source);
        FlagBundle payload = new FlagBundle(512);
        notifyItemChanged(at.get(), payload);
    }

    /**
     * Refreshes the icon, toggles the subtree in the model, then removes or inserts the rows after
     * topicPosition depending on isFloating() after the toggle. Returns the last affected row.
     * Example: row 4 with 3 rows toggled returns 7.
     */
    public int expandTopicChildren(TopicNode topic, int topicPosition) {
        notifyItemChanged(topicPosition, new FlagBundle(4));
        int count = model.toggleSubtree(topic);
        if (topic.isFloating()) {
            notifyItemRangeRemoved(topicPosition + 1, count);
        } else {
            notifyItemRangeInserted(topicPosition + 1, count);
        }

        return topicPosition + count;
    }

    /**
     * Leaf topics are ignored. The callbacks get the negated isFloating() value before the model
     * toggles it.
     */
    public void toggleCollapse(TopicHolder holder) {
        if (holder == null || holder.topic.getChildren().size() == 0)
            return;

        outlineCallbacks.setTopicEditing(holder.topic.getNodeId(), !holder.topic.isFloating());
        int pos = holder.getLayoutPosition();
        expandTopicChildren(holder.topic, pos);
    }

    /**
     * Opens the note dialog for the edited topic at its row; does nothing without an editor.
     */
    public void collapseTopic() {
        if (editingHolder == null)
            return;

        outlineCallbacks.showNoteDialog(editingHolder.topic, editingHolder.getLayoutPosition());
    }

    /**
     * Scrolls only when less than editMode pixels remain between the text top and the list bottom.
     * Example: list top 100, height 1600 (bottom 1700), y 1500 and editMode 600 leave 200, so it
     * scrolls 1500 - (1700 - 600) / 2 = 950.
     */
    public final void scrollToHolderOffset(TopicHolder holder, int editMode) {
        if (editMode <= 0) return;

        int y = holder.contentEdit.getPaddingTop() + holder.itemView.getTop() + recyclerView.getTop();
        int delta = recyclerView.getBottom() - y;
        if (delta > editMode) // visible
            return;
        int fold = recyclerView.getHeight() + recyclerView.getTop();
        recyclerView.smoothScrollBy(0, y - (fold - editMode) / 2);
    }

    /**
     * Payload bit 32 goes to every position; the footer is skipped by the partial bind because it
     * is not a TopicHolder.
     */
    public void setEditable(boolean editable) {
        if (this.editable == editable)
            return;

        this.editable = editable;
        FlagBundle payload = new FlagBundle(32);
        this.notifyItemRangeChanged(0, getItemCount(), payload);
    }

    /**
     * A blank row after the topics, three quarters of the screen high, so the last topics can be
     * scrolled up; tapping it ends editing.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
            // set height for footer
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = (int) (screenHeight * 0.75f);
            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallbacks.exitEdit();
                    clearEditing();
                }
            });
        }
    }

    /**
     * Row for one topic; it wires the touch, focus, IME and click handling that drive the
     * adapter's editing and drag state.
     */
    public class TopicHolder extends OutlineTopicViewHolder {
        public ImageView bgView;

        @SuppressLint({"ClickableViewAccessibility"})
        public TopicHolder(View itemView, float density, int screenWidth) {
            super(itemView, density, screenWidth);
            bgView = itemView.findViewById(R.id.iv_outline_item_bg);

            // ACTION_DOWN records this holder for the long-press and tap handlers and arms
            // dragging in edit mode; every event is then passed to gestureDetector.
            expandIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int actionType = event.getActionMasked();

                    switch (actionType) {
                        case MotionEvent.ACTION_DOWN:
                            TopicHolder holder = OutlineAdapter.TopicHolder.this;
                            holder.getOuterAdapter().dragEnabled = holder.getOuterAdapter().editable;
                            holder.getOuterAdapter().pendingLongPressHolder = holder;
                            break;

                        default:
                    }

                    boolean state = gestureDetector.onTouchEvent(event);

                    return state;
                }
            });

            // Taps anywhere on the row go to tapDetector, whose confirmed single tap ends editing.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return tapDetector.onTouchEvent(event);
                }
            });

            // Gaining focus in edit mode makes this the editing holder, selects a default label
            // for replacement, applies the text size, publishes span state and selects the
            // matching shape in the page editor. Losing focus, or focus in read mode, does
            // nothing.
            contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        return;
                    TopicHolder holder = OutlineAdapter.TopicHolder.this;

                    if (!holder.getOuterAdapter().editable)
                        return;

                    // The first focus of a session starts editing; moving to another row switches
                    // editing there, clearing the old editor's focus first when it still has it
                    // and the keyboard changed.
                    if (holder.getOuterAdapter().editingHolder == null) {
                        holder.getOuterAdapter().editingHolder = holder;
                        holder.getOuterAdapter().clickCallbacks.startEditWithLinkTip(holder.topic, holder.getLayoutPosition());
                    } else if (holder.getOuterAdapter().editingHolder != holder) {
                        if (holder.getOuterAdapter().editingHolder.contentEdit.isFocused() && getOuterAdapter().clickCallbacks.isKeyboardChanged()) {
                            getOuterAdapter().editingHolder.contentEdit.clearFocus();
                        }

                        holder.getOuterAdapter().clickCallbacks.switchEditWithLinkTip(holder.topic, holder.getLayoutPosition());
                        holder.getOuterAdapter().editingHolder = holder;
                    }

                    // select all to replace the default text
                    if (holder.topic.getText().toString().equals(SelectTool.labelFor(holder.topic.getType()))) {
                        holder.contentEdit.selectAll();
                    }

                    // apply text size
                    holder.refreshTextSize(holder.topic.getText());

                    holder.getOuterAdapter().selectionListener.onSelection(holder.topic.getText(), holder.contentEdit.getSelectionStart(), holder.contentEdit.getSelectionEnd());

                    if (holder.getOuterAdapter().editingHolder != null) {
                        holder.getOuterAdapter().lastFocusedHolder = holder.getOuterAdapter().editingHolder;
                        holder.getOuterAdapter().editText = holder.contentEdit;
                        // The shape is looked up by the topic's node id in the current page's
                        // active map, keeping the map selection in step with the outline.
                        MindShape mindShape = PageManager.getCurrentPage().getEditor().getActiveMap().getShapeThemeById(holder.getOuterAdapter().editingHolder.topic.getNodeId());
                        PageManager.getCurrentPage().getEditor().selectElement(mindShape);
                    }
                }
            });

            // Multi-line text with a done action, so the IME action handler below is reached.
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            contentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any of these actions, or an Enter key-down, asks the callbacks to add a
                    // topic, and the event is consumed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_PREVIOUS
                            || actionId == EditorInfo.IME_ACTION_NONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                        SpannableStringBuilder ht = new SpannableStringBuilder();
                        int start = contentEdit.getSelectionStart();
                        int end = contentEdit.getSelectionEnd();
                        // The text is split only when the cursor lies strictly inside it. Example:
                        // "abcdef" with the cursor at 2 keeps "ab" in this topic and passes "cdef"
                        // as the tail.
                        if (contentEdit.getText() != null && start > 0 && end < contentEdit.getText().length() && start <= end) {
                            // split the text at the cursor: the tail goes to the new topic
                            ht.append(contentEdit.getText().subSequence(end, contentEdit.getText().length()));
                            SpannableString current = new SpannableString(contentEdit.getText().subSequence(0, start));
                            setEditorText(current);
                            topic.setText(current);
                        }
                        // The flag is true only for non-empty text with the cursor at 0; after a
                        // split the start is above 0, so it is false then.
                        getOuterAdapter().outlineCallbacks.addTopic(topic, contentEdit.getText().length() > 0 && start == 0, contentEdit.getText(), ht);

                        return true;
                    }
                    return false;
                }
            });

            // Accessibility node info is filled in only while editing.
            contentEdit.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    if (clickCallbacks.isEditing()) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                    }
                }
            });

            // A tap inside the editor resets the insert pager through the callbacks.
            contentEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallbacks.resetInsertPager();
                }
            });
        }

        /**
         * The shared watcher and selection listener are detached while text is set, so
         * programmatic text skips styling, the state save and contentChanged; they are attached
         * again afterwards.
         */
        public void setEditorText(Spannable text) {
            contentEdit.removeTextChangedListener(textWatcher);
            contentEdit.clearSelectionListener();
            contentEdit.setText(text);
            contentEdit.addTextChangedListener(textWatcher);
            contentEdit.setSelectionListener(selectionListener);
        }

        /**
         * Paints the drag range. Outside it, or with level -1, the row gets default visuals;
         * inside, the background is indented by the level and its drawable depends on where the
         * row sits. Example: rows 5..8 give 5 first, 6 and 7 middle, 8 last.
         */
        public void bindLineStyle(int startPos, int endPos, int zeroPoint, TopicNode antiBorderCase) {
            int pos = getLayoutPosition();
            if (zeroPoint == -1 || pos < startPos || pos > endPos) {
                bgView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_default));
                bgView.setPadding(0, 0, 0, 0);
                topicLayout.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                if (contentView != null) {
                    contentView.setActivated(false);
                }
                selectView.setVisibility(View.GONE);
                lineView.setActivated(false);

                // Outside the range, indent guides from the dragged topic's level onward are
                // turned back on; inside, the same guides are turned off. The dragged row itself
                // is skipped in both cases.
                if (antiBorderCase == null || antiBorderCase == topic) return;
                int space = antiBorderCase.getLevel();
                for (int i = spaceLayout.getChildCount() - 1; i >= space; i--) {
                    spaceLayout.getChildAt(i).setEnabled(true);
                }
            } else {
                bgView.setPadding(zeroPoint * OutlineTopicViewHolder.INDENT_WIDTH, 0, 0, 0);

                {
                    if (startPos == endPos) { // single item
                        bgView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_single));
                    } else if (startPos == pos) {  // first item
                        bgView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_first));
                    } else if (startPos < pos && pos < endPos) { // middle item
                        bgView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_middle));
                    } else if (endPos == pos) { // last item
                        bgView.setImageDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.bg_outline_item_last));
                    }
                }

                lineView.setActivated(true);

                if (antiBorderCase == null || antiBorderCase == topic) return;

                int space = antiBorderCase.getLevel();
                for (int i = spaceLayout.getChildCount() - 1; i >= space; i--) {
                    spaceLayout.getChildAt(i).setEnabled(false);
                }
            }
        }

        /**
         * Highlights matches of keyword in the editor, or clears highlights when the topic has
         * none; ignoreAll also forces a redraw.
         */
        public void bindText(String keyword, boolean ignoreAll) {
            if (topic.getMatchPositions().size() <= 0) {
                // clear highlights
                contentEdit.setHighlights(topic.getMatchPositions(), "", -1);
            } else {
                contentEdit.setHighlights(topic.getMatchPositions(), keyword, OutlineAdapter.this.model.positionOf(topic));
            }
            if (ignoreAll)
                contentEdit.invalidate();
        }

        /**
         * Paints the drop target. Inside the range, the indent guide at the target level is
         * activated and the previous one deactivated, and the drop line shows only on the last row
         * of the range.
         */
        public void bindSelectionState(int startPos, int endPos, int selectedLayer, boolean doingDrag) {
            int pos = getLayoutPosition();
            if (startPos == -1 || endPos == -1 || !doingDrag || pos < startPos || pos > endPos) {
                selectView.setVisibility(View.GONE);
                expandIcon.setActivated(false);
                if (contentView != null) {
                    contentView.setActivated(false);
                }
            } else {
                if (contentView != null)
                    contentView.setActivated(false);
                contentView = spaceLayout.getChildAt(selectedLayer);
                if (contentView != null)
                    contentView.setActivated(true);
                selectView.setVisibility(pos == endPos ? View.VISIBLE : View.GONE);
                if (selectView.getVisibility() == View.VISIBLE) {
                    ViewGroup.LayoutParams params = selectView.getLayoutParams();
                    // The line starts one and a half indents past the target level, e.g. level 2
                    // leaves the item width minus 3.5 indents.
                    params.width = itemView.getWidth() - (int) ((selectedLayer + 1.5f) * OutlineTopicViewHolder.INDENT_WIDTH);
                    selectView.setLayoutParams(params);
                }

                // The expand icon lights up when the target level is the topic's own level.
                expandIcon.setActivated(selectedLayer == topic.getLevel());
            }
        }

        /**
         * Only empty text gets resized this way; applyTextSize returns early for non-empty text
         * when fromOnScale is false.
         */
        public void refreshTextSize(Spannable text) {
            applyTextSize(text, false);
        }

        /**
         * The size comes from the first absolute-size span within the topic's current text length,
         * or else from the topic's text model font size; nothing happens when neither is
         * available.
         */
        public void applyTextSize(Spannable text, boolean fromOnScale) {
            if (text == null)
                return;
            if (text.length() > 0 && !fromOnScale)
                return;

            AbsoluteSizeSpan[] sizes = text.getSpans(0, this.topic.getText().length(), AbsoluteSizeSpan.class);
            if (sizes.length > 0) {
                contentEdit.setTextSize(sizes[0].getSize());
            } else {
                TextModel config = OutlineAdapter.this.outlineCallbacks.getTopicTextModel(this.topic);
                if (config == null)
                    return;
                contentEdit.setTextSize(config.getFontSize());
            }
        }

        final OutlineAdapter getOuterAdapter() {
            return OutlineAdapter.this;
        }

        /**
         * Width of the widest attached image drawable, or 0 when the topic has no attachments or
         * no image layout.
         */
        @Override
        public int getContentWidth() {
            int afterWidth = 0;
            if (topic.hasAttachments() && imageLayout != null) {
                for (int index = 0; index < imageLayout.getChildCount(); index++) {
                    View child = imageLayout.getChildAt(index);
                    if (child instanceof ImageView) {
                        Drawable drawable = ((ImageView) child).getDrawable();
                        if (drawable == null)
                            continue;
                        afterWidth = Math.max(afterWidth, drawable.getIntrinsicWidth());
                    }
                }
            }

            return afterWidth;
        }

        @Override
        public ImageView createImageView(Context context) {
            return new AppCompatImageView(context);
        }

        @Override
        public <T extends ImageView> void loadImageFile(T imageView, Context context, String assetName) {
            String path = "file:///android_asset/" + assetName;
            ImageLoader.loadNoCache(imageView.getContext(), path, imageView);
        }

        @Override
        public <T extends ImageView> void loadImageUrl(T imageView, Context context, String filePathOrUrl) {
            ImageLoader.loadFileOrUrl(context, filePathOrUrl, imageView);
        }

        /**
         * Click handlers read the layout position when clicked, so the dialog gets the row's
         * current position rather than the bind-time one.
         */
        @Override
        public void onImageBound(ImageView icon, Marker prop) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outlineCallbacks.showImageDialog(topic, getLayoutPosition(), prop);
                }
            });
        }

        /**
         * The link, attachment, comment and note handlers below all end editing before opening
         * their dialog.
         */
        @Override
        public void onHyperlinkViewCreated(TextView text) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallbacks.exitEdit();
                    outlineCallbacks.showHyperlinkDialog(topic, getLayoutPosition());
                }
            });
        }

        @Override
        public void onAttachmentViewCreated(TextView text) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallbacks.exitEdit();
                    outlineCallbacks.showAttachmentDialog(topic, getLayoutPosition());
                }
            });
        }

        @Override
        public void onCommentViewCreated(TextView text) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallbacks.exitEdit();
                    outlineCallbacks.showCommentDialog(topic, getLayoutPosition());
                }
            });
        }

        @Override
        public void onNoteViewBound(TextView text) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallbacks.exitEdit();
                    outlineCallbacks.showNoteDialog(topic, getLayoutPosition());
                }
            });
        }

        // returns the level the dragged topic would get when dropped on this row, or -1
        public int resolveDropPosition(MotionEvent event) {
            // Also sets dragStartPos to this row and selectedNode to this topic, then adjusts both
            // when the drop climbs to an ancestor.
            float x = event.getX();
            event.getY();
            int curPos = getLayoutPosition();
            dragStartPos = curPos;
            // Each indent width left of x lowers the level. Example: level 3 with x at 1.5 indents
            // gives floor 1, so curLayer is 2.
            int curLayer = (selectedNode = topic).getLevel() - (int) Math.floor(x / OutlineTopicViewHolder.INDENT_WIDTH);
            int selectedLastPos = lastSelectedHolder.getLayoutPosition();

            // not inside the dragged subtree
            if (curPos != selectedLastPos
                    && (curPos <= selectedLastPos || curPos >= lastSelectedHolder.topic.getSubtreeSize() + selectedLastPos)) {
                // On the dragged subtree's last row a drop is refused unless the dragged topic is
                // the last child of its parent and floor(x / INDENT_WIDTH) - 1 is below the
                // dragged topic's level.
                if (curPos == lastSelectedHolder.topic.getSubtreeSize() + selectedLastPos) {
                    TopicNode lastParent = lastSelectedHolder.topic.getParent();
                    if (lastParent.getChildren().indexOf(lastSelectedHolder.topic) != lastParent.getChildren().size() - 1
                            || topic.getLevel() - curLayer - 1 >= lastSelectedHolder.topic.getLevel()) {
                        return -1;
                    }
                }

                // from here on selectedLastPos points at the row above the dragged topic
                if (curPos == --selectedLastPos) {
                    // The row just above the dragged topic refuses it when it is already its
                    // parent; at the same level the drop becomes its child unless it isFloating().
                    if (lastSelectedHolder.topic.getParent() == topic) {
                        return -1;
                    }

                    if (lastSelectedHolder.topic.getLevel() == topic.getLevel()) {
                        return !topic.isFloating() ? topic.getLevel() + 1 : -1;
                    }
                }

                // Right of the expand icon the drop keeps this topic's level when isFloating()
                // holds, otherwise goes one level deeper.
                if (x >= expandIcon.getRight()) {
                    return topic.isFloating() ? topic.getLevel() : (topic.getLevel() + 1);
                }

                // Left of its own indent on a leaf, the drop is a sibling at this topic's level.
                if (curLayer < 0 && topic.getSubtreeSize() == 0) {
                    return topic.getLevel();
                }

                int depth = 0;
                // maxDepth is how many indent steps left of its own level the finger is, at least
                // 0.
                int maxDepth = Math.max(curLayer, 0);
                // A topic with children that is not isFloating() takes the drop as a child.
                if (topic.getSubtreeSize() != 0 && !topic.isFloating()) {
                    return topic.getLevel() + 1;
                }

                // The climb is also bounded by the number of indent views, and it stops at the
                // first ancestor that is not its parent's last child.
                int spaceIndex = spaceLayout.getChildCount();
                TopicNode child = topic;
                TopicNode parent = child.getParent();
                TopicNode tmp = child;
                // climb while the topic is the last child of its parent
                while (depth < maxDepth) {
                    if (depth > spaceIndex - 1)
                        return -1;

                    if (parent.getChildren().indexOf(tmp) != parent.getChildren().size() - 1) {
                        break;
                    }

                    TopicNode grandParent = parent.getParent();
                    depth++;
                    child = tmp;
                    tmp = parent;
                    parent = grandParent;
                }

                // Example: a leaf at level 3 that is a last child of a last child, with the finger
                // two indents left, climbs 2 steps, so the target level is 1 and the anchor moves
                // up by the ancestor's subtree size.
                int targetLayer = topic.getLevel() - depth;
                // In the row-above case the anchor is the node one step below the climb and the
                // level goes one deeper.
                if (curPos == selectedLastPos && targetLayer == lastSelectedHolder.topic.getLevel()) {
                    dragStartPos -= child.getSubtreeSize();
                    selectedNode = child;
                    targetLayer++;
                } else {
                    selectedNode = tmp;
                    dragStartPos -= tmp.getSubtreeSize();
                }

                // Landing at the dragged topic's own level with the anchor on its own row would
                // change nothing, so it is refused.
                if (targetLayer == lastSelectedHolder.topic.getLevel() && dragStartPos == lastSelectedHolder.getLayoutPosition()) {
                    return -1;
                }

                return targetLayer;
            }
            return -1;
        }
    }

    /**
     * Drag is allowed only when armed and editable, but onMove returns false, onChildDraw draws
     * nothing and the helper's auto-scroll is 0, so rows are never moved by the helper itself;
     * onDragMove handles targeting and scrolling.
     */
    public class DragCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return super.canDropOver(recyclerView, viewHolder, target);
        }

        @Override
        public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
            super.clearView(rv, vh);
        }

        /**
         * Movement in all four directions when dragEnabled and editable, otherwise none.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag in all four directions, no swipe
            return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(dragEnabled && editable ? androidx.recyclerview.widget.ItemTouchHelper.UP | androidx.recyclerview.widget.ItemTouchHelper.DOWN | androidx.recyclerview.widget.ItemTouchHelper.LEFT | androidx.recyclerview.widget.ItemTouchHelper.RIGHT : 0, 0);
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }

        /**
         * Returning 0 turns off the helper's own edge scrolling.
         */
        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int actionState, int scrollState, int direction, long startTime) {
            return 0;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder sourceMoved) {
            return false;
        }
    }

    /**
     * Gestures on expand icons: a long press starts a drag of the pressed topic and a confirmed
     * single tap toggles its collapse.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            if (!editable)
                return;

            clickCallbacks.exitEdit();

            if (pendingLongPressHolder == null)
                return;
            // Level-0 topics cannot be dragged, and the pending press is dropped.
            if (pendingLongPressHolder.topic.getLevel() == 0) {
                pendingLongPressHolder = null;
                return;
            }
            // setSelectedHolder makes the pressed holder lastSelectedHolder, so the helper starts
            // dragging that same holder.
            setSelectedHolder(pendingLongPressHolder, true, true);
            itemTouchHelper.startDrag(lastSelectedHolder);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickCallbacks.exitEdit();
            toggleCollapse(pendingLongPressHolder);
            return true;
        }

        /**
         * Returning true on down keeps the detector receiving the gesture, which long-press and
         * tap detection need.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
