/*
 * Binds the activity_subscription layout, whose ConstraintLayout root must hold a FrameLayout with
 * id frame_content. inflate creates the tree and hands its root to bind, which checks that single
 * id and builds the binding or throws naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SubscriptionBinding {
  public final ConstraintLayout rootConstraint;

  public final FrameLayout frameContent;

  public SubscriptionBinding(ConstraintLayout rootConstraint,
      FrameLayout frameContent) {
    this.rootConstraint = rootConstraint;
    this.frameContent = frameContent;
  }

  public ConstraintLayout getRoot() {
    return rootConstraint;
  }

  public static SubscriptionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SubscriptionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, the only id the failure path can report is frame_content. The root cast
   * throws ClassCastException if the layout root is not a ConstraintLayout.
   */
  public static SubscriptionBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.frame_content;
      FrameLayout frameContent = rootView.findViewById(id);
      if (frameContent == null) {
        break missingId;
      }

      return new SubscriptionBinding((ConstraintLayout) rootView, frameContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
