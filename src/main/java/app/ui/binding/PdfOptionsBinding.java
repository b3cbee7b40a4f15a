/*
 * Binds the dialog_pdf_options layout. inflate builds it detached and optionally adds it to a
 * parent, then bind checks for three required children and wraps the ConstraintLayout root. The
 * root is exposed twice, as rootView and as contentLayout, because bind passes the same cast view
 * for both.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbase.common.ShadowLinearLayout;
import com.melnoro.mindmasterg.R;

public final class PdfOptionsBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout contentLayout;

    public final RecyclerView recyclerGeneratedOptions;

    public PdfOptionsBinding(ConstraintLayout rootView, CardView cardBar,
            ConstraintLayout contentLayout, ShadowLinearLayout frameOptions,
            RecyclerView recyclerGeneratedOptions) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.recyclerGeneratedOptions = recyclerGeneratedOptions;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PdfOptionsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind receives the dialog's own root; addView below needs a
        // non-null parent when attaching.
        View root = inflater.inflate(R.layout.dialog_pdf_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PdfOptionsBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.card_bar;
            CardView barLayout = rootView.findViewById(id);
            if (barLayout == null) {
                break missingId;
            }

            // The root is cast after card_bar is found but before the other lookups, so a root
            // that is not a ConstraintLayout fails with a ClassCastException even when later ids
            // are missing.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.frame_options;
            ShadowLinearLayout frameOptions = rootView.findViewById(id);
            if (frameOptions == null) {
                break missingId;
            }

            id = R.id.recycler_generated_options;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            return new PdfOptionsBinding(contentLayout, barLayout, contentLayout, frameOptions,
                    recyclerView);
        }
        // Reached only by a break, with id still set to the first child not found, in the lookup
        // order card_bar, frame_options, recycler_generated_options.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
