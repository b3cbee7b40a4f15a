/*
 * Gives typed, final references to the views of an already inflated layout whose root is a
 * ScrollView. There is no inflate method: the caller inflates the layout and passes its root to
 * bind, which is the only path here that checks the views before calling the constructor. bind
 * resolves a long chain of child ids in a fixed order and throws a NullPointerException naming the
 * first id it cannot find, so a binding it returns never holds a null field. Each public field is
 * final and is assigned once, in the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmasterg.R;

public final class MineFragmentBinding2 {
    /**
     * Filled by bind from id constraint_about. It is final, so it refers to the same container for
     * the binding's lifetime.
     */
    @NonNull
    public final ConstraintLayout aboutLayout;

    /**
     * Filled from id constraint_contact. The matching label contactText comes from tv_contact, and
     * bind checks that label separately and much later.
     */
    @NonNull
    public final ConstraintLayout contactLayout;

    /**
     * Filled from id constraint_coupon_tab, which is a different id from the couponText label's
     * tv_coupon.
     */
    @NonNull
    public final ConstraintLayout couponTabLayout;

    /**
     * Filled from id constraint_message_tab. The view must be a ConstraintLayout, or bind fails
     * with a cast error.
     */
    @NonNull
    public final ConstraintLayout messageTabLayout;

    /**
     * Filled from id constraint_mm_max. This is one of three consecutive constraint_mm_ lookups in
     * bind.
     */
    @NonNull
    public final ConstraintLayout mineMaxLayout;

    /**
     * Filled from id constraint_mm_pc, which bind looks up right after constraint_mm_max.
     */
    @NonNull
    public final ConstraintLayout minePcLayout;

    /**
     * Filled from id constraint_mm_web, the last of the three constraint_mm_ containers.
     */
    @NonNull
    public final ConstraintLayout mineWebLayout;

    /**
     * Filled from id constraint_open_vip. This is separate from cl_open_vip_now, which bind also
     * requires but which has no field here.
     */
    @NonNull
    public final ConstraintLayout openVipLayout;

    /**
     * Filled from id constraint_redeem_tab. The related label redeemText comes from tv_redeem.
     */
    @NonNull
    public final ConstraintLayout redeemTabLayout;

    /**
     * Filled from id constraint_setting. The settings label settingText is bound from tv_setting.
     */
    @NonNull
    public final ConstraintLayout settingLayout;

    /**
     * Filled from id constraint_task_tab, the last ConstraintLayout that bind resolves.
     */
    @NonNull
    public final ConstraintLayout taskTabLayout;

    /**
     * Filled from id guideline_begin_vip_desc. A Guideline is a View, so it is found the same way
     * as any other child.
     */
    @NonNull
    public final Guideline beginVipDescGuideline;

    /**
     * Filled from id guideline_begin_vip_title. The related guideline_begin_vip_title_horizontal
     * is required by bind but is not stored in a field.
     */
    @NonNull
    public final Guideline beginVipTitleGuideline;

    /**
     * Filled from id guideline_end_vip_desc. It is checked after the two cloud space guidelines.
     */
    @NonNull
    public final Guideline endVipDescGuideline;

    /**
     * Filled from id guideline_end_vip_title, which bind checks immediately after
     * guideline_end_vip_desc.
     */
    @NonNull
    public final Guideline endVipTitleGuideline;

    /**
     * Filled from id iv_check_in. The view must be an AppCompatImageView or a subclass of it.
     */
    @NonNull
    public final AppCompatImageView checkInIcon;

    /**
     * Filled from id layout_user_selection and typed as a LinearLayout.
     */
    @NonNull
    public final LinearLayout userSelectionLayout;

    /**
     * Filled from id progressBar_mine. The constructor receives it as progressBarMine and stores
     * it under this shorter name.
     */
    @NonNull
    public final NumberProgressBar progressBar;

    /**
     * Filled from id tv_about_app. It sits in the same area of bind as constraint_about and
     * iv_about.
     */
    @NonNull
    public final TextView aboutAppText;

    /**
     * Filled from id tv_contact. Any TextView subclass satisfies the cast.
     */
    @NonNull
    public final TextView contactText;

    /**
     * Filled from id tv_coupon, which is distinct from the tab container id constraint_coupon_tab.
     */
    @NonNull
    public final TextView couponText;

    /**
     * Filled from id tv_exclusive_space. Its icon iv_exclusive_space is required by bind but is
     * not kept in a field.
     */
    @NonNull
    public final TextView exclusiveSpaceText;

    /**
     * Filled from id tv_message. The container for it is messageTabLayout.
     */
    @NonNull
    public final TextView messageText;

    /**
     * Filled from id tv_mine_name. Its enclosing ll_mine_name is looked up in bind but is not
     * exposed.
     */
    @NonNull
    public final TextView mineNameText;

    /**
     * Filled from id tv_open_super_vip.
     */
    @NonNull
    public final TextView openSuperVipText;

    /**
     * Filled from id tv_open_super_vip_description, which bind looks up directly after
     * tv_open_super_vip.
     */
    @NonNull
    public final TextView openSuperVipDescriptionText;

    /**
     * Filled from id tv_open_vip_now. The container id cl_open_vip_now is checked near the start
     * of bind.
     */
    @NonNull
    public final TextView openVipNowText;

    /**
     * Filled from the text id ending in _online. bind looks up this id just before its _pc
     * counterpart.
     */
    @NonNull
    public final TextView productEdrawmindOnlineText;

    /**
     * Filled from the text id ending in _pc, the second of the two product labels.
     */
    @NonNull
    public final TextView productEdrawmindPcText;

    /**
     * Filled from id tv_redeem. It is paired with redeemTabLayout from constraint_redeem_tab.
     */
    @NonNull
    public final TextView redeemText;

    /**
     * Filled from id tv_setting. It is paired with settingLayout from constraint_setting.
     */
    @NonNull
    public final TextView settingText;

    /**
     * Filled from id tv_space_num. bind checks it before tv_space_title.
     */
    @NonNull
    public final TextView spaceNumText;

    /**
     * Filled from id tv_space_title, the second-to-last lookup in bind.
     */
    @NonNull
    public final TextView spaceTitleText;

    /**
     * Filled from id tv_task, the final lookup in bind. Its presence is checked only after every
     * other id has resolved.
     */
    @NonNull
    public final TextView taskText;

    /**
     * Assigns fields straight from the arguments without any checks, so calling it directly
     * bypasses bind's lookups, and nothing then ensures the views share one tree. The parameter
     * order follows bind's lookup order, except that the root ScrollView comes first and
     * scrollViewMine follows progressBarMine.
     */
    public MineFragmentBinding2(@NonNull ScrollView rootView, @NonNull ConstraintLayout cardMember, @NonNull CardView cardSpace,
                                 @NonNull ConstraintLayout clOpenVipNow, @NonNull ConstraintLayout aboutLayout, @NonNull ConstraintLayout contactLayout,
                                 @NonNull ConstraintLayout couponTabLayout, @NonNull ConstraintLayout messageTabLayout,
                                 @NonNull ConstraintLayout mineMemberLayout, @NonNull ConstraintLayout mineMaxLayout,
                                 @NonNull ConstraintLayout minePcLayout, @NonNull ConstraintLayout mineWebLayout,
                                 @NonNull ConstraintLayout openVipLayout, @NonNull ConstraintLayout redeemTabLayout,
                                 @NonNull ConstraintLayout settingLayout, @NonNull ConstraintLayout constraintSpace,
                                 @NonNull ConstraintLayout taskTabLayout, @NonNull Guideline beginVipDescGuideline,
                                 @NonNull Guideline beginVipTitleGuideline, @NonNull Guideline beginVipTitleHorizontalGuideline,
                                 @NonNull Guideline cloudSpaceLeftGuideline, @NonNull Guideline cloudSpaceRightGuideline,
                                 @NonNull Guideline endVipDescGuideline, @NonNull Guideline endVipTitleGuideline,
                                 @NonNull Guideline leftPaddingGuideline, @NonNull Guideline rightPaddingGuideline,
                                 @NonNull AppCompatImageView aboutIcon, @NonNull AppCompatImageView checkInIcon,
                                 @NonNull AppCompatImageView clearCacheIcon, @NonNull AppCompatImageView couponIcon,
                                 @NonNull AppCompatImageView exclusiveSpaceIcon, @NonNull AppCompatImageView messageIcon,
                                 @NonNull AppCompatImageView mineMaxIcon, @NonNull AppCompatImageView minePcIcon,
                                 @NonNull AppCompatImageView mineWebIcon, @NonNull AppCompatImageView redeemIcon,
                                 @NonNull AppCompatImageView settingIcon, @NonNull AppCompatImageView spaceVipIcon,
                                 @NonNull AppCompatImageView taskIcon, @NonNull AppCompatImageView unlockBgIcon,
                                 @NonNull LinearLayout userSelectionLayout, @NonNull LinearLayout mineNameLayout,
                                 @NonNull NumberProgressBar progressBarMine, @NonNull ScrollView scrollViewMine,
                                 @NonNull TextView aboutAppText, @NonNull TextView contactText, @NonNull TextView couponText,
                                 @NonNull TextView exclusiveSpaceText, @NonNull TextView messageText, @NonNull TextView mineNameText,
                                 @NonNull TextView openSuperVipText, @NonNull TextView openSuperVipDescriptionText,
                                 @NonNull TextView openVipNowText, @NonNull TextView productEdrawmindOnlineText,
                                 @NonNull TextView productEdrawmindPcText, @NonNull TextView redeemText,
                                 @NonNull TextView settingText, @NonNull TextView spaceNumText, @NonNull TextView spaceTitleText,
                                 @NonNull TextView taskText) {
        this.aboutLayout = aboutLayout;
        this.contactLayout = contactLayout;
        this.couponTabLayout = couponTabLayout;
        this.messageTabLayout = messageTabLayout;
        this.mineMaxLayout = mineMaxLayout;
        this.minePcLayout = minePcLayout;
        this.mineWebLayout = mineWebLayout;
        this.openVipLayout = openVipLayout;
        this.redeemTabLayout = redeemTabLayout;
        this.settingLayout = settingLayout;
        this.taskTabLayout = taskTabLayout;
        this.beginVipDescGuideline = beginVipDescGuideline;
        this.beginVipTitleGuideline = beginVipTitleGuideline;
        this.endVipDescGuideline = endVipDescGuideline;
        this.endVipTitleGuideline = endVipTitleGuideline;
        this.checkInIcon = checkInIcon;
        this.userSelectionLayout = userSelectionLayout;
        // The only assignment where the parameter name differs from the field name:
        // progressBarMine, named after its id progressBar_mine, is stored in progressBar.
        this.progressBar = progressBarMine;
        this.aboutAppText = aboutAppText;
        this.contactText = contactText;
        this.couponText = couponText;
        this.exclusiveSpaceText = exclusiveSpaceText;
        this.messageText = messageText;
        this.mineNameText = mineNameText;
        this.openSuperVipText = openSuperVipText;
        this.openSuperVipDescriptionText = openSuperVipDescriptionText;
        this.openVipNowText = openVipNowText;
        this.productEdrawmindOnlineText = productEdrawmindOnlineText;
        this.productEdrawmindPcText = productEdrawmindPcText;
        this.redeemText = redeemText;
        this.settingText = settingText;
        this.spaceNumText = spaceNumText;
        this.spaceTitleText = spaceTitleText;
        this.taskText = taskText;
    }

    /**
     * Expects the root of an inflated tree. Each lookup searches the root and its descendants, so
     * a matching id on the root itself also counts. The root is cast to ScrollView only after the
     * progress bar lookup. A wrong root type with every child present therefore fails with
     * ClassCastException rather than NullPointerException.
     */
    @NonNull
    public static MineFragmentBinding2 bind(@NonNull View rootView) {

        // First step of the chain. Each nested else runs only if the previous view was found, so
        // the first absent id in this order is the one reported. Example: a layout lacking both
        // card_member and tv_task fails here naming card_member, and tv_task is never searched.
        int cardMemberId = R.id.card_member;
        ConstraintLayout cardMember = rootView.findViewById(cardMemberId);

        if (cardMember == null) {
            // getResourceName turns the numeric id back into its package:type/entry name, so the
            // message ends with id/card_member rather than an integer. Every later branch builds
            // its message the same way.
            String missingId = rootView.getResources().getResourceName(cardMemberId);
            // This is an unchecked exception, so callers of bind need no throws clause. Throwing
            // at the first gap means no partly built binding is ever returned.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        } else {

            int cardSpaceId = R.id.card_space;

            // findViewById is generic and its result is cast to the declared type. A view with id
            // card_space that is not a CardView or a subclass of it therefore fails with
            // ClassCastException here, not with the missing-view message.
            CardView cardSpace = rootView.findViewById(cardSpaceId);

            if (cardSpace == null) {
                String missingId = rootView.getResources().getResourceName(cardSpaceId);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            } else {

                int clOpenVipNowId = R.id.cl_open_vip_now;

                // cl_open_vip_now must be a ConstraintLayout. It is checked before every
                // constraint_ id, so removing it breaks binding before any of those are searched.
                ConstraintLayout clOpenVipNow = rootView.findViewById(clOpenVipNowId);

                if (clOpenVipNow == null) {
                    String missingId = rootView.getResources().getResourceName(clOpenVipNowId);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                } else {

                    int aboutLayoutId = R.id.constraint_about;

                    // Fills aboutLayout. When this runs, card_member, card_space and
                    // cl_open_vip_now are already known to exist.
                    ConstraintLayout aboutLayout = rootView.findViewById(aboutLayoutId);

                    if (aboutLayout == null) {
                        String missingId = rootView.getResources().getResourceName(aboutLayoutId);
                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                    } else {

                        int contactLayoutId = R.id.constraint_contact;

                        // The contact container and its label tv_contact sit far apart in the
                        // chain. Both must be present, but a missing container is reported first,
                        // because it comes earlier.
                        ConstraintLayout contactLayout = rootView.findViewById(contactLayoutId);

                        if (contactLayout == null) {
                            String missingId = rootView.getResources().getResourceName(contactLayoutId);
                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                        } else {

                            int couponTabLayoutId = R.id.constraint_coupon_tab;

                            // Example of order: if constraint_coupon_tab is present but tv_coupon
                            // is absent, the failure comes much later, at the tv_coupon step,
                            // after all guidelines and icons have resolved.
                            ConstraintLayout couponTabLayout = rootView.findViewById(couponTabLayoutId);

                            if (couponTabLayout == null) {
                                String missingId = rootView.getResources().getResourceName(couponTabLayoutId);
                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                            } else {

                                int messageTabLayoutId = R.id.constraint_message_tab;

                                // If constraint_message_tab exists but was declared as another
                                // layout class, the assignment throws ClassCastException, because
                                // the generic lookup casts to ConstraintLayout.
                                ConstraintLayout messageTabLayout = rootView.findViewById(messageTabLayoutId);

                                if (messageTabLayout == null) {
                                    String missingId = rootView.getResources().getResourceName(messageTabLayoutId);
                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                } else {

                                    int mineMemberLayoutId = R.id.constraint_mine_member;

                                    // constraint_mine_member is required at this point and is
                                    // passed to the constructor as mineMemberLayout. A layout
                                    // without this id cannot be bound by this class.
                                    ConstraintLayout mineMemberLayout = rootView.findViewById(mineMemberLayoutId);

                                    if (mineMemberLayout == null) {
                                        String missingId = rootView.getResources().getResourceName(mineMemberLayoutId);
                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                    } else {

                                        int mineMaxLayoutId = R.id.constraint_mm_max;

                                        // Starts the three constraint_mm_ containers, which are
                                        // looked up back to back. Their icons iv_mm_max, iv_mm_pc
                                        // and iv_mm_web are checked later, in the icon section.
                                        ConstraintLayout mineMaxLayout = rootView.findViewById(mineMaxLayoutId);

                                        if (mineMaxLayout == null) {
                                            String missingId = rootView.getResources().getResourceName(mineMaxLayoutId);
                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                        } else {

                                            int minePcLayoutId = R.id.constraint_mm_pc;

                                            // Second of the constraint_mm_ lookups. It runs only
                                            // if constraint_mm_max was found.
                                            ConstraintLayout minePcLayout = rootView.findViewById(minePcLayoutId);

                                            if (minePcLayout == null) {
                                                String missingId = rootView.getResources().getResourceName(minePcLayoutId);
                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                            } else {

                                                int mineWebLayoutId = R.id.constraint_mm_web;

                                                // Third constraint_mm_ lookup. After it, all three
                                                // containers behind mineMaxLayout, minePcLayout and
                                                // mineWebLayout are known to be non-null.
                                                ConstraintLayout mineWebLayout = rootView.findViewById(mineWebLayoutId);

                                                if (mineWebLayout == null) {
                                                    String missingId = rootView.getResources().getResourceName(mineWebLayoutId);
                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                } else {

                                                    int openVipLayoutId = R.id.constraint_open_vip;

                                                    // constraint_open_vip is a different id from
                                                    // cl_open_vip_now near the start, so the layout must
                                                    // contain both.
                                                    ConstraintLayout openVipLayout = rootView.findViewById(openVipLayoutId);

                                                    if (openVipLayout == null) {
                                                        String missingId = rootView.getResources().getResourceName(openVipLayoutId);
                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                    } else {

                                                        int redeemTabLayoutId = R.id.constraint_redeem_tab;

                                                        // The redeem tab container. Its icon iv_redeem and
                                                        // label tv_redeem are each checked on their own
                                                        // later, so any one of the three can be the reported
                                                        // gap.
                                                        ConstraintLayout redeemTabLayout = rootView.findViewById(redeemTabLayoutId);

                                                        if (redeemTabLayout == null) {
                                                            String missingId = rootView.getResources().getResourceName(redeemTabLayoutId);
                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                        } else {

                                                            int settingLayoutId = R.id.constraint_setting;

                                                            // The settings container. It is checked before
                                                            // constraint_space and constraint_task_tab, so a
                                                            // missing setting container hides any problem with
                                                            // those two.
                                                            ConstraintLayout settingLayout = rootView.findViewById(settingLayoutId);

                                                            if (settingLayout == null) {
                                                                String missingId = rootView.getResources().getResourceName(settingLayoutId);
                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                            } else {

                                                                int constraintSpaceId = R.id.constraint_space;

                                                                // constraint_space must be a ConstraintLayout, while
                                                                // card_space above is a CardView. The two ids refer
                                                                // to separate views, and both are required.
                                                                ConstraintLayout constraintSpace = rootView.findViewById(constraintSpaceId);

                                                                if (constraintSpace == null) {
                                                                    String missingId = rootView.getResources().getResourceName(constraintSpaceId);
                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                } else {

                                                                    int taskTabLayoutId = R.id.constraint_task_tab;

                                                                    // The last ConstraintLayout lookup. After it, the
                                                                    // chain moves on to guidelines, then icons, then
                                                                    // text views.
                                                                    ConstraintLayout taskTabLayout = rootView.findViewById(taskTabLayoutId);

                                                                    if (taskTabLayout == null) {
                                                                        String missingId = rootView.getResources().getResourceName(taskTabLayoutId);
                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                    } else {

                                                                        int beginVipDescGuidelineId = R.id.guideline_begin_vip_desc;

                                                                        // Guideline extends View, so findViewById finds it
                                                                        // like any child. The view carrying this id must
                                                                        // actually be a Guideline, or the cast fails.
                                                                        Guideline beginVipDescGuideline = rootView.findViewById(beginVipDescGuidelineId);

                                                                        if (beginVipDescGuideline == null) {
                                                                            String missingId = rootView.getResources().getResourceName(beginVipDescGuidelineId);
                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                        } else {

                                                                            int beginVipTitleGuidelineId = R.id.guideline_begin_vip_title;

                                                                            // guideline_begin_vip_title is checked right after
                                                                            // guideline_begin_vip_desc. Both end up in fields.
                                                                            Guideline beginVipTitleGuideline = rootView.findViewById(beginVipTitleGuidelineId);

                                                                            if (beginVipTitleGuideline == null) {
                                                                                String missingId = rootView.getResources().getResourceName(beginVipTitleGuidelineId);
                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                            } else {

                                                                                int beginVipTitleHorizontalGuidelineId = R.id.guideline_begin_vip_title_horizontal;

                                                                                // guideline_begin_vip_title_horizontal is required
                                                                                // here and passed to the constructor. It is a
                                                                                // separate id from guideline_begin_vip_title, which
                                                                                // is checked just before it.
                                                                                Guideline beginVipTitleHorizontalGuideline = rootView.findViewById(beginVipTitleHorizontalGuidelineId);

                                                                                if (beginVipTitleHorizontalGuideline == null) {
                                                                                    String missingId = rootView.getResources().getResourceName(beginVipTitleHorizontalGuidelineId);
                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                } else {

                                                                                    int cloudSpaceLeftGuidelineId = R.id.guideline_cloud_space_left;

                                                                                    // The first of the two cloud space guidelines. If it
                                                                                    // is missing, guideline_cloud_space_right is never
                                                                                    // searched.
                                                                                    Guideline cloudSpaceLeftGuideline = rootView.findViewById(cloudSpaceLeftGuidelineId);

                                                                                    if (cloudSpaceLeftGuideline == null) {
                                                                                        String missingId = rootView.getResources().getResourceName(cloudSpaceLeftGuidelineId);
                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                    } else {

                                                                                        int cloudSpaceRightGuidelineId = R.id.guideline_cloud_space_right;

                                                                                        // The second cloud space guideline. It is reached
                                                                                        // only after guideline_cloud_space_left resolved.
                                                                                        Guideline cloudSpaceRightGuideline = rootView.findViewById(cloudSpaceRightGuidelineId);

                                                                                        if (cloudSpaceRightGuideline == null) {
                                                                                            String missingId = rootView.getResources().getResourceName(cloudSpaceRightGuidelineId);
                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                        } else {

                                                                                            int endVipDescGuidelineId = R.id.guideline_end_vip_desc;

                                                                                            // guideline_end_vip_desc fills endVipDescGuideline.
                                                                                            // It comes after the cloud guidelines, not next to
                                                                                            // its begin counterparts.
                                                                                            Guideline endVipDescGuideline = rootView.findViewById(endVipDescGuidelineId);

                                                                                            if (endVipDescGuideline == null) {
                                                                                                String missingId = rootView.getResources().getResourceName(endVipDescGuidelineId);
                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                            } else {

                                                                                                int endVipTitleGuidelineId = R.id.guideline_end_vip_title;

                                                                                                // guideline_end_vip_title fills endVipTitleGuideline
                                                                                                // and completes the begin/end title and description
                                                                                                // guideline set.
                                                                                                Guideline endVipTitleGuideline = rootView.findViewById(endVipTitleGuidelineId);

                                                                                                if (endVipTitleGuideline == null) {
                                                                                                    String missingId = rootView.getResources().getResourceName(endVipTitleGuidelineId);
                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                } else {

                                                                                                    int leftPaddingGuidelineId = R.id.guideline_left_padding;

                                                                                                    // The left padding guideline. It is required by bind
                                                                                                    // and is passed to the constructor as
                                                                                                    // leftPaddingGuideline.
                                                                                                    Guideline leftPaddingGuideline = rootView.findViewById(leftPaddingGuidelineId);

                                                                                                    if (leftPaddingGuideline == null) {
                                                                                                        String missingId = rootView.getResources().getResourceName(leftPaddingGuidelineId);
                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                    } else {

                                                                                                        int rightPaddingGuidelineId = R.id.guideline_right_padding;

                                                                                                        // The right padding guideline, the last Guideline
                                                                                                        // lookup. Every guideline id must resolve before any
                                                                                                        // icon is searched.
                                                                                                        Guideline rightPaddingGuideline = rootView.findViewById(rightPaddingGuidelineId);

                                                                                                        if (rightPaddingGuideline == null) {
                                                                                                            String missingId = rootView.getResources().getResourceName(rightPaddingGuidelineId);
                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                        } else {

                                                                                                            int aboutIconId = R.id.iv_about;

                                                                                                            // Icons are typed as AppCompatImageView. A view
                                                                                                            // declared in XML as a plain ImageView passes only
                                                                                                            // if the inflater actually produced an
                                                                                                            // AppCompatImageView for it.
                                                                                                            AppCompatImageView aboutIcon = rootView.findViewById(aboutIconId);

                                                                                                            if (aboutIcon == null) {
                                                                                                                String missingId = rootView.getResources().getResourceName(aboutIconId);
                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                            } else {

                                                                                                                int checkInIconId = R.id.iv_check_in;

                                                                                                                // iv_check_in fills checkInIcon. Like every icon
                                                                                                                // here, it must be an AppCompatImageView or a
                                                                                                                // subclass of it.
                                                                                                                AppCompatImageView checkInIcon = rootView.findViewById(checkInIconId);

                                                                                                                if (checkInIcon == null) {
                                                                                                                    String missingId = rootView.getResources().getResourceName(checkInIconId);
                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                } else {

                                                                                                                    int clearCacheIconId = R.id.iv_clear_cache;

                                                                                                                    // iv_clear_cache is required here and is passed to
                                                                                                                    // the constructor as clearCacheIcon.
                                                                                                                    AppCompatImageView clearCacheIcon = rootView.findViewById(clearCacheIconId);

                                                                                                                    if (clearCacheIcon == null) {
                                                                                                                        String missingId = rootView.getResources().getResourceName(clearCacheIconId);
                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                    } else {

                                                                                                                        int couponIconId = R.id.iv_coupon;

                                                                                                                        // The iv_coupon icon is separate from
                                                                                                                        // constraint_coupon_tab and tv_coupon, and each of
                                                                                                                        // the three ids is checked on its own.
                                                                                                                        AppCompatImageView couponIcon = rootView.findViewById(couponIconId);

                                                                                                                        if (couponIcon == null) {
                                                                                                                            String missingId = rootView.getResources().getResourceName(couponIconId);
                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                        } else {

                                                                                                                            int exclusiveSpaceIconId = R.id.iv_exclusive_space;

                                                                                                                            // The exclusive space icon. Its label
                                                                                                                            // tv_exclusive_space is checked later among the text
                                                                                                                            // views.
                                                                                                                            AppCompatImageView exclusiveSpaceIcon = rootView.findViewById(exclusiveSpaceIconId);

                                                                                                                            if (exclusiveSpaceIcon == null) {
                                                                                                                                String missingId = rootView.getResources().getResourceName(exclusiveSpaceIconId);
                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                            } else {
                                                                                                                                int messageIconId = R.id.iv_message;
                                                                                                                                // iv_message belongs with constraint_message_tab and
                                                                                                                                // tv_message. A gap in any of the three stops bind
                                                                                                                                // at the first one in chain order.
                                                                                                                                AppCompatImageView messageIcon = rootView.findViewById(messageIconId);
                                                                                                                                if (messageIcon == null) {
                                                                                                                                    String missingId = rootView.getResources().getResourceName(messageIconId);
                                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                } else {
                                                                                                                                    int mineMaxIconId = R.id.iv_mm_max;
                                                                                                                                    // Starts the three iv_mm_ icons, which follow the
                                                                                                                                    // same max, pc, web order as their constraint_mm_
                                                                                                                                    // containers.
                                                                                                                                    AppCompatImageView mineMaxIcon = rootView.findViewById(mineMaxIconId);
                                                                                                                                    if (mineMaxIcon == null) {
                                                                                                                                        String missingId = rootView.getResources().getResourceName(mineMaxIconId);
                                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                    } else {

                                                                                                                                        int minePcIconId = R.id.iv_mm_pc;

                                                                                                                                        // The second iv_mm_ icon. It runs only if iv_mm_max
                                                                                                                                        // resolved.
                                                                                                                                        AppCompatImageView minePcIcon = rootView.findViewById(minePcIconId);

                                                                                                                                        if (minePcIcon == null) {
                                                                                                                                            String missingId = rootView.getResources().getResourceName(minePcIconId);
                                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                        } else {
                                                                                                                                            int mineWebIconId =
                                                                                                                                                    R.id.iv_mm_web;
                                                                                                                                            // The third iv_mm_ icon. After it, every icon
                                                                                                                                            // matching a constraint_mm_ container has been
                                                                                                                                            // found.
                                                                                                                                            AppCompatImageView mineWebIcon = rootView.findViewById(mineWebIconId);
                                                                                                                                            if (mineWebIcon == null) {
                                                                                                                                                String missingId =
                                                                                                                                                        rootView.getResources().getResourceName(mineWebIconId);
                                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                            } else {
                                                                                                                                                int redeemIconId = R.id.iv_redeem;

                                                                                                                                                // The iv_redeem icon. It is checked after the redeem
                                                                                                                                                // container and before the tv_redeem label.
                                                                                                                                                AppCompatImageView redeemIcon = rootView.findViewById(redeemIconId);

                                                                                                                                                if (redeemIcon == null) {
                                                                                                                                                    String missingId = rootView.getResources().getResourceName(redeemIconId);
                                                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                } else {

                                                                                                                                                    int settingIconId = R.id.iv_setting;

                                                                                                                                                    // The iv_setting icon. A missing icon is reported
                                                                                                                                                    // here even when constraint_setting and tv_setting
                                                                                                                                                    // are present.
                                                                                                                                                    AppCompatImageView settingIcon = rootView.findViewById(settingIconId);

                                                                                                                                                    if (settingIcon == null) {
                                                                                                                                                        String missingId =
                                                                                                                                                                rootView.getResources().getResourceName(settingIconId);
                                                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                    } else {

                                                                                                                                                        int spaceVipIconId = R.id.iv_space_vip;

                                                                                                                                                        // iv_space_vip must be an AppCompatImageView. It is
                                                                                                                                                        // checked after the settings icon.
                                                                                                                                                        AppCompatImageView spaceVipIcon = rootView.findViewById(spaceVipIconId);

                                                                                                                                                        if (spaceVipIcon == null) {
                                                                                                                                                            String missingId = rootView.getResources().getResourceName(spaceVipIconId);
                                                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                        } else {

                                                                                                                                                            int taskIconId = R.id.iv_task;

                                                                                                                                                            // iv_task comes after iv_space_vip and before the
                                                                                                                                                            // final icon lookup.
                                                                                                                                                            AppCompatImageView taskIcon = rootView.findViewById(taskIconId);

                                                                                                                                                            if (taskIcon == null) {
                                                                                                                                                                String missingId = rootView.getResources().getResourceName(taskIconId);
                                                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                            } else {

                                                                                                                                                                int unlockBgIconId = R.id.iv_unlock_bg;

                                                                                                                                                                // iv_unlock_bg is the last AppCompatImageView
                                                                                                                                                                // lookup. After it, the chain turns to the
                                                                                                                                                                // LinearLayouts and the progress bar.
                                                                                                                                                                AppCompatImageView unlockBgIcon = rootView.findViewById(unlockBgIconId);

                                                                                                                                                                if (unlockBgIcon == null) {
                                                                                                                                                                    String missingId = rootView.getResources().getResourceName(unlockBgIconId);
                                                                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                } else {

                                                                                                                                                                    int userSelectionLayoutId = R.id.layout_user_selection;

                                                                                                                                                                    // layout_user_selection must be a LinearLayout, or a
                                                                                                                                                                    // subclass of it, for the cast to succeed. It fills
                                                                                                                                                                    // userSelectionLayout.
                                                                                                                                                                    LinearLayout userSelectionLayout = rootView.findViewById(userSelectionLayoutId);

                                                                                                                                                                    if (userSelectionLayout == null) {
                                                                                                                                                                        String missingId = rootView.getResources().getResourceName(userSelectionLayoutId);
                                                                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                    } else {

                                                                                                                                                                        int mineNameLayoutId = R.id.ll_mine_name;

                                                                                                                                                                        // ll_mine_name is a LinearLayout that is required
                                                                                                                                                                        // here and passed as mineNameLayout. The label
                                                                                                                                                                        // tv_mine_name inside the same area is checked
                                                                                                                                                                        // later.
                                                                                                                                                                        LinearLayout mineNameLayout = rootView.findViewById(mineNameLayoutId);

                                                                                                                                                                        if (mineNameLayout == null) {
                                                                                                                                                                            String missingId = rootView.getResources().getResourceName(mineNameLayoutId);
                                                                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                        } else {

                                                                                                                                                                            int progressBarMineId = R.id.progressBar_mine;

                                                                                                                                                                            // The progress bar id progressBar_mine uses mixed
                                                                                                                                                                            // case. The R field and the layout id must match
                                                                                                                                                                            // exactly, and the view must be a NumberProgressBar
                                                                                                                                                                            // or a subclass of it.
                                                                                                                                                                            NumberProgressBar progressBarMine = rootView.findViewById(progressBarMineId);

                                                                                                                                                                            if (progressBarMine == null) {
                                                                                                                                                                                String missingId = rootView.getResources().getResourceName(progressBarMineId);
                                                                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                            } else {

                                                                                                                                                                                // No lookup is needed here: the root itself is the
                                                                                                                                                                                // scroll view. This cast throws ClassCastException
                                                                                                                                                                                // if the root is not a ScrollView, and it runs only
                                                                                                                                                                                // after every earlier child was found.
                                                                                                                                                                                ScrollView scrollViewMine = (ScrollView) rootView;

                                                                                                                                                                                int aboutAppTextId = R.id.tv_about_app;

                                                                                                                                                                                // Text views begin here. Each is typed as TextView,
                                                                                                                                                                                // so any subclass of TextView declared in the layout
                                                                                                                                                                                // passes the cast.
                                                                                                                                                                                TextView aboutAppText = rootView.findViewById(aboutAppTextId);

                                                                                                                                                                                if (aboutAppText == null) {
                                                                                                                                                                                    String missingId = rootView.getResources().getResourceName(aboutAppTextId);
                                                                                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                } else {
                                                                                                                                                                                    int contactTextId = R.id.tv_contact;
                                                                                                                                                                                    // tv_contact fills contactText. Example: a layout
                                                                                                                                                                                    // with tv_coupon but no tv_contact fails here, and
                                                                                                                                                                                    // tv_coupon is never searched.
                                                                                                                                                                                    TextView contactText = rootView.findViewById(contactTextId);
                                                                                                                                                                                    if (contactText == null) {
                                                                                                                                                                                        String missingId =
                                                                                                                                                                                                rootView.getResources().getResourceName(contactTextId);
                                                                                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                    } else {
                                                                                                                                                                                        int couponTextId = R.id.tv_coupon;

                                                                                                                                                                                        // tv_coupon fills couponText. Its failure message
                                                                                                                                                                                        // ends with id/tv_coupon, which tells it apart from
                                                                                                                                                                                        // the constraint_coupon_tab and iv_coupon failures.
                                                                                                                                                                                        TextView couponText = rootView.findViewById(couponTextId);

                                                                                                                                                                                        if (couponText == null) {
                                                                                                                                                                                            String missingId = rootView.getResources().getResourceName(couponTextId);
                                                                                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                        } else {

                                                                                                                                                                                            int exclusiveSpaceTextId = R.id.tv_exclusive_space;

                                                                                                                                                                                            // tv_exclusive_space fills exclusiveSpaceText and
                                                                                                                                                                                            // completes the exclusive space group, whose icon
                                                                                                                                                                                            // was checked earlier.
                                                                                                                                                                                            TextView exclusiveSpaceText = rootView.findViewById(exclusiveSpaceTextId);

                                                                                                                                                                                            if (exclusiveSpaceText == null) {
                                                                                                                                                                                                String missingId = rootView.getResources().getResourceName(exclusiveSpaceTextId);
                                                                                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                            } else {

                                                                                                                                                                                                int messageTextId = R.id.tv_message;

                                                                                                                                                                                                // tv_message fills messageText. By now its container
                                                                                                                                                                                                // and icon have both been found.
                                                                                                                                                                                                TextView messageText = rootView.findViewById(messageTextId);

                                                                                                                                                                                                if (messageText == null) {
                                                                                                                                                                                                    String missingId = rootView.getResources().getResourceName(messageTextId);
                                                                                                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                } else {
                                                                                                                                                                                                    int mineNameTextId = R.id.tv_mine_name;
                                                                                                                                                                                                    // tv_mine_name fills mineNameText. Its enclosing
                                                                                                                                                                                                    // ll_mine_name has already been confirmed.
                                                                                                                                                                                                    TextView mineNameText = rootView.findViewById(mineNameTextId);
                                                                                                                                                                                                    if (mineNameText == null) {
                                                                                                                                                                                                        String missingId = rootView.getResources().getResourceName(mineNameTextId);
                                                                                                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                    } else {
                                                                                                                                                                                                        int openSuperVipTextId = R.id.tv_open_super_vip;

                                                                                                                                                                                                        // tv_open_super_vip comes first in the super VIP
                                                                                                                                                                                                        // pair. If it is missing, the description label is
                                                                                                                                                                                                        // never checked.
                                                                                                                                                                                                        TextView openSuperVipText = rootView.findViewById(openSuperVipTextId);

                                                                                                                                                                                                        if (openSuperVipText == null) {
                                                                                                                                                                                                            String missingId = rootView.getResources().getResourceName(openSuperVipTextId);
                                                                                                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                        } else {
                                                                                                                                                                                                            int openSuperVipDescriptionTextId = R.id.tv_open_super_vip_description;
                                                                                                                                                                                                            // The description label fills
                                                                                                                                                                                                            // openSuperVipDescriptionText. It is reached only
                                                                                                                                                                                                            // after tv_open_super_vip resolved.
                                                                                                                                                                                                            TextView openSuperVipDescriptionText = rootView.findViewById(openSuperVipDescriptionTextId);
                                                                                                                                                                                                            if (openSuperVipDescriptionText == null) {
                                                                                                                                                                                                                String missingId =
                                                                                                                                                                                                                        rootView.getResources().getResourceName(openSuperVipDescriptionTextId);
                                                                                                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                            } else {
                                                                                                                                                                                                                int openVipNowTextId = R.id.tv_open_vip_now;
                                                                                                                                                                                                                // tv_open_vip_now fills openVipNowText. Its
                                                                                                                                                                                                                // container cl_open_vip_now was the third lookup in
                                                                                                                                                                                                                // the chain.
                                                                                                                                                                                                                TextView openVipNowText = rootView.findViewById(openVipNowTextId);
                                                                                                                                                                                                                if (openVipNowText == null) {
                                                                                                                                                                                                                    String missingId = rootView.getResources().getResourceName(openVipNowTextId);
                                                                                                                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                } else {
                                                                                                                                                                                                                    int productEdrawmindOnlineTextId = R.id.tv_product_edrawmind_online;
                                                                                                                                                                                                                    // The first of the two product labels. Its id ends
                                                                                                                                                                                                                    // in _online, and it fills the field of the same
                                                                                                                                                                                                                    // suffix.
                                                                                                                                                                                                                    TextView productEdrawmindOnlineText = rootView.findViewById(productEdrawmindOnlineTextId);
                                                                                                                                                                                                                    if (productEdrawmindOnlineText == null) {
                                                                                                                                                                                                                        String missingId = rootView.getResources().getResourceName(productEdrawmindOnlineTextId);
                                                                                                                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                    } else {
                                                                                                                                                                                                                        int productEdrawmindPcTextId = R.id.tv_product_edrawmind_pc;
                                                                                                                                                                                                                        // The second product label, with an id ending in
                                                                                                                                                                                                                        // _pc. It is checked only when the _online label
                                                                                                                                                                                                                        // exists.
                                                                                                                                                                                                                        TextView productEdrawmindPcText = rootView.findViewById(productEdrawmindPcTextId);
                                                                                                                                                                                                                        if (productEdrawmindPcText == null) {
                                                                                                                                                                                                                            String missingId = rootView.getResources().getResourceName(productEdrawmindPcTextId);
                                                                                                                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                        } else {
                                                                                                                                                                                                                            int redeemTextId = R.id.tv_redeem;

                                                                                                                                                                                                                            // tv_redeem fills redeemText and completes the
                                                                                                                                                                                                                            // redeem group of container, icon and label.
                                                                                                                                                                                                                            TextView redeemText = rootView.findViewById(redeemTextId);

                                                                                                                                                                                                                            if (redeemText == null) {
                                                                                                                                                                                                                                String missingId = rootView.getResources().getResourceName(redeemTextId);
                                                                                                                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                            } else {

                                                                                                                                                                                                                                int settingTextId = R.id.tv_setting;

                                                                                                                                                                                                                                // tv_setting fills settingText and completes the
                                                                                                                                                                                                                                // settings group.
                                                                                                                                                                                                                                TextView settingText = rootView.findViewById(settingTextId);

                                                                                                                                                                                                                                if (settingText == null) {
                                                                                                                                                                                                                                    String missingId = rootView.getResources().getResourceName(settingTextId);
                                                                                                                                                                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                                } else {

                                                                                                                                                                                                                                    int spaceNumTextId = R.id.tv_space_num;

                                                                                                                                                                                                                                    // tv_space_num is checked before tv_space_title. If
                                                                                                                                                                                                                                    // both are missing, the message names tv_space_num.
                                                                                                                                                                                                                                    TextView spaceNumText = rootView.findViewById(spaceNumTextId);

                                                                                                                                                                                                                                    if (spaceNumText == null) {
                                                                                                                                                                                                                                        String missingId = rootView.getResources().getResourceName(spaceNumTextId);
                                                                                                                                                                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                                    } else {
                                                                                                                                                                                                                                        int spaceTitleTextId = R.id.tv_space_title;
                                                                                                                                                                                                                                        // tv_space_title fills spaceTitleText. It is the
                                                                                                                                                                                                                                        // second-to-last check in the chain.
                                                                                                                                                                                                                                        TextView spaceTitleText = rootView.findViewById(spaceTitleTextId);
                                                                                                                                                                                                                                        if (spaceTitleText == null) {
                                                                                                                                                                                                                                            String missingId =
                                                                                                                                                                                                                                                    rootView.getResources().getResourceName(spaceTitleTextId);
                                                                                                                                                                                                                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                                        } else {
                                                                                                                                                                                                                                            int taskTextId = R.id.tv_task;
                                                                                                                                                                                                                                            // tv_task is the final lookup. A layout missing only
                                                                                                                                                                                                                                            // this id still fails here, after every other view
                                                                                                                                                                                                                                            // has been resolved.
                                                                                                                                                                                                                                            TextView taskText = rootView.findViewById(taskTextId);
                                                                                                                                                                                                                                            if (taskText == null) {
                                                                                                                                                                                                                                                String missingId =
                                                                                                                                                                                                                                                        rootView.getResources().getResourceName(taskTextId);
                                                                                                                                                                                                                                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                                                                                                                                                                                                                            } else {
                                                                                                                                                                                                                                                // Reached only when every lookup succeeded, so all
                                                                                                                                                                                                                                                // arguments are non-null. The root is cast to
                                                                                                                                                                                                                                                // ScrollView again, which cannot fail after the
                                                                                                                                                                                                                                                // earlier cast of the same object.
                                                                                                                                                                                                                                                return new MineFragmentBinding2((ScrollView) rootView, cardMember, cardSpace, clOpenVipNow, aboutLayout, contactLayout, couponTabLayout, messageTabLayout, mineMemberLayout, mineMaxLayout, minePcLayout, mineWebLayout, openVipLayout, redeemTabLayout, settingLayout, constraintSpace, taskTabLayout, beginVipDescGuideline, beginVipTitleGuideline, beginVipTitleHorizontalGuideline, cloudSpaceLeftGuideline, cloudSpaceRightGuideline, endVipDescGuideline, endVipTitleGuideline, leftPaddingGuideline, rightPaddingGuideline, aboutIcon, checkInIcon, clearCacheIcon, couponIcon, exclusiveSpaceIcon, messageIcon, mineMaxIcon, minePcIcon, mineWebIcon, redeemIcon, settingIcon, spaceVipIcon, taskIcon, unlockBgIcon, userSelectionLayout, mineNameLayout, progressBarMine, scrollViewMine, aboutAppText, contactText, couponText, exclusiveSpaceText, messageText, mineNameText, openSuperVipText, openSuperVipDescriptionText, openVipNowText, productEdrawmindOnlineText, productEdrawmindPcText, redeemText, settingText, spaceNumText, spaceTitleText, taskText);
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
