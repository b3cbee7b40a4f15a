/*
 * Holds fixed references to the views of the activity_select_community_type layout. inflate builds
 * the layout and passes its top view to bind, which looks up the required ids in order; the
 * included layout under layout_community_type is bound separately through
 * CommunityTypeBinding.bind and stored as a nested binding. The first missing id ends binding with
 * a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * 社区类型选择界面
 */
public final class SelectCommunityTypeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivBack;

  /**
   * A nested binding rather than a view; its root is the view found under the id
   * layout_community_type.
   */
  @NonNull
  public final CommunityTypeBinding communityTypeLayout;

  @NonNull
  public final TextView tvCommunityTypeDetermine;

  @NonNull
  public final TextView tvCommunityTypeTitle;

  public SelectCommunityTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivBack, @NonNull CommunityTypeBinding communityTypeLayout,
      @NonNull TextView tvCommunityTypeDetermine, @NonNull TextView tvCommunityTypeTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.communityTypeLayout = communityTypeLayout;
    this.tvCommunityTypeDetermine = tvCommunityTypeDetermine;
    this.tvCommunityTypeTitle = tvCommunityTypeTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectCommunityTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root has no parent layout params; this
    // suits a root later passed to an activity's setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectCommunityTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as this layout's root; if attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_select_community_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectCommunityTypeBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the last id tried, so a break leaves it naming the missing view.
    missingId: {
      id = R.id.iv_back;
      AppCompatImageView ivBack = (AppCompatImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_community_type;
      // Taken as a plain View; it is checked for null first because the nested bind below needs a
      // real root.
      View layoutCommunityType = rootView.findViewById(id);
      if (layoutCommunityType == null) {
        break missingId;
      }
      // Failures inside the nested layout are raised by CommunityTypeBinding.bind, not by the
      // message at the end of this method.
      CommunityTypeBinding binding_layoutCommunityType = CommunityTypeBinding.bind(layoutCommunityType);

      id = R.id.tv_community_type_determine;
      TextView tvCommunityTypeDetermine = (TextView) rootView.findViewById(id);
      if (tvCommunityTypeDetermine == null) {
        break missingId;
      }

      id = R.id.tv_community_type_title;
      TextView tvCommunityTypeTitle = (TextView) rootView.findViewById(id);
      if (tvCommunityTypeTitle == null) {
        break missingId;
      }

      return new SelectCommunityTypeBinding((ConstraintLayout) rootView, ivBack,
          binding_layoutCommunityType, tvCommunityTypeDetermine, tvCommunityTypeTitle);
    }
    // Reached only through a break; the message carries the resource name of the id that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
