/*
 * Binds the user task screen layout to typed fields for its check-in card and list, task tab strip
 * and pager, redeem links and title texts. inflate builds the tree from the layout, attaches it if
 * asked, and passes the root to bind. bind looks up each required id in a fixed order, casts the
 * root partway through to fill constraintRoot, and throws naming the first id it cannot find. A
 * returned instance therefore holds only views that were found; several required views are checked
 * but not kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

public final class UserTaskBinding {
    /**
     * Same object as the constraintRoot argument, since bind casts the one root view for both.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CardView bgCheckInWeed;

    @NonNull
    public final AppCompatImageView ivJumpMyRedeem;

    @NonNull
    public final AppCompatImageView ivTaskBack;

    @NonNull
    public final NoScrollViewPager pagerTask;

    @NonNull
    public final RecyclerView recyclerCheckInWeek;

    @NonNull
    public final DachshundTabLayout tabTask;

    @NonNull
    public final TextView tvCheckInTitle;

    @NonNull
    public final TextView tvJumpMyRedeem;

    @NonNull
    public final TextView tvJumpMyRedeemTip;

    @NonNull
    public final TextView tvJumpRedeem;

    @NonNull
    public final TextView tvLotteryTip;

    @NonNull
    public final TextView tvTaskTitle;

    @NonNull
    public final View viewBgBottom;

    /**
     * constraintTask, constraintRoot, constraintTitle, ivBgTop and ivRedeem are taken but kept in
     * no field, so they stay reachable only through the view tree; bind still fails if any of the
     * looked-up ones is absent.
     */
    public UserTaskBinding(@NonNull ConstraintLayout rootView, @NonNull CardView bgCheckInWeed,
            @NonNull ConstraintLayout constraintTask, @NonNull ConstraintLayout constraintRoot,
            @NonNull ConstraintLayout constraintTitle, @NonNull AppCompatImageView ivBgTop,
            @NonNull AppCompatImageView ivJumpMyRedeem, @NonNull AppCompatImageView ivRedeem,
            @NonNull AppCompatImageView ivTaskBack, @NonNull NoScrollViewPager pagerTask,
            @NonNull RecyclerView recyclerCheckInWeek, @NonNull DachshundTabLayout tabTask,
            @NonNull TextView tvCheckInTitle, @NonNull TextView tvJumpMyRedeem,
            @NonNull TextView tvJumpMyRedeemTip, @NonNull TextView tvJumpRedeem,
            @NonNull TextView tvLotteryTip, @NonNull TextView tvTaskTitle, @NonNull View viewBgBottom) {
        this.rootView = rootView;
        this.bgCheckInWeed = bgCheckInWeed;
        this.ivJumpMyRedeem = ivJumpMyRedeem;
        this.ivTaskBack = ivTaskBack;
        this.pagerTask = pagerTask;
        this.recyclerCheckInWeek = recyclerCheckInWeek;
        this.tabTask = tabTask;
        this.tvCheckInTitle = tvCheckInTitle;
        this.tvJumpMyRedeem = tvJumpMyRedeem;
        this.tvJumpMyRedeemTip = tvJumpMyRedeemTip;
        this.tvJumpRedeem = tvJumpRedeem;
        this.tvLotteryTip = tvLotteryTip;
        this.tvTaskTitle = tvTaskTitle;
        this.viewBgBottom = viewBgBottom;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, only supplies layout params. attachToParent true requires it to
        // be non-null, because it receives addView directly.
        View root = inflater.inflate(R.layout.fragment_user_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserTaskBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names it.
        int id;
        // Lookups run from bg_check_in_weed down to view_bg_bottom, and the first missing id ends
        // the block. If both tab_task and tv_task_title are missing, only tab_task is named.
        missingId: {
            id = R.id.bg_check_in_weed;
            CardView bgCheckInWeed = rootView.findViewById(id);
            if (bgCheckInWeed == null) {
                break missingId;
            }

            id = R.id.constraint_task;
            ConstraintLayout constraintTask = rootView.findViewById(id);
            if (constraintTask == null) {
                break missingId;
            }

            // The root fills constraintRoot with no lookup. A root that is not a ConstraintLayout
            // throws ClassCastException here, after bg_check_in_weed and constraint_task have been
            // checked but before constraint_title.
            ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

            id = R.id.constraint_title;
            ConstraintLayout constraintTitle = rootView.findViewById(id);
            if (constraintTitle == null) {
                break missingId;
            }

            id = R.id.iv_bg_top;
            AppCompatImageView ivBgTop = rootView.findViewById(id);
            if (ivBgTop == null) {
                break missingId;
            }

            id = R.id.iv_jump_my_redeem;
            AppCompatImageView ivJumpMyRedeem = rootView.findViewById(id);
            if (ivJumpMyRedeem == null) {
                break missingId;
            }

            id = R.id.iv_redeem;
            AppCompatImageView ivRedeem = rootView.findViewById(id);
            if (ivRedeem == null) {
                break missingId;
            }

            id = R.id.iv_task_back;
            AppCompatImageView ivTaskBack = rootView.findViewById(id);
            if (ivTaskBack == null) {
                break missingId;
            }

            id = R.id.pager_task;
            // findViewById infers NoScrollViewPager from the assignment, so a view with this id of
            // another class throws ClassCastException rather than breaking out as missing; the
            // same holds for tabTask below.
            NoScrollViewPager pagerTask = rootView.findViewById(id);
            if (pagerTask == null) {
                break missingId;
            }

            id = R.id.recycler_check_in_week;
            RecyclerView recyclerCheckInWeek = rootView.findViewById(id);
            if (recyclerCheckInWeek == null) {
                break missingId;
            }

            id = R.id.tab_task;
            DachshundTabLayout tabTask = rootView.findViewById(id);
            if (tabTask == null) {
                break missingId;
            }

            id = R.id.tv_check_in_title;
            TextView tvCheckInTitle = rootView.findViewById(id);
            if (tvCheckInTitle == null) {
                break missingId;
            }

            id = R.id.tv_jump_my_redeem;
            TextView tvJumpMyRedeem = rootView.findViewById(id);
            if (tvJumpMyRedeem == null) {
                break missingId;
            }

            id = R.id.tv_jump_my_redeem_tip;
            TextView tvJumpMyRedeemTip = rootView.findViewById(id);
            if (tvJumpMyRedeemTip == null) {
                break missingId;
            }

            id = R.id.tv_jump_redeem;
            TextView tvJumpRedeem = rootView.findViewById(id);
            if (tvJumpRedeem == null) {
                break missingId;
            }

            id = R.id.tv_lottery_tip;
            TextView tvLotteryTip = rootView.findViewById(id);
            if (tvLotteryTip == null) {
                break missingId;
            }

            id = R.id.tv_task_title;
            TextView tvTaskTitle = rootView.findViewById(id);
            if (tvTaskTitle == null) {
                break missingId;
            }

            id = R.id.view_bg_bottom;
            View viewBgBottom = rootView.findViewById(id);
            if (viewBgBottom == null) {
                break missingId;
            }

            // Reached only if every lookup succeeded; the root was already cast once for
            // constraintRoot, so this second cast of the same view cannot fail.
            return new UserTaskBinding((ConstraintLayout) rootView, bgCheckInWeed, constraintTask,
                    constraintRoot, constraintTitle, ivBgTop, ivJumpMyRedeem, ivRedeem, ivTaskBack,
                    pagerTask, recyclerCheckInWeek, tabTask, tvCheckInTitle, tvJumpMyRedeem,
                    tvJumpMyRedeemTip, tvJumpRedeem, tvLotteryTip, tvTaskTitle, viewBgBottom);
        }
        // Runs only after a break; id then holds the failed lookup's id, and getResourceName
        // expands it into the package:type/entry form for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
