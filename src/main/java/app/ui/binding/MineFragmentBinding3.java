/*
 * Looks up a fixed set of views by resource id under a root view that must be a ScrollView, and
 * keeps 27 of them in public final fields so callers can reach them without repeated findViewById
 * calls. bind is the only entry point here. It checks 33 ids in a set order, stops at the first
 * one that is not found and throws a NullPointerException naming that id. Otherwise it passes
 * every found view, plus the root twice, to the constructor. Unlike the other bindings in this
 * package, the class keeps no root reference and has no inflate or getRoot, so the caller must
 * already hold an inflated tree.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.melnoro.edbase.common.ShadowConstraintLayout;
import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmasterg.R;

/**
 * Every field is final and is assigned exactly once in the constructor, so a binding always points
 * at views from the single tree it was bound to.
 */
public final class MineFragmentBinding3 {
    public final FrameLayout cardMainBuyBg;

    /**
     * The field is typed as ShadowConstraintLayout, so the view with id card_unlock_member must be
     * that class or a subclass. Otherwise the assignment in bind throws ClassCastException instead
     * of the missing-view exception.
     */
    public final ShadowConstraintLayout cardUnlockMember;

    public final ConstraintLayout constraintDrawerRoot;

    public final ConstraintLayout constraintHead;

    public final ConstraintLayout constraintHomepage;

    public final AppCompatImageView ivCheckIn;

    public final AppCompatImageView ivUserAvatar;

    public final LinearLayout llAbout;

    public final LinearLayout llDropbox;

    public final LinearLayout llEdrawDesktop;

    public final LinearLayout llEdrawMax;

    public final LinearLayout llEdrawOnline;

    public final LinearLayout llFeedback;

    public final LinearLayout llGuide;

    public final LinearLayout llSetting;

    /**
     * The same type rule applies here: the view with id progressBar_mine must be a
     * NumberProgressBar, or bind fails with ClassCastException at its lookup.
     */
    public final NumberProgressBar progressBarMine;

    public final TextView tvCloudSpace;

    public final TextView tvEndExp;

    public final TextView tvHomepage;

    public final TextView tvMemberState;

    public final TextView tvMemberTo;

    public final TextView tvMemberType;

    public final TextView tvNickname;

    /**
     * This field is narrower than the TextView used for the other text fields, so a plain TextView
     * under tv_space_expansion would fail the assignment in bind.
     */
    public final AppCompatTextView tvSpaceExpansion;

    public final TextView tvSpaceNum;

    public final TextView tvUserAvatar;

    /**
     * Typed as plain View, so any view class under view_line satisfies it.
     */
    public final View viewLine;

    /**
     * rootView, constraintSpace, both guidelines, ivAvatarBg, ivMemberTo,
     * linearSpace and scrollView are not stored. bind still requires each of them, so the layout
     * must keep those ids or binding throws.
     */
    public MineFragmentBinding3(ScrollView rootView, FrameLayout cardMainBuyBg,
            ShadowConstraintLayout cardUnlockMember,
            ConstraintLayout constraintDrawerRoot, ConstraintLayout constraintHead,
            ConstraintLayout constraintHomepage, ConstraintLayout constraintSpace,
            Guideline guideMemberHorizontalStart,
            Guideline guideMemberVerticalStart, AppCompatImageView ivAvatarBg,
            AppCompatImageView ivCheckIn, AppCompatImageView ivMemberTo,
            AppCompatImageView ivUserAvatar, LinearLayout linearSpace,
            LinearLayout llAbout, LinearLayout llDropbox,
            LinearLayout llEdrawDesktop, LinearLayout llEdrawMax,
            LinearLayout llEdrawOnline, LinearLayout llFeedback,
            LinearLayout llGuide, LinearLayout llSetting,
            NumberProgressBar progressBarMine, ScrollView scrollView,
            TextView tvCloudSpace, TextView tvEndExp, TextView tvHomepage,
            TextView tvMemberState, TextView tvMemberTo,
            TextView tvMemberType, TextView tvNickname,
            AppCompatTextView tvSpaceExpansion, TextView tvSpaceNum,
            TextView tvUserAvatar, View viewLine) {
        // Arguments are stored as given, with no null checks. bind guarantees non-null values, but
        // a direct caller passing null would only see the failure when the field is used.
        this.cardMainBuyBg = cardMainBuyBg;
        this.cardUnlockMember = cardUnlockMember;
        this.constraintDrawerRoot = constraintDrawerRoot;
        this.constraintHead = constraintHead;
        this.constraintHomepage = constraintHomepage;
        this.ivCheckIn = ivCheckIn;
        this.ivUserAvatar = ivUserAvatar;
        this.llAbout = llAbout;
        this.llDropbox = llDropbox;
        this.llEdrawDesktop = llEdrawDesktop;
        this.llEdrawMax = llEdrawMax;
        this.llEdrawOnline = llEdrawOnline;
        this.llFeedback = llFeedback;
        this.llGuide = llGuide;
        this.llSetting = llSetting;
        this.progressBarMine = progressBarMine;
        this.tvCloudSpace = tvCloudSpace;
        this.tvEndExp = tvEndExp;
        this.tvHomepage = tvHomepage;
        this.tvMemberState = tvMemberState;
        this.tvMemberTo = tvMemberTo;
        this.tvMemberType = tvMemberType;
        this.tvNickname = tvNickname;
        this.tvSpaceExpansion = tvSpaceExpansion;
        this.tvSpaceNum = tvSpaceNum;
        this.tvUserAvatar = tvUserAvatar;
        this.viewLine = viewLine;
    }

    /**
     * findViewById searches the root and all its descendants. If an id appears twice in the tree,
     * the lookup resolves to whichever view the search meets first.
     */
    public static MineFragmentBinding3 bind(View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // The id variable is written before each lookup, so a break carries exactly the failing
        // id. For example, if both iv_check_in and tv_nickname are absent, the break fires at
        // iv_check_in, the later lookups never run, and only iv_check_in appears in the message.
        missingId: {
            id = R.id.card_main_buy_bg;
            FrameLayout cardMainBuyBg = rootView.findViewById(R.id.card_main_buy_bg);
            if (cardMainBuyBg == null) {
                break missingId;
            }

            id = R.id.card_unlock_member;
            ShadowConstraintLayout cardUnlockMember = rootView.findViewById(R.id.card_unlock_member);
            if (cardUnlockMember == null) {
                break missingId;
            }

            id = R.id.constraint_drawer_root;
            ConstraintLayout constraintDrawerRoot = rootView.findViewById(R.id.constraint_drawer_root);
            if (constraintDrawerRoot == null) {
                break missingId;
            }

            id = R.id.constraint_head;
            ConstraintLayout constraintHead = rootView.findViewById(R.id.constraint_head);
            if (constraintHead == null) {
                break missingId;
            }

            id = R.id.constraint_homepage;
            ConstraintLayout constraintHomepage = rootView.findViewById(R.id.constraint_homepage);
            if (constraintHomepage == null) {
                break missingId;
            }

            // constraintSpace is only forwarded to the constructor and never kept, yet its absence
            // still aborts the bind.
            id = R.id.constraint_space;
            ConstraintLayout constraintSpace = rootView.findViewById(R.id.constraint_space);
            if (constraintSpace == null) {
                break missingId;
            }

            // Guidelines are looked up like any other view, so both guideline ids must stay in the
            // layout.
            id = R.id.guide_member_horizontal_start;
            Guideline guideMemberHorizontalStart = rootView.findViewById(R.id.guide_member_horizontal_start);
            if (guideMemberHorizontalStart == null) {
                break missingId;
            }

            id = R.id.guide_member_vertical_start;
            Guideline guideMemberVerticalStart = rootView.findViewById(R.id.guide_member_vertical_start);
            if (guideMemberVerticalStart == null) {
                break missingId;
            }

            id = R.id.iv_avatar_bg;
            AppCompatImageView ivAvatarBg = rootView.findViewById(R.id.iv_avatar_bg);
            if (ivAvatarBg == null) {
                break missingId;
            }

            id = R.id.iv_check_in;
            AppCompatImageView ivCheckIn = rootView.findViewById(R.id.iv_check_in);
            if (ivCheckIn == null) {
                break missingId;
            }

            id = R.id.iv_member_to;
            AppCompatImageView ivMemberTo = rootView.findViewById(R.id.iv_member_to);
            if (ivMemberTo == null) {
                break missingId;
            }

            id = R.id.iv_user_avatar;
            AppCompatImageView ivUserAvatar = rootView.findViewById(R.id.iv_user_avatar);
            if (ivUserAvatar == null) {
                break missingId;
            }

            id = R.id.linear_space;
            LinearLayout linearSpace = rootView.findViewById(R.id.linear_space);
            if (linearSpace == null) {
                break missingId;
            }

            id = R.id.ll_about;
            LinearLayout llAbout = rootView.findViewById(R.id.ll_about);
            if (llAbout == null) {
                break missingId;
            }

            id = R.id.ll_dropbox;
            LinearLayout llDropbox = rootView.findViewById(R.id.ll_dropbox);
            if (llDropbox == null) {
                break missingId;
            }

            id = R.id.ll_edraw_desktop;
            LinearLayout llEdrawDesktop = rootView.findViewById(R.id.ll_edraw_desktop);
            if (llEdrawDesktop == null) {
                break missingId;
            }

            id = R.id.ll_edraw_max;
            LinearLayout llEdrawMax = rootView.findViewById(R.id.ll_edraw_max);
            if (llEdrawMax == null) {
                break missingId;
            }

            id = R.id.ll_edraw_online;
            LinearLayout llEdrawOnline = rootView.findViewById(R.id.ll_edraw_online);
            if (llEdrawOnline == null) {
                break missingId;
            }

            id = R.id.ll_feedback;
            LinearLayout llFeedback = rootView.findViewById(R.id.ll_feedback);
            if (llFeedback == null) {
                break missingId;
            }

            id = R.id.ll_guide;
            LinearLayout llGuide = rootView.findViewById(R.id.ll_guide);
            if (llGuide == null) {
                break missingId;
            }

            id = R.id.ll_setting;
            LinearLayout llSetting = rootView.findViewById(R.id.ll_setting);
            if (llSetting == null) {
                break missingId;
            }

            id = R.id.progressBar_mine;
            NumberProgressBar progressBarMine = rootView.findViewById(R.id.progressBar_mine);
            if (progressBarMine == null) {
                break missingId;
            }

            // The cast runs only after the 22 lookups above succeed. A tree with a wrong root type
            // and a missing early view therefore reports the missing view. With all of those views
            // present, it throws ClassCastException here, before the text views are checked.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.tv_cloud_space;
            TextView tvCloudSpace = rootView.findViewById(R.id.tv_cloud_space);
            if (tvCloudSpace == null) {
                break missingId;
            }

            id = R.id.tv_end_exp;
            TextView tvEndExp = rootView.findViewById(R.id.tv_end_exp);
            if (tvEndExp == null) {
                break missingId;
            }

            id = R.id.tv_homepage;
            TextView tvHomepage = rootView.findViewById(R.id.tv_homepage);
            if (tvHomepage == null) {
                break missingId;
            }

            id = R.id.tv_member_state;
            TextView tvMemberState = rootView.findViewById(R.id.tv_member_state);
            if (tvMemberState == null) {
                break missingId;
            }

            id = R.id.tv_member_to;
            TextView tvMemberTo = rootView.findViewById(R.id.tv_member_to);
            if (tvMemberTo == null) {
                break missingId;
            }

            id = R.id.tv_member_type;
            TextView tvMemberType = rootView.findViewById(R.id.tv_member_type);
            if (tvMemberType == null) {
                break missingId;
            }

            id = R.id.tv_nickname;
            TextView tvNickname = rootView.findViewById(R.id.tv_nickname);
            if (tvNickname == null) {
                break missingId;
            }

            id = R.id.tv_space_expansion;
            AppCompatTextView tvSpaceExpansion = rootView.findViewById(R.id.tv_space_expansion);
            if (tvSpaceExpansion == null) {
                break missingId;
            }

            id = R.id.tv_space_num;
            TextView tvSpaceNum = rootView.findViewById(R.id.tv_space_num);
            if (tvSpaceNum == null) {
                break missingId;
            }

            id = R.id.tv_user_avatar;
            TextView tvUserAvatar = rootView.findViewById(R.id.tv_user_avatar);
            if (tvUserAvatar == null) {
                break missingId;
            }

            id = R.id.view_line;
            View viewLine = rootView.findViewById(R.id.view_line);
            if (viewLine == null) {
                break missingId;
            }

            // The root is cast again here and passed twice, as rootView and as scrollView. Both
            // arguments refer to the same object.
            return new MineFragmentBinding3((ScrollView) rootView, cardMainBuyBg, cardUnlockMember,
                    constraintDrawerRoot, constraintHead, constraintHomepage, constraintSpace,
                    guideMemberHorizontalStart, guideMemberVerticalStart, ivAvatarBg, ivCheckIn,
                    ivMemberTo, ivUserAvatar, linearSpace, llAbout, llDropbox, llEdrawDesktop,
                    llEdrawMax, llEdrawOnline, llFeedback, llGuide, llSetting, progressBarMine,
                    scrollView, tvCloudSpace, tvEndExp, tvHomepage, tvMemberState, tvMemberTo,
                    tvMemberType, tvNickname, tvSpaceExpansion, tvSpaceNum, tvUserAvatar, viewLine);
        }
        // getResourceName returns a string of the form package:type/entry, for example one ending
        // in id/card_main_buy_bg, which becomes the tail of the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Because this runs at bind time, a layout change that drops or renames any of the 33
        // looked-up ids fails on the first bind rather than later at field access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
