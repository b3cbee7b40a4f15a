/*
 * Looks up the five child views of a header layout whose root is a ConstraintLayout and keeps
 * them, with the root, in public final fields. bind fetches each view by id in a fixed order,
 * stops at the first one that is absent and throws a NullPointerException naming that id, so a
 * binding returned by bind never holds a null view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class CloudFileHeaderBinding {

  public final ConstraintLayout rootView;

  public final AppCompatImageView ivFileSearch;
  public final AppCompatImageView ivMore;
  public final AppCompatImageView ivSidebar;
  public final TextView tvCloudTitle;
  public final TextView tvFileClearAll;

  public CloudFileHeaderBinding(
      ConstraintLayout rootView,
      ConstraintLayout root,
      AppCompatImageView ivFileSearch,
      AppCompatImageView ivMore,
      AppCompatImageView ivSidebar,
      TextView tvCloudTitle,
      TextView tvFileClearAll) {
    this.rootView = rootView;
    this.ivFileSearch = ivFileSearch;
    this.ivMore = ivMore;
    this.ivSidebar = ivSidebar;
    this.tvCloudTitle = tvCloudTitle;
    this.tvFileClearAll = tvFileClearAll;
  }

  @NonNull
  public static CloudFileHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the missing-view message.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.iv_file_search;
      AppCompatImageView ivFileSearch = rootView.findViewById(id);
      if (ivFileSearch == null) {
        break missingId;
      }

      id = R.id.iv_more;
      AppCompatImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_sidebar;
      AppCompatImageView ivSidebar = rootView.findViewById(id);
      if (ivSidebar == null) {
        break missingId;
      }

      id = R.id.tv_cloud_title;
      TextView tvCloudTitle = rootView.findViewById(id);
      if (tvCloudTitle == null) {
        break missingId;
      }

      id = R.id.tv_file_clear_all;
      TextView tvFileClearAll = rootView.findViewById(id);
      if (tvFileClearAll == null) {
        break missingId;
      }

      return new CloudFileHeaderBinding((ConstraintLayout) rootView, root, ivFileSearch, ivMore,
          ivSidebar, tvCloudTitle, tvFileClearAll);
    }
    // This line is reached only through a break, so id still holds the id that failed; for
    // example, if iv_more is absent, iv_sidebar and the later ids are never looked up and the
    // message names iv_more.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
