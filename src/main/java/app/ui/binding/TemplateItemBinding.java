/*
 * Binds one template list item. inflate builds the item layout and passes the root to bind. bind
 * looks up each required child by id, checking each result before the next lookup, and hands them
 * to the constructor that fills the public fields. The first missing child ends the chain and is
 * reported by resource name in a NullPointerException, so a returned binding holds no null views.
 * The root is cast to ConstraintLayout right after the first lookup succeeds.
 */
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
 * All fields are final and assigned once, so a binding stays tied to the view tree it was built
 * from and a different inflated item needs its own bind.
 */
public final class TemplateItemBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout contentRoot;
    public final AppCompatImageView opeFilterBg;
    public final AppCompatImageView iconCollectNum;
    /**
     * Typed as the custom EDCircleImageView, so the view under iv_template_item_head must be that
     * class or a subclass for the assignment in bind to succeed.
     */
    public final EDCircleImageView itemHead;
    public final AppCompatImageView itemThumbnail;
    public final AppCompatImageView thumbnailBgColor;
    public final AppCompatImageView vipIcon;
    public final AutoNewLineLinearLayout tagsLayout;
    
    /**
     * mineAvatar and mineDescription are plain TextView while mineName is AppCompatTextView, so
     * the view under tv_mine_name must be assignable to AppCompatTextView or bind throws
     * ClassCastException there.
     */
    public final TextView mineAvatar;
    public final TextView mineDescription;
    public final AppCompatTextView mineName;
    public final TextView browseNumText;
    public final TextView collectNumText;
    public final TextView pageSizeText;
    public final TextView priceText;
    public final TextView titleText;

    /**
     * bind passes the same root object for rootView and contentRoot, so both fields refer to
     * the item's root. Values are stored as given with no null checks.
     */
    public TemplateItemBinding(ConstraintLayout rootView, CardView cardThumbnail, ConstraintLayout contentRoot, ConstraintLayout constraintThumbnail, AppCompatImageView opeFilterBg, AppCompatImageView ivTemplateItemBrowseNum, AppCompatImageView iconCollectNum, EDCircleImageView itemHead, AppCompatImageView itemThumbnail, AppCompatImageView thumbnailBgColor, AppCompatImageView vipIcon, AutoNewLineLinearLayout tagsLayout, TextView mineAvatar, TextView mineDescription, AppCompatTextView mineName, TextView browseNumText, TextView collectNumText, TextView pageSizeText, TextView priceText, TextView titleText) {
        // Argument order must follow the signature exactly. Many neighbouring parameters share the
        // AppCompatImageView or TextView type, so a swap would compile without error and bind the
        // wrong view to a field.
        this.rootView = rootView;

        this.contentRoot = contentRoot;
        this.opeFilterBg = opeFilterBg;
        this.iconCollectNum = iconCollectNum;
        this.itemHead = itemHead;
        this.itemThumbnail = itemThumbnail;
        this.thumbnailBgColor = thumbnailBgColor;
        this.vipIcon = vipIcon;
        this.tagsLayout = tagsLayout;
        this.mineAvatar = mineAvatar;
        this.mineDescription = mineDescription;
        this.mineName = mineName;
        this.browseNumText = browseNumText;
        this.collectNumText = collectNumText;
        this.pageSizeText = pageSizeText;
        this.priceText = priceText;
        this.titleText = titleText;
    }

    /**
     * Returns the root cast in bind, which after inflate is the inflated item view itself.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Each lookup is nested in the previous null check, and id is reassigned before every
     * findViewById, so a failing check falls through with the missing view's id still in id. The
     * typed locals take findViewById's generic result. A view of an incompatible class under one
     * of these ids therefore throws ClassCastException at that line instead of being reported as
     * missing.
     */
    public static TemplateItemBinding bind(View view) {
        int id;
        id = R.id.card_thumbnail;
        CardView cardThumbnail = view.findViewById(id);
        if (cardThumbnail != null) {
            // The cast sits after the card_thumbnail check. A root lacking that child reports the
            // missing id even if the root is not a ConstraintLayout; a root of another type that
            // does have the child fails here with ClassCastException.
            ConstraintLayout contentRoot = (ConstraintLayout) view;
            id = R.id.constraint_thumbnail;
            ConstraintLayout constraintThumbnail = view.findViewById(id);
            if (constraintThumbnail != null) {
                id = R.id.iv_ope_filter_bg;
                AppCompatImageView opeFilterBg = view.findViewById(id);
                if (opeFilterBg != null) {
                    id = R.id.iv_template_item_browse_num;
                    AppCompatImageView ivTemplateItemBrowseNum = view.findViewById(id);
                    if (ivTemplateItemBrowseNum != null) {
                        id = R.id.iv_template_item_collect_num;
                        AppCompatImageView iconCollectNum = view.findViewById(id);
                        if (iconCollectNum != null) {
                            id = R.id.iv_template_item_head;
                            EDCircleImageView itemHead = view.findViewById(id);
                            if (itemHead != null) {
                                id = R.id.iv_template_item_thumbnail;
                                AppCompatImageView itemThumbnail = view.findViewById(id);
                                if (itemThumbnail != null) {
                                    id = R.id.iv_template_item_thumbnail_bgcolor;
                                    AppCompatImageView thumbnailBgColor = view.findViewById(id);
                                    if (thumbnailBgColor != null) {
                                        id = R.id.iv_template_vip;
                                        AppCompatImageView vipIcon = view.findViewById(id);
                                        if (vipIcon != null) {
                                            id = R.id.ll_template_tags;
                                            AutoNewLineLinearLayout tagsLayout = view.findViewById(id);
                                            if (tagsLayout != null) {
                                                id = R.id.tv_mine_avatar;
                                                TextView mineAvatar = view.findViewById(id);
                                                if (mineAvatar != null) {
                                                    id = R.id.tv_mine_description;
                                                    TextView mineDescription = view.findViewById(id);
                                                    if (mineDescription != null) {
                                                        id = R.id.tv_mine_name;
                                                        AppCompatTextView mineName = view.findViewById(id);
                                                        if (mineName != null) {
                                                            id = R.id.tv_template_item_browse_num;
                                                            TextView browseNumText = view.findViewById(id);
                                                            if (browseNumText != null) {
                                                                id = R.id.tv_template_item_collect_num;
                                                                TextView collectNumText = view.findViewById(id);
                                                                if (collectNumText != null) {
                                                                    id = R.id.tv_template_item_page_size;
                                                                    TextView pageSizeText = view.findViewById(id);
                                                                    if (pageSizeText != null) {
                                                                        id = R.id.tv_template_item_price;
                                                                        TextView priceText = view.findViewById(id);
                                                                        if (priceText != null) {
                                                                            id = R.id.tv_template_item_title;
                                                                            TextView titleText = view.findViewById(id);
                                                                            if (titleText != null) {
                                                                                // contentRoot is passed twice, filling both
                                                                                // rootView and contentRoot with the same root.
                                                                                return new TemplateItemBinding(contentRoot, cardThumbnail, contentRoot, constraintThumbnail, opeFilterBg, ivTemplateItemBrowseNum, iconCollectNum, itemHead, itemThumbnail, thumbnailBgColor, vipIcon,
                                                                                        tagsLayout, mineAvatar, mineDescription, mineName, browseNumText, collectNumText, pageSizeText, priceText, titleText);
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
        // For example, with every child present except tv_template_item_price, id still holds
        // R.id.tv_template_item_price here and the message ends with id/tv_template_item_price.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TemplateItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                              boolean attachToParent) {
        // Passing false keeps the returned view as the item root and lets a non-null viewGroup
        // supply its layout params. The item is attached below only when asked. bind runs after
        // that, so a missing child throws with the item already in the parent.
        View inflate = layoutInflater.inflate(R.layout.item_template, viewGroup, false);
        // With attachToParent true and a null viewGroup, the addView call fails with
        // NullPointerException before bind runs.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
