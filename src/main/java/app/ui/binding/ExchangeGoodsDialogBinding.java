/*
 * Holds typed references to the views of the tablet exchange-goods dialog layout. inflate builds
 * the view tree from that layout and hands its root to bind. bind looks up each required child by
 * id and either returns a filled binding or throws, naming the first missing view. The root itself
 * must be a ConstraintLayout, and it is exposed both as rootView and as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ExchangeGoodsDialogBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardGoods;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView exchangeConfirm;

  @NonNull
  public final TextView needPoint;

  @NonNull
  public final TextView pointExtra;

  @NonNull
  public final View bgPortrait;

  @NonNull
  public final View viewRoot;

  /**
   * Takes llExtra and llMenuBackground but keeps no field for them; bind still requires both views
   * to exist.
   */
  public ExchangeGoodsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardGoods, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayout llExtra, @NonNull LinearLayout llMenuBackground,
      @NonNull TextView description, @NonNull TextView exchangeConfirm,
      @NonNull TextView needPoint, @NonNull TextView pointExtra, @NonNull View bgPortrait,
      @NonNull View viewRoot) {
    this.rootView = rootView;
    this.cardGoods = cardGoods;
    this.contentLayout = contentLayout;
    this.description = description;
    this.exchangeConfirm = exchangeConfirm;
    this.needPoint = needPoint;
    this.pointExtra = pointExtra;
    this.bgPortrait = bgPortrait;
    this.viewRoot = viewRoot;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExchangeGoodsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root layout params from parent without
    // attaching it; attaching happens below only on request. With attachToParent true, parent must
    // not be null or addView throws.
    View root = inflater.inflate(R.layout.dialog_tablet_exchange_goods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExchangeGoodsDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every failed lookup breaks out of this block to the throw below, so the first absent view in
    // this order is the one reported; only a full set of views reaches the return.
    missingId: {
      id = R.id.card_goods;
      CardView cardGoods = (CardView) rootView.findViewById(id);
      if (cardGoods == null) {
        break missingId;
      }

      // The root view doubles as contentLayout. A root that is not a ConstraintLayout fails here
      // with ClassCastException, after card_goods has already been found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ll_extra;
      LinearLayout llExtra = (LinearLayout) rootView.findViewById(id);
      if (llExtra == null) {
        break missingId;
      }

      id = R.id.ll_menu_background;
      LinearLayout llMenuBackground = (LinearLayout) rootView.findViewById(id);
      if (llMenuBackground == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView description = (TextView) rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tv_exchange_comfirm;
      TextView exchangeConfirm = (TextView) rootView.findViewById(id);
      if (exchangeConfirm == null) {
        break missingId;
      }

      id = R.id.tv_need_point;
      TextView needPoint = (TextView) rootView.findViewById(id);
      if (needPoint == null) {
        break missingId;
      }

      id = R.id.tv_point_extra;
      TextView pointExtra = (TextView) rootView.findViewById(id);
      if (pointExtra == null) {
        break missingId;
      }

      id = R.id.view_bg_portrait;
      View bgPortrait = rootView.findViewById(id);
      if (bgPortrait == null) {
        break missingId;
      }

      id = R.id.view_root;
      View viewRoot = rootView.findViewById(id);
      if (viewRoot == null) {
        break missingId;
      }

      return new ExchangeGoodsDialogBinding((ConstraintLayout) rootView, cardGoods, contentLayout,
          llExtra, llMenuBackground, description, exchangeConfirm, needPoint, pointExtra,
          bgPortrait, viewRoot);
    }
    // Turns the numeric id into its resource name (package, type and entry, such as the one for
    // tv_need_point), so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
