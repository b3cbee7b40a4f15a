/*
 * Binds the views of the dialog_create_document layout to typed fields. inflate inflates the
 * layout without attaching it, adds it to the parent when asked, and hands the root to bind. bind
 * looks up each required view by id in a fixed order and stops at the first one it can't find,
 * throwing a NullPointerException that names that view's resource. The root must itself be a
 * ConstraintLayout, because bind casts it and stores it as both rootView and constraintRoot. Every
 * field is set once in the constructor and never changes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melnoro.mindmasterg.R;

public final class CreateDocumentBinding2 {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Found under the id constraint_create_tablet.
     */
    @NonNull
    public final ConstraintLayout rootTablet;

    @NonNull
    public final CardView cardShapeMenu;

    @NonNull
    public final ConstraintLayout constraintCreate;

    /**
     * The same object as rootView. bind takes it from the root without a lookup, so it can never
     * be the missing view.
     */
    @NonNull
    public final ConstraintLayout constraintRoot;

    @NonNull
    public final CoordinatorLayout coordinatorCreate;

    @NonNull
    public final FrameLayout frameCreateDoc;

    @NonNull
    public final FrameLayout frameCreateDocTablet;

    @NonNull
    public final FrameLayout frameDragBar;

    @NonNull
    public final TextView tvTitleTablet;

    @NonNull
    public final View viewLineTablet;

    /**
     * ivDragBar and linearTitleTablet are not stored, though bind still
     * demands them.
     */
    public CreateDocumentBinding2(@NonNull ConstraintLayout rootView,
            @NonNull CardView cardShapeMenu, @NonNull ConstraintLayout constraintCreate,
            @NonNull ConstraintLayout constraintRoot,
            @NonNull ConstraintLayout rootTablet,
            @NonNull CoordinatorLayout coordinatorCreate, @NonNull FrameLayout frameCreateDoc,
            @NonNull FrameLayout frameCreateDocTablet, @NonNull FrameLayout frameDragBar,
            @NonNull AppCompatImageView ivDragBar, @NonNull ConstraintLayout linearTitleTablet,
            @NonNull TextView tvTitleTablet, @NonNull View viewLineTablet) {
        this.rootView = rootView;
        this.rootTablet = rootTablet;
        this.cardShapeMenu = cardShapeMenu;
        this.constraintCreate = constraintCreate;
        this.constraintRoot = constraintRoot;
        this.coordinatorCreate = coordinatorCreate;
        this.frameCreateDoc = frameCreateDoc;
        this.frameCreateDocTablet = frameCreateDocTablet;
        this.frameDragBar = frameDragBar;
        this.tvTitleTablet = tvTitleTablet;
        this.viewLineTablet = viewLineTablet;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CreateDocumentBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so that the inflated root itself is returned. When
        // parent is given, it still supplies the root's layout params.
        View root = inflater.inflate(R.layout.dialog_create_document, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order written below, and each stops the search when its view is absent.
     * For example, if frame_drag_bar is missing, the first six lookups succeed and the seventh
     * breaks out. The exception then names frame_drag_bar, and iv_drag_bar and the later views are
     * never looked up.
     */
    @NonNull
    public static CreateDocumentBinding2 bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names it.
        int id;
        missingId: {
            id = R.id.card_shape_menu;
            CardView cardShapeMenu = rootView.findViewById(id);
            if (cardShapeMenu == null) {
                break missingId;
            }

            id = R.id.constraint_create;
            ConstraintLayout constraintCreate = rootView.findViewById(id);
            if (constraintCreate == null) {
                break missingId;
            }

            // If the root is any other class, this cast throws ClassCastException before the
            // remaining lookups run.
            ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

            id = R.id.constraint_create_tablet;
            ConstraintLayout rootTablet = rootView.findViewById(id);
            if (rootTablet == null) {
                break missingId;
            }

            id = R.id.coordinator_create;
            CoordinatorLayout coordinatorCreate = rootView.findViewById(id);
            if (coordinatorCreate == null) {
                break missingId;
            }

            id = R.id.frame_create_doc;
            FrameLayout frameCreateDoc = rootView.findViewById(id);
            if (frameCreateDoc == null) {
                break missingId;
            }

            id = R.id.frame_create_doc_tablet;
            FrameLayout frameCreateDocTablet = rootView.findViewById(id);
            if (frameCreateDocTablet == null) {
                break missingId;
            }

            id = R.id.frame_drag_bar;
            FrameLayout frameDragBar = rootView.findViewById(id);
            if (frameDragBar == null) {
                break missingId;
            }

            id = R.id.iv_drag_bar;
            AppCompatImageView ivDragBar = rootView.findViewById(id);
            if (ivDragBar == null) {
                break missingId;
            }

            id = R.id.linear_title_tablet;
            ConstraintLayout linearTitleTablet = rootView.findViewById(id);
            if (linearTitleTablet == null) {
                break missingId;
            }

            id = R.id.tv_title_tablet;
            TextView tvTitleTablet = rootView.findViewById(id);
            if (tvTitleTablet == null) {
                break missingId;
            }

            id = R.id.view_line_tablet;
            View viewLineTablet = rootView.findViewById(id);
            if (viewLineTablet == null) {
                break missingId;
            }

            // Reached only when all eleven looked-up views were found. The same root object is
            // passed twice, as rootView and as constraintRoot.
            return new CreateDocumentBinding2((ConstraintLayout) rootView, cardShapeMenu,
                    constraintCreate, constraintRoot, rootTablet, coordinatorCreate,
                    frameCreateDoc, frameCreateDocTablet, frameDragBar, ivDragBar,
                    linearTitleTablet, tvTitleTablet, viewLineTablet);
        }
        // getResourceName turns the numeric id left by the failed lookup into its full resource
        // name, so the message names the exact layout entry that is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
