/*
 * Binds the activity_search_web_file layout into typed, final view references for the search
 * screen. The two inflate overloads create the tree, with or without a parent, and then call bind.
 * bind checks fifteen required ids in a fixed order and casts the root to ConstraintLayout. Any
 * absent id ends binding with a NullPointerException naming that id. Callers reach the screen's
 * root through getRoot after a successful bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.AutoNewLineLinearLayout;
import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

@SuppressWarnings("ALL")
public final class SearchWebFileBinding {
  /**
   * The root passed to bind; it is the same object bind also passes as constraintSearchWebfile2.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintFileOpe;

  @NonNull
  public final ConstraintLayout constraintHistorySearch;

  @NonNull
  public final ConstraintLayout constraintSearchWebfile;

  @NonNull
  public final CoordinatorLayout coordinatorFileOpe;

  @NonNull
  public final AppCompatEditText etSearchFile;

  @NonNull
  public final FrameLayout frameFileOpe;

  @NonNull
  public final FrameLayout frameLoading;

  @NonNull
  public final AppCompatImageView ivClearHistory;

  @NonNull
  public final AppCompatImageView ivSearchBack;

  @NonNull
  public final AppCompatImageView ivSearchClear;

  @NonNull
  public final AppCompatImageView ivSearchIcon;

  @NonNull
  public final AutoNewLineLinearLayout llHistoryTags;

  @NonNull
  public final RecyclerView recyclerSearchWebfile;

  @NonNull
  public final EDStateViewStub stubEmptyState;

  @NonNull
  public final AppCompatTextView tvFolderName;

  @NonNull
  public final View viewBg;

  /**
   * Takes nineteen views in the order bind supplies them; constraintSearchWebfile2 is the root
   * itself and constraintSearchWebfile is the child found by id.
   */
  public SearchWebFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintFileOpe,
      @NonNull ConstraintLayout constraintHistorySearch,
      @NonNull ConstraintLayout constraintSearchWebfile2,
      @NonNull ConstraintLayout constraintSearchWebfile,
      @NonNull ConstraintLayout constraintSelectTitle,
      @NonNull CoordinatorLayout coordinatorFileOpe, @NonNull AppCompatEditText etSearchFile,
      @NonNull FrameLayout frameFileOpe, @NonNull FrameLayout frameLoading,
      @NonNull AppCompatImageView ivClearHistory, @NonNull AppCompatImageView ivSearchBack,
      @NonNull AppCompatImageView ivSearchClear, @NonNull AppCompatImageView ivSearchIcon,
      @NonNull AutoNewLineLinearLayout llHistoryTags, @NonNull RecyclerView recyclerSearchWebfile,
      @NonNull EDStateViewStub stubEmptyState, @NonNull AppCompatTextView tvFolderName,
      @NonNull View viewBg) {
    this.rootView = rootView;
    this.constraintFileOpe = constraintFileOpe;
    this.constraintHistorySearch = constraintHistorySearch;
    this.constraintSearchWebfile = constraintSearchWebfile;
    this.coordinatorFileOpe = coordinatorFileOpe;
    this.etSearchFile = etSearchFile;
    this.frameFileOpe = frameFileOpe;
    this.frameLoading = frameLoading;
    this.ivClearHistory = ivClearHistory;
    this.ivSearchBack = ivSearchBack;
    this.ivSearchClear = ivSearchClear;
    this.ivSearchIcon = ivSearchIcon;
    this.llHistoryTags = llHistoryTags;
    this.recyclerSearchWebfile = recyclerSearchWebfile;
    this.stubEmptyState = stubEmptyState;
    this.tvFolderName = tvFolderName;
    this.viewBg = viewBg;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent: the root gets no layout parameters from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static SearchWebFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchWebFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the new root itself; attachment, when requested, is
    // done just below.
    View root = inflater.inflate(R.layout.activity_search_web_file, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchWebFileBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup that returns null breaks out to the throw after this block, and id then holds
    // the failed lookup's id.
    missingId: {
      // Lookups run in a fixed order, and only the first absent id is ever reported.
      id = R.id.constraint_file_ope;
      ConstraintLayout constraintFileOpe = rootView.findViewById(id);
      if (constraintFileOpe == null) {
        break missingId;
      }

      id = R.id.constraint_history_search;
      ConstraintLayout constraintHistorySearch = rootView.findViewById(id);
      if (constraintHistorySearch == null) {
        break missingId;
      }

      // The root cast sits between lookups. If either id above is missing, the
      // NullPointerException comes first; otherwise a root that is not a ConstraintLayout raises
      // ClassCastException here, before any later id is checked.
      ConstraintLayout constraintSearchWebfile2 = (ConstraintLayout) rootView;

      id = R.id.constraint_search_webfile;
      ConstraintLayout constraintSearchWebfile = rootView.findViewById(id);
      if (constraintSearchWebfile == null) {
        break missingId;
      }

      // constraint_select_title must be present for bind to succeed, like every other id in this
      // block.
      id = R.id.constraint_select_title;
      ConstraintLayout constraintSelectTitle = rootView.findViewById(id);
      if (constraintSelectTitle == null) {
        break missingId;
      }

      id = R.id.coordinator_file_ope;
      CoordinatorLayout coordinatorFileOpe = rootView.findViewById(id);
      if (coordinatorFileOpe == null) {
        break missingId;
      }

      id = R.id.et_search_file;
      AppCompatEditText etSearchFile = rootView.findViewById(id);
      if (etSearchFile == null) {
        break missingId;
      }

      id = R.id.frame_file_ope;
      FrameLayout frameFileOpe = rootView.findViewById(id);
      if (frameFileOpe == null) {
        break missingId;
      }

      id = R.id.frame_loading;
      FrameLayout frameLoading = rootView.findViewById(id);
      if (frameLoading == null) {
        break missingId;
      }

      id = R.id.iv_clear_history;
      AppCompatImageView ivClearHistory = rootView.findViewById(id);
      if (ivClearHistory == null) {
        break missingId;
      }

      id = R.id.iv_search_back;
      AppCompatImageView ivSearchBack = rootView.findViewById(id);
      if (ivSearchBack == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      AppCompatImageView ivSearchClear = rootView.findViewById(id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.iv_search_icon;
      AppCompatImageView ivSearchIcon = rootView.findViewById(id);
      if (ivSearchIcon == null) {
        break missingId;
      }

      id = R.id.ll_history_tags;
      AutoNewLineLinearLayout llHistoryTags = rootView.findViewById(id);
      if (llHistoryTags == null) {
        break missingId;
      }

      id = R.id.recycler_search_webfile;
      RecyclerView recyclerSearchWebfile = rootView.findViewById(id);
      if (recyclerSearchWebfile == null) {
        break missingId;
      }

      // stub_empty_state is found by id like any other view, so it must still be in the tree when
      // bind runs.
      id = R.id.stub_empty_state;
      EDStateViewStub stubEmptyState = rootView.findViewById(id);
      if (stubEmptyState == null) {
        break missingId;
      }

      id = R.id.tv_folder_name;
      AppCompatTextView tvFolderName = rootView.findViewById(id);
      if (tvFolderName == null) {
        break missingId;
      }

      // view_bg is the last check, so a tree missing only this view still runs every earlier
      // lookup before failing.
      id = R.id.view_bg;
      View viewBg = rootView.findViewById(id);
      if (viewBg == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as constraintSearchWebfile2, both the
      // same object.
      return new SearchWebFileBinding((ConstraintLayout) rootView, constraintFileOpe,
          constraintHistorySearch, constraintSearchWebfile2, constraintSearchWebfile,
          constraintSelectTitle, coordinatorFileOpe, etSearchFile, frameFileOpe, frameLoading,
          ivClearHistory, ivSearchBack, ivSearchClear, ivSearchIcon, llHistoryTags,
          recyclerSearchWebfile, stubEmptyState, tvFolderName, viewBg);
    }
    // For example, if et_search_file is absent, the message ends in id/et_search_file, taken from
    // the package:type/entry name that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
