/*
 * Holds fixed references to the views of the dialog_generated_oneclick layout. inflate builds the
 * layout and passes its top view to bind, which looks up three required ids in order and throws on
 * the first one missing. The layout's root is stored twice, as rootView and as contentLayout, so
 * both fields refer to the same ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class GeneratedOneclickBinding2 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardGeneratedTextBg;

  /**
   * Same object as rootView: bind passes the cast root for both parameters, so changes made
   * through either field show through the other.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View viewSpace;

  @NonNull
  public final ViewPager2 viewpagerGeneratedText;

  public GeneratedOneclickBinding2(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardGeneratedTextBg, @NonNull ConstraintLayout contentLayout,
      @NonNull View viewSpace, @NonNull ViewPager2 viewpagerGeneratedText) {
    this.rootView = rootView;
    this.cardGeneratedTextBg = cardGeneratedTextBg;
    this.contentLayout = contentLayout;
    this.viewSpace = viewSpace;
    this.viewpagerGeneratedText = viewpagerGeneratedText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeneratedOneclickBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout's own root; parent must be non-null
    // if attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_generated_oneclick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeneratedOneclickBinding2 bind(@NonNull View rootView) {
    int id;
    // id keeps the id of the last lookup, so a break leaves it pointing at the missing view.
    missingId: {
      id = R.id.card_generated_text_bg;
      CardView cardGeneratedTextBg = (CardView) rootView.findViewById(id);
      if (cardGeneratedTextBg == null) {
        break missingId;
      }

      id = R.id.view_space;
      // Looked up as a plain View, so any view type in the XML is accepted for view_space.
      View viewSpace = rootView.findViewById(id);
      if (viewSpace == null) {
        break missingId;
      }

      id = R.id.viewpager_generated_text;
      ViewPager2 viewpagerGeneratedText = (ViewPager2) rootView.findViewById(id);
      if (viewpagerGeneratedText == null) {
        break missingId;
      }

      return new GeneratedOneclickBinding2((ConstraintLayout) rootView, cardGeneratedTextBg,
          (ConstraintLayout) rootView, viewSpace, viewpagerGeneratedText);
    }
    // Reached only through a break; the resource name of the missing id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
