/*
 * Wraps an inflated list-item layout and resolves each of its child views by id once, keeping them
 * in public final fields so callers skip repeated tree searches. Callers either give inflate a
 * LayoutInflater, which inflates the layout resource and passes the result to bind, or call bind
 * directly on a view already inflated from the same layout. bind looks up fifteen child ids in a
 * fixed order and builds the instance only when every one is found. Otherwise it throws an
 * exception naming the first id that came back null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmaster.view.custom_view.RoundImageView;
import com.melnoro.mindmasterg.R;

public final class ItemTemplateLayoutGlobalBinding {
  /**
   * The layout's top view, narrowed to ConstraintLayout by bind; inflate returns a binding whose
   * rootView is the view it just inflated, and getRootView hands this same object back.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintThumb;

  @NonNull
  public final AppCompatImageView browseNumIcon;

  @NonNull
  public final AppCompatImageView collectNumIcon;

  @NonNull
  public final EDCircleImageView headImage;

  @NonNull
  public final AppCompatImageView pageSizeIcon;

  @NonNull
  public final EDCircleImageView thumbnailImage;

  @NonNull
  public final RoundImageView thumbnailBgColorImage;

  @NonNull
  public final AppCompatImageView vipIcon;

  @NonNull
  public final LinearLayout collectLayout;

  @NonNull
  public final TextView mineAvatarText;

  @NonNull
  public final TextView browseNumText;

  @NonNull
  public final TextView collectNumText;

  @NonNull
  public final AppCompatTextView itemNameText;

  @NonNull
  public final TextView pageSizeText;

  @NonNull
  public final TextView titleText;

  /**
   * Takes every view positionally in field order. Several parameters share a type (four
   * AppCompatImageView, five TextView, two EDCircleImageView), so swapping two of them still
   * compiles, and the argument list in bind has to keep exactly this order.
   */
  public ItemTemplateLayoutGlobalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintThumb, @NonNull AppCompatImageView browseNumIcon,
      @NonNull AppCompatImageView collectNumIcon, @NonNull EDCircleImageView headImage,
      @NonNull AppCompatImageView pageSizeIcon, @NonNull EDCircleImageView thumbnailImage,
      @NonNull RoundImageView thumbnailBgColorImage, @NonNull AppCompatImageView vipIcon,
      @NonNull LinearLayout collectLayout, @NonNull TextView mineAvatarText,
      @NonNull TextView browseNumText, @NonNull TextView collectNumText,
      @NonNull AppCompatTextView itemNameText, @NonNull TextView pageSizeText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.constraintThumb = constraintThumb;
    this.browseNumIcon = browseNumIcon;
    this.collectNumIcon = collectNumIcon;
    this.headImage = headImage;
    this.pageSizeIcon = pageSizeIcon;
    this.thumbnailImage = thumbnailImage;
    this.thumbnailBgColorImage = thumbnailBgColorImage;
    this.vipIcon = vipIcon;
    this.collectLayout = collectLayout;
    this.mineAvatarText = mineAvatarText;
    this.browseNumText = browseNumText;
    this.collectNumText = collectNumText;
    this.itemNameText = itemNameText;
    this.pageSizeText = pageSizeText;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateLayoutGlobalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted, because LayoutInflater
    // returns the parent rather than the inflated view when it attaches, and bind needs the
    // layout's own top view.
    View root = inflater.inflate(R.layout.item_template_layout_global, parent, false);
    // A true attachToParent with a null parent fails on the addView call below, so a caller that
    // asks to attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateLayoutGlobalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each lookup first stores its id in id; a break jumps past the return to the error path,
    // where id still holds the one that failed.
    missingId: {
      id = R.id.constraint_thumb;
      // findViewById searches rootView and its descendants. The cast throws ClassCastException if
      // a view with this id is another widget class, a different failure from the missing-view
      // path.
      ConstraintLayout constraintThumb = (ConstraintLayout) rootView.findViewById(id);
      if (constraintThumb == null) {
        break missingId;
      }

      id = R.id.iv_template_item_browse_num;
      AppCompatImageView browseNumIcon = (AppCompatImageView) rootView.findViewById(id);
      if (browseNumIcon == null) {
        break missingId;
      }

      id = R.id.iv_template_item_collect_num;
      AppCompatImageView collectNumIcon = (AppCompatImageView) rootView.findViewById(id);
      if (collectNumIcon == null) {
        break missingId;
      }

      id = R.id.iv_template_item_head;
      EDCircleImageView headImage = (EDCircleImageView) rootView.findViewById(id);
      if (headImage == null) {
        break missingId;
      }

      id = R.id.iv_template_item_page_size;
      AppCompatImageView pageSizeIcon = (AppCompatImageView) rootView.findViewById(id);
      if (pageSizeIcon == null) {
        break missingId;
      }

      id = R.id.iv_template_item_thumbnail;
      EDCircleImageView thumbnailImage = (EDCircleImageView) rootView.findViewById(id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.iv_template_item_thumbnail_bgcolor;
      RoundImageView thumbnailBgColorImage = (RoundImageView) rootView.findViewById(id);
      if (thumbnailBgColorImage == null) {
        break missingId;
      }

      id = R.id.iv_template_vip;
      AppCompatImageView vipIcon = (AppCompatImageView) rootView.findViewById(id);
      if (vipIcon == null) {
        break missingId;
      }

      id = R.id.linear_collect;
      LinearLayout collectLayout = (LinearLayout) rootView.findViewById(id);
      if (collectLayout == null) {
        break missingId;
      }

      id = R.id.tv_mine_avatar;
      TextView mineAvatarText = (TextView) rootView.findViewById(id);
      if (mineAvatarText == null) {
        break missingId;
      }

      id = R.id.tv_template_item_browse_num;
      TextView browseNumText = (TextView) rootView.findViewById(id);
      if (browseNumText == null) {
        break missingId;
      }

      id = R.id.tv_template_item_collect_num;
      TextView collectNumText = (TextView) rootView.findViewById(id);
      if (collectNumText == null) {
        break missingId;
      }

      id = R.id.tv_template_item_name;
      AppCompatTextView itemNameText = (AppCompatTextView) rootView.findViewById(id);
      if (itemNameText == null) {
        break missingId;
      }

      id = R.id.tv_template_item_page_size;
      TextView pageSizeText = (TextView) rootView.findViewById(id);
      if (pageSizeText == null) {
        break missingId;
      }

      id = R.id.tv_template_item_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all fifteen lookups succeed, so a
      // root of another type surfaces as a ClassCastException rather than the missing-view
      // message.
      return new ItemTemplateLayoutGlobalBinding((ConstraintLayout) rootView, constraintThumb,
          browseNumIcon, collectNumIcon, headImage, pageSizeIcon, thumbnailImage,
          thumbnailBgColorImage, vipIcon, collectLayout, mineAvatarText, browseNumText,
          collectNumText, itemNameText, pageSizeText, titleText);
    }
    // Lookups run in alphabetical order of id name. If iv_template_vip and tv_template_item_title
    // are both absent, the block stops at iv_template_vip first, and getResourceName turns that
    // number into its full name ending in id/iv_template_vip.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, with the resolved resource name appended to a fixed
    // prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
