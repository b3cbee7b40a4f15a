/*
 * Binds the views of the dialog_rename_mindfile layout. inflate creates the layout and passes its
 * root to bind, which looks up ten child views by id in a fixed order and returns an instance only
 * when all are found, throwing NullPointerException that names the first missing id otherwise. The
 * final fields give callers the text input, cancel and save labels, the loading frame, the title
 * and three plain views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;

/**
 * View binding for the rename dialog. The root ConstraintLayout doubles as contentLayout.
 * card_root and progress_export must exist in the layout but are not exposed.
 */
public final class RenameMindfileBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ClearEditText renameInput;

    @NonNull
    public final FrameLayout loadingFrame;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextView saveText;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View viewHorizontalGuide;

    @NonNull
    public final View viewRoot;

    @NonNull
    public final View viewVerticalGuide;

    /**
     * cardRoot and progressExport are required by bind but not kept. bind passes the same
     * ConstraintLayout as both the root and contentLayout.
     */
    public RenameMindfileBinding(@NonNull ConstraintLayout constraintLayout, @NonNull CardView cardRoot, @NonNull ConstraintLayout contentLayout, @NonNull ClearEditText renameInput, @NonNull FrameLayout loadingFrame, @NonNull ProgressBar progressExport, @NonNull TextView cancelText, @NonNull TextView saveText, @NonNull TextView tvTitle, @NonNull View viewHorizontalGuide, @NonNull View viewRoot, @NonNull View viewVerticalGuide) {
        this.rootView = constraintLayout;
        this.contentLayout = contentLayout;
        this.renameInput = renameInput;
        this.loadingFrame = loadingFrame;
        this.cancelText = cancelText;
        this.saveText = saveText;
        this.tvTitle = tvTitle;
        this.viewHorizontalGuide = viewHorizontalGuide;
        this.viewRoot = viewRoot;
        this.viewVerticalGuide = viewVerticalGuide;
    }

    @NonNull
    public static RenameMindfileBinding bind(@NonNull View view) {
        // id starts at card_root so that, if the first lookup fails, the message names it; each
        // later step reassigns id before its own lookup.
        int id = R.id.card_root;
        CardView cardRoot = view.findViewById(R.id.card_root);
        if (cardRoot != null) {
            // The root is cast only after card_root is found, so a missing card_root reports
            // NullPointerException even when the root is not a ConstraintLayout, while a root of
            // any other type with card_root present fails here with ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            id = R.id.et_newfile;
            // renameInput is a ClearEditText from the app's own custom view package; the generic
            // lookup casts to it at assignment, so a view with this id of another type throws
            // ClassCastException.
            ClearEditText renameInput = view.findViewById(R.id.et_newfile);
            if (renameInput != null) {
                id = R.id.frame_loading;
                FrameLayout loadingFrame = view.findViewById(R.id.frame_loading);
                if (loadingFrame != null) {
                    id = R.id.progress_export;
                    ProgressBar progressExport = view.findViewById(R.id.progress_export);
                    if (progressExport != null) {
                        id = R.id.tv_newfolder_cancel;
                        TextView cancelText = view.findViewById(R.id.tv_newfolder_cancel);
                        if (cancelText != null) {
                            id = R.id.tv_newfolder_save;
                            TextView saveText = view.findViewById(R.id.tv_newfolder_save);
                            if (saveText != null) {
                                id = R.id.tv_title;
                                TextView tvTitle = view.findViewById(R.id.tv_title);
                                if (tvTitle != null) {
                                    id = R.id.view_horizontal_guide;
                                    View viewHorizontalGuide = view.findViewById(R.id.view_horizontal_guide);
                                    if (viewHorizontalGuide != null) {
                                        id = R.id.view_root;
                                        View viewRoot = view.findViewById(R.id.view_root);
                                        if (viewRoot != null) {
                                            id = R.id.view_vertical_guide;
                                            View viewVerticalGuide = view.findViewById(R.id.view_vertical_guide);
                                            if (viewVerticalGuide != null) {
                                                // The first and third arguments are the same object,
                                                // so rootView == contentLayout.
                                                return new RenameMindfileBinding(constraintLayout, cardRoot, constraintLayout, renameInput, loadingFrame, progressExport, cancelText, saveText, tvTitle, viewHorizontalGuide, viewRoot, viewVerticalGuide);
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
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static RenameMindfileBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot false keeps the return value as the inflated root rather than the parent,
        // which bind needs since it casts that view to ConstraintLayout; attaching happens through
        // addView, which throws NullPointerException when attachToParent is true and viewGroup is
        // null.
        View root = layoutInflater.inflate(R.layout.dialog_rename_mindfile, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
