/*
 * Shows a grid of theme thumbnails for the current diagram page and applies the theme the user
 * taps. onAttach fills themeItems from ThemeManager, onViewCreated builds the adapter and grid,
 * and initData observes the shared StyleViewModel. Size updates re-sync the selection with the
 * page through refreshThemeState; zoom updates recompute the column count and item width. A tap
 * goes through selectAndApply, which may first ask whether to overwrite the page's custom styles.
 * It highlights the item on the main thread and applies the theme on a ThreadPools worker, which
 * posts the page id, theme color and theme back to the view model. Which thumbnail images are
 * shown depends on currentThemeKey, derived from the layout mode of the page's main idea.
 */
package app.color.background;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;

import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.DocSettings;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.icons.ThemeManager;
import app.icons.ThemeManager.ThemeItem;
import app.member.order.VipLimitChecker;
import app.ui.dialog.PasswordDialog;
import app.analytics3.AppController;
import app.executor.ThreadPools;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PageSetThemeFragment extends BaseThemeFragment {

    /**
     * Filled in onAttach. Adapter positions index into this list, while selectedId is compared
     * against item ids, not positions.
     */
    public List<ThemeItem> themeItems = new ArrayList<>();

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public PageSetThemeAdapter adapter;
    /**
     * Starts empty, and refreshThemeState never computes an empty key, so its first call always
     * takes the full-rebind branch.
     */
    public String currentThemeKey = "";
    public int spacing;
    /**
     * Id of the highlighted theme; -1 matches no item until the page's theme id is read.
     */
    public int selectedId = -1;
    /**
     * Column width in pixels used for the large-screen column count; the zoom observer replaces it
     * with a computed width.
     */
    public int itemWidth = 336;
    /**
     * Re-read from preferences in onStart; when true, no item shows the VIP badge.
     */
    public boolean isSubscribed;


    public static PageSetThemeFragment newInstance() {
        Bundle args = new Bundle();
        PageSetThemeFragment fragment = new PageSetThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNightModeChanged() {
        recyclerView.setBackgroundColor(Color.parseColor(isDarkMode ? "#252525" : "#ffffff"));
    }

    /**
     * Rebinds only the rows whose ids match the old and the new selection, passing Boolean
     * payloads that just toggle selection without reloading thumbnails. Every item is checked, so
     * duplicate ids are all updated; if the old and new ids are equal, the row gets false and then
     * true.
     */
    public final void setSelectedId(int newId) {
        int oldId = selectedId;
        selectedId = newId;
        for (int i = 0; i < themeItems.size(); i++) {
            if (themeItems.get(i).getId() == oldId) {
                adapter.notifyItemChanged(i, false);
            }
            if (themeItems.get(i).getId() == selectedId) {
                adapter.notifyItemChanged(i, true);
            }
        }
    }

    /**
     * Called on a worker thread from selectAndApply, so view-model updates use postValue. The
     * color and the theme are posted only when the theme store finds the id; anim is passed
     * straight to applyStyle.
     */
    public final void applyThemeItem(BackgroundController document, DiagramPage page, int themeId, boolean anim) {
        document.getEditor().applyStyle(themeId, anim);
        viewModel.getSizeLive().postValue(page.getPageId());
        Theme theme = document.getThemeStore().getThemeById(themeId);
        if (theme != null) {
            ThemeColor themeColor = theme.findColorStyle(document.getThemeStore());
            viewModel.getBoundsLive().postValue(themeColor);
            viewModel.getStyleLive().postValue(theme);
        }

    }

    /**
     * Only large screens derive the column count from the width, with at least two columns; other
     * screens always get two.
     */
    public int calcSpanCount(int screenWidth, int spacing) {
        if (ScreenUtils.isLargeScreen(getContext())) {
            return calcSpanCount(screenWidth, spacing, itemWidth, 2);
        }
        return 2;
    }

    /**
     * Picks the thumbnail key from the main idea's layout mode. Modes are tested as fish,
     * timeline, top-bottom, circle, bubble and sector, in that order; the first match wins, and
     * any other mode falls back to map_theme.
     */
    public final void refreshThemeState() {
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null || document.getEditor().getCurrentPage() == null) {
            return;
        }
        DiagramPage page = document.getEditor().getCurrentPage();
        LayoutMode layoutMode = page.findMainIdea().getLayoutMode();
        String newThemeKey;
        if (LayoutConstants.isFishMode(layoutMode)) {
            newThemeKey = "fish_theme";
        } else if (LayoutConstants.isTimeHorizontalMode(layoutMode)) {
            newThemeKey = "timeline_theme";
        } else if (LayoutConstants.isTopBottomMode(layoutMode)) {
            newThemeKey = "org_theme";
        } else if (LayoutConstants.isCircleMode(layoutMode)) {
            newThemeKey = "circle_theme";
        } else if (LayoutConstants.isBubbleMode(layoutMode)) {
            newThemeKey = "bubble_theme";
        } else if (LayoutConstants.isSectorMode(layoutMode)) {
            newThemeKey = "sector_theme";
        } else {
            newThemeKey = "map_theme";
        }

        //当前主题不是该模式下的主题，重置选中项
        if (!Objects.equals(newThemeKey, currentThemeKey)) {
            // A new key changes every thumbnail path, so the whole list is rebound rather than
            // just the two affected rows.
            int currentThemeId = page.getColorTheme().getThemeIdValue();
            selectedId = currentThemeId;
            currentThemeKey = newThemeKey;
            adapter.notifyDataSetChanged();
        } else {
            //同一模式下的主题，选中项不同时，同步
            int activeThemeId = page.getColorTheme().getThemeId();
            // When the ids already match, nothing is rebound.
            if (activeThemeId != selectedId && adapter != null) {
                setSelectedId(activeThemeId);
            }
        }

    }

    @Override
    public void initData() {
        super.initData();
        // applyThemeItem posts the page id here. The value itself is not used: the selection is
        // re-read from the current page, and nothing happens when there is no document or it has
        // no pages.
        viewModel.getSizeLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                BackgroundController document = PageManager.getCurrentPage();
                if (document == null || document.getPages().isEmpty()) {
                    return;
                }
                refreshThemes();
            }
        });
        viewModel.getZoomLevelLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                int screenWidth = ScreenUtils.getScreenWidth(getContext());
                int spanCount = calcSpanCount(integer, spacing);
                // Item width is the screen width minus the width_size_default_38 dimension, split
                // across the columns, minus the width_size_default_5 dimension. For example, 1080
                // px, a 76 px margin, 2 columns and a 10 px gap give (1080-76)/2-10 = 492.
                itemWidth = (int) ((screenWidth - AppController.getDimensionPx(R.dimen.width_size_default_38)) / spanCount - getResources().getDimension(R.dimen.width_size_default_5));
                getLayoutManager().setSpanCount(spanCount);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A 2 dp gap, converted to pixels for the column calculation.
        spacing = DensityUtils.dpToPx(context, 2);

        // Cleared first so that attaching again does not append the themes a second time.
        themeItems.clear();
        ThemeManager.loadThemes(context, themeItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = getString(R.string.theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any stored "subscription" value above 0 counts as subscribed, and the default of 0 does
        // not. It is read on each start, so a change made elsewhere shows after returning.
        isSubscribed = (((Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0)) > 0);

    }

    private void refreshThemes() {
        refreshThemeState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview_item);
        adapter = new PageSetThemeAdapter();
        recyclerView.setAdapter(adapter);
        // The initial column count uses the screen width saved in onAttach.
        layoutManager = new GridLayoutManager(requireContext(), calcSpanCount(screenWidth, spacing));
        recyclerView.setLayoutManager(layoutManager);
    }

    private GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_page_set_item;
    }

    public class PageSetThemeAdapter extends RecyclerView.Adapter<PageSetThemeAdapter.ThemeItemViewHolder> {

        @NonNull
        @Override
        public ThemeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_theme, parent, false);
            return new ThemeItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return themeItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeItemViewHolder holder, int position) {
            int index = holder.getLayoutPosition();
            ThemeItem item = themeItems.get(index);
            // Thumbnails come from the app's assets, and the path depends on the current
            // layout-mode key, so the same item shows a different image under each key.
            String path = "file:///android_asset/" + item.formatImagePath(currentThemeKey);
            Context context = holder.itemView.getContext();
            ImageView iconView = holder.iconView;
            ImageLoader.loadTransformed(context, path, iconView, (int) iconView.getResources().getDimension(R.dimen.width_size_default_8));
            holder.itemView.setSelected(selectedId == item.getId());
            if (isSubscribed) {
                holder.vipTipView.setVisibility(View.GONE);
            } else {
                // The badge appears only for VIP items, and only for users who are not subscribed.
                holder.vipTipView.setVisibility(item.isVip() ? View.VISIBLE : View.GONE);
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // the first row gets a larger top margin
            if (holder.getLayoutPosition() < layoutManager.getSpanCount()) {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_10);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
            } else {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull ThemeItemViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Empty payloads mean a full rebind. Otherwise only the first payload is read, and a
            // Boolean just sets the selected state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (payloads.get(0) instanceof Boolean) {
                    holder.itemView.setSelected((Boolean) payloads.get(0));
                }
            }
        }


        public class ThemeItemViewHolder extends RecyclerView.ViewHolder {

            public AppCompatImageView iconView;
            public AppCompatImageView vipTipView;

            public ThemeItemViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_theme_icon);
                vipTipView = itemView.findViewById(R.id.iv_theme_vip_tip);
                // The badge width is fixed at 24 dp, converted to pixels.
                vipTipView.getLayoutParams().width = DensityUtils.dpToPx(getContext(), 24);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        int index = getLayoutPosition();
                        ThemeItem themeItem = themeItems.get(index);
                        // Tapping the theme that is already selected only records the click.
                        if (themeItem.getId() == selectedId) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Rapid repeat taps are dropped. A VIP theme proceeds only when
                        // VipLimitChecker.checkAndShowUpgrade returns true for code 22.
                        if (TimeUtils.isFastClick() || (themeItem.isVip() && !VipLimitChecker.checkAndShowUpgrade(22, requireActivity().getSupportFragmentManager())
                        )) {//会员筛选
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        selectItem((PageSetThemeAdapter.this), themeItem.getId());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        /**
         * Forwards to selectAndApply on the given adapter.
         */
        public static void selectItem(PageSetThemeAdapter adapter1, int itemId) {
            adapter1.selectAndApply(itemId);
        }

        /**
         * 该符合适择模板后续操作是否需要弹窗，如果需要则弹窗，否则应用样式
         *
         */
        public final void selectAndApply(int itemId) {
            BackgroundController document = PageManager.getCurrentPage();
            //文档和当前页不能为空
            if (document == null || document.getEditor().getCurrentPage() == null) {
                return;
            }
            DiagramPage page = document.getEditor().getCurrentPage();
            // The result decides whether the page counts as having its own styles, which policy 2
            // must ask about before overwriting.
            boolean hasStylesExcludeTheme = page.needsRefresh(true, true, true);
            boolean animation;
            //policy == 2（保留局部）且图纸已有样式定制时弹窗询问，其他：直接应用；policy == 1（总是覆盖）时不带动画
            int policy = DocSettings.getInstance().getApplyThemeCover();
            // Every policy other than 1 animates.
            animation = policy != 1;
            if (policy == 2 && hasStylesExcludeTheme) {
                PasswordDialog dialog = PasswordDialog.newInstance(4);
                dialog.setConfirmText(getString(R.string.tip_cover));
                dialog.setCancelText(getString(R.string.tip_keep_part));
                dialog.setTitleText(getString(R.string.tip_cover_with_theme));
                dialog.setResultListener(new PasswordDialog.ResultListener() {

                    @Override
                    public void onCancelResult(boolean isCheck) {
                        if (isCheck) {
                            DocSettings.getInstance().setApplyThemeCover(requireContext(), 1);
                        }
                        updateSelectedId(PageSetThemeFragment.this, itemId);
                        ThreadPools.submit(() -> applyWithCover(document, page, itemId));
                    }

                    @Override
                    public void onConfirmResult(boolean isCheck) {
                        if (isCheck) {
                            DocSettings.getInstance().setApplyThemeCover(requireContext(), 1);
                        }
                        updateSelectedId(PageSetThemeFragment.this, itemId);
                        ThreadPools.submit(() -> applyKeepPart(document, page, itemId));
                    }

                    private void applyKeepPart(BackgroundController document, DiagramPage page, int itemId) {
                        PageSetThemeFragment.applyThemeToDocument(PageSetThemeFragment.this, document, page, itemId, false);
                    }

                    private void applyWithCover(BackgroundController document, DiagramPage page, int itemId) {
                        PageSetThemeFragment.applyThemeToDocument(PageSetThemeFragment.this, document, page, itemId, true);
                    }
                });
                // The return means that, on this path, the theme is applied only from a dialog
                // callback.
                dialog.show(getChildFragmentManager(), "tipDetermineFragment");
                return;
            }
            // The highlight updates on the main thread before the worker applies the theme, so the
            // selection shows immediately.
            updateSelectedId(PageSetThemeFragment.this, itemId);
            // The lambda below needs an effectively final copy of the flag.
            boolean finalAnimation = animation;
            ThreadPools.submit(() -> applyTheme(document, page, itemId, finalAnimation));

        }

        private void applyTheme(BackgroundController document, DiagramPage page, int itemId, boolean animation) {
            applyThemeToDocument(PageSetThemeFragment.this, document, page, itemId, animation);
        }
    }

    /**
     * Shared entry point that the dialog callbacks and the adapter use to apply a theme.
     */
    private static void applyThemeToDocument(PageSetThemeFragment fragment, BackgroundController document, DiagramPage page, int itemId, boolean animation) {
        fragment.applyThemeItem(document, page, itemId, animation);
    }

    /**
     * Lets the dialog callbacks and the adapter update the fragment's selection.
     */
    private static void updateSelectedId(PageSetThemeFragment fragment, int itemId) {
        fragment.setSelectedId(itemId);
    }


}
