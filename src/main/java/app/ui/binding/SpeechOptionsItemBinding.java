/*
 * Holds fixed references to the views of the item_speech_options layout, a root ConstraintLayout
 * with two required TextView children. inflate builds it and passes the root to bind, which looks
 * the two children up and throws if either is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SpeechOptionsItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvOptionsDesc;

  @NonNull
  public final TextView tvOptionsName;

  public SpeechOptionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull TextView tvOptionsDesc,
      @NonNull TextView tvOptionsName) {
    this.rootView = rootView;
    this.tvOptionsDesc = tvOptionsDesc;
    this.tvOptionsName = tvOptionsName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeechOptionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the item's root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_speech_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeechOptionsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any id is set, so a wrong root type throws ClassCastException
      // rather than the missing-view error.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_options_desc;
      TextView tvOptionsDesc = (TextView) rootView.findViewById(id);
      if (tvOptionsDesc == null) {
        break missingId;
      }

      id = R.id.tv_options_name;
      TextView tvOptionsName = (TextView) rootView.findViewById(id);
      if (tvOptionsName == null) {
        break missingId;
      }

      // Both the cast root and the original view go in; they are the same object.
      return new SpeechOptionsItemBinding((ConstraintLayout) rootView, root, tvOptionsDesc,
          tvOptionsName);
    }
    // Names the TextView id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
