/*
 * Shows three groups of growth tasks (four everyday, four new-user, two advance), each with its
 * task buttons, a progress bar, a progress text and a redeem button. The host passes progress
 * arrays and a list of Paging items to setTaskData, which stores them and schedules refreshUi on
 * the content view. refreshUi works out, for each task, whether it is finished, and for each
 * group, how many tasks are done and whether the item with that group's offset reports hasLimit.
 * onClick sends unfinished tasks and fully completed, unflagged redeem buttons to the
 * TaskActionListener taken from the host in onAttach. setTaskData may arrive before the view
 * exists; initViews then shows the stored data through its own refreshUi call.
 */
package app.checkin.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.BaseFragment2;
import app.mindmap.model.Paging;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field is null until onCreateView runs initViews, so refreshUi and onClick must not
 * run earlier.
 */
public class TaskGrowFragment extends BaseFragment2 implements View.OnClickListener {
    public View contentView;
    public TextView tvProgressEveryday, tvRedeemEveryday, tvTaskTodoEveryday1, tvTaskTodoEveryday2, tvTaskTodoEveryday3, tvTaskTodoEveryday4, tvHadEveryday;
    public FrameLayout frameLayoutEveryday;
    public NumberProgressBar progressEveryday;
    public TextView tvProgressNewuser, tvRedeemNewuser, TvTaskTodoNewuser1, tvTaskTodoNewuser2, tvTaskTodoNewuser3, tvTaskTodoNewuser4, tvHadNewuser;
    public FrameLayout frameLayoutNewuser;
    public NumberProgressBar progressNewuser;
    public TextView tvProgressAdvance, tvRedeemAdvance, tvTaskTodoAdvance1, tvTaskTodoAdvance2, tvHadAdvance;
    public FrameLayout frameLayoutAdvance;
    public NumberProgressBar progressAdvance;
    /**
     * Stays false until setTaskData runs; while false, refreshUi keeps the three frame layouts
     * visible, and from then on hides them.
     */
    public boolean dataReceived;
    public TaskActionListener listener;
    /**
     * The zero-filled defaults make refreshUi before any data show every task as unfinished and
     * every count as 0. setTaskData swaps in the caller's arrays by reference. refreshUi and
     * onClick read fixed indexes 0 to 3, 0 to 3 and 0 to 1, so supplied arrays need at least 4, 4
     * and 2 entries. Their lengths also set the "done/total" denominators and the all-done checks.
     */
    public int[] everydayProgress = new int[4];
    public int[] newUserProgress = new int[4];
    public int[] advanceProgress = new int[2];
    /**
     * Scanned for items whose getOffset() is 1, 2 or 3 to get each group's redeemed flag; other
     * offsets are ignored.
     */
    public List<Paging> taskItems = new ArrayList<>();

    /**
     * Looks up all views from the inflated layout, wires clicks, sets up the bars, then renders
     * once. Every lookup must succeed, since the following calls dereference each field.
     */
    public final void initViews(View rootView) {
        tvProgressEveryday = rootView.findViewById(R.id.tv_progress_everyday);
        progressEveryday = rootView.findViewById(R.id.progress_everyday);
        tvRedeemEveryday = rootView.findViewById(R.id.tv_redeem_everyday);
        tvTaskTodoEveryday1 = rootView.findViewById(R.id.tv_task_todo_everyday1);
        tvTaskTodoEveryday2 = rootView.findViewById(R.id.tv_task_todo_everyday2);
        tvTaskTodoEveryday3 = rootView.findViewById(R.id.tv_task_todo_everyday3);
        tvTaskTodoEveryday4 = rootView.findViewById(R.id.tv_task_todo_everyday4);
        frameLayoutEveryday = rootView.findViewById(R.id.framelayout_everyday);
        tvHadEveryday = rootView.findViewById(R.id.tv_had_everyday);

        tvProgressNewuser = rootView.findViewById(R.id.tv_progress_newuser);
        progressNewuser = rootView.findViewById(R.id.progress_newuser);
        tvRedeemNewuser = rootView.findViewById(R.id.tv_redeem_newuser);
        TvTaskTodoNewuser1 = rootView.findViewById(R.id.tv_task_todo_newuser1);
        tvTaskTodoNewuser2 = rootView.findViewById(R.id.tv_task_todo_newuser2);
        tvTaskTodoNewuser3 = rootView.findViewById(R.id.tv_task_todo_newuser3);
        tvTaskTodoNewuser4 = rootView.findViewById(R.id.tv_task_todo_newuser4);
        frameLayoutNewuser = rootView.findViewById(R.id.framelayout_newuser);
        tvHadNewuser = rootView.findViewById(R.id.tv_had_newuser);

        tvProgressAdvance = rootView.findViewById(R.id.tv_progress_advance);
        progressAdvance = rootView.findViewById(R.id.progress_advance);
        tvRedeemAdvance = rootView.findViewById(R.id.tv_redeem_advance);
        tvTaskTodoAdvance1 = rootView.findViewById(R.id.tv_task_todo_advance1);
        tvTaskTodoAdvance2 = rootView.findViewById(R.id.tv_task_todo_advance2);
        frameLayoutAdvance = rootView.findViewById(R.id.framelayout_advance);
        tvHadAdvance = rootView.findViewById(R.id.tv_had_advance);

        // All ten task buttons and all three redeem buttons share this fragment's single onClick,
        // which tells them apart by view id.
        tvRedeemEveryday.setOnClickListener(this);
        tvTaskTodoEveryday1.setOnClickListener(this);
        tvTaskTodoEveryday2.setOnClickListener(this);
        tvTaskTodoEveryday3.setOnClickListener(this);
        tvTaskTodoEveryday4.setOnClickListener(this);
        tvRedeemNewuser.setOnClickListener(this);
        TvTaskTodoNewuser1.setOnClickListener(this);
        tvTaskTodoNewuser2.setOnClickListener(this);
        tvTaskTodoNewuser3.setOnClickListener(this);
        tvTaskTodoNewuser4.setOnClickListener(this);
        tvRedeemAdvance.setOnClickListener(this);
        tvTaskTodoAdvance1.setOnClickListener(this);
        tvTaskTodoAdvance2.setOnClickListener(this);

        //日常任务
        progressEveryday.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        // The everyday maximum of 4 equals the number of everyday tasks, so setProgress(taskTip1)
        // fills one step per finished task.
        progressEveryday.setProgressColor(getResources().getColor(R.color.fill_color_everyday));
        progressEveryday.setHasProgressText(false);
        progressEveryday.setMaxProgress(4);
        progressEveryday.setProgress(0);

        //新手任务
        progressNewuser.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        progressNewuser.setProgressColor(getResources().getColor(R.color.fill_color_newuser));
        progressNewuser.setHasProgressText(false);
        progressNewuser.setMaxProgress(4);
        progressNewuser.setProgress(0);

        //进阶任务
        progressAdvance.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        progressAdvance.setProgressColor(getResources().getColor(R.color.fill_color_advance));
        progressAdvance.setHasProgressText(false);
        // The advance group has two tasks, so its bar tops out at 2 rather than 4.
        progressAdvance.setMaxProgress(2);
        progressAdvance.setProgress(0);
        // Renders whatever is stored now, so data set through setTaskData before the view existed
        // is shown as soon as the view is built.
        refreshUi();
    }

    /**
     * Rebuilds every view from the three progress arrays and taskItems. It can run many times,
     * because every visibility, text, colour and drawable is set on each pass.
     */
    public void refreshUi() {
        // The frame layouts are visible before data arrives and gone after.
        frameLayoutEveryday.setVisibility(dataReceived ? View.GONE : View.VISIBLE);
        frameLayoutNewuser.setVisibility(dataReceived ? View.GONE : View.VISIBLE);
        frameLayoutAdvance.setVisibility(dataReceived ? View.GONE : View.VISIBLE);
        // A task counts as finished when its value is above 0, except everyday task 3, which needs
        // at least 5. For example, 4 still shows the to-view label and 5 shows the finished label.
        // The same rule is repeated for selection, colour, counting and clicks below, so a change
        // here must be made in all of them.
        tvTaskTodoEveryday1.setText(everydayProgress[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_check_in));
        tvTaskTodoEveryday2.setText(everydayProgress[1] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        tvTaskTodoEveryday3.setText(everydayProgress[2] >= 5 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_view));
        tvTaskTodoEveryday4.setText(everydayProgress[3] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_share));

        TvTaskTodoNewuser1.setText(newUserProgress[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        tvTaskTodoNewuser2.setText(newUserProgress[1] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        tvTaskTodoNewuser3.setText(newUserProgress[2] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_use));
        tvTaskTodoNewuser4.setText(newUserProgress[3] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_login));

        tvTaskTodoAdvance1.setText(advanceProgress[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        tvTaskTodoAdvance2.setText(advanceProgress[1] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));

        // The selected state follows the same finished rule as the labels, so drawable or colour
        // selectors in the layout can style finished buttons.
        tvTaskTodoEveryday1.setSelected(everydayProgress[0] > 0);
        tvTaskTodoEveryday2.setSelected(everydayProgress[1] > 0);
        tvTaskTodoEveryday3.setSelected(everydayProgress[2] >= 5);
        tvTaskTodoEveryday4.setSelected(everydayProgress[3] > 0);
        TvTaskTodoNewuser1.setSelected(newUserProgress[0] > 0);
        tvTaskTodoNewuser2.setSelected(newUserProgress[1] > 0);
        tvTaskTodoNewuser3.setSelected(newUserProgress[2] > 0);
        tvTaskTodoNewuser4.setSelected(newUserProgress[3] > 0);
        tvTaskTodoAdvance1.setSelected(advanceProgress[0] > 0);
        tvTaskTodoAdvance2.setSelected(advanceProgress[1] > 0);

        // Finished buttons take the shared grey colour; unfinished ones take their group's colour,
        // matching that group's progress bar.
        tvTaskTodoEveryday1.setTextColor(everydayProgress[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        tvTaskTodoEveryday2.setTextColor(everydayProgress[1] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        tvTaskTodoEveryday3.setTextColor(everydayProgress[2] >= 5 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        tvTaskTodoEveryday4.setTextColor(everydayProgress[3] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        TvTaskTodoNewuser1.setTextColor(newUserProgress[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        tvTaskTodoNewuser2.setTextColor(newUserProgress[1] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        tvTaskTodoNewuser3.setTextColor(newUserProgress[2] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        tvTaskTodoNewuser4.setTextColor(newUserProgress[3] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        tvTaskTodoAdvance1.setTextColor(advanceProgress[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_advance));
        tvTaskTodoAdvance2.setTextColor(advanceProgress[1] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_advance));

        int taskTip1 = 0;
        int taskTip2 = 0;
        int taskTip3 = 0;
        boolean redeemEveryday = false;
        boolean redeemAdvance = false;
        boolean redeemNewuser = false;

        // Counts finished everyday tasks with the index-2 threshold. For example, [1, 0, 3, 1]
        // counts index 0 and index 3 but not index 2 (3 < 5), giving taskTip1 = 2 and the text
        // "2/4".
        for (int i = 0; i < everydayProgress.length; i++) {
            if (i == 2 ? everydayProgress[i] >= 5 : everydayProgress[i] > 0) {
                taskTip1++;
            }
        }
        for (int i = 0; i < newUserProgress.length; i++) {
            if (newUserProgress[i] > 0) {
                taskTip2++;
            }
        }
        for (int i = 0; i < advanceProgress.length; i++) {
            if (advanceProgress[i] > 0) {
                taskTip3++;
            }
        }

        // One pass sets all three redeemed flags. If several items share an offset, the last one
        // wins; if a group has no item, its flag stays false.
        for (int i = 0; i < taskItems.size(); i++) {
            Paging taskType = taskItems.get(i);
            if (taskType.getOffset() == 1) {
                redeemEveryday = taskType.hasLimit();
            } else if (taskType.getOffset() == 2) {
                redeemNewuser = taskType.hasLimit();
            } else if (taskType.getOffset() == 3) {
                redeemAdvance = taskType.hasLimit();
            }
        }

        progressEveryday.setProgress(taskTip1);
        // Once a group's flag is set, its bar and progress text are hidden and the tv_had view is
        // shown instead. Otherwise the reverse holds, and the text reads "done/length".
        progressEveryday.setVisibility(redeemEveryday ? View.GONE : View.VISIBLE);
        tvProgressEveryday.setVisibility(redeemEveryday ? View.GONE : View.VISIBLE);
        tvProgressEveryday.setText(redeemEveryday ? getString(R.string.tip_has_token_point) : taskTip1 + "/" + everydayProgress.length);
        tvHadEveryday.setVisibility(redeemEveryday ? View.VISIBLE : View.GONE);

        progressNewuser.setProgress(taskTip2);
        progressNewuser.setVisibility(redeemNewuser ? View.GONE : View.VISIBLE);
        tvProgressNewuser.setVisibility(redeemNewuser ? View.GONE : View.VISIBLE);
        tvProgressNewuser.setText(redeemNewuser ? getString(R.string.tip_has_token_point) : taskTip2 + "/" + newUserProgress.length);
        tvHadNewuser.setVisibility(redeemNewuser ? View.VISIBLE : View.GONE);

        progressAdvance.setProgress(taskTip3);
        progressAdvance.setVisibility(redeemAdvance ? View.GONE : View.VISIBLE);
        tvProgressAdvance.setVisibility(redeemAdvance ? View.GONE : View.VISIBLE);
        tvProgressAdvance.setText(redeemAdvance ? getString(R.string.tip_has_token_point) : taskTip3 + "/" + advanceProgress.length);
        tvHadAdvance.setVisibility(redeemAdvance ? View.VISIBLE : View.GONE);

        // Converts dp to pixels for the redeem icon bounds.
        float density = DensityUtils.getDensity(getContext());
        // The bounds are left 2dp, top 0, right 18dp, bottom 16dp, giving a 16dp by 16dp icon
        // shifted 2dp right. At density 3 they come to {6, 0, 54, 48}. Explicit bounds are needed
        // because setCompoundDrawables draws with the drawable's own bounds and does not apply the
        // intrinsic size.
        int[] tokenDrawableSize = {(int) (2 * density), 0, (int) (18 * density), (int) (16 * density)};

        // Each redeem button has three states, checked in this order. With the flag set, it gets a
        // grey icon, hint text colour and the plain background. With every task done, it gets a
        // white icon, white text and the selected background. Otherwise it gets a yellow icon,
        // black text and the plain background.
        Drawable tokenDrawable = ContextCompat.getDrawable(requireContext(), redeemEveryday ? R.drawable.icon_task_redeem_gray : taskTip1 == everydayProgress.length ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow);
        // getDrawable can return null; the null is still passed to setCompoundDrawables, which
        // then shows no left icon.
        if (tokenDrawable != null) {
            tokenDrawable.setBounds(tokenDrawableSize[0], tokenDrawableSize[1], tokenDrawableSize[2], tokenDrawableSize[3]);
        }
        tvRedeemEveryday.setCompoundDrawables(tokenDrawable, null, null, null);
        tvRedeemEveryday.setTextColor(redeemEveryday ? getResources().getColor(R.color.fill_text_hint) : taskTip1 == everydayProgress.length ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000));
        tvRedeemEveryday.setBackgroundResource(redeemEveryday ? R.drawable.item_redeem : taskTip1 == everydayProgress.length ? R.drawable.item_redeem_select : R.drawable.item_redeem);

        // Same three-state choice as the everyday button, using taskTip2 and the new-user flag.
        tokenDrawable = ContextCompat.getDrawable(requireContext(), redeemNewuser ? R.drawable.icon_task_redeem_gray : taskTip2 == newUserProgress.length ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow);
        if (tokenDrawable != null) {
            tokenDrawable.setBounds(tokenDrawableSize[0], tokenDrawableSize[1], tokenDrawableSize[2], tokenDrawableSize[3]);
        }
        tvRedeemNewuser.setCompoundDrawables(tokenDrawable, null, null, null);
        tvRedeemNewuser.setTextColor(redeemNewuser ? getResources().getColor(R.color.fill_text_hint) : taskTip2 == newUserProgress.length ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000));
        tvRedeemNewuser.setBackgroundResource(redeemNewuser ? R.drawable.item_redeem : taskTip2 == newUserProgress.length ? R.drawable.item_redeem_select : R.drawable.item_redeem);

        // Same three-state choice for the advance group, where all done means taskTip3 == 2.
        tokenDrawable = ContextCompat.getDrawable(requireContext(), redeemAdvance ? R.drawable.icon_task_redeem_gray : taskTip3 == advanceProgress.length ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow);
        if (tokenDrawable != null) {
            tokenDrawable.setBounds(tokenDrawableSize[0], tokenDrawableSize[1], tokenDrawableSize[2], tokenDrawableSize[3]);
        }
        tvRedeemAdvance.setCompoundDrawables(tokenDrawable, null, null, null);
        tvRedeemAdvance.setTextColor(redeemAdvance ? getResources().getColor(R.color.fill_text_hint) : taskTip3 == advanceProgress.length ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000));
        tvRedeemAdvance.setBackgroundResource(redeemAdvance ? R.drawable.item_redeem : taskTip3 == advanceProgress.length ? R.drawable.item_redeem_select : R.drawable.item_redeem);
    }

    /**
     * Stores the caller's list and arrays as given, with no copying, and marks data as received.
     * If the view does not exist yet, it stops there and initViews renders the data later.
     * Otherwise it posts refreshUi to the content view so the view updates run through the view's
     * message queue.
     */
    public void setTaskData(List<Paging> taskProgress, int[] everydayProgress, int[] newUserProgress, int[] advanceProgress) {
        this.everydayProgress = everydayProgress;
        this.newUserProgress = newUserProgress;
        this.advanceProgress = advanceProgress;
        this.taskItems = taskProgress;
        this.dataReceived = true;

        if (contentView == null) {
            return;
        }
        contentView.post(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement TaskActionListener; the cast throws ClassCastException
        // otherwise. Task and redeem clicks call into this listener.
        this.listener = (TaskActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = "成长任务";
    }

    /**
     * Gives the redeemed flag for one group, using the same rule as refreshUi's loop: the last
     * matching item wins, and an empty list or no match gives false.
     */
    private boolean hasLimitForOffset(int offset) {
        boolean hasLimit = false;
        for (int i = 0; i < taskItems.size(); i++) {
            Paging paging = taskItems.get(i);
            if (paging.getOffset() == offset) {
                hasLimit = paging.hasLimit();
            }
        }
        return hasLimit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment's container attaches the returned
        // view. contentView is kept so setTaskData can post refreshes to it.
        contentView = inflater.inflate(R.layout.fragment_task_grow_phone, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Branches by comparing view ids. Each path calls trackViewOnClick exactly once, either
        // before an early return or at the final call, so new branches must keep that pattern.
        if (v.getId() == tvRedeemEveryday.getId()) {
            // The redeemed flag is read by group code (1 everyday, 2 new-user, 3 advance), as
            // refreshUi matches items. A group missing from the list counts as not redeemed.
            if (hasLimitForOffset(1)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Redeeming needs every everyday task finished under the index-2 threshold. For
            // example, [1, 1, 4, 1] fails at index 2 (4 < 5), so nothing is sent. This mirrors
            // refreshUi's taskTip1 == length check that lights up the button.
            boolean canRedeem = true;
            for (int i = 0; i < everydayProgress.length; i++) {
                if (i == 2 ? everydayProgress[i] < 5 : everydayProgress[i] <= 0) {
                    canRedeem = false;
                    break;
                }
            }
            if (canRedeem) {
                if (listener != null) {
                    listener.onRedeem(1);
                }
            } else {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        } else if (v.getId() == tvRedeemNewuser.getId()) {
            // The new-user group has no special threshold; every entry must be above 0 and the
            // flag for offset 2 must be false.
            if (hasLimitForOffset(2)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            boolean canRedeem = true;
            for (int i = 0; i < newUserProgress.length; i++) {
                if (newUserProgress[i] <= 0) {
                    canRedeem = false;
                    break;
                }
            }
            if (canRedeem) {
                if (listener != null) {
                    listener.onRedeem(2);
                }
            } else {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        } else if (v.getId() == tvRedeemAdvance.getId()) {
            // The advance group needs both of its entries above 0 and the flag for offset 3 to be
            // false before onRedeem(3) is sent.
            if (hasLimitForOffset(3)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            boolean canRedeem = true;
            for (int i = 0; i < advanceProgress.length; i++) {
                if (advanceProgress[i] <= 0) {
                    canRedeem = false;
                    break;
                }
            }
            if (canRedeem) {
                if (listener != null) {
                    listener.onRedeem(3);
                }
            } else {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        } else if (v.getId() == tvTaskTodoEveryday1.getId()) {
            // Clicking a finished task only tracks the click. An unfinished one calls onTaskTodo
            // with the group code and the task's 1-based position in its group.
            if (everydayProgress[0] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(1, 1);
        } else if (v.getId() == tvTaskTodoEveryday2.getId()) {
            if (everydayProgress[1] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(1, 2);
        } else if (v.getId() == tvTaskTodoEveryday3.getId()) {
            // Uses the same threshold of 5 as refreshUi, so a button showing the to-view label
            // always forwards the click.
            if (everydayProgress[2] >= 5) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(1, 3);
        } else if (v.getId() == tvTaskTodoEveryday4.getId()) {
            if (everydayProgress[3] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(1, 4);
        } else if (v.getId() == TvTaskTodoNewuser1.getId()) {
            if (newUserProgress[0] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(2, 1);
        } else if (v.getId() == tvTaskTodoNewuser2.getId()) {
            if (newUserProgress[1] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(2, 2);
        } else if (v.getId() == tvTaskTodoNewuser3.getId()) {
            if (newUserProgress[2] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(2, 3);
        } else if (v.getId() == tvTaskTodoNewuser4.getId()) {
            if (newUserProgress[3] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(2, 4);
        } else if (v.getId() == tvTaskTodoAdvance1.getId()) {
            if (advanceProgress[0] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(3, 1);
        } else if (v.getId() == tvTaskTodoAdvance2.getId()) {
            if (advanceProgress[1] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listener.onTaskTodo(3, 2);
        }
        // Reached after a listener call or when no branch matched the view id. It records the
        // click once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
