/*
 * Binds the popup_file_sort layout, whose LinearLayoutCompat root holds a sort container plus a
 * matching icon, text and view for sorting by name and for sorting by time. inflate creates the
 * tree, either without a parent or under a given one. bind then turns it into a binding whose
 * fields are all non-null, or throws with the name of the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class PopupFileSortBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final ConstraintLayout constraintSort;

  @NonNull
  public final AppCompatImageView ivSortName;

  @NonNull
  public final AppCompatImageView ivSortTime;

  @NonNull
  public final TextView popupSortName;

  @NonNull
  public final TextView popupSortTime;

  @NonNull
  public final View viewSortName;

  @NonNull
  public final View viewSortTime;

  public PopupFileSortBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout constraintSort, @NonNull AppCompatImageView ivSortName,
      @NonNull AppCompatImageView ivSortTime, @NonNull TextView popupSortName,
      @NonNull TextView popupSortTime, @NonNull View viewSortName, @NonNull View viewSortTime) {
    this.rootView = rootView;
    this.constraintSort = constraintSort;
    this.ivSortName = ivSortName;
    this.ivSortTime = ivSortTime;
    this.popupSortName = popupSortName;
    this.popupSortTime = popupSortTime;
    this.viewSortName = viewSortName;
    this.viewSortTime = viewSortTime;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFileSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFileSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_file_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFileSortBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.constraintSort;
      ConstraintLayout constraintSort = rootView.findViewById(id);
      if (constraintSort == null) {
        break missingId;
      }

      id = R.id.iv_sort_name;
      AppCompatImageView ivSortName = rootView.findViewById(id);
      if (ivSortName == null) {
        break missingId;
      }

      id = R.id.iv_sort_time;
      AppCompatImageView ivSortTime = rootView.findViewById(id);
      if (ivSortTime == null) {
        break missingId;
      }

      id = R.id.popup_sort_name;
      TextView popupSortName = rootView.findViewById(id);
      if (popupSortName == null) {
        break missingId;
      }

      id = R.id.popup_sort_time;
      TextView popupSortTime = rootView.findViewById(id);
      if (popupSortTime == null) {
        break missingId;
      }

      id = R.id.view_sort_name;
      View viewSortName = rootView.findViewById(id);
      if (viewSortName == null) {
        break missingId;
      }

      id = R.id.view_sort_time;
      View viewSortTime = rootView.findViewById(id);
      if (viewSortTime == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups, so a root of the wrong type shows up as
      // ClassCastException only when every id is present.
      return new PopupFileSortBinding((LinearLayoutCompat) rootView, constraintSort, ivSortName,
          ivSortTime, popupSortName, popupSortTime, viewSortName, viewSortTime);
    }
    // The message uses the full resource name of the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
