/*
 * Binds a tablet layout that holds two parallel sets of views, one under a landscape container and
 * one under a portrait container. Each set has a select icon, a list, a first-file title and a
 * divider line. bind looks up both containers first and then each view of both sets, tracking the
 * current ID so the exception names the first one missing. Both sets are required in the layout,
 * whatever the current orientation. rootView and rootLayout are the same root ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class OpeFileTabletBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintLandscape;

    public final ConstraintLayout constraintPortrait;

    public final ConstraintLayout rootLayout;

    public final AppCompatImageView ivSelectIcon;

    public final AppCompatImageView ivSelectIconPortrait;

    public final RecyclerView recyclerOpeList;

    public final RecyclerView recyclerOpeListPortrait;

    public final TextView tvSelectFirstFileTitle;

    public final TextView tvSelectFirstFileTitlePortrait;

    public final View viewLine;

    public final View viewLinePortrait;

    /**
     * Four ConstraintLayout parameters come first: the root, the landscape container, the portrait
     * container, then the root again. Because they share a type, swapping two of them still
     * compiles but binds the wrong container. Each later pair takes the landscape view first and
     * the portrait view second.
     */
    public OpeFileTabletBinding(ConstraintLayout constraintLayout,
                                ConstraintLayout constraintLayout2,
                                ConstraintLayout constraintLayout3,
                                ConstraintLayout constraintLayout4,
                                AppCompatImageView appCompatImageView,
                                AppCompatImageView appCompatImageView2,
                                RecyclerView recyclerView,
                                RecyclerView recyclerView2,
                                TextView textView,
                                TextView textView2,
                                View view,
                                View view2) {
        this.rootView = constraintLayout;
        this.constraintLandscape = constraintLayout2;
        this.constraintPortrait = constraintLayout3;
        this.rootLayout = constraintLayout4;
        this.ivSelectIcon = appCompatImageView;
        this.ivSelectIconPortrait = appCompatImageView2;
        this.recyclerOpeList = recyclerView;
        this.recyclerOpeListPortrait = recyclerView2;
        this.tvSelectFirstFileTitle = textView;
        this.tvSelectFirstFileTitlePortrait = textView2;
        this.viewLine = view;
        this.viewLinePortrait = view2;
    }

    public static OpeFileTabletBinding bind(View root) {
        // The landscape container is checked first. If it is absent, the message names
        // constraint_landscape even when portrait views are also missing.
        int i = R.id.constraint_landscape;
        ConstraintLayout constraintLayout = (ConstraintLayout) root.findViewById(R.id.constraint_landscape);
        if (constraintLayout != null) {
            i = R.id.constraint_portrait;
            ConstraintLayout constraintLayout2 = (ConstraintLayout) root.findViewById(R.id.constraint_portrait);
            if (constraintLayout2 != null) {
                // The root cast sits after the two container lookups, so a root of another type
                // only fails once both containers have been found.
                ConstraintLayout constraintLayout3 = (ConstraintLayout) root;
                i = R.id.iv_select_icon;
                // The landscape and portrait lookups alternate in pairs (icon, list, title, line).
                // A missing portrait view is therefore reported only after its landscape twin has
                // been found.
                AppCompatImageView appCompatImageView = (AppCompatImageView) root.findViewById(R.id.iv_select_icon);
                if (appCompatImageView != null) {
                    i = R.id.iv_select_icon_portrait;
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) root.findViewById(R.id.iv_select_icon_portrait);
                    if (appCompatImageView2 != null) {
                        i = R.id.recycler_ope_list;
                        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_ope_list);
                        if (recyclerView != null) {
                            i = R.id.recycler_ope_list_portrait;
                            RecyclerView recyclerView2 = (RecyclerView) root.findViewById(R.id.recycler_ope_list_portrait);
                            if (recyclerView2 != null) {
                                i = R.id.tv_select_first_file_title;
                                TextView textView = (TextView) root.findViewById(R.id.tv_select_first_file_title);
                                if (textView != null) {
                                    i = R.id.tv_select_first_file_title_portrait;
                                    TextView textView2 = (TextView) root.findViewById(R.id.tv_select_first_file_title_portrait);
                                    if (textView2 != null) {
                                        i = R.id.view_line;
                                        // Found as a plain View with no cast, so only the presence
                                        // of the divider is checked, not its type.
                                        View line = root.findViewById(R.id.view_line);
                                        if (line != null) {
                                            i = R.id.view_line_portrait;
                                            // Same check as view_line, for the portrait divider.
                                            View lineVertical = root.findViewById(R.id.view_line_portrait);
                                            if (lineVertical != null) {
                                                // constraintLayout3 is the root and fills both the
                                                // first and fourth arguments, while constraintLayout
                                                // and constraintLayout2 are the landscape and
                                                // portrait containers.
                                                return new OpeFileTabletBinding(constraintLayout3, constraintLayout, constraintLayout2, constraintLayout3, appCompatImageView, appCompatImageView2, recyclerView, recyclerView2, textView, textView2, line, lineVertical);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null, with i naming that view.
        String resourceName = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static OpeFileTabletBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        // The layout is inflated without attaching, so bind receives the ConstraintLayout root
        // that its cast expects. The parent is added to only after a successful inflation.
        View root = inflater.inflate(R.layout.fragment_ope_file_tablet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root ConstraintLayout, which is the same object as rootLayout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
