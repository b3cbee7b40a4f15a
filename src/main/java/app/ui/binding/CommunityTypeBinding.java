package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Binds the community type chooser layout. Only eight views are kept; the root and both icon
 * images are checked for presence but dropped by the constructor.
 */
public final class CommunityTypeBinding {
  @NonNull
  public final ConstraintLayout gridTypeLayout;

  @NonNull
  public final ConstraintLayout linearTypeLayout;

  @NonNull
  public final AppCompatImageView gridCheckImage;

  @NonNull
  public final AppCompatImageView linearCheckImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView gridTypeText;

  @NonNull
  public final TextView linearTypeText;

  @NonNull
  public final TextView titleText;

  /**
   * bind always passes the same object as rootView and rootLayout.
   */
  public CommunityTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout gridTypeLayout, @NonNull ConstraintLayout linearTypeLayout,
      @NonNull AppCompatImageView gridIconImage, @NonNull AppCompatImageView gridCheckImage,
      @NonNull AppCompatImageView linearIconImage,
      @NonNull AppCompatImageView linearCheckImage, @NonNull LinearLayout contentLayout,
      @NonNull TextView gridTypeText, @NonNull TextView linearTypeText,
      @NonNull TextView titleText) {
    this.gridTypeLayout = gridTypeLayout;
    this.linearTypeLayout = linearTypeLayout;
    this.gridCheckImage = gridCheckImage;
    this.linearCheckImage = linearCheckImage;
    this.contentLayout = contentLayout;
    this.gridTypeText = gridTypeText;
    this.linearTypeText = linearTypeText;
    this.titleText = titleText;
  }

  @NonNull
  public static CommunityTypeBinding bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out with its id for the error message.
    missingId: {
      // This cast runs before any lookup. A root that is not a ConstraintLayout therefore fails
      // with ClassCastException before any missing child can be reported.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;
      id = R.id.constraint_grid_type;
      ConstraintLayout gridTypeLayout = rootView.findViewById(id);
      if (gridTypeLayout == null) {
        break missingId;
      }

      id = R.id.constraint_linear_type;
      ConstraintLayout linearTypeLayout = rootView.findViewById(id);
      if (linearTypeLayout == null) {
        break missingId;
      }

      id = R.id.iv_community_type_grid;
      AppCompatImageView gridIconImage = rootView.findViewById(id);
      if (gridIconImage == null) {
        break missingId;
      }

      id = R.id.iv_community_type_grid_check;
      AppCompatImageView gridCheckImage = rootView.findViewById(id);
      if (gridCheckImage == null) {
        break missingId;
      }

      id = R.id.iv_community_type_linear;
      AppCompatImageView linearIconImage = rootView.findViewById(id);
      if (linearIconImage == null) {
        break missingId;
      }

      id = R.id.iv_community_type_linear_check;
      AppCompatImageView linearCheckImage = rootView.findViewById(id);
      if (linearCheckImage == null) {
        break missingId;
      }

      id = R.id.linear_community_content;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.tv_community_type_grid;
      TextView gridTypeText = rootView.findViewById(id);
      if (gridTypeText == null) {
        break missingId;
      }

      id = R.id.tv_community_type_linear;
      TextView linearTypeText = rootView.findViewById(id);
      if (linearTypeText == null) {
        break missingId;
      }

      id = R.id.tv_community_type_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The same root fills both root parameters. The icon images only need to be non-null to
      // reach this line.
      return new CommunityTypeBinding(rootView2, rootView2, gridTypeLayout, linearTypeLayout,
          gridIconImage, gridCheckImage, linearIconImage, linearCheckImage, contentLayout,
          gridTypeText, linearTypeText, titleText);
    }
    // id is the lookup that failed. getResourceName turns it into a name such as
    // <package>:id/tv_community_type_title for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
