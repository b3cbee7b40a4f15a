/*
 * Shows the pages of the current document in a list, where the user can open, add, copy, rename,
 * delete and drag pages to reorder them, and undo or redo these edits. Each edit pushes a
 * PageOrderAction onto the document's ActionManager before it changes the page list. Two fields
 * carry the state that the handlers share: selectedPageIndex is the highlighted row, and
 * editingPageIndex is the row whose menu was last opened, or -1 after a page is added. LiveData
 * from StyleViewModel and a LiveDataBus channel push theme, edit mode, undo/redo availability and
 * the result of document actions back into the list. Dragging changes only the list's rows until
 * the gesture ends; the document's page order is changed afterwards in one step.
 */
package app.editor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.common.ToastUtils;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.analytics3.BaseFragment2;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.livedata.BoolPair;
import app.livedata.CountedLabel;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.ui.dialog.PasswordDialog;
import app.ai.route.ImageViewModel;
import app.edit.command.ActionManager;
import app.edit.command.PageOrderAction;
import app.sector.geom.ScreenScale;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every page operation reads the document from PageManager.getCurrentPage() at the moment it runs,
 * and each one returns early when that is null.
 */
public class PageEditFragment extends BaseFragment2 implements View.OnClickListener {
    public PageAdapter pageAdapter;
    public RecyclerView pageRecycler;
    public StyleViewModel pageViewModel;
    public EditText pageNameEdit;
    public AppCompatImageView newPageButton;
    public TextView finishText;
    public AppCompatImageView undoButton;
    public AppCompatImageView redoButton;
    public TextView deleteText;
    public TextView copyText;
    public TextView editText;
    public CardView popupCardView;
    public AppCompatImageView backButton;
    public TextView titleText;
    public AppCompatImageView vipIcon;
    public View contentView;
    public View dividerLine;
    public ConstraintLayout exportUnlockLayout;
    public TextView exportUnlockText;
    public PopupWindow popupWindow;
    public boolean menuDismissed;
    public boolean isEditMode;
    public boolean isDarkMode;
    public int screenWidth;
    public int screenHeight;
    public float density;
    /**
     * Row index that the popup's delete, copy and rename items act on. The row's menu button sets
     * it, and addPage resets it to -1.
     */
    public int editingPageIndex;
    /**
     * Row drawn with the check icon. It is -1 until a selection arrives, and many handlers clamp
     * it into the page range after pages are removed.
     */
    public int selectedPageIndex = -1;
    public ImageViewModel sharedViewModel;

    @Override
    public void initPresenter() {
        // Both view models are scoped to the activity, so this fragment shares their state with
        // the rest of the screen. They must exist before initData registers its observers.
        pageViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    public void initData() {
        // The Integer from getFontSizeLive is used as a page index. Pages that are missing or null
        // are ignored; a valid index becomes the highlighted row.
        pageViewModel.getFontSizeLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer num) {
                BackgroundController currentPage = PageManager.getCurrentPage();
                if (currentPage != null && !currentPage.getPages().isEmpty()) {
                    // List.get throws for an index outside the page list, so the value posted must
                    // be a valid position.
                    DiagramPage diagramPage = currentPage.getPages().get(num.intValue());
                    if (diagramPage == null) {
                        return;
                    }
                    PageEditFragment.this.updateSelection(currentPage, num.intValue());
                }
            }
        });
        // Applied only when the dark theme option is on. True uses the dark colours and false the
        // light ones.
        pageViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                if (!ThemeColors.isDarkModeEnabled()) {
                    return;
                }
                PageEditFragment.this.isDarkMode = bool.booleanValue();
                PageEditFragment.this.dividerLine.setBackgroundColor(PageEditFragment.this.getColorById(bool.booleanValue() ? R.color.fill_color_2b2b2b : R.color.fill_color_f1f1f1));
                PageEditFragment.this.titleText.setBackgroundColor(bool.booleanValue() ? ThemeColors.colorDark : Color.WHITE);
                PageEditFragment.this.titleText.setTextColor(bool.booleanValue() ? Color.WHITE : ThemeColors.colorDark);
                PageEditFragment.this.finishText.setTextColor(bool.booleanValue() ? Color.WHITE : ThemeColors.colorDark);
                PageEditFragment.this.newPageButton.setColorFilter(!bool.booleanValue() ? ThemeColors.colorDark : Color.WHITE);
                PageEditFragment.this.undoButton.setImageResource(bool.booleanValue() ? R.drawable.bg_page_select_undo_dark : R.drawable.bg_page_select_undo);
                PageEditFragment.this.redoButton.setImageResource(bool.booleanValue() ? R.drawable.bg_page_select_redo_dark : R.drawable.bg_page_select_redo);
                PageEditFragment.this.backButton.setColorFilter(bool.booleanValue() ? PageEditFragment.this.getColorById(R.color.fill_color_BCBCBC) : Color.TRANSPARENT);
                PageEditFragment.this.pageNameEdit.setTextColor(bool.booleanValue() ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
                PageEditFragment.this.pageNameEdit.setHintTextColor(bool.booleanValue() ? ThemeColors.colorTabText : ThemeColors.colorSilver);
                PageEditFragment.this.pageRecycler.setBackgroundColor(AppController.getColorCompat(bool.booleanValue() ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
                PageEditFragment.this.vipIcon.setImageResource(PageEditFragment.this.isDarkMode ? R.drawable.vector_export_pdf_vip : R.drawable.vector_export_pdf_vip_dark);
                if (PageEditFragment.this.pageAdapter != null) {
                    PageEditFragment.this.pageAdapter.notifyDataSetChanged();
                }
            }
        });
        pageViewModel.getOpacityLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer num) {
                // An opacity value of 0 turns edit mode on, and any other value turns it off. In
                // edit mode the undo and redo buttons are refreshed from the ActionManager, and
                // outside it they are disabled and the new-page button is hidden.
                PageEditFragment.this.isEditMode = num.intValue() == 0;
                if (PageEditFragment.this.isEditMode) {
                    BackgroundController currentPage = PageManager.getCurrentPage();
                    if (currentPage != null) {
                        ActionManager callback = currentPage.getCallback();
                        // The state is posted through getFileLive, not set on the buttons
                        // directly, so the getFileLive observer below is the only code that
                        // enables or disables them.
                        PageEditFragment.this.pageViewModel.getFileLive().setValue(new BoolPair(callback.canUndo(), callback.canRedo()));
                    }
                    PageEditFragment.this.newPageButton.setVisibility(View.VISIBLE);
                } else {
                    PageEditFragment.this.undoButton.setEnabled(false);
                    PageEditFragment.this.redoButton.setEnabled(false);
                    PageEditFragment.this.newPageButton.setVisibility(View.GONE);
                }
                if (PageEditFragment.this.pageAdapter != null) {
                    PageEditFragment.this.pageAdapter.notifyDataSetChanged();
                }
            }
        });
        pageViewModel.getFileLive().observe(getViewLifecycleOwner(), new Observer<BoolPair>() {
            @Override
            public void onChanged(BoolPair boolPair) {
                // alpha enables undo and beta enables redo, matching the BoolPair(canUndo,
                // canRedo) built by the edit-mode observer.
                PageEditFragment.this.undoButton.setEnabled(boolPair.alpha);
                PageEditFragment.this.redoButton.setEnabled(boolPair.beta);
            }
        });
    }

    @Override
    public void bindEvents() {
        // Document actions, including ones replayed by undo and redo, come back on this channel so
        // that the highlighted row and the open page follow the change.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_act_doc_action", CountedLabel.class)
                .observe(getViewLifecycleOwner(), countedLabel -> handleDocumentAction(countedLabel));
    }

    /**
     * Picks the page to open after a document action. When the name is "Add Document Page" with
     * enabled true, or "Delete Document Page" with enabled false, count is treated as one-based
     * and clamped to the list. Example: count 3 with 5 pages gives index 2, and count 9 gives
     * index 4. When the names are swapped the other way, count is used as a zero-based index with
     * the same clamping. "Move Document Page" re-highlights the editor's current page, and any
     * other name is ignored.
     */
    private void handleDocumentAction(CountedLabel countedLabel) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        if ((countedLabel.name.equals("Add Document Page") && countedLabel.enabled) || (countedLabel.name.equals("Delete Document Page") && !countedLabel.enabled)) {
            // Clamping here keeps scrollToPage's List.get inside the list: a value below zero maps
            // to the first page and a value past the end maps to the last page.
            if (countedLabel.count - 1 < 0 || countedLabel.count - 1 >= currentPage.getPages().size()) {
                if (countedLabel.count - 1 < 0) {
                    this.selectedPageIndex = 0;
                } else {
                    this.selectedPageIndex = currentPage.getPages().size() - 1;
                }
            } else {
                this.selectedPageIndex = countedLabel.count - 1;
            }
            scrollToPage(this.selectedPageIndex, false);
        } else if (!countedLabel.name.equals("Add Document Page") && !countedLabel.name.equals("Delete Document Page")) {
            if (countedLabel.name.equals("Move Document Page")) {
                selectPage(currentPage, currentPage.getEditor().getCurrentPage());
            }
        } else if (countedLabel.count < 0 || countedLabel.count >= currentPage.getPages().size()) {
            if (countedLabel.count < 0) {
                this.selectedPageIndex = 0;
            } else {
                this.selectedPageIndex = currentPage.getPages().size() - 1;
            }
            scrollToPage(this.selectedPageIndex, false);
        } else {
            this.selectedPageIndex = countedLabel.count;
            scrollToPage(this.selectedPageIndex, false);
        }
    }

    /**
     * indexOf returns -1 when the page is not in the list, and updateSelection then leaves the
     * selection unchanged.
     */
    public final void selectPage(BackgroundController mindDocument, DiagramPage diagramPage) {
        updateSelection(mindDocument, mindDocument.getPages().indexOf(diagramPage));
    }

    /**
     * Repaints only the two affected rows. A Boolean payload tells the payload overload of
     * onBindViewHolder to hide or show the check icon without a full rebind. The scroll runs even
     * when the index did not change, so reselecting a page still brings its row into view.
     */
    public final void updateSelection(BackgroundController mindDocument, int newPos) {
        int oldPos = this.selectedPageIndex;
        if (oldPos != newPos) {
            if (oldPos > -1) {
                this.pageAdapter.notifyItemChanged(oldPos, Boolean.FALSE);
            }
            if (newPos > -1) {
                this.pageAdapter.notifyItemChanged(newPos, Boolean.TRUE);
                this.selectedPageIndex = newPos;
            }
        }
        this.pageRecycler.smoothScrollToPosition(this.selectedPageIndex);
    }

    /**
     * Opens the page at newPos in the editor unless it is already the current page. It does not
     * change selectedPageIndex or the list. Each call in this class passes false for
     * needDesSelect, so resetMenu is not reached from here. Callers pass an index that is already
     * inside the page list, because List.get throws otherwise.
     */
    public final void scrollToPage(int newPos, boolean needDesSelect) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        DiagramPage diagramPage = currentPage.getPages().get(newPos);
        if (diagramPage != null && diagramPage != currentPage.getEditor().getCurrentPage()) {
            currentPage.getEditor().openPage(diagramPage, 2);
            if (needDesSelect) {
                sharedViewModel.resetMenu();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The popup is positioned from these values: screenHeight decides whether the menu opens
        // above or below a row, and density converts the dp offsets and sizes to pixels.
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.screenHeight = ScreenUtils.getScreenHeight(context);
        this.density = DensityUtils.getDensity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so it is detached from its old parent
        // first, because a view can have only one parent. setupViews still runs each time and
        // binds a new adapter and new popup content.
        if (this.contentView != null) {
            ViewGroup parent = (ViewGroup) this.contentView.getParent();
            if (parent != null) {
                parent.removeView(this.contentView);
            }
        } else {
            this.contentView = inflater.inflate(R.layout.fragment_page_ope, container, false);
        }
        setupViews();
        return this.contentView;
    }

    /**
     * Looks up the views again and builds a new adapter, popup content and ItemTouchHelper each
     * time, because onCreateView calls this even when it reuses the cached root view.
     */
    public final void setupViews() {
        this.dividerLine = this.contentView.findViewById(R.id.view_line_page);
        this.backButton = (AppCompatImageView) this.contentView.findViewById(R.id.iv_back_to_menu);
        this.titleText = (TextView) this.contentView.findViewById(R.id.tv_page_title);
        this.undoButton = (AppCompatImageView) this.contentView.findViewById(R.id.iv_page_undo);
        this.redoButton = (AppCompatImageView) this.contentView.findViewById(R.id.iv_page_redo);
        this.backButton.setOnClickListener(this);
        this.newPageButton = (AppCompatImageView) this.contentView.findViewById(R.id.iv_page_new);
        this.finishText = (TextView) this.contentView.findViewById(R.id.tv_page_finish);
        this.pageRecycler = (RecyclerView) this.contentView.findViewById(R.id.recycleview_page_edit);
        // Nested scrolling is turned off so the list does not pass its scroll on to a scrolling
        // parent.
        this.pageRecycler.setNestedScrollingEnabled(false);
        this.pageNameEdit = (EditText) this.contentView.findViewById(R.id.et_page_edit);
        this.exportUnlockLayout = (ConstraintLayout) this.contentView.findViewById(R.id.constraint_export_to_unlock);
        this.vipIcon = (AppCompatImageView) this.contentView.findViewById(R.id.iv_export_to_unlock_bg);
        this.exportUnlockText = (TextView) this.contentView.findViewById(R.id.tv_export_to_unlock);
        this.exportUnlockText.setOnClickListener(this);
        this.pageAdapter = new PageAdapter();
        this.pageRecycler.setAdapter(this.pageAdapter);
        this.pageRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        this.newPageButton.setOnClickListener(this);
        this.finishText.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        initPopupMenu();
        PageTouchCallback pageTouchCallback = new PageTouchCallback(this.pageAdapter);
        // This flag feeds isItemViewSwipeEnabled, not long-press dragging, so passing false turns
        // swipe-to-delete off. Dragging still uses the base class default.
        pageTouchCallback.setLongPressEnabled(false);
        new ItemTouchHelper(pageTouchCallback).attachToRecyclerView(this.pageRecycler);
        // After the view is recreated, the list scrolls back to the remembered selection, but only
        // when that index is still a valid row.
        if (this.selectedPageIndex > -1 && this.selectedPageIndex < this.pageAdapter.getItemCount()) {
            this.pageRecycler.smoothScrollToPosition(this.selectedPageIndex);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initPopupMenu() {
        // The menu's content is inflated with contentView as the parent for layout parameters only
        // (attach is false). It is then placed into the single PopupWindow.
        View popupView = LayoutInflater.from(requireContext()).inflate(R.layout.popup_page_menu, (ViewGroup) this.contentView, false);
        this.deleteText = (TextView) popupView.findViewById(R.id.tv_page_delete);
        this.copyText = (TextView) popupView.findViewById(R.id.tv_page_copy);
        this.editText = (TextView) popupView.findViewById(R.id.tv_page_edit);
        this.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                BackgroundController currentPage = PageManager.getCurrentPage();
                // A page is deleted only when at least one other page remains. With a single page
                // the click does nothing, and the row menu also hides this item in that case.
                if (currentPage != null && currentPage.getPages().size() > 1) {
                    showDeleteConfirm();
                    // The menu closes after the dialog is shown. editingPageIndex keeps the row to
                    // delete for the dialog's confirm handler.
                    PageEditFragment.this.popupWindow.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                BackgroundController doc = PageManager.getCurrentPage();
                if (doc != null && doc.getCallback() != null) {
                    // An index past the end of the list stops the copy here. Anything else falls
                    // through to the copy.
                    if (PageEditFragment.this.editingPageIndex > doc.getPages().size()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // Once the document has two or more pages, copying goes on only when
                    // isVipRequired returns true. This is the same limit the new-page button uses.
                    if (doc.getPages().size() >= 2 && !isVipRequired()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // The undo action is recorded before the list changes, with the slot the copy
                    // will take. Example: copying row 1 of a three-page document inserts at index
                    // 2, leaving four pages with row 2 selected and opened.
                    PageOrderAction action = new PageOrderAction(doc, "Add Document Page", PageEditFragment.this.editingPageIndex + 1);
                    doc.getCallback().push(action);
                    DiagramPage diagramPage = PageManager.createBackupPage(doc, doc.getPages().get(PageEditFragment.this.editingPageIndex).getName());
                    // The new page takes its content from the source page. Its layout is
                    // recomputed and its view transform reset before it is inserted into the list.
                    diagramPage.copyFrom((Shape) doc.getPages().get(PageEditFragment.this.editingPageIndex), 39);
                    MapLayoutHelper.relayoutMap(diagramPage);
                    diagramPage.refreshLayout();
                    diagramPage.setViewTransform(PageEditFragment.this.density, -ScreenUtils.getRealScreenWidth(requireContext()) * 0.5f, -ScreenUtils.getScreenWidth(requireContext()) * 0.5f);
                    doc.getPages().add(PageEditFragment.this.editingPageIndex + 1, diagramPage);
                    PageEditFragment.this.selectedPageIndex = PageEditFragment.this.editingPageIndex + 1;
                    scrollToPage(PageEditFragment.this.selectedPageIndex, false);
                    PageEditFragment.this.pageAdapter.notifyDataSetChanged();
                    PageEditFragment.this.popupWindow.dismiss();
                    AnalyticsReporter.reportCanvasEdit("app_createpage_edit");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                BackgroundController doc = PageManager.getCurrentPage();
                // isFastClick filters out repeated taps. The current name fills the dialog, or an
                // empty string when the index is outside the list. Type 1 routes the confirm
                // handler to renamePage.
                if (doc != null && !TimeUtils.isFastClick()) {
                    String name = PageEditFragment.this.editingPageIndex < doc.getPages().size()
                            ? doc.getPages().get(PageEditFragment.this.editingPageIndex).getName() : "";
                    showRenameDialog(1, name);
                    PageEditFragment.this.popupWindow.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The PopupWindow is created only once and reused when the view is recreated. Only its
        // content view, size and colours are set again below.
        if (this.popupWindow == null) {
            this.popupWindow = new PopupWindow();
            this.popupWindow.setTouchable(true);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.alpha_none);
            this.popupWindow.setBackgroundDrawable(drawable);
            // Returning false leaves every touch to the popup's normal handling.
            this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        this.popupWindow.setContentView(popupView);
        // The popup is 90dp by 150dp. The row menu shrinks it to 100dp when the delete item is
        // hidden.
        this.popupWindow.setWidth((int) (this.density * 90.0f));
        this.popupWindow.setHeight((int) (this.density * 150.0f));
        if (ThemeColors.isDarkModeEnabled()) {
            this.popupCardView = (CardView) popupView.findViewById(R.id.card_page_menu);
            this.popupCardView.setCardBackgroundColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorDeepGray : ThemeColors.colorSurfaceWhite);
            this.deleteText.setTextColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorTabText : ThemeColors.colorDark);
            this.editText.setTextColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorTabText : ThemeColors.colorDark);
            this.copyText.setTextColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorTabText : ThemeColors.colorDark);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == this.newPageButton.getId()) {
            BackgroundController pageList = PageManager.getCurrentPage();
            // The new-page button does nothing without a document. With two or more pages it also
            // needs isVipRequired to return true. Type 2 makes the dialog confirm through addPage,
            // and the dialog is pre-filled with a generated name.
            if (pageList == null || (pageList.getPages().size() >= 2 && !isVipRequired())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String name = PageManager.generatePageName(getActivity(), pageList);
            showRenameDialog(2, name);
        } else if (v.getId() == this.finishText.getId()) {
            // Leaves inline name editing: the list and the new-page button are shown again and the
            // EditText is hidden, before the name is checked.
            this.newPageButton.setVisibility(View.VISIBLE);
            this.pageRecycler.setVisibility(View.VISIBLE);
            this.pageNameEdit.setVisibility(View.GONE);
            this.finishText.setVisibility(View.INVISIBLE);
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // When no row is being edited, a non-empty name only refreshes the list. Nothing in
            // the document changes.
            if (this.editingPageIndex < 0) {
                hidePageNameKeyboard();
                if (TextUtils.isEmpty(this.pageNameEdit.getText().toString())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                this.pageAdapter.notifyDataSetChanged();
            } else {
                hidePageNameKeyboard();
                String name2 = this.pageNameEdit.getText().toString();
                if (TextUtils.isEmpty(name2)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                DiagramPage diagramPage = doc.getPages().get(this.editingPageIndex);
                // An unchanged name does nothing. The checks below run in a fixed order and the
                // first failure shows its toast. Unlike renamePage, this path does not compare the
                // name with the other pages.
                if (diagramPage.getName().equals(name2)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (TextUtil.isOnlyDots(name2)) {
                    ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_cannot_pagename_dot), false);
                } else if (TextUtil.containsIllegalFileChars(name2)) {
                    ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_no_has_especially), false);
                } else if (TextUtil.containsControlChars(name2)) {
                    ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_cannot_name_emoji), false);
                } else if (name2.length() > 80) {
                    ToastUtils.showLongToast(getContext(), AppController.getLocalizedString(R.string.tip_too_long_page_name), false);
                } else {
                    // The rename is recorded on the undo stack before setName, so undo can restore
                    // the old name.
                    PageOrderAction a = new PageOrderAction(doc, "Edit Document Page");
                    doc.getCallback().push(a);
                    diagramPage.setName(name2);
                    this.pageAdapter.notifyDataSetChanged();
                }
            }
        } else if (v.getId() == this.undoButton.getId()) {
            BackgroundController doc2 = PageManager.getCurrentPage();
            if (doc2 != null && doc2.getCallback() != null) {
                // Undo and redo can add, remove or reorder pages, so the whole list is redrawn,
                // not just single rows.
                doc2.getCallback().undo();
                if (this.pageAdapter != null) {
                    this.pageAdapter.notifyDataSetChanged();
                }
            }
        } else if (v.getId() == this.redoButton.getId()) {
            BackgroundController doc3 = PageManager.getCurrentPage();
            if (doc3 != null && doc3.getCallback() != null) {
                doc3.getCallback().redo();
                if (this.pageAdapter != null) {
                    this.pageAdapter.notifyDataSetChanged();
                }
            }
        } else if (v.getId() == this.exportUnlockText.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【编辑页面】开通VIP，添加更多页面");
            popupHelper.startFeatureLimitActivity(requireContext(), "", "App-【编辑页面】开通VIP，添加更多页面", "");
        } else if (v.getId() == this.backButton.getId()) {
            // Hands navigation back through the shared view model.
            this.sharedViewModel.navigateTo(0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns exactly what checkAndShowUpgrade returns for feature 29. Callers allow adding or
     * copying past two pages only when it is true.
     */
    public final boolean isVipRequired() {
        if (VipLimitChecker.checkAndShowUpgrade(29, requireActivity().getSupportFragmentManager())) {
            return true;
        }
        return false;
    }

    public final void hidePageNameKeyboard() {
        // "input_method" is the input method service name, so this closes the soft keyboard
        // attached to the page-name field's window.
        InputMethodManager imm2 = (InputMethodManager) requireContext().getSystemService("input_method");
        if (imm2 != null && this.pageNameEdit != null) {
            imm2.hideSoftInputFromWindow(this.pageNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the name dialog. Type 1 renames the page at editingPageIndex and type 2 adds a new
     * page. The dialog closes only when the matching method returns true, so a rejected name
     * leaves it open for correction. While the dialog is up, the new-page button stays disabled so
     * a second dialog cannot be opened; it is enabled again on dismiss.
     */
    public final void showRenameDialog(final int type, String name) {
        final NewFolderDialog dialog = NewFolderDialog.newInstance(name, type);
        dialog.setListener(new NewFolderDialog.NewFolderListener() {
            @Override
            public void onDismiss() {
                PageEditFragment.this.newPageButton.setEnabled(true);
            }

            @Override
            public void onConfirm(String inputName, String oldName) {
                boolean dismiss = false;
                if (type == 1) {
                    dismiss = PageEditFragment.this.renamePage(inputName, oldName);
                } else if (type == 2) {
                    dismiss = PageEditFragment.this.addPage(inputName, oldName);
                }
                if (dismiss) {
                    dialog.dismiss();
                }
            }
        });
        this.newPageButton.setEnabled(false);
        dialog.show(getChildFragmentManager(), "renamePageFragment");
    }

    public final void showDeleteConfirm() {
        final BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            return;
        }
        Object[] pName = new Object[1];
        // The page name is inserted into the localized confirmation text. It is null when
        // editingPageIndex is past the end of the list.
        pName[0] = this.editingPageIndex < doc.getPages().size() ? doc.getPages().get(this.editingPageIndex).getName() : null;
        final String txt = AppController.getLocalizedString(R.string.tip_delete_page, pName);
        PasswordDialog dialog = PasswordDialog.newInstance(2);
        dialog.setTitleText(txt);
        dialog.setConfirmText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Deleting the selected row records a "Delete Document Page" action and moves the
                // selection to the page before the editor's current page. Deleting any other row
                // records an edit and moves the selection down by one if the removed row came
                // before it. Example with four pages and row 2 selected: deleting row 2 selects 1,
                // deleting row 0 selects 1, and deleting row 3 keeps 2.
                boolean delCurPage = PageEditFragment.this.editingPageIndex == PageEditFragment.this.selectedPageIndex;
                PageOrderAction pageOrderAction;
                if (delCurPage) {
                    pageOrderAction = new PageOrderAction(doc, "Delete Document Page", PageEditFragment.this.selectedPageIndex);
                    // indexOf runs before the removal, so it is the current page's position in the
                    // list that still holds it.
                    PageEditFragment.this.selectedPageIndex = doc.getPages().indexOf(doc.getEditor().getCurrentPage()) - 1;
                } else {
                    pageOrderAction = new PageOrderAction(doc, "Edit Document Page");
                    if (PageEditFragment.this.editingPageIndex < PageEditFragment.this.selectedPageIndex) {
                        PageEditFragment.this.selectedPageIndex--;
                    }
                }
                doc.getCallback().push(pageOrderAction);
                doc.getPages().remove(PageEditFragment.this.editingPageIndex);
                // Clamps the result. Deleting row 0 while it is selected gives -1, which becomes
                // 0. An index left past the new end becomes the last page.
                if (PageEditFragment.this.selectedPageIndex < 0) {
                    PageEditFragment.this.selectedPageIndex = 0;
                } else if (PageEditFragment.this.selectedPageIndex >= doc.getPages().size()) {
                    PageEditFragment.this.selectedPageIndex = doc.getPages().size() - 1;
                }
                PageEditFragment.this.popupWindow.dismiss();
                PageEditFragment.this.menuDismissed = true;
                if (PageEditFragment.this.pageAdapter != null) {
                    PageEditFragment.this.pageAdapter.notifyDataSetChanged();
                }
                // The editor opens another page only when the page it showed was removed.
                // Otherwise the list redraw above is enough.
                if (delCurPage) {
                    PageEditFragment.this.scrollToPage(PageEditFragment.this.selectedPageIndex, false);
                }
                AnalyticsReporter.reportCanvasEdit("app_createpage_edit");
            }
        });
        dialog.show(getChildFragmentManager(), "tipDetermineFragment");
    }

    /**
     * Checks the name in this order: empty, already used by a page, only dots, illegal file
     * characters, control characters, then longer than 80 characters. The first failure shows a
     * toast and returns false so the dialog stays open. On success it inserts the page right after
     * the editor's current page, opens it and returns true. otherName is not read.
     */
    public final boolean addPage(String inputName, String otherName) {
        hidePageNameKeyboard();
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            return false;
        }
        String pageName = inputName;
        if (TextUtils.isEmpty(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_notnull_pagename), false);
            return false;
        } else if (PageManager.hasPageName(doc, pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_exist_pagename), false);
            return false;
        } else if (TextUtil.isOnlyDots(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_cannot_pagename_dot), false);
            return false;
        } else if (TextUtil.containsIllegalFileChars(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_no_has_especially), false);
            return false;
        } else if (TextUtil.containsControlChars(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_cannot_name_emoji), false);
            return false;
        } else if (pageName.length() > 80) {
            ToastUtils.showLongToast(getContext(), AppController.getLocalizedString(R.string.tip_too_long_page_name), false);
            return false;
        } else {
            // editingPageIndex is set to -1 so that a later finish or rename sees no row being
            // edited.
            this.editingPageIndex = -1;
            // The new page goes right after the page currently open in the editor
            int newPageIndex = doc.getPages().indexOf(doc.getEditor().getCurrentPage()) + 1;
            PageOrderAction a = new PageOrderAction(doc, "Add Document Page", newPageIndex);
            doc.getCallback().push(a);
            // A per-document preference, defaulting to 0, is passed unchanged to the editor as the
            // theme strategy for the new page.
            int strategy = ((Integer) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_new_page_apply_theme", 0)).intValue();
            doc.getEditor().addPage(pageName, strategy, newPageIndex, false);
            scrollToPage(newPageIndex, false);
            // The scroll is guarded because the list may not yet report the new row in
            // getItemCount.
            if (newPageIndex < this.pageAdapter.getItemCount()) {
                this.pageRecycler.smoothScrollToPosition(newPageIndex);
            }
            AnalyticsReporter.reportCanvasEdit("app_createpage_edit");
            return true;
        }
    }

    /**
     * With no row being edited, the method only refreshes and returns true, which closes the
     * dialog without renaming. Otherwise it applies the same checks as addPage, except that input
     * equal to other, the dialog's original name, is rejected with the same "name exists" toast.
     */
    public final boolean renamePage(String input, String other) {
        if (this.editingPageIndex < 0) {
            hidePageNameKeyboard();
            this.pageAdapter.notifyDataSetChanged();
            return true;
        }
        hidePageNameKeyboard();
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            return false;
        }
        String pageName = input;
        if (TextUtils.isEmpty(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_notnull_pagename), false);
            return false;
        } else if (pageName.equals(other) || PageManager.hasPageName(doc, pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_exist_pagename), false);
            return false;
        } else if (TextUtil.isOnlyDots(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_cannot_pagename_dot), false);
            return false;
        } else if (TextUtil.containsIllegalFileChars(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_no_has_especially), false);
            return false;
        } else if (TextUtil.containsControlChars(pageName)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_cannot_name_emoji), false);
            return false;
        } else if (pageName.length() > 80) {
            ToastUtils.showLongToast(getContext(), AppController.getLocalizedString(R.string.tip_too_long_page_name), false);
            return false;
        } else {
            PageOrderAction a = new PageOrderAction(doc, "Edit Document Page");
            doc.getCallback().push(a);
            doc.getPages().get(this.editingPageIndex).setName(pageName);
            this.pageAdapter.notifyDataSetChanged();
            AnalyticsReporter.reportCanvasEdit("app_createpage_edit");
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 8 is View.GONE and 0 is View.VISIBLE: the unlock banner is hidden whenever the stored
        // subscription value is above zero.
        int subscription = ((Integer) PrefsUtils.getDefaultValue(getContext(), "subscription", 0)).intValue();
        this.exportUnlockLayout.setVisibility(subscription > 0 ? 8 : 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is anchored to rows of the view being destroyed, so it is closed here rather
        // than left showing. The window itself is kept for the next onCreateView.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * Turns touch gestures on list rows into PageDragListener calls. The adapter is passed in as
     * the listener.
     */
    public class PageTouchCallback extends ItemTouchHelper.Callback {
        /**
         * The name says long press, but the flag only controls isItemViewSwipeEnabled.
         */
        public boolean isLongPressEnabled = true;
        public final PageDragListener dragListener;

        public PageTouchCallback(PageDragListener listener) {
            this.dragListener = listener;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return super.isLongPressDragEnabled();
        }

        public void setLongPressEnabled(boolean enabled) {
            this.isLongPressEnabled = enabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return this.isLongPressEnabled;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag up/down, swipe left
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves are accepted only in edit mode. Returning false makes ItemTouchHelper leave
            // the row in place, and nothing is recorded.
            if (PageEditFragment.this.isEditMode) {
                if (this.dragListener != null) {
                    // Layout positions are the rows' positions on screen, which already include
                    // earlier moves in the same drag.
                    this.dragListener.onItemMoved(viewHolder.getLayoutPosition(), target.getLayoutPosition());
                }
                return true;
            }
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (this.dragListener != null) {
                this.dragListener.onItemSwiped(viewHolder.getLayoutPosition());
            }
        }

        /**
         * ItemTouchHelper calls this once a drag or swipe ends. onDragFinished then commits any
         * recorded moves and resets the drag state.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (this.dragListener != null) {
                this.dragListener.onDragFinished();
            }
        }
    }

    /**
     * Rows mirror the current document's page list on each bind. During a drag only the rows move,
     * through notifyItemMoved, while each step is recorded in fromPositions and toPositions. The
     * document's page list is reordered once, in onDragFinished. startPosition and endPosition are
     * the first source and the last target of the gesture.
     */
    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> implements PageDragListener {
        public boolean isFirstMove = true;
        public int startPosition;
        public int endPosition;
        public List<Integer> fromPositions = new ArrayList<>();
        public List<Integer> toPositions = new ArrayList<>();

        @Override
        public int getItemCount() {
            BackgroundController page = PageManager.getCurrentPage();
            if (page == null) {
                return 0;
            }
            return page.getPages().size();
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            // Selection, name, menu visibility and colours are all reset on every bind, so a
            // recycled row never keeps another page's state.
            if (position == PageEditFragment.this.selectedPageIndex) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.pageNameText.setText(PageManager.getCurrentPage().getPages().get(position).getName());
            // The per-row menu button is shown only in edit mode.
            holder.menuButton.setVisibility(PageEditFragment.this.isEditMode ? View.VISIBLE : View.GONE);
            if (ThemeColors.isDarkModeEnabled()) {
                if (position == PageEditFragment.this.selectedPageIndex) {
                    holder.pageNameText.setTextColor(PageEditFragment.this.getColorById(R.color.fill_color_default));
                } else {
                    holder.pageNameText.setTextColor(PageEditFragment.this.getColorById(PageEditFragment.this.isDarkMode ? R.color.white_alpha_70 : R.color.fill_color_333333));
                }
                holder.menuButton.setColorFilter(PageEditFragment.this.getColorById(R.color.fill_color_C4C4C4));
                holder.lineView.setBackgroundColor(PageEditFragment.this.getColorById(PageEditFragment.this.isDarkMode ? R.color.fill_color_2b2b2b : R.color.fill_color_f1f1f1));
            }
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position, List<Object> payloads) {
            // The holder's layout position is used instead of the position argument. An empty
            // payload list falls back to a full bind through the base class. A Boolean payload
            // from updateSelection only switches the check icon and name colour. Other payload
            // types change nothing.
            int pos = holder.getLayoutPosition();
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, pos, payloads);
            } else if (payloads.get(0) instanceof Boolean) {
                boolean isChange = ((Boolean) payloads.get(0)).booleanValue();
                holder.checkIcon.setVisibility(isChange ? View.VISIBLE : View.INVISIBLE);
                holder.pageNameText.setText(PageManager.getCurrentPage().getPages().get(pos).getName());
                if (ThemeColors.isDarkModeEnabled()) {
                    if (isChange) {
                        holder.pageNameText.setTextColor(PageEditFragment.this.getColorById(R.color.fill_color_default));
                    } else {
                        holder.pageNameText.setTextColor(PageEditFragment.this.getColorById(PageEditFragment.this.isDarkMode ? R.color.white_alpha_70 : R.color.fill_color_333333));
                    }
                } else {
                    // With the dark theme option off, the check icon is tinted with the dark
                    // colour instead of the name colour changing.
                    holder.checkIcon.setColorFilter(ThemeColors.colorDark);
                }
            }
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_dialog, parent, false);
            return new PageViewHolder(view);
        }

        public class PageViewHolder extends RecyclerView.ViewHolder {
            public TextView pageNameText;
            public ImageView menuButton;
            public View lineView;
            public ImageView checkIcon;

            public PageViewHolder(View itemView) {
                super(itemView);
                this.pageNameText = (TextView) itemView.findViewById(R.id.tv_page_name);
                this.menuButton = (ImageView) itemView.findViewById(R.id.iv_page_menu);
                this.lineView = itemView.findViewById(R.id.view_page_line);
                this.checkIcon = (ImageView) itemView.findViewById(R.id.iv_page_check);
                // Adds 17dp of padding on every side of the menu icon, scaled by density.
                this.menuButton.setPadding((int) (PageEditFragment.this.density * 17.0f), (int) (PageEditFragment.this.density * 17.0f), (int) (PageEditFragment.this.density * 17.0f), (int) (PageEditFragment.this.density * 17.0f));
                this.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        BackgroundController doc = PageManager.getCurrentPage();
                        if (doc == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        int pos1 = getLayoutPosition();
                        // Hides the delete item when the document has a single page and shrinks
                        // the popup from 150dp to 100dp so no empty space is left.
                        if (doc.getPages().size() <= 1) {
                            PageEditFragment.this.deleteText.setVisibility(View.GONE);
                            PageEditFragment.this.popupWindow.setHeight((int) (PageEditFragment.this.density * 100.0f));
                        } else {
                            PageEditFragment.this.deleteText.setVisibility(View.VISIBLE);
                            PageEditFragment.this.popupWindow.setHeight((int) (PageEditFragment.this.density * 150.0f));
                        }
                        if (ThemeColors.isDarkModeEnabled()) {
                            PageEditFragment.this.popupCardView.setCardBackgroundColor(PageEditFragment.this.isDarkMode ? ThemeColors.colorDeepGray : ThemeColors.colorSurfaceWhite);
                            PageEditFragment.this.deleteText.setTextColor(PageEditFragment.this.isDarkMode ? Color.WHITE : ThemeColors.colorDark);
                            PageEditFragment.this.editText.setTextColor(PageEditFragment.this.isDarkMode ? Color.WHITE : ThemeColors.colorDark);
                            PageEditFragment.this.copyText.setTextColor(PageEditFragment.this.isDarkMode ? Color.WHITE : ThemeColors.colorDark);
                        }
                        // The popup items read this index later, so it must be set before the menu
                        // is shown.
                        PageEditFragment.this.editingPageIndex = pos1;
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        // Open the menu above the item when there is too little room below it
                        if (PageEditFragment.this.screenHeight - location[1] < PageEditFragment.this.density * 100.0f) {
                            PageEditFragment.this.popupWindow.showAsDropDown(v, (int) (PageEditFragment.this.density * -80.0f), (int) (-v.getHeight() - ScreenScale.getDensity() * 100.0f));
                        } else {
                            PageEditFragment.this.popupWindow.showAsDropDown(v, (int) (PageEditFragment.this.density * -80.0f), -menuButton.getHeight());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                this.pageNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Repeated taps and taps on the row that is already selected are ignored.
                        // Any other tap opens that page in the editor.
                        if (TimeUtils.isFastClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        int pos = getLayoutPosition();
                        if (PageEditFragment.this.selectedPageIndex == pos) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        PageEditFragment.this.scrollToPage(getLayoutPosition(), false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        /**
         * Commits a finished drag. The moves are recorded first as "Move Document Page" when the
         * drag started or ended on the selected row, and as an edit otherwise. Then each recorded
         * pair is replayed in order as a swap. Example: dragging A in [A,B,C] two places down
         * records (0,1) and (1,2), giving [B,A,C] and then [B,C,A]. A drag that ends where it
         * started pushes nothing, but the recorded lists are still cleared.
         */
        @Override
        public void onDragFinished() {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) {
                return;
            }
            if (this.startPosition != this.endPosition) {
                PageOrderAction a = (this.startPosition == PageEditFragment.this.selectedPageIndex || this.endPosition == PageEditFragment.this.selectedPageIndex) ? new PageOrderAction(doc, "Move Document Page", PageEditFragment.this.selectedPageIndex, this.startPosition, this.endPosition) : new PageOrderAction(doc, "Edit Document Page");
                doc.getCallback().push(a);
                // Apply the moves recorded while dragging to the document's page list
                for (int idx = 0; idx < this.fromPositions.size(); idx++) {
                    Collections.swap(doc.getPages(), this.fromPositions.get(idx).intValue(), this.toPositions.get(idx).intValue());
                }
                // Setting both ends to -1 keeps a later swipe, whose clearView also calls here,
                // from committing this drag again.
                this.startPosition = -1;
                this.endPosition = -1;
                // Pages have moved, so the selection is found again from the editor's current page
                // instead of being shifted by hand.
                PageEditFragment.this.selectedPageIndex = doc.getPages().indexOf(doc.getEditor().getCurrentPage());
                notifyDataSetChanged();
            }
            this.fromPositions.clear();
            this.toPositions.clear();
            this.isFirstMove = true;
        }

        /**
         * Removes the swiped page, shifting the selection the same way the delete dialog does.
         * Unlike that dialog, any index left out of range resets to 0, and the editor is not asked
         * to open another page.
         */
        @Override
        public void onItemSwiped(int posIndex) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) {
                return;
            }
            PageOrderAction a;
            if (posIndex == PageEditFragment.this.selectedPageIndex) {
                a = new PageOrderAction(doc, "Delete Document Page", PageEditFragment.this.selectedPageIndex);
                PageEditFragment.this.selectedPageIndex = doc.getPages().indexOf(doc.getEditor().getCurrentPage()) - 1;
            } else {
                a = new PageOrderAction(doc, "Edit Document Page");
                if (posIndex < PageEditFragment.this.selectedPageIndex) {
                    PageEditFragment.this.selectedPageIndex--;
                }
            }
            doc.getCallback().push(a);
            doc.getPages().remove(posIndex);
            if (PageEditFragment.this.selectedPageIndex < 0 || PageEditFragment.this.selectedPageIndex >= doc.getPages().size()) {
                PageEditFragment.this.selectedPageIndex = 0;
            }
            notifyDataSetChanged();
        }

        /**
         * Only the first call of a gesture sets startPosition, and every call moves endPosition.
         * Each step is appended so onDragFinished can replay the steps in the same order.
         */
        @Override
        public void onItemMoved(int selfPos, int otherPos) {
            if (this.isFirstMove) {
                this.startPosition = selfPos;
                this.isFirstMove = false;
            }
            this.endPosition = otherPos;
            this.fromPositions.add(Integer.valueOf(selfPos));
            this.toPositions.add(Integer.valueOf(otherPos));
            notifyItemMoved(selfPos, otherPos);
        }
    }

    /**
     * The adapter implements this and the touch callback calls it: a move for each drag step, a
     * swipe with the removed row, and a finish when the gesture ends.
     */
    public interface PageDragListener {
        void onDragFinished();

        void onItemSwiped(int i);

        void onItemMoved(int i, int i2);
    }
}
