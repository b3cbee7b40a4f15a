/*
 * Binds the publish content form, a ConstraintLayout tree from fragment_publish_content, to typed
 * fields for its four EditTexts, two clear icons, tag layout, six TextViews and two nested
 * ConstraintLayouts. inflate creates the tree and passes its root to bind, which resolves sixteen
 * children by id in a fixed order and throws NullPointerException naming the first one missing.
 * Every child found is kept, and the root itself is stored twice, as rootLayout and as
 * constraintRoot. Unlike HomePageBinding2 there is no single-argument inflate, so callers always
 * state a parent and whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.AutoNewLineLinearLayout;
import com.melnoro.mindmasterg.R;

public final class PublishContentBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout constraintPayUse;

  @NonNull
  public final ConstraintLayout constraintPrice;

  /**
   * Same object as rootLayout: bind casts the root once mid-lookup and once when constructing, so
   * both fields refer to one view.
   */
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final EditText etPrice;

  @NonNull
  public final EditText etPublishDescription;

  @NonNull
  public final EditText etPublishTag;

  @NonNull
  public final EditText etPublishTitle;

  @NonNull
  public final AppCompatImageView ivClearDescription;

  @NonNull
  public final AppCompatImageView ivClearTitle;

  /**
   * Custom AutoNewLineLinearLayout; the view under ll_publish_tags must be that class or a
   * subclass, or bind's assignment throws ClassCastException.
   */
  @NonNull
  public final AutoNewLineLinearLayout llPublishTags;

  @NonNull
  public final TextView tvBanUse;

  @NonNull
  public final TextView tvFreeUse;

  @NonNull
  public final TextView tvMemberUse;

  @NonNull
  public final TextView tvPayUse;

  @NonNull
  public final TextView tvPayYuan;

  @NonNull
  public final TextView tvPublishAddTag;

  /**
   * Plain View type, so any view class under view_publish_tag passes bind's check.
   */
  @NonNull
  public final View viewPublishTag;

  /**
   * Every parameter is stored; bind supplies the same root for rootLayout and constraintRoot.
   */
  public PublishContentBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout constraintPayUse, @NonNull ConstraintLayout constraintPrice,
      @NonNull ConstraintLayout constraintRoot, @NonNull EditText etPrice,
      @NonNull EditText etPublishDescription, @NonNull EditText etPublishTag,
      @NonNull EditText etPublishTitle, @NonNull AppCompatImageView ivClearDescription,
      @NonNull AppCompatImageView ivClearTitle,
      @NonNull AutoNewLineLinearLayout llPublishTags, @NonNull TextView tvBanUse,
      @NonNull TextView tvFreeUse, @NonNull TextView tvMemberUse, @NonNull TextView tvPayUse,
      @NonNull TextView tvPayYuan, @NonNull TextView tvPublishAddTag,
      @NonNull View viewPublishTag) {
    this.rootLayout = rootLayout;
    this.constraintPayUse = constraintPayUse;
    this.constraintPrice = constraintPrice;
    this.constraintRoot = constraintRoot;
    this.etPrice = etPrice;
    this.etPublishDescription = etPublishDescription;
    this.etPublishTag = etPublishTag;
    this.etPublishTitle = etPublishTitle;
    this.ivClearDescription = ivClearDescription;
    this.ivClearTitle = ivClearTitle;
    this.llPublishTags = llPublishTags;
    this.tvBanUse = tvBanUse;
    this.tvFreeUse = tvFreeUse;
    this.tvMemberUse = tvMemberUse;
    this.tvPayUse = tvPayUse;
    this.tvPayYuan = tvPayYuan;
    this.tvPublishAddTag = tvPublishAddTag;
    this.viewPublishTag = viewPublishTag;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PublishContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the form's root instead of parent; parent,
    // when non-null, still provides the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_publish_content, parent, false);
    // attachToParent true with a null parent fails at addView, so a parent is required whenever
    // attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublishContentBinding bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out with its id for the error message.
    missingId: {
      // id is reassigned before each lookup so a break leaves it holding the id that was not
      // found. Lookups stop at the first miss: with et_price and tv_pay_yuan both absent, only
      // et_price is reported.
      id = R.id.constraint_pay_use;
      ConstraintLayout constraintPayUse = rootView.findViewById(id);
      if (constraintPayUse == null) {
        break missingId;
      }

      id = R.id.constraint_price;
      ConstraintLayout constraintPrice = rootView.findViewById(id);
      if (constraintPrice == null) {
        break missingId;
      }

      // The root cast sits between the lookups of constraint_pay_use and constraint_price and the
      // EditText lookups: a root of the wrong class passes those first two checks and then throws
      // ClassCastException here, before et_price is ever looked up.
      ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

      id = R.id.et_price;
      EditText etPrice = rootView.findViewById(id);
      if (etPrice == null) {
        break missingId;
      }

      id = R.id.et_publish_description;
      EditText etPublishDescription = rootView.findViewById(id);
      if (etPublishDescription == null) {
        break missingId;
      }

      id = R.id.et_publish_tag;
      EditText etPublishTag = rootView.findViewById(id);
      if (etPublishTag == null) {
        break missingId;
      }

      id = R.id.et_publish_title;
      EditText etPublishTitle = rootView.findViewById(id);
      if (etPublishTitle == null) {
        break missingId;
      }

      id = R.id.iv_clear_description;
      AppCompatImageView ivClearDescription = rootView.findViewById(id);
      if (ivClearDescription == null) {
        break missingId;
      }

      id = R.id.iv_clear_title;
      AppCompatImageView ivClearTitle = rootView.findViewById(id);
      if (ivClearTitle == null) {
        break missingId;
      }

      id = R.id.ll_publish_tags;
      AutoNewLineLinearLayout llPublishTags = rootView.findViewById(id);
      if (llPublishTags == null) {
        break missingId;
      }

      id = R.id.tv_ban_use;
      TextView tvBanUse = rootView.findViewById(id);
      if (tvBanUse == null) {
        break missingId;
      }

      id = R.id.tv_free_use;
      TextView tvFreeUse = rootView.findViewById(id);
      if (tvFreeUse == null) {
        break missingId;
      }

      id = R.id.tv_member_use;
      TextView tvMemberUse = rootView.findViewById(id);
      if (tvMemberUse == null) {
        break missingId;
      }

      id = R.id.tv_pay_use;
      TextView tvPayUse = rootView.findViewById(id);
      if (tvPayUse == null) {
        break missingId;
      }

      id = R.id.tv_pay_yuan;
      TextView tvPayYuan = rootView.findViewById(id);
      if (tvPayYuan == null) {
        break missingId;
      }

      id = R.id.tv_publish_add_tag;
      TextView tvPublishAddTag = rootView.findViewById(id);
      if (tvPublishAddTag == null) {
        break missingId;
      }

      id = R.id.view_publish_tag;
      View viewPublishTag = rootView.findViewById(id);
      if (viewPublishTag == null) {
        break missingId;
      }

      // Casting the root again yields the same object already held in constraintRoot.
      return new PublishContentBinding((ConstraintLayout) rootView, constraintPayUse,
          constraintPrice, constraintRoot, etPrice, etPublishDescription, etPublishTag,
          etPublishTitle, ivClearDescription, ivClearTitle, llPublishTags, tvBanUse, tvFreeUse,
          tvMemberUse, tvPayUse, tvPayYuan, tvPublishAddTag, viewPublishTag);
    }
    // Only reached through a break; the resource entry name makes the message readable, as in the
    // prefix followed by a package:id/et_price style name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
