/*
 * Holds typed references to the views of the crop_image_activity layout: inflate builds the layout
 * and hands it to bind, which looks up each required child by id and either returns a complete
 * binding or throws. The top toolbar and frame views are checked and passed to the constructor but
 * are not kept as fields.
 */
package app.crop.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;
import com.melnoro.custom_view.cropper.CropImageView;

public final class CropActivityBinding {
    public final TextView cancelButton;

    public final ConstraintLayout rootView;

    public final TextView confirmButton;

    public final CropImageView cropImageView;

    public final AppCompatImageView rotateButton;

    public CropActivityBinding(
            ConstraintLayout rootView,
            TextView cancelButton,
            TextView confirmButton,
            ConstraintLayout topToolbar,
            CropImageView cropImageView,
            FrameLayout frameOpe,
            AppCompatImageView rotateButton
    ) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.cropImageView = cropImageView;
        this.rotateButton = rotateButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CropActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, no parent layout params apply and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CropActivityBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The layout is always inflated unattached and added afterwards on request, so
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.crop_image_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return CropActivityBinding.bind(root);
    }

    @NonNull
    public static CropActivityBinding bind(@NonNull View rootView) {
        // id holds the last id looked up, so when a lookup returns null the exception at the end
        // names that view's resource.
        int id;
        id = R.id.cancel_button;
        TextView cancelButton = (TextView) rootView.findViewById(id);
        if (cancelButton != null) {
            id = R.id.confirm_button;
            TextView confirmButton = (TextView) rootView.findViewById(id);
            if (confirmButton != null) {
                // The toolbar is the root itself rather than a looked-up child, so it cannot be
                // missing, but a root that is not a ConstraintLayout fails here with a
                // ClassCastException.
                ConstraintLayout topToolbar = (ConstraintLayout) rootView;

                id = R.id.cropImageView;
                CropImageView cropImageView = (CropImageView) rootView.findViewById(id);
                if (cropImageView != null) {
                    id = R.id.frame_ope;
                    FrameLayout frameOpe = (FrameLayout) rootView.findViewById(id);
                    if (frameOpe != null) {
                        id = R.id.rotate_button;
                        AppCompatImageView rotateButton = (AppCompatImageView) rootView.findViewById(id);
                        if (rotateButton != null) {
                            return new CropActivityBinding((ConstraintLayout) rootView, cancelButton, confirmButton, topToolbar, cropImageView, frameOpe, rotateButton);
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
