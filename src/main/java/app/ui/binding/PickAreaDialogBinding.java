/*
 * Binds the dialog_pick_area layout: a WheelPickView and two TextViews under a ConstraintLayout
 * root that must also contain an image with ID iv_share_bg. inflate creates the tree and passes
 * its root to bind. bind verifies each required ID in a fixed order and returns the holder or
 * throws a NullPointerException naming the first ID it could not find.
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

import com.melnoro.custom_view.pickview.WheelPickView;
import com.melnoro.mindmasterg.R;

public final class PickAreaDialogBinding {
    public final ConstraintLayout rootView;

    /**
     * Found under ID pick_area and cast to WheelPickView.
     */
    public final WheelPickView pickArea;

    /**
     * Found under ID tv_cancel.
     */
    public final TextView cancelText;

    /**
     * Found under ID tv_determine.
     */
    public final TextView determineText;

    public PickAreaDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView ivShareBg,
            @NonNull WheelPickView pickArea, @NonNull TextView cancelText,
            @NonNull TextView determineText) {
        this.rootView = rootView;
        this.pickArea = pickArea;
        this.cancelText = cancelText;
        this.determineText = determineText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickAreaDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the dialog root itself for bind. A non-null
        // parent is required when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_pick_area, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickAreaDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cast first, so a root of another type throws ClassCastException before any ID is
            // checked.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.iv_share_bg;
            // iv_share_bg is required; if it is absent, bind stops here with the missing-view
            // error.
            AppCompatImageView ivShareBg = rootView.findViewById(id);
            if (ivShareBg == null) {
                break missingId;
            }

            id = R.id.pick_area;
            WheelPickView pickArea = rootView.findViewById(id);
            if (pickArea == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView cancelText = rootView.findViewById(id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.tv_determine;
            TextView determineText = rootView.findViewById(id);
            if (determineText == null) {
                break missingId;
            }

            return new PickAreaDialogBinding(rootLayout, rootLayout, ivShareBg, pickArea, cancelText,
                    determineText);
        }
        // Example: if tv_determine is absent, id equals R.id.tv_determine here and the message
        // names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
