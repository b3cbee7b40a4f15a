/*
 * Wraps the views of the activity_search_file layout in typed final fields. inflate builds the
 * layout, with or without a parent, and passes the root to bind. bind looks up sixteen views by id
 * in a fixed order and throws an exception naming the first id it cannot find; one of them,
 * constraint_select_title, is required but not kept. The root view is stored in both rootLayout
 * and rootView, and getRootView returns it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.AutoNewLineLinearLayout;
import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

public final class SearchFileBinding {
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout fileOpeLayout;
    public final ConstraintLayout historySearchLayout;
    public final ConstraintLayout historySearchListLayout;
    /**
     * Same object as rootLayout: bind passes the root for both parameters, so code may use either
     * field.
     */
    public final ConstraintLayout rootView;
    public final CoordinatorLayout coordinatorFileOpe;
    /**
     * Found at et_search_file; a view there that is not an AppCompatEditText makes bind throw
     * ClassCastException.
     */
    public final AppCompatEditText searchInput;
    public final FrameLayout fileOpeFrame;
    public final FrameLayout loadingFrame;
    public final AppCompatImageView clearHistoryIcon;
    public final AppCompatImageView searchBackIcon;
    public final AppCompatImageView searchClearIcon;
    public final AppCompatImageView searchIcon;
    public final AutoNewLineLinearLayout historyTagsLayout;
    public final RecyclerView collectRecyclerView;
    public final EDStateViewStub emptyStateStub;
    public final AppCompatTextView folderNameText;

    // selectTitleLayout is accepted but not stored.
    public SearchFileBinding(ConstraintLayout rootLayout, ConstraintLayout fileOpeLayout, ConstraintLayout historySearchLayout, ConstraintLayout historySearchListLayout, ConstraintLayout rootView, ConstraintLayout selectTitleLayout, CoordinatorLayout coordinatorFileOpe, AppCompatEditText searchInput, FrameLayout fileOpeFrame, FrameLayout loadingFrame, AppCompatImageView clearHistoryIcon, AppCompatImageView searchBackIcon, AppCompatImageView searchClearIcon, AppCompatImageView searchIcon, AutoNewLineLinearLayout historyTagsLayout, RecyclerView collectRecyclerView, EDStateViewStub emptyStateStub, AppCompatTextView folderNameText) {
        // Nothing here checks for null. bind guarantees non-null arguments, but a direct caller of
        // the constructor gets no such guarantee.
        this.rootLayout = rootLayout;
        this.fileOpeLayout = fileOpeLayout;
        this.historySearchLayout = historySearchLayout;
        this.historySearchListLayout = historySearchListLayout;
        this.rootView = rootView;
        this.coordinatorFileOpe = coordinatorFileOpe;
        this.searchInput = searchInput;
        this.fileOpeFrame = fileOpeFrame;
        this.loadingFrame = loadingFrame;
        this.clearHistoryIcon = clearHistoryIcon;
        this.searchBackIcon = searchBackIcon;
        this.searchClearIcon = searchClearIcon;
        this.searchIcon = searchIcon;
        this.historyTagsLayout = historyTagsLayout;
        this.collectRecyclerView = collectRecyclerView;
        this.emptyStateStub = emptyStateStub;
        this.folderNameText = folderNameText;
    }

    /**
     * Nested null checks run the sixteen lookups strictly in order and stop at the first null; the
     * matching else branch records that id, and control falls through to the single throw. A found
     * view of the wrong class fails earlier with ClassCastException.
     */
    public static SearchFileBinding bind(View rootView) {
        int id;
        // findViewById returns null when neither rootView nor any descendant has the id;
        // constraint_file_ope is checked first, so it is the id reported when the root holds none
        // of these views.
        ConstraintLayout fileOpeLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_file_ope);
        if (fileOpeLayout != null) {
            ConstraintLayout historySearchLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_history_search);
            if (historySearchLayout != null) {
                ConstraintLayout historySearchListLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_history_search_list);
                if (historySearchListLayout != null) {
                    // The root is cast after the first three lookups succeed, so a root that is
                    // not a ConstraintLayout gives ClassCastException only once those three
                    // children are present.
                    ConstraintLayout root = (ConstraintLayout) rootView;
                    // Required even though not stored: a layout without constraint_select_title
                    // fails to bind.
                    ConstraintLayout selectTitleLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_select_title);
                    if (selectTitleLayout != null) {
                        CoordinatorLayout coordinatorFileOpe = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_file_ope);
                        if (coordinatorFileOpe != null) {
                            AppCompatEditText searchInput = (AppCompatEditText) rootView.findViewById(R.id.et_search_file);
                            if (searchInput != null) {
                                FrameLayout fileOpeFrame = (FrameLayout) rootView.findViewById(R.id.frame_file_ope);
                                if (fileOpeFrame != null) {
                                    FrameLayout loadingFrame = (FrameLayout) rootView.findViewById(R.id.frame_loading);
                                    if (loadingFrame != null) {
                                        AppCompatImageView clearHistoryIcon = (AppCompatImageView) rootView.findViewById(R.id.iv_clear_history);
                                        if (clearHistoryIcon != null) {
                                            AppCompatImageView searchBackIcon = (AppCompatImageView) rootView.findViewById(R.id.iv_search_back);
                                            if (searchBackIcon != null) {
                                                AppCompatImageView searchClearIcon = (AppCompatImageView) rootView.findViewById(R.id.iv_search_clear);
                                                if (searchClearIcon != null) {
                                                    AppCompatImageView searchIcon = (AppCompatImageView) rootView.findViewById(R.id.iv_search_icon);
                                                    if (searchIcon != null) {
                                                        // The casts to AutoNewLineLinearLayout here and
                                                        // EDStateViewStub below require the layout to
                                                        // declare those classes, or subclasses of them, at
                                                        // ll_history_tags and stub_empty_state.
                                                        AutoNewLineLinearLayout historyTagsLayout = (AutoNewLineLinearLayout) rootView.findViewById(R.id.ll_history_tags);
                                                        if (historyTagsLayout != null) {
                                                            RecyclerView collectRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_collect_list);
                                                            if (collectRecyclerView != null) {
                                                                EDStateViewStub emptyStateStub = (EDStateViewStub) rootView.findViewById(R.id.stub_empty_state);
                                                                if (emptyStateStub != null) {
                                                                    AppCompatTextView folderNameText = (AppCompatTextView) rootView.findViewById(R.id.tv_folder_name);
                                                                    if (folderNameText != null) {
                                                                        // root fills both rootLayout and rootView;
                                                                        // selectTitleLayout is passed only for the
                                                                        // constructor to drop.
                                                                        return new SearchFileBinding(root, fileOpeLayout, historySearchLayout, historySearchListLayout, root, selectTitleLayout, coordinatorFileOpe, searchInput, fileOpeFrame, loadingFrame, clearHistoryIcon, searchBackIcon, searchClearIcon, searchIcon, historyTagsLayout, collectRecyclerView, emptyStateStub, folderNameText);
                                                                    }
                                                                    // Every view except tv_folder_name, the last in the
                                                                    // lookup order, was found.
                                                                    id = R.id.tv_folder_name;
                                                                } else {
                                                                    id = R.id.stub_empty_state;
                                                                }
                                                            } else {
                                                                id = R.id.recyclerview_collect_list;
                                                            }
                                                        } else {
                                                            id = R.id.ll_history_tags;
                                                        }
                                                    } else {
                                                        id = R.id.iv_search_icon;
                                                    }
                                                } else {
                                                    id = R.id.iv_search_clear;
                                                }
                                            } else {
                                                id = R.id.iv_search_back;
                                            }
                                        } else {
                                            id = R.id.iv_clear_history;
                                        }
                                    } else {
                                        id = R.id.frame_loading;
                                    }
                                } else {
                                    id = R.id.frame_file_ope;
                                }
                            } else {
                                id = R.id.et_search_file;
                            }
                        } else {
                            id = R.id.coordinator_file_ope;
                        }
                    } else {
                        id = R.id.constraint_select_title;
                    }
                } else {
                    id = R.id.constraint_history_search_list;
                }
            } else {
                id = R.id.constraint_history_search;
            }
        } else {
            id = R.id.constraint_file_ope;
        }
        // getResourceName expands id to its full package:type/entry name. For example, with the
        // first eight views present and iv_clear_history absent, id is R.id.iv_clear_history, and
        // the seven later lookups never run.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * No-parent form: the root gets no parent-derived layout params and nothing is attached, so
     * the caller must place the returned root itself.
     */
    public static SearchFileBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates activity_search_file and binds it; viewGroup may be null only when attachToParent
     * is false.
     */
    public static SearchFileBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot stays false, so the inflater returns the new root, which is what bind must
        // receive; a non-null viewGroup still supplies layout params.
        View inflate = layoutInflater.inflate(R.layout.activity_search_file, viewGroup, false);
        if (attachToParent) {
            // Attaching happens before bind, so if bind fails, the view has already been added to
            // viewGroup.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the root given to bind, identical to the rootView field.
     */
    public ConstraintLayout getRootView() {
        return rootLayout;
    }
}
