/*
 * Binds the icon and folder-name label of the fragment_personal_cloud_webfile_item layout, under a
 * ConstraintLayout root. inflate builds the tree, attaches it on request, and passes the root to
 * bind. bind casts the root, then resolves the two child ids in order, throwing with the resource
 * name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class PersonalCloudWebfileItemBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivCloudFileIcon;

  public final TextView tvCloudFolderName;

  public PersonalCloudWebfileItemBinding(ConstraintLayout rootView, ConstraintLayout rootLayout,
      AppCompatImageView ivCloudFileIcon, TextView tvCloudFolderName) {
    this.rootView = rootView;
    this.ivCloudFileIcon = ivCloudFileIcon;
    this.tvCloudFolderName = tvCloudFolderName;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PersonalCloudWebfileItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params while attaching is deferred to the explicit
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_personal_cloud_webfile_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PersonalCloudWebfileItemBinding bind(View rootView) {
    // A missing view breaks out with its id left in `id`.
    int id;
    missingId: {
      // The root is cast before any id is assigned, so a root of the wrong type throws
      // ClassCastException, not the missing-view error; the same object then fills both the root
      // and layout arguments.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.iv_cloud_file_icon;
      AppCompatImageView ivCloudFileIcon = rootView.findViewById(id);
      if (ivCloudFileIcon == null) {
        break missingId;
      }

      id = R.id.tv_cloud_folder_name;
      TextView tvCloudFolderName = rootView.findViewById(id);
      if (tvCloudFolderName == null) {
        break missingId;
      }

      return new PersonalCloudWebfileItemBinding(rootView2, rootView2, ivCloudFileIcon,
          tvCloudFolderName);
    }
    // If both children are absent, only iv_cloud_file_icon is named, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
