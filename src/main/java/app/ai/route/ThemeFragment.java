/*
 * Shows a three-column grid of theme thumbnails and applies the tapped theme to the current
 * diagram page. The theme list is reloaded on each attach. A theme-family key derived from the
 * page's layout mode decides which thumbnail images are shown, and selectedThemeId marks the
 * highlighted cell. LiveData from the menu and canvas view models drives layout-mode changes,
 * resizing and family switches. Clicks go through onThemeClicked, which may first ask how to apply
 * the theme, then updates the highlight on the main thread and calls saveTheme on a pool thread.
 */
package app.ai.route;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.editor.main.AdapterListFragment;
import app.executor.ThreadPools;
import app.icons.ThemeManager;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DocSettings;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ui.binding.PageThemeBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.TimeUtils;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ThemeFragment extends AdapterListFragment {
    public List<ThemeManager.ThemeItem> themes = new ArrayList<>();
    /**
     * Family key such as "map_theme" or "fish_theme", set by applyLayoutMode and passed to
     * formatImagePath to pick each thumbnail's asset path.
     */
    public String selectedTheme;
    /**
     * Id of the highlighted theme, compared against ThemeItem ids rather than adapter positions.
     */
    public int selectedThemeId;
    public PageThemeBinding binding;
    public GridLayoutManager layoutManager;
    public int containerWidth;
    public int containerHeight;
    /**
     * Computed from the container width by the menu-event observer; it stays 0 until the first
     * event for menu position 1 arrives.
     */
    public int itemWidth;
    public boolean subscribed;

    public static ThemeFragment newInstance() {
        Bundle args = new Bundle();
        ThemeFragment fragment = new ThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        DensityUtils.setDensity(context, 2.0f);
        // Cleared first so that reattaching the fragment does not append a second copy of the
        // themes.
        themes.clear();
        ThemeManager.loadThemes(context, themes);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = AppController.getLocalizedString(R.string.theme);
    }

    @Override
    public void initData() {
        super.initData();
        LiveDataBus.getInstance().getChannel("bus_key_subscription_change")
                .observe(getViewLifecycleOwner(), this::onSubscriptionChanged);
        // Each size value is mapped to a LayoutMode and handed to applyLayoutMode; it is ignored
        // when there is no current document or it has no pages.
        menuViewModel.getSizeLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                BackgroundController mindDocument = PageManager.getCurrentPage();
                if (mindDocument == null || mindDocument.getPages().isEmpty()) {
                    return;
                }
                LayoutMode style = LayoutMode.getLayout(integer);
                applyLayoutMode(style);
            }
        });
        menuViewModel.getZoomLevelLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer zoom) {
                // Resets the grid to three columns whatever zoom value arrives.
                layoutManager.setSpanCount(3);
            }
        });
        canvasViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                // Only events for menu position 1 resize the grid, and only when the content size
                // actually changed and the adapter exists.
                if (1 != menuEvent.getMenuPosition()) return;
                if (containerWidth == menuEvent.getContentWidth() && containerHeight == menuEvent.getContentHeight()) {
                    return;
                }
                if (adapter == null) return;
                containerWidth = menuEvent.getContentWidth();
                containerHeight = menuEvent.getContentHeight();
                float space = getResources().getDimension(R.dimen.width_size_default_38);
                // Splits the width minus one side spacing into three columns, then removes one
                // margin per item. If the two dimensions resolved to 76 px and 10 px, a 1000 px
                // container gives (1000 − 76) / 3 − 10 = 298 px.
                itemWidth = (int) ((containerWidth - space) / 3.0f - getResources().getDimension(R.dimen.width_size_default_5));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PageThemeBinding.inflate(inflater, container, false);
        adapter = new ThemeAdapter();
        binding.recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(requireContext(), 3);
        binding.recyclerView.setLayoutManager(layoutManager);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read from preferences on every start; a stored value above 0 hides all VIP badges in
        // onBindViewHolder.
        subscribed = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0) > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every cell on return to the foreground so the badge and selection state reflect
        // the latest subscription flag.
        if (binding.recyclerView.getAdapter() != null) {
            binding.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void onSubscriptionChanged(@Nullable Object event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes a theme id, not a position. It scans the list and notifies the cells holding the old
     * and new ids with Boolean payloads, so the payload overload toggles only the selected state
     * instead of rebinding the image.
     */
    public final void refreshSelection(int selected) {
        int lastSelected = selectedThemeId;
        selectedThemeId = selected;
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).getId() == lastSelected) {
                adapter.notifyItemChanged(i, false);
            }
            if (themes.get(i).getId() == selectedThemeId) {
                adapter.notifyItemChanged(i, true);
            }
        }
    }

    /**
     * Runs on a pool thread from the click paths, which is why every LiveData update here uses
     * postValue, which may be called from any thread. The colour and style LiveData are posted
     * only when the store finds a theme for the given id.
     */
    public final void saveTheme(BackgroundController mindDocument, DiagramPage page, int pos, boolean needTip) {
        mindDocument.getEditor().applyStyle(pos, needTip);
        menuViewModel.getLiveFile().postValue(page.getFillStyle());

        Theme theme = mindDocument.getThemeStore().getThemeById(pos);
        if(theme != null){
            ThemeColor themeColor = theme.findColorStyle(mindDocument.getThemeStore());
            menuViewModel.getBoundsLive().postValue(themeColor);
            menuViewModel.getStyleLive().postValue(theme);
        }
    }

    public final boolean isVipFeatureUnlocked() {
        return VipLimitChecker.checkAndShowUpgrade(22, requireActivity().getSupportFragmentManager());
    }

    /**
     * Maps the layout mode to a family key, checking the modes in the order listed and falling
     * back to "map_theme". A family change rebinds everything because every thumbnail image
     * changes. Within the same family, only the highlight moves, and only if the page's theme id
     * differs from the current one.
     */
    public final void applyLayoutMode(LayoutMode style) {
        BackgroundController mindDocument = PageManager.getCurrentPage();
        if (mindDocument == null || mindDocument.getEditor().getCurrentPage() == null) return;
        DiagramPage page = mindDocument.getEditor().getCurrentPage();
        String theme;
        if (LayoutConstants.isFishMode(style)) {
            theme = "fish_theme";
        } else if (LayoutConstants.isTimeHorizontalMode(style)) {
            theme = "timeline_theme";
        } else if (LayoutConstants.isTopBottomMode(style)) {
            theme = "org_theme";
        } else if (LayoutConstants.isCircleMode(style)) {
            theme = "circle_theme";
        } else if (LayoutConstants.isBubbleMode(style)) {
            theme = "bubble_theme";
        } else if (LayoutConstants.isSectorMode(style)) {
            theme = "sector_theme";
        } else {
            theme = "map_theme";
        }
        if (!Objects.equals(theme, selectedTheme)) {
            // On a family switch the id comes from getThemeIdValue, whereas the same-family branch
            // below reads getThemeId.
            selectedThemeId = page.getColorTheme().getThemeIdValue();
            selectedTheme = theme;
            adapter.notifyDataSetChanged();
        } else {
            int themeIdValue = page.getColorTheme().getThemeId();
            if (themeIdValue != selectedThemeId && adapter != null) {
                refreshSelection(themeIdValue);
            }
        }
    }

    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        @NonNull
        @Override
        public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_theme, parent, false);
            return new ThemeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
            ThemeManager.ThemeItem item = themes.get(holder.getLayoutPosition());
            // Thumbnails are loaded from the app's assets folder, using a path that depends on the
            // current family key.
            String picUrl = "file:///android_asset/" + item.formatImagePath(selectedTheme);
            Context context = holder.itemView.getContext();
            ImageLoader.loadTransformed(context, picUrl, holder.themeIcon,
                    (int) holder.themeIcon.getResources().getDimension(R.dimen.width_size_default_8));
            holder.itemView.setSelected(selectedThemeId == item.getId());
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // The first row (positions 0 to 2 with three columns) gets the larger top margin;
            // every other cell uses the small margin on all four sides.
            if (holder.getLayoutPosition() < layoutManager.getSpanCount()) {
                lp.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                lp.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_20);
                lp.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                lp.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
            } else {
                lp.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                lp.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                lp.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                lp.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
            }
            lp.width = itemWidth;
            // Keeps a fixed aspect ratio: an item width of 280 px gives a height of (int) 149.996
            // = 149 px.
            lp.height = (int)(lp.width * 0.5357f);
            if(subscribed){
                holder.vipTip.setVisibility(View.GONE);
            }else{
                holder.vipTip.setVisibility(item.isVip() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Without a payload this falls back to a full bind; otherwise only a Boolean first
            // payload is applied, as the selected state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            if (payloads.get(0) instanceof Boolean) {
                holder.itemView.setSelected((Boolean) payloads.get(0));
            }
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }


        private void applyThemeAsync(BackgroundController mindDocument, DiagramPage page, int position, boolean needTip) {
            saveTheme(mindDocument, page, position, needTip);
        }

        /**
         * The parameter receives a theme id, since the click handler passes item.getId(). With
         * cover setting 2 and a page that reports needing a refresh, a dialog asks how to apply.
         * Setting 1 applies without a tip, and any other value applies with a tip. The highlight
         * always moves before the theme is saved.
         */
        public final void onThemeClicked(int position) {
            BackgroundController mindDocument = PageManager.getCurrentPage();
            if (mindDocument == null || mindDocument.getEditor().getCurrentPage() == null) return;
            DiagramPage page = mindDocument.getEditor().getCurrentPage();
            boolean isOccupyTheme = page.needsRefresh(true, true, true);
            int tipSelect = DocSettings.getInstance().getApplyThemeCover();
            boolean needTip = tipSelect != 1;
            if (tipSelect == 2 && isOccupyTheme) {
                PasswordDialog faDialog = PasswordDialog.newInstance(4);
                faDialog.setConfirmText(AppController.getLocalizedString(R.string.tip_cover));
                faDialog.setCancelText(AppController.getLocalizedString(R.string.tip_keep_part));
                faDialog.setTitleText(AppController.getLocalizedString(R.string.tip_cover_with_theme));
                faDialog.setResultListener(new PasswordDialog.ResultListener() {
                    @Override
                    public void onConfirmResult(boolean selected) {
                        // Checking the dialog's option stores setting 1 whichever button is
                        // pressed, so later clicks skip the dialog and apply without a tip.
                        if (selected) {
                            DocSettings.getInstance().setApplyThemeCover(requireContext(), 1);
                        }
                        refreshSelection(position);
                        ThreadPools.submit(() -> {
                            // Confirm saves with needTip false and cancel saves with needTip true,
                            // both off the main thread.
                            applyKeepPart(mindDocument, page, position);
                        });
                    }

                    @Override
                    public void onCancelResult(boolean selected) {
                        if (selected) {
                            DocSettings.getInstance().setApplyThemeCover(requireContext(), 1);
                        }
                        refreshSelection(position);
                        ThreadPools.submit(() -> {
                            applyCover(mindDocument, page, position);
                        });
                    }

                    private void applyCover(BackgroundController mindDocument, DiagramPage page, int position) {
                        saveTheme(mindDocument, page, position, true);
                    }

                    private void applyKeepPart(BackgroundController mindDocument, DiagramPage page, int position) {
                        saveTheme(mindDocument, page, position, false);
                    }
                });
                faDialog.show(getChildFragmentManager(), "tipDetermineFragment");
            } else {
                refreshSelection(position);
                ThreadPools.submit(() -> {
                    applyThemeAsync(mindDocument, page, position, needTip);
                });
            }
        }

        /**
         * 主题选择图标
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView themeIcon;
            public AppCompatImageView vipTip;

            public ThemeViewHolder(@NonNull View itemView) {
                super(itemView);

                themeIcon = itemView.findViewById(R.id.iv_theme_icon);
                vipTip = itemView.findViewById(R.id.iv_theme_vip_tip);
                themeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        int layoutPosition = getLayoutPosition();
                        ThemeManager.ThemeItem item = themes.get(layoutPosition);
                        // Tapping the already-highlighted theme does nothing beyond the click
                        // tracking.
                        if (item.getId() == selectedThemeId) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Rapid repeat taps are dropped, and a VIP theme proceeds only if the
                        // VipLimitChecker check returns true. The tracking call runs on every exit
                        // path.
                        if (TimeUtils.isFastClick() || (item.isVip() && !isVipFeatureUnlocked())) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        onThemeClicked(item.getId());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
}
