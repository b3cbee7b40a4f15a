/*
 * Binds the views of a poster item layout to final fields through bind, which expects a tree that
 * is already inflated and has a ConstraintLayout root. The card, both images and both text views
 * must all be present. The first one missing stops the lookup and is reported by its resource name
 * in a NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SetPosterBinding3 {
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivSetBg;

  public final AppCompatImageView ivSetIcon;

  public final TextView tvSetDesc;

  public final TextView tvSetTitle;

  /**
   * bind passes the same object as rootView and rootLayout; the field is taken from rootLayout.
   */
  public SetPosterBinding3(ConstraintLayout rootView, CardView cardSetPoster,
      ConstraintLayout rootLayout, AppCompatImageView ivSetBg,
      AppCompatImageView ivSetIcon, TextView tvSetDesc,
      TextView tvSetTitle) {
    this.rootView = rootLayout;
    this.ivSetBg = ivSetBg;
    this.ivSetIcon = ivSetIcon;
    this.tvSetDesc = tvSetDesc;
    this.tvSetTitle = tvSetTitle;
  }

  public static SetPosterBinding3 bind(View rootView) {
    int id;
    missingId: {
      // card_set_poster is checked before the root cast, so a missing card is reported as a
      // NullPointerException even when the root also has the wrong type.
      id = R.id.card_set_poster;
      CardView cardSetPoster = rootView.findViewById(id);
      if (cardSetPoster == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.iv_set_bg;
      AppCompatImageView ivSetBg = rootView.findViewById(id);
      if (ivSetBg == null) {
        break missingId;
      }

      id = R.id.iv_set_icon;
      AppCompatImageView ivSetIcon = rootView.findViewById(id);
      if (ivSetIcon == null) {
        break missingId;
      }

      id = R.id.tv_set_desc;
      TextView tvSetDesc = rootView.findViewById(id);
      if (tvSetDesc == null) {
        break missingId;
      }

      id = R.id.tv_set_title;
      TextView tvSetTitle = rootView.findViewById(id);
      if (tvSetTitle == null) {
        break missingId;
      }

      // This casts the same object that is already held as rootLayout, so it cannot fail once the
      // earlier cast has succeeded.
      return new SetPosterBinding3((ConstraintLayout) rootView, cardSetPoster, rootLayout, ivSetBg,
          ivSetIcon, tvSetDesc, tvSetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
