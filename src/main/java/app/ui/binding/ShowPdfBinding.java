/*
 * Gives callers typed references to the views of R.layout.activity_show_pdf. inflate inflates the
 * layout and hands its root to bind. bind requires twelve ids in a fixed order and casts the root
 * to ConstraintLayout partway through. The fields are public and final, set once by the
 * constructor and then read directly by callers.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.simplecropview.CropImageView;
import com.melnoro.mindmasterg.R;
import com.melnoro.pdf_view.PDFView;

public final class ShowPdfBinding {
    public final ConstraintLayout rootView;

    /**
     * This holds the child with id constraint_member, found during bind. It is separate from
     * rootView.
     */
    public final ConstraintLayout constraintMember;

    public final CropImageView cropImageView;

    public final AppCompatImageView ivCloseCrop;

    public final AppCompatImageView ivCropBack;

    public final AppCompatImageView ivMoreDot;

    public final AppCompatImageView ivShowCropView;

    /**
     * This holds the view with id pdfview, which must be a PDFView. Otherwise the lookup in bind
     * throws ClassCastException.
     */
    public final PDFView pdfview;

    public final TextView tvCropTitle;

    public final TextView tvDot;

    public final TextView tvMoreDot;

    public ShowPdfBinding(ConstraintLayout rootView, ConstraintLayout constraintCropTitle,
            ConstraintLayout constraintDot, ConstraintLayout constraintMember,
            CropImageView cropImageView, AppCompatImageView ivCloseCrop,
            AppCompatImageView ivCropBack, AppCompatImageView ivMoreDot,
            AppCompatImageView ivShowCropView, PDFView pdfview, ConstraintLayout root,
            TextView tvCropTitle, TextView tvDot, TextView tvMoreDot) {
        this.rootView = rootView;
        this.constraintMember = constraintMember;
        this.cropImageView = cropImageView;
        this.ivCloseCrop = ivCloseCrop;
        this.ivCropBack = ivCropBack;
        this.ivMoreDot = ivMoreDot;
        this.ivShowCropView = ivShowCropView;
        this.pdfview = pdfview;
        this.tvCropTitle = tvCropTitle;
        this.tvDot = tvDot;
        this.tvMoreDot = tvMoreDot;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the root is returned without container layout parameters
     * and is not attached.
     */
    public static ShowPdfBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ShowPdfBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches. When attachToParent is true, parent must be non-null for the
        // addView call below.
        View root = inflater.inflate(R.layout.activity_show_pdf, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ShowPdfBinding bind(View rootView) {
        // Looks up each required child in turn; a missing one leaves the block with its id.
        int id;
        // The lookups run in this order, and only the first absent id is reported. For example, if
        // constraint_dot is absent, nothing after it is looked up.
        missingId: {
            id = R.id.constraint_crop_title;
            ConstraintLayout constraintCropTitle = rootView.findViewById(id);
            if (constraintCropTitle == null) {
                break missingId;
            }

            id = R.id.constraint_dot;
            ConstraintLayout constraintDot = rootView.findViewById(id);
            if (constraintDot == null) {
                break missingId;
            }

            id = R.id.constraint_member;
            ConstraintLayout constraintMember = rootView.findViewById(id);
            if (constraintMember == null) {
                break missingId;
            }

            // The id name is camelCase, cropImageView, unlike the snake_case ids around it. It has
            // to match the layout's id exactly.
            id = R.id.cropImageView;
            CropImageView cropImageView = rootView.findViewById(id);
            if (cropImageView == null) {
                break missingId;
            }

            id = R.id.iv_close_crop;
            AppCompatImageView ivCloseCrop = rootView.findViewById(id);
            if (ivCloseCrop == null) {
                break missingId;
            }

            id = R.id.iv_crop_back;
            AppCompatImageView ivCropBack = rootView.findViewById(id);
            if (ivCropBack == null) {
                break missingId;
            }

            id = R.id.iv_more_dot;
            AppCompatImageView ivMoreDot = rootView.findViewById(id);
            if (ivMoreDot == null) {
                break missingId;
            }

            id = R.id.iv_show_crop_view;
            AppCompatImageView ivShowCropView = rootView.findViewById(id);
            if (ivShowCropView == null) {
                break missingId;
            }

            id = R.id.pdfview;
            PDFView pdfview = rootView.findViewById(id);
            if (pdfview == null) {
                break missingId;
            }

            // This cast runs only after the nine lookups before it succeed. A wrong root type
            // therefore surfaces as ClassCastException only when those views are all present.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.tv_crop_title;
            TextView tvCropTitle = rootView.findViewById(id);
            if (tvCropTitle == null) {
                break missingId;
            }

            id = R.id.tv_dot;
            TextView tvDot = rootView.findViewById(id);
            if (tvDot == null) {
                break missingId;
            }

            id = R.id.tv_more_dot;
            TextView tvMoreDot = rootView.findViewById(id);
            if (tvMoreDot == null) {
                break missingId;
            }

            // The root is passed both as the first argument and as root, and both are the same
            // ConstraintLayout object.
            return new ShowPdfBinding((ConstraintLayout) rootView, constraintCropTitle,
                    constraintDot, constraintMember, cropImageView, ivCloseCrop, ivCropBack,
                    ivMoreDot, ivShowCropView, pdfview, root, tvCropTitle, tvDot, tvMoreDot);
        }
        // Reached only through a break, with id holding the first absent view, whose resource name
        // is put into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
