/*
 * Shows a four-column grid of insert actions for the current page and turns each tap into an
 * editor navigation, a dialog, an external picker or a bus message. populateInsertItems builds the
 * shared item list, InsertAdapter draws each item active or greyed with an optional corner badge,
 * and the observers registered in initData change the selected flags, the limit flags and darkMode
 * when the selected shape or display mode changes. handleInsertItem reads those flags and the
 * stored subscription and limit preferences to decide what a tap does. Photo OCR chains three
 * result launchers (capture or pick, crop to a cache PNG, then OcrResultActivity), while PDF
 * picking and the graffiti editor each use their own launcher.
 */
package app.ai.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.cropper.CropImage;
import com.melnoro.custom_view.cropper.CropImageActivity;
import com.melnoro.custom_view.cropper.CropImageOptions;
import com.melnoro.mindmaster.view.app_view.ocr.OcrResultActivity;
import com.melnoro.mindmaster.view.app_view.show_file.pdf.ShowPdfActivity;
import com.melnoro.mindmaster.view.app_view.show_file.pen.GraffitiActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.photograph.CameraActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.config.ConfigBizHelper;
import app.livedata.ExportMessage;
import app.livedata.LiveDataBus;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.editor.fragment.StyleViewModel;
import app.stylus.StylusInputController;
import app.stylus.StylusLimitDialog;
import app.theme.ThemeColors;
import app.ui.background.config.BackgroundDefaults;
import app.ui.binding.InsertFileBinding;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import ai.chat.ui.AiChatViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertFragment extends BaseFragment2 implements EDPermissionChecker.PermissionResultListener {

    /**
     * One grid tile: a light and a dark icon resource, a label, and the integer type that bindItem
     * and handleInsertItem switch on. Items are built only by populateInsertItems, so a new type
     * needs a tile there and, where it differs from the default path, a branch in both of those
     * methods.
     */
    public static class InsertItem {
        @DrawableRes
        public int iconResId;
        @DrawableRes
        public int darkIconResId;
        public String label;
        public int type;
        /**
         * Written by bindItem from the stored counter for this tile's type each time a limited,
         * unsubscribed tile is drawn; it stays 0 for every other tile.
         */
        private int limitCount;
        /**
         * Starts false, so freshly built tiles are drawn greyed and disabled until the theme
         * observer marks them selected.
         */
        public boolean selected = false;

        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public InsertItem(int iconResId, int darkIconResId, String label, int type) {
            this.iconResId = iconResId;
            this.darkIconResId = darkIconResId;
            this.label = label;
            this.type = type;
        }
    }

    /**
     * Holds no copy of the data: it reads the fragment's insertItems and darkMode at bind time, so
     * any change to either must be followed by a notify call before the grid shows it.
     */
    public class InsertAdapter extends RecyclerView.Adapter<InsertAdapter.ItemViewHolder> {
        @NonNull
        @Override
        public InsertAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because RecyclerView adds the row view
            // itself.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_file, parent, false);
            return new ItemViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull InsertAdapter.ItemViewHolder holder, int position) {
            InsertItem item = insertItems.get(position);
            ImageLoader.loadResource(holder.itemView.getContext(), darkMode ? item.darkIconResId : item.iconResId, holder.iconView);
            holder.labelView.setText(item.label);
            holder.iconView.setBackgroundResource(darkMode ? R.drawable.bg_insert_common_dark : R.drawable.bg_insert_common);
            holder.bindItem(item);
        }

        /**
         * With no payload this falls back to the full bind. With any payload (the dark-mode
         * observer sends 1, the theme observer sends true) it redraws icon, background, enabled
         * state and badge but leaves the label text, which does not change between those updates.
         */
        @Override
        public void onBindViewHolder(@NonNull InsertAdapter.ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            InsertItem item = insertItems.get(position);
            ImageLoader.loadResource(holder.itemView.getContext(), darkMode ? item.darkIconResId : item.iconResId, holder.iconView);
            holder.iconView.setBackgroundResource(darkMode ? R.drawable.bg_insert_common_dark : R.drawable.bg_insert_common);
            holder.bindItem(item);
        }

        @Override
        public int getItemCount() {
            return insertItems.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView iconView;
            public AppCompatImageView subscriptView;
            public TextView labelView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_icon);
                subscriptView = itemView.findViewById(R.id.iv_subscript);
                labelView = itemView.findViewById(R.id.tv_text);
                // Unselected tiles are disabled in bindItem, and a disabled view does not fire its
                // click listener, so only active tiles reach handleInsertItem.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // A rapid repeat tap is dropped, but the click is still handed to the
                        // tracking helper so both paths record it.
                        if (TimeUtils.isFastClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // getLayoutPosition looks up the tile under this holder at tap time, so it
                        // follows the list as it is now rather than as it was when the holder was
                        // created.
                        handleInsertItem(insertItems.get(getLayoutPosition()));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            /**
             * Colours and enables the tile from its selected flag, then chooses the corner badge.
             * Types 19 and 20 always show a fixed badge; any other type that VipLimitChecker
             * treats as limited shows no badge once the subscription preference is above 0, and
             * otherwise a badge taken from its remaining free count; all remaining types hide the
             * badge.
             */
            public void bindItem(InsertItem item) {
                if (item.getSelected()) {
                    labelView.setTextColor(getColorById(darkMode? R.color.fill_color_ffffff : R.color.fill_color_333333));
                    // A colour of 0 is fully transparent, so active tiles show their icons and
                    // badges in their own colours.
                    iconView.setColorFilter(0);
                    subscriptView.setColorFilter(0);
                    itemView.setEnabled(true);
                } else {
                    labelView.setTextColor(getColorById(darkMode? R.color.fill_color_656565 : R.color.fill_color_c1c1c1));
                    iconView.setColorFilter(getColorById(darkMode? R.color.fill_color_222222_alpha_69 : R.color.white_alpha_70));
                    subscriptView.setColorFilter(getColorById(darkMode? R.color.fill_color_222222_alpha_69 : R.color.white_alpha_70));
                    itemView.setEnabled(false);
                }

                if (item.type == 19 || item.type == 20) {
                    subscriptView.setVisibility(View.VISIBLE);
                    subscriptView.setImageResource(19 == item.type ? R.drawable.icon_subscript_hot : R.drawable.vector_subscript_new);
                } else if (VipLimitChecker.isLimitedFeature(item.type)) {
                    // Any stored subscription value above 0 hides the badge; the default of 0
                    // means no subscription was ever stored.
                    if (((Integer) PrefsUtils.getDefaultValue(itemView.getContext(), "subscription", 0)) > 0) {
                        subscriptView.setVisibility(View.GONE);
                    } else {
                        subscriptView.setVisibility(View.VISIBLE);
                        // Types 13, 14 and 15 read their own counters, with defaults of 3, 3 and
                        // 10 when nothing is stored; every other limited type reads default_limit
                        // with a default of 0. Type 32 only hides the badge here, so the image
                        // picked below is set on a view that stays gone.
                        int defaultData = 0;
                        String key = "default_limit";
                        switch (item.type) {
                            case 13:
                                key = "todo_set_limit";
                                defaultData = 3;
                                break;
                            case 14:
                                key = "calendar_remind_limit";
                                defaultData = 3;
                                break;
                            case 15:
                                key = "stylus_recog_limit";
                                defaultData = 10;
                                break;
                            case 32:
                                subscriptView.setVisibility(View.GONE);
                                break;
                        }
                        // Worked example: type 15 with nothing stored gives 10, which is above 5
                        // and selects the ten-limit badge; type 13 with nothing stored gives 3 and
                        // the three-limit badge; an unrelated limited type with nothing stored
                        // gives 0 and falls to the last branch.
                        int limitCount = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), key, defaultData);
                        item.limitCount = limitCount;
                        // Types 12 and 11 only switch between two badges: the vip badge once the
                        // count is 0 or below, the limit-free badge for any positive count.
                        if (item.type == 12 || item.type == 11) {
                            subscriptView.setImageResource(limitCount <= 0 ? R.drawable.vector_subscript_vip : R.drawable.vector_subscript_limit_free);
                        } else if (limitCount > 5) {
                            subscriptView.setImageResource(R.drawable.vector_subscript_ten_limit);
                        } else if (limitCount > 3) {
                            subscriptView.setImageResource(R.drawable.vector_subscript_five_limit);
                        } else if (limitCount == 1) {
                            subscriptView.setImageResource(R.drawable.vector_subscript_one_left);
                        } else if (limitCount == 2) {
                            subscriptView.setImageResource(R.drawable.vector_subscript_two_left);
                        } else if (limitCount == 3) {
                            subscriptView.setImageResource(R.drawable.vector_subscript_three_limit);
                        } else {
                            // With no free uses left, the picture tile (type 17) still shows the
                            // limit-free badge while the current page holds fewer than 2 images,
                            // the same threshold handleInsertItem uses before its upgrade check; 2
                            // or more images, any other type, or any exception while reaching the
                            // page (for example no current page) gives the vip badge.
                            try {
                                if (17 == item.type) {
                                    int freeSize = PageManager.getCurrentPage().getEditor().getCurrentPage().getImageCount();
                                    if (freeSize >= 2) {
                                        subscriptView.setImageResource(R.drawable.vector_subscript_vip);
                                    } else {
                                        subscriptView.setImageResource(R.drawable.vector_subscript_limit_free);
                                    }
                                } else {
                                    subscriptView.setImageResource(R.drawable.vector_subscript_vip);
                                }
                            } catch (Exception e) {
                                subscriptView.setImageResource(R.drawable.vector_subscript_vip);
                            }
                        }
                    }
                } else {
                    subscriptView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears and rebuilds the list, so repeated calls never duplicate tiles, and does nothing
     * while the fragment has no context. The picture tile is always added first, at index 0. The
     * graffiti tile (type 15) is added only on API 23 or later with the stylus engine available,
     * and the two AI tiles (19 and 20) only when AI is enabled in config.
     */
    private void populateInsertItems() {
        if (getContext() == null) {
            return;
        }
        insertItems.clear();
        insertItems.add(new InsertItem(R.drawable.vector_common_picture, R.drawable.vector_common_picture_dark, getContext().getString(R.string.tip_tab_pic), 17));
        insertItems.add(new InsertItem(R.drawable.vector_common_attachment, R.drawable.vector_common_attachment_dark, getContext().getString(R.string.tip_attachment), 6));
        insertItems.add(new InsertItem(R.drawable.vector_common_hyperlink, R.drawable.vector_common_hyperlink_dark, getContext().getString(R.string.tip_hyperlink), 7));
        insertItems.add(new InsertItem(R.drawable.vector_common_note, R.drawable.vector_common_note_dark, getContext().getString(R.string.tip_note), 4));
        insertItems.add(new InsertItem(R.drawable.vector_common_comment, R.drawable.vector_common_comment_dark, getContext().getString(R.string.tip_comment), 5));
        insertItems.add(new InsertItem(R.drawable.vector_common_mark, R.drawable.vector_common_mark_dark, getContext().getString(R.string.tip_tab_mark), 8));
        insertItems.add(new InsertItem(R.drawable.vector_common_clipart, R.drawable.vector_common_clipart_dark, getContext().getString(R.string.clipart), 32));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && StylusInputController.isStylusEngineAvailable()) {
            insertItems.add(new InsertItem(R.drawable.icon_common_graffiti, R.drawable.icon_common_graffiti_dark, getContext().getString(R.string.tip_graffiti), 15));
        }
        insertItems.add(new InsertItem(R.drawable.vector_common_ocr, R.drawable.vector_common_ocr_dark, getContext().getString(R.string.tip_scan_ocr), 12));
        insertItems.add(new InsertItem(R.drawable.vector_common_pdf, R.drawable.vector_common_pdf_dark, getContext().getString(R.string.tip_scan_pdf), 11));
        insertItems.add(new InsertItem(R.drawable.vector_common_formula, R.drawable.vector_common_formula_dark, getContext().getString(R.string.tip_formula), 10));
        if (ConfigBizHelper.isAiEnabled()) {
            insertItems.add(new InsertItem(R.drawable.icon_common_generated_text, R.drawable.icon_common_generated_text, getContext().getString(R.string.tip_ai_assistant), 19));
            insertItems.add(new InsertItem(R.drawable.icon_common_generated_paint, R.drawable.icon_common_generated_paint, getContext().getString(R.string.tip_ai_paint), 20));
        }
    }

    /**
     * Owned by the fragment and read by the adapter by position; because the picture tile is
     * always first, position 0 is what the image-delete observer refreshes.
     */
    private final List<InsertItem> insertItems = new ArrayList<>();

    private InsertFileBinding binding;
    private InsertAdapter adapter;
    private StyleViewModel viewModel;
    private ImageViewModel editViewModel;
    private AiChatViewModel mindMapViewModel;

    /**
     * Starts false and is changed only by the visibility observer, and only while dark mode is
     * enabled app-wide.
     */
    private boolean darkMode;
    public int shapeLimitFlag;
    public int todoLimitFlag;
    public int calendarLimitFlag;
    public int generalLimitFlag;

    /**
     * Set from the latest fetched balance: true at 50 or more, so a balance of 49 gives false.
     */
    private boolean fillLevelHigh;

    /**
     * Dereferences viewModel, editViewModel and mindMapViewModel, so initPresenter must already
     * have set them when this runs.
     */
    @Override
    public void initData() {
        // Deleting an image can take the page back below the two-image threshold, so the picture
        // tile at position 0 is rebound to refresh its badge.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_image_delete", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (adapter != null)
                    adapter.notifyItemChanged(0);
            }
        });
        // The posted value becomes darkMode only while dark mode is enabled app-wide; otherwise
        // the tiles keep the light style. Payload 1 routes every tile through the partial bind.
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean v) {
                if (!ThemeColors.isDarkModeEnabled()) {
                    return;
                }
                darkMode = v;
                if (adapter != null)
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
            }
        });
        // With a shape selected, every tile becomes active and all four flags start at 1, then
        // to-do and reminder are narrowed by the kind of shape. With nothing selected only the two
        // AI tiles and type 32 stay active, so every other tile is disabled, and to-do and
        // reminder are switched off.
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                if (shape != null) {
                    for (InsertItem insertItem : insertItems) {
                        insertItem.setSelected(true);
                    }
                    shapeLimitFlag = 1;
                    todoLimitFlag = 1;
                    calendarLimitFlag = 1;
                    generalLimitFlag = 1;
                    Topic topic = shape.asTopic();
                    if (topic != null) {
                        // A callout takes no to-do or reminder; a reminder needs the topic's text.
                        if (topic.asCallout() == null) {
                            if (topic.ensureTextHolder().isTextEmpty()) {
                                calendarLimitFlag = 0;
                            }
                        } else {
                            todoLimitFlag = 0;
                            calendarLimitFlag = 0;
                        }
                    } else {
                        // The selected shape is not a topic, so neither a to-do nor a reminder can
                        // be attached to it.
                        todoLimitFlag = 0;
                        calendarLimitFlag = 0;
                    }
                } else {
                    for (InsertItem insertItem : insertItems) {
                        if (insertItem.type == 19
                                || insertItem.type == 20
                                || insertItem.type == 32) {
                            insertItem.setSelected(true);
                        } else {
                            insertItem.setSelected(false);
                        }
                    }
                    todoLimitFlag = 0;
                    calendarLimitFlag = 0;
                    generalLimitFlag = 1;
                }
                if (adapter != null)
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), true);
            }
        });
        viewModel.getBorderLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean i) {

            }
        });

        // Bound to the fragment's own lifecycle rather than to its view's, unlike the observers
        // above.
        mindMapViewModel.feedbackHelper.result.observe(this, new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult aiDotResult) {
                fillLevelHigh = aiDotResult.getBalance() >= 50;
            }
        });
        // Only menu position 13 has an effect here: it opens the point dialog on the AI chat view
        // model.
        editViewModel.getMenuEvent().observe(this, new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                if (menuEvent.getMenuPosition() == 13) {
                    mindMapViewModel.showPointDialog();
                }
            }
        });
    }

    /**
     * All three view models come from the activity scope, so their state is shared with every
     * other fragment of the same activity that asks for the same classes.
     */
    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        editViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        mindMapViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = AppController.getLocalizedString(R.string.layout);
    }

    /**
     * The list is filled before the adapter is attached, so the first layout already has items;
     * the grid uses four columns.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = InsertFileBinding.inflate(inflater, container, false);
        populateInsertItems();
        adapter = new InsertAdapter();
        binding.recyclerFile.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 4);
        binding.recyclerFile.setLayoutManager(gridLayoutManager);
        return binding.getRootView();
    }

    /**
     * Routes a tap by its type. Types 4 to 7, 13 and 14 are reported to analytics first, and 13
     * and 14 stop silently when their flag is 0. Types 17, 8, 32, 19, 20, 12 and 11 navigate or
     * launch a picker and return before the general upgrade check; only the remaining types pass
     * through checkAndShowUpgrade, and those needing a topic post a hint when none is current.
     */
    private void handleInsertItem(InsertItem item) {
        if (item.type == 4)
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_NOTE);
        else if (item.type == 5)
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_COMMENT);
        else if (item.type == 6)
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_ATTACHMENT);
        else if (item.type == 7)
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_HYPERLINK);
        else if (item.type == 13) {
            if (todoLimitFlag <= 0)
                return;
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_TODO);
        } else if (item.type == 14) {
            if (calendarLimitFlag <= 0)
                return;
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.ADD, AnalyticsReporter.ADD_REMIND);
        }
        // Picture insertion is free while the page holds 0 or 1 images; from 2 images on the
        // upgrade check runs and a false result ends the tap, otherwise the editor navigates to
        // 11.
        if (item.type == 17) {
            int freeSize = PageManager.getCurrentPage().getEditor().getCurrentPage().getImageCount();
            if (freeSize >= 2) {
                if (!VipLimitChecker.checkAndShowUpgrade(17, getChildFragmentManager()))
                    return;
            }
            editViewModel.navigateTo(11);
            return;
        }
        // Every branch after this point acts on the current page, so the tap is dropped when there
        // is none.
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            return;
        }
        if (item.type == 8) {
            editViewModel.navigateTo(12);
            return;
        }
        if (item.type == 32) {
            editViewModel.navigateTo(25);
            return;
        }

        if (item.type == 19) {
            Analytics.trackEventPairNoContext("S_Add_GPT", "S_GPT_Method", "Add");
            editViewModel.navigateTo(17);
            return;
        }

        if (item.type == 20) {
            Analytics.trackEventPairNoContext("AI_Draw", "S_AI_Draw", "Add");
            Map<String, String> map = new HashMap<>();
            map.put("route", "/aiDraw/home");
            // The AI drawing entry passes its route as an extra map alongside navigation code 22.
            editViewModel.navigateWithExtras(22, map);
            return;
        }

        // Without camera permission the permission tip is shown with the tag permission_camera,
        // the same tag onPermissionsResult checks before reopening the camera.
        if (item.type == 12) {

            if (EDPermissionChecker.hasAllPermissions(requireContext(), EDPermissionChecker.getCameraPermission())) {
                openCamera();
            } else {
                permissionChecker.showPermissionTip(requireActivity(), "permission_camera");
            }
            return;
        }
        // PDF picking opens without an upgrade check; the type check on the chosen file happens in
        // the pdfLauncher callback.
        if (item.type == 11) {
            openPdfPicker();
            return;
        }
        // Reached by types 15 and 10, by types 4 to 7, 13 and 14, and by any other type; a false
        // result means the upgrade prompt was shown and the tap ends.
        if (!VipLimitChecker.checkAndShowUpgrade(item.type, getChildFragmentManager())) {
            return;
        }

        if (item.type == 15) {
            openGraffitiForShape();
            return;
        }
        if (item.type == 10) {
            //公式
            AiRouter.openLatexDialog((EDBaseActivity) requireActivity(), PageManager.getCurrentPage().getEditor().getSelectedShape());
            return;
        }
        // Notes, comments, attachments, links and the default branch all act on a topic, so with
        // no current topic the user gets a tap-a-shape hint through getItemRefs instead.
        Topic topic = PageManager.getCurrentPage().getEditor().getCurrentTopic();
        if (topic == null) {
            viewModel.getItemRefs().setValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_click_shape), 17));
            return;
        }
        switch (item.type) {
            case 6:
                //附件
                AiRouter.openAttachmentSheet((EDBaseActivity) requireActivity(), topic);
                break;
            case 5:
                //评论
                AiRouter.openCommentSheet((EDBaseActivity) requireActivity(), topic);
                break;
            case 4:
                //注释
                AiRouter.openNoteDialog((EDBaseActivity) requireActivity(), topic);
                break;
            case 7:
                //超级链接
                AiRouter.openHyperlinkDialog((EDBaseActivity) requireActivity(), topic);
                break;
            // Any type without its own case, such as 13 or 14, is passed on through the
            // bus_key_insert_other channel with its type, the Integer the editor reads there.
            default:
                LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(item.type);
                break;
        }
    }

    /**
     * Handles the case where the list was found empty on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // If items were cleared, re-populate them.
        if (insertItems.isEmpty()) {
            populateInsertItems();
            if (adapter != null) {
                // The adapter keeps no copy, so a full notify is needed; the rebuilt items start
                // unselected.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts GraffitiActivity with the pencil data path, which is empty for a new drawing, and
     * returns the result Intent unchanged; a null Intent stays null so the callback can stop
     * early. The result code is not read.
     */
    public class GraffitiContract extends androidx.activity.result.contract.ActivityResultContract<String, Intent> {

        @Override
        public Intent createIntent(Context context, String input) {
            Intent intent = new Intent(requireContext(), GraffitiActivity.class);
            intent.putExtra("data_path", input);
            return intent;
        }

        @Override
        public Intent parseResult(int resultCode, @Nullable Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent;
        }
    }

    /**
     * Only a successful save by a user whose subscription value is not 1 is counted. The stored
     * stylus counter minus one is acted on only when it comes to exactly 0: a stored 1 gives 0,
     * which runs updateStylusLimit and the upgrade prompt; any other stored value is left as it
     * was.
     */
    public void onGraffitiResult(boolean result) {
        if (!result) {
            return;
        }
        int sub = (Integer) PrefsUtils.getDefaultValue(requireContext(), "subscription", 0) == 1 ? 1 : 0;
        if (sub != 0) {
            return;
        }
        int count = (((Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "stylus_recog_limit", 0)) - 1);
        if (count == 0)
            updateStylusLimit(count, "Edit_Graffiti");
    }

    /**
     * Opens the editor when the subscription value is 1 or the stylus counter is non-zero, with 0
     * read when nothing is stored; otherwise it calls updateStylusLimit with 0, which shows the
     * upgrade prompt and stores 0 again.
     */
    public void openGraffiti(String path) {
        Context context = requireContext();
        int sub = (Integer) PrefsUtils.getDefaultValue(context, "subscription", 0) == 1 ? 1 : 0;
        if (sub != 0 || ((Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "stylus_recog_limit", 0)) != 0) {
            graffitiLauncher.launch(path);
        } else {
            updateStylusLimit(0, "Edit_Graffiti");
        }
    }

    /**
     * Reuses the selected image shape's pencil data path only when that data is valid; with no
     * page, editor, selected shape or valid pencil data the editor opens with an empty path.
     */
    private void openGraffitiForShape() {
        BackgroundController mindDocument = PageManager.getCurrentPage();
        String path = "";
        if (mindDocument != null && mindDocument.getEditor() != null && mindDocument.getEditor().getSelectedShape() != null) {
            ImageShape imageShape = mindDocument.getEditor().getSelectedShape().asFlags();
            if (imageShape != null && imageShape.hasValidPencilData()) {
                path = imageShape.getPencilData().getPath();
            }
        }
        openGraffiti(path);
    }

    /**
     * At 10 or more the stylus tip dialog is shown at most once per fragment instance, guarded by
     * tipShown; at 0 or below the upgrade check for type 15 runs; values 1 to 9 show nothing. In
     * every case the limit is stored and the edit view model's enabled state is set to true.
     */
    public void updateStylusLimit(int limit, String source) {
        if (limit >= 10) {
            if (!tipShown) {
                StylusLimitDialog
                        .newInstance()
                        .show(requireActivity()
                                .getSupportFragmentManager(), "StylusLimitTipDialogFragment");
                tipShown = true;
            }
        } else if (limit <= 0) {
            VipLimitChecker.checkAndShowUpgrade(15, requireActivity().getSupportFragmentManager());
        }

        PrefsUtils.putDefaultValue(requireActivity(), "stylus_recog_limit", limit);
        editViewModel.getEnabledState().setValue(true);
    }

    /**
     * Kept only in memory, so a new fragment instance can show the stylus tip again.
     */
    public boolean tipShown;

    /**
     * Ignores its input uri. With a camera available it opens CameraActivity; without one it opens
     * the system picker for openable images when image picking is allowed, and otherwise shows a
     * message and returns a null Intent. The OCR click is reported each time an Intent is created.
     */
    public class PickImageContract extends androidx.activity.result.contract.ActivityResultContract<Uri, Uri> {

        @Override
        public Intent createIntent(Context context, Uri input) {
            boolean cameraUsed = ScreenUtils.isCameraAvailable(requireContext());
            //上传照片方式
            Analytics.trackEventName(requireContext(), AnalyticsReporter.CLICK_OCR);
            Intent intent = null;
            try {
                if (cameraUsed) {
                    intent = new Intent(requireActivity(), CameraActivity.class);
                    intent.putExtra("type", BackgroundDefaults.defaultColumns);
                } else {
                    if (AppController.canPickImage()) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                    } else {
                        showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
                    }
                }
            } catch (ActivityNotFoundException e) {
                showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
            } return intent;
        }

        /**
         * Returns the data uri whatever the result code; a missing Intent gives null, which ends
         * the chain in photoLauncher.
         */
        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    /**
     * Creates an empty file in the cache directory, named from the current time in milliseconds
     * plus the png string, as the crop output. If createNewFile reports false an empty Intent is
     * returned; an IOException is only printed and the crop Intent is still built.
     */
    public class CropImageContract extends androidx.activity.result.contract.ActivityResultContract<Uri, Uri> {

        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent = new Intent(requireContext(), CropImageActivity.class);
            String cacheDir = FileUtils.getCacheDirPath();
            File file = new File(cacheDir, System.currentTimeMillis() + AppController.getLocalizedString(R.string.png));
            try {
                if (!file.exists()) {
                    if (!file.createNewFile()) {
                        return new Intent();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri mDestinationUri;
            // From API 24 the output uri comes from FileUtils.getUriForFile and the crop activity
            // gets read and write grants for it; older versions pass a plain file uri.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mDestinationUri = FileUtils.getUriForFile(requireContext(), file);
            } else {
                mDestinationUri = Uri.fromFile(file);
            }
            // Output is PNG, border, corners and guidelines share one colour, auto zoom is on, and
            // the result is written to the destination uri prepared above.
            CropImageOptions cropOptions = new CropImageOptions();
            cropOptions.outputCompressFormat = Bitmap.CompressFormat.PNG;
            cropOptions.borderLineColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            cropOptions.borderCornerColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            cropOptions.guidelinesColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            cropOptions.autoZoomEnabled = true;
            cropOptions.outputUri = mDestinationUri;
            // Create and initialize activity arguments
            Bundle mActivityBundle = new Bundle();
            // The source image and the options travel nested in one bundle under
            // CROP_IMAGE_EXTRA_BUNDLE rather than as separate extras.
            mActivityBundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", input);
            mActivityBundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", mActivityBundle);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled or failed crop yields null.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                // On success the cropped image's uri is read from the CROP_IMAGE_EXTRA_RESULT
                // parcelable in the returned extras.
                Bundle extras = intent.getExtras();
                CropImage.ActivityResult activityResult = extras.getParcelable("CROP_IMAGE_EXTRA_RESULT");
                return activityResult.getUri();
            } else {
                return null;
            }
        }
    }

    /**
     * Opens the system picker for any openable file and ignores its input; the result's data uri
     * is returned as is, or null when no Intent came back.
     */
    public class PickFileContract extends androidx.activity.result.contract.ActivityResultContract<Uri, Uri> {

        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (intent == null) {
                return null;
            }
            Uri uri = intent.getData();
            return uri;
        }
    }

    /**
     * Registered in a field initialiser so registration happens while the fragment is constructed,
     * before it reaches the created state, as the Activity Result API requires; the same holds for
     * the three launchers below. A missing graffiti_result extra counts as false.
     */
    private ActivityResultLauncher < String > graffitiLauncher = registerForActivityResult(new GraffitiContract(),
            new ActivityResultCallback<Intent>() {
    @Override
        public void onActivityResult(Intent o) {
            if (o == null) {
                return;
            }
            boolean result = o.getBooleanExtra("graffiti_result", false);
            onGraffitiResult(result);
        }
    });

    /**
     * Sends the captured or picked image straight on to cropLauncher; a null uri, as when the user
     * backs out, ends the OCR chain here.
     */
    private ActivityResultLauncher < Uri > photoLauncher = registerForActivityResult( new PickImageContract(),
            new ActivityResultCallback<Uri>() {
    @Override
        public void onActivityResult(Uri o) {
            if (o == null) {
                return;
            }
            try {
                cropLauncher.launch(o);
            } catch (ActivityNotFoundException e) {
                showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
            }

        }
    });

    /**
     * Last step of the OCR chain: turns the crop output into a file path and starts
     * OcrResultActivity with the ocr recognition type, that path and language 0.
     */
    public ActivityResultLauncher < Uri > cropLauncher = registerForActivityResult( new CropImageContract(), new ActivityResultCallback<Uri>() {
    @Override
        public void onActivityResult(Uri o) {
            // The crop contract yields null when cropping is cancelled
            if (o == null)
                return;
            // The crop is written to a content uri (FileProvider), whose path names no file.
            String filePath = FileUtils.getPathFromUri(requireContext(), o, false);
            // A path that cannot be resolved ends the chain without a message.
            if (TextUtils.isEmpty(filePath))
                return;
            Intent intent = new Intent(requireContext(), OcrResultActivity.class);
            intent.putExtra("key_recognize_type", "ocr");
            intent.putExtra("outputFilePath", filePath);
            intent.putExtra("key_recognize_language", 0);
            startActivity(intent);
        }
    });

    /**
     * Resolves the picked uri to a path, passing true here where the crop callback passes false.
     * The path must end with the R.string.pdf text and the file must exist, otherwise a hint is
     * posted through getItemRefs with 17; on success ShowPdfActivity gets the path under the key
     * named by R.string.pdf_uri_str.
     */
    private ActivityResultLauncher < Uri > pdfLauncher = registerForActivityResult( new PickFileContract(), new ActivityResultCallback<Uri>() {
    @Override
        public void onActivityResult(Uri o) {
            if (o != null) {
                String uriStr = FileUtils.getPathFromUri(requireContext(), o, true);
                if (TextUtils.isEmpty(uriStr)) {
                    return;
                }
                if (!uriStr.endsWith(getString(R.string.pdf))) {
                    viewModel.getItemRefs().setValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_not_pdf), 17));
                    return;
                }
                File file = new File(uriStr);
                if (!file.exists()) {
                    viewModel.getItemRefs().setValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_file_not_exits), 17));
                    return;
                }
                Intent intent = new Intent(requireContext(), ShowPdfActivity.class);
                intent.putExtra(AppController.getLocalizedString(R.string.pdf_uri_str), uriStr);
                startActivity(intent);
            }
        }
    });

    /**
     * Gives up with a message only when there is neither a camera nor image picking, the same two
     * cases PickImageContract chooses between. The launch input is null because that contract
     * ignores it.
     */
    private void openCamera() {
        if (!ScreenUtils.isCameraAvailable(requireContext()) && !AppController.canPickImage()) {
            showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
            return;
        }
        try {
            photoLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
        }
    }

    /**
     * A missing picker app shows the same message as the photo path.
     */
    private void openPdfPicker() {
        try {
            pdfLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
        }
    }

    /**
     * When any permission is denied the result is dropped with nothing shown; a fully granted
     * result reopens the camera only for the camera tag.
     */
    @Override
    public void onPermissionsResult(String permissionTag, boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
        if (!allGranted) {
            return;
        }
        if ("permission_camera".equals(permissionTag)) {
            openCamera();
        }
    }

}
