/*
 * Runs a membership purchase screen: plan lists from the view model are split by their platform
 * field into all, mobile and edu lists, and the selected tab decides which list the plan strip,
 * tip text, gift grid and privilege grids show. selectTab is the hub. It restores the tab's
 * remembered card position through scrollToSelectedPlan, binds that plan with bindMemberData, then
 * refreshes the three adapters, which read the fragment's shared lists and fields directly. Card
 * clicks store a position per tab, so returning to a tab reselects the same plan. Edu status
 * updates rewrite the bottom discount panel. selectTab dereferences all three adapters, so it can
 * only run after initViews has created them.
 */
package app.member.center;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnoro.ednet.retrofit.model.member.EduInfoStatusData;
import com.melnoro.ednet.retrofit.model.member.MemberData;
import com.melnoro.mindmaster.view.app_view.member.MemberPrivilegeTableActivity;
import com.melnoro.mindmaster.view.custom_view.CustomGridLayoutManager;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.SpacingItemDecoration;
import j.h.c.h.svg.NumberText;
import app.net.url.NetConfig;
import app.operation.banner.OperationBanners;
import app.router.Router;
import app.ui.binding.FragmentMemberCenterBinding;
import app.ui.dialog.ProgressDialogFragment;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import account.password.ui.UserSession;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 会员中心页。
 *
 * <p>支持平台 Tab、套餐列表、赠品展示、对比权益入口，以及版心布局和点击埋点。</p>
 */
public class MemberCenterFragment extends MemberPurchaseFragment {
    /**
     * 会员中心全部套餐列表。
     */
    public List<MemberData> allMembers = new ArrayList<>();

    /**
     * 移动端套餐列表。
     */
    public List<MemberData> mobileMembers = new ArrayList<>();

    /**
     * 教育优惠套餐列表。
     */
    public List<MemberData> eduMembers = new ArrayList<>();

    /**
     * 当前选中的平台 Tab。
     */
    public String currentTab = "all";

    /**
     * 记录 mobileMembers 的上次选中项位置。
     */
    public int mobilePosition = -1;

    /**
     * 记录 eduMembers 的上次选中项位置。
     */
    public int eduPosition = -1;

    /**
     * 记录 allMembers 的上次选中项位置。
     */
    public int allPosition = -1;

    /**
     * 记录当前选中套餐位置。
     */
    public int selectedPosition = 0;

    /** 当前套餐赠品 */
    public final List<MemberData.GiftData> gifts = new ArrayList<>();

    /** 当前套餐权益 */
    public final List<MemberPrivilege> privileges = new ArrayList<>();

    /** 会员中心 ViewBinding。 */
    public app.ui.binding.FragmentMemberCenterBinding binding;

    /** 套餐选择栏适配器。 */
    public PlanAdapter planAdapter;

    /** 赠品列表适配器。 */
    public GiftAdapter giftAdapter;

    /** 权益列表适配器。 */
    public PrivilegeAdapter privilegeAdapter;

    /** 套餐列表分隔线。 */
    public SpacingItemDecoration planDecoration;

    /** 赠品列表分隔线。 */
    public RecyclerView.ItemDecoration giftDecoration;

    /** 受控加载对话框。 */
    public app.ui.dialog.ProgressDialogFragment loadingDialog;

    /**
     * 显示全局 loading。
     */
    @Override
    public void clearView() {
        // Shows a new progress dialog after dismissing any one still held in loadingDialog, so at
        // most one stays referenced. The time-stamped tag keeps tags distinct across calls. Any
        // exception is reported to analytics with the class name instead of being thrown. The
        // matching dismissal is in refresh.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = app.ui.dialog.ProgressDialogFragment.newInstance("");
            loadingDialog.show(
                    getChildFragmentManager(),
                    "ProgressDialogFragment" + System.currentTimeMillis()
            );
        } catch (Exception e) {
            AnalyticsReporter.reportBusinessException(
                    "Flutter show loading exception",
                    "show loading " + getClass().getSimpleName() + "=" + e.getMessage()
            );
        }
    }

    /**
     * 获取可用支付渠道数量，为 0 且 toEduOnly 时跳转到教育优惠页。
     */
    @Override
    public int getAvailablePayChannelCount(boolean toEduOnly) {
        // The view model's purchase state is used as the count of usable pay channels. Only the
        // combination toEduOnly=true and a count of 0 routes to the education URL. The count is
        // returned in every case. openPrivilegeTable passes false, so there it only reads the
        // count.
        int channelCount = viewModel.getPurchaseState();
        if (toEduOnly && channelCount == 0) {
            Router.handleUrl(requireContext(), NetConfig.educationUrl);
        }
        return channelCount;
    }

    /**
     * 重新加载会员信息。
     */
    public void reloadMemberInfo() {
        // The result arrives through the edu-info observer registered in initData, which hands it
        // to updateEduStatus.
        viewModel.fetchEduInfo(true);
    }


    /**
     * 应用当前会员套餐到中心页。
     */
    @Override
    public void bindMemberData(@Nullable MemberData memberData, boolean selected) {
        // A null plan is ignored and the previous binding stays. selectTab clears the tip and
        // gifts itself before passing null here.
        if (memberData == null) return;
        super.bindMemberData(memberData, selected);

        // The strip fits 3 cards on phones and 4 on tablets. With fewer cards the tip is centred
        // under them: for example, 2 phone plans centre it, while 3 or more align it to the start.
        int selectSize = this.isTabletStyle() ? 4 : 3;
        if (planAdapter.getItemCount() < selectSize) {
            binding.tvPlanTip.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            binding.tvPlanTip.setGravity(Gravity.START);
        }
        // A blank tip falls back to the plan title followed directly by its description, with no
        // separator.
        if (TextUtil.isBlank(memberData.tip)) {
            binding.tvPlanTip.setText(memberData.title + memberData.desc);
        } else {
            binding.tvPlanTip.setText(memberData.tip);
        }

        if (memberData.giftList != null && memberData.giftList.size() > 0) {
            this.binding.llPlanGift.setVisibility(View.VISIBLE);
            // gifts is the same list object that GiftAdapter reads and the gift dialog receives.
            // It is refilled in place, not replaced, so both keep seeing current data.
            this.gifts.clear();
            this.gifts.addAll(memberData.giftList);
            // The 6dp gap is converted to px. For example, at density 3 it becomes 18px and is
            // handed to GridSpacingDecoration.
            int GAP = DensityUtils.dpToPx(requireContext(), 6);
            int maxRow = this.isTabletStyle() ? 3 : 2;

            // Layout choice with maxRow 2 on phones: more than 3 gifts get two horizontal rows,
            // and 3 or fewer get one row. Tablets use maxRow 3, so the switch happens above 4
            // gifts. Counts above maxRow*2 also end up with two rows.
            if (gifts.size() > maxRow * 2) {
                WrapStaggeredGridLayoutManager gridLayoutManager = new WrapStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                binding.recycleGifts.setLayoutManager(gridLayoutManager);
                // The old decoration is removed before the new one is added because RecyclerView
                // keeps every decoration added, and their offsets would stack. A new one is needed
                // because it is built with the current gift count and row count.
                binding.recycleGifts.removeItemDecoration(giftDecoration);
                giftDecoration = new GridSpacingDecoration(gifts.size(), 2, GAP);
                binding.recycleGifts.addItemDecoration(giftDecoration);
            } else if (gifts.size() > maxRow + 1) {
                WrapStaggeredGridLayoutManager gridLayoutManager = new WrapStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                binding.recycleGifts.setLayoutManager(gridLayoutManager);
                binding.recycleGifts.removeItemDecoration(giftDecoration);
                giftDecoration = new GridSpacingDecoration(gifts.size(), 2, GAP);
                binding.recycleGifts.addItemDecoration(giftDecoration);
            } else {
                WrapStaggeredGridLayoutManager gridLayoutManager = new WrapStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
                binding.recycleGifts.setLayoutManager(gridLayoutManager);
                binding.recycleGifts.removeItemDecoration(giftDecoration);
                giftDecoration = new GridSpacingDecoration(gifts.size(), 1, GAP);
                binding.recycleGifts.addItemDecoration(giftDecoration);
            }

        } else {
            // With no gifts the shared list is emptied, so the adapter and the gift dialog show
            // nothing, and the whole gift block is hidden.
            this.gifts.clear();
            this.binding.llPlanGift.setVisibility(View.GONE);
        }
    }

    /**
     * 切换平台 Tab。
     */
    public final void selectTab(String tab) {
        // currentTab is set first because isMobileTab, scrollToSelectedPlan and the plan adapter's
        // getItemCount and getMemberAt all read it during this call.
        this.currentTab = tab;
        // All three tab backgrounds and labels are cleared, and the edu panel is hidden, before
        // only the matching tab is set. Any value other than "edu" or "mobile" highlights the all
        // tab, but the plan adapter reports items only for exactly "all", "mobile" or "edu".
        binding.bgMemberCenterPlatformAll.setSelected(false);
        binding.tvMemberCenterPlatformAll.setSelected(false);
        binding.bgMemberCenterPlatformMobile.setSelected(false);
        binding.tvMemberCenterPlatformMobile.setSelected(false);
        binding.bgMemberCenterPlatformEdu.setSelected(false);
        binding.tvMemberCenterPlatformEdu.setSelected(false);
        binding.llPlanEdu.setVisibility(View.GONE);
        if (Objects.equals(this.currentTab, "edu")) {
            binding.bgMemberCenterPlatformEdu.setSelected(true);
            binding.tvMemberCenterPlatformEdu.setSelected(true);
            binding.llPlanEdu.setVisibility(View.VISIBLE);
        } else if (Objects.equals(this.currentTab, "mobile")) {
            binding.bgMemberCenterPlatformMobile.setSelected(true);
            binding.tvMemberCenterPlatformMobile.setSelected(true);
        } else {
            binding.bgMemberCenterPlatformAll.setSelected(true);
            binding.tvMemberCenterPlatformAll.setSelected(true);
        }

        // Phones use 18dp side padding and a fit of 3 cards; tablets use 24dp and 4. The plan
        // decoration is rebuilt with the tab's item count for both count arguments and 12dp as the
        // gap. It is removed first so offsets from the previous tab do not stack.
        int paddingDp = this.isTabletStyle() ? 24 : 18;
        int selectSize = this.isTabletStyle() ? 4 : 3;
        int[] padding = new int[]{DensityUtils.dpToPx(AppController.getApplication(), paddingDp), 0, DensityUtils.dpToPx(AppController.getApplication(), paddingDp), 0};
        if (planAdapter.getItemCount() > 0) {
            binding.recyclePlans.removeItemDecoration(planDecoration);
            planDecoration = new SpacingItemDecoration(planAdapter.getItemCount(), planAdapter.getItemCount(), padding, DensityUtils.dpToPx(AppController.getApplication(), 12), 0);
            binding.recyclePlans.addItemDecoration(planDecoration);
        }
        // Centring is applied only when the tab's cards fit within selectSize, for example 3 or
        // fewer on a phone.
        if (planAdapter.getItemCount() <= selectSize) {
            ((LinearLayout.LayoutParams) binding.recyclePlans.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }

        // 切换平台展示的权益列表，显示移动端、pc端权益不一致
        binding.tvPrivilegeTitle.setText(isMobileTab() ? R.string.tip_privilege_mobile : R.string.tip_privilege_all);
        // privileges is the list handed to privilegeAdapter in initViews. Refilling it here and
        // notifying at the end changes the main grid. The mobile tab uses the pro set and hides
        // the separate team grid and its labels; every other tab uses the basic set and shows
        // them.
        privileges.clear();
        privileges.addAll(isMobileTab() ? MemberPrivilege.getProPrivileges() : MemberPrivilege.getBasicPrivileges());
        if (!isMobileTab()) {
            binding.tvPrivilegeApp.setVisibility(View.VISIBLE);
            binding.tvPrivilegePc.setVisibility(View.VISIBLE);
            binding.recyclePrivilegePc.setVisibility(View.VISIBLE);
        } else {
            binding.tvPrivilegeApp.setVisibility(View.GONE);
            binding.tvPrivilegePc.setVisibility(View.GONE);
            binding.recyclePrivilegePc.setVisibility(View.GONE);
        }

        // 切换列表
        if (planAdapter.getItemCount() > 0) {
            // The strip is hidden for a tab with no plans. The later steps still run and clear the
            // tip and gifts.
            binding.recyclePlans.setVisibility(View.VISIBLE);
        } else {
            binding.recyclePlans.setVisibility(View.GONE);
        }
        // Must run before bindMemberData, because it sets selectedPosition for the new tab. When
        // the tab's list is empty, getMemberAt returns null and bindMemberData ignores it, so the
        // previous plan, tip and gifts are cleared here.
        scrollToSelectedPlan();
        MemberData current = planAdapter.getMemberAt(selectedPosition);
        if (current == null) {
            memberData = null;
            gifts.clear();
            binding.tvPlanTip.setText("");
            binding.llPlanGift.setVisibility(View.GONE);
        }
        bindMemberData(current, true);
        // All three adapters are refreshed after binding, so card highlights, gifts and privileges
        // match the new tab together.
        planAdapter.notifyDataSetChanged();
        giftAdapter.notifyDataSetChanged();
        privilegeAdapter.notifyDataSetChanged();
    }

    /**
     * 根据教育状态刷新底部优惠栏。
     */
    public final void updateEduStatus(EduInfoStatusData statusData) {
        // Every optional view of the edu panel is hidden first. Each status branch then turns on
        // only what it needs, and nothing from a previous status survives.
        binding.tvEduDiscountsDetail.setVisibility(View.GONE);
        binding.ivEduDiscountsDetailArrow.setVisibility(View.GONE);
        binding.tvEduDesc.setVisibility(View.GONE);
        binding.tvEduAuditDesc.setVisibility(View.GONE);
        binding.tvEduStatusErrorTips.setVisibility(View.GONE);
        binding.llEduSubmitStatus.setVisibility(View.GONE);
        binding.tvEduSubmit.setVisibility(View.GONE);
        switch (statusData.getAccountStatus()) {
            case 1:
                // For status 1, five or more recorded purchases show only the error title and the
                // over-purchase tip. Fewer than five show the discount panel with the success icon
                // and the already-audited text, and no submit button.
                if (statusData.getBuyTimes() >= 5) {
                    binding.tvEduTitle.setText(R.string.tip_edraw_edu_status_error_tips);
                    binding.tvEduStatusErrorTips.setVisibility(View.VISIBLE);
                    binding.tvEduStatusErrorTips.setText(R.string.tip_edraw_edu_status_purchase_overtimes);
                } else {
                    binding.tvEduDiscountsDetail.setVisibility(View.VISIBLE);
                    binding.ivEduDiscountsDetailArrow.setVisibility(View.VISIBLE);
                    binding.tvEduTitle.setText(R.string.tip_edraw_edu_discounts);
                    binding.tvEduDesc.setVisibility(View.VISIBLE);
                    binding.tvEduAuditDesc.setVisibility(View.VISIBLE);
                    binding.llEduSubmitStatus.setVisibility(View.VISIBLE);
                    binding.ivEduSubmitStatus.setImageResource(R.drawable.ic_submit_success);
                    binding.tvEduSubmitStatusTip.setText(R.string.tip_edraw_edu_already_audit);
                }
                break;
            case 2: // 未通过
                // Shows the discount panel with the failure icon, the audit-failure text and a
                // resubmit button.
                binding.tvEduDiscountsDetail.setVisibility(View.VISIBLE);
                binding.ivEduDiscountsDetailArrow.setVisibility(View.VISIBLE);
                binding.tvEduTitle.setText(R.string.tip_edraw_edu_discounts);
                binding.tvEduDesc.setVisibility(View.VISIBLE);
                binding.tvEduAuditDesc.setVisibility(View.VISIBLE);
                binding.tvEduStatusErrorTips.setVisibility(View.GONE);
                binding.llEduSubmitStatus.setVisibility(View.VISIBLE);
                binding.ivEduSubmitStatus.setImageResource(R.drawable.ic_submit_fail);
                binding.tvEduSubmitStatusTip.setText(R.string.tip_edraw_edu_status_auditfailure);
                binding.tvEduSubmit.setVisibility(View.VISIBLE);
                binding.tvEduSubmit.setText(R.string.tip_edraw_edu_resubmit);
                break;
            case 3: // 审核失败次数达上限
                binding.tvEduTitle.setText(R.string.tip_edraw_edu_status_error_tips);
                binding.tvEduStatusErrorTips.setVisibility(View.VISIBLE);
                binding.tvEduStatusErrorTips.setText(R.string.tip_edraw_edu_status_auditfailure_overtimes);
                break;
            default:
                // Any other status code, including 0 or unknown values, shows the discount panel.
                // A non-blank signed image URL shows the submitted state with a resubmit button;
                // otherwise only the submit button appears.
                binding.tvEduDiscountsDetail.setVisibility(View.VISIBLE);
                binding.ivEduDiscountsDetailArrow.setVisibility(View.VISIBLE);
                binding.tvEduTitle.setText(R.string.tip_edraw_edu_discounts);
                binding.tvEduDesc.setVisibility(View.VISIBLE);
                if (!TextUtil.isBlank(statusData.getImgUrlSign())) {
                    binding.tvEduAuditDesc.setVisibility(View.VISIBLE);
                    binding.llEduSubmitStatus.setVisibility(View.VISIBLE);
                    binding.ivEduSubmitStatus.setImageResource(R.drawable.ic_submit_success);
                    binding.tvEduSubmitStatusTip.setText(R.string.tip_edraw_edu_already_submit);
                    binding.tvEduSubmit.setVisibility(View.VISIBLE);
                    binding.tvEduSubmit.setText(R.string.tip_edraw_edu_resubmit);
                } else {
                    binding.tvEduSubmit.setVisibility(View.VISIBLE);
                    binding.tvEduSubmit.setText(R.string.tip_edraw_edu_submit);
                }
        }
        // The bound plan is rebound after a status change only when it belongs to the edu
        // platform. selected=false is passed for this refresh. Plans of other platforms are left
        // as they are.
        if (memberData != null && "edu".equals(memberData.platform)) {
            bindMemberData(memberData, false); // 强制刷新
        }
    }

    /**
     * 初始化视图。
     */
    @Override
    public void initViews() {
        super.initViews();
        binding.ivMemberBack.setOnClickListener(this::onBackClick);
        // 设置状态栏高度
        final int statusBarHeight = isTabletStyle() ? 0 : ScreenUtils.getStatusBarHeight(requireContext());
        // Tablet style sets statusBarHeight to 0, hides both status-bar placeholders and fixes the
        // title and title bar at 54dp. Phones size both placeholders to the real status bar
        // height.
        if (isTabletStyle()) {
            binding.statusBarPlaceholder.setVisibility(View.GONE);
            binding.titleStatusBarPlaceholder.setVisibility(View.GONE);
            binding.constraintTitle.setPadding(0, 0, 0, 0);
            binding.tvMemberCenterTitle.getLayoutParams().height = DensityUtils.dpToPx(requireContext(), 54);
            binding.titlebarPlaceholder.getLayoutParams().height = DensityUtils.dpToPx(requireContext(), 54);
        } else {
            binding.statusBarPlaceholder.getLayoutParams().height = statusBarHeight;
            binding.titleStatusBarPlaceholder.getLayoutParams().height = statusBarHeight;
        }
        int toolbarHeight = DensityUtils.dpToPx(requireContext(),
                isTabletStyle() ? 54 : 60);
        // For example, on a phone at density 3 with a 72px status bar, the toolbar becomes 180 +
        // 72 = 252px.
        binding.toolbarMemberCenter.getLayoutParams().height = toolbarHeight + statusBarHeight;

        // 设置主图高度
        Bitmap titleBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_member_center_top);
        // The title area is the status bar height plus 48dp on phones or 54dp on tablets. The
        // layout width is the dialog width on tablets and the screen width on phones.
        int layoutTitleHeight = statusBarHeight + DensityUtils.dpToPx(requireContext(), isTabletStyle() ? 54 : 48);
        final int layoutWidth = isTabletStyle() ? getDialogWidth() : ScreenUtils.getScreenWidth(requireContext());
        final int width = titleBg.getWidth();
        // The crop keeps the bitmap's full width and takes a top slice whose aspect ratio matches
        // the title area. For example, a 1080px-wide image with a 1080px layout width and a 216px
        // title area gives a 216px-high slice.
        final int height = width * layoutTitleHeight / layoutWidth;
        Bitmap alterBitmap = Bitmap.createBitmap(titleBg, 0, 0, width, height);
        binding.ivMemberTitleBg.setImageBitmap(alterBitmap);
        binding.ivMemberTitleBg.getLayoutParams().height = layoutTitleHeight;
        final int titleHeight = DensityUtils.dpToPx(requireContext(), isTabletStyle() ? 72 : 60);
        binding.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Background alpha follows the collapse distance: 0 when fully expanded,
                // |offset|/titleHeight while scrolling, and 1 past titleHeight. For example, a
                // titleHeight of 180px and an offset of -90 give 0.5.
                float alpha = 1;
                int abs = Math.abs(i);
                if (abs <= titleHeight) {
                    alpha = Math.min((float) abs / (float) titleHeight, 1);
                }
                binding.ivMemberTitleBg.setAlpha(alpha);
            }
        });

        // 设置顶部用户信息
        refreshUserHeader();
        binding.tvMemberCenterPlatformAll.setOnClickListener(this::onAllTabClick);
        binding.tvMemberCenterPlatformMobile.setOnClickListener(this::onMobileTabClick);
        binding.tvMemberCenterPlatformEdu.setOnClickListener(this::onEduTabClick);

        // 套餐选择
        planAdapter = new PlanAdapter();
        // Plans scroll in one horizontal strip. The card width comes from
        // PlanAdapter.getPlanItemWidth on every bind.
        LinearLayoutManager planLayoutManager = new MyLinearLayoutManager(requireContext());
        planLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclePlans.setLayoutManager(planLayoutManager);
        binding.recyclePlans.setAdapter(planAdapter);

        // 赠品
        giftAdapter = new GiftAdapter();
        // No layout manager is set for the gift list here. bindMemberData sets one, with one or
        // two rows, each time a plan with gifts is bound.
        binding.recycleGifts.setAdapter(giftAdapter);
        binding.tvPlanGiftIntro.setOnClickListener(this::onGiftDetailClick);
        binding.ivPlanGiftIntroArrow.setOnClickListener(this::onGiftMoreClick);

        // 教育优惠
        binding.tvEduDiscountsDetail.setOnClickListener(this::onRulesClick);
        binding.ivEduDiscountsDetailArrow.setOnClickListener(this::onRulesLinkClick);
        binding.tvEduSubmit.setOnClickListener(this::onEduDiscountClick);

        // 对比权益列表
        privilegeAdapter = new PrivilegeAdapter(privileges);
        // privilegeAdapter wraps the shared privileges list, which is still empty at this point
        // and is filled by selectTab below.
        binding.recyclePrivilege.setAdapter(privilegeAdapter);
        CustomGridLayoutManager privilegeLayoutManager = new CustomGridLayoutManager(requireContext(), this.isTabletStyle() ? 6 : 4);
        binding.recyclePrivilege.setLayoutManager(privilegeLayoutManager);
        int[] rvpadding = new int[]{0, 0, 0, 0};
        // Both privilege grids use 6 columns on tablets and 4 on phones, with 18dp passed as the
        // last spacing value.
        binding.recyclePrivilege.addItemDecoration(new SpacingItemDecoration(100, this.isTabletStyle() ? 6 : 4, rvpadding, 0, DensityUtils.dpToPx(AppController.getApplication(), 18)));
        // The team grid gets its own list from getTeamPrivileges, which is never refilled.
        // selectTab only toggles its visibility.
        PrivilegeAdapter pcPrivilegeAdapter = new PrivilegeAdapter(MemberPrivilege.getTeamPrivileges());
        binding.recyclePrivilegePc.setAdapter(pcPrivilegeAdapter);
        CustomGridLayoutManager pcPrivilegeLayoutManager = new CustomGridLayoutManager(requireContext(), this.isTabletStyle() ? 6 : 4);
        binding.recyclePrivilegePc.setLayoutManager(pcPrivilegeLayoutManager);
        binding.recyclePrivilegePc.addItemDecoration(new SpacingItemDecoration(100, this.isTabletStyle() ? 6 : 4, rvpadding, 0, DensityUtils.dpToPx(AppController.getApplication(), 18)));

        // 平台选择
        selectTab(this.currentTab);
        // Both the compare text and its arrow open the same privilege table.
        binding.tvPrivilegeDetail.setOnClickListener(this::onComparePrivilegeClick);
        binding.ivPrivilegeDetailArrow.setOnClickListener(this::onPrivilegeTableClick);

        initView(binding.getRoot());

        // Every layout pass of the root view resizes the bottom placeholder through
        // adjustHeaderHeight.
        getRootView().addOnLayoutChangeListener(this::adjustHeaderHeight);
    }

    /**
     * 根据当前平台和上次选择，滚动到合适的套餐位置。
     */
    public void scrollToSelectedPlan() {
        // Picks the list and the stored position for the current tab. The edu list and eduPosition
        // are used for any tab other than "all" and "mobile".
        final List<MemberData> memberList = isAllTab() ? allMembers : (isMobileTab() ? mobileMembers : eduMembers);
        this.selectedPosition = isAllTab() ? allPosition : (isMobileTab() ? mobilePosition : eduPosition);
        final int memberSize = memberList.size();
        // A negative stored position means no card has been clicked on this tab yet. The first
        // item flagged isSelect is chosen, and index 0 if none is flagged.
        if (selectedPosition < 0) {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).isSelect()) {
                    selectedPosition = i;
                    break;
                }
            }
            if (selectedPosition < 0) {
                selectedPosition = 0;
            }
        }
        // Clamps to the last index: for example, a stored 5 with 3 plans becomes 2. An empty list
        // gives -1, for which getMemberAt returns null.
        selectedPosition = selectedPosition >= memberSize ? memberSize - 1 : selectedPosition;
        binding.recyclePlans.scrollToPosition(selectedPosition);
    }


    @Override
    public void bindEvents() {
        super.bindEvents();
    }

    @Override
    public void initData() {
        super.initData();
        // When the "use_fuser" preference is true, the privilege table opens and this screen is
        // backed out of at once. The observers below are still registered.
        if (Boolean.TRUE.equals(PrefsUtils.getDefaultValue(AppController.getApplication(), "use_fuser", false))) {
            openPrivilegeTable();
            requireActivity().onBackPressed();
        }
        // Each observer is tied to this fragment's lifecycle. Member lists go through
        // onMembersLoaded, edu status goes to updateEduStatus, and operation maps go to
        // onMapLoaded.
        viewModel.observeMemberList(this, this::onMembersLoaded);
        viewModel.observeEduInfo(this, this::updateEduStatus);
        viewModel.observeOperations(this, this::onMapLoaded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded, and the binding's root is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // Makes the status and navigation bars transparent with light status-bar icons, so the
        // header image can draw under the status bar.
        ImmersionBar systemBars = ImmersionBar.with(this);
        systemBars.transparentStatusBar();
        systemBars.statusBarDarkFont(false);
        systemBars.transparentNavigationBar();
        systemBars.init();
        // Inflated through the fragment's own inflater without a parent; the container passed in
        // is not used.
        binding = FragmentMemberCenterBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }


    /**
     * 页面恢复后刷新用户信息。
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before onPaySuccess is called, so a later resume repeats the call
        // only if the flag is set again.
        if (UserSession.initialized) {
            UserSession.initialized = false;
            viewModel.onPaySuccess();
        }
    }

    /**
     * 关闭全局 loading。
     */
    @Override
    public void refresh() {
        // Dismisses the dialog that clearView shows. Any exception is ignored, so calling it when
        // the dialog is already gone has no visible effect.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * 刷新头部用户信息区。
     */
    public final void refreshUserHeader() {
        // The subscription preference is read as an Integer. Only the value 1 shows the subscriber
        // text with the stored end time; any other value shows the free-user text.
        final int subscription = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        // The result of loadAvatar decides the header. On success the avatar shows and the initial
        // is cleared. Otherwise the avatar is made invisible, keeping its space, and the initial
        // is shown.
        boolean loaded = AppController.getApplication().loadAvatar(binding.ivUserAvatar);
        binding.ivUserAvatar.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
        String nickname = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
        if (loaded) {
            binding.tvUserAvatar.setText("");
        } else {
            if (!TextUtils.isEmpty(nickname) && nickname.length() > 0) {
                // offsetByCodePoints takes the whole first code point, so a nickname starting with
                // a surrogate pair is not split. For example, "alice" shows "A". An empty nickname
                // leaves the previous text.
                binding.tvUserAvatar.setText(nickname.substring(0, nickname.offsetByCodePoints(0, 1)).toUpperCase());
            }
        }
        binding.tvUserName.setText(nickname);
        if (subscription == 1) {
            String endTime = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_menber_end_timer", "");
            binding.tvUserDesc.setText(getString(R.string.tip_member_center_subscribe_user, endTime));
        } else {
            binding.tvUserDesc.setText(R.string.tip_member_center_free_user);
        }
    }

    /**
     * 判断是否选中全部平台 Tab。
     */
    public final boolean isAllTab() {
        // All three tab checks compare exact strings, so a null or unknown currentTab matches none
        // of them.
        return "all".equals(currentTab);
    }

    /**
     * 判断是否选中教育优惠平台 Tab。
     */
    public final boolean isEduTab() {
        return "edu".equals(currentTab);
    }

    /**
     * 判断是否选中移动端平台 Tab。
     */
    public final boolean isMobileTab() {
        return "mobile".equals(currentTab);
    }


    /**
     * 根据 VM 返回的套餐列表刷新页面
     */
    private void onMembersLoaded(List<MemberData> memberData) {
        // A null list is ignored, and the previous plans stay.
        if (memberData == null)
            return;
        mobileMembers.clear();
        allMembers.clear();
        eduMembers.clear();
        // Items whose platform is not exactly "mobile", "all" or "edu", or is null, are dropped.
        // The remembered per-tab positions are not reset; scrollToSelectedPlan clamps them to the
        // new sizes.
        for (MemberData item : memberData) {
            if ("mobile".equals(item.platform)) {
                this.mobileMembers.add(item);
            } else if ("all".equals(item.platform)) {
                this.allMembers.add(item);
            } else if ("edu".equals(item.platform)) {
                this.eduMembers.add(item);
            }
        }
        // Re-renders the current tab so the strip, tip, gifts and privileges reflect the new
        // lists.
        selectTab(this.currentTab);
    }


    private void onMapLoaded(Map maps) {
        // The host returns this fragment and, for every content type, the binding's root view.
        OperationBanners.showOperation(new OperationBanners.Host() {
            @Override
            public Object getHost() {
                return MemberCenterFragment.this;
            }

            @Override
            public View findViewForType(int contentType) {
                return binding.getRoot();
            }
        }, maps);
    }

    /**
     * 赠品列表分隔线。
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /** 间距，单位 px。 */
        public final int spacing;
        /** 条目数量。 */
        public final int itemCount;
        /** 列数。 */
        public final int spanCount;

        public GridSpacingDecoration(int itemCount, int spanCount, int spacing) {
            this.spacing = spacing;
            this.itemCount = itemCount;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            // lastHang is the index of the last column. For example, with 5 gifts in 2 rows it is
            // (5-1)/2 = 2, so positions 4 and above get a double right gap and positions 2 to 3
            // get equal gaps. With 3 gifts in 1 row, position 0 gets a double left gap and
            // position 2 a double right gap.
            int lastHang = (itemCount - 1) / spanCount;
            // Positions in the first column of spans get a double left gap.
            if (position < spanCount) {
                outRect.left = spacing * 2;
                outRect.right = spacing;
            } else if (position >= spanCount * lastHang) {
                outRect.left = spacing;
                outRect.right = spacing * 2;
            } else {
                outRect.left = spacing;
                outRect.right = spacing;
            }
            // Top and bottom offsets are always one spacing, whatever the column.
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * 套餐选择栏适配器。
     */
    public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

        /**
         * Wraps the index with modulo: for example, index 4 with 3 plans returns item 1. Returns
         * null when the current tab's list is empty or the tab is unknown.
         */
        public MemberData getMemberAt(int index) {
            if (isAllTab() && allMembers.size() > 0) {
                return allMembers.get(index % allMembers.size());
            } else if (isMobileTab() && mobileMembers.size() > 0) {
                return mobileMembers.get(index % mobileMembers.size());
            } else if (isEduTab() && eduMembers.size() > 0) {
                return eduMembers.get(index % eduMembers.size());
            }
            return null;
        }

        @NonNull
        @Override
        public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_center, parent, false);
            return new PlanViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count follows the current tab, and an unknown tab reports 0.
            if (isAllTab()) {
                return allMembers.size();
            } else if (isMobileTab()) {
                return mobileMembers.size();
            } else if (isEduTab()) {
                return eduMembers.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull PlanViewHolder holder, int position) {
            // The badge is hidden first because holders are reused. applySelected runs before the
            // null check, so the highlight matches selectedPosition even without data.
            holder.cornerText.setVisibility(View.INVISIBLE);
            int planWidth = this.getPlanItemWidth();
            holder.itemView.getLayoutParams().width = planWidth;
            MemberData data = getMemberAt(position);
            holder.applySelected(position == selectedPosition);
            if (data == null) return;
            holder.titleText.setText(data.desc);
            holder.priceText.setText("" + data.realprice.getPrice());
            // A real price below the normal price shows the normal price struck through with a ￥
            // prefix and a "优惠" badge.
            if (data.realprice.price < data.realprice.normalPrice) {
                SpannableString realPrice = new SpannableString("￥" + data.realprice.getNormalPrice());
                StrikethroughSpan span = new StrikethroughSpan();
                realPrice.setSpan(span, 0, realPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(realPrice);
                holder.cornerText.setVisibility(View.VISIBLE);
                holder.cornerText.setText("优惠");
            } else if (data.activityMonth > data.normalMonth) {
                holder.cornerText.setVisibility(View.VISIBLE);
                holder.cornerText.setText("送" + NumberText.toChinese(data.activityMonth - data.normalMonth) + "个月");
                holder.descText.setText(data.realprice.unitprice);
            } else {
                holder.cornerText.setVisibility(View.INVISIBLE);
                holder.descText.setText(data.realprice.unitprice);
            }
            // A non-blank cornerTip replaces whatever badge the branches above set.
            if (!TextUtil.isBlank(data.cornerTip)) {
                holder.cornerText.setVisibility(View.VISIBLE);
                holder.cornerText.setText(data.cornerTip);
            }
            // Records the card's adapter position on the plan item. The click lambda captures this
            // bind's position and data.
            data.setVipPosition(position);
            holder.itemView.setOnClickListener((v) -> onPlanClick(position, data, v));
        }

        @SensorsDataInstrumented
        private void onPlanClick(int position, MemberData data, View view) {
            // The position is stored per tab so selectTab can restore it. Any tab other than
            // "mobile" or "edu" writes allPosition.
            if (isMobileTab()) {
                mobilePosition = position;
            } else if (isEduTab()) {
                eduPosition = position;
            } else {
                allPosition = position;
            }
            selectedPosition = position;
            bindMemberData(data, true);
            // Rebinding every card moves the highlight to the new selectedPosition.
            notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * 根据当前内容和屏幕宽度，计算套餐卡片宽度。
         */
        public final int getPlanItemWidth() {
            // Tablets use a fixed 120dp card.
            if (MemberCenterFragment.this.isTabletStyle()) {
                return DensityUtils.dpToPx(AppController.getApplication(), 120);
            }
            int totalWidth = ScreenUtils.getScreenWidth(AppController.getApplication());
            // Phones with 3 or fewer plans split the screen width minus 60dp into thirds. For
            // example, 1080px at density 3 gives (1080 - 180) / 3 = 300px. More plans use a fixed
            // 96dp width, and the strip scrolls.
            if (this.getItemCount() <= 3) {
                return (totalWidth - DensityUtils.dpToPx(AppController.getApplication(), 60)) / 3;
            } else {
                return DensityUtils.dpToPx(AppController.getApplication(), 96);
            }

        }


        public class PlanViewHolder extends RecyclerView.ViewHolder {

            /** 套餐卡片根容器。 */
            public View container;

            /** 套餐标题。 */
            public TextView titleText;
            /** 原价或单价。 */
            public TextView descText;
            /** 现价。 */
            public TextView priceText;
            /** 套餐单位。 */
            public TextView unitText;
            /** 角标。 */
            public TextView cornerText;

            public PlanViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll_member_plan);
                titleText = itemView.findViewById(R.id.tv_member_plan_title);
                unitText = itemView.findViewById(R.id.tv_member_plan_unit);
                priceText = itemView.findViewById(R.id.tv_member_plan_price);
                descText = itemView.findViewById(R.id.tv_member_plan_desc);
                cornerText = itemView.findViewById(R.id.tv_member_plan_corner);
            }

            public final void applySelected(boolean selected) {
                // Selected state is set on the container and every text view together. The badge
                // padding is reset to 6dp on both sides on every bind.
                container.setSelected(selected);
                titleText.setSelected(selected);
                unitText.setSelected(selected);
                priceText.setSelected(selected);
                descText.setSelected(selected);
                cornerText.setSelected(selected);
                cornerText.setPadding(DensityUtils.dpToPx(MemberCenterFragment.this.requireContext(), 6), 0, DensityUtils.dpToPx(MemberCenterFragment.this.requireContext(), 6), 0);
            }
        }
    }

    /**
     * 赠品列表适配器。
     */
    public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

        @NonNull
        @Override
        public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_gift, parent, false);
            return new GiftViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
            // getItemCount is 0 for an empty list, so this is not reached then. The modulo keeps
            // the index within the list. Glide shows the same drawable while loading and on
            // failure.
            MemberData.GiftData data = gifts.get(position % gifts.size());

            // 图片占位符
            com.bumptech.glide.Glide.with(requireContext()).load(data.getIconUrl()).placeholder(R.drawable.ic_placeholder_36).error(R.drawable.ic_placeholder_36).into(holder.icon);

            holder.nameText.setText(data.getName());
            holder.valueText.setText(data.getValue());
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's shared gifts list, so the count follows the last bound plan.
            return gifts == null ? 0 : gifts.size();
        }

        public class GiftViewHolder extends RecyclerView.ViewHolder {
            /** 赠品图标。 */
            public ImageView icon;
            /** 赠品名称。 */
            public TextView nameText;
            /** 赠品价值。 */
            public TextView valueText;

            public GiftViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_member_gift);
                nameText = itemView.findViewById(R.id.tv_member_gift_name);
                valueText = itemView.findViewById(R.id.tv_member_gift_value);
            }
        }
    }

    /**
     * 权益列表适配器。
     */
    public static class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.PrivilegeViewHolder> {

        /** 权益列表。 */
        public final List<MemberPrivilege> privilegeList;

        public PrivilegeAdapter(List<MemberPrivilege> privilegeList) {
            // Keeps the given list itself, not a copy. For the main grid this is the fragment's
            // privileges list, which selectTab refills.
            this.privilegeList = privilegeList;
        }

        @NonNull
        @Override
        public PrivilegeAdapter.PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_privilige, parent, false);
            return new PrivilegeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PrivilegeViewHolder holder, int position) {
            // Each cell shows the icon resource and title of the privilege at its position.
            holder.icon.setImageResource(privilegeList.get(position).getIconRes());
            holder.titleText.setText(privilegeList.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return this.privilegeList.size();
        }

        public class PrivilegeViewHolder extends RecyclerView.ViewHolder {
            /** 权益图标。 */
            public ImageView icon;
            /** 权益标题。 */
            public TextView titleText;

            public PrivilegeViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_privilege_simple);
                titleText = itemView.findViewById(R.id.tv_privilege_simple);
            }
        }
    }

    /**
     * Each click handler below performs its action first and then reports the click with
     * trackViewOnClick.
     */
    @SensorsDataInstrumented
private void onBackClick(View view){
    requireActivity().onBackPressed(); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onAllTabClick(View view){
    selectTab("all"); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onMobileTabClick(View view){
    selectTab("mobile"); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onEduTabClick(View view){
    selectTab("edu"); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onComparePrivilegeClick(View view){
    // Both the compare text and its arrow open the privilege table with the same arguments.
    openPrivilegeTable(); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onPrivilegeTableClick(View view){
    openPrivilegeTable(); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onEduDiscountClick(View view){
    // The submit or resubmit button routes to the education URL through Router.
    Router.handleUrl(requireActivity(),NetConfig.educationUrl); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onRulesLinkClick(View view){
    // The discount-detail text and its arrow both route to the same rules page.
    Router.handleUrl(requireActivity(), "https://www.vendor.example/mobile-education/rules.html"); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onRulesClick(View view){
    Router.handleUrl(requireActivity(), "https://www.vendor.example/mobile-education/rules.html"); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onGiftMoreClick(View view){
    // The gift text and its arrow both open the gift dialog with the shared gifts list of the
    // bound plan.
    MemberGiftIntroDialog.show(getChildFragmentManager(), gifts); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

    @SensorsDataInstrumented
private void onGiftDetailClick(View view){
    MemberGiftIntroDialog.show(getChildFragmentManager(), gifts); SensorsDataAutoTrackHelper.trackViewOnClick(view); }

private void adjustHeaderHeight(View v,int left,int top,int right,int bottom,int oldLeft,int oldTop,int oldRight,int oldBottom){
            // Runs on each layout change of the root view. The bottom placeholder takes the view's
            // new height plus 2dp: for example, 1800px tall at density 3 gives 1806px.
            ViewGroup.LayoutParams layoutParams = binding.bottomPlaceholder.getLayoutParams();
            layoutParams.height =  (bottom - top);
            layoutParams.height += DensityUtils.dpToPx(requireContext(), 2);
            binding.bottomPlaceholder.setLayoutParams(layoutParams);
        }

    /**
     * 打开权益对比表，并按当前会员/教育状态组装参数。
     */
    public final void openPrivilegeTable() {
        Bundle argument = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        // The plan and edu status are added to the arguments unless this is the edu tab with a
        // channel count other than 1. Passing false avoids the routing in
        // getAvailablePayChannelCount. A copy of the fragment's own bundle is used, so these
        // entries do not stay in it.
        if (!isEduTab() || getAvailablePayChannelCount(false) == 1) {
            argument.putSerializable("memberData", memberData);
            argument.putSerializable("eduInfoStatusData", viewModel.getEduInfo());
        }
        // When the plan and status entries were skipped, the bundle holds only a copy of the
        // fragment's own arguments.
        MemberPrivilegeTableActivity.start(requireActivity(), argument);
    }
}
