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
 * View binding for the rename dialog. The root ConstraintLayout doubles as containerLayout.
 * card_root and progress_export must exist in the layout but are not exposed.
 */
public final class RenameMindfileBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout containerLayout;

    @NonNull
    public final ClearEditText etNewfile;

    @NonNull
    public final FrameLayout frameLoading;

    @NonNull
    public final TextView tvNewfolderCancel;

    @NonNull
    public final TextView tvNewfolderSave;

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
     * ConstraintLayout as both the root and containerLayout.
     */
    public RenameMindfileBinding(@NonNull ConstraintLayout constraintLayout, @NonNull CardView cardRoot, @NonNull ConstraintLayout containerLayout, @NonNull ClearEditText etNewfile, @NonNull FrameLayout frameLoading, @NonNull ProgressBar progressExport, @NonNull TextView tvNewfolderCancel, @NonNull TextView tvNewfolderSave, @NonNull TextView tvTitle, @NonNull View viewHorizontalGuide, @NonNull View viewRoot, @NonNull View viewVerticalGuide) {
        this.rootView = constraintLayout;
        this.containerLayout = containerLayout;
        this.etNewfile = etNewfile;
        this.frameLoading = frameLoading;
        this.tvNewfolderCancel = tvNewfolderCancel;
        this.tvNewfolderSave = tvNewfolderSave;
        this.tvTitle = tvTitle;
        this.viewHorizontalGuide = viewHorizontalGuide;
        this.viewRoot = viewRoot;
        this.viewVerticalGuide = viewVerticalGuide;
    }

    @NonNull
    public static RenameMindfileBinding bind(@NonNull View view) {
        int id = R.id.card_root;
        CardView cardRoot = view.findViewById(R.id.card_root);
        if (cardRoot != null) {
            // The cast comes only after card_root is found. A missing card reports
            // NullPointerException even when the root type is also wrong. A wrong root type with
            // the card present throws ClassCastException here.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            id = R.id.et_newfile;
            ClearEditText etNewfile = view.findViewById(R.id.et_newfile);
            if (etNewfile != null) {
                id = R.id.frame_loading;
                FrameLayout frameLoading = view.findViewById(R.id.frame_loading);
                if (frameLoading != null) {
                    id = R.id.progress_export;
                    ProgressBar progressExport = view.findViewById(R.id.progress_export);
                    if (progressExport != null) {
                        id = R.id.tv_newfolder_cancel;
                        TextView tvNewfolderCancel = view.findViewById(R.id.tv_newfolder_cancel);
                        if (tvNewfolderCancel != null) {
                            id = R.id.tv_newfolder_save;
                            TextView tvNewfolderSave = view.findViewById(R.id.tv_newfolder_save);
                            if (tvNewfolderSave != null) {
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
                                                // so rootView == containerLayout.
                                                return new RenameMindfileBinding(constraintLayout, cardRoot, constraintLayout, etNewfile, frameLoading, progressExport, tvNewfolderCancel, tvNewfolderSave, tvTitle, viewHorizontalGuide, viewRoot, viewVerticalGuide);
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
        // The parent supplies only the root's LayoutParams. Attaching is done below, before bind,
        // so a failed bind leaves the root in viewGroup. attachToParent with a null viewGroup
        // throws at addView.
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
