/*
 * Gives typed access to the views of the dialog_recharge_dot layout: a close icon and five text
 * views, with the root exposed both as rootView and as container. inflate creates the tree and
 * passes its root to bind. bind resolves each id in order, throws a NullPointerException naming
 * the first one absent, and otherwise builds the binding. The root must be a ConstraintLayout
 * because bind casts it.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class RechargeDotDialogBinding {
  /**
   * Holds the same object as container: the view given to bind.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final TextView tvSendPoint;

  @NonNull
  public final TextView tvTipDotNotEnough;

  @NonNull
  public final TextView tvTipDotNotEnough2;

  @NonNull
  public final TextView tvToBuyPoint;

  @NonNull
  public final TextView tvToRecharge;

  /**
   * Arguments are matched by position. bind also requires card_bg, constraint_member_bg,
   * iv_vip_content, linear_one and linear_two to resolve, so the layout must keep those ids.
   */
  public RechargeDotDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardBg, @NonNull ConstraintLayout constraintMemberBg,
      @NonNull ConstraintLayout container, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivVipContent, @NonNull LinearLayout linearOne,
      @NonNull LinearLayout linearTwo, @NonNull TextView tvSendPoint,
      @NonNull TextView tvTipDotNotEnough, @NonNull TextView tvTipDotNotEnough2,
      @NonNull TextView tvToBuyPoint, @NonNull TextView tvToRecharge) {
    this.rootView = rootView;
    this.container = container;
    this.ivClose = ivClose;
    this.tvSendPoint = tvSendPoint;
    this.tvTipDotNotEnough = tvTipDotNotEnough;
    this.tvTipDotNotEnough2 = tvTipDotNotEnough2;
    this.tvToBuyPoint = tvToBuyPoint;
    this.tvToRecharge = tvToRecharge;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RechargeDotDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater's return value equal to the layout root, while parent still shapes
    // its layout parameters. A true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_recharge_dot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RechargeDotDialogBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Because the block ends in a return, the error code below runs only through a break, and the
    // first missing id in this order is the one named.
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

      // container is the root itself, not a lookup, so it is never reported missing. If the root
      // is not a ConstraintLayout, this cast throws ClassCastException once card_bg and
      // constraint_member_bg have both been found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_vip_content;
      AppCompatImageView ivVipContent = rootView.findViewById(id);
      if (ivVipContent == null) {
        break missingId;
      }

      id = R.id.linear_one;
      LinearLayout linearOne = rootView.findViewById(id);
      if (linearOne == null) {
        break missingId;
      }

      id = R.id.linear_two;
      LinearLayout linearTwo = rootView.findViewById(id);
      if (linearTwo == null) {
        break missingId;
      }

      id = R.id.tv_send_point;
      TextView tvSendPoint = rootView.findViewById(id);
      if (tvSendPoint == null) {
        break missingId;
      }

      id = R.id.tv_tip_dot_not_enough;
      TextView tvTipDotNotEnough = rootView.findViewById(id);
      if (tvTipDotNotEnough == null) {
        break missingId;
      }

      id = R.id.tv_tip_dot_not_enough2;
      TextView tvTipDotNotEnough2 = rootView.findViewById(id);
      if (tvTipDotNotEnough2 == null) {
        break missingId;
      }

      id = R.id.tv_to_buy_point;
      TextView tvToBuyPoint = rootView.findViewById(id);
      if (tvToBuyPoint == null) {
        break missingId;
      }

      id = R.id.tv_to_recharge;
      TextView tvToRecharge = rootView.findViewById(id);
      if (tvToRecharge == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as container, so both fields hold one object.
      return new RechargeDotDialogBinding((ConstraintLayout) rootView, cardBg,
          constraintMemberBg, container, ivClose, ivVipContent, linearOne, linearTwo, tvSendPoint,
          tvTipDotNotEnough, tvTipDotNotEnough2, tvToBuyPoint, tvToRecharge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
