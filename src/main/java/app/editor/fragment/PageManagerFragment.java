/*
 * Shows the open document's pages as a list and lets the user open, add, copy, rename, delete,
 * drag-reorder and swipe away pages, and undo or redo those edits. Each edit pushes a
 * PageOrderAction onto the document's ActionManager before it changes the page list, then
 * refreshes the adapter. Two indexes are shared: currentIndex is the highlighted row and
 * selectedIndex is the row whose popup menu was opened, with -1 meaning the add path. Updates
 * arrive from two LiveDataBus channels and from the activity-scoped StyleViewModel. initPresenter
 * must run before initData, because initData observes the view model it creates.
 */
package app.editor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.common.ToastUtils;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.edit.command.ActionManager;
import app.edit.command.PageOrderAction;
import app.livedata.BoolPair;
import app.livedata.CountedLabel;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ai.route.ImageViewModel;
import app.sector.geom.ScreenScale;
import app.theme.ThemeColors;
import app.ui.binding.PopupPageMenuBinding;
import app.ui.binding.TabletPageOpeBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageManagerFragment extends BaseFragment2 implements View.OnClickListener {
    public PopupWindow popupWindow;
    public TabletPageOpeBinding binding;
    public PageAdapter adapter;
    /**
     * Highlighted row, checked against each row's layout position when binding. It starts at -1,
     * which means no row is marked and no scroll happens.
     */
    public int currentIndex = -1;
    /**
     * Row whose popup menu was opened last; rename, copy and delete act on it. addPage sets it to
     * -1, which sends renamePage and the finish button down their add branches.
     */
    public int selectedIndex;
    /**
     * Screen size in pixels, cached in onAttach and used to decide whether the popup menu fits
     * below a row.
     */
    public int screenHeight;
    public int screenWidth;
    public PopupPageMenuBinding popupBinding;
    /**
     * Pixels per dp, used to scale the popup size, its offsets and the row menu padding.
     */
    public float density;
    /**
     * isDarkMode follows the visible live data, but only while the app's dark mode is enabled.
     * isEditable is true while the opacity live data holds 0; it shows row menus and the add
     * button and allows drag moves.
     */
    public boolean isDarkMode, isEditable;
    public StyleViewModel viewModel;
    public boolean pageChanged;
    /**
     * Activity-scoped model used to reset the menu when a page opens and to go back.
     */
    public ImageViewModel sharedViewModel;

    /**
     * Moves the highlight after an add, delete or move. For an enabled add or a disabled delete,
     * count is read as one-based; otherwise it is read as zero-based. Both cases clamp to the page
     * list.
     */
    private void onDocumentAction(CountedLabel countedLabel) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        if ((countedLabel.name.equals("Add Document Page") && countedLabel.enabled) || (countedLabel.name.equals("Delete Document Page") && !countedLabel.enabled)) {
            // One-based case: with 4 pages, count 3 gives index 2, count 0 gives 0, and count 9
            // gives the last index, 3.
            if (countedLabel.count - 1 >= 0 && countedLabel.count - 1 < doc.getPages().size()) {
                currentIndex = countedLabel.count - 1;
            } else if (countedLabel.count - 1 < 0) {
                currentIndex = 0;
            } else {
                currentIndex = doc.getPages().size() - 1;
            }
            // Opens the page at the new index in the editor if it is not already open.
            selectPage(currentIndex, false);
        } else if (countedLabel.name.equals("Add Document Page") || countedLabel.name.equals("Delete Document Page")) {
            // Zero-based case: with 4 pages, count 2 gives index 2, count -1 gives 0, and count 6
            // gives 3.
            if (countedLabel.count >= 0 && countedLabel.count < doc.getPages().size()) {
                currentIndex = countedLabel.count;
            } else if (countedLabel.count < 0) {
                currentIndex = 0;
            } else {
                currentIndex = doc.getPages().size() - 1;
            }
            selectPage(currentIndex, false);
        } else if (countedLabel.name.equals("Move Document Page")) {
            // A move only re-marks the row of the page the editor already has open; no page is
            // opened.
            moveToPage(doc,doc.getEditor().getCurrentPage());
        }
    }


    /**
     * The index sent on the bus is ignored, and every row is rebound so the check mark and titles
     * match the document.
     */
    private void onActivePageChanged(Integer i) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Both observers are tied to the view lifecycle, so they stop delivering once the view is
     * destroyed.
     */
    @Override
    public void bindEvents() {
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_page_change", Integer.class).observe(getViewLifecycleOwner(), this::onActivePageChanged);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_act_doc_action", CountedLabel.class).observe(getViewLifecycleOwner(), this::onDocumentAction);
    }

    /**
     * Validates the name in a fixed order: empty, already used, only dots, illegal file
     * characters, control characters, then more than 80 characters. Each failure shows a toast and
     * returns false, which keeps the name dialog open.
     */
    public final boolean addPage(String name, String path) {
        hidePageNameKeyboard();
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return false;
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_notnull_pagename), false);
            return false;
        }
        boolean hasPage = PageManager.hasPageName(doc, name);
        if (hasPage) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_exist_pagename), false);
            return false;
        }
        if (TextUtil.isOnlyDots(name)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_cannot_pagename_dot), false);
            return false;
        }
        if (TextUtil.containsIllegalFileChars(name)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_no_has_especially), false);
            return false;
        }
        if (TextUtil.containsControlChars(name)) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_cannot_name_emoji), false);
            return false;
        }
        if (name.length() > 80) {
            ToastUtils.showLongToast(getContext(), AppController.getLocalizedString(R.string.tip_too_long_page_name), false);
            return false;
        }
        // Switches the fragment into add mode for renamePage and the finish button.
        selectedIndex = -1;
        // The new page goes right after the editor's open page: if that page is at 2, the new one
        // is inserted at 3. If the open page is not in the list, indexOf returns -1 and the page
        // goes to index 0.
        int index = doc.getPages().indexOf(doc.getEditor().getCurrentPage()) + 1;
        // The undo action is pushed before the editor inserts the page, the same order every edit
        // here uses.
        PageOrderAction pageOrder = new PageOrderAction(doc, "Add Document Page", index);
        doc.getCallback().push(pageOrder);
        // Stored preference, default 0, handed to the editor to choose how the new page takes a
        // theme.
        int pageApply = (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_new_page_apply_theme", 0);
        doc.getEditor().addPage(name, pageApply, index, false);
        // Opens the new page and moves the highlight to it.
        selectPage(index, false);
        // The scroll runs only when the index is within the adapter's row count.
        if (index < adapter.getItemCount()) {
            binding.recycleviewPageEdit.smoothScrollToPosition(index);
        }
        return true;
    }

    /**
     * Gesture callbacks that PageDragCallback forwards and PageAdapter implements.
     */
    public interface PageDragListener {
        void onDragFinished();

        void onItemSwiped(int i);

        void onItemMoved(int from, int to);
    }


    /**
     * Returns true when the subscription preference equals 1 or when the document has fewer than 2
     * pages. Otherwise it shows the upgrade prompt with code 29 and returns false. The callers
     * here check it only once the document has 2 or more pages.
     */
    public final boolean canAddPage() {
        int vipTypes = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        if (vipTypes == 1) {
            return true;
        }
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc.getPages().size() < 2) {
            return true;
        }
        VipLimitChecker.checkAndShowUpgrade(29,getChildFragmentManager());
        return false;
    }

    /**
     * Only shows a confirmation dialog; nothing changes until the user confirms. The title names
     * the selected page, or passes null when selectedIndex is past the end.
     */
    public final void deletePage() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        String deleteTip = AppController.getLocalizedString(R.string.tip_delete_page, selectedIndex < doc.getPages().size() ? doc.getPages().get(selectedIndex).getName() : null);
        PasswordDialog dialog = PasswordDialog.newInstance(2);
        dialog.setTitleText(deleteTip);
        dialog.setConfirmText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Deleting the highlighted row means the editor needs a different page opened
                // afterwards.
                boolean deleting = selectedIndex == currentIndex;
                PageOrderAction pageOrder = null;
                if (deleting) {
                    pageOrder = new PageOrderAction(doc, "Delete Document Page", currentIndex);
                    // The highlight moves to the page before the editor's open page: open page at
                    // 3 gives 2, and open page at 0 gives -1, which is clamped to 0 below.
                    currentIndex = doc.getPages().indexOf(doc.getEditor().getCurrentPage()) - 1;
                } else {
                    pageOrder = new PageOrderAction(doc, "Edit Document Page");
                    // Removing a row above the highlight shifts it up one: selected 1 with current
                    // 3 leaves current at 2. Removing a row below leaves it unchanged.
                    if (selectedIndex < currentIndex) {
                        currentIndex--;
                    }
                }
                doc.getCallback().push(pageOrder);
                // The page is removed only after the undo action has been pushed.
                doc.getPages().remove(selectedIndex);
                // Clamps the highlight into the shortened list, for example -1 becomes 0 and 5
                // becomes 4 when 5 pages remain.
                if (currentIndex < 0) {
                    currentIndex = 0;
                } else if (currentIndex >= doc.getPages().size()) {
                    currentIndex = doc.getPages().size() - 1;
                }
                popupWindow.dismiss();
                pageChanged = true;
                if (adapter != null) adapter.notifyDataSetChanged();
                // Only when the highlighted page itself was deleted does another page get opened;
                // otherwise the editor keeps the page it has.
                if (deleting) {
                    selectPage(currentIndex, false);
                }
            }
        });
        dialog.show(getChildFragmentManager(), "tipDetermineFragment");
    }

    @Override
    public void initData() {

        // Each emitted value is treated as a page index and only moves the highlight; the page is
        // not opened.
        viewModel.getFontSizeLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {

            @Override
            public void onChanged(Integer second) {
                BackgroundController doc = PageManager.getCurrentPage();
                if (doc == null) return;
                if (doc.getPages().isEmpty()) return;
                // The emitted value is used directly as an index into the current document's
                // pages; an index past them (a one-click map opens posting its zoom level 2
                // here) is passed over.
                DiagramPage page = second < doc.getPages().size() ? doc.getPages().get(second) : null;
                if (page == null) return;
                // Marks and scrolls to the row without opening the page in the editor.
                scrollToPage(doc, second);

            }
        });

        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean second) {
                // Without the app's dark mode enabled, the value is ignored and the light colours
                // set by the layout stay in place.
                if (!ThemeColors.isDarkModeEnabled()) return;
                isDarkMode = second;
                binding.viewLinePage.setBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
                binding.tvPageTitle.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.tvPageFinish.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.ivPageNew.setColorFilter(AppController.getColorCompat(isDarkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                binding.ivPageUndo.setImageResource(isDarkMode ? R.drawable.bg_page_select_undo_dark : R.drawable.bg_page_select_undo);
                binding.ivPageRedo.setImageResource(isDarkMode ? R.drawable.bg_page_select_redo_dark : R.drawable.bg_page_select_redo);
                binding.ivBackToMenu.setColorFilter(AppController.getColorCompat(isDarkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                binding.etPageEdit.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.etPageEdit.setHintTextColor(getColorById(isDarkMode ? R.color.fill_color_cccccc : R.color.fill_color_b5b5b5));
                binding.ivExportToUnlockBg.setImageResource(isDarkMode ? R.drawable.vector_export_pdf_vip : R.drawable.vector_export_pdf_vip_dark);
                // Rebinding lets every row pick up the new title and divider colours.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        viewModel.getOpacityLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {

            @Override
            public void onChanged(Integer second) {
                // An opacity value of 0 means editable; any other value makes the list read-only.
                isEditable = second == 0;
                if (isEditable) {
                    BackgroundController doc = PageManager.getCurrentPage();
                    if (doc != null) {
                        ActionManager callback = doc.getCallback();
                        // Posts the ActionManager's current undo and redo availability through
                        // bgLive, so the observer below sets the button states.
                        viewModel.getBgLive().setValue(new BoolPair(callback.canUndo(), callback.canRedo()));
                    }
                    binding.ivPageNew.setVisibility(View.VISIBLE);
                } else {
                    // In read-only mode both history buttons are disabled and the add button is
                    // hidden.
                    binding.ivPageUndo.setEnabled(false);
                    binding.ivPageRedo.setEnabled(false);
                    binding.ivPageNew.setVisibility(View.GONE);
                }
                // Rows are rebound so their menu icons appear or hide with the new mode.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
        viewModel.getBgLive().observe(getViewLifecycleOwner(), new Observer<BoolPair>() {
            @Override
            public void onChanged(BoolPair booleanBooleanPair) {
                // alpha carries whether undo is possible and beta whether redo is possible.
                binding.ivPageUndo.setEnabled(booleanBooleanPair.alpha);
                binding.ivPageRedo.setEnabled(booleanBooleanPair.beta);
            }
        });

    }

    public final void hidePageNameKeyboard() {
        // requireContext throws if the fragment is not attached, so this is called only from
        // view-driven paths.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.etPageEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initPresenter() {
        // Both models are scoped to the activity, so other fragments of the same activity share
        // these instances.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    public final void initRecyclerView() {
        // All header buttons go to this fragment's onClick, which tells them apart by view id.
        binding.ivBackToMenu.setOnClickListener(this);
        binding.recycleviewPageEdit.setNestedScrollingEnabled(false);
        binding.tvExportToUnlock.setOnClickListener(this);
        adapter = new PageAdapter();
        binding.recycleviewPageEdit.setAdapter(adapter);
        binding.recycleviewPageEdit.setLayoutManager(new MyLinearLayoutManager(getContext()));
        binding.ivPageNew.setOnClickListener(this);
        binding.tvPageFinish.setOnClickListener(this);
        binding.ivPageUndo.setOnClickListener(this);
        binding.ivPageRedo.setOnClickListener(this);
        // The popup must exist before any row menu tap, because those taps use popupWindow and
        // popupBinding directly.
        initPopupMenu();
        PageDragCallback pageDragCallback = new PageDragCallback(adapter);
        // Turns swipe-to-delete off through isItemViewSwipeEnabled; long-press dragging keeps the
        // default behaviour.
        pageDragCallback.setDragEnabled(false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(pageDragCallback);
        itemTouchHelper.attachToRecyclerView(binding.recycleviewPageEdit);
        // On a fresh view currentIndex is usually -1, so no scroll happens.
        if (currentIndex > -1 && currentIndex < adapter.getItemCount()) {
            binding.recycleviewPageEdit.smoothScrollToPosition(currentIndex);
        }
    }

    /**
     * Builds the delete, copy and rename menu. The PopupWindow is created on the first call and
     * reused after that, while its content, size and colours are set again on each call.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initPopupMenu() {
        popupBinding = PopupPageMenuBinding.inflate(getLayoutInflater(), binding.getRoot(), false);
        popupBinding.tvPageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BackgroundController doc = PageManager.getCurrentPage();
                // The last remaining page cannot be deleted.
                if (doc == null || doc.getPages().size() <= 1) {
                    return;
                }
                // deletePage only opens the confirmation, so this dismiss closes the menu while
                // the dialog is showing.
                deletePage();
                popupWindow.dismiss();

            }
        });
        popupBinding.tvPageCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundController doc = PageManager.getCurrentPage();
                if (doc == null || null == doc.getCallback()) {
                    return;
                }
                if (selectedIndex > doc.getPages().size()) {
                    return;
                }
                // The subscription limit is checked only once the document has 2 or more pages,
                // matching canAddPage's own page-count rule.
                if (doc.getPages().size() >= 2) {
                    if (!canAddPage()) {
                        return;
                    }
                }
                // The copy is inserted right after its source: with selectedIndex 1 the copy lands
                // at 2, and the highlight moves to 2.
                PageOrderAction pageOrder = new PageOrderAction(doc, "Add Document Page", selectedIndex + 1);
                doc.getCallback().push(pageOrder);
                String pageName = doc.getPages().get(selectedIndex).getName();
                // The new page is created from the source page's name, and copyFrom then brings
                // the source content over with option value 39.
                DiagramPage backup = PageManager.createBackupPage(doc, pageName);
                backup.copyFrom(doc.getPages().get(selectedIndex), 39);
                // The layout is recomputed before the view refresh, so the refresh draws the
                // copied nodes at their new positions.
                MapLayoutHelper.relayoutMap(backup);
                backup.refreshLayout();
                // Sets the view transform with offsets of minus half the screen width and minus
                // half the screen height, scaled by density.
                backup.setViewTransform(density, -ScreenUtils.getScreenWidth(requireContext()) * 0.5f, -ScreenUtils.getScreenHeight(requireContext()) * 0.5f);
                doc.getPages().add(selectedIndex + 1, backup);
                currentIndex = selectedIndex + 1;
                // Opens the copy in the editor.
                selectPage(currentIndex, false);
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();

            }
        });
        popupBinding.tvPageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundController doc = PageManager.getCurrentPage();
                if (doc == null) {
                    return;
                }
                // Repeated quick taps are dropped so only one rename dialog opens.
                if (TimeUtils.isFastClick()) {
                    return;
                }
                // An out-of-range selection gives the dialog an empty name.
                String pageName = selectedIndex < doc.getPages().size() ? doc.getPages().get(selectedIndex).getName() : "";
                // Type 1 makes the dialog confirm through renamePage.
                showRenameDialog(1, pageName);
                popupWindow.dismiss();
            }
        });
        if (null == popupWindow) {
            popupWindow = new PopupWindow();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            Drawable background = ContextCompat.getDrawable(requireContext(), R.drawable.alpha_none);
            popupWindow.setBackgroundDrawable(background);
            // Returning false lets every touch reach the popup's normal handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        popupWindow.setContentView(popupBinding.getRoot());
        // The full menu is 90 by 150 dp; a row tap shrinks it to 100 dp when the delete item is
        // hidden.
        popupWindow.setWidth((int) (90 * density));
        popupWindow.setHeight((int) (150 * density));
        popupBinding.cardPageMenu.setCardBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_888888 : R.color.fill_color_ffffff));
        popupBinding.tvPageDelete.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
        popupBinding.tvPageEdit.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
        popupBinding.tvPageCopy.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
    }

    /**
     * Marks position as current and opens that page in the editor with mode 2 if it is not already
     * open. closeMenu resets the shared menu only when a page is actually opened; every caller in
     * this class passes false.
     */
    public final void selectPage(int position, boolean closeMenu) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            return;
        }
        // The position must be a valid index into the page list. It becomes the highlighted row,
        // which the row taps and the delete confirm compare with.
        DiagramPage page = doc.getPages().get(position);
        // The list may hold a null entry at this index; in that case the highlight is left
        // unchanged.
        if (page == null) return;
        currentIndex = position;
        if (page != doc.getEditor().getCurrentPage()) {
            doc.getEditor().openPage(page, 2);
            if (closeMenu) {
                sharedViewModel.resetMenu();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Screen metrics and density are read once on attach and reused for popup sizing and
        // placement.
        screenHeight = ScreenUtils.getScreenHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        density = DensityUtils.getDensity(context);
    }

    /**
     * Handles the header buttons, matching the tapped view's id against each binding view in turn.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == binding.ivPageNew.getId()) {
            BackgroundController doc = PageManager.getCurrentPage();
            // A new page is allowed with fewer than 2 pages; from 2 pages on, canAddPage must also
            // approve it.
            if (doc == null || (doc.getPages().size() >= 2 && !canAddPage())) {
                return;
            }
            // A generated default name goes into the add dialog, type 2.
            String pageName = PageManager.generatePageName(getActivity(), doc);
            showRenameDialog(2, pageName);
        } else if (view.getId() == binding.tvPageFinish.getId()) {//完成编辑
            // Brings back the list and the add button and hides the inline name field.
            binding.ivPageNew.setVisibility(View.VISIBLE);
            binding.recycleviewPageEdit.setVisibility(View.VISIBLE);
            binding.etPageEdit.setVisibility(View.GONE);
            binding.tvPageFinish.setVisibility(View.INVISIBLE);
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) {
                return;
            }
            if (selectedIndex < 0) {//添加
                hidePageNameKeyboard();
                // In add mode the field is only read and the list refreshed; no page is created
                // here.
                String name = binding.etPageEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                adapter.notifyDataSetChanged();
            } else {//重命名
                hidePageNameKeyboard();
                String name = binding.etPageEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                // An unchanged name does nothing and pushes no undo action.
                if (doc.getPages().get(selectedIndex).getName().equals(name)) {
                    return;
                }
                if (TextUtil.isOnlyDots(name)) {
                    ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_cannot_pagename_dot), false);
                    return;
                }
                if (TextUtil.containsIllegalFileChars(name)) {
                    ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_no_has_especially), false);
                    return;
                }
                if (TextUtil.containsControlChars(name)) {
                    ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_cannot_name_emoji), false);
                    return;
                }
                if (name.length() > 80) {
                    ToastUtils.showLongToast(getContext(), AppController.getLocalizedString(R.string.tip_too_long_page_name), false);
                    return;
                }
                // The undo action is pushed before the name changes, as in renamePage.
                PageOrderAction pageOrder = new PageOrderAction(doc, "Edit Document Page");
                doc.getCallback().push(pageOrder);
                doc.getPages().get(selectedIndex).setName(name);
                adapter.notifyDataSetChanged();
            }
        } else if (view.getId() == binding.ivPageUndo.getId()) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null || null == doc.getCallback()) {
                return;
            }
            // Undo may add, remove, reorder or rename pages, so the whole list is rebound.
            doc.getCallback().undo();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (view.getId() == binding.ivPageRedo.getId()) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null || null == doc.getCallback()) {
                return;
            }
            doc.getCallback().redo();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (view.getId() == binding.tvExportToUnlock.getId()) {
            // Reports the purchase prompt, then opens the feature-limit screen.
            AnalyticsReporter.sendBuyNowExpose("App-【编辑页面】开通VIP，添加更多页面");
            popupHelper.startFeatureLimitActivity(requireContext(), "", "App-【编辑页面】开通VIP，添加更多页面", "");
        } else if (view.getId() == binding.ivBackToMenu.getId()) {
            sharedViewModel.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before initRecyclerView, because every setup step there goes
        // through it.
        binding = TabletPageOpeBinding.inflate(inflater, container, false);
        initRecyclerView();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes an open menu so it does not stay on screen after the view is gone.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume; the unlock banner shows only while the subscription
        // preference is 0 or less.
        int vipType = (int) PrefsUtils.getDefaultValue(requireContext(), "subscription", 0);
        binding.constraintExportToUnlock.setVisibility(vipType > 0 ? View.GONE : View.VISIBLE);
    }

    public final boolean renamePage(String name, String path) {//页面重命名
        // In add mode nothing is renamed and true is returned, so the dialog closes.
        if (selectedIndex < 0) {//添加
            hidePageNameKeyboard();
            adapter.notifyDataSetChanged();
        } else {//重命名
            hidePageNameKeyboard();
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) {
                return false;
            }
            // Checks run in a fixed order: empty name, name equal to path, name already used, only
            // dots, illegal file characters, control characters, then more than 80 characters.
            // Each failure shows a toast and returns false.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_notnull_pagename), false);
                return false;
            }
            // A name equal to path is rejected with the same message as a name already in use.
            if (name.equals(path)) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_exist_pagename), false);
                return false;
            }
            if (PageManager.hasPageName(doc, name)) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_exist_pagename), false);
                return false;
            }
            if (TextUtil.isOnlyDots(name)) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_cannot_pagename_dot), false);
                return false;
            }
            if (TextUtil.containsIllegalFileChars(name)) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_no_has_especially), false);
                return false;
            }
            if (TextUtil.containsControlChars(name)) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_page_cannot_name_emoji), false);
                return false;
            }
            if (name.length() > 80) {
                ToastUtils.showLongToast(getContext(), AppController.getLocalizedString(R.string.tip_too_long_page_name), false);
                return false;
            }
            PageOrderAction pageOrder = new PageOrderAction(doc, "Edit Document Page");
            // The undo action is pushed before the selected page is renamed.
            doc.getCallback().push(pageOrder);
            doc.getPages().get(selectedIndex).setName(name);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Type 1 confirms through renamePage and type 2 through addPage; any other type does nothing
     * on confirm.
     */
    public final void showRenameDialog(int type, String pageName) {
        NewFolderDialog dialog = NewFolderDialog.newInstance(pageName, type);
        dialog.setListener(new NewFolderDialog.NewFolderListener() {
            @Override
            public void onConfirm(String name, String path) {
                boolean success = false;
                if (type == 1) {
                    success = renamePage(name, path);
                } else if (type == 2) {
                    success = addPage(name, path);
                }
                // On failure the dialog stays open so the user can correct the name shown in the
                // toast.
                if (success) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onDismiss() {
                binding.ivPageNew.setEnabled(true);
            }
        });
        // The add button stays disabled while the dialog is up and is re-enabled by onDismiss, so
        // a second dialog cannot be opened.
        binding.ivPageNew.setEnabled(false);
        dialog.show(getChildFragmentManager(), "renamePageFragment");
    }

    /**
     * Turns ItemTouchHelper gestures into PageDragListener calls and leaves page-list changes to
     * the listener.
     */
    public class PageDragCallback extends ItemTouchHelper.Callback {
        public final PageDragListener listener;
        /**
         * Despite its name, this flag only controls swiping, through isItemViewSwipeEnabled.
         */
        public boolean dragEnabled = true;//添加标志来控制拖动逻辑

        public PageDragCallback(PageDragListener listener) {
            this.listener = listener;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag up/down, swipe left
            int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
            return dragFlags;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return super.isLongPressDragEnabled();
        }

        /**
         * In read-only mode a move is refused, so the row does not follow the finger. When
         * editable, the adapter records the step and true lets the helper animate it.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (isEditable) {
                if (listener != null) {
                    listener.onItemMoved(viewHolder.getLayoutPosition(), target.getLayoutPosition());
                }
                return true;
            }
            return false;
        }

        /**
         * The helper calls this when a gesture ends, even if nothing moved; onDragFinished decides
         * whether anything changed.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (listener != null) {
                listener.onDragFinished();
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (listener != null) {
                listener.onItemSwiped(viewHolder.getLayoutPosition());
            }
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return dragEnabled; // 根据是否可以拖动返回相应标志
        }

        public void setDragEnabled(boolean enabled) {
            this.dragEnabled = enabled;
        }
    }

    /**
     * Reads the row count and titles from the current document each time, so the rows follow the
     * live page list. During a drag it records the move steps and applies them to the page list
     * only when the drag ends.
     */
    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> implements PageDragListener {
        /**
         * First source position of the drag and last target position; onDragFinished compares them
         * to see whether there was a net move.
         */
        public int dragFromPosition;
        public int dragToPosition;
        public boolean firstMove = true;
        /**
         * Paired move steps, startly[i] to endly[i], in the order they happened.
         */
        public List<Integer> startly = new ArrayList<>();
        public List<Integer> endly = new ArrayList<>();

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_dialog, parent, false));
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            // The check mark shows on the row equal to currentIndex; every other row hides it but
            // keeps its space.
            holder.checkView.setVisibility(holder.getLayoutPosition() == currentIndex ? View.VISIBLE : View.INVISIBLE);
            holder.titleView.setText(PageManager.getCurrentPage().getPages().get(holder.getLayoutPosition()).getName());
            // The menu icon is hidden in read-only mode, which also blocks copy, rename and
            // delete.
            holder.menuView.setVisibility(!isEditable ? View.GONE : View.VISIBLE);
            // Title, menu and divider colours are set only while the app's dark mode is enabled.
            if (ThemeColors.isDarkModeEnabled()) {
                if (holder.getLayoutPosition() == currentIndex) {
                    holder.titleView.setTextColor(getColorById(R.color.fill_color_default));
                } else {
                    holder.titleView.setTextColor(getColorById(isDarkMode ? R.color.white_alpha_70 : R.color.fill_color_333333));
                }
                holder.menuView.setColorFilter(getColorById(R.color.fill_color_C4C4C4));
                holder.divider.setBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
            }
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position, List<Object> payloads) {
            // With no payload, super routes to the two-argument bind for a full rebind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // A Boolean payload from scrollToPage changes only the check mark and title
                // colour.
                if (payloads.get(0) instanceof Boolean) {
                    boolean set = (Boolean) payloads.get(0);
                    holder.checkView.setVisibility(set ? View.VISIBLE : View.INVISIBLE);
                    if (ThemeColors.isDarkModeEnabled()) {
                        if (set) {
                            holder.titleView.setTextColor(getColorById(R.color.fill_color_default));
                        } else {
                            holder.titleView.setTextColor(getColorById(isDarkMode ? R.color.white_alpha_70 : R.color.fill_color_333333));
                        }
                    } else {
                        // Without dark mode enabled, the check icon is tinted with
                        // ThemeColors.colorDark.
                        holder.checkView.setColorFilter(ThemeColors.colorDark);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            BackgroundController doc = PageManager.getCurrentPage();
            // No open document gives an empty list.
            if (doc == null) return 0;
            return doc.getPages().size();
        }

        @Override
        public void onItemMoved(int from, int to) {
            // Only the first step sets the drag's source, so it stays fixed across the gesture.
            if (firstMove) {
                dragFromPosition = from;
                firstMove = false;
            }
            dragToPosition = to;
            startly.add(from);
            endly.add(to);
            // Only the displayed rows move here; the page list is untouched until onDragFinished.
            notifyItemMoved(from, to);
        }

        @Override
        public void onDragFinished() {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            // A drag that ends where it began, such as 1 to 2 to 1, pushes no action and discards
            // its recorded steps.
            if (dragFromPosition != dragToPosition) {
                PageOrderAction pageOrder = null;
                // The move action is used when the highlighted row is the source or the target;
                // any other reorder is recorded as a plain edit.
                if (dragFromPosition == currentIndex || dragToPosition == currentIndex) {
                    pageOrder = new PageOrderAction(doc, "Move Document Page", currentIndex, dragFromPosition, dragToPosition);
                } else {
                    pageOrder = new PageOrderAction(doc, "Edit Document Page");
                }
                doc.getCallback().push(pageOrder);
                // The steps are replayed as swaps in order. Steps (0,1) then (1,2) turn [A,B,C]
                // into [B,A,C] and then [B,C,A], matching the displayed order.
                for (int i = 0; i < startly.size(); i++) {
                    Collections.swap(doc.getPages(), startly.get(i), endly.get(i));
                }
                dragFromPosition = -1;
                dragToPosition = -1;
                // The highlight is taken from the editor's open page, which may have moved to
                // another index.
                currentIndex = doc.getPages().indexOf(doc.getEditor().getCurrentPage());
                notifyDataSetChanged();
            }
            // Reset whether or not the drag changed anything, so the next gesture starts clean.
            firstMove = true;
            startly.clear();
            endly.clear();
        }

        /**
         * Removes the swiped page without confirmation, keeping the highlight the same way
         * deletePage does.
         */
        @Override
        public void onItemSwiped(int position) {

            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null) return;
            PageOrderAction pageOrder = null;
            if (position == currentIndex) {
                pageOrder = new PageOrderAction(doc, "Delete Document Page", currentIndex);
                // The highlight moves to the page before the editor's open page; an open page at 0
                // gives -1, which becomes 0 below.
                currentIndex = doc.getPages().indexOf(doc.getEditor().getCurrentPage()) - 1;
            } else {
                pageOrder = new PageOrderAction(doc, "Edit Document Page");
                // Removing a row above the highlight shifts it up one.
                if (position < currentIndex) {
                    currentIndex--;
                }
            }
            doc.getCallback().push(pageOrder);
            doc.getPages().remove(position);
            if (currentIndex < 0) {
                currentIndex = 0;
            } else if (currentIndex >= doc.getPages().size()) {
                currentIndex = 0;
            }
            notifyDataSetChanged();

        }

        public class PageViewHolder extends RecyclerView.ViewHolder {
            public ImageView menuView, checkView;
            public TextView titleView;
            public View divider;

            public PageViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_page_name);
                menuView = itemView.findViewById(R.id.iv_page_menu);
                divider = itemView.findViewById(R.id.view_page_line);
                checkView = itemView.findViewById(R.id.iv_page_check);
                // 17 dp of padding on every side enlarges the menu icon's tap area.
                menuView.setPadding((int) (17 * density), (int) (17 * density), (int) (17 * density), (int) (17 * density));
                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BackgroundController doc = PageManager.getCurrentPage();
                        if (doc == null) {
                            return;
                        }
                        // The position is read at tap time, so it stays correct after rows have
                        // been moved.
                        int position = getLayoutPosition();
                        // With a single page the delete item is hidden and the popup shrinks to
                        // 100 dp.
                        if (doc.getPages().size() <= 1) {
                            popupBinding.tvPageDelete.setVisibility(View.GONE);
                            popupWindow.setHeight((int) (100 * density));
                        } else {
                            popupBinding.tvPageDelete.setVisibility(View.VISIBLE);
                            popupWindow.setHeight((int) (150 * density));
                        }
                        if (ThemeColors.isDarkModeEnabled()) {
                            popupBinding.cardPageMenu.setCardBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_888888 : R.color.fill_color_ffffff));
                            popupBinding.tvPageDelete.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                            popupBinding.tvPageEdit.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                            popupBinding.tvPageCopy.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                        }
                        // Records the row so delete, copy and rename act on it.
                        selectedIndex = position;
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        // Example: height 2000, width 1200 and row top 750 give 50 px. With
                        // density 2 that is below 200 px, so the menu opens above the row.
                        int bottomSpace = screenHeight - screenWidth - location[1];

                        // not enough room below: show the menu above the item
                        if (bottomSpace < 100 * density) {
                            // Shifted 80 dp left and raised by the row height plus 100 dp, using
                            // ScreenScale's density for the 100 dp.
                            popupWindow.showAsDropDown(view, (int) (-80 * density), (int) (-view.getHeight() - 100 * ScreenScale.getDensity()));
                        } else {
                            // Shifted 80 dp left and raised by the icon height, so the menu opens
                            // over the icon.
                            popupWindow.showAsDropDown(view, (int) (-80 * density), -menuView.getHeight());
                        }
                    }
                });
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Repeated quick taps are dropped so the same page is not opened twice.
                        if (TimeUtils.isFastClick()) {
                            return;
                        }
                        int position = getLayoutPosition();
                        // Tapping the row that is already highlighted opens nothing.
                        if (currentIndex == position) {
                            return;
                        }
                        selectPage(getLayoutPosition(), false);
                    }
                });
            }
        }
    }

    /**
     * Partial rebind. The old row gets payload false and the new row payload true, which the
     * three-argument onBindViewHolder handles without a full rebind. A position of -1 (page not in
     * the list) clears the old row's mark but leaves currentIndex unchanged, and the list scrolls
     * only when a row is current.
     */
    public final void scrollToPage(BackgroundController doc, int position) {
        // Example: currentIndex 2 and position 4 rebind row 2 with false and row 4 with true, set
        // currentIndex to 4, and scroll to row 4. Equal values skip the rebind but still scroll.
        if (currentIndex != position) {
            if (currentIndex > -1) {
                adapter.notifyItemChanged(currentIndex, false);
            }
            if (position > -1) {
                adapter.notifyItemChanged(position, true);
                currentIndex = position;
            }
        }
        // A highlight of -1 means no row is current, so there is nothing to scroll to.
        if (currentIndex > -1) {
            binding.recycleviewPageEdit.smoothScrollToPosition(currentIndex);
        }
    }


    public final void moveToPage(BackgroundController doc, DiagramPage page) {
        // indexOf gives -1 for a page not in the list, which scrollToPage treats as clearing the
        // old mark only.
        int pageIndex = doc.getPages().indexOf(page);
        scrollToPage(doc, pageIndex);
    }
}
