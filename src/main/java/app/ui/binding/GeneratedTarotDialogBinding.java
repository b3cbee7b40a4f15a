/*
 * Binds the views of the dialog_generated_tarot layout into one object. The one-argument inflate
 * builds the tree with no parent, while the three-argument form inflates against a parent and
 * attaches on request. Both hand the root to bind, which looks up the card, spacer and pager by id
 * and throws with the resource name of the first one missing. The root must be a RelativeLayout
 * and also serves as the content root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class GeneratedTarotDialogBinding {
  public final RelativeLayout rootView;

  public final CardView generatedTextBg;

  /**
   * Same object as rootView: bind takes the root itself rather than looking up a child.
   */
  public final RelativeLayout contentRoot;

  public final View viewSpace;

  public final ViewPager2 viewPagerGenerated;

  public GeneratedTarotDialogBinding(RelativeLayout rootView, CardView generatedTextBg,
      RelativeLayout contentRoot, View viewSpace, ViewPager2 viewPagerGenerated) {
    this.rootView = rootView;
    this.generatedTextBg = generatedTextBg;
    this.contentRoot = contentRoot;
    this.viewSpace = viewSpace;
    this.viewPagerGenerated = viewPagerGenerated;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static GeneratedTarotDialogBinding inflate(LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so whatever later
    // adds it to a container has to supply them.
    return inflate(inflater, null, false);
  }

  public static GeneratedTarotDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_generated_tarot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GeneratedTarotDialogBinding bind(View rootView) {
    // A missing view breaks out with its id left in `id`.
    int id;
    missingId: {
      id = R.id.card_generated_text_bg;
      CardView generatedTextBg = rootView.findViewById(id);
      if (generatedTextBg == null) {
        break missingId;
      }

      // No id is assigned before this cast, so a root that is not a RelativeLayout fails here with
      // a ClassCastException rather than with the missing-view message.
      RelativeLayout contentRoot = (RelativeLayout) rootView;

      id = R.id.view_space;
      View viewSpace = rootView.findViewById(id);
      if (viewSpace == null) {
        break missingId;
      }

      id = R.id.viewpager_generated_text;
      ViewPager2 viewPagerGenerated = rootView.findViewById(id);
      if (viewPagerGenerated == null) {
        break missingId;
      }

      return new GeneratedTarotDialogBinding((RelativeLayout) rootView, generatedTextBg,
          contentRoot, viewSpace, viewPagerGenerated);
    }
    // Reached only through a break, so id holds the last id assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
