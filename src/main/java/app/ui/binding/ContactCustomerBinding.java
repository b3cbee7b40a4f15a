/*
 * Wraps the views of the contact-customer dialog layout in typed final fields so callers reach
 * them without repeated lookups. inflate builds the view tree from the layout, optionally adds it
 * to a parent, and hands the root to bind. bind looks up each required child by id in a fixed
 * order and either builds the binding or throws, naming the first id it could not find. The object
 * holds nothing but these references and cannot change once built.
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

import com.melnoro.mindmasterg.R;

/** Viewbinding for {@code R.layout.dialog_contact_customer}. */
public final class ContactCustomerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself into this field instead of looking up a
   * child.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView closeImage;

  @NonNull
  public final AppCompatImageView qrcodeImage;

  @NonNull
  public final TextView iknowText;

  @NonNull
  public final TextView contactTipText;

  @NonNull
  public final TextView viewTemplateTipText;

  @NonNull
  public final TextView titleText;

  /**
   * Keeps only the parameters that have a matching field; cardBg and constraintMemberBg are taken
   * but not kept.
   */
  public ContactCustomerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardBg, @NonNull ConstraintLayout constraintMemberBg,
      @NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView closeImage,
      @NonNull AppCompatImageView qrcodeImage, @NonNull TextView iknowText,
      @NonNull TextView contactTipText, @NonNull TextView viewTemplateTipText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.closeImage = closeImage;
    this.qrcodeImage = qrcodeImage;
    this.iknowText = iknowText;
    this.contactTipText = contactTipText;
    this.viewTemplateTipText = viewTemplateTipText;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout params; the explicit
    // addView below does the attaching and needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_contact_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactCustomerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step stores its id in id before testing, so a break leaves id naming exactly the view
    // that failed; reordering the steps changes which id is reported when several are absent.
    missingId: {
      id = R.id.card_bg;
      CardView cardBg = rootView.findViewById(id);
      if (cardBg == null) {
        break missingId;
      }

      id = R.id.constraint_member_bg;
      ConstraintLayout constraintMemberBg = rootView.findViewById(id);
      if (constraintMemberBg == null) {
        break missingId;
      }

      // This cast throws ClassCastException, not the missing-view error, if the root is not a
      // ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.iv_close;
      // findViewById takes its type from the assignment, so a view with this id but another class
      // throws ClassCastException here instead of breaking out.
      AppCompatImageView closeImage = rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.iv_customer_qrcode;
      AppCompatImageView qrcodeImage = rootView.findViewById(id);
      if (qrcodeImage == null) {
        break missingId;
      }

      id = R.id.tv_iknow;
      TextView iknowText = rootView.findViewById(id);
      if (iknowText == null) {
        break missingId;
      }

      id = R.id.tv_tip_contact_customer;
      TextView contactTipText = rootView.findViewById(id);
      if (contactTipText == null) {
        break missingId;
      }

      id = R.id.tv_tip_to_view_template;
      TextView viewTemplateTipText = rootView.findViewById(id);
      if (viewTemplateTipText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new ContactCustomerBinding((ConstraintLayout) rootView, cardBg, constraintMemberBg,
          rootLayout, closeImage, qrcodeImage, iknowText, contactTipText, viewTemplateTipText,
          titleText);
    }
    // Reached only through a break. For example, if tv_title alone is absent, every earlier check
    // passes, id holds R.id.tv_title, and the message ends with its full name in
    // package:id/tv_title form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
