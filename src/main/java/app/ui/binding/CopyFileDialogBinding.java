/*
 * Wraps the views of the dialog_copy_file layout in one object with typed final fields. inflate
 * builds the layout from its resource, optionally adds it to a parent, and hands the root to bind.
 * bind looks up each required child by ID in a fixed order and either returns a filled instance or
 * throws, naming the first ID it could not find. Callers then reach the views through the fields
 * and getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;
import com.meetsl.scardview.SCardView;

public final class CopyFileDialogBinding {
    /**
     * The same object as the view handed to bind, cast to ConstraintLayout; getRoot returns it.
     */
    public final ConstraintLayout rootView;

    public final AppCompatImageView createFileBackIcon;

    public final ConstraintLayout constraintOpe;

    public final EDStateViewStub emptyStateStub;

    public final RecyclerView recyclerView;

    public final View separatorLine;

    public final TextView cancelMoveText;

    public final TextView moveTitleText;

    public final TextView moveToText;

    /**
     * bind passes the same root view as both rootView and rootContent, so those two arguments
     * always refer to one object.
     */
    public CopyFileDialogBinding(ConstraintLayout rootView, SCardView cardShadow,
            ConstraintLayout rootContent, ConstraintLayout constraintOpe,
            AppCompatImageView createFileBackIcon, RecyclerView recyclerView,
            EDStateViewStub emptyStateStub, TextView cancelMoveText, TextView moveTitleText,
            TextView moveToText, View separatorLine) {
        this.rootView = rootView;
        this.constraintOpe = constraintOpe;
        this.createFileBackIcon = createFileBackIcon;
        this.recyclerView = recyclerView;
        this.emptyStateStub = emptyStateStub;
        this.cancelMoveText = cancelMoveText;
        this.moveTitleText = moveTitleText;
        this.moveToText = moveToText;
        this.separatorLine = separatorLine;
    }

    public static CopyFileDialogBinding bind(View rootView) {
        // Holds the ID of the most recent lookup, so when a check fails the message built at the
        // end names exactly the view that was missing.
        int id;
        id = R.id.card_shadow;
        // findViewById searches the root and all its descendants. The card shadow is checked
        // first, so a layout without it fails here before the root is cast.
        SCardView cardShadow = rootView.findViewById(id);
        if (cardShadow != null) {
            // The cast runs only after card_shadow is found. If the root is not a
            // ConstraintLayout, this throws ClassCastException instead of the missing-view error.
            ConstraintLayout rootContent = (ConstraintLayout) rootView;
            id = R.id.constraint_ope;
            ConstraintLayout constraintOpe = rootView.findViewById(id);
            if (constraintOpe != null) {
                id = R.id.iv_create_file_back;
                AppCompatImageView createFileBackIcon = rootView.findViewById(id);
                if (createFileBackIcon != null) {
                    id = R.id.recycle_move_file;
                    RecyclerView recyclerView = rootView.findViewById(id);
                    if (recyclerView != null) {
                        id = R.id.stub_empty_state;
                        EDStateViewStub emptyStateStub = rootView.findViewById(id);
                        if (emptyStateStub != null) {
                            id = R.id.tv_cancel_move;
                            TextView cancelMoveText = rootView.findViewById(id);
                            if (cancelMoveText != null) {
                                id = R.id.tv_move_title;
                                TextView moveTitleText = rootView.findViewById(id);
                                if (moveTitleText != null) {
                                    id = R.id.tv_move_to;
                                    TextView moveToText = rootView.findViewById(id);
                                    if (moveToText != null) {
                                        id = R.id.view_line_create_file;
                                        View separatorLine = rootView.findViewById(id);
                                        if (separatorLine != null) {
                                            // Reached only when all nine lookups are non-null.
                                            return new CopyFileDialogBinding(rootContent, cardShadow, rootContent,
                                                    constraintOpe, createFileBackIcon,
                                                    recyclerView, emptyStateStub, cancelMoveText,
                                                    moveTitleText, moveToText,
                                                    separatorLine);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through to here with id still set to that view. For example, if
        // tv_move_title is absent, the message ends with the resource name for tv_move_title and
        // the later IDs are never tried. getResourceName gives the full package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CopyFileDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false so the parent only supplies layout parameters.
        // Attaching is done by hand below, so bind always receives the layout's own root rather
        // than the parent.
        View root = inflater.inflate(R.layout.dialog_copy_file, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
