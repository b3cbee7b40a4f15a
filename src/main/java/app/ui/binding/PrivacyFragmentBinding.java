/*
 * Binds the fragment_privacy layout. inflate loads it and passes its root to bind, which requires
 * card_publish and seven more ids in a fixed order and throws a NullPointerException naming the
 * first absent one. The ConstraintLayout root is passed to the constructor as both rootView and
 * the constraintPublish argument. Three of the stored views are plain View references, for the two
 * guides and view_root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class PrivacyFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView agreeText;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView privacyContentText;

  @NonNull
  public final TextView privacyTitleText;

  @NonNull
  public final View horizontalGuide;

  /**
   * The child with id view_root, not the binding's root; getRoot returns rootView instead.
   */
  @NonNull
  public final View contentRoot;

  @NonNull
  public final View verticalGuide;

  /**
   * Stores references unchecked; bind calls it only after every lookup returned a view.
   */
  public PrivacyFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardPublish,
      @NonNull ConstraintLayout constraintPublish, @NonNull TextView agreeText,
      @NonNull TextView cancelText, @NonNull TextView privacyContentText,
      @NonNull TextView privacyTitleText, @NonNull View horizontalGuide,
      @NonNull View contentRoot, @NonNull View verticalGuide) {
    this.rootView = rootView;
    this.agreeText = agreeText;
    this.cancelText = cancelText;
    this.privacyContentText = privacyContentText;
    this.privacyTitleText = privacyTitleText;
    this.horizontalGuide = horizontalGuide;
    this.contentRoot = contentRoot;
    this.verticalGuide = verticalGuide;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root for bind to cast; attaching below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves the failing id for the message.
      id = R.id.card_publish;
      CardView cardPublish = rootView.findViewById(R.id.card_publish);
      if (cardPublish == null) {
        break missingId;
      }

      // Cast only after card_publish is found, so a missing card_publish is reported by id even
      // when the root has another type.
      ConstraintLayout constraintPublish = (ConstraintLayout) rootView;

      id = R.id.tv_agree;
      TextView agreeText = rootView.findViewById(R.id.tv_agree);
      if (agreeText == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView cancelText = rootView.findViewById(R.id.tv_cancel);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_content;
      TextView privacyContentText = rootView.findViewById(R.id.tv_privacy_content);
      if (privacyContentText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_title;
      TextView privacyTitleText = rootView.findViewById(R.id.tv_privacy_title);
      if (privacyTitleText == null) {
        break missingId;
      }

      id = R.id.view_horizontal_guide;
      View horizontalGuide = rootView.findViewById(R.id.view_horizontal_guide);
      if (horizontalGuide == null) {
        break missingId;
      }

      id = R.id.view_root;
      View contentRoot = rootView.findViewById(R.id.view_root);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.view_vertical_guide;
      View verticalGuide = rootView.findViewById(R.id.view_vertical_guide);
      if (verticalGuide == null) {
        break missingId;
      }

      // The cast root fills both the rootView and constraintPublish slots.
      return new PrivacyFragmentBinding(constraintPublish, cardPublish,
          constraintPublish, agreeText, cancelText, privacyContentText, privacyTitleText,
          horizontalGuide, contentRoot, verticalGuide);
    }
    // getResourceName turns the stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
