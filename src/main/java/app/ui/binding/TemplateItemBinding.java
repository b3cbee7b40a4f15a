package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.AutoNewLineLinearLayout;
import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmasterg.R;

/**
 * Holds direct references to the views of one template item so they are looked up once per item
 * view, not on every use.
 */
public final class TemplateItemBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout rootConstraint;
    public final AppCompatImageView ivOpeFilterBg;
    public final AppCompatImageView ivTemplateItemCollectNum;
    public final EDCircleImageView ivTemplateItemHead;
    public final AppCompatImageView ivTemplateItemThumbnail;
    public final AppCompatImageView ivTemplateItemThumbnailBgcolor;
    public final AppCompatImageView ivTemplateVip;
    public final AutoNewLineLinearLayout llTemplateTags;
    
    public final TextView tvMineAvatar;
    public final TextView tvMineDescription;
    public final AppCompatTextView tvMineName;
    public final TextView tvTemplateItemBrowseNum;
    public final TextView tvTemplateItemCollectNum;
    public final TextView tvTemplateItemPageSize;
    public final TextView tvTemplateItemPrice;
    public final TextView tvTemplateItemTitle;

    /**
     * bind passes the same root object for rootView and rootConstraint, so both fields refer to
     * the item's root. Values are stored as given with no null checks.
     */
    public TemplateItemBinding(ConstraintLayout rootView, CardView cardThumbnail, ConstraintLayout rootConstraint, ConstraintLayout constraintThumbnail, AppCompatImageView ivOpeFilterBg, AppCompatImageView ivTemplateItemBrowseNum, AppCompatImageView ivTemplateItemCollectNum, EDCircleImageView ivTemplateItemHead, AppCompatImageView ivTemplateItemThumbnail, AppCompatImageView ivTemplateItemThumbnailBgcolor, AppCompatImageView ivTemplateVip, AutoNewLineLinearLayout llTemplateTags, TextView tvMineAvatar, TextView tvMineDescription, AppCompatTextView tvMineName, TextView tvTemplateItemBrowseNum, TextView tvTemplateItemCollectNum, TextView tvTemplateItemPageSize, TextView tvTemplateItemPrice, TextView tvTemplateItemTitle) {
        this.rootView = rootView;

        this.rootConstraint = rootConstraint;
        this.ivOpeFilterBg = ivOpeFilterBg;
        this.ivTemplateItemCollectNum = ivTemplateItemCollectNum;
        this.ivTemplateItemHead = ivTemplateItemHead;
        this.ivTemplateItemThumbnail = ivTemplateItemThumbnail;
        this.ivTemplateItemThumbnailBgcolor = ivTemplateItemThumbnailBgcolor;
        this.ivTemplateVip = ivTemplateVip;
        this.llTemplateTags = llTemplateTags;
        this.tvMineAvatar = tvMineAvatar;
        this.tvMineDescription = tvMineDescription;
        this.tvMineName = tvMineName;
        this.tvTemplateItemBrowseNum = tvTemplateItemBrowseNum;
        this.tvTemplateItemCollectNum = tvTemplateItemCollectNum;
        this.tvTemplateItemPageSize = tvTemplateItemPageSize;
        this.tvTemplateItemPrice = tvTemplateItemPrice;
        this.tvTemplateItemTitle = tvTemplateItemTitle;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Checks 18 IDs in the order shown and stops at the first null result. The exception then
     * names that ID, and later IDs are never checked.
     */
    public static TemplateItemBinding bind(View view) {
        // Reassigned before each lookup so the message below can name the view that was not found.
        int id;
        id = R.id.card_thumbnail;
        CardView cardThumbnail = view.findViewById(id);
        if (cardThumbnail != null) {
            // The root is never looked up by ID, only cast. The cast runs after card_thumbnail is
            // found and before every other lookup. A root that is not a ConstraintLayout therefore
            // throws ClassCastException ahead of any later missing-view error.
            ConstraintLayout rootConstraint = (ConstraintLayout) view;
            id = R.id.constraint_thumbnail;
            ConstraintLayout constraintThumbnail = view.findViewById(id);
            if (constraintThumbnail != null) {
                id = R.id.iv_ope_filter_bg;
                AppCompatImageView ivOpeFilterBg = view.findViewById(id);
                if (ivOpeFilterBg != null) {
                    id = R.id.iv_template_item_browse_num;
                    AppCompatImageView ivTemplateItemBrowseNum = view.findViewById(id);
                    if (ivTemplateItemBrowseNum != null) {
                        id = R.id.iv_template_item_collect_num;
                        AppCompatImageView ivTemplateItemCollectNum = view.findViewById(id);
                        if (ivTemplateItemCollectNum != null) {
                            id = R.id.iv_template_item_head;
                            // The declared type is applied on assignment. A view with this ID that
                            // is not an EDCircleImageView throws ClassCastException here instead
                            // of reaching the null check.
                            EDCircleImageView ivTemplateItemHead = view.findViewById(id);
                            if (ivTemplateItemHead != null) {
                                id = R.id.iv_template_item_thumbnail;
                                AppCompatImageView ivTemplateItemThumbnail = view.findViewById(id);
                                if (ivTemplateItemThumbnail != null) {
                                    id = R.id.iv_template_item_thumbnail_bgcolor;
                                    AppCompatImageView ivTemplateItemThumbnailBgcolor = view.findViewById(id);
                                    if (ivTemplateItemThumbnailBgcolor != null) {
                                        id = R.id.iv_template_vip;
                                        AppCompatImageView ivTemplateVip = view.findViewById(id);
                                        if (ivTemplateVip != null) {
                                            id = R.id.ll_template_tags;
                                            AutoNewLineLinearLayout llTemplateTags = view.findViewById(id);
                                            if (llTemplateTags != null) {
                                                id = R.id.tv_mine_avatar;
                                                TextView tvMineAvatar = view.findViewById(id);
                                                if (tvMineAvatar != null) {
                                                    id = R.id.tv_mine_description;
                                                    TextView tvMineDescription = view.findViewById(id);
                                                    if (tvMineDescription != null) {
                                                        id = R.id.tv_mine_name;
                                                        // Unlike the TextView lookups around it, this one
                                                        // requires an AppCompatTextView or a subclass. A
                                                        // plain TextView with this ID throws
                                                        // ClassCastException.
                                                        AppCompatTextView tvMineName = view.findViewById(id);
                                                        if (tvMineName != null) {
                                                            id = R.id.tv_template_item_browse_num;
                                                            TextView tvTemplateItemBrowseNum = view.findViewById(id);
                                                            if (tvTemplateItemBrowseNum != null) {
                                                                id = R.id.tv_template_item_collect_num;
                                                                TextView tvTemplateItemCollectNum = view.findViewById(id);
                                                                if (tvTemplateItemCollectNum != null) {
                                                                    id = R.id.tv_template_item_page_size;
                                                                    TextView tvTemplateItemPageSize = view.findViewById(id);
                                                                    if (tvTemplateItemPageSize != null) {
                                                                        id = R.id.tv_template_item_price;
                                                                        TextView tvTemplateItemPrice = view.findViewById(id);
                                                                        if (tvTemplateItemPrice != null) {
                                                                            id = R.id.tv_template_item_title;
                                                                            TextView tvTemplateItemTitle = view.findViewById(id);
                                                                            if (tvTemplateItemTitle != null) {
                                                                                // rootConstraint is passed twice, filling both
                                                                                // rootView and rootConstraint with the same root.
                                                                                return new TemplateItemBinding(rootConstraint, cardThumbnail, rootConstraint, constraintThumbnail, ivOpeFilterBg, ivTemplateItemBrowseNum, ivTemplateItemCollectNum, ivTemplateItemHead, ivTemplateItemThumbnail, ivTemplateItemThumbnailBgcolor, ivTemplateVip,
                                                                                        llTemplateTags, tvMineAvatar, tvMineDescription, tvMineName, tvTemplateItemBrowseNum, tvTemplateItemCollectNum, tvTemplateItemPageSize, tvTemplateItemPrice, tvTemplateItemTitle);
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
        // id still holds the failed lookup, so the message reads like
        // package:id/tv_template_item_title when only that view is absent.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TemplateItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                              boolean attachToParent) {
        // attachToRoot is false so the returned view is the item root that bind casts. A non-null
        // parent still supplies the layout params.
        View inflate = layoutInflater.inflate(R.layout.item_template, viewGroup, false);
        // When attachToParent is true the parent must be non-null. The view is added before bind
        // runs, so a bind failure leaves it attached.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
