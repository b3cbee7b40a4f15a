/*
 * Shows the membership privilege comparison screen, a set of table images built on top of the
 * purchase fragment it extends. onCreateView makes the status and navigation bars transparent and
 * returns its own binding's root. initViews picks the tablet or phone images and aspect ratios,
 * hands the root to the inherited initView, and keeps a bottom placeholder sized to the root's
 * height on every layout. initData reads the member and education data from the arguments and
 * passes them to the inherited binding and view model.
 */
package app.member.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.ednet.retrofit.model.member.EduInfoStatusData;
import com.melnoro.ednet.retrofit.model.member.MemberData;
import com.melnoro.mindmasterg.R;

import app.ui.binding.MemberPrivilegeTableBinding;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;

public class MemberPrivilegeTableFragment extends MemberPurchaseFragment {

    private MemberPrivilegeTableBinding tableBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class view returned here is not used. This fragment returns tableBinding's root
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // Status bar text is light (dark font off) over a transparent status bar and navigation
        // bar; init applies these settings.
        ImmersionBar presenter = ImmersionBar.with(this);
        presenter.transparentStatusBar();
        presenter.statusBarDarkFont(false);
        presenter.transparentNavigationBar();
        presenter.init();


        tableBinding = MemberPrivilegeTableBinding.inflate(getLayoutInflater());

        return tableBinding.getRoot();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Tablets leave no status-bar gap, so the height is 0 there, while phones use the real
        // status bar height for the title placeholder.
        final int statusBarHeight = isTabletStyle() ? 0 : ScreenUtils.getStatusBarHeight(requireContext());
        if (isTabletStyle()) {
            // Tablet layout: the placeholder is hidden, the title loses its padding and gets a
            // height of 54 dp, and every ternary in this branch resolves to the hd drawables.
            tableBinding.titleStatusBarPlaceholder.setVisibility(View.GONE);
            tableBinding.constraintTitle.setPadding(0, 0, 0, 0);
            tableBinding.tvMemberCenterTitle.getLayoutParams().height = DensityUtils.dpToPx(requireContext(), 54);
            tableBinding.ivPrivilegeTableMobile1.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_mobile_1 : R.drawable.bg_member_privilege_table_mobile_hd1);
            tableBinding.ivPrivilegeTableMobile2.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_mobile_2 : R.drawable.bg_member_privilege_table_mobile_hd2);
            tableBinding.ivPrivilegeTablePc1.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_1 : R.drawable.bg_member_privilege_table_pc_hd1);
            tableBinding.ivPrivilegeTablePc2.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_2 : R.drawable.bg_member_privilege_table_pc_hd2);
            tableBinding.ivPrivilegeTablePc3.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_3 : R.drawable.bg_member_privilege_table_pc_hd3);
            tableBinding.ivPrivilegeTablePc4.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_4 : R.drawable.bg_member_privilege_table_pc_hd4);
        } else {
            // Phone layout: the placeholder height matches the status bar, and every ternary in
            // this branch resolves to the non-hd drawables.
            tableBinding.titleStatusBarPlaceholder.getLayoutParams().height = statusBarHeight;
            tableBinding.ivPrivilegeTableMobile1.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_mobile_1 : R.drawable.bg_member_privilege_table_mobile_hd1);
            tableBinding.ivPrivilegeTableMobile2.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_mobile_2 : R.drawable.bg_member_privilege_table_mobile_hd2);
            tableBinding.ivPrivilegeTablePc1.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_1 : R.drawable.bg_member_privilege_table_pc_hd1);
            tableBinding.ivPrivilegeTablePc2.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_2 : R.drawable.bg_member_privilege_table_pc_hd2);
            tableBinding.ivPrivilegeTablePc3.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_3 : R.drawable.bg_member_privilege_table_pc_hd3);
            tableBinding.ivPrivilegeTablePc4.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_4 : R.drawable.bg_member_privilege_table_pc_hd4);
        }


        // The first five table images share one ratio, and the fourth PC image gets its own below.
        applyAspectRatio(tableBinding.ivPrivilegeTableMobile1);
        applyAspectRatio(tableBinding.ivPrivilegeTableMobile2);
        applyAspectRatio(tableBinding.ivPrivilegeTablePc1);
        applyAspectRatio(tableBinding.ivPrivilegeTablePc2);
        applyAspectRatio(tableBinding.ivPrivilegeTablePc3);

        final ConstraintLayout.LayoutParams pc4param = (ConstraintLayout.LayoutParams) tableBinding.ivPrivilegeTablePc4.getLayoutParams();
        // A ConstraintLayout "h,w:h" ratio derives the height from the width: on phones a 339 px
        // wide image is 412 px tall, and on tablets a 508 px wide image is 442 px tall.
        pc4param.dimensionRatio = isTabletStyle() ? "h,508:442" : "h,339:412";
        tableBinding.ivMemberBack.setOnClickListener(v -> onBackClick(v));
        // The same tablet-based choice as above is applied again here, now that every ratio is
        // set.
        tableBinding.ivPrivilegeTableMobile1.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_mobile_1 : R.drawable.bg_member_privilege_table_mobile_hd1);
        tableBinding.ivPrivilegeTableMobile2.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_mobile_2 : R.drawable.bg_member_privilege_table_mobile_hd2);
        tableBinding.ivPrivilegeTablePc1.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_1 : R.drawable.bg_member_privilege_table_pc_hd1);
        tableBinding.ivPrivilegeTablePc2.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_2 : R.drawable.bg_member_privilege_table_pc_hd2);
        tableBinding.ivPrivilegeTablePc3.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_3 : R.drawable.bg_member_privilege_table_pc_hd3);
        tableBinding.ivPrivilegeTablePc4.setImageResource(!isTabletStyle() ? R.drawable.bg_member_privilege_table_pc_4 : R.drawable.bg_member_privilege_table_pc_hd4);

        // Passes this fragment's own table root to the inherited initView.
        initView(tableBinding.getRoot());

        // Runs on every layout of the view from getRootView(), so the bottom placeholder tracks
        // that view's current height.
        getRootView().addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            adjustHeight(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
    }

    @Override
    public void initData() {
        super.initData();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both values are optional: a missing key or a value of another type leaves the
            // inherited field as it was.
            Serializable data1 = bundle.getSerializable("memberData");
            Serializable data2 = bundle.getSerializable("eduInfoStatusData");
            if (data1 instanceof MemberData) {
                memberData = (MemberData) data1;
            }

            if (data2 instanceof EduInfoStatusData) {
                eduInfoData = (EduInfoStatusData) data2;
            }
        }

        // The view model gets the education info only when some is present, whether from the
        // arguments or already held.
        if (eduInfoData != null) {
            viewModel.setEduInfo(eduInfoData);
        }

        if (memberData != null) {
            bindMemberData(memberData, false);
        }
    }

    /**
     * 回退点击事件
     */
    private void onBackClick(View v) {
        requireActivity().onBackPressed();
    }

    /**
     * Sets the placeholder to the new height plus dpToPx(2); if that returns 6 px, a 600 px tall
     * root gives a 606 px placeholder, which is then logged.
     */
    private void adjustHeight(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int diff = bottom - top + DensityUtils.dpToPx(requireContext(), 2);
        ViewGroup.LayoutParams lp = tableBinding.bottomPlaceholder.getLayoutParams();
        lp.height = diff;
        tableBinding.bottomPlaceholder.setLayoutParams(lp);
        tableBinding.bottomPlaceholder.requestLayout();
        AppLogger.logInfo("PaymentRoot", "height = " + lp.height);
    }

    /**
     * Sets the shared table-image ratio, deriving height from width at 508:724 on tablets and
     * 339:708 on phones, so a 339 px wide phone image is 708 px tall.
     */
    private void applyAspectRatio(AppCompatImageView imageView) {
        final ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        param.dimensionRatio = isTabletStyle() ? "h,508:724" : "h,339:708";
    }
}
