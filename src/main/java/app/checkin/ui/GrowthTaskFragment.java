/*
 * Shows three groups of tasks (daily, new-user and advance), each with task buttons, a progress
 * bar, a progress text and a redeem button, and routes taps on them to a TaskViewModel scoped to
 * the host activity. onCreateView inflates the binding and setupViews wires listeners and progress
 * bars. bindEvents observes the view model's useTask results and, on success, passes the result's
 * Paging list and TaskManager's three progress arrays to updateData. updateData stores that state
 * and calls refreshViews, which derives every label, colour, selection, count and redeem style
 * from it. onClick reads the same state to decide whether a tap posts a TaskEvent, submits a
 * redeem action, or only records the click.
 */
package app.checkin.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.analytics3.BaseFragment2;
import app.mindmap.model.Paging;
import app.task.points.HasTakenPointLoader;
import app.ui.binding.TaskGrowFragmentBinding;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The three arrays, taskItems and dataLoaded are the state that refreshViews and onClick decide
 * from. Both use the same completion rule: the third daily task needs a count of at least 5, and
 * every other task needs a value above 0.
 */
public class GrowthTaskFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set in onCreateView and dereferenced by nearly every method here, so setupViews,
     * refreshViews, updateData and onClick can only run once the view has been inflated.
     */
    public TaskGrowFragmentBinding binding;
    public int[] dailyProgress = new int[4];//每日任务进度
    /**
     * Zero-filled start values let refreshViews run before any data arrives, showing every task as
     * not done. refreshViews reads newUserProgress[0..3] and advanceProgress[0..1], so arrays
     * passed to updateData must be at least that long.
     */
    public int[] newUserProgress = new int[4];
    public int[] advanceProgress = new int[2];
    /**
     * Starts empty, so no section counts as limited until updateData supplies items. Entries whose
     * getOffset() is 1, 2 or 3 belong to the daily, new-user and advance sections.
     */
    public List<Paging> taskItems = new ArrayList<>();
    /**
     * Assigned in initPresenter; bindEvents and onClick dereference it, so initPresenter must have
     * run before either.
     */
    public TaskViewModel viewModel;
    /**
     * Only updateData sets it and nothing here clears it, so once a successful result arrives the
     * loading views stay hidden for the life of this fragment instance.
     */
    public boolean dataLoaded;

    /**
     * Every listed button shares this fragment as its listener, so all taps funnel into onClick,
     * which tells them apart by view id. The bars get fixed maxima of 4, 4 and 2 that match the
     * initial array sizes, and the closing refreshViews makes the first frame reflect dataLoaded
     * and the arrays.
     */
    public final void setupViews() {
        binding.dayLayout.redeemButton.setOnClickListener(this);
        binding.dayLayout.taskButton1.setOnClickListener(this);
        binding.dayLayout.taskButton2.setOnClickListener(this);
        binding.dayLayout.taskButton3.setOnClickListener(this);
        binding.dayLayout.taskButton4.setOnClickListener(this);

        binding.newUserLayout.redeemButton.setOnClickListener(this);
        binding.newUserLayout.taskButton1.setOnClickListener(this);
        binding.newUserLayout.taskButton2.setOnClickListener(this);
        binding.newUserLayout.taskButton3.setOnClickListener(this);
        binding.newUserLayout.taskButton4.setOnClickListener(this);

        binding.advanceLayout.redeemButton.setOnClickListener(this);
        binding.advanceLayout.advanceTaskButton1.setOnClickListener(this);
        binding.advanceLayout.advanceTaskButton2.setOnClickListener(this);

        //设置进度条
        binding.dayLayout.progressBar.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        binding.dayLayout.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_everyday));
        binding.dayLayout.progressBar.setHasProgressText(false);
        // The progress value is a count of completed tasks, not a percentage, so the maximum
        // equals the number of daily buttons.
        binding.dayLayout.progressBar.setMaxProgress(4);
        binding.dayLayout.progressBar.setProgress(0);

        binding.newUserLayout.progressBar.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        binding.newUserLayout.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_newuser));
        binding.newUserLayout.progressBar.setHasProgressText(false);
        binding.newUserLayout.progressBar.setMaxProgress(4);
        binding.newUserLayout.progressBar.setProgress(0);

        binding.advanceLayout.progressBar.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        binding.advanceLayout.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_advance));
        binding.advanceLayout.progressBar.setHasProgressText(false);
        binding.advanceLayout.progressBar.setMaxProgress(2);
        binding.advanceLayout.progressBar.setProgress(0);

        refreshViews();
    }


    @Override
    public void initPresenter() {
        super.initPresenter();
        // Passing requireActivity() scopes the view model to the host activity, so the same
        // instance and its LiveData outlive this fragment's view and are returned to any caller
        // using the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(TaskViewModel.class);
    }

    /**
     * Rebuilds the whole screen from fields only, so it can be called any number of times. Each
     * task button's text, selected state and text colour use the same per-task test, and the
     * completed counts then drive the bars, texts and redeem buttons.
     */
    public void refreshViews() {
        // Until updateData runs, all three sections show their loading views over the zeroed
        // state.
        binding.dayLayout.loadingView.setVisibility(dataLoaded ? View.GONE : View.VISIBLE);
        binding.newUserLayout.loadingView.setVisibility(dataLoaded ? View.GONE : View.VISIBLE);
        binding.advanceLayout.loadingView.setVisibility(dataLoaded ? View.GONE : View.VISIBLE);
        //更新状态
        binding.dayLayout.taskButton1.setText(dailyProgress[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_check_in));
        binding.dayLayout.taskButton2.setText(dailyProgress[1] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        // The browse task is the one entry with a threshold: a value of 1 to 4 still shows
        // tip_task_to_view, unselected and in the daily colour. Changing 5 means changing it here,
        // in the selection and colour lines below, in the count loop and in onClick.
        binding.dayLayout.taskButton3.setText(dailyProgress[2] >= 5 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_view));
        binding.dayLayout.taskButton4.setText(dailyProgress[3] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_share));
        //新手任务
        binding.newUserLayout.taskButton1.setText(newUserProgress[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        binding.newUserLayout.taskButton2.setText(newUserProgress[1] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        binding.newUserLayout.taskButton3.setText(newUserProgress[2] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_use));
        binding.newUserLayout.taskButton4.setText(newUserProgress[3] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_task_to_login));
        //进阶任务
        binding.advanceLayout.advanceTaskButton1.setText(advanceProgress[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        binding.advanceLayout.advanceTaskButton2.setText(advanceProgress[1] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        //每日任务
        binding.dayLayout.taskButton1.setSelected(dailyProgress[0] > 0);
        binding.dayLayout.taskButton2.setSelected(dailyProgress[1] > 0);
        binding.dayLayout.taskButton3.setSelected(dailyProgress[2] >= 5);//浏览
        binding.dayLayout.taskButton4.setSelected(dailyProgress[3] > 0);

        //新手任务
        binding.newUserLayout.taskButton1.setSelected(newUserProgress[0] > 0);
        binding.newUserLayout.taskButton2.setSelected(newUserProgress[1] > 0);
        binding.newUserLayout.taskButton3.setSelected(newUserProgress[2] > 0);
        binding.newUserLayout.taskButton4.setSelected(newUserProgress[3] > 0);
        //进阶任务
        binding.advanceLayout.advanceTaskButton1.setSelected(advanceProgress[0] > 0);
        binding.advanceLayout.advanceTaskButton2.setSelected(advanceProgress[1] > 0);

        // Finished tasks are grayed with fill_color_cecdcd; unfinished ones take their section's
        // accent colour, the same colour setupViews gave that section's progress bar.
        binding.dayLayout.taskButton1.setTextColor(dailyProgress[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        binding.dayLayout.taskButton2.setTextColor(dailyProgress[1] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        binding.dayLayout.taskButton3.setTextColor(dailyProgress[2] >= 5 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        binding.dayLayout.taskButton4.setTextColor(dailyProgress[3] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_everyday));
        //新手任务
        binding.newUserLayout.taskButton1.setTextColor(newUserProgress[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        binding.newUserLayout.taskButton2.setTextColor(newUserProgress[1] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        binding.newUserLayout.taskButton3.setTextColor(newUserProgress[2] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        binding.newUserLayout.taskButton4.setTextColor(newUserProgress[3] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_newuser));
        //进阶任务
        binding.advanceLayout.advanceTaskButton1.setTextColor(advanceProgress[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_advance));
        binding.advanceLayout.advanceTaskButton2.setTextColor(advanceProgress[1] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_advance));


        //统计已完成的任务数，每日任务第三项需达到5才算完成
        int dayCompleted = 0;
        for (int i = 0; i < dailyProgress.length; i++) {
            // Example: dailyProgress {1, 1, 3, 0} counts index 0 and 1, skips index 2 because 3 <
            // 5, and skips index 3 because it is 0, so dayCompleted is 2 and the text reads "2/4".
            if (i == 2 ? dailyProgress[i] >= 5 : dailyProgress[i] > 0)
                dayCompleted++;
        }
        int newUserCompleted = 0;
        for (int i = 0; i < newUserProgress.length; i++) {
            if (newUserProgress[i] > 0)
                newUserCompleted++;
        }
        int advanceCompleted = 0;
        for (int i = 0; i < advanceProgress.length; i++) {
            if (advanceProgress[i] > 0)
                advanceCompleted++;
        }
        // If several items share an offset, the last one in the list wins. With an empty list or
        // no matching offset, a section stays unlimited.
        boolean hasLimitEveryDay = false, hasLimitNewer = false, hasLimitAdvance = false;
        for (int i = 0; i < taskItems.size(); i++) {
            Paging paging = taskItems.get(i);
            if (paging.getOffset() == 1) {
                hasLimitEveryDay = paging.hasLimit();
            } else if (paging.getOffset() == 2) {
                hasLimitNewer = paging.hasLimit();
            } else if (paging.getOffset() == 3) {
                hasLimitAdvance = paging.hasLimit();
            }
        }
        // A limited section hides its progress bar and progress text and shows pointTakenView; the
        // count is still written to the hidden bar.
        binding.dayLayout.progressBar.setProgress(dayCompleted);
        binding.dayLayout.progressBar.setVisibility(hasLimitEveryDay ? View.GONE : View.VISIBLE);
        binding.dayLayout.progressText.setVisibility(hasLimitEveryDay ? View.GONE : View.VISIBLE);
        binding.dayLayout.progressText.setText(hasLimitEveryDay ? getString(R.string.tip_has_token_point) : (dayCompleted + "/" + dailyProgress.length));
        binding.dayLayout.pointTakenView.setVisibility(hasLimitEveryDay ? View.VISIBLE : View.GONE);

        binding.newUserLayout.progressBar.setProgress(newUserCompleted);
        binding.newUserLayout.progressBar.setVisibility(hasLimitNewer ? View.GONE : View.VISIBLE);
        binding.newUserLayout.progressText.setVisibility(hasLimitNewer ? View.GONE : View.VISIBLE);
        binding.newUserLayout.progressText.setText(hasLimitNewer ? getString(R.string.tip_has_token_point) : (newUserCompleted + "/" + newUserProgress.length));
        binding.newUserLayout.pointTakenView.setVisibility(hasLimitNewer ? View.VISIBLE : View.GONE);

        binding.advanceLayout.progressBar.setProgress(advanceCompleted);
        binding.advanceLayout.progressBar.setVisibility(hasLimitAdvance ? View.GONE : View.VISIBLE);
        binding.advanceLayout.progressText.setVisibility(hasLimitAdvance ? View.GONE : View.VISIBLE);
        binding.advanceLayout.progressText.setText(hasLimitAdvance ? getString(R.string.tip_has_token_point) : (advanceCompleted + "/" + advanceProgress.length));
        binding.advanceLayout.pointTakenView.setVisibility(hasLimitAdvance ? View.VISIBLE : View.GONE);

        //更新兑换按钮状态
        float density = DensityUtils.getDensity(getContext());
        float dp2 = density * 2f;
        float dp18 = density * 18f;
        float dp16 = density * 16f;
        // The four values go to setBounds as left, top, right and bottom, so the icon is 16dp wide
        // (18 - 2) and 16dp tall, shifted 2dp right. At density 3 they become 6, 0, 54, 48 pixels;
        // the int casts truncate, so at density 2.75 they are 5, 0, 49, 44.
        int[] padding = {(int) dp2, 0, (int) dp18, (int) dp16};
        // Each redeem button has three states. If its section is limited, it gets the gray icon,
        // hint text and item_redeem. If all tasks are done, it gets the white icon, white text and
        // item_redeem_select. Otherwise it gets the yellow icon, black text and item_redeem. With
        // dailyProgress {1, 1, 5, 1}, dayCompleted is 4, equal to the length, so the white state
        // is chosen.
        Drawable d = ContextCompat.getDrawable(requireContext(),
                hasLimitEveryDay ? R.drawable.icon_task_redeem_gray : (dayCompleted == dailyProgress.length ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow)
        );
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set first.
        // If the lookup returns null, the null check skips that step and the left slot is cleared.
        if (d != null)
            d.setBounds(padding[0], padding[1], padding[2], padding[3]);
        binding.dayLayout.redeemButton.setCompoundDrawables(d, null, null, null);
        binding.dayLayout.redeemButton.setTextColor(hasLimitEveryDay ? getResources().getColor(R.color.fill_text_hint) : (dayCompleted == dailyProgress.length ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000)));
        binding.dayLayout.redeemButton.setBackgroundResource(hasLimitEveryDay ? R.drawable.item_redeem : (dayCompleted == dailyProgress.length ? R.drawable.item_redeem_select : R.drawable.item_redeem));


        // Same three-state choice for the new-user section, reusing the bounds array computed
        // above.
        d = ContextCompat.getDrawable(requireContext(),
                hasLimitNewer ? R.drawable.icon_task_redeem_gray : (newUserCompleted == newUserProgress.length ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow)
        );
        if (d != null)
            d.setBounds(padding[0], padding[1], padding[2], padding[3]);
        binding.newUserLayout.redeemButton.setCompoundDrawables(d, null, null, null);
        binding.newUserLayout.redeemButton.setTextColor(hasLimitNewer ? getResources().getColor(R.color.fill_text_hint) : (newUserCompleted == newUserProgress.length ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000)));
        binding.newUserLayout.redeemButton.setBackgroundResource(hasLimitNewer ? R.drawable.item_redeem : (newUserCompleted == newUserProgress.length ? R.drawable.item_redeem_select : R.drawable.item_redeem));

        d = ContextCompat.getDrawable(requireContext(),
                hasLimitAdvance ? R.drawable.icon_task_redeem_gray : (advanceCompleted == advanceProgress.length ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow)
        );
        if (d != null)
            d.setBounds(padding[0], padding[1], padding[2], padding[3]);
        binding.advanceLayout.redeemButton.setCompoundDrawables(d, null, null, null);
        binding.advanceLayout.redeemButton.setTextColor(hasLimitAdvance ? getResources().getColor(R.color.fill_text_hint) : (advanceCompleted == advanceProgress.length ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000)));
        binding.advanceLayout.redeemButton.setBackgroundResource(hasLimitAdvance ? R.drawable.item_redeem : (advanceCompleted == advanceProgress.length ? R.drawable.item_redeem_select : R.drawable.item_redeem));

    }

    /**
     * Stores the given arrays and list by reference without copying them, marks data as loaded and
     * redraws. items must not be null, since refreshViews and hasLimitForOffset call size() on it.
     * The progress-text denominators and the all-done test use the lengths passed here, while the
     * bar maxima stay as setupViews set them.
     */
    public void updateData(List<Paging> items, int[] dailyProgress, int[] taskProgress, int[] onceProgress) {
        this.dailyProgress = dailyProgress;
        this.newUserProgress = taskProgress;
        this.advanceProgress = onceProgress;
        this.taskItems = items;
        dataLoaded = true;
        refreshViews();
    }

    @Override
    public void bindEvents() {
        // getViewLifecycleOwner() throws unless the view exists, and viewModel must already be
        // set, so this must follow onCreateView and initPresenter. The observer is removed when
        // the view is destroyed. LiveData hands its latest stored value to a newly active
        // observer, so a recreated view redraws from the last result.
        viewModel.useTask.liveData.observe(getViewLifecycleOwner(), new Observer<HasTakenPointLoader.HasTakenResult>() {
            @Override
            public void onChanged(HasTakenPointLoader.HasTakenResult result) {
                // A failed result leaves every field untouched, so before the first success the
                // loading views stay visible.
                if (!result.isSuccess()) {
                    return;
                }
                // Only the item list comes from the result. The progress arrays are read from
                // TaskManager at the moment the result is delivered.
                updateData(result.getItems(),
                        TaskManager.getInstance().getDailyStates(), TaskManager.getInstance().getTaskStates(), TaskManager.getInstance().getOnceStates());

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = TaskGrowFragmentBinding.inflate(inflater, container, false);
        // binding must exist before the listeners and progress bars are set up. refreshViews at
        // the end of setupViews also shows the loading views while dataLoaded is false.
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so the inherited field is in place before onCreateView runs.
        fragmentName = "成长任务";
    }

    /**
     * Same scan as in refreshViews: the last item with this offset decides, and the result is
     * false if none match. onClick passes 1, 2 and 3 for the three redeem buttons.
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
    @SensorsDataInstrumented
    public void onClick(View view) {

        // Each branch either records the click and returns early, or falls through to the final
        // record, so every path records exactly one click. A redeem button submits only when its
        // section is not limited and all its tasks count as done. A task button posts a TaskEvent
        // only when that task is not yet done.
        if (view.getId() == binding.dayLayout.redeemButton.getId()) {
            //检查当前任务是否已经完成了
            if (hasLimitForOffset(1)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Re-counts with the same rule as refreshViews rather than reading button state.
            // Example: {1, 1, 4, 1} counts 3, which is below 4, so nothing is submitted.
            int n = 0;
            for (int i = 0; i < dailyProgress.length; i++) {
                if (i == 2 ? dailyProgress[i] >= 5 : dailyProgress[i] > 0)
                    n++;
            }
            if (n < dailyProgress.length) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // The argument is the section number and matches the Paging offset checked above: 1
            // daily, 2 new-user, 3 advance.
            viewModel.submitTaskAction(1);
        } else if (view.getId() == binding.newUserLayout.redeemButton.getId()) {
            if (hasLimitForOffset(2)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            int n = 0;
            for (int i = 0; i < newUserProgress.length; i++) {
                if (newUserProgress[i] > 0)
                    n++;
            }
            if (n < newUserProgress.length) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            viewModel.submitTaskAction(2);
        } else if (view.getId() == binding.advanceLayout.redeemButton.getId()) {
            if (hasLimitForOffset(3)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            int n = 0;
            for (int i = 0; i < advanceProgress.length; i++) {
                if (advanceProgress[i] > 0)
                    n++;
            }
            if (n < advanceProgress.length) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            viewModel.submitTaskAction(3);
        } else if (view.getId() == binding.dayLayout.taskButton1.getId()) {
            // Done tasks are ignored here, mirroring the selected state set in refreshViews. Each
            // TaskEvent below is built from the section number (as in submitTaskAction) and the
            // button's 1-based position in that section.
            if (dailyProgress[0] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            //1 今日签到
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(1, 1));
        } else if (view.getId() == binding.dayLayout.taskButton2.getId()) {
            if (dailyProgress[1] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // setValue must run on the main thread, which is where click callbacks are delivered.
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(1, 2));
        } else if (view.getId() == binding.dayLayout.taskButton3.getId()) {
            if (dailyProgress[2] >= 5) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            //浏览 3
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(1, 3));
        } else if (view.getId() == binding.dayLayout.taskButton4.getId()) {
            if (dailyProgress[3] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            //分享页面 4
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(1, 4));
        } else if (view.getId() == binding.newUserLayout.taskButton1.getId()) {
            if (newUserProgress[0] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // New-user buttons send section 2 with positions 1 to 4; each is skipped once its
            // entry is above 0.
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(2, 1));
        } else if (view.getId() == binding.newUserLayout.taskButton2.getId()) {
            if (newUserProgress[1] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(2, 2));

        } else if (view.getId() == binding.newUserLayout.taskButton3.getId()) {
            if (newUserProgress[2] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(2, 3));
        } else if (view.getId() == binding.newUserLayout.taskButton4.getId()) {
            if (newUserProgress[3] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(2, 4));
        } else if (view.getId() == binding.advanceLayout.advanceTaskButton1.getId()) {
            if (advanceProgress[0] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // The two advance buttons send section 3 with positions 1 and 2.
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(3, 1));
        } else if (view.getId() == binding.advanceLayout.advanceTaskButton2.getId()) {
            if (advanceProgress[1] > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(3, 2));
        }
        // Reached by both submit paths, every TaskEvent post, and taps on views that match no
        // branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
