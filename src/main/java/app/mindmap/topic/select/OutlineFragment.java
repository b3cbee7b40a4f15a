/*
 * Shows the current mind map page as an editable outline: a RecyclerView driven by OutlineAdapter
 * over a TopicSelector tree, plus a bottom edit bar, a three-page insert pager (empty, picture
 * picker, mark list) and a text-style popup. Row text reaches the page editor through
 * buildSpanCommand. Insert, delete, move and clone first ask the editor to change the document and
 * then mirror the result into the adapter. Keyboard height, read-only mode, search and undo state
 * arrive through LiveData observers on activity-scoped view models and on LiveDataBus channels.
 * EditModeController owns the editing flag and leaving edit mode, and OutlineActions runs the
 * per-topic dialogs and the attachment picker. The observers in bindEvents and initData use the
 * view models that initPresenter fetches, so initPresenter has to run first.
 */
package app.mindmap.topic.select;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.broadcast.InputMethodSwitchBroadcast;
import com.melnoro.mindmaster.view.custom_view.OutlineLayoutManager;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.lifecycle.ViewModelProvider;

import app.analytics.Analytics;
import app.executor.ThreadPools;
import app.editor.control.EditorController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.hyperlink.AttachmentItem;
import app.hyperlink.AttachmentList;
import app.hyperlink.CommentItem;
import app.hyperlink.CommentList;
import app.hyperlink.HyperlinkEntry;
import app.hyperlink.HyperlinkGroup;
import app.hyperlink.NoteItem;
import app.edit.command.ActionManager;
import j.h.c.h.svg.Relation;
import j.h.c.h.svg.TextModel;
import app.format.types.ElementId;
import app.file2.util.MapFileUtils;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.EmptyFragment;
import app.color.background.MarkListFragment;
import app.color.background.PicturePickerFragment;
import app.ui.dialog.PasswordDialog;
import app.editor.fragment.AttachmentEditDialog;
import app.editor.fragment.ColorPickerDialog;
import app.editor.fragment.CommentEditDialog;
import app.editor.fragment.HyperlinkEditDialog;
import app.editor.fragment.KeyEventHandler;
import app.comment.dialog.NoteEditDialog;
import app.editor.fragment.StyleViewModel;
import app.ai.route.ImageViewModel;
import app.search.settings.v1.InputDialogFragment;
import app.search.settings.v1.SearchDialog;
import app.search.settings.v1.SearchViewModel;
import app.search.settings.v1.WrappedSearchController;
import app.theme.ThemeColors;
import app.util.AppLogger;
import app.util.ScreenUtils;
import app.livedata.BoolPair;
import app.livedata.LiveDataBus;
import app.livedata.SpanState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 思维大纲
 */

public class OutlineFragment extends BaseFragment2 implements KeyEventHandler {

    /**
     * Last bold, italic, underline and strike flags received on the span-state bus. They are kept
     * here because the popup's buttons may not exist yet, and showStylePopup copies them onto the
     * buttons each time it opens.
     */
    public boolean boldActive;
    public boolean italicActive;
    public boolean underlineActive;
    public boolean strikeActive;
    /**
     * Screen height in px, read in onAttach and again on configuration change. The
     * visible-rectangle observer uses it as the hidden height while the root view still has height
     * 0.
     */
    public int screenHeight;

    /**
     * Used as the root view's top padding, and added to the insert pager height derived from the
     * visible window rectangle.
     */
    public int statusBarHeight;

    /**
     * Fetched in initPresenter from the activity's ViewModelProvider, so every fragment of the
     * same activity shares these instances.
     */
    public StyleViewModel outlineViewModel;
    public ImageViewModel menuViewModel;
    public SearchViewModel searchViewModel;

    public ConstraintLayout rootLayout;
    public View rootView;
    public RecyclerView outlineList;
    /**
     * Custom layout manager whose first and last visible positions decide whether key navigation
     * and topic jumps need to scroll the list.
     */
    public OutlineLayoutManager layoutManager;
    public TextView editModeText;

    public ConstraintLayout editBar;
    public LinearLayout editBarLayout;
    /**
     * Bottom sheet holding the edit bar. Only setInsertPagerHeight expands it; initEditBar and
     * exitEdit hide it.
     */
    public BottomSheetBehavior<LinearLayout> editBarBehavior;
    /**
     * Three code-driven pages: 0 is an empty page shown while the soft keyboard is up, 1 the
     * picture picker and 2 the mark list.
     */
    public ViewPager2 insertPager;

    public ImageView undoView;
    public ImageView redoView;
    public ImageView pageMenuView;
    public ImageView pageSaveView;
    public ImageView pageExportView;

    /**
     * Built on first use in showStylePopup and reused afterwards; its button fields stay null
     * until then, which is why the span-state observer null-checks them.
     */
    public PopupWindow stylePopup;
    public ImageView textStyleView;
    public ImageView pictureView;
    public ImageView markView;
    public ImageView noteView;
    public ImageView promoteView;
    public ImageView indentView;
    public ImageView deleteTopicView;
    public ImageView cloneView;
    public ImageView textEnterView;

    /**
     * Measured once when the popup is built. It positions the popup above the edit bar and is
     * added to the space the adapter reserves below the edited row.
     */
    public int stylePopupHeight;
    public ImageView boldView;
    public ImageView italicView;
    public ImageView underlineView;
    public ImageView strikeView;
    public ImageView foreColorView;
    public ImageView bgColorView;
    public ImageView clearStyleView;

    /**
     * Built once in showColorPicker and reused, so its listeners are registered only once.
     */
    public ColorPickerDialog colorPicker;
    /**
     * Most recent attachment dialog; the attachment launcher's result goes to it, and the result
     * is dropped when it is null.
     */
    public AttachmentEditDialog attachmentDialog;

    /**
     * True only while the opacity live value is 0. The search dialog's dismiss callback restores
     * the adapter to this value.
     */
    public boolean editable;
    /**
     * Mirrors the input-method live value and decides how a reported keyboard height of 0 is
     * handled.
     */
    public boolean inputMethodActive;
    /**
     * Node id of the topic that a picked picture goes into. It is set when the picture page opens
     * and reset to -1 when the insert starts. -1 means there is no target, and onPictureReady then
     * ignores the picture.
     */
    public int pendingPosition = -1;
    /**
     * Last keyboard height applied to the insert pager; exitEdit resets it to 0. The insert-page
     * handlers treat 10 or less as no measured keyboard and use a fixed height instead.
     */
    public int keyboardHeightPx = 0;
    /**
     * Set when a keyboard height is applied and cleared when an insert page opens or editing ends.
     * A later zero height while it is set makes the observers leave edit mode.
     */
    public boolean keyboardShown = false;

    /**
     * These four are created in onViewCreated; the adapter receives the model, the edit controller
     * and the actions so that rows can call back into this fragment.
     */
    public OutlineAdapter outlineAdapter;
    public TopicSelector outlineModel;
    public EditModeController editMode;
    public OutlineActions actions;

    /**
     * Stops the search dialog from being shown twice. The dialog's dismiss callback clears it.
     */
    public boolean searchShowing;
    public InputDialogFragment searchDialog;

    /**
     * Body of the RxJava Action that runs after pending text is saved; Action.run may throw
     * Throwable, hence the wider throws clause.
     */
    private void moveTopicAfterSave(boolean indent) throws Throwable {
        moveTopicInternal(indent);
    }

    private void cloneTopicAfterSave() throws Throwable {
        cloneTopicInternal();
    }

    /**
     * If the edited row has unsaved text, the text is sent to the editor first and the move runs
     * only when that Completable completes, so the move works on current text. With nothing
     * pending the move runs at once.
     */
    public final void moveTopic(boolean indent) {
        if (outlineAdapter.isContentChanged()) {
            Spannable edited = outlineAdapter.getEditedText();
            buildSpanCommand(edited).subscribe(() -> moveTopicAfterSave(indent));
        } else {
            moveTopicInternal(indent);
        }
    }

    /**
     * Same save-then-act order as moveTopic, applied to cloning.
     */
    public final void cloneTopic() {
        if (outlineAdapter.isContentChanged()) {
            Spannable edited = outlineAdapter.getEditedText();
            buildSpanCommand(edited).subscribe(() -> cloneTopicAfterSave());
        } else {
            cloneTopicInternal();
        }
    }

    /**
     * Inserts a new topic next to, or inside, the topic being edited, splitting its text into
     * first and second. The editor creates the topic first; the adapter is updated only when that
     * returns a topic, and nothing happens at all without an edited topic.
     */
    public final void insertTopic(boolean hasChildren, boolean insertBefore, SpannableString first, SpannableString second) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;

        final TopicNode editingTopic = outlineAdapter.getEditingTopic();
        TopicNode parentNode = outlineAdapter.getEditingTopic();
        // A topic that already has children gets the new topic as its first child when inserting
        // after it; in every other case the new topic becomes a sibling.
        boolean asFirstChild = hasChildren && !insertBefore;

        // With no edited topic the root is the parent. A sibling insert uses the edited topic's
        // parent, except for the root, which has no parent and so stays the parent itself.
        if (parentNode == null) {
            parentNode = outlineModel.getRoot();
        } else if (!asFirstChild && parentNode != outlineModel.getRoot()) {
            parentNode = parentNode.getParent();
        }
        if (parentNode == null) return;

        int parentId = parentNode.getNodeId();

        // Holds the child index for the new topic, where -1 means append at the end. The same
        // holder is read again after the editor call, so the adapter gets whatever value it holds
        // at that point.
        AtomicInteger atomic = new AtomicInteger();
        // Sibling case: start from the edited topic's index among the parent's children. Inserting
        // before reuses that index (clamped to 0 when not found); inserting after uses the next
        // index.
        if (parentNode != editingTopic) {
            atomic.set(parentNode.getChildren().indexOf(editingTopic));
            if (insertBefore) {
                atomic.set(Math.max(atomic.get(), 0));
            } else {
                // Example: the edited topic is child 1 of 3, so inserting after gives index 2. If
                // it is child 2 of 3, then 3 < 3 fails and the result is -1, meaning append.
                atomic.set(atomic.get() + 1 < parentNode.getChildren().size() ? atomic.get() + 1 : -1);
            }
        } else {
            // The parent is the edited topic itself: either first-child insert (index 0) or the
            // edited topic is the root, which appends (-1).
            if (asFirstChild) {
                atomic.set(0);
            } else {
                atomic.set(-1);
            }
        }

        if (editingTopic != null) {
            // The text colour string depends on dark mode, and the edited topic's side code is
            // passed negated.
            Topic created = doc.getEditor().replaceRichText(parentId, editingTopic.getNodeId(), atomic, first, second, -editingTopic.getSideCode(), ThemeColors.isDarkModeActive() ? "#eef0f2" : "#313131");
            if (created != null) {
                // The last visible position is passed so the adapter can decide how to show the
                // new row relative to the viewport.
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                outlineAdapter.insertTopic(parentNode, created, atomic.get(), asFirstChild, insertBefore, lastPosition);
            }
        }
    }


    /**
     * Deletes the edited topic. The root is never deleted, and the adapter removes the row only
     * when the editor reports success, so the list and the document stay aligned.
     */
    public final void deleteTopic() {
        BackgroundController doc = PageManager.getCurrentPage();
        TopicNode node = outlineAdapter.getEditingTopic();
        if (doc != null && node != null && node != outlineModel.getRoot()) {
            if (doc.getEditor().deleteShapeAt(node.getNodeId())) {
                outlineAdapter.removeTopic(node);
            }
        }
    }

    public final void dismissStylePopup() {
        if (stylePopup != null && stylePopup.isShowing()) {
            stylePopup.dismiss();
        }
    }

    /**
     * Looks up the edit bar views and wires every toolbar button. The bottom sheet cannot be
     * dragged, has zero peek height and skips the collapsed state, so it only moves between hidden
     * and expanded; it starts hidden.
     */
    public final void initEditBar() {
        editBarLayout = rootView.findViewById(R.id.layout_edit);
        editBar = rootView.findViewById(R.id.ll_edit_bar);

        editBarBehavior = BottomSheetBehavior.from(editBarLayout);
        editBarBehavior.setDraggable(false);
        editBarBehavior.setPeekHeight(0);
        editBarBehavior.setHideable(true);
        editBarBehavior.setSkipCollapsed(true);
        editBarBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        textStyleView = rootView.findViewById(R.id.iv_text_style);
        pictureView = rootView.findViewById(R.id.iv_picture);
        markView = rootView.findViewById(R.id.iv_mark);
        noteView = rootView.findViewById(R.id.iv_note);
        promoteView = rootView.findViewById(R.id.iv_promote);
        indentView = rootView.findViewById(R.id.iv_indent);
        deleteTopicView = rootView.findViewById(R.id.iv_delete_topic);
        cloneView = rootView.findViewById(R.id.iv_clone);
        textEnterView = rootView.findViewById(R.id.iv_text_enter);

        // Style button toggles the popup: a tap while it is showing closes it.
        textStyleView.setOnClickListener(v -> {
            if (stylePopup != null && stylePopup.isShowing()) {
                dismissStylePopup();
            } else {
                showStylePopup();
            }
        });

        // Saves pending row text before switching pages. Passing the negated activation state
        // means a second tap leaves the picture page and returns to the keyboard.
        pictureView.setOnClickListener(v -> {
            if (outlineAdapter.isContentChanged()) {
                Spannable editedText = outlineAdapter.getEditedText();
                buildSpanCommand(editedText).subscribe(() -> toggleInputMethod(!pictureView.isActivated(), false));
            } else {
                toggleInputMethod(!pictureView.isActivated(), false);
            }
        });

        // Same as the picture button but for the mark page; both flags false sends the pager back
        // to page 0.
        markView.setOnClickListener(v -> {
            if (outlineAdapter.isContentChanged()) {
                Spannable editedText = outlineAdapter.getEditedText();
                buildSpanCommand(editedText).subscribe(() -> toggleInputMethod(false, !markView.isActivated()));
            } else {
                toggleInputMethod(false, !markView.isActivated());
            }
        });

        // Saves pending text, calls the adapter's collapseTopic, and leaves edit mode when the
        // picture or mark page is open.
        noteView.setOnClickListener(v -> {
            if (outlineAdapter.isContentChanged()) {
                Spannable editedText = outlineAdapter.getEditedText();
                buildSpanCommand(editedText).subscribe(() -> {
                    outlineAdapter.collapseTopic();
                    if (isInsertPagerOpen()) {
                        editMode.exitEdit();
                    }
                });
            } else {
                outlineAdapter.collapseTopic();
                if (isInsertPagerOpen()) {
                    editMode.exitEdit();
                }
            }
        });

        // Promote and indent share moveTopic, which saves pending text first; false means promote
        // and true means indent.
        promoteView.setOnClickListener(v -> {
            moveTopic(false);
        });

        indentView.setOnClickListener(v -> {
            moveTopic(true);
        });

        deleteTopicView.setOnClickListener(v -> {
            deleteTopic();
        });

        cloneView.setOnClickListener(v -> {
            cloneTopic();
        });

        // After the adapter handles the enter action, an editing session goes back to the keyboard
        // page.
        textEnterView.setOnClickListener(v -> {
            outlineAdapter.deleteOrInsertNewline();
            if (editMode.isEditing()) {
                insertPager.setCurrentItem(0, false);
            }
        });

        // Needs rootView to be set already, because it looks up the pager from it.
        initInsertPager();
    }

    /**
     * Sets up the insert pager with three pages and a page-change callback. The callback keeps the
     * picture and mark buttons, the pending picture target, the pager height and the soft keyboard
     * in step with the page shown.
     */
    public final void initInsertPager() {
        insertPager = rootView.findViewById(R.id.viewpager_outline_insert);
        // Swiping is off, so only setCurrentItem calls change the page.
        insertPager.setUserInputEnabled(false);
        insertPager.setCurrentItem(0, false);
        // A FragmentStateAdapter built on this fragment keeps the page fragments under this
        // fragment's child fragment manager and lifecycle.
        insertPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 3;
            }

            // Positions 1 and 2 get listeners that talk back to this fragment; 0 and any other
            // position get an empty fragment.
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 1:
                        PicturePickerFragment picture = PicturePickerFragment.newInstance();
                        picture.setListener(new PicturePickerFragment.PictureListener() {
                            // Runs when a picture is picked. The target is read and reset on the
                            // main thread before the worker runs, so a second pick without
                            // reopening the page finds -1 and is ignored. The editor insert runs
                            // on the worker pool, and postValue hands the result to the itemRefs
                            // observer on the main thread.
                            @Override
                            public void onPictureReady(final String path) {
                                BackgroundController doc = PageManager.getCurrentPage();
                                if (doc == null || pendingPosition == -1) return;
                                final int targetId = pendingPosition;
                                pendingPosition = -1;
                                ThreadPools.getWorkerPool().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageShape shape = doc.getEditor().insertImageAt(path, targetId);
                                        outlineViewModel.itemRefs.postValue(new StyleViewModel.ItemRef(shape, targetId));
                                    }
                                });
                            }
                        });
                        return picture;
                    case 2:
                        MarkListFragment mark = MarkListFragment.newInstance();
                        mark.setListener(new MarkListFragment.Callback() {
                            // Returns the editor's shape for the edited topic, or null when there
                            // is no page or no edited topic.
                            @Override
                            public DiagramShape getCurrentMark() {
                                BackgroundController doc = PageManager.getCurrentPage();
                                if (doc == null || outlineAdapter.getEditingTopic() == null) return null;
                                return doc.getEditor().getTopicById(outlineAdapter.getEditingTopic().getNodeId());
                            }

                            // Subscribes to the editor's mark Observable with no observer, only to
                            // start it; a null Observable is skipped.
                            @Override
                            public void onMarkAdded(String text, String path) {
                                BackgroundController doc = PageManager.getCurrentPage();
                                if (doc == null || outlineAdapter.getEditingTopic() == null) return;

                                io.reactivex.rxjava3.core.Observable flow = doc.getEditor().markItemsAsync(text, path, outlineAdapter.getEditingTopic().getNodeId());
                                if (flow != null) {
                                    flow.subscribe();
                                }

                            }
                        });
                        return mark;
                    case 0:
                    default:
                        return EmptyFragment.newInstance();
                }
            }
        });
        insertPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Page 2: mark button on and keyboard marked not shown. Page 1: records the edited
            // topic as the picture target and notifies pictureOpened. Both use a fixed 500 px
            // pager height while editing with no measured keyboard. Page 0 re-shows the soft
            // keyboard. Every page reports its index to the view model.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 2:
                        keyboardShown = false;
                        pictureView.setActivated(false);
                        markView.setActivated(true);
                        if (editMode.isEditing() && keyboardHeightPx <= 10) {
                            setInsertPagerHeight(500);
                        }
                        break;
                    case 1:
                        Analytics.trackEventNameOnly("S_Add_Picture");
                        keyboardShown = false;
                        // The picture target is captured when the page opens, not when the picture
                        // arrives; with no edited topic it is -1, and a later pick is ignored.
                        pendingPosition = outlineAdapter.getEditingTopic() != null ? outlineAdapter.getEditingTopic().getNodeId() : -1;
                        pictureView.setActivated(true);
                        markView.setActivated(false);
                        if (editMode.isEditing() && keyboardHeightPx <= 10) {
                            setInsertPagerHeight(500);
                        }
                        outlineViewModel.pictureOpened.setValue(Boolean.TRUE);
                        break;
                    case 0:
                    default:
                        if (editMode.isEditing()) {
                            // Shows the keyboard on the focused view, or on the list when nothing
                            // inside it has focus.
                            InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            View focus = outlineList.findFocus();
                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(focus == null ? outlineList : focus, InputMethodManager.SHOW_IMPLICIT);
                            }
                            // Index 0 and then 1 are set back to back, so active observers of the
                            // index receive both values in that order.
                            outlineViewModel.getIndexLive().setValue(0);
                            outlineViewModel.getIndexLive().setValue(1);
                        }
                        pictureView.setActivated(false);
                        markView.setActivated(false);
                        // With a measured keyboard above 10 px the pager height is left as it is;
                        // otherwise it is set to the small stored value.
                        if (editMode.isEditing() && keyboardHeightPx <= 10) {
                            setInsertPagerHeight(keyboardHeightPx);
                        }
                        break;
                }
                outlineViewModel.setInsertPage(position);
            }
        });
    }

    /**
     * Ctrl+S, Ctrl+Y and Ctrl+Z are consumed here and not passed on. Delete and arrow keys do
     * their outline action and still go on to rootLayout, whose result is returned. Other Ctrl
     * combinations return false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        int flags = event.getMetaState();
        if (action == KeyEvent.ACTION_DOWN) {
            // Left or right Ctrl held, alone or together with caps lock
            int ctrlLeft = flags ^ (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
            // ctrlLeft is 0 only when the meta state is exactly left Ctrl. It is META_CAPS_LOCK_ON
            // only when the state is exactly left Ctrl plus caps lock. Any other modifier bit (for
            // example Shift) fails all four tests, so those key combinations are not treated as
            // shortcuts.
            int ctrlRight = flags ^ (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_RIGHT_ON);
            if (ctrlLeft == KeyEvent.META_CAPS_LOCK_ON || ctrlLeft == 0 || ctrlRight == 0 || ctrlRight == KeyEvent.META_CAPS_LOCK_ON) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_S:
                        // Repeat counts 0 and 1 act, so a held key fires at most twice; later
                        // repeats are still consumed.
                        if (event.getRepeatCount() <= 1) {
                            save();
                        }
                        return true;
                    case KeyEvent.KEYCODE_Y:
                        if (event.getRepeatCount() <= 1) {
                            redo();
                        }
                        return true;
                    case KeyEvent.KEYCODE_Z:
                        if (event.getRepeatCount() <= 1) {
                            undo();
                        }
                        return true;
                    default:
                        return false;
                }
            }
            switch (keyCode) {
                // Delete removes the edited topic only while the adapter reports a selection
                // range; the key event is still forwarded.
                case KeyEvent.KEYCODE_DEL:
                    if (outlineAdapter.hasSelectionRange()) {
                        deleteTopic();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Moves to the row above the cursor row. Example: boundary row 5 with the
                    // first visible row 7 targets row 4, which is off screen, so the list scrolls.
                    // A first press scrolls smoothly; a held key (repeat 2 or more) jumps.
                    int upStart = outlineAdapter.getCursorBoundaryPos(true);
                    if (upStart > 0) {
                        int startPos = layoutManager.findFirstVisibleItemPosition();
                        boolean isVisible = upStart - 1 >= startPos;
                        outlineAdapter.scrollToPosition(upStart - 1, isVisible);
                        if (!isVisible) {
                            if (event.getRepeatCount() < 2) {
                                outlineList.smoothScrollToPosition(upStart - 1);
                            } else {
                                outlineList.scrollToPosition(upStart - 1);
                            }
                        }
                        outlineAdapter.reapplyEditMode();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Row below the boundary row; off-screen targets always scroll smoothly. A
                    // negative boundary does nothing.
                    int downStart = outlineAdapter.getCursorBoundaryPos(false);
                    if (downStart >= 0) {
                        int endPos = layoutManager.findLastVisibleItemPosition();
                        boolean isVisible = downStart + 1 <= endPos;
                        outlineAdapter.scrollToPosition(downStart + 1, isVisible);
                        if (!isVisible) {
                            outlineList.smoothScrollToPosition(downStart + 1);
                        }
                        outlineAdapter.reapplyEditMode();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return rootLayout.dispatchKeyEvent(event);
    }

    /**
     * True when the picture page (1) or the mark page (2) is showing.
     */
    public final boolean isInsertPagerOpen() {
        return insertPager.getCurrentItem() == 1 || insertPager.getCurrentItem() == 2;
    }

    /**
     * Wires bus and view-model observers for text style, topic jumps, fill colour and marks, all
     * tied to the view lifecycle so they stop when the view is destroyed.
     */
    @Override
    public void bindEvents() {
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_outline_span_state", SpanState.class).observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<SpanState>() {
            // Stores the flags for the next popup opening, updates any popup buttons that exist,
            // and returns the pager to the keyboard page.
            @Override
            public void onChanged(SpanState state) {
                boldActive = state.bold;
                italicActive = state.italic;
                underlineActive = state.underline;
                strikeActive = state.strike;
                if (boldView != null) boldView.setActivated(boldActive);
                if (italicView != null) italicView.setActivated(italicActive);
                if (underlineView != null) underlineView.setActivated(underlineActive);
                if (strikeView != null) strikeView.setActivated(strikeActive);
                insertPager.setCurrentItem(0, false);
            }

        });

        LiveDataBus.getInstance().getOrCreateChannel("bus_key_outline_hyperlink_switch_topic", Integer.class).observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            // Jumps to the topic with the given id. A visible row is handled by the adapter alone
            // (true); otherwise the list scrolls first and the adapter is told with false. Unknown
            // ids (negative index) are ignored.
            @Override
            public void onChanged(Integer styleId) {
                int index = outlineModel.indexOfTopic(styleId);
                if (index < 0) return;

                int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                if (index >= firstVisiblePos && index <= lastVisiblePos) {
                    outlineAdapter.scrollToPosition(index, true);
                } else {
                    outlineList.scrollToPosition(index);
                    outlineAdapter.scrollToPosition(index, false);
                }
            }
        });

        outlineViewModel.getLiveFile().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<FillStyle>() {
            @Override
            public void onChanged(FillStyle event) {
                outlineViewModel.applyFillColor(event);
            }
        });

        LiveDataBus.getInstance().getOrCreateChannel("bus_key_update_mark", DiagramShape.class).observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<DiagramShape>() {
            // Relays marks updated elsewhere into the menu view model, whose item event is
            // observed just below.
            @Override
            public void onChanged(DiagramShape event) {
                menuViewModel.postItem(event);
            }
        });

        menuViewModel.getItemEvent().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<DiagramShape>() {
            // Applies the item to the adapter only while this fragment is resumed and the event is
            // not null.
            @Override
            public void onChanged(DiagramShape event) {
                if (isResumed() && event != null) {
                    outlineAdapter.setTopicNote(event);
                }
            }
        });

    }

    /**
     * Observes page changes, window and keyboard size, edit and read-only state, undo
     * availability, search mode, search results, picture inserts and mark requests.
     */
    @Override
    public void initData() {
        // Rebuild the outline when another page is selected
        outlineViewModel.getPageLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer pageIndex) {
                BackgroundController currentDocument = PageManager.getCurrentPage();
                if (currentDocument == null || currentDocument.getPages().isEmpty()) return;

                // A null page aborts; an empty page list has already returned above.
                DiagramPage currentPage = currentDocument.getPages().get(pageIndex);
                if (currentPage == null) return;

                refreshOutline(currentPage, true);
                // Posted so the scroll runs on a later main-thread pass, after the rebuilt data
                // has been handed to the adapter. The selected shape's row is scrolled to, with a
                // pending offset, when its index is inside the model's count; with no selection
                // the list goes to the top.
                outlineList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentDocument.getEditor().getSelectedShape() != null) {
                            int index = outlineModel.indexOfTopic(currentDocument.getEditor().getSelectedShape().getId());
                            if (index < 0 || index >= outlineModel.count) {
                                return;
                            }
                            outlineAdapter.setPendingScrollOffset(index);
                            outlineList.scrollToPosition(index);
                        } else {
                            outlineList.scrollToPosition(0);
                        }
                    }

                });

                outlineViewModel.onPageLoaded();
            }
        });

        // Derive the keyboard height from the visible window area
        outlineViewModel.getRectLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Rect>() {
            @Override
            public void onChanged(Rect visibleRect) {
                int rootHeight = rootView.getHeight();
                int hiddenHeight = rootHeight == 0 ? screenHeight : rootHeight - visibleRect.bottom;
                if (hiddenHeight > 0) {
                    if (keyboardHeightPx != hiddenHeight) {
                        keyboardHeightPx = hiddenHeight;
                        setInsertPagerHeight(hiddenHeight + statusBarHeight + ScreenUtils.getNavigationBarHeight());
                    }
                    keyboardShown = true;
                } else if (keyboardShown) {
                    editMode.exitEdit();
                }
            }

        });

        // Handle keyboard height changes
        outlineViewModel.toolbarActionEvent().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                int currentScreenHeight = ScreenUtils.getScreenHeight(requireContext());
                AppLogger.logDebug("------ onKeyboardHeightChanged " + height + " " + currentScreenHeight + " " + outlineList.getHeight());
                if (height > 0) {
                    if (height >= outlineList.getHeight()) return;
                    AppLogger.logDebug("------ height > 0 " + height + " " + keyboardHeightPx);
                    if (keyboardHeightPx != height) {
                        keyboardHeightPx = height;
                        setInsertPagerHeight(height);
                    }
                    keyboardShown = true;
                } else if (height == 0) {
                    if (InputMethodSwitchBroadcast.isSwitching(requireContext())) {
                        keyboardHeightPx = height;
                        setInsertPagerHeight(height);
                        keyboardShown = true;
                        return;
                    }
                    if (inputMethodActive) {
                        if (!keyboardShown) {
                            AppLogger.logDebug("------ inputMethodManager start");
                            keyboardHeightPx = height;
                            setInsertPagerHeight(height);
                            keyboardShown = true;
                        } else if (keyboardHeightPx > 100) {
                            AppLogger.logDebug("------ inputMethodManager finish");
                            editMode.exitEdit();
                        }
                    } else if (keyboardShown) {
                        editMode.exitEdit();
                    }
                }
            }
        });

        outlineViewModel.getActionLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<StyleViewModel.TextPair>() {
            // Any action event ends editing.
            @Override
            public void onChanged(StyleViewModel.TextPair unit) {
                editMode.exitEdit();
            }
        });

        outlineViewModel.getKeyboardVisibleLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            // The edit controller records the keyboard visibility and passes it to the adapter's
            // focus handling.
            @Override
            public void onChanged(Boolean event) {
                editMode.onKeyboardStateChanged(event);
            }
        });

        outlineViewModel.getFileLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<BoolPair>() {
            // alpha drives the undo button and beta the redo button. In read-only mode both are
            // invisible but keep their space.
            @Override
            public void onChanged(BoolPair pair) {
                if (editable) {
                    undoView.setVisibility(View.VISIBLE);
                    redoView.setVisibility(View.VISIBLE);
                    undoView.setActivated(pair.alpha);
                    redoView.setActivated(pair.beta);
                } else {
                    undoView.setVisibility(View.INVISIBLE);
                    redoView.setVisibility(View.INVISIBLE);
                }
            }
        });

        outlineViewModel.getOpacityLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            // Mode 0 makes the outline editable, any other value read-only; both end editing
            // first. Entering edit mode pushes the current undo and redo availability into the
            // file live value, and because LiveData setValue notifies active observers at once,
            // the buttons update immediately.
            @Override
            public void onChanged(Integer mode) {
                editable = mode == 0;
                editMode.exitEdit();
                outlineAdapter.setEditable(mode == 0);
                if (mode == 0) {
                    pageSaveView.setVisibility(View.VISIBLE);
                    editModeText.setVisibility(View.GONE);
                    BackgroundController document = PageManager.getCurrentPage();
                    if (document != null && document.getEditor() != null) {
                        ActionManager undoManager = document.getEditor().getActionStack();
                        if (undoManager != null) {
                            outlineViewModel.getFileLive().setValue(new BoolPair(undoManager.canUndo(), undoManager.canRedo()));
                        }
                    }
                } else {
                    pageSaveView.setVisibility(View.GONE);
                    editModeText.setVisibility(View.VISIBLE);
                    undoView.setVisibility(View.INVISIBLE);
                    redoView.setVisibility(View.INVISIBLE);
                }
            }

        });

        outlineViewModel.getFlagLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            // The save button's activated state follows this flag.
            @Override
            public void onChanged(Boolean t) {
                pageSaveView.setActivated(t);
            }
        });

        outlineViewModel.getInputMethodLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                inputMethodActive = active;
            }
        });

        menuViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent event) {
                pageMenuView.setActivated(event.getMenuPosition() >= 0);
            }
        });

        outlineViewModel.getSearchModeLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            // Ignored while modeEvent is 0, the value the to-map button sets. Mode 1 opens the
            // search dialog once, creating it on first use and giving it a fresh adapter wrapper
            // each time, and makes rows read-only. Any other mode closes it and makes rows
            // editable again.
            @Override
            public void onChanged(Integer mode) {
                if (outlineViewModel.modeEvent().getValue() == 0) return;

                if (mode == 1) {
                    if (searchShowing) return;
                    searchShowing = true;
                    editMode.exitEdit();
                    if (searchDialog == null) {
                        searchDialog = new InputDialogFragment();
                        searchDialog.setCallback(new SearchDialog.SearchDialogListener() {
                            @Override
                            public void onRedo() {
                                redo();
                            }

                            @Override
                            public void onUndo() {
                                undo();
                            }

                            // Flushes the adapter and restores the editability that was in force
                            // before the search.
                            @Override
                            public void dismiss() {
                                searchShowing = false;
                                outlineAdapter.flush();
                                outlineAdapter.setEditable(editable);
                            }

                            @Override
                            public void onSearchStart() {
                            }
                        });
                    }
                    searchDialog.setTextSource(new WrappedSearchController(outlineAdapter));
                    searchDialog.showWithMode(getChildFragmentManager(), 0);
                    outlineAdapter.setEditable(false);
                } else {
                    if (!searchShowing) return;

                    if (searchDialog != null) {
                        searchDialog.dismiss();
                    }
                    outlineAdapter.setEditable(true);
                }
            }
        });

        searchViewModel.getMatchCount().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            // Pushes the list down by the part of the value that exceeds the menu button height.
            // Example: 180 with a 120 px button gives a 60 px top margin; 100 gives 0.
            @Override
            public void onChanged(Integer flag) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) outlineList.getLayoutParams();
                layoutParams.topMargin = flag > pageMenuView.getHeight() ? flag - pageMenuView.getHeight() : 0;
                outlineList.setLayoutParams(layoutParams);
            }
        });

        outlineViewModel.itemRefs.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<StyleViewModel.ItemRef>() {
            // Receives picture-insert results posted from the worker thread and applies the shape
            // to the target topic's row on the main thread.
            @Override
            public void onChanged(StyleViewModel.ItemRef itemRef) {
                outlineAdapter.applyTopicStyle(itemRef.getShape(), itemRef.getIndex());
            }

        });

        menuViewModel.getStringPairEvent().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<ImageViewModel.StringPair>() {
            // Adds a mark only when modeEvent is set and not 0 and this fragment is resumed;
            // without an edited topic -1 is passed as the topic id.
            @Override
            public void onChanged(ImageViewModel.StringPair query) {
                if (outlineViewModel.modeEvent().getValue() != null && outlineViewModel.modeEvent().getValue() != 0) {
                    BackgroundController document = PageManager.getCurrentPage();
                    if (document != null && isResumed()) {
                        int topicId = outlineAdapter.getEditingTopic() != null ? outlineAdapter.getEditingTopic().getNodeId() : -1;
                        io.reactivex.rxjava3.core.Observable flow = document.getEditor().markItemsAsync(query.getFirst(), query.getSecond(), topicId);
                        if (flow != null) {
                            flow.subscribe();
                        }
                    }
                }
            }

        });
    }

    /**
     * Uses the activity as the ViewModelProvider owner, so the three view models are shared with
     * the activity's other fragments.
     */
    @Override
    public void initPresenter() {

        ViewModelProvider provider = new ViewModelProvider(requireActivity());

        outlineViewModel = provider.get(StyleViewModel.class);

        menuViewModel = provider.get(ImageViewModel.class);

        searchViewModel = provider.get(SearchViewModel.class);
    }

    /**
     * Gets the topic's style from the editor with a true flag, records the topic state in the
     * editor before the change, then sends the adapter's restyled text through buildSpanCommand.
     * No page, no edited topic or no style means nothing happens.
     */
    public final void clearTextStyle() {
        BackgroundController doc = PageManager.getCurrentPage();
        TopicNode topic = outlineAdapter.getEditingTopic();
        if (topic == null || doc == null) return;

        TextModel model = doc.getEditor().getTopicStyle(topic.getNodeId(), true);
        if (model == null) return;

        actions.saveTopicState(topic);
        buildSpanCommand(outlineAdapter.applyTextStyle(topic, model)).subscribe();
    }

    /**
     * Asks the editor for the topics to add for the edited topic and hands them to the adapter.
     * The root is never cloned, and a null or empty result leaves the outline unchanged.
     */
    public final void cloneTopicInternal() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        TopicNode topic = outlineAdapter.getEditingTopic();
        if (topic == null || topic == outlineModel.getRoot()) return;
        Vector<Topic> copies = doc.getEditor().findMovableTopics(requireContext(), topic.getNodeId());
        if (copies == null || copies.size() <= 0) return;

        outlineAdapter.addChildTopics(topic, copies);
    }

    /**
     * Indent makes the topic a child of its previous sibling; promote makes it a sibling placed
     * right after its old parent. The editor moves it first, then the node takes its new type and
     * text from the editor's result and the adapter moves the rows.
     */
    public final void moveTopicInternal(boolean indent) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        TopicNode topic = outlineAdapter.getEditingTopic();
        if (topic == null || topic == outlineModel.getRoot() || topic.getParent() == null) return;
        TopicNode parent = topic.getParent();
        int level = topic.getLevel();
        int levelOffset = indent ? level + 1 : level - 1;
        // A level-1 topic being promoted gives 0 here and stops, so topics directly under the root
        // cannot be promoted.
        if (levelOffset == 0) return;
        TopicNode target;
        int insertPosition = -1;
        int dataIndex = 0;
        if (indent) {
            // The first child has no previous sibling and cannot be indented.
            int previous = parent.getChildren().indexOf(topic) - 1;
            if (previous < 0) return;
            target = parent.getChildren().get(previous);
        } else {
            target = parent.getParent();
            if (target == null) return;
            int sel = parent.getChildren().indexOf(topic);
            // Counts the rows below the topic inside the old parent: each later sibling adds its
            // subtree size plus one for itself. Example: later siblings with subtree sizes 2 and 0
            // give 3 + 1 = 4.
            for (int i = parent.getChildren().size() - 1; i > sel; i--) {
                dataIndex += parent.getChildren().get(i).getSubtreeSize() + 1;
            }
            if (parent.getParent() == target) {
                // Right after the old parent among the grandparent's children. Example: parent at
                // index 2 gives 3.
                insertPosition = target.getChildren().indexOf(parent) + 1;
            }
        }
        // The editor receives insertPosition minus one while the adapter below receives
        // insertPosition; for an indent, where the position stays -1, that is -2 and -1.
        Topic moved = doc.getEditor().moveTopic(topic.getNodeId(), target.getNodeId(), insertPosition - 1, true);
        if (moved == null) return;
        topic.setType(moved.getShapeType());
        topic.initText(moved.getTextHolder().getTextModel());
        int position = outlineAdapter.moveTopic(topic, target, insertPosition, dataIndex);
        // A negative row position from the adapter skips the toolbar update.
        if (position < 0) return;
        updateTopicButtons(topic, position);
    }

    /**
     * Opens the shared colour picker for type 1 or type 2 and marks the matching style button as
     * active until the dialog closes.
     */
    public final void showColorPicker(int type) {

        if (colorPicker == null) {
            colorPicker = new ColorPickerDialog(requireContext());
            colorPicker.setOnColorSelectedListener(new ColorPickerDialog.ColorSelectedListener() {
                @Override
                public void onColorSelected(int color, int target, boolean button) {
                    TopicNode topic = outlineAdapter.getEditingTopic();
                    BackgroundController doc = PageManager.getCurrentPage();
                    if (topic == null || doc == null) return;
                    DiagramShape model = doc.getEditor().getTopicById(topic.getNodeId());
                    if (model == null) return;
                    EditorController editor = doc.getEditor();
                    int currentColor = target == 1 ? editor.getChildSpacing(model) : editor.getBranchSpacing(model);

                    Spannable mutable = null;
                    int value = color == 0 ? currentColor : color;
                    if (target == 1) {
                        mutable = outlineAdapter.getStyledSpannable(model.getTextHolder().getTextModel(), 1024, value);
                    } else if (target == 2) {
                        mutable = outlineAdapter.getStyledSpannable(null, 2048, value);
                    }
                    if (mutable != null) {
                        buildSpanCommand(mutable).subscribe();
                    }
                }
            });
            // Closing the dialog turns off both colour buttons whichever one opened it.
            colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    foreColorView.setActivated(false);
                    bgColorView.setActivated(false);
                }
            });
        }

        if (type == 1) {
            foreColorView.setActivated(true);
        } else if (type == 2) {
            bgColorView.setActivated(true);
        }

        colorPicker.setDialogType(type);
        colorPicker.showDialog();
    }

    /**
     * Ends editing first, which hides the keyboard and starts saving pending text. Then redo runs
     * on the action stack, the map is laid out again, and only the visible rows are rebound.
     */
    public final void redo() {
        editMode.exitEdit();
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        DiagramPage map = doc.getEditor().getActiveMap();
        if (map == null) return;
        doc.getEditor().getActionStack().redo();
        MapLayoutHelper.relayoutMap(map);
        map.refreshLayout();
        refreshOutline(map, false);
    }

    /**
     * Ends editing, then asks the view model to save only when the page reports a modification.
     */
    public final void save() {
        editMode.exitEdit();
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null && doc.isModified()) {
            outlineViewModel.saveStyle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * Back is consumed only to leave edit mode; otherwise it falls through to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (editMode.isEditing()) {
            editMode.exitEdit();
            return true;
        }
        return false;
    }

    /**
     * The screen height is read again right away; leaving edit mode is delayed 100 ms.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = ScreenUtils.getScreenHeight(requireContext());
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                editMode.exitEdit();
            }
        }, 100L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_outline, container, false);
    }

    /**
     * Besides ending editing, a static StyleViewModel call follows on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Editing ends before the save, so pending row text is handed over while the fragment
        // is still active.
        editMode.exitEdit();

        StyleViewModel.applyCurrentColor();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Keeps the view references, builds the edit bar, the list and its collaborators, and wires
     * the header buttons. initEditBar runs before the adapter exists, which is fine because its
     * listeners read the adapter only when clicked.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        view.setPadding(0, statusBarHeight, 0, 0);
        rootLayout = view.findViewById(R.id.layout_outline_root);

        initEditBar();

        outlineList = view.findViewById(R.id.recyclerview_outline);
        layoutManager = new OutlineLayoutManager(requireContext());

        outlineList.setLayoutManager(layoutManager);
        // After each child is laid out, topic rows realign their expand icon and recompute image
        // sizes; other holder types are skipped.
        layoutManager.setLayoutListener(new OutlineLayoutManager.LayoutListener() {
            @Override
            public void onLayout(View child, int left, int top, int right, int bottom) {
                RecyclerView.ViewHolder holder = outlineList.getChildViewHolder(child);
                if (!(holder instanceof OutlineTopicViewHolder)) return;

                OutlineTopicViewHolder topicHolder = (OutlineTopicViewHolder) holder;
                topicHolder.alignExpandIcon();
                topicHolder.refreshImageSizes();
            }
        });

        outlineModel = new TopicSelector();
        editMode = new EditModeController();
        // OutlineActions registers the attachment launcher in its constructor, so it is built here
        // during view creation.
        actions = new OutlineActions();
        outlineAdapter = new OutlineAdapter(rootLayout, outlineList, layoutManager, outlineModel, editMode, actions);
        outlineList.setAdapter(outlineAdapter);
        // Always returns false, so the RecyclerView still handles its own scrolling. Moves feed
        // the adapter's drag tracking; up or cancel ends a drag, moving the dragged topic in the
        // editor and then in the adapter, or clearing the selection when no move happened.
        outlineList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                float x = event.getRawX();
                float y = event.getRawY();
                boolean handled = false;
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        outlineAdapter.onDragMove(event);
                    }
                } else {
                    BackgroundController doc = PageManager.getCurrentPage();
                    if (doc == null) return false;
                    TopicNode selected = outlineAdapter.getPreviousTopic();
                    if (selected != null && outlineAdapter.hasSelectionRange()) {
                        TopicNode target = outlineAdapter.getSelectedNode();
                        int position = 0;
                        // Dropping on a row at the same level places the topic after that row
                        // under the same parent. Example: children [A, B, C], drag A onto C gives
                        // position 3, reduced to 2 because A's own slot disappears once it is
                        // removed. Otherwise it becomes child 0 of the target.
                        if (outlineAdapter.getSelectedLevel() == target.getLevel()) {
                            TopicNode parent = target.getParent();
                            position = parent.getChildren().indexOf(target) + 1;
                            int fromPosition = parent.getChildren().indexOf(selected);
                            if (fromPosition >= 0 && position > fromPosition) --position;
                            target = parent;
                        }
                        Topic moved = doc.getEditor().moveTopic(selected.getNodeId(), target.getNodeId(), position, false);
                        if (moved != null) {
                            selected.setType(moved.getShapeType());
                            selected.initText(moved.getTextHolder().getTextModel());
                            outlineAdapter.moveTopicAndRefresh(selected, target, position);
                            handled = true;
                        }
                    }
                    if (!handled) {
                        outlineAdapter.setSelectedHolder(null, false, true);
                        outlineAdapter.selectHolder(null, -1, true);
                    }
                }
                return false;
            }
        });

        view.findViewById(R.id.iv_outline_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        editModeText = view.findViewById(R.id.tv_edit_mode);
        // Setting opacity 0 switches to edit mode through the opacity observer.
        editModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                outlineViewModel.getOpacityLive().setValue(0);
            }
        });

        view.findViewById(R.id.iv_to_map).setOnClickListener(new View.OnClickListener() {

            // Selects the edited topic's shape on the map, sets the click count to 2, ends editing
            // and sets modeEvent to 0, which also makes the search observer ignore later mode
            // changes.
            @Override
            public void onClick(View v) {
                menuViewModel.resetMenu();

                BackgroundController doc = PageManager.getCurrentPage();

                if (doc == null) return;

                TopicNode selected = outlineAdapter.getEditingTopic();

                if (selected != null) {
                    MindShape shape = doc.getEditor().getActiveMap().getShapeThemeById(selected.getNodeId());
                    doc.getEditor().setSingleSelection(shape);
                }

                doc.getEditor().setClickCount(2);

                editMode.exitEdit();

                outlineViewModel.modeEvent().setValue(0);
            }
        });

        undoView = view.findViewById(R.id.iv_outline_undo);
        redoView = view.findViewById(R.id.iv_outline_redo);

        undoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                undo();
            }
        });

        redoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redo();
            }
        });

        pageMenuView = view.findViewById(R.id.iv_page_menu);

        // Toggles the page menu: an activated button resets the menu, otherwise it opens entry 0.
        pageMenuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode.exitEdit();
                if (pageMenuView.isActivated()) {
                    menuViewModel.resetMenu();
                } else {
                    menuViewModel.navigateTo(0);
                }
            }
        });

        pageSaveView = view.findViewById(R.id.iv_page_save);

        pageSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        pageExportView = view.findViewById(R.id.iv_page_export);

        pageExportView.setOnClickListener(new View.OnClickListener() {

            // Sends an export request with value 1 and resets the menu.
            @Override
            public void onClick(View v) {
                outlineViewModel.getExportRequestLive().setValue(1);
                menuViewModel.resetMenu();
            }
        });
    }

    /**
     * Same steps as redo, but undoing.
     */
    public final void undo() {
        editMode.exitEdit();
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        DiagramPage map = doc.getEditor().getActiveMap();
        if (map == null) return;
        doc.getEditor().getActionStack().undo();
        MapLayoutHelper.relayoutMap(map);
        map.refreshLayout();
        refreshOutline(map, false);
    }

    /**
     * Rebuilds the model from the map's root-level topics. The main idea becomes the tree root and
     * every other root-level topic becomes its child, all using the main idea's editing flag.
     * Without a main idea the model is left empty and the adapter is not notified. refresh true
     * redraws everything, false rebinds only the visible range.
     */
    public final void refreshOutline(DiagramPage map, boolean refresh) {
        outlineModel.reset();
        Vector<Topic> nodes = new Vector<>();
        map.collectRootTopics(nodes);
        Topic main = null;

        for (Topic topic : nodes) {
            if (topic.getShapeType() == ElementId.ID4_MainIdea) {
                main = topic;
                break;
            }
        }
        if (main == null) return;

        TopicNode mainEntity = outlineModel.buildChild(null, main, false, main.isEditing());

        for (Topic topic : nodes) {
            if (topic != main) {
                outlineModel.buildChild(mainEntity, topic, false, main.isEditing());
            }
        }
        if (refresh) {
            outlineAdapter.notifyDataSetChanged();
        } else {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            outlineAdapter.refreshRange(first, last);
        }
    }

    /**
     * Turns a row's text into an editor update for the topic being edited. With no page, no edited
     * topic or no text, the editor is not called and Completable.complete() is returned, so callers never
     * get null.
     */
    public final io.reactivex.rxjava3.core.Completable buildSpanCommand(Spannable spannable) {
        BackgroundController doc = PageManager.getCurrentPage();
        TopicNode node = outlineAdapter.getEditingTopic();
        if (doc == null || node == null || spannable == null)
            return io.reactivex.rxjava3.core.Completable.complete();

        // The text is wrapped in a new SpannableString, which copies its characters and spans, and
        // the colour string depends on dark mode.
        return doc.getEditor().renderAsync(requireContext(), node.getNodeId(), new SpannableString(spannable), -node.getSideCode(), ThemeColors.isDarkModeActive() ? "#eef0f2" : "#313131");
    }

    /**
     * Resizes the pager only when the height differs, always expands the edit bar, and on a change
     * tells the adapter the new pager plus edit-bar height so the edited row stays visible.
     */
    public final void setInsertPagerHeight(int height) {
        ViewGroup.LayoutParams lp = insertPager.getLayoutParams();
        boolean changed = lp.height != height;
        if (changed) {
            lp.height = height;
            insertPager.setLayoutParams(lp);
        }
        editBarBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (changed) {
            outlineAdapter.setEditMode(height + editBar.getHeight());
        }
    }

    /**
     * Builds the popup on first use and shows it above the edit bar. measure(0, 0) measures the
     * view with unspecified size to get its natural height. The y offset is negative: a 120 px bar
     * and a 200 px popup give -320, so the popup sits on top of the bar. The adapter then reserves
     * keyboard, bar and popup height.
     */
    public final void showStylePopup() {
        if (stylePopup == null) {
            View popupView = LayoutInflater.from(requireContext()).inflate(R.layout.popup_text_style, (ViewGroup) rootView, false);
            stylePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            stylePopup.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent));
            stylePopup.setTouchable(true);
            stylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    textStyleView.setActivated(false);
                }
            });
            popupView.measure(0, 0);
            stylePopupHeight = popupView.getMeasuredHeight();

            boldView = popupView.findViewById(R.id.iv_text_bold);
            italicView = popupView.findViewById(R.id.iv_text_italic);
            underlineView = popupView.findViewById(R.id.iv_text_underline);
            strikeView = popupView.findViewById(R.id.iv_text_strike_through);
            foreColorView = popupView.findViewById(R.id.iv_text_fore_color);
            bgColorView = popupView.findViewById(R.id.iv_text_bg_color);
            clearStyleView = popupView.findViewById(R.id.iv_text_style_clear);

            boldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each style button asks the adapter for restyled text with its own constant
                    // arguments and saves it through buildSpanCommand; a null result from the
                    // adapter does nothing.
                    Spannable mutable = outlineAdapter.getStyledSpannable(null, 64, 1);
                    if (mutable != null) {
                        buildSpanCommand(mutable).subscribe();
                    }
                }
            });

            italicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Spannable mutable = outlineAdapter.getStyledSpannable(null, 128, 2);
                    if (mutable != null) {
                        buildSpanCommand(mutable).subscribe();
                    }
                }
            });

            underlineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Spannable mutable = outlineAdapter.getStyledText(256);
                    if (mutable != null) {
                        buildSpanCommand(mutable).subscribe();
                    }
                }
            });

            strikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Spannable mutable = outlineAdapter.getStyledText(512);
                    if (mutable != null) {
                        buildSpanCommand(mutable).subscribe();
                    }

                }
            });

            foreColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(1);
                }
            });

            bgColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(2);
                }
            });

            clearStyleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pending text is saved before the style is cleared, so the clear applies to
                    // current text.
                    if (outlineAdapter.isContentChanged()) {
                        Spannable editText = outlineAdapter.getEditedText();
                        buildSpanCommand(editText).subscribe(() -> clearTextStyle());
                    } else {
                        clearTextStyle();
                    }
                }
            });
        }
        stylePopup.showAsDropDown(editBar, 0, -(editBar.getHeight() + stylePopupHeight));

        outlineAdapter.setEditMode(keyboardHeightPx + editBar.getHeight() + stylePopupHeight);

        textStyleView.setActivated(true);
        boldView.setActivated(boldActive);
        italicView.setActivated(italicActive);
        underlineView.setActivated(underlineActive);
        strikeView.setActivated(strikeActive);
    }

    /**
     * Promote needs level above 1, and indent needs a previous row at the same or a deeper level.
     * If the previous row cannot be found the method returns early, leaving the delete, clone and
     * pager state unchanged. The main idea can be neither deleted nor cloned.
     */
    public final void updateTopicButtons(TopicNode node, int position) {
        promoteView.setEnabled(node.getLevel() > 1);
        if (position - 1 < 0) {
            indentView.setEnabled(false);
        } else {
            TopicNode previous = outlineModel.getTopicAt(position - 1);
            if (previous == null) return;
            indentView.setEnabled(previous.getLevel() >= node.getLevel());
        }
        deleteTopicView.setEnabled(node.getType() != ElementId.ID4_MainIdea);
        cloneView.setEnabled(node.getType() != ElementId.ID4_MainIdea);
        insertPager.setCurrentItem(0, false);
    }

    /**
     * Showing a page sets index 0, hides the keyboard and opens page 1, or page 2 when only the
     * mark is asked for; the picture wins if both are true. Otherwise it sets index 2, shows the
     * keyboard on the focused view or the list, and returns to page 0.
     */
    public final void toggleInputMethod(boolean showPicture, boolean showMark) {
        boolean show = showPicture || showMark;
        InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            outlineViewModel.getIndexLive().setValue(0);
            if (manager != null) {
                manager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (showPicture) {
                insertPager.setCurrentItem(1, false);
            } else if (showMark) {
                insertPager.setCurrentItem(2, false);
            }
        } else {
            outlineViewModel.getIndexLive().setValue(2);
            View view = outlineList.findFocus();
            if (manager != null) {
                manager.showSoftInput(view == null ? outlineList : view, InputMethodManager.SHOW_IMPLICIT);
            }
            insertPager.setCurrentItem(0, false);
        }
    }

    /**
     * Tracks whether a row is being edited and how keyboard visibility last changed. Every way of
     * leaving edit mode goes through exitEdit.
     */
    public class EditModeController {
        public boolean editing = false;
        public boolean lastKeyboardVisible = false;
        public boolean keyboardChanged = false;

        /**
         * Action body run after the pending text has been saved.
         */
        private void commitEdit() throws Throwable {
            outlineAdapter.clearEditing();
        }

        private void switchEditRetry(TopicNode node, int position) throws Throwable {
            enterEditNode(node, position);
        }

        /**
         * Resets the editing and keyboard state before anything else, hides the keyboard, popup
         * and edit bar, then clears the adapter's editing state. When text is pending, the clear
         * waits until the save completes.
         */
        public void exitEdit() {
            editing = false;
            keyboardHeightPx = 0;
            keyboardShown = false;
            InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            outlineViewModel.getIndexLive().setValue(0);
            dismissStylePopup();
            editBarBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (outlineAdapter.isContentChanged()) {
                Spannable editText = outlineAdapter.getEditedText();
                buildSpanCommand(editText).subscribe(() -> commitEdit());
            } else {
                outlineAdapter.clearEditing();
            }
        }

        public boolean isEditing() {
            return editing;
        }

        public boolean isKeyboardChanged() {
            return keyboardChanged;
        }

        /**
         * Moves editing to another row without starting a new session: the insert page is
         * signalled, the buttons are updated for the new row, and its changed flag starts false.
         */
        public final void enterEditNode(TopicNode node, int position) {
            if (OutlineFragment.this.isInsertPagerOpen()) {
                OutlineFragment.this.outlineViewModel.getIndexLive().setValue(2);
            }
            OutlineFragment.this.updateTopicButtons(node, position);
            outlineAdapter.contentChanged = false;
        }

        /**
         * keyboardChanged is true when visibility flipped, or when it stays visible during
         * editing. Example: false to true gives true; true to true gives true only while editing.
         */
        public void onKeyboardStateChanged(boolean visible) {
            outlineAdapter.setEditorFocus(lastKeyboardVisible, visible);
            keyboardChanged = lastKeyboardVisible != visible || visible && editing;
            lastKeyboardVisible = visible;
        }

        /**
         * For a node whose isSelected is true, a confirmation dialog comes first; confirming
         * starts the edit 150 ms later, and cancelling clears the adapter's editing state. Other
         * nodes start editing at once.
         */
        public void startEditWithLinkTip(TopicNode node, int position) {
            if (node.isSelected()) {
                PasswordDialog dialog = PasswordDialog.newInstance(2);
                dialog.setTitleText(getString(R.string.tip_document_edit_topic_link));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmText(getString(R.string.tip_determine));
                dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {

                    private void confirmEdit(TopicNode node, int position) {
                        EditModeController.this.startEdit(node, position);
                    }

                    @Override
                    public void onConfirm() {

                        OutlineFragment.this.runOnUiThreadDelayed(() -> confirmEdit(node, position), 150);
                    }
                });
                dialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        outlineAdapter.clearEditing();
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "linkTipFragment");
            } else {
                startEdit(node, position);
            }
        }

        /**
         * Sets the editing flag, updates the buttons and sets a zero pager height, which also
         * expands the edit bar. It then focuses the edited row and shows the keyboard, falling
         * back to the last focused holder when there is no editing holder.
         */
        public void startEdit(TopicNode node, int position) {
            editing = true;
            OutlineFragment.this.outlineViewModel.getIndexLive().setValue(2);
            OutlineFragment.this.updateTopicButtons(node, position);
            setInsertPagerHeight(0);
            InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) return;

            if (outlineAdapter.editingHolder != null && outlineAdapter.editingHolder.contentEdit != null) {
                outlineAdapter.editingHolder.contentEdit.requestFocus();
                AppLogger.logInfo("Outline", "Outline showSoftInput et_shape_content=" + outlineAdapter.editingHolder.contentEdit.hashCode());
                manager.showSoftInput(outlineAdapter.editingHolder.contentEdit, InputMethodManager.SHOW_IMPLICIT);
            } else if (outlineAdapter.lastFocusedHolder != null && outlineAdapter.editText != null) {
                outlineAdapter.editingHolder = outlineAdapter.lastFocusedHolder;
                outlineAdapter.editText.requestFocus();
                manager.showSoftInput(outlineAdapter.editingHolder.contentEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        /**
         * Same confirmation flow as startEditWithLinkTip, with a 100 ms delay before switching.
         */
        public void switchEditWithLinkTip(TopicNode node, int position) {
            if (node.isSelected()) {
                PasswordDialog dialog = PasswordDialog.newInstance(2);
                dialog.setTitleText(getString(R.string.tip_document_edit_topic_link));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmText(getString(R.string.tip_determine));
                dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {

                    private void confirmSwitch(TopicNode node, int position) {
                        EditModeController.this.switchEdit(node, position);
                    }

                    @Override
                    public void onConfirm() {
                        OutlineFragment.this.runOnUiThreadDelayed(() -> confirmSwitch(node, position), 100);
                    }
                });
                dialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        outlineAdapter.clearEditing();
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "linkTipFragment");
            } else {
                switchEdit(node, position);
            }
        }

        /**
         * Saves the previous row's pending text before editing moves to the new row.
         */
        public void switchEdit(TopicNode node, int position) {
            AppLogger.logInfo("Outline", "Outline switchEdit newNodeIndex=" + position);
            if (outlineAdapter.isContentChanged()) {
                Spannable editText = outlineAdapter.getEditedText();
                buildSpanCommand(editText).subscribe(() -> switchEditRetry(node, position));
            } else {
                enterEditNode(node, position);
            }
        }

        public void resetInsertPager() {
            if (isInsertPagerOpen()) {
                insertPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * Per-topic operations that rows call: link removal, insert, style state, hyperlink text, the
     * attachment, comment, hyperlink, image and note dialogs, and search.
     */
    public class OutlineActions {

        /**
         * Opens a content picker; the chosen Uri goes to the current attachment dialog.
         */
        public androidx.activity.result.ActivityResultLauncher<Uri> attachmentLauncher;

        OutlineActions() {
            attachmentLauncher = registerForActivityResult(new GetContentContract(), new androidx.activity.result.ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result != null && attachmentDialog != null) {
                        attachmentDialog.importUri(result);
                    }
                }

            });
        }

        /**
         * For a node with isSelected true and a positive id: clears that flag, walks the topic's
         * shape subtree including the topic, collects the ids of its source and target links, and
         * clears links on every shape. The ids go out on the delete-link bus only when at least
         * one was found.
         */
        public void deleteLinks(TopicNode node) {
            if (node != null && node.isSelected() && node.getNodeId() > 0) {
                node.setSelected(false);
                BackgroundController doc = PageManager.getCurrentPage();
                if (doc == null) return;
                Shape mindShape = doc.getEditor().getActiveMap().getShapeThemeById(node.getNodeId());
                if (mindShape == null || mindShape.asDiagramShape() == null) return;
                Shape rootShape = mindShape.asDiagramShape();
                Vector<Shape> shapes = new Vector<>();
                rootShape.collectDescendants(shapes, true);
                shapes.add(rootShape);
                List<Object> ids = new ArrayList<>();
                for (int i = 0; i < shapes.size(); i++) {
                    Shape shape = shapes.get(i);
                    if (shape != null && shape.asDiagramShape() != null) {
                        DiagramShape model = shape.asDiagramShape();
                        List<Relation> relations = model.getTextHolder().getLinks().getSourceLinks();
                        relations.addAll(model.getTextHolder().getLinks().getTargetLinks());
                        for (int j = 0; j < relations.size(); j++) {
                            ids.add(relations.get(j).getId());
                        }
                        model.getTextHolder().getLinks().clear();
                    }
                }
                if (ids.size() == 0) return;

                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_delete_link_tip", List.class).post(ids);
            }
        }

        /**
         * Null when there is no page, no shape for the id, or no text holder.
         */
        public TextModel getTopicTextModel(TopicNode node) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return null;
            DiagramShape model = doc.getEditor().getTopicById(node.getNodeId());
            return model != null && model.getTextHolder() != null ? model.getTextHolder().getTextModel() : null;
        }

        /**
         * Treated as having children when a non-floating node has children or the node's type is
         * floating, which decides between first-child and sibling insert.
         */
        public void addTopic(TopicNode node, boolean insertBefore, Spannable plain, Spannable styled) {
            boolean hasChildren = !node.isFloating() && node.getChildren().size() > 0 || node.getType() == ElementId.ID4_Floating;
            OutlineFragment.this.insertTopic(hasChildren, insertBefore, new SpannableString(plain), new SpannableString(styled));
        }

        public void saveTopicState(TopicNode node) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            doc.getEditor().saveTopicState(node.getNodeId());
        }

        public void updateHyperlink(String uid, String link, int type, boolean deleted, SpannableString text, int cursor, List<Integer> ids) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc != null) {
                doc.getEditor().applyRichText(uid, link, type, deleted, text, cursor, ids, ThemeColors.isDarkModeActive() ? "#eef0f2" : "#313131");
            }
        }

        /**
         * The dialog works on a new AttachmentList filled by copyFrom. On dismiss, changes reach
         * the editor and the node only when the dialog reports isChanged, and the row's marker is
         * refreshed either way.
         */
        public void showAttachmentDialog(TopicNode node, int position) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            DiagramPage map = doc.getEditor().getActiveMap();
            if (map == null) return;
            Topic topic = map.getTopicById(node.getNodeId());
            if (topic == null) return;
            AttachmentList attachments = new AttachmentList();
            attachments.copyFrom(topic.getAttachments());
            attachmentDialog = AttachmentEditDialog.newInstance();
            attachmentDialog.setAttachments(attachments);
            attachmentDialog.setDirectory(MapFileUtils.getMediaDir(doc.getCloudFile()));
            attachmentDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!attachmentDialog.isChanged()) {
                        outlineAdapter.refreshItemMarker(position);
                        return;
                    }
                    List<AttachmentItem> items = attachmentDialog.getAttachmentList();
                    doc.getEditor().editAttachments(map, topic, items);
                    node.setLabels(items);
                    outlineAdapter.refreshItemMarker(position);
                }
            });
            attachmentDialog.setListener(new AttachmentEditDialog.ActionListener() {
                @Override
                public void onAction() {
                    try {
                        // Launches with a null input; when no activity can handle the picker, a
                        // toast is shown.
                        attachmentLauncher.launch(null);
                    } catch (ActivityNotFoundException e) {
                        showToastMessage(getString(R.string.tip_photo_not_use));
                    }
                }
            });
            attachmentDialog.show(getParentFragmentManager(), "AttachmentDialog");
        }

        /**
         * Edited comments are reversed in place before being stored: [a, b, c] from the dialog
         * becomes [c, b, a] in the editor and on the node. Unchanged dialogs only refresh the row.
         */
        public void showCommentDialog(TopicNode node, int position) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            DiagramPage map = doc.getEditor().getActiveMap();
            if (map == null) return;
            Topic topic = map.getTopicById(node.getNodeId());
            if (topic == null) return;
            CommentList comments = new CommentList();
            comments.copyFrom(topic.getComments());
            CommentEditDialog dialog = CommentEditDialog.newInstance();
            dialog.loadComments(comments);
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismiss) {
                    if (!dialog.isDataChanged()) {
                        outlineAdapter.refreshItemLayout(position);
                        return;
                    }
                    List<CommentItem> result = dialog.getComments();
                    Collections.reverse(result);
                    doc.getEditor().editComments(map, topic, result);
                    node.setComments(result);
                    outlineAdapter.refreshItemLayout(position);
                }
            });
            dialog.show(getParentFragmentManager(), "commentDialog");
        }

        /**
         * Same dismiss pattern for hyperlinks: the editor and node are updated only when isEdited,
         * and the row title is refreshed either way.
         */
        public void showHyperlinkDialog(TopicNode node, int position) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            DiagramPage map = doc.getEditor().getActiveMap();
            if (map == null) return;
            Topic topic = map.getTopicById(node.getNodeId());
            if (topic == null) return;
            HyperlinkGroup hyperlinks = new HyperlinkGroup();
            hyperlinks.copyFrom(topic.getHyperlinks());
            HyperlinkEditDialog dialog = HyperlinkEditDialog.newInstance();
            dialog.init(hyperlinks, map);
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismiss) {
                    if (!dialog.isEdited()) {
                        outlineAdapter.refreshItemTitle(position);
                        return;
                    }
                    Vector<HyperlinkEntry> result = dialog.getLinkList();
                    doc.getEditor().editHyperlinks(map, topic, result);
                    node.setTags(result);
                    outlineAdapter.refreshItemTitle(position);
                }
            });
            dialog.show(getParentFragmentManager(), "hyperlinkDialog");
        }

        /**
         * Shows the marker's image; ShowImageCallback handles a delete request.
         */
        public void showImageDialog(TopicNode node, int position, Marker flag) {
            DeleteImageDialog dialog = new DeleteImageDialog();
            dialog.setImage(flag.getMarkerText());
            dialog.setListener(new ShowImageCallback(flag, node, position));
            dialog.show(getChildFragmentManager(), "outlineShowImageDialog");
        }

        /**
         * The note dialog gets a NoteItem filled from the topic and the media directory. On a
         * modified dismiss, the note is saved, written through the editor, and stored on the node
         * as coloured spannable text.
         */
        public void showNoteDialog(TopicNode node, int position) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            DiagramPage map = doc.getEditor().getActiveMap();
            if (map == null) return;
            Topic topic = map.getTopicById(node.getNodeId());
            if (topic == null) return;
            NoteItem item = new NoteItem(requireContext());
            item.copyFrom(topic.getNote());
            String directory = MapFileUtils.getMediaDir(doc.getCloudFile());
            NoteEditDialog dialog = NoteEditDialog.newInstance();
            dialog.setNote(item);
            dialog.setMediaPath(directory);
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismiss) {
                    if (!dialog.isTextModified()) {
                        outlineAdapter.refreshItemNotes(position);
                        return;
                    }

                    NoteItem note = dialog.saveNote(doc);

                    doc.getEditor().editNote(map, topic, note);
                    node.setNote(note.toSpannableWithColor(PageManager.getCurrentPage(), 2, AppController.getColorCompat(R.color.fill_color_cccccc)));

                    outlineAdapter.refreshItemNotes(position);
                }
            });
            dialog.show(getParentFragmentManager(), "noteDialog");
        }

        /**
         * Forwards to the editor's groupSelected with the given id and flag.
         */
        public void setTopicEditing(int styleId, boolean enabled) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            doc.getEditor().groupSelected(styleId, enabled);
        }

        public void openSearch() {
            searchViewModel.getResetEvent().setValue(Boolean.TRUE);
        }

        /**
         * Asks for any MIME type from openable sources. The result code is not checked; a missing
         * intent gives null, which the callback ignores.
         */
        public class GetContentContract extends androidx.activity.result.contract.ActivityResultContract<Uri, Uri> {
            @Override
            public Intent createIntent(Context context, Uri input) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                return intent;
            }

            @Override
            public Uri parseResult(int resultCode, Intent intent) {
                if (intent == null) {
                    return null;
                }

                return intent.getData();
            }
        }

        /**
         * Removes an image marker: the editor lookup and detach run on the worker pool, and the
         * row is updated on the UI thread only when the detach succeeds.
         */
        class ShowImageCallback implements DeleteImageDialog.DeleteCallback {

            private final Marker marker;
            private final TopicNode topic;
            private final int position;

            ShowImageCallback(Marker marker, TopicNode topic, int position) {
                this.marker = marker;
                this.topic = topic;
                this.position = position;
            }

            @Override
            public void onDelete() {
                ThreadPools.getWorkerPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundController doc = PageManager.getCurrentPage();
                        if (doc == null) return;
                        DiagramPage page = doc.getEditor().getActiveMap();
                        if (page == null) return;
                        // Missing page, missing node or a node that is not a flag shape ends the
                        // delete silently.
                        Shape entity = page.getNodeById(marker.getMarkerId());
                        if (entity != null && entity.asFlags() != null) {
                            if (doc.getEditor().detachNode(entity.asFlags())) {

                                runOnUiThread(() -> outlineAdapter.setTopicProperty(topic, position, marker));
                            }
                        }
                    }
                });
            }
        }
    }
}
