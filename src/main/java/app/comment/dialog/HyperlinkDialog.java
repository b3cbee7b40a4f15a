/*
 * Shows a dialog that lists a page's hyperlinks, lets the user add, edit or delete web addresses,
 * and follows a link when its row is tapped. bindData fills a working vector that the inner
 * adapter shares, so rows added, edited or removed through the editor panel or the swipe menu all
 * change that one list. The default dismiss listener hands the list to the current page's editor,
 * but only when the edited flag is set. Size is set in onCreateView and again on each global
 * layout pass and configuration change: phones get a bottom sheet, tablets a centred card bounded
 * by the visible window. Page links either select a topic on the current page or open another
 * page, and the observed mode decides whether the canvas is driven directly or a topic id is
 * posted on dismiss.
 */
package app.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.SwipeMenuLayout;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.livedata.LiveDataBus;
import app.common.ToastUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.hyperlink.HyperlinkEntry;
import app.hyperlink.HyperlinkGroup;
import app.ui.binding.HyperlinkDialogBinding;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.List;
import java.util.Vector;

/**
 * 外部超链、话题超链、页面超链管理弹窗
 */
public class HyperlinkDialog extends BaseDialogFragment2 implements View.OnClickListener {

    /**
     * Built in onCreateView over the same vector as items, so a change made through either one is
     * seen by both.
     */
    public HyperlinkAdapter adapter;
    /**
     * Page the links belong to. selectTopic looks topics up here, and rows compare against it to
     * tell current-page links from links to other pages.
     */
    public DiagramPage topic;
    public HyperlinkGroup data;
    /**
     * Working list that the dialog shows and edits, and that dismiss passes on to the editor.
     * Stays null until bindData runs.
     */
    public Vector<HyperlinkEntry> items;
    /**
     * Entry the editor panel writes to on finish: a new entry after the add button, or the row's
     * existing entry after its edit button.
     */
    public HyperlinkEntry selectedItem;
    public StyleViewModel viewModel;
    public boolean darkMode;
    public boolean editable;
    public boolean edited;// 数据未编辑过，不保存
    /**
     * Taken from the view model's page value. selectTopic and attachHyperlink treat 0 as driving
     * the canvas directly and 1 as reporting a topic id on dismiss.
     */
    public int mode;
    /**
     * Index given to the next added entry. It starts one past the bound link count and grows on
     * each tap of the add button, even if that entry is never finished.
     */
    public int nextItemId;
    /**
     * Kept so the dismiss listener can unregister it from the root view's tree observer.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public HyperlinkDialogBinding binding;
    public int editingPosition = -1;//-1代表空状态下新增，>=0代表编辑旧内容
    /**
     * Read once in onCreateView. The layout listener trims this much off both the top and the
     * bottom of the visible frame.
     */
    public int statusBarHeight;
    /**
     * 大平板模式下，是为window的可见区域
     */
    public Rect windowRect = new Rect();
    /**
     * Window rect used by the last tablet sizing pass. It is compared against windowRect to decide
     * whether a pass can be skipped.
     */
    public Rect lastRect = new Rect();
    /**
     * Set by selectTopic in mode 1. onDismiss posts it on the bus only when it is above zero.
     */
    public int resultTopicId = 0;
    //初始重试次数
    public int retryCount = 5;

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    //这是和页面有关的超链弹窗
    public void bindData(HyperlinkGroup data, DiagramPage topic) {
        // Must run before onCreateView, which hands items to the adapter. The links are put into a
        // new vector, so adds and removes stay in this dialog until dismiss. For example, three
        // bound links give nextItemId 4.
        this.data = data;
        this.topic = topic;
        this.items = new Vector<>();
        for (int i = 0; i < this.data.size(); i++) {
            items.add(this.data.getLinks().get(i));
        }
        nextItemId = this.data.size() + 1;
    }

    /**
     * Sets the same flag as setEditable. updateSwitchVisibility reads that flag to show the add
     * button and to enable row swiping.
     */
    public void setEditableOption(boolean editable) {
        this.editable = editable;
    }

    /**
     * 设置弹窗的窗口属性和显示动画
     */
    public final void setupDialogWindow() {
        Dialog dialog = getDialog();
        // Returns early when called before the dialog or its window exists, leaving the window
        // attributes unchanged.
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(true);
        // Sends the dialog's dismiss to this fragment's onDismiss, which is where resultTopicId
        // gets posted.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) return;

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The light status bar flag needs API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(AppController.getColorCompat(R.color.fill_color_f3f3f3));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setWindowAnimations(R.style.animation_btt);

        // The window fills the screen and stays transparent. updateLayoutSize then places the
        // visible sheet or card inside it through viewRoot's margins and size.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0f;
        params.horizontalMargin = 0f;
        params.x = 0;
        params.y = 0;
        //window背景的变暗程度
        params.dimAmount = 0.25f;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the URL field as an implicit request, not a forced one.
        if (imm != null) imm.showSoftInput(binding.hyperlinkEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void applyTheme() {
        // Dialog chrome follows the darkMode field, so setDarkMode has to be called before
        // onCreateView for it to affect the first show.
        binding.tabletCard.setCardBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_35363A : R.color.fill_color_ffffff));
        binding.phoneView.setBackgroundResource(darkMode ? R.drawable.bg_dialog_phone_dark : R.drawable.bg_dialog_phone_normal);
        binding.titleText.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.lineView.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        binding.newImage.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        binding.hyperlinkEdit.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        // Rebinds the rows. Rows take their colours from ThemeColors, not from darkMode.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public final void updateLayoutSize(Configuration config) {
        // Height in pixels, including the status bar. Example: 800 dp at density 2 with a 50 px
        // status bar gives 1650 px.
        int screenHeight = (int) (config.screenHeightDp * DensityUtils.getDensity(getContext()) + ScreenUtils.getStatusBarHeight(getContext()));

        // Phones show the bottom sheet and hide the tablet card; tablets do the reverse.
        if (!DeviceState.getInstance().isTabletFlag()) {
            binding.tabletCard.setVisibility(View.GONE);
            binding.phoneView.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.viewRoot.getLayoutParams();
            // Portrait takes 70% of that height, landscape the full height minus one dimension.
            // With 1650 px in portrait the sheet is 1155 px tall with a 495 px top margin, so it
            // sits at the bottom.
            int height = (int) (config.orientation == Configuration.ORIENTATION_PORTRAIT
                    ? screenHeight * 0.7f : screenHeight - AppController.getDimensionPx(R.dimen.width_size_default_52));
            // An unchanged sheet is not laid out again, or each layout pass would request the next.
            if (params != null && params.height == height && params.topMargin == screenHeight - height) return;
            if (params == null) params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = height;
            }
            params.topMargin = screenHeight - params.height;

            binding.viewRoot.setLayoutParams(params);
        } else {
            binding.tabletCard.setVisibility(View.VISIBLE);
            binding.phoneView.setVisibility(View.GONE);

            // 重试次数用完且窗口区域未变化时，不重新计算
            if (!lastRect.isEmpty() && lastRect.left == windowRect.left
                    && lastRect.top == windowRect.top
                    && lastRect.right == windowRect.right
                    && lastRect.bottom == windowRect.bottom
                    && this.retryCount < 0) {
                // While retryCount is zero or more, each pass recomputes and counts down. Only
                // once it drops below zero can a pass with an unchanged rect be skipped, and that
                // skip resets the count to 10 so later passes recompute again. Starting from 5,
                // six passes recompute before the first skip is possible.
                this.retryCount = 10;
                return;
            }

            // The card side is 70% of the shorter screen edge, capped first by the dimension
            // resource and then by the visible window. Example: on a 1600 by 2560 px screen the
            // side is 1120 px; with the resource at 1000 px the card is 1000 by 1000.
            float side = Math.min(ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext())) * 0.7f;
            int width = (int) Math.min(side, getResources().getDimension(R.dimen.width_size_default_556));
            int height = (int) Math.min(side, getResources().getDimension(R.dimen.width_size_default_556));

            int w = Math.min(windowRect.width(), width);
            int h = Math.min(windowRect.height(), height);
            // Centres the card within the window rect's width and height. With a 1600 by 2400 rect
            // and a 1000 px card, x is 300 and y is 700.
            int x = (int) (0.5f * (windowRect.right - windowRect.left) - w * 0.5f);
            int y = (int) (0.5f * (windowRect.bottom - windowRect.top) - h * 0.5f);

            // This cast needs viewRoot's parent to supply margin layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.viewRoot.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;
            params.width = w;
            params.height = h;

            binding.viewRoot.setLayoutParams(params);

            lastRect.set(windowRect);
            // If the rect has changed after the count ran out, the count is reset to 10 before the
            // decrement, so recomputing goes on.
            if (this.retryCount < 0) {
                this.retryCount = 10;
            }
            this.retryCount--;
        }
    }

    public void updateSwitchVisibility() {
        // The add button shows only when editable. The Boolean payload makes the adapter's payload
        // bind refresh only the swipe switch of every row, not the whole row.
        binding.newImage.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (adapter != null) adapter.notifyItemRangeChanged(0, adapter.getItemCount(), editable);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Needs viewModel, which initOnCreate sets. Each page value emitted replaces mode, which
        // the link handlers read when a row is tapped.
        viewModel.getPageLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mode = integer;
            }
        });
    }

    @Override
    public void initOnCreate() {
        // Scoped to the activity, so this dialog gets the same StyleViewModel instance as anything
        // else that asks that activity's provider.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onClick(View v) {
        // Add opens the editor with a new web-type entry (type 3). The entry is prefilled with the
        // scheme and selected, so typing replaces it. It joins the list only when finish is
        // tapped.
        if (v.getId() == binding.newImage.getId()) {
            editingPosition = -1;
            binding.hyperlinkRecycler.setVisibility(View.GONE);
            binding.hyperlinkEdit.setVisibility(View.VISIBLE);
            binding.finishText.setVisibility(View.VISIBLE);
            binding.newImage.setVisibility(View.GONE);
            binding.hyperlinkEdit.setText("https://");
            binding.hyperlinkEdit.requestFocus();
            binding.hyperlinkEdit.selectAll();
            //点击添加按钮：
            selectedItem = new HyperlinkEntry();
            selectedItem.setType(3);
            selectedItem.setAddr("https://");
            selectedItem.setIdx(nextItemId);
            nextItemId++;
            //弹出键盘
            showKeyboard();
        } else if (v.getId() == binding.finishText.getId()) {
            // On finish, empty text shows a tip and leaves the editor open. Otherwise the text
            // goes into selectedItem. A new entry (editingPosition -1) is inserted at the top,
            // while an edited row's entry is already in the list and changes in place.
            hideKeyboard();
            String hyperlinkText = binding.hyperlinkEdit.getText().toString();
            if (TextUtils.isEmpty(hyperlinkText)) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_hyperlink_is_null), false);
                return;
            }
            selectedItem.setAddr(hyperlinkText);
            if(editingPosition < 0) {
                items.add(0, selectedItem);
            }
            adapter.notifyDataSetChanged();
            binding.hyperlinkRecycler.setVisibility(View.VISIBLE);
            binding.hyperlinkEdit.setVisibility(View.GONE);
            binding.finishText.setVisibility(View.INVISIBLE);
            binding.newImage.setVisibility(View.VISIBLE);
            // Makes the dismiss listener write the list back to the editor.
            this.edited = true;
        } else if (v.getId() == binding.containerLayout.getId()) {
            this.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the sheet or card for the new screen size and orientation.
        updateLayoutSize(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment attaches the returned root itself.
        binding = HyperlinkDialogBinding.inflate(inflater, container, false);

        binding.containerLayout.setOnClickListener(this);
        binding.newImage.setOnClickListener(this);
        binding.finishText.setOnClickListener(this);

        // items must already be set by bindData. The adapter keeps this same vector.
        adapter = new HyperlinkAdapter(items);
        binding.hyperlinkRecycler.setAdapter(adapter);
        binding.hyperlinkRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        statusBarHeight = ScreenUtils.getStatusBarHeight(requireContext());
        // Uses the full screen until the first global layout pass replaces it with the visible
        // frame.
        windowRect.set(0, 0, ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext()));

        // The default write-back is installed only when no dismiss listener was supplied. A
        // supplied listener takes over both the write-back and the removal of the layout listener.
        if (this.dismissListener == null) {
            setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isEdited()) {
                        // Hands the live vector, with its adds, edits and removals, to the current
                        // page's editor. Nothing is written when there is no current page.
                        BackgroundController doc = PageManager.getCurrentPage();
                        if (doc == null) return;
                        Vector<HyperlinkEntry> newlinks = getItems();
                        doc.getEditor().editSelectedHyperlinks(newlinks);
                    }
                    removeLayoutListener();
                }
            });
        }

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getDialog() == null) return;

                // Each layout pass reads the part of the window not covered by system windows such
                // as the keyboard, so the tablet card is resized to fit that area.
                getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
                // inset(0, statusBarHeight) trims that height from both the top and the bottom.
                windowRect.inset(0, statusBarHeight);

                onConfigChanged(HyperlinkDialog.this, getResources().getConfiguration());
            }
        };

        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The window is set up and the theme applied before the first size pass, which runs with
        // the full-screen windowRect.
        setupDialogWindow();
        updateSwitchVisibility();
        applyTheme();
        updateLayoutSize(getResources().getConfiguration());

        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // resultTopicId is set by selectTopic in mode 1. Zero means no topic was picked, and
        // nothing is posted.
        if (resultTopicId > 0) {
            LiveDataBus.getInstance().getChannel("bus_key_outline_hyperlink_switch_topic").post(resultTopicId);
        }
    }

    /**
     * 移除布局监听
     */
    public void removeLayoutListener() {
        // Does nothing when no listener was created.
        if (this.layoutListener != null) {
            binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
    }

    /**
     * Returns the live vector, so the editor receives the very object the adapter displays.
     */
    public Vector<HyperlinkEntry> getItems() {
        return this.items;
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(binding.hyperlinkEdit.getWindowToken(), imm.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isEdited() {
        return this.edited;
    }

    public void openLink(String rightText) {
        if (TextUtils.isEmpty(rightText)) return;
        if (!rightText.startsWith("http://") && !rightText.startsWith("https://")) {
            rightText = "http://" + rightText;
        }
        //跳转web界面
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        action.setData(Uri.parse(rightText));
        getContext().startActivity(action);
    }

    /**
     * 跳转到超链指向的页面，并定位到该页面中的topic；
     * topic不存在时不跳转
     */
    public final void attachHyperlink(HyperlinkEntry item) {
        BackgroundController doc = PageManager.getCurrentPage();
        if(doc == null) return;

        String targetPage = item.getPageName();
        // A numeric page name is matched against page ids, and any other name against page names.
        // The query string is parsed as the topic id inside the matched page.
        boolean isPageId = TextUtil.isNumeric(targetPage);
        int pageId = isPageId ? TextUtil.parseIntSafe(targetPage) : 0;
        List<DiagramPage> pageList = doc.getPages();
        for(DiagramPage page : pageList) {
            if(isPageId ? page.getId() == pageId : page.getName().equals(targetPage)) {
                Topic topic = page.getTopicById(TextUtil.parseIntSafe(item.getQueryString()));
                // A missing topic stops the search without navigating or dismissing, so the dialog
                // stays open.
                if(topic == null) break;
                // Opens the page and clears editing and selection before marking the page as
                // changed.
                doc.getEditor().openPage(page, 3);
                doc.getEditor().cancelEditing();
                doc.getEditor().setSelectedNode(null);
                doc.getEditor().setPageChanged(true);
                // Mode 0 also leaves edit mode, refreshes the canvas and selects the target topic.
                // Other modes stop after opening the page.
                if(this.mode == 0) {
                    doc.getEditor().exitEditMode();
                    doc.getEditor().hidePopups();
                    doc.getEditor().refreshCanvas();
                    doc.getEditor().selectShapeById(topic.getId(), 0x10, true, false);
                }
                dismiss();
                break;
            }
        }
    }

    /**
     * 跳转到当前页面中超链指向的topic
     */
    public final void selectTopic(String linkTopic) {
        // The link's query string holds the topic id, which is looked up in the bound page. An
        // unknown id returns without dismissing.
        Topic topic = this.topic.getTopicById(TextUtil.parseIntSafe(linkTopic));
        if (topic == null) return;
        // Mode 0 selects the topic on the canvas at once. Mode 1 stores its id so onDismiss can
        // post it. Any other mode just dismisses.
        if(this.mode == 0){
            //点击超链时，画布要跳转到指定的主题节点
            BackgroundController doc = PageManager.getCurrentPage();
            if(doc != null) doc.getEditor().selectShapeById(topic.getId(), 0x10, true, false);
        } else if(this.mode == 1){
            this.resultTopicId = topic.getIdValue();
        }
        dismiss();
    }

    /**
     * Rows share the dialog's vector. Add, edit and finish in the dialog, plus delete in the swipe
     * menu, all change that vector.
     */
    public class HyperlinkAdapter extends RecyclerView.Adapter<HyperlinkAdapter.HyperlinkViewHolder> {
        /**
         * The constructor replaces this empty vector with the one passed in.
         */
        public Vector<HyperlinkEntry> items = new Vector<>();

        public class HyperlinkViewHolder extends RecyclerView.ViewHolder {

            public SwipeMenuLayout swipeLayout;
            public ConstraintLayout contentLayout;
            public TextView contentText;
            public View divider;
            public TextView editButton;
            public TextView deleteButton;

            public HyperlinkViewHolder(View itemView) {
                super(itemView);
                this.swipeLayout = itemView.findViewById(R.id.swipe_hyperlink);
                this.contentText = itemView.findViewById(R.id.tv_hyperlink_content);
                this.divider = itemView.findViewById(R.id.view_hyperlink_line);
                this.editButton = itemView.findViewById(R.id.tv_edit);
                this.deleteButton = itemView.findViewById(R.id.tv_delete);
                this.contentLayout = itemView.findViewById(R.id.constraint_hyperlink_content);
                this.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 3 opens the web address. Type 1 is a page link, handled on the
                        // current page or by opening another page. Other types show an
                        // unsupported-link tip.
                        int pos = getLayoutPosition();
                        if(items.get(pos).getType() == 3)
                            openLink(items.get(pos).getAddr());
                        else if(items.get(pos).getType() == 1) {
                            /**
                             * 点击指向页面的超链时
                             * case1：该超链指向当前页面，查找对应topic，并选中它
                             * case2：该超链指向其他页面，跳转到该页面
                             */
                            if(items.get(pos).matchesPage(getTopic(HyperlinkDialog.this))) {
                                selectTopic(items.get(pos).getQueryString());
                            } else {
                                attachHyperlink(items.get(pos));
                            }
                        } else {
                            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_cannot_support_hypelink), false);
                            return;
                        }
                    }
                });

                this.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Edit points selectedItem at this row's own entry, so finish changes it
                        // in place and inserts nothing.
                        setEditingPosition(HyperlinkDialog.this, getLayoutPosition());
                        setSelectedItem(HyperlinkDialog.this, items.get(getEditingPosition(HyperlinkDialog.this)));
                        binding.hyperlinkRecycler.setVisibility(View.GONE);
                        binding.newImage.setVisibility(View.GONE);
                        binding.finishText.setVisibility(View.VISIBLE);
                        binding.hyperlinkEdit.setVisibility(View.VISIBLE);
                        String desc = items.get(getEditingPosition(HyperlinkDialog.this)).getAddr();
                        binding.hyperlinkEdit.setText(desc);
                        binding.hyperlinkEdit.requestFocus();
                        binding.hyperlinkEdit.selectAll();
                    }
                });

                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can return NO_POSITION while the row is being removed
                        // or rebound; such a tap is ignored.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        setEditingPosition(HyperlinkDialog.this, pos);
                        // Removes by the row's current adapter position and marks the list edited,
                        // so dismiss writes it back.
                        items.remove(getEditingPosition(HyperlinkDialog.this));
                        getAdapter(HyperlinkDialog.this).notifyItemRemoved(getEditingPosition(HyperlinkDialog.this));
                        setEdited(HyperlinkDialog.this, true);
                    }
                });
            }
        }

        public HyperlinkAdapter(Vector<HyperlinkEntry> values) {
            this.items = values;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @NonNull
        @Override
        public HyperlinkAdapter.HyperlinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(HyperlinkDialog.this.getContext());
            return new HyperlinkViewHolder(inflater.inflate(R.layout.item_layout_hyperlink, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HyperlinkAdapter.HyperlinkViewHolder holder, int position) {
            // Web links (type 3) show their address, page links (type 1) their description, and
            // any other type its address.
            if(items.get(position).getType() == 3){
                holder.contentText.setText( items.get(position).getAddr() );
            } else if(items.get(position).getType() == 1) {
                holder.contentText.setText(items.get(position).getDescription());
            } else {
                holder.contentText.setText(items.get(position).getAddr());
            }
            // The divider shows under every row except the last.
            if (position != this.items.size() - 1 && this.items.size() != 0)
                holder.divider.setVisibility(View.VISIBLE);
            else
                holder.divider.setVisibility(View.GONE);
            holder.contentText.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
            holder.divider.setBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
            holder.editButton.setBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_0DFFFFFF : R.color.fill_color_f3f3f3));
            holder.editButton.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_333333));
            // Rows swipe open to reveal edit and delete only when the dialog is editable.
            holder.swipeLayout.setSwipeEnable(isEditable(HyperlinkDialog.this));
        }

        @Override
        public void onBindViewHolder(@NonNull HyperlinkAdapter.HyperlinkViewHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload this does a full bind. A Boolean payload, as sent by
            // updateSwitchVisibility, updates only the swipe switch; other payloads change
            // nothing.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (payloads.get(0) instanceof Boolean) {
                    holder.swipeLayout.setSwipeEnable(HyperlinkDialog.isEditable(HyperlinkDialog.this));
                }
            }
        }
    }

    /**
     * Called from the layout listener, which runs as an anonymous class.
     */
    public static void onConfigChanged(HyperlinkDialog hyperlinkDialog, Configuration config) {
        hyperlinkDialog.updateLayoutSize(config);
    }

    /**
     * Static accessors that take the dialog as an argument. The adapter's listeners use several of
     * them with HyperlinkDialog.this.
     */
    public static int setMode(HyperlinkDialog hyperlinkDialog, int mode) {
        hyperlinkDialog.mode = mode;
        return mode;
    }

    public static boolean isEditable(HyperlinkDialog hyperlinkDialog) {
        return hyperlinkDialog.editable;
    }

    public static DiagramPage getTopic(HyperlinkDialog hyperlinkDialog) {
        return hyperlinkDialog.topic;
    }

    public static void selectTopicFor(HyperlinkDialog hyperlinkDialog, String targetTopic) {
        hyperlinkDialog.selectTopic(targetTopic);
    }

    public static void attachHyperlinkFor(HyperlinkDialog hyperlinkDialog, HyperlinkEntry item) {
        hyperlinkDialog.attachHyperlink(item);
    }

    public static int getEditingPosition(HyperlinkDialog hyperlinkDialog) {
        return hyperlinkDialog.editingPosition;
    }

    public static int setEditingPosition(HyperlinkDialog hyperlinkDialog, int editingPosition) {
        return hyperlinkDialog.editingPosition = editingPosition;
    }

    public static HyperlinkEntry setSelectedItem(HyperlinkDialog hyperlinkDialog, HyperlinkEntry selectedItem) {
        return hyperlinkDialog.selectedItem = selectedItem;
    }

    public static HyperlinkAdapter getAdapter(HyperlinkDialog hyperlinkDialog) {
        return hyperlinkDialog.adapter;
    }

    public static boolean setEdited(HyperlinkDialog hyperlinkDialog, boolean edited) {
        return hyperlinkDialog.edited = edited;
    }

}
