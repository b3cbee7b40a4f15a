/*
 * Shows the action grid for the current file selection and sends the chosen action back through a
 * FileOpeViewModel shared with the host activity. initPresenter picks which activity-scoped model
 * supplies that FileOpeViewModel, and initData observes its file list events. Each event sets the
 * adapter mode, the column count, and the title and icon of the selection header. A click on an
 * action either opens an upgrade prompt when the entry is gated, or posts the entry's score to the
 * position event. Cancel posts an inactive selection. Layout sizes are worked out again at
 * creation and on each configuration change.
 */
package app.convert.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;
import com.meetsl.scardview.SCardView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.cloud.move.model.CommunityViewModel;
import app.home.tabs.ActivityViewModel;
import app.member.order.VipLimitChecker;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.util.List;

/**
 * 文件操作页面
 */
public class FileOpeFragment extends BaseFragment2 {

    /**
     * These layout params are kept in fields, and updateLayoutSize reuses them on later calls when
     * a view gives none.
     */
    public ConstraintLayout menuLayout;
    public ViewGroup.MarginLayoutParams menuParams;
    public CardView menuCard;
    public ConstraintLayout.LayoutParams cardParams;
    public SCardView shadowView;

    public TextView cancelView; // 取消
    public AppCompatImageView selectIcon; // 选择图标
    public TextView selectTitle; // 选择标题

    public RecyclerView listView; // 操作列表
    public GridLayoutManager gridManager; // 网格布局管理器

    public FileOpeViewModel viewModel; // 共享的ViewModel
    public FileOpeAdapter adapter; // 适配器

    /**
     * Set in onAttach, before onCreateView uses it to pick the tablet or phone layout.
     */
    public boolean isTablet; // 是否为平板

    public View contentView; // 根视图

    /**
     * Must be set before initPresenter runs, because only that method reads it.
     */
    public boolean useSharedModel;

    public void setUseSharedModel(boolean useSharedModel) {
        this.useSharedModel = useSharedModel;
    }

    @Override
    public void initPresenter() {
        // Both branches take the model from the activity scope, so the panel shares its
        // FileOpeViewModel with other users of that activity's model. initData and the click
        // handlers need viewModel to be set here first.
        if (useSharedModel) {
            viewModel = new ViewModelProvider(requireActivity()).get(CommunityViewModel.class).publishStore;
        } else {
            viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class).cardState;
        }
    }

    @Override
    public void initData() {
        // Bound to the view lifecycle, so values are delivered only while a view exists. The
        // adapter and grid manager used by onFileState exist only after onCreateView.
        viewModel.getFileListEvent().observe(getViewLifecycleOwner(), this::onFileState);
    }

    /**
     * 文件列表状态改变
     * @param state 状态
     */
    private void onFileState(@NonNull FileOpeViewModel.FileListState state) {
        // kind depends on which list of the state is non-null, checked in the order cloud, local,
        // selected (see FileListState).
        if (state.kind == 0) {
            // 文件数据
            showFiles(state.cloudFiles, state.isAll);
        } else if (state.kind == 1) {
            // 清空模式
            gridManager.setSpanCount(1);
            // Clear mode uses one column holding select all (when requested) and then clear. The
            // header shows the first local file's name followed by the localized count text.
            adapter.updateMode(3, false, state.isAll, false);
            if (state.localFiles.size() > 0) {
                selectTitle.setText(
                        state.localFiles.get(0).getFileDisplayName()
                        + AppController.getLocalizedString(R.string.tip_num_select, Integer.valueOf(state.localFiles.size()))
                );
                selectIcon.setImageResource(R.drawable.vector_file_normal);
            } else {
                selectTitle.setText("");
            }
        } else if (state.kind == 2) {
            // 回收站文件：未订阅且存在删除超过 7 天的文件时，恢复需要 VIP
            final boolean hasSubscription = VipLimitChecker.hasSubscription();
            // isVip becomes true only when there is no subscription and at least one selected file
            // was deleted seven or more days ago. The loop stops at the first such file. Example:
            // files deleted 2 and 9 days ago make restore gated.
            boolean isVip = false;
            if (!hasSubscription) {
                for (int i = 0; i < state.selectedFiles.size(); i++) {
                    long date = state.selectedFiles.get(i).getDeleteAtMillis(AppController.getApplication().getLocale());
                    if ((System.currentTimeMillis() - date) >= TimeUtils.daysToMillis(7)) {
                        isVip = true;
                        break;
                    }
                }
            }
            // The restore menu has three entries with select all and two without, so the column
            // count matches it.
            gridManager.setSpanCount(state.isAll ? 3 : 2); // 全选时 3 列，否则 2 列
            adapter.updateMode(4, false, state.isAll, isVip);
            if (state.selectedFiles.size() > 0) {
                selectTitle.setText(
                        state.selectedFiles.get(0).getFileDisplayName()
                        + AppController.getLocalizedString(R.string.tip_num_select, Integer.valueOf(state.selectedFiles.size()))
                );
                selectIcon.setImageResource(!state.selectedFiles.get(0).isFolder() ? R.drawable.vector_folder : R.drawable.vector_file_normal);
            } else {
                selectTitle.setText("");
            }
        } else if (state.kind == 3) {
            // 文件夹信息：名称以 "-src" 结尾时仅显示预览
            final boolean isPreview = state.folder != null && state.folder.name.endsWith("-src");
            // A folder name ending in "-src" cuts the menu down to preview alone in one column. A
            // null folder gets the three-entry preview, share and cancel-share menu with an empty
            // title.
            final String title2 = (state.folder == null) ? "" : state.folder.getTitle();
            if (gridManager != null) {
                gridManager.setSpanCount(isPreview ? 1 : 3);
            }
            adapter.updateMode(isPreview ? 7 : 5, false, state.isAll, false);
            selectTitle.setText(title2);
            selectIcon.setImageResource(R.drawable.vector_file_normal);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Known before onCreateView, which picks the layout from it.
        isTablet = ScreenUtils.isTablet(context);
        // This is created here, before onCreateView; setupViews gives each new list its own copy
        // with the current column count. It keeps 4 columns until a state sets another count.
        gridManager = new GridLayoutManager(context, 4);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts must contain the shadow view and the list, because updateLayoutSize and
        // setupViews use them without null checks.
        contentView = inflater.inflate(isTablet ? R.layout.fragment_ope_file : R.layout.fragment_ope_file_phone, container, false);
        // contentView must be assigned first, because setupViews and the updateLayoutSize it calls
        // look every view up inside it.
        setupViews();
        return contentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only resizes; the layout file chosen at creation stays in use.
        super.onConfigurationChanged(newConfig);
        // 更新布局
        updateLayoutSize();
    }
    public final void setupViews() {
        // 初始化尺寸
        updateLayoutSize();
        // 初始化状态
        cancelView = contentView.findViewById(R.id.tv_select_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // State 0 makes postSelection store an inactive selection with index -1,
                    // whatever index is passed.
                    viewModel.postSelection(0, -1, 0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        selectIcon = contentView.findViewById(R.id.iv_select_icon);
        selectTitle = contentView.findViewById(R.id.tv_select_first_file_title);
        // 初始化列表
        listView = contentView.findViewById(R.id.recycler_ope_list);
        adapter = new FileOpeAdapter(new FileOpeAdapter.OnOpeItemClickListener() {
            @Override
            public void onItemSelected(boolean isVip, int score) {
                // For a gated entry (badge tag "vip", which this adapter sets only on restore), a
                // purchase-limit analytics event is recorded and the upgrade screen opens. The
                // score is not posted, so the action does not run.
                if (isVip) {
                    Analytics.trackEventNameValue(
                            AppController.getApplication(),
                            AnalyticsReporter.BUY_LIMIT,
                            AnalyticsReporter.RECYCLE_BIN_LIMIT
                    );
                    VipLimitChecker.checkAndShowUpgrade(31, getChildFragmentManager());
                    return;
                }
                // Observers of the position event get the entry's score, which is its index in
                // allItems, not its place in the grid.
                viewModel.getPositionEvent().setValue(score);
            }
        });
        listView.setAdapter(adapter);
        gridManager = new GridLayoutManager(listView.getContext(), gridManager.getSpanCount());
        listView.setLayoutManager(gridManager);
    }

    /**
     * 更新布局尺寸
     */
    public final void updateLayoutSize() {
        // Example in landscape on a 1200 by 800 px screen with defaultSize 20: screenWidth is 800,
        // the margin is (1200 - 800 - 80) / 2 = 160 per side, and the menu is 800 + 80 = 880 wide,
        // so 880 + 2 × 160 fills the 1200. In portrait on 800 by 1200 the margin works out
        // negative and is clamped to 0.
        int maxWidth = ScreenUtils.getScreenWidth(getContext());
        // screenWidth is the shorter screen side, so rotation changes the menu width only by the
        // landscape extras.
        int screenWidth = Math.min(maxWidth, ScreenUtils.getScreenHeight(getContext()));
        int defaultSize = (int)getResources().getDimension(R.dimen.width_size_default_20);
        boolean isPortrait = AppController.getApplication().isPortrait();
        int shadowSize = defaultSize * 2;
        int marginWidth = (int) Math.max((maxWidth - screenWidth - defaultSize * 4) * 0.5f, 0f);
        // 更新线性布局
        menuLayout = contentView.findViewById(R.id.constraint_file_ope_root);
        if (menuLayout != null) {
            menuParams = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
        }
        // The fallback params are used only when the root view is missing. They are still filled
        // in but are never applied to a view.
        menuParams = menuParams == null ? new ViewGroup.MarginLayoutParams((isPortrait) ? screenWidth : screenWidth + defaultSize * 4, ViewGroup.LayoutParams.WRAP_CONTENT) :
                menuParams;
        menuParams.width = (isPortrait) ? screenWidth : screenWidth + defaultSize * 4;
        menuParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        menuParams.leftMargin = marginWidth;
        menuParams.rightMargin = marginWidth;
        if (menuLayout != null)
            menuLayout.setLayoutParams(menuParams);
        // 更新卡片
        menuCard = contentView.findViewById(R.id.card_file_ope);
        if (menuCard != null) {
            cardParams = (ConstraintLayout.LayoutParams) menuCard.getLayoutParams();
        }
        if (cardParams == null) {
            cardParams = new ConstraintLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // In landscape, existing card params shrink by four defaultSize units, and the side
            // margins of 2 × defaultSize bring the total back to screenWidth. New params keep a
            // width of screenWidth.
            cardParams.width = (isPortrait) ? screenWidth : screenWidth - defaultSize * 4;
            cardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        cardParams.leftMargin = (isPortrait) ? 0 : defaultSize * 2;
        cardParams.rightMargin = (isPortrait) ? 0 : defaultSize * 2;
        if (menuCard != null) {
            menuCard.setLayoutParams(cardParams);
            // The card is raised only in landscape; in portrait the shadow view below takes that
            // role.
            menuCard.setCardElevation((isPortrait)? 0 : getResources().getDimension(R.dimen.width_size_default_20));
        }
        // 修改阴影尺寸
        shadowView = contentView.findViewById(R.id.constraint_shadow);
        // The shadow view is used without a null check, so each layout must contain
        // R.id.constraint_shadow.
        ViewGroup.LayoutParams shadowParams = shadowView.getLayoutParams();
        shadowParams = shadowParams == null ? new ViewGroup.LayoutParams(screenWidth + shadowSize, (int)getResources().getDimension(R.dimen.width_size_default_40)) :
                shadowParams;
        shadowParams.width = screenWidth + shadowSize;
        shadowParams.height = (int)getResources().getDimension(R.dimen.width_size_default_40);
        shadowView.setLayoutParams(shadowParams);
        // In landscape the shadow is INVISIBLE rather than GONE, so it still takes up its space.
        shadowView.setVisibility((isPortrait) ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressLint("SetTextI18n")
    public final void showFiles(@NonNull List<CloudMapFileVO> list, boolean isAll) {
        // An empty list clears the title and leaves the menu, columns and icon as they were.
        if (list.size() == 0) {
            selectTitle.setText("");
            return;
        }
        // Always four columns, whichever file menu follows.
        gridManager.setSpanCount(4);
        if (list.size() > 1) {
            // Several entries get mode 2 (copy, move, delete), whatever their types.
            adapter.updateMode(2, false, isAll, false);
            selectTitle.setText(list.get(0).getFileDisplayName() + AppController.getLocalizedString(R.string.tip_num_select, Integer.valueOf(list.size())));
        } else {
            if (list.get(0).isFolder()) {
                // For one entry whose isFolder() is true: a positive work id hides publish, and a
                // positive file id asks for the share entry.
                adapter.applyMode(1, list.get(0).getWorkId() > 0, isAll, false, list.get(0).getFileId() > 0);
                selectTitle.setText(list.get(0).getFileDisplayName());
            } else if (!list.get(0).isFolder()) {
                // Otherwise mode 0, where share depends on the account's paid level.
                adapter.updateMode(0, false, isAll, false);
                selectTitle.setText(list.get(0).getFileDisplayName());
            }
        }
        selectIcon.setImageResource(list.get(0).isFolder() ? R.drawable.vector_file_normal : R.drawable.vector_folder);
    }

    /**
     * 重置适配器为显示全部操作项
     */
    public void resetAdapter() {
        // Does nothing until setupViews has created the adapter.
        if (adapter == null) return;
        // Mode -1 has no branch in applyMode, so all fourteen entries are shown.
        adapter.updateMode(-1, false, false, false);
    }
}
