/*
 * Shows three reward task rows for task types 4, 5 and 6, each with a one-step progress bar, a
 * task button and a redeem button. Row state comes from two sources: Paging items, whose offset
 * names the type and whose hasLimit marks the reward as taken, and three one-element flag arrays,
 * whose first value above zero marks the task as done. onCreateView inflates the rows, wires them
 * and draws the loading state; initPresenter fetches the activity-scoped TaskViewModel, and
 * initData observes its useTask results. Each successful result is passed to setTaskData, together
 * with TaskManager's login, invite and bonus arrays, for a redraw. A click either submits a redeem
 * for a type or posts a TaskEvent to the view model.
 */
package app.checkin.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.analytics3.BaseFragment2;
import app.mindmap.model.Paging;
import app.task.points.HasTakenPointLoader;
import app.ui.binding.TaskFissionBinding;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardTaskFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Null until onCreateView; setupViews and refreshViews both dereference it.
     */
    public TaskFissionBinding binding;
    public List<Paging> taskItems = new ArrayList<>();
    /**
     * Only element 0 is read; it starts at zero, so every row counts as not done until setTaskData
     * supplies real arrays.
     */
    public int[] doneFlagsA = new int[1];
    public int[] doneFlagsB = new int[1];
    public int[] doneFlagsC = new int[1];
    /**
     * False until the first setTaskData; while it is false each row shows its loading layout.
     */
    public boolean loaded;
    public TaskViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // fragment system, not here.
        binding = TaskFissionBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = "邀请有礼";
    }


    public final void setupViews() {
        binding.firstTask.redeemButton.setOnClickListener(this);
        binding.secondTask.redeemButton.setOnClickListener(this);
        binding.thirdTask.redeemButton.setOnClickListener(this);

        binding.firstTask.taskButton.setOnClickListener(this);
        binding.secondTask.taskButton.setOnClickListener(this);
        binding.thirdTask.taskButton.setOnClickListener(this);

        binding.firstTask.progressBar.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        binding.firstTask.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_fission));
        binding.firstTask.progressBar.setHasProgressText(false);
        // A maximum of 1 keeps each bar at either empty or full, matching the "0/1" or "1/1" text
        // that refreshViews writes.
        binding.firstTask.progressBar.setMaxProgress(1);
        binding.firstTask.progressBar.setProgress(0);

        binding.secondTask.progressBar.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        binding.secondTask.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_fission));
        binding.secondTask.progressBar.setHasProgressText(false);
        binding.secondTask.progressBar.setMaxProgress(1);
        binding.secondTask.progressBar.setProgress(0);

        binding.thirdTask.progressBar.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        binding.thirdTask.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_fission));
        binding.thirdTask.progressBar.setHasProgressText(false);
        binding.thirdTask.progressBar.setMaxProgress(1);
        binding.thirdTask.progressBar.setProgress(0);

        // The first draw runs with loaded false and zero flags, so all rows show loading and to-do
        // text.
        refreshViews();
    }

    public void refreshViews() {
        boolean needShowLoading = !loaded;
        binding.firstTask.loadingLayout.setVisibility(needShowLoading ? View.VISIBLE : View.GONE); //loading
        binding.secondTask.loadingLayout.setVisibility(needShowLoading ? View.VISIBLE : View.GONE); //loading
        binding.thirdTask.loadingLayout.setVisibility(needShowLoading ? View.VISIBLE : View.GONE); //loading
        // The button's text, selected state and color all switch on the same test, flag above
        // zero.
        binding.firstTask.taskButton.setText(doneFlagsA[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        binding.secondTask.taskButton.setText(doneFlagsB[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        binding.thirdTask.taskButton.setText(doneFlagsC[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));

        binding.firstTask.taskButton.setSelected(doneFlagsA[0] > 0);
        binding.secondTask.taskButton.setSelected(doneFlagsB[0] > 0);
        binding.thirdTask.taskButton.setSelected(doneFlagsC[0] > 0);

        binding.firstTask.taskButton.setTextColor(doneFlagsA[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_fission));
        binding.secondTask.taskButton.setTextColor(doneFlagsB[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_fission));
        binding.thirdTask.taskButton.setTextColor(doneFlagsC[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_fission));

        boolean useOverLimitA = false, useOverLimitB = false, useOverLimitC = false;
        // Example: items with offset 4 (hasLimit true) and offset 6 (false) give A true and C
        // false, while B stays false because no item has offset 5. When two items share an offset,
        // the later one wins.
        for (int p = 0; p < taskItems.size(); p++) {
            Paging pagingX = taskItems.get(p);
            if (pagingX.getOffset() == 4) {
                useOverLimitA = pagingX.hasLimit();
            } else if (pagingX.getOffset() == 5) {
                useOverLimitB = pagingX.hasLimit();
            } else if (pagingX.getOffset() == 6) {
                useOverLimitC = pagingX.hasLimit();
            }
        }
        //update data item 1
        binding.firstTask.progressBar.setProgress(doneFlagsA[0] > 0 ? 1 : 0);
        binding.firstTask.progressBar.setVisibility(useOverLimitA ? View.GONE : View.VISIBLE);
        // A taken row hides the bar and fraction text and shows the taken label instead; otherwise
        // a flag of 3 still reads "1/1", because any positive value counts as 1.
        binding.firstTask.progressText.setText(useOverLimitA ? getString(R.string.tip_has_token_point) : (doneFlagsA[0] > 0 ? 1 : 0) + "/1");
        binding.firstTask.progressText.setVisibility(useOverLimitA ? View.GONE : View.VISIBLE);
        binding.firstTask.takenLabel.setVisibility(useOverLimitA ? View.VISIBLE : View.GONE);

        //update data item 2
        binding.secondTask.progressBar.setProgress(doneFlagsB[0] > 0 ? 1 : 0);
        binding.secondTask.progressBar.setVisibility(useOverLimitB ? View.GONE : View.VISIBLE);
        binding.secondTask.progressText.setText(useOverLimitB ? getString(R.string.tip_has_token_point) : (doneFlagsB[0] > 0 ? 1 : 0) + "/1");
        binding.secondTask.progressText.setVisibility(useOverLimitB ? View.GONE : View.VISIBLE);
        binding.secondTask.takenLabel.setVisibility(useOverLimitB ? View.VISIBLE : View.GONE);

        //update data item 3
        binding.thirdTask.progressBar.setProgress(doneFlagsC[0] > 0 ? 1 : 0);
        binding.thirdTask.progressBar.setVisibility(useOverLimitC ? View.GONE : View.VISIBLE);
        binding.thirdTask.progressText.setText(useOverLimitC ? getString(R.string.tip_has_token_point) : (doneFlagsC[0] > 0 ? 1 : 0) + "/1");
        binding.thirdTask.progressText.setVisibility(useOverLimitC ? View.GONE : View.VISIBLE);
        binding.thirdTask.takenLabel.setVisibility(useOverLimitC ? View.VISIBLE : View.GONE);


        //update use button
        float density = DensityUtils.getDensity(getContext());
        // Bounds are left, top, right, bottom in pixels. Example: density 2.0 gives 4, 0, 36, 32,
        // a 32 by 32 icon shifted right by 4; density 1.5 gives 3, 0, 27, 24 after truncation.
        // setCompoundDrawables uses these bounds as given, so they must be set first.
        int[] redeemBounds = {(int) (2.0F * density), 0, (int) (18.0F * density), (int) (density * 16.0F)};


        // There are three redeem styles: taken gives the gray icon and hint text; a flag of
        // exactly 1 gives the white icon, white text and selected background; anything else gives
        // the yellow icon and black text. A flag of 2 therefore shows a full bar with the yellow
        // style, since the progress tests above zero and this tests equality with 1.
        Drawable ursA = getResources().getDrawable(useOverLimitA ? R.drawable.icon_task_redeem_gray : (doneFlagsA[0] == 1 ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow));
        ursA.setBounds(redeemBounds[0], redeemBounds[1], redeemBounds[2], redeemBounds[3]);
        binding.firstTask.redeemButton.setCompoundDrawables(ursA, null, null, null);
        binding.firstTask.redeemButton.setTextColor(useOverLimitA ? getResources().getColor(R.color.fill_text_hint) : (doneFlagsA[0] == 1 ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000)));
        binding.firstTask.redeemButton.setBackgroundResource(useOverLimitA ? R.drawable.item_redeem : (doneFlagsA[0] == 1 ? R.drawable.item_redeem_select : R.drawable.item_redeem));

        Drawable ursB = getResources().getDrawable(useOverLimitB ? R.drawable.icon_task_redeem_gray : (doneFlagsB[0] == 1 ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow));
        ursB.setBounds(redeemBounds[0], redeemBounds[1], redeemBounds[2], redeemBounds[3]);
        binding.secondTask.redeemButton.setCompoundDrawables(ursB, null, null, null);
        binding.secondTask.redeemButton.setTextColor(useOverLimitB ? getResources().getColor(R.color.fill_text_hint) : (doneFlagsB[0] == 1 ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000)));
        binding.secondTask.redeemButton.setBackgroundResource(useOverLimitB ? R.drawable.item_redeem : (doneFlagsB[0] == 1 ? R.drawable.item_redeem_select : R.drawable.item_redeem));

        Drawable ursC = getResources().getDrawable(useOverLimitC ? R.drawable.icon_task_redeem_gray : (doneFlagsC[0] == 1 ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow));
        ursC.setBounds(redeemBounds[0], redeemBounds[1], redeemBounds[2], redeemBounds[3]);
        binding.thirdTask.redeemButton.setCompoundDrawables(ursC, null, null, null);
        binding.thirdTask.redeemButton.setTextColor(useOverLimitC ? getResources().getColor(R.color.fill_text_hint) : (doneFlagsC[0] == 1 ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000)));
        binding.thirdTask.redeemButton.setBackgroundResource(useOverLimitC ? R.drawable.item_redeem : (doneFlagsC[0] == 1 ? R.drawable.item_redeem_select : R.drawable.item_redeem));
    }

    /**
     * The arrays are stored as references; because TaskManager swaps in new arrays rather than
     * writing into old ones, its later updates reach the rows only when this method runs again.
     */
    public void setTaskData(List<Paging> taskItemsI, int[] doneFlagI, int[] doneFlagII, int[] doneFlagIII) {
        taskItems = taskItemsI;
        doneFlagsA = doneFlagI;
        doneFlagsB = doneFlagII;
        doneFlagsC = doneFlagIII;
        // The flag is set before the redraw so the loading layouts are hidden in this same pass.
        loaded = true;
        refreshViews();
    }

    @Override
    public void initData() {
        // The observer is tied to the view lifecycle, so it stops receiving results once the view
        // is destroyed. viewModel is assigned only in initPresenter, which must run first.
        viewModel.useTask.liveData.observe(getViewLifecycleOwner(), new Observer<HasTakenPointLoader.HasTakenResult>() {
            @Override
            public void onChanged(HasTakenPointLoader.HasTakenResult hasTakenResult) {
                // A failed result changes nothing, so the rows keep their previous state, which is
                // the loading state if no success has arrived yet.
                if (!hasTakenResult.isSuccess()) return;
                setTaskData(hasTakenResult.getItems(), TaskManager.getInstance().getLoginStates(), TaskManager.getInstance().getInviteStates(), TaskManager.getInstance().getBonusStates());
            }
        });
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Scoping to the activity gives every fragment of that activity the same TaskViewModel,
        // and so the same loaders and event channels.
        viewModel = new ViewModelProvider(requireActivity()).get(TaskViewModel.class);
    }

    /**
     * Uses the same rule as refreshViews: the last item with a matching offset decides, and a type
     * with no item counts as not taken.
     */
    private boolean isTaken(int type) {
        boolean taken = false;
        for (Paging pagingX : taskItems) {
            if (pagingX.getOffset() == type) taken = pagingX.hasLimit();
        }
        return taken;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Redeem is submitted only when the item of the row's type (4, 5 or 6) is not taken and
        // the row's flag is above zero. A missing type counts as not taken.
        if (v.getId() == binding.firstTask.redeemButton.getId()) {
            if (isTaken(4)) {
                // already redeemed
            } else if (doneFlagsA[0] <= 0) {
                // task not finished yet
            } else {
                viewModel.submitTaskAction(4);
            }
        } else if (v.getId() == binding.secondTask.redeemButton.getId()) {
            if (isTaken(5)) {
                // already redeemed
            } else if (doneFlagsB[0] <= 0) {
                // task not finished yet
            } else {
                viewModel.submitTaskAction(5);
            }
        } else if (v.getId() == binding.thirdTask.redeemButton.getId()) {
            if (isTaken(6)) {
                // already redeemed
            } else if (doneFlagsC[0] <= 0) {
                // task not finished yet
            } else {
                viewModel.submitTaskAction(6);
            }
        }
        // This chain is checked on its own, after the redeem chain. Task buttons post
        // TaskEvent(type, 1) whatever the flags say, even for rows already marked done.
        if (v.getId() == binding.firstTask.taskButton.getId()) {
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(4, 1));
        } else if (v.getId() == binding.secondTask.taskButton.getId()) {
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(5, 1));
        } else if (v.getId() == binding.thirdTask.taskButton.getId()) {
            viewModel.taskEvents.setValue(new TaskViewModel.TaskEvent(6, 1));
        }
        // Tracking runs once per click, after both chains.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
