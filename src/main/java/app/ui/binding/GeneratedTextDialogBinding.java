/*
 * Binds the dialog layout's views into one holder. inflate builds the tree without attaching it,
 * optionally adds it to the parent, and hands it to bind. bind looks up the required children by
 * ID and throws a NullPointerException that names the first one not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class GeneratedTextDialogBinding {
  public final ConstraintLayout rootView;

  public final CardView cardGeneratedTextBg;

  /**
   * Refers to the same object as rootView, since bind passes the cast root for both.
   */
  public final ConstraintLayout rootContainer;

  public final View viewSpace;

  public final ViewPager2 viewPagerGeneratedText;

  public GeneratedTextDialogBinding(ConstraintLayout rootView,
      CardView cardGeneratedTextBg, ConstraintLayout rootContainer,
      View viewSpace, ViewPager2 viewPagerGeneratedText) {
    this.rootView = rootView;
    this.cardGeneratedTextBg = cardGeneratedTextBg;
    this.rootContainer = rootContainer;
    this.viewSpace = viewSpace;
    this.viewPagerGeneratedText = viewPagerGeneratedText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static GeneratedTextDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_generated_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GeneratedTextDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.card_generated_text_bg;
      CardView cardGeneratedTextBg = rootView.findViewById(id);
      if (cardGeneratedTextBg == null) {
        break missingId;
      }

      // The root is cast after the card lookup, so a layout lacking the card reports that missing
      // ID before a non-ConstraintLayout root could raise ClassCastException.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.view_space;
      View viewSpace = rootView.findViewById(id);
      if (viewSpace == null) {
        break missingId;
      }

      id = R.id.viewpager_generated_text;
      ViewPager2 viewPagerGeneratedText = rootView.findViewById(id);
      if (viewPagerGeneratedText == null) {
        break missingId;
      }

      return new GeneratedTextDialogBinding(rootContainer, cardGeneratedTextBg,
          rootContainer, viewSpace, viewPagerGeneratedText);
    }
    // getResourceName turns the last ID tried into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
