/*
 * Binds the views of one item_template_layout entry under a ConstraintLayout root. They are a
 * thumbnail container, image views of the EDCircleImageView, RoundImageView and AppCompatImageView
 * types, and several text labels. inflate builds the item, optionally attaches it to the parent,
 * and calls bind. bind resolves fifteen ids in a fixed order and returns a binding only when all
 * are found, otherwise throwing with the resource name of the first missing id. Each declared type
 * must match the layout, since findViewById's result is cast on assignment and a mismatch throws
 * ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmaster.view.custom_view.RoundImageView;
import com.melnoro.mindmasterg.R;

public final class TemplateItemBinding2 {
  /**
   * Root of the inflated item, cast by bind only after all fifteen lookups succeed.
   */
  public final ConstraintLayout rootView;

  public final ConstraintLayout constraintThumb;

  public final AppCompatImageView ivTemplateItemBrowseNum;

  public final AppCompatImageView ivTemplateItemCollectNum;

  /**
   * Declared as an EDCircleImageView, so the view with the iv_template_item_head id must be one,
   * or bind fails with ClassCastException.
   */
  public final EDCircleImageView ivTemplateItemHead;

  public final AppCompatImageView ivTemplateItemPageSize;

  public final EDCircleImageView ivTemplateItemThumbnail;

  /**
   * The only RoundImageView here, so the view with this id must be of that type.
   */
  public final RoundImageView ivTemplateItemThumbnailBgcolor;

  public final AppCompatImageView ivTemplateVip;

  public final TextView tvMineAvatar;

  public final TextView tvTemplateItemBrowseNum;

  public final TextView tvTemplateItemCollectNum;

  /**
   * The only label declared as AppCompatTextView rather than TextView; the layout view with this
   * id must be an AppCompatTextView or a subclass.
   */
  public final AppCompatTextView tvTemplateItemName;

  public final TextView tvTemplateItemPageSize;

  public final TextView tvTemplateItemPrice;

  public final TextView tvTemplateItemTitle;
  
  /**
   * Parameters follow bind's lookup order, with the root first and the fifteen resolved views
   * after it.
   */
  public TemplateItemBinding2(ConstraintLayout rootView, ConstraintLayout constraintThumb,
      AppCompatImageView ivTemplateItemBrowseNum, AppCompatImageView ivTemplateItemCollectNum,
      EDCircleImageView ivTemplateItemHead, AppCompatImageView ivTemplateItemPageSize,
      EDCircleImageView ivTemplateItemThumbnail, RoundImageView ivTemplateItemThumbnailBgcolor,
      AppCompatImageView ivTemplateVip, TextView tvMineAvatar, TextView tvTemplateItemBrowseNum,
      TextView tvTemplateItemCollectNum, AppCompatTextView tvTemplateItemName,
      TextView tvTemplateItemPageSize, TextView tvTemplateItemPrice, TextView tvTemplateItemTitle) {
    this.rootView = rootView;
    this.constraintThumb = constraintThumb;
    this.ivTemplateItemBrowseNum = ivTemplateItemBrowseNum;
    this.ivTemplateItemCollectNum = ivTemplateItemCollectNum;
    this.ivTemplateItemHead = ivTemplateItemHead;
    this.ivTemplateItemPageSize = ivTemplateItemPageSize;
    this.ivTemplateItemThumbnail = ivTemplateItemThumbnail;
    this.ivTemplateItemThumbnailBgcolor = ivTemplateItemThumbnailBgcolor;
    this.ivTemplateVip = ivTemplateVip;
    this.tvMineAvatar = tvMineAvatar;
    this.tvTemplateItemBrowseNum = tvTemplateItemBrowseNum;
    this.tvTemplateItemCollectNum = tvTemplateItemCollectNum;
    this.tvTemplateItemName = tvTemplateItemName;
    this.tvTemplateItemPageSize = tvTemplateItemPageSize;
    this.tvTemplateItemPrice = tvTemplateItemPrice;
    this.tvTemplateItemTitle = tvTemplateItemTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TemplateItemBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Building layout params from the parent while deferring the attach to addView keeps them in
    // effect; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_template_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateItemBinding2 bind(View rootView) {
    // A missing view breaks out with its id left in `id`.
    int id;
    missingId: {
      // First in order, so a layout missing constraint_thumb reports it even if other ids are also
      // absent.
      id = R.id.constraint_thumb;
      ConstraintLayout constraintThumb = rootView.findViewById(id);
      if (constraintThumb == null) {
        break missingId;
      }

      // Must exist for bind to succeed, like every other id here.
      id = R.id.iv_template_item_browse_num;
      AppCompatImageView ivTemplateItemBrowseNum = rootView.findViewById(id);
      if (ivTemplateItemBrowseNum == null) {
        break missingId;
      }

      id = R.id.iv_template_item_collect_num;
      AppCompatImageView ivTemplateItemCollectNum = rootView.findViewById(id);
      if (ivTemplateItemCollectNum == null) {
        break missingId;
      }

      // Lookups continue in the order the constructor takes its arguments, so any reported id
      // tells where the chain stopped: here, after both count images were found.
      id = R.id.iv_template_item_head;
      EDCircleImageView ivTemplateItemHead = rootView.findViewById(id);
      if (ivTemplateItemHead == null) {
        break missingId;
      }

      id = R.id.iv_template_item_page_size;
      AppCompatImageView ivTemplateItemPageSize = rootView.findViewById(id);
      if (ivTemplateItemPageSize == null) {
        break missingId;
      }

      id = R.id.iv_template_item_thumbnail;
      // A second EDCircleImageView, so the same type rule applies as for the head image.
      EDCircleImageView ivTemplateItemThumbnail = rootView.findViewById(id);
      if (ivTemplateItemThumbnail == null) {
        break missingId;
      }

      // Found by id like the others, so its lookup does not depend on constraint_thumb having been
      // found first beyond the order of checks.
      id = R.id.iv_template_item_thumbnail_bgcolor;
      RoundImageView ivTemplateItemThumbnailBgcolor = rootView.findViewById(id);
      if (ivTemplateItemThumbnailBgcolor == null) {
        break missingId;
      }

      id = R.id.iv_template_vip;
      AppCompatImageView ivTemplateVip = rootView.findViewById(id);
      if (ivTemplateVip == null) {
        break missingId;
      }

      // Looked up from the item root like every other view, so it needs only a unique id anywhere
      // in the item tree.
      id = R.id.tv_mine_avatar;
      TextView tvMineAvatar = rootView.findViewById(id);
      if (tvMineAvatar == null) {
        break missingId;
      }

      id = R.id.tv_template_item_browse_num;
      TextView tvTemplateItemBrowseNum = rootView.findViewById(id);
      if (tvTemplateItemBrowseNum == null) {
        break missingId;
      }

      id = R.id.tv_template_item_collect_num;
      TextView tvTemplateItemCollectNum = rootView.findViewById(id);
      if (tvTemplateItemCollectNum == null) {
        break missingId;
      }

      id = R.id.tv_template_item_name;
      // A view with this id of plain TextView type, rather than AppCompatTextView, throws
      // ClassCastException here.
      AppCompatTextView tvTemplateItemName = rootView.findViewById(id);
      if (tvTemplateItemName == null) {
        break missingId;
      }

      id = R.id.tv_template_item_page_size;
      TextView tvTemplateItemPageSize = rootView.findViewById(id);
      if (tvTemplateItemPageSize == null) {
        break missingId;
      }

      id = R.id.tv_template_item_price;
      TextView tvTemplateItemPrice = rootView.findViewById(id);
      if (tvTemplateItemPrice == null) {
        break missingId;
      }

      // Last lookup: a missing tv_template_item_title is reported only when the fourteen ids
      // before it were all found.
      id = R.id.tv_template_item_title;
      TextView tvTemplateItemTitle = rootView.findViewById(id);
      if (tvTemplateItemTitle == null) {
        break missingId;
      }

      // The root is cast here last, so a root that is not a ConstraintLayout fails only after
      // every child lookup has succeeded.
      return new TemplateItemBinding2((ConstraintLayout) rootView, constraintThumb,
          ivTemplateItemBrowseNum, ivTemplateItemCollectNum, ivTemplateItemHead,
          ivTemplateItemPageSize, ivTemplateItemThumbnail, ivTemplateItemThumbnailBgcolor,
          ivTemplateVip, tvMineAvatar, tvTemplateItemBrowseNum, tvTemplateItemCollectNum,
          tvTemplateItemName, tvTemplateItemPageSize, tvTemplateItemPrice, tvTemplateItemTitle);
    }
    // If iv_template_vip and tv_template_item_price were both missing, the message names
    // iv_template_vip, the earlier of the two in the check order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
