/*
 * Shows the user's points, a seven-day check-in strip and two task tabs, and keeps them current
 * from results sent back by a TaskRemoteClient created in onCreate. Each result handler that
 * touches views or shared fields posts its work to the UI thread. Check-in runs through two flags.
 * Several triggers set pendingReissue: the button, a day cell, a task item or the "checkIn" intent
 * extra. showReissueDialog then either loads the week first, checks in directly, or asks the user
 * to make up missed days. Task states are stored in the TaskManager singleton before the group
 * list is requested, and that list then fills both tab fragments.
 */
package com.melnoro.mindmaster.view.app_view.mine.task;

import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.ShadowLayout;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentPagerAdapter;

import app.model.holder.IntArrayHolder;
import app.model.holder.DefaultState;
import app.model.holder.EntryListHolder;
import app.model.holder.MarkerState;
import app.model.holder.MessageHolder;
import app.model.holder.TaskConfigResult;
import app.model.holder.ErrorState;
import app.model.holder.GroupListHolder;
import app.model.holder.IntResult;
import app.model.holder.OrderedTextPairResult;
import app.account2.ResultCallback2;
import app.account2.ParamApi;
import app.account2.TaskRemoteClient;
import app.checkin.ui.DataCallback;
import app.checkin.ui.TaskActionListener;
import app.checkin.ui.TaskManager;
import app.checkin.ui.ReissueDialog;
import app.checkin.ui.CopyLinkDialog;
import app.checkin.ui.TaskGrowFragment;
import app.checkin.ui.FissionTaskFragment;
import app.community.home.ShareDialog;
import app.ui.dialog.ConfirmMessageDialog;
import account.password.ui.UserSession;
import app.home.tabs.MainLaunchConfig;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics4.RemoteInviteConfig;
import app.util.TextUtil;
import app.util.PrefsUtils;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serves as the result callback for the task client and as the click listener for its own views;
 * onTaskTodo and onRedeem turn task-item actions into navigation, dialogs or requests.
 */
public class TaskActivity extends EDBaseActivity implements ResultCallback2, View.OnClickListener, TaskActionListener {

    public ImageView backButton;
    public ImageView headImage;
    public TextView avatarText;
    public TextView nameText;
    public TextView redeemText;
    public TextView myRedeemText;

    public DachshundTabLayout taskTabLayout;
    public NoScrollViewPager taskPager;
    public ArrayList<BaseFragment2> fragments;
    public TaskPagerAdapter pagerAdapter;

    public RecyclerView weekRecycler;
    public CheckInWeekAdapter weekAdapter;
    /**
     * Index of today, 0 to 6, set by computeTodayIndex before the strip is first built; it indexes
     * checkInStates directly, so it must stay inside the array.
     */
    public int todayIndex;
    /**
     * Pixel width of one day cell, computed once in setupWeekList before the adapter is attached,
     * and read by each CheckInViewHolder as it is created.
     */
    public int itemWidth;
    /**
     * Per-day check-in values, one per cell. A value of 1 is drawn as checked in,
     * updateCheckInText counts any value above 0, and countMissedDays treats 0 or below as missed.
     * onIntArray replaces the whole array, and its length sets the adapter's item count.
     */
    public int[] checkInStates;
    /**
     * Points shown under each unchecked day, read by the same position as checkInStates, so it
     * must be at least as long.
     */
    public int[] checkInPoints;

    public TextView clearButton;
    /**
     * Assigned near the end of onCreate; every method that calls it relies on running after that
     * point.
     */
    public ParamApi taskPresenter;
    /**
     * Receives the week's check-in values. Only a success changes state, so after a failure
     * checkInLoaded stays false and the next showReissueDialog requests the week again.
     */
    @Override
    public void onIntArray(IntArrayHolder holder) {
        runOnUiThread(() -> {
            if (holder.isSuccess()) {
                // Must be set before showReissueDialog below, or that call would just request the
                // week again instead of acting on the pending check-in.
                checkInLoaded = true;
                checkInStates = holder.getValues();
                setupWeekList();
                updateCheckInText();
                // Completes a check-in that was requested before the week had loaded.
                if (pendingReissue) {
                    showReissueDialog();
                }
            }
        });
    }

    @Override
    public void onMessage(MessageHolder holder) {

    }

    @Override
    public void onMarkerState(MarkerState result) {

    }
    @Override
    public void onEntryList(EntryListHolder result) {

    }

    public TextView checkInTitle;
    public TextView checkInDesc;
    public TextView checkInButton;
    /**
     * True after the first successful week result; until then showReissueDialog only fetches the
     * week.
     */
    public boolean checkInLoaded;
    /**
     * Set by every check-in trigger and cleared only inside showReissueDialog once the week is
     * loaded, so a tap made early survives until the data arrives.
     */
    public boolean pendingReissue;

    /**
     * Passed to TaskManager when tasks are started; when its arrays arrive it requests the task
     * groups so both tabs refresh.
     */
    public DataCallback taskListener;

    /**
     * getPageTitle indexes this by page, so its order and length must match the fragments built in
     * initFragments.
     */
    public static final int[] TITLE_RES_IDS = {
            R.string.title_growing,
            R.string.title_invite
    };

    /**
     * Reuses the existing list when present. The order matters: onGroupList casts index 0 to
     * TaskGrowFragment and index 1 to FissionTaskFragment.
     */
    public final void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        TaskGrowFragment growthFragment = new TaskGrowFragment();
        FissionTaskFragment fissionFragment = new FissionTaskFragment();
        fragments.add(growthFragment);
        fragments.add(fissionFragment);
    }

    /**
     * Counts checked days from Monday through today inclusive. Example: todayIndex 2 with states
     * {1,0,1} gives 2, and 2 > 2 is false, so the button stays enabled; with {1,1,1} the count is
     * 3, so it is disabled. It is only disabled when every day through today is checked in, which
     * keeps the make-up path reachable.
     */
    public final void updateCheckInText() {
        int checkedCount = 0;
        for (int i = 0; i <= todayIndex; i++) {
            if (checkInStates[i] > 0) {
                checkedCount++;
            }
        }

        String titleText = getString(R.string.tip_checkin_days, checkedCount);
        SpannableString spannable = new SpannableString(titleText);
        // Fixed offsets into the formatted title: only the character at index 4 is colored,
        // because the span end is exclusive.
        int start = 4;
        int end = 5;
        int color = getResources().getColor(R.color.fill_color_00C4A1);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        checkInTitle.setText(spannable);

        if (checkedCount > todayIndex) {
            checkInButton.setEnabled(false);
            checkInButton.setText(R.string.tip_has_check_in);
        } else {
            checkInButton.setEnabled(true);
            checkInButton.setText(R.string.tip_checkin_btn);
        }
    }

    /**
     * Fills in defaults when the arrays are null so the strip can render before any server data
     * arrives. The first call creates the adapter; later calls only refresh it.
     */
    public final void setupWeekList() {
        if (checkInStates == null) {
            checkInStates = new int[]{1, 1, 1, 1, 1, 1, 1};
        }
        if (checkInPoints == null) {
            checkInPoints = new int[]{1, 2, 2, 3, 3, 3, 10};
        }

        if (weekAdapter == null) {
            int padding = DensityUtils.dpToPx(this, 34.0F);
            // Example: a 1080 px screen with 34 dp at density 3 (102 px) gives (1080 - 102) / 7 =
            // 139 px per cell, with the remainder dropped by integer division.
            itemWidth = (ScreenUtils.getScreenWidth(this) - padding) / 7;
            weekAdapter = new CheckInWeekAdapter();
            weekRecycler.setAdapter(weekAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            weekRecycler.setLayoutManager(layoutManager);
        } else {
            // The adapter reads the fields live, so a notify is enough after checkInStates is
            // replaced.
            weekAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the check-in result. On success it reloads points and the week, runs the clock-in
     * task, and shows a non-cancelable dialog with the server's second text, or a default string
     * when that text is empty. updateCheckInText here still sees the old week; onIntArray redraws
     * it when the new week arrives.
     */
    @Override
    public void onOrderedTextPair(OrderedTextPairResult holder) {
        runOnUiThread(() -> {
            if (holder.isSuccess()) {
                taskPresenter.requestPoints(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                taskPresenter.requestCheckInWeek(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                TaskManager.getInstance().startClockInTask(taskListener);
                updateCheckInText();

                String message = TextUtil.isEmpty(holder.getSecond())
                        ? getString(R.string.tip_mine_check_in_point_can) : holder.getSecond();
                String tipGift = holder.getFirst();
                String givePoints = "";
                String iKnow = getString(R.string.tip_iknow);
                ConfirmMessageDialog dialog = ConfirmMessageDialog.newInstance(message, tipGift, givePoints, iKnow);
                dialog.show(getSupportFragmentManager(), "TipConfirmDialogFragment");
                dialog.setCancelable(false);
            } else if (!TextUtils.isEmpty(holder.getFirst())) {
                showShortToast(getString(R.string.tip_has_check_in));
            }
        });
    }


    /**
     * Fills both tabs with the groups plus the state arrays that onTaskConfig stored in
     * TaskManager. The size check guards the positional casts below.
     */
    @Override
    public void onGroupList(GroupListHolder holder) {
        if (holder.isSuccess()) {
            runOnUiThread(() -> {
                if (fragments.size() >= 2) {
                    TaskGrowFragment growthFragment = (TaskGrowFragment) fragments.get(0);
                    FissionTaskFragment fissionFragment = (FissionTaskFragment) fragments.get(1);
                    if (growthFragment != null) {
                        growthFragment.setTaskData(holder.getGroups(), TaskManager.getInstance().getDailyStates(), TaskManager.getInstance().getTaskStates(), TaskManager.getInstance().getOnceStates());
                    }
                    if (fissionFragment != null) {
                        fissionFragment.setData(holder.getGroups(), TaskManager.getInstance().getLoginStates(), TaskManager.getInstance().getInviteStates(), TaskManager.getInstance().getBonusStates());
                    }
                }
            });
        }
    }

    /**
     * Stores all six state arrays in TaskManager before requesting the groups, so onGroupList
     * reads fresh states when the groups arrive.
     */
    @Override
    public void onTaskConfig(TaskConfigResult holder) {
        if (holder.isSuccess()) {
            runOnUiThread(() -> {
                TaskManager.getInstance().setDailyStates(holder.getDailyStates());
                TaskManager.getInstance().setTaskStates(holder.getTaskStates());
                TaskManager.getInstance().setOnceStates(holder.getOnceStates());
                TaskManager.getInstance().setLoginStates(holder.getLoginStates());
                TaskManager.getInstance().setInviteStates(holder.getInviteStates());
                TaskManager.getInstance().setBonusStates(holder.getBonusStates());
                taskPresenter.requestTaskGroups(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            });
        }
    }

    /**
     * On success, starts tasks without a listener, serves any pending check-in, and reloads the
     * week, points and task states.
     */
    @Override
    public void onDefaultState(DefaultState holder) {
        if (holder.isSuccess()) {
            runOnUiThread(() -> {
                TaskManager.getInstance().startTask(null, "");
                showReissueDialog();
                taskPresenter.requestCheckInWeek(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                taskPresenter.requestPoints(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                taskPresenter.requestTaskStates(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "");
            });
        }
    }

    /**
     * Forwards the item index to receivePoints; the outcome arrives through one of the result
     * callbacks.
     */
    @Override
    public void onRedeem(int index) {
        taskPresenter.receivePoints(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), index);
    }


    /**
     * Shows the returned point total; a failure leaves the old value.
     */
    @Override
    public void onIntResult(IntResult holder) {
        if (holder.isSuccess()) {
            runOnUiThread(() -> myRedeemText.setText(String.valueOf(holder.getValue())));
        }
    }

    /**
     * Maps a group and item type to an action, and unmatched pairs do nothing. Group 1 item 1 runs
     * the clock-in task when today's value is 1, and otherwise goes through the check-in path.
     * Most other branches store a main-page tab index and close the screen. Group 2 item 4 opens a
     * copy-link dialog, and groups 4 to 6 open an invite share.
     */
    @Override
    public void onTaskTodo(int groupType, int itemType) {
        if (groupType == 1) {
            if (itemType == 1) {
                if (checkInStates[todayIndex] == 1) {
                    TaskManager.getInstance().startClockInTask(taskListener);
                } else {
                    pendingReissue = true;
                    showReissueDialog();
                }
            } else {
                // Item 2 selects launchMode; any other item in group 1 besides 1 selects stageOne.
                int tabIndex = MainLaunchConfig.stageOne;
                if (itemType == 2) {
                    tabIndex = MainLaunchConfig.launchMode;
                }
                // With this value stored, onResume also closes the activity at once if it comes
                // back to the front.
                PrefsUtils.putOtherValue(this, "main_page_tab_index", tabIndex);
                onBackPressed();
            }
        } else if (groupType == 2) {
            if (itemType == 1) {
                PrefsUtils.putOtherValue(this, "main_page_tab_index", MainLaunchConfig.launchMode);
                PrefsUtils.putOtherValue(this, "create_doc", 0);
                onBackPressed();
            } else if (itemType == 2 || itemType == 3) {
                PrefsUtils.putOtherValue(this, "main_page_tab_index", MainLaunchConfig.stageOne);
                onBackPressed();
            } else if (itemType == 4) {
                CopyLinkDialog dialog = new CopyLinkDialog();
                dialog.show(getSupportFragmentManager(), "loginPCDialog");
            }
        } else if (groupType == 3) {
            PrefsUtils.putOtherValue(this, "main_page_tab_index", MainLaunchConfig.launchMode);
            onBackPressed();
        } else if (groupType == 4 || groupType == 5 || groupType == 6) {
            ShareDialog shareDialog = new ShareDialog(this, false, -1, false);
            String inviteUrl = RemoteInviteConfig.getInstance().getInviteUrl();
            int userId = UserSession.getInstance().getUserId();
            // The user id is appended straight onto the configured invite URL with no separator
            // added.
            shareDialog.setShareUrl(inviteUrl + userId);
            shareDialog.setShareTitle(getString(R.string.tip_invite_title));
            shareDialog.setShareDesc(getString(R.string.tip_invite_description));
            shareDialog.show();
        }
    }

    /**
     * On success, confirms with a toast, reloads points, and restarts tasks with taskListener,
     * whose callback then reloads the groups.
     */
    @Override
    public void onErrorState(ErrorState holder) {
        if (holder.isSuccess()) {
            runOnUiThread(() -> {
                showShortToast(getString(R.string.tip_token_point_success));
                taskPresenter.requestPoints(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                TaskManager.getInstance().startTask(taskListener, "");
            });
        }
    }

    /**
     * Counts days strictly before today whose value is 0 or below; unlike updateCheckInText, today
     * is excluded. Example: todayIndex 3 with states {1,0,0,0} checks indices 0 to 2 and returns
     * 2.
     */
    public final int countMissedDays() {
        int missed = 0;
        for (int i = 0; i < todayIndex; i++) {
            if (checkInStates[i] <= 0) {
                missed++;
            }
        }
        return missed;
    }

    /**
     * Acts in stages. If the week isn't loaded, it requests the week and keeps the flag set so
     * onIntArray comes back here. With nothing pending, it returns, which lets onResume and
     * onDefaultState call it freely. Otherwise it checks in directly when no day is missed, or
     * shows a dialog with the missed count whose confirm performs the check-in.
     */
    public final void showReissueDialog() {
        if (!checkInLoaded) {
            taskPresenter.requestCheckInWeek(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            return;
        }
        if (!pendingReissue) {
            return;
        }
        // Cleared before branching, so a later call from onResume or onIntArray can't run the same
        // check-in or dialog again.
        pendingReissue = false;
        int missed = countMissedDays();
        if (missed == 0) {
            taskPresenter.checkIn(UserSession.getInstance().getUserId());
            return;
        }
        ReissueDialog dialog = new ReissueDialog();
        dialog.setCount(missed);
        dialog.setListener(new ReissueDialog.ReissueListener() {
            @Override
            public void onConfirm() {
                taskPresenter.checkIn(UserSession.getInstance().getUserId());
            }
        });
        dialog.show(getSupportFragmentManager(), "reissueDialog");
    }

    /**
     * Finishes after the default back handling; task actions and onResume call this to close the
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Dispatches by view id. The click tracking at the end runs for every click, whichever branch
     * matched.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            this.onBackPressed();
        } else if (v.getId() == myRedeemText.getId()) {
            Analytics.trackEvent("gift_center", "gift_center_detail", "积分明细");
            startActivityWithExtras(this, PointDetailActivity.class, null);
        } else if (v.getId() == redeemText.getId()) {
            Analytics.trackEvent("gift_center", "gift_center_shop", "积分兑换");
            MineContentActivity.start(this, 3);
        } else if (v.getId() == clearButton.getId()) {
            taskPresenter.clearTasks(UserSession.getInstance().getUserId());
        } else if (v.getId() == checkInButton.getId()) {
            pendingReissue = true;
            showReissueDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters here: pendingReissue is read from the intent first, todayIndex is computed
     * before the strip and title are drawn (both index by it), and the client is created
     * afterwards. No data is requested in this method; onResume starts the loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        if (getIntent() != null) {
            // An extra of 1 queues a check-in, which runs once the week has loaded.
            if (getIntent().getIntExtra("checkIn", 0) == 1) {
                pendingReissue = true;
            }
        }
        setContentView(R.layout.activity_user_task);

        clearButton = findViewById(R.id.tv_task_clear);
        LinearLayout taskContainer = findViewById(R.id.ll_task);

        backButton = findViewById(R.id.iv_task_back);
        headImage = findViewById(R.id.iv_task_head);
        avatarText = findViewById(R.id.tv_mine_avatar);
        nameText = findViewById(R.id.tv_my_name);
        myRedeemText = findViewById(R.id.tv_jump_my_redeem);
        redeemText = findViewById(R.id.tv_jump_redeem);
        taskTabLayout = findViewById(R.id.tab_task);

        taskPager = findViewById(R.id.pager_task);
        weekRecycler = findViewById(R.id.recycler_check_in_week);
        checkInTitle = findViewById(R.id.tv_check_in_title);
        checkInDesc = findViewById(R.id.tv_check_in_desc);
        checkInButton = findViewById(R.id.tv_checkin_btn);

        backButton.setOnClickListener(this);
        myRedeemText.setOnClickListener(this);
        redeemText.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        nameText.setText((String) PrefsUtils.getDefaultValue(AppController.getApplication(),
                "nick_name", ""));

        // The bold, colored 14 dp style runs from the first occurrence of sub to the end of the
        // text, so the resource must contain sub; otherwise indexOf gives -1, which is not a valid
        // span start.
        SpannableString desc = new SpannableString(getString(R.string.tip_checkin_ai_gift));
        String sub = "2000点";
        int idx = desc.toString().indexOf(sub);
        desc.setSpan(new AbsoluteSizeSpan(14, true), idx, desc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        desc.setSpan(new StyleSpan(Typeface.BOLD), idx, desc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        desc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_00C4A1)), idx, desc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        checkInDesc.setText(desc);

        // Shows the loaded avatar image, or the initial letter when no image loaded.
        boolean hasAvatar = AppController.getApplication().loadAvatar(headImage);
        headImage.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        avatarText.setVisibility(hasAvatar ? View.INVISIBLE : View.VISIBLE);
        String userName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(),
                "nick_name", "");
        if (!TextUtils.isEmpty(userName) && userName.length() > 0) {
            // offsetByCodePoints takes the first whole code point, so a character outside the
            // basic plane isn't cut in half; "anna" becomes "A".
            avatarText.setText(userName.substring(0, userName.offsetByCodePoints(0, 1)).toUpperCase());
        }

        initFragments();
        taskTabLayout.setupWithViewPager(taskPager);
        pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
        taskPager.setAdapter(pagerAdapter);
        // With two fragments the limit is 1, which keeps both pages alive.
        taskPager.setOffscreenPageLimit(fragments.size() - 1);
        taskTabLayout.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            @Override
            public void onTagSelected(int position) {
                // Tells the newly selected fragment that it is visible.
                fragments.get(position).ensureFragmentName();
                fragments.get(position).onFragmentVisible();
            }

            @Override
            public void onTagDeselected(int position) {
            }
        });

        computeTodayIndex();
        setupWeekList();
        updateCheckInText();

        taskPresenter = new TaskRemoteClient(this);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        // Refreshes the task groups whenever TaskManager delivers its arrays; the array contents
        // are not used here.
        taskListener = new DataCallback() {
            @Override
            public void onArraysReceived(int[] arr1, int[] arr2, int[] arr3, int[] arr4, int[] arr5, int[] arr6) {
                runOnUiThread(() -> taskPresenter.requestTaskGroups(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken()));
            }

            @Override
            public void onMessage(String msg) {
            }
        };
    }

    @Override
    public void onDestroy() {
        // Detaches from TaskManager before the activity is torn down.
        TaskManager.getInstance().clearListener();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored tab index above -1 means a task action asked to leave, so the screen closes
        // without making any requests.
        int jumpIndex = (int) PrefsUtils.getOtherValue(this, "main_page_tab_index", -1);
        if (jumpIndex > -1) {
            this.onBackPressed();
            return;
        } else {
            showReissueDialog();
        }
        // Reloading task states leads to onTaskConfig, which then requests the groups for the
        // tabs.
        taskPresenter.requestPoints(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        taskPresenter.requestTaskStates(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Monday is index 0, Sunday is index 6
    public void computeTodayIndex() {
        // Calendar numbers Sunday 1 through Saturday 7, so Sunday is handled separately and other
        // days subtract MONDAY (2): Wednesday, 4, gives 2.
        Calendar cal = Calendar.getInstance();
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        if (dow == Calendar.SUNDAY) {
            todayIndex = 6;
        } else {
            todayIndex = dow - Calendar.MONDAY;
        }
    }

    /**
     * Returns an empty string for any index outside 0 to 6.
     */
    public final String getWeekdayName(int index) {
        switch (index) {
            case 0: return getString(R.string.tip_week1);
            case 1: return getString(R.string.tip_week2);
            case 2: return getString(R.string.tip_week3);
            case 3: return getString(R.string.tip_week4);
            case 4: return getString(R.string.tip_week5);
            case 5: return getString(R.string.tip_week6);
            case 6: return getString(R.string.tip_week7);
        }
        return "";
    }

    /**
     * Reads the outer fragments list live, so its count and TITLE_RES_IDS must stay aligned.
     */
    public class TaskPagerAdapter extends FragmentPagerAdapter {

        public TaskPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return getString(TITLE_RES_IDS[i]);
        }
    }

    public static int[] getTitleResIds() {
        return TITLE_RES_IDS;
    }

    /**
     * Draws one cell per checkInStates entry, checking the cases in order. A value of 1 shows the
     * checked icon. Otherwise Sunday (position 6) gets its own icon. Otherwise today and later
     * days show their points, and earlier days show the make-up look. Example: todayIndex 3 with
     * state[1] = 0 shows the make-up look, while state[4] = 0 shows the points.
     */
    public class CheckInWeekAdapter extends RecyclerView.Adapter<CheckInViewHolder> {

        @NonNull
        @Override
        public CheckInViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_in2, parent, false);
            return new CheckInViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CheckInViewHolder holder, int position) {
            // The cell is drawn as selected only when its value is exactly 1.
            holder.weekLayout.setSelected(checkInStates[position] == 1);
            holder.checkInNotText.setText(String.valueOf(checkInPoints[position]));

            if (checkInStates[position] == 1) {
                holder.shadowLayout.setVisibility(View.GONE);
                holder.checkInText.setVisibility(View.GONE);
                holder.checkInIcon.setVisibility(View.VISIBLE);
                holder.checkInIcon.setImageResource(R.drawable.icon_check_in_yes);
                holder.checkInNotLayout.setVisibility(View.GONE);
            } else if (position == 6) {
                holder.shadowLayout.setVisibility(View.GONE);
                holder.checkInText.setVisibility(View.GONE);
                holder.checkInIcon.setVisibility(View.VISIBLE);
                holder.checkInIcon.setImageResource(R.drawable.icon_check_in_no_week);
                holder.checkInNotLayout.setVisibility(View.GONE);
            } else if (position >= todayIndex) {
                holder.shadowLayout.setVisibility(View.GONE);
                holder.checkInText.setVisibility(View.GONE);
                holder.checkInIcon.setVisibility(View.GONE);
                holder.checkInNotLayout.setVisibility(View.VISIBLE);
            } else {
                holder.shadowLayout.setVisibility(View.VISIBLE);
                holder.checkInText.setVisibility(View.VISIBLE);
                holder.checkInIcon.setVisibility(View.GONE);
                holder.checkInNotLayout.setVisibility(View.GONE);
            }

            holder.itemText.setText(getWeekdayName(position));
        }

        @Override
        public int getItemCount() {
            return checkInStates.length;
        }
    }

    public class CheckInViewHolder extends RecyclerView.ViewHolder {
        public ShadowLayout shadowLayout;
        public ImageView checkInIcon;
        public TextView checkInText;
        public ConstraintLayout weekLayout;
        public TextView checkInNotText;
        public LinearLayout checkInNotLayout;
        public TextView itemText;

        public CheckInViewHolder(@NonNull View itemView) {
            super(itemView);
            shadowLayout = itemView.findViewById(R.id.shadow_check_in);
            checkInIcon = itemView.findViewById(R.id.iv_check_in_item);
            checkInText = itemView.findViewById(R.id.tv_check_in);
            weekLayout = itemView.findViewById(R.id.constraint_week);
            checkInNotText = itemView.findViewById(R.id.tv_check_in_not);
            checkInNotLayout = itemView.findViewById(R.id.ll_check_not);
            itemText = itemView.findViewById(R.id.tv_check_in_item);

            // The width is set here because the cell is inflated without being attached to the
            // parent; this spreads seven cells across the screen width minus padding.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = itemWidth;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            itemView.setLayoutParams(params);

            weekLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Only unchecked days up to and including today respond to a tap. Today's cell
                    // with nothing missed still goes through showReissueDialog, which then checks
                    // in directly.
                    int clickedPos = getLayoutPosition();
                    if (checkInStates[clickedPos] != 1 && clickedPos <= todayIndex) {
                        pendingReissue = true;
                        showReissueDialog();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
