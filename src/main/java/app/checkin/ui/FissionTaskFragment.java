/*
 * Renders three invite tasks, each with a 0-of-1 progress bar, an invite button and a redeem
 * button, keyed throughout by task ids 4, 5 and 6. Data arrives through setData as a list of
 * Paging items matched by getOffset, plus three one-element done-state arrays. refreshViews turns
 * that state into text, colours, icons and visibility; it runs once from bindViews and again,
 * posted to the view, after each setData. Clicks go to the host, which onAttach casts to
 * TaskActionListener. Invite buttons always call onTaskTodo, while redeem buttons call onRedeem
 * only for a task that is done and not limited.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.BaseFragment2;
import app.mindmap.model.Paging;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FissionTaskFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set from the host context in onAttach, and called without a null check in onClick.
     */
    public TaskActionListener listener;

    public View contentView;
    public TextView progressText1;
    public NumberProgressBar progressBar1;
    public TextView redeemButton1;
    public TextView hadInviteText1;
    public FrameLayout layout1;
    public TextView inviteButton1;

    public TextView progressText2;
    public NumberProgressBar progressBar2;
    public TextView redeemButton2;
    public TextView inviteButton2;
    public FrameLayout layout2;
    public TextView hadInviteText2;
    public TextView progressText3;
    public NumberProgressBar progressBar3;
    public TextView redeemButton3;
    public TextView inviteButton3;
    public FrameLayout layout3;
    public TextView hadInviteText3;
    /**
     * Only index 0 is read, and a value above 0 counts as done. setData replaces these with the
     * caller's arrays, so the caller's later writes show up on the next refreshViews.
     */
    public int[] doneState1 = new int[1];
    public int[] doneState2 = new int[1];
    public int[] doneState3 = new int[1];
    /**
     * False until the first setData, and while false the three FrameLayouts stay visible.
     */
    public boolean loaded;
    /**
     * Empty until setData. A task id with no matching item counts as not limited.
     */
    public List<Paging> tasks = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentName is a base-class field, set here before any view is built.
        fragmentName = "邀请有礼";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_task_fission_phone, container, false);
        bindViews(contentView);
        return contentView;
    }

    /**
     * Must run before refreshViews or onClick, which dereference these fields; onCreateView calls
     * it right after inflation.
     */
    public final void bindViews(View contentView) {
        progressText1 = contentView.findViewById(R.id.tv_progress_fission1);
        progressBar1 = contentView.findViewById(R.id.progress_fission1);
        redeemButton1 = contentView.findViewById(R.id.tv_redeem_fission1);
        inviteButton1 = contentView.findViewById(R.id.tv_task_todo_invite1);
        layout1 = contentView.findViewById(R.id.framelayout_fission1);
        hadInviteText1 = contentView.findViewById(R.id.tv_had_invite1);


        progressText2 = contentView.findViewById(R.id.tv_progress_fission2);
        progressBar2 = contentView.findViewById(R.id.progress_fission2);
        redeemButton2 = contentView.findViewById(R.id.tv_redeem_fission2);
        inviteButton2 = contentView.findViewById(R.id.tv_task_todo_invite2);
        layout2 = contentView.findViewById(R.id.framelayout_fission2);
        hadInviteText2 = contentView.findViewById(R.id.tv_had_invite2);

        progressText3 = contentView.findViewById(R.id.tv_progress_fission3);
        progressBar3 = contentView.findViewById(R.id.progress_fission3);
        redeemButton3 = contentView.findViewById(R.id.tv_redeem_fission3);
        inviteButton3 = contentView.findViewById(R.id.tv_task_todo_invite3);
        layout3 = contentView.findViewById(R.id.framelayout_fission3);
        hadInviteText3 = contentView.findViewById(R.id.tv_had_invite3);

        redeemButton1.setOnClickListener(this);
        redeemButton2.setOnClickListener(this);
        redeemButton3.setOnClickListener(this);
        inviteButton1.setOnClickListener(this);
        inviteButton2.setOnClickListener(this);
        inviteButton3.setOnClickListener(this);

        progressBar1.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        progressBar1.setProgressColor(getResources().getColor(R.color.fill_color_fission));
        progressBar1.setHasProgressText(false);
        // A maximum of 1 makes each bar either empty or full; refreshViews sets 1 when the task is
        // done.
        progressBar1.setMaxProgress(1);
        progressBar1.setProgress(0);

        progressBar2.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        progressBar2.setProgressColor(getResources().getColor(R.color.fill_color_fission));
        progressBar2.setHasProgressText(false);
        progressBar2.setMaxProgress(1);
        progressBar2.setProgress(0);

        progressBar3.setBgColor(getResources().getColor(R.color.fill_color_f1f1f1));
        progressBar3.setProgressColor(getResources().getColor(R.color.fill_color_fission));
        progressBar3.setHasProgressText(false);
        progressBar3.setMaxProgress(1);
        progressBar3.setProgress(0);

        // Applies any data that setData stored before the view existed, because setData skips the
        // refresh while contentView is null.
        refreshViews();
    }

    public void refreshViews() {
        // The FrameLayouts cover each task until data has loaded, then are hidden.
        layout1.setVisibility(loaded ? View.GONE : View.VISIBLE);
        layout2.setVisibility(loaded ? View.GONE : View.VISIBLE);
        layout3.setVisibility(loaded ? View.GONE : View.VISIBLE);
        inviteButton1.setText(doneState1[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        inviteButton2.setText(doneState2[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));
        inviteButton3.setText(doneState3[0] > 0 ? getString(R.string.tip_had_finish) : getString(R.string.tip_todo_task));

        inviteButton1.setSelected(doneState1[0] > 0);
        inviteButton2.setSelected(doneState2[0] > 0);
        inviteButton3.setSelected(doneState3[0] > 0);

        inviteButton1.setTextColor(doneState1[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_fission));
        inviteButton2.setTextColor(doneState2[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_fission));
        inviteButton3.setTextColor(doneState3[0] > 0 ? getResources().getColor(R.color.fill_color_cecdcd) : getResources().getColor(R.color.fill_color_fission));

        // Look up the state of the three invite tasks (ids 4, 5 and 6)
        boolean hasToken1 = false;
        boolean hasToken2 = false;
        boolean hasToken3 = false;
        // Every item is scanned, so if an id repeats the last match wins, and an id that is absent
        // stays false.
        for (int i = 0; i < tasks.size(); i++) {
            Paging item = tasks.get(i);
            if (item.getOffset() == 4) {
                hasToken1 = item.hasLimit();
            } else if (item.getOffset() == 5) {
                hasToken2 = item.hasLimit();
            } else if (item.getOffset() == 6) {
                hasToken3 = item.hasLimit();
            }
        }

        // A limited task hides its bar and progress text and shows hadInviteText. Other tasks show
        // "1/1" when done and "0/1" when not.
        progressBar1.setProgress(doneState1[0] > 0 ? 1 : 0);
        progressBar1.setVisibility(hasToken1 ? View.GONE : View.VISIBLE);
        progressText1.setText(hasToken1 ? getString(R.string.tip_has_token_point) : (doneState1[0] > 0 ? 1 : 0) + "/1");
        progressText1.setVisibility(hasToken1 ? View.GONE : View.VISIBLE);
        hadInviteText1.setVisibility(hasToken1 ? View.VISIBLE : View.GONE);
        progressBar2.setProgress(doneState2[0] > 0 ? 1 : 0);
        progressBar2.setVisibility(hasToken2 ? View.GONE : View.VISIBLE);
        progressText2.setText(hasToken2 ? getString(R.string.tip_has_token_point) : (doneState2[0] > 0 ? 1 : 0) + "/1");
        progressText2.setVisibility(hasToken2 ? View.GONE : View.VISIBLE);
        hadInviteText2.setVisibility(hasToken2 ? View.VISIBLE : View.GONE);
        progressBar3.setProgress(doneState3[0] > 0 ? 1 : 0);
        progressBar3.setVisibility(hasToken3 ? View.GONE : View.VISIBLE);
        progressText3.setText(hasToken3 ? getString(R.string.tip_has_token_point) : (doneState3[0] > 0 ? 1 : 0) + "/1");
        progressText3.setVisibility(hasToken3 ? View.GONE : View.VISIBLE);
        hadInviteText3.setVisibility(hasToken3 ? View.VISIBLE : View.GONE);
        float density = DensityUtils.getDensity(getContext());
        // These four values go to setBounds as left, top, right and bottom, giving a 16 dp square
        // icon shifted 2 dp right. At density 3 the bounds are 6, 0, 54, 48, which is a 48 px
        // square.
        int[] padding = new int[]{(int) (2 * density), 0, (int) (18 * density), (int) (16 * density)};
        // The redeem look has three cases. A limited task gets the gray icon, hint text and
        // item_redeem. A task with state exactly 1 gets the white icon, white text and
        // item_redeem_select. Any other task gets the yellow icon, black text and item_redeem.
        // This check is ==1 while the invite buttons and onClick use >0, so a state of 2 counts as
        // done for clicks but is styled as not done.
        Drawable redeemImage1 = getResources().getDrawable(hasToken1 ? R.drawable.icon_task_redeem_gray : doneState1[0] == 1 ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow);
        redeemImage1.setBounds(padding[0], padding[1], padding[2], padding[3]);
        redeemButton1.setCompoundDrawables(redeemImage1, null, null, null);
        redeemButton1.setTextColor(hasToken1 ? getResources().getColor(R.color.fill_text_hint) : doneState1[0] == 1 ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000));
        redeemButton1.setBackgroundResource(hasToken1 || doneState1[0] != 1 ? R.drawable.item_redeem : R.drawable.item_redeem_select);
        Drawable redeemImage2 = getResources().getDrawable(hasToken2 ? R.drawable.icon_task_redeem_gray : doneState2[0] == 1 ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow);
        redeemImage2.setBounds(padding[0], padding[1], padding[2], padding[3]);
        redeemButton2.setCompoundDrawables(redeemImage2, null, null, null);
        redeemButton2.setTextColor(hasToken2 ? getResources().getColor(R.color.fill_text_hint) : doneState2[0] == 1 ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000));
        redeemButton2.setBackgroundResource(hasToken2 || doneState2[0] != 1 ? R.drawable.item_redeem : R.drawable.item_redeem_select);
        Drawable redeemImage3 = getResources().getDrawable(hasToken3 ? R.drawable.icon_task_redeem_gray : doneState3[0] == 1 ? R.drawable.icon_task_redeem_white : R.drawable.icon_task_redeem_yellow);
        redeemImage3.setBounds(padding[0], padding[1], padding[2], padding[3]);
        redeemButton3.setCompoundDrawables(redeemImage3, null, null, null);
        redeemButton3.setTextColor(hasToken3 ? getResources().getColor(R.color.fill_text_hint) : doneState3[0] == 1 ? getResources().getColor(R.color.fill_color_ffffff) : getResources().getColor(R.color.fill_color_000000));
        redeemButton3.setBackgroundResource(hasToken3 || doneState3[0] != 1 ? R.drawable.item_redeem : R.drawable.item_redeem_select);
    }

    /**
     * The list and arrays are kept by reference. loaded is set before the view check so that the
     * refresh in bindViews also hides the placeholders.
     */
    public void setData(List<Paging> dataList, int[] doneStateList1, int[] doneStateList2, int[] doneStateList3) {
        tasks = dataList;
        this.doneState1 = doneStateList1;
        this.doneState2 = doneStateList2;
        this.doneState3 = doneStateList3;
        loaded = true;
        if (contentView == null) {
            return;
        }
        // View.post queues refreshViews on the UI thread's message queue instead of running it
        // inside this call.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    /**
     * Uses the same lookup as refreshViews: the last item whose offset equals id decides, and no
     * match gives false.
     */
    private boolean taskHasLimit(int id) {
        boolean limited = false;
        for (int i = 0; i < tasks.size(); i++) {
            Paging item = tasks.get(i);
            if (item.getOffset() == id) {
                limited = item.hasLimit();
            }
        }
        return limited;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement TaskActionListener.
        listener = (TaskActionListener) context;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The redeem guards read hasLimit by getOffset (4, 5, 6), as refreshViews does. When the
        // task is not done, a click only gets tracked.
        if (v.getId() == redeemButton1.getId()) {
            if (taskHasLimit(4)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (doneState1[0] > 0) {
                listener.onRedeem(4);
            }
        } else if (v.getId() == redeemButton2.getId()) {
            if (taskHasLimit(5)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (doneState2[0] > 0) {
                listener.onRedeem(5);
            }
        } else if (v.getId() == redeemButton3.getId()) {
            if (taskHasLimit(6)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (doneState3[0] > 0) {
                listener.onRedeem(6);
            }
        } else if (v.getId() == inviteButton1.getId()) {
            listener.onTaskTodo(4, 1);
        } else if (v.getId() == inviteButton2.getId()) {
            listener.onTaskTodo(5, 1);
        } else if (v.getId() == inviteButton3.getId()) {
            listener.onTaskTodo(6, 1);
        }
        // The single tracking call for every path that does not return early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
