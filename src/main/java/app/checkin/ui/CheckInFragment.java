/*
 * Shows a weekly check-in strip of seven day cells above a two-page task pager, and reacts to
 * results from an activity-scoped TaskViewModel. onCreateView builds the pager and strip, sets
 * today's index and measures the strip; each layout change converts its width to dp and, 50 ms
 * later, resizes the cells. initData observes the view model's LiveData, refreshing the strip when
 * status arrives and chaining follow-up requests after a check-in or point claim.
 * setCurrentDayIndex and setupRecycler read checkInViewModel, so it must be assigned before
 * onCreateView reaches them. onResume either closes the host or requests reissue, share and link
 * data again.
 */
package app.checkin.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmaster.view.app_view.mine.task.PointDetailActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.ShadowLayout;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.ui.binding.UserTaskBinding;
import app.analytics3.BaseFragment2;
import app.analytics3.AppController;
import app.util.PrefsUtils;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.home.tabs.ActivityViewModel;
import app.home.tabs.MainLaunchConfig;
import app.mine.profile.HomeViewModel;
import app.community.home.ShareDialog;
import account.password.ui.UserSession;
import app.analytics4.RemoteInviteConfig;
import app.task.points.CheckInLoader;
import app.task.points.WeedCheckInLoader;
import app.task.points.PointCenterLoader;
import app.task.points.TaskListLoader;
import app.task.points.AllPointLoader;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles clicks for the back arrow, the point links and the redeem link through one onClick that
 * branches on view id.
 */
public class CheckInFragment extends BaseFragment2 implements View.OnClickListener {

    public UserTaskBinding binding;
    /**
     * Shared state for the strip: taskStatus holds one int per weekday (1 means done), taskCount
     * is today's index from 0 to 6, and reissuePending marks a reissue flow to resume once status
     * loads.
     */
    public TaskViewModel checkInViewModel;
    public ActivityViewModel taskViewModel;
    public HomeViewModel mineViewModel;
    /**
     * Cell size in pixels, set by updateItemSize; both stay 0 until the first positive width is
     * measured, so cells bound earlier get zero size.
     */
    public int itemWidth, itemHeight;
    public CheckInAdapter adapter;
    /**
     * Page titles indexed by pager position, so the length must match the fragments list built in
     * initFragments, which is two entries.
     */
    public static final int[] TITLE_RES_IDS = {R.string.title_growing, R.string.title_invite};
    public ArrayList<BaseFragment2> fragments;
    public CheckInPagerAdapter pagerAdapter;
    /**
     * Handed to TaskManager after a check-in or a point claim; receiving arrays triggers
     * submitUseTask, while messages are ignored.
     */
    public DataCallback checkInListener;
    /**
     * The sentinel -1 never equals a measured width, so the first positive width always recomputes
     * the cell size.
     */
    public int lastWidth = -1;
    public int scrollDp;
    public boolean showBack;
    /**
     * Points printed in each cell, defaulted in setupRecycler; it needs at least seven entries
     * because the adapter indexes it by position.
     */
    public int[] pointsPerDay;

    /**
     * Stores showBack in the arguments Bundle so onCreateView can read it back, including after
     * the framework recreates the fragment.
     */
    public static CheckInFragment newInstance(boolean showBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBack", showBack);
        CheckInFragment fragment = new CheckInFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, showBack is false and the back arrow stays hidden.
        showBack = getArguments() != null && getArguments().getBoolean("showBack");
        binding = UserTaskBinding.inflate(inflater, container, false);
        binding.ivTaskBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        binding.ivTaskBack.setOnClickListener(this);
        binding.tvJumpMyRedeem.setOnClickListener(this);
        binding.ivJumpMyRedeem.setOnClickListener(this);
        binding.tvJumpRedeem.setOnClickListener(this);
        // Must run before the pager adapter and setOffscreenPageLimit below, since both read
        // fragments.
        initFragments();

        binding.tabTask.setupWithViewPager(binding.pagerTask);
        pagerAdapter = new CheckInPagerAdapter(getChildFragmentManager());
        binding.pagerTask.setAdapter(pagerAdapter);
        // With two pages this limit is 1, which keeps the other page alive while one is shown.
        binding.pagerTask.setOffscreenPageLimit(fragments.size() - 1);
        binding.tabTask.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            @Override
            public void onTagDeselected(int position) {
            }

            @Override
            public void onTagSelected(int position) {
                // Each tab selection tells the matching child page to set its name and then that
                // it is visible, in that order.
                fragments.get(position).ensureFragmentName();
                fragments.get(position).onFragmentVisible();
            }
        });
        // taskCount must be set before the first bind, because the adapter compares each position
        // against it.
        setCurrentDayIndex();
        setupRecycler();
        binding.recyclerCheckInWeek.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The pixel width is divided by screen density to get dp; for example, 1080 px at
                // density 3 gives 360 dp.
                scrollDp = (int) ((right - left) / DensityUtils.getDensity(requireContext()));
                // The resize runs after the current layout pass rather than inside the callback,
                // because updateItemSize may rebind cells and change their layout params.
                binding.recyclerCheckInWeek.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateItemSize(scrollDp);
                    }
                }, 50);
            }
        });
        checkInListener = new DataCallback() {
            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onArraysReceived(int[] strArr, int[] out, int[] in, int[] editWait, int[] editing, int[] reviewing) {
                checkInViewModel.submitUseTask();
            }
        };
        return binding.getRoot();
    }

    public static String getWeekLabel(CheckInFragment fragment, int position) {
        return fragment.getWeekDayLabel(position);
    }

    public static void refreshAdapter(CheckInFragment fragment) {
        fragment.setupRecycler();
    }

    /**
     * Inside MainActivityContainer this page is hosted there and nothing is finished; any other
     * host activity is closed.
     */
    public void finishIfNotMainContainer() {
        if (!(requireActivity() instanceof MainActivityContainer)) {
            requireActivity().finish();
        }
    }

    public static void applyItemSizeFor(CheckInFragment fragment, int dp) {
        fragment.updateItemSize(dp);
    }

    public class CheckInPagerAdapter extends FragmentPagerAdapter {
        public CheckInPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come straight from TITLE_RES_IDS by position, so a third page would overflow
            // the array.
            return getString(TITLE_RES_IDS[position]);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public static int[] getTitleResIds() {
        return TITLE_RES_IDS;
    }

    /**
     * Widths of 0 or less are ignored. On tablets, 786 dp and wider uses ratio 1.175 and
     * background "786:154"; 500 to 785 dp uses 0.975 and "675:168"; narrower tablets keep
     * 0.7692308 with "351:100". Phones use 0.7692308 and "351:108". For example, a 600 dp tablet
     * gives ratio 0.975.
     */
    public final void updateItemSize(int widthDp) {
        if (widthDp > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.bgCheckInWeed.getLayoutParams();
            float ratio = 0.7692308f;
            if (DeviceState.getInstance().isTabletFlag()) {
                if (widthDp >= 786) {
                    ratio = 1.175f;
                    layoutParams.dimensionRatio = "786:154";
                } else if (widthDp >= 500) {
                    layoutParams.dimensionRatio = "675:168";
                    ratio = 0.975f;
                } else {
                    layoutParams.dimensionRatio = "351:100";
                }
            } else {
                layoutParams.dimensionRatio = "351:108";
            }
            // The same dimension the item decoration in setupRecycler puts on each side of every
            // cell, so the two stay in step.
            int width = (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
            // The cell size is recomputed and the strip rebound only when the width actually
            // changes; a repeated layout at the same width does nothing further.
            if (lastWidth != widthDp) {
                lastWidth = widthDp;
                // The dp width is turned back into pixels. Each of the 7 cells gets spacing on both
                // sides from the item decoration, so 14 spacings (in pixels) are subtracted before
                // dividing by 7. For example, 400 dp at density 1 with spacing 8 gives
                // (400 - 112) / 7 = 41 px wide, and 41 / 0.7692308 gives a height of about 53.
                itemWidth = (int) ((widthDp * DensityUtils.getDensity(AppController.getApplication()) - (width * 14)) / 7.0f);
                itemHeight = (int) (itemWidth / ratio);
                // Rebinding makes onBindViewHolder apply the new itemWidth and itemHeight to every
                // visible cell.
                setupRecycler();
            }
        }
    }

    public class CheckInAdapter extends RecyclerView.Adapter<CheckInViewHolder> {

        @Override
        public CheckInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_in, parent, false);
            return new CheckInViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CheckInViewHolder holder, final int position) {
            // The size is written on every bind so that recycled cells pick up a size changed by
            // updateItemSize.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            holder.itemView.setLayoutParams(layoutParams);
            holder.weekLayout.setSelected(checkInViewModel.taskStatus[position] == 1);
            holder.notCheckInText.setText(String.valueOf(pointsPerDay[position]));
            // Branch order matters: a done day always shows the white tick. Otherwise Sunday (6)
            // shows the point icon, today and later days show the points layout, and earlier
            // missed days show the shadowed check-in text. For example, on Wednesday (taskCount 2)
            // an undone Monday shows check-in text, while an undone Wednesday shows its points.
            if (checkInViewModel.taskStatus[position] == 1) {
                holder.shadowCheckIn.setVisibility(View.GONE);
                holder.checkInText.setVisibility(View.GONE);
                holder.checkInIcon.setVisibility(View.VISIBLE);
                holder.checkInIcon.setImageResource(R.drawable.vector_tick_white);
                holder.itemText.setTextColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                holder.notCheckLayout.setVisibility(View.GONE);
            } else if (position == 6) {
                holder.shadowCheckIn.setVisibility(View.GONE);
                holder.checkInText.setVisibility(View.GONE);
                holder.checkInIcon.setVisibility(View.VISIBLE);
                holder.checkInIcon.setImageResource(R.drawable.vector_task_point);
                holder.itemText.setTextColor(AppController.getColorCompat(R.color.fill_color_333333));
                holder.notCheckLayout.setVisibility(View.GONE);
            } else if (position >= checkInViewModel.taskCount) {
                holder.shadowCheckIn.setVisibility(View.GONE);
                holder.checkInText.setVisibility(View.GONE);
                holder.checkInIcon.setVisibility(View.GONE);
                holder.itemText.setTextColor(AppController.getColorCompat(R.color.fill_color_333333));
                holder.notCheckLayout.setVisibility(View.VISIBLE);
            } else {
                holder.shadowCheckIn.setVisibility(View.VISIBLE);
                holder.checkInText.setVisibility(View.VISIBLE);
                holder.checkInIcon.setVisibility(View.GONE);
                holder.itemText.setTextColor(AppController.getColorCompat(R.color.fill_color_333333));
                holder.notCheckLayout.setVisibility(View.GONE);
            }
            holder.itemText.setText(getWeekLabel(CheckInFragment.this, position));
        }

        @Override
        public int getItemCount() {
            // The count is fixed at seven, one per weekday, so taskStatus and pointsPerDay must
            // each hold at least seven values.
            return 7;
        }
    }

    public class CheckInViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView checkInIcon;
        public ShadowLayout shadowCheckIn;
        public ConstraintLayout weekLayout, notCheckLayout;
        public TextView checkInText, itemText, notCheckInText;

        public CheckInViewHolder(View itemView) {
            super(itemView);
            shadowCheckIn = itemView.findViewById(R.id.shadow_check_in);
            checkInIcon = itemView.findViewById(R.id.iv_check_in_item);
            checkInText = itemView.findViewById(R.id.tv_check_in);
            weekLayout = itemView.findViewById(R.id.constraint_week);
            notCheckInText = itemView.findViewById(R.id.tv_check_in_not);
            notCheckLayout = itemView.findViewById(R.id.constraint_check_not);
            itemText = itemView.findViewById(R.id.tv_check_in_item);
            weekLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    if (checkInViewModel.taskStatus[position] != 1) { // 非已完成，才可以点击
                        // Only today or an earlier day starts a reissue; a later day does nothing
                        // beyond the tracking call.
                        if (position <= checkInViewModel.taskCount) {
                            checkInViewModel.reissuePending = true;
                            checkInViewModel.checkReissue((EDBaseActivity) requireActivity());
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Acts on taskEvents, where tabIndex is the event's taskId and actionIndex its count. Tab 1
     * with action 1 starts a reissue for today if it is not done. Tabs 1, 2 and 3 otherwise store
     * and select a main-page tab, closing a MineContentActivity host. Tab 2 action 4 opens a
     * copy-link dialog, and tabs 4 to 6 open an invite share. Any other tab index does nothing.
     */
    public void handleTabAction(int tabIndex, int actionIndex) {
        if (tabIndex == 1) {
            if (actionIndex == 1) {
                // taskCount is today's index here, so this checks only today's status.
                if (checkInViewModel.taskStatus[checkInViewModel.taskCount] != 1) { //  1 表示已完成，其他表示未完成
                    checkInViewModel.reissuePending = true;
                    checkInViewModel.checkReissue((EDBaseActivity) requireActivity());
                }
            } else {
                // Action 2 selects launchMode and every other action selects stageOne. The stored
                // index is what onResume later reads to decide whether to finish.
                PrefsUtils.putOtherValue(requireActivity(), "main_page_tab_index", actionIndex == 2 ? MainLaunchConfig.launchMode : MainLaunchConfig.stageOne);
                taskViewModel.setSelectedIndex(actionIndex == 2 ? MainLaunchConfig.launchMode : MainLaunchConfig.stageOne);
                if (requireActivity() instanceof MineContentActivity) {
                    requireActivity().finish();
                }
            }
        } else if (tabIndex == 2) {
            if (actionIndex == 1) {
                PrefsUtils.putOtherValue(requireActivity(), "main_page_tab_index", MainLaunchConfig.launchMode);
                // Also resets the "create_doc" preference to 0 alongside the tab choice.
                PrefsUtils.putOtherValue(requireActivity(), "create_doc", 0);
                taskViewModel.setSelectedIndex(MainLaunchConfig.launchMode);
                if (requireActivity() instanceof MineContentActivity) {
                    requireActivity().finish();
                }
            } else if (actionIndex == 2 || actionIndex == 3) {
                PrefsUtils.putOtherValue(requireActivity(), "main_page_tab_index", MainLaunchConfig.stageOne);
                taskViewModel.setSelectedIndex(MainLaunchConfig.stageOne);
                if (requireActivity() instanceof MineContentActivity) {
                    requireActivity().finish();
                }
            } else if (actionIndex == 4) {
                CopyLinkDialog copyLink = new CopyLinkDialog();
                copyLink.show(requireActivity().getSupportFragmentManager(), "loginPCDialog");
            }
        } else if (tabIndex == 3) {
            PrefsUtils.putOtherValue(requireActivity(), "main_page_tab_index", MainLaunchConfig.stageOne);
            taskViewModel.setSelectedIndex(MainLaunchConfig.stageOne);
            if (requireActivity() instanceof MineContentActivity) {
                requireActivity().finish();
            }
        } else if (tabIndex == 4 || tabIndex == 5 || tabIndex == 6) {
            ShareDialog shareDialog = new ShareDialog(requireContext(), false, -1, false);
            // The share link is the remote invite base URL with the current user id appended
            // directly.
            shareDialog.setShareUrl(RemoteInviteConfig.getInstance().getInviteUrl() + UserSession.getInstance().getUserId());
            shareDialog.setShareTitle(getString(R.string.tip_invite_title));
            shareDialog.setShareDesc(getString(R.string.tip_invite_description));
            shareDialog.show();
        }
    }


    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 2 maps Monday (2) to 0
     * and Saturday (7) to 5; for example, Thursday (5) gives 3. Sunday would give -1, hence its
     * separate case.
     */
    public void setCurrentDayIndex() {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        // 周一为 0，周日为 6
        if (currentDay == Calendar.SUNDAY) {
            checkInViewModel.taskCount = 6;
        } else {
            checkInViewModel.taskCount = currentDay - 2;
        }
    }

    /**
     * Any position outside 0 to 6 gets an empty label instead of throwing.
     */
    public final String getWeekDayLabel(int position) {
        switch (position) {
            case 0:
                return getString(R.string.tip_week1);
            case 1:
                return getString(R.string.tip_week2);
            case 2:
                return getString(R.string.tip_week3);
            case 3:
                return getString(R.string.tip_week4);
            case 4:
                return getString(R.string.tip_week5);
            case 5:
                return getString(R.string.tip_week6);
            case 6:
                return getString(R.string.tip_week7);
            default:
                return "";
        }
    }

    /**
     * Reuses the existing list when the view is recreated, clearing it so the pages are not added
     * twice. Growth comes first and Reward second, to match TITLE_RES_IDS.
     */
    public final void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        GrowthTaskFragment growthTaskFragment = new GrowthTaskFragment();
        RewardTaskFragment rewardTaskFragment = new RewardTaskFragment();
        fragments.add(growthTaskFragment);
        fragments.add(rewardTaskFragment);
    }


    public final void setupRecycler() {
        final int spacing = (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
        // Until publishTask delivers real status, every day defaults to 1, so all seven cells show
        // as done.
        if (checkInViewModel.taskStatus == null) {
            checkInViewModel.taskStatus = new int[]{1, 1, 1, 1, 1, 1, 1};
        }
        if (pointsPerDay == null) {
            pointsPerDay = new int[]{1, 2, 2, 3, 3, 3, 10};
        }
        // The adapter, decoration and layout manager are attached only once per view. Later calls
        // just rebind, which stops duplicate decorations from stacking extra spacing.
        if (adapter == null || binding.recyclerCheckInWeek.getAdapter() != adapter) {
            adapter = new CheckInAdapter();
            binding.recyclerCheckInWeek.setAdapter(adapter);
            // The RecyclerView does not save or restore its own state, so the strip's state comes
            // only from this setup.
            binding.recyclerCheckInWeek.setSaveEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppController.getApplication());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            binding.recyclerCheckInWeek.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
            });
            binding.recyclerCheckInWeek.setLayoutManager(layoutManager);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() { // 1 已完成，其他都是没完成

        // Each observer is tied to the view lifecycle, so it detaches when the view is destroyed
        // and is registered again with the next view.
        checkInViewModel.rewardDialogs.liveData.observe(getViewLifecycleOwner(), new Observer<CheckInLoader.CheckInResult>() {
            @Override
            public void onChanged(CheckInLoader.CheckInResult doWork) {
                // A successful check-in shows the points message, refreshes the share and publish
                // tasks, and starts the clock-in task. A failure shows the already-checked-in
                // message only when the result carries text.
                if (doWork.isSuccess()) {
                    showTitle(getString(R.string.tip_mine_check_in_point_can));
                    checkInViewModel.submitShareTask();
                    checkInViewModel.submitPublishTask();
                    TaskManager.getInstance().startClockInTask(checkInListener);
                } else {
                    if (!TextUtils.isEmpty(doWork.getMsg())) {
                        showTitle(getString(R.string.tip_has_check_in));
                    }
                }
            }
        });

        checkInViewModel.publishTask.liveData.observe(getViewLifecycleOwner(), new Observer<WeedCheckInLoader.WeedCheckInResult>() {
            @Override
            public void onChanged(WeedCheckInLoader.WeedCheckInResult doWork) {
                if (doWork.isSuccess()) {
                    // Fresh status replaces the placeholder array and rebinds the strip. A reissue
                    // requested before the data arrived is then run again against the loaded
                    // status.
                    checkInViewModel.ready = true;
                    checkInViewModel.taskStatus = doWork.getIds();
                    refreshAdapter(CheckInFragment.this);
                    if (checkInViewModel.reissuePending) {
                        checkInViewModel.checkReissue((EDBaseActivity) requireActivity());
                    }
                }
            }
        });
        checkInViewModel.taskActions.liveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean doWork) {
                // A successful point claim refreshes the share task and starts a task with an
                // empty argument, reporting back through checkInListener.
                if (doWork) {
                    showTitle(getString(R.string.tip_token_point_success));
                    checkInViewModel.submitShareTask();
                    TaskManager.getInstance().startTask(checkInListener, "");
                }
            }
        });
        checkInViewModel.reward.liveData.observe(getViewLifecycleOwner(), new Observer<PointCenterLoader.PointCenterResult>() {
            @Override
            public void onChanged(PointCenterLoader.PointCenterResult doWork) {
            }
        });
        checkInViewModel.linkTask.liveData.observe(getViewLifecycleOwner(), new Observer<TaskListLoader.TaskListResult>() {
            @Override
            public void onChanged(TaskListLoader.TaskListResult doWork) {
                if (doWork.isSuccess()) {
                    // A successful link-task result leads straight to submitUseTask.
                    checkInViewModel.submitUseTask();
                }
            }
        });
        checkInViewModel.shareTask.liveData.observe(getViewLifecycleOwner(), new Observer<AllPointLoader.AllPointResult>() {
            @Override
            public void onChanged(AllPointLoader.AllPointResult doWork) {
                if (doWork.isSuccess()) {
                    // The total points from the share result are shown on the my-redeem link.
                    binding.tvJumpMyRedeem.setText(String.valueOf(doWork.getPoint()));
                }
            }
        });
        checkInViewModel.taskEvents.observe(getViewLifecycleOwner(), new Observer<TaskViewModel.TaskEvent>() {
            @Override
            public void onChanged(TaskViewModel.TaskEvent event) {
                int tabIndex = event.taskId;
                int actionIndex = event.count;
                handleTabAction(tabIndex, actionIndex);
            }
        });
        checkInViewModel.clickCountLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A positive click count marks a reissue as pending, and zero clears the flag.
                checkInViewModel.reissuePending = integer > 0;
            }
        });
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // All three view models are scoped to the host activity, so other fragments in that
        // activity share the same instances.
        checkInViewModel = new ViewModelProvider(requireActivity()).get(TaskViewModel.class);
        taskViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        mineViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.ivTaskBack.getId()) {
            finishIfNotMainContainer();
        } else if (v.getId() == binding.tvJumpMyRedeem.getId() || v.getId() == binding.ivJumpMyRedeem.getId()) {
            Intent sintent = new Intent(requireActivity(), PointDetailActivity.class);
            startActivity(sintent);
        } else if (v.getId() == binding.tvJumpRedeem.getId()) {
            // As a standalone page (showBack), redeem opens MineContentActivity at section 3;
            // inside the main screen it sets progress 3 on the shared HomeViewModel instead.
            if (showBack) {
                MineContentActivity.start(requireContext(), 3);
            } else {
                mineViewModel.setProgress(3);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Clears the TaskManager listener before destruction; checkInListener was passed to it
        // through startTask and startClockInTask.
        TaskManager.getInstance().clearListener();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored tab index of 0 or more, written by handleTabAction, closes this page when it is
        // not in the main container. Otherwise a missing value (-1) refreshes the reissue, share
        // and link data.
        final int tabIndex = (int) PrefsUtils.getOtherValue(AppController.getApplication(), "main_page_tab_index", -1);
        if (tabIndex > -1) {
            finishIfNotMainContainer();
        } else {
            checkInViewModel.checkReissue((EDBaseActivity) requireActivity());
            checkInViewModel.submitShareTask();
            checkInViewModel.submitLinkTask("");
        }
    }

}
