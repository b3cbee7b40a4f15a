/*
 * Holds direct references to the views of the dialog_export_pdf layout. inflate builds the tree
 * from R.layout.dialog_export_pdf, adds it to a parent when asked and passes the new root to bind;
 * bind looks up each required ID in a fixed order and either throws naming the first absent one or
 * hands all found views to the constructor. The root is stored twice, as rootView and as
 * rootConstraint, which after bind are the same ConstraintLayout. Only a three-argument inflate
 * exists here, so callers always state a parent, possibly null, and whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmasterg.R;

/**
 * Instances normally come from bind; the public constructor stores whatever it receives without
 * checks.
 */
public final class DialogExportPdfBinding {
    /**
     * After bind this is the same reference as rootConstraint; getRoot returns this field.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * The four CustomCheckBox fields are named differently from their IDs: this one is bound from
     * R.id.checkbox_export_auto_size, and the other three use the same checkbox_export_ prefix.
     */
    @NonNull
    public final CustomCheckBox autoSizeCheckBox;
    @NonNull
    public final CustomCheckBox fixSizeCheckBox;
    @NonNull
    public final CustomCheckBox rangeAllCheckBox;
    @NonNull
    public final CustomCheckBox rangeCurrentCheckBox;
    /**
     * Not found by ID: bind takes it from the root argument itself, so it needs no ID in the
     * layout and equals rootView.
     */
    @NonNull
    public final ConstraintLayout rootConstraint;
    /**
     * Bound from R.id.constraint_export_to_unlock, a ConstraintLayout found under the root and
     * separate from rootConstraint.
     */
    @NonNull
    public final ConstraintLayout constraintExportToUnlock;
    /**
     * Held as a plain View, so any view type under R.id.divider_export is accepted without a cast.
     */
    @NonNull
    public final View dividerExport;
    @NonNull
    public final AppCompatImageView ivExportBack;
    @NonNull
    public final AppCompatImageView ivExportClose;
    @NonNull
    public final AppCompatImageView ivExportExample;
    @NonNull
    public final LinearLayout llExportAutoSize;
    /**
     * llExportBtnsFree and llExportBtnsVip are both required by bind, so the layout must contain
     * both IDs or binding fails.
     */
    @NonNull
    public final LinearLayout llExportBtnsFree;
    @NonNull
    public final LinearLayout llExportBtnsVip;
    @NonNull
    public final LinearLayout llExportFixSize;
    @NonNull
    public final LinearLayout llExportPdfSize;
    @NonNull
    public final LinearLayout llExportRange;
    @NonNull
    public final LinearLayout llExportRangeAll;
    @NonNull
    public final LinearLayout llExportRangeCurrent;
    @NonNull
    public final TextView tvExportAutoSize;
    @NonNull
    public final TextView tvExportFixSize;
    @NonNull
    public final TextView tvExportRangeAll;
    @NonNull
    public final TextView tvExportRangeCurrent;
    @NonNull
    public final TextView tvExportRangeTitle;
    @NonNull
    public final TextView tvExportSizeTitle;
    @NonNull
    public final TextView tvExportTitle;
    @NonNull
    public final TextView tvExportToUnlock;
    @NonNull
    public final TextView tvToExport;
    @NonNull
    public final TextView tvToExportWithWatermark;

    // ivExportToUnlockBg and ivUnlockVip are accepted but not kept.
    public DialogExportPdfBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull CustomCheckBox autoSizeCheckBox,
                                  @NonNull CustomCheckBox fixSizeCheckBox,
                                  @NonNull CustomCheckBox rangeAllCheckBox,
                                  @NonNull CustomCheckBox rangeCurrentCheckBox,
                                  @NonNull ConstraintLayout rootConstraint,
                                  @NonNull ConstraintLayout constraintExportToUnlock,
                                  @NonNull View dividerExport,
                                  @NonNull AppCompatImageView ivExportBack,
                                  @NonNull AppCompatImageView ivExportClose,
                                  @NonNull AppCompatImageView ivExportExample,
                                  @NonNull AppCompatImageView ivExportToUnlockBg,
                                  @NonNull AppCompatImageView ivUnlockVip,
                                  @NonNull LinearLayout llExportAutoSize,
                                  @NonNull LinearLayout llExportBtnsFree,
                                  @NonNull LinearLayout llExportBtnsVip,
                                  @NonNull LinearLayout llExportFixSize,
                                  @NonNull LinearLayout llExportPdfSize,
                                  @NonNull LinearLayout llExportRange,
                                  @NonNull LinearLayout llExportRangeAll,
                                  @NonNull LinearLayout llExportRangeCurrent,
                                  @NonNull TextView tvExportAutoSize,
                                  @NonNull TextView tvExportFixSize,
                                  @NonNull TextView tvExportRangeAll,
                                  @NonNull TextView tvExportRangeCurrent,
                                  @NonNull TextView tvExportRangeTitle,
                                  @NonNull TextView tvExportSizeTitle,
                                  @NonNull TextView tvExportTitle,
                                  @NonNull TextView tvExportToUnlock,
                                  @NonNull TextView tvToExport,
                                  @NonNull TextView tvToExportWithWatermark) {
        // rootView and rootConstraint come from the first and sixth parameters; bind passes the
        // same reference to both.
        this.rootView = rootView;
        this.autoSizeCheckBox = autoSizeCheckBox;
        this.fixSizeCheckBox = fixSizeCheckBox;
        this.rangeAllCheckBox = rangeAllCheckBox;
        this.rangeCurrentCheckBox = rangeCurrentCheckBox;
        this.rootConstraint = rootConstraint;
        this.constraintExportToUnlock = constraintExportToUnlock;
        this.dividerExport = dividerExport;
        this.ivExportBack = ivExportBack;
        this.ivExportClose = ivExportClose;
        this.ivExportExample = ivExportExample;
        this.llExportAutoSize = llExportAutoSize;
        this.llExportBtnsFree = llExportBtnsFree;
        this.llExportBtnsVip = llExportBtnsVip;
        this.llExportFixSize = llExportFixSize;
        this.llExportPdfSize = llExportPdfSize;
        this.llExportRange = llExportRange;
        this.llExportRangeAll = llExportRangeAll;
        this.llExportRangeCurrent = llExportRangeCurrent;
        this.tvExportAutoSize = tvExportAutoSize;
        this.tvExportFixSize = tvExportFixSize;
        this.tvExportRangeAll = tvExportRangeAll;
        this.tvExportRangeCurrent = tvExportRangeCurrent;
        this.tvExportRangeTitle = tvExportRangeTitle;
        this.tvExportSizeTitle = tvExportSizeTitle;
        this.tvExportTitle = tvExportTitle;
        this.tvExportToUnlock = tvExportToUnlock;
        this.tvToExport = tvToExport;
        this.tvToExportWithWatermark = tvToExportWithWatermark;
    }

    /**
     * Returns the stored root, which is rootConstraint as well when the binding came from bind.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Creates a new tree on every call; a null parent with attachToParent false inflates with no
     * parent layout params.
     */
    @NonNull
    public static DialogExportPdfBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so that inflate returns the new root rather than parent;
        // parent is still given so its type decides the root's layout params.
        View root = inflater.inflate(R.layout.dialog_export_pdf, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it; the
        // root becomes its last child.
        if (attachToParent) {
            parent.addView(root);
        }
        // The attach happens before bind, so an absent ID throws after the root is already inside
        // parent.
        return bind(root);
    }

    /**
     * Expects a root that is a ConstraintLayout and contains every required ID below it.
     */
    @NonNull
    public static DialogExportPdfBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so the ID set before a failed lookup is still there for
        // the error message.
        int id;
        // A break leaves this block and skips the return; the only other exit is the throw after
        // it.
        missingId:
        {
            id = R.id.checkbox_export_auto_size;
            // The cast to CustomCheckBox runs before the null check, so a view of another class
            // under this ID fails with ClassCastException rather than the missing-view message.
            CustomCheckBox autoSizeCheckBox = (CustomCheckBox) rootView.findViewById(id);
            if (autoSizeCheckBox == null) {
                break missingId;
            }

            id = R.id.checkbox_export_fix_size;
            CustomCheckBox fixSizeCheckBox = (CustomCheckBox) rootView.findViewById(id);
            if (fixSizeCheckBox == null) {
                break missingId;
            }

            id = R.id.checkbox_export_range_all;
            CustomCheckBox rangeAllCheckBox = (CustomCheckBox) rootView.findViewById(id);
            if (rangeAllCheckBox == null) {
                break missingId;
            }

            id = R.id.checkbox_export_range_current;
            CustomCheckBox rangeCurrentCheckBox = (CustomCheckBox) rootView.findViewById(id);
            if (rangeCurrentCheckBox == null) {
                break missingId;
            }

            // Cast with no lookup or null check, since rootView is the argument itself; a root of
            // another type throws ClassCastException here, after the four checkbox lookups but
            // before the rest.
            ConstraintLayout rootConstraint = (ConstraintLayout) rootView;

            id = R.id.constraint_export_to_unlock;
            ConstraintLayout constraintExportToUnlock = (ConstraintLayout) rootView.findViewById(id);
            if (constraintExportToUnlock == null) {
                break missingId;
            }

            id = R.id.divider_export;
            View dividerExport = rootView.findViewById(id);
            if (dividerExport == null) {
                break missingId;
            }

            id = R.id.iv_export_back;
            AppCompatImageView ivExportBack = (AppCompatImageView) rootView.findViewById(id);
            if (ivExportBack == null) {
                break missingId;
            }

            id = R.id.iv_export_close;
            AppCompatImageView ivExportClose = (AppCompatImageView) rootView.findViewById(id);
            if (ivExportClose == null) {
                break missingId;
            }

            id = R.id.iv_export_example;
            AppCompatImageView ivExportExample = (AppCompatImageView) rootView.findViewById(id);
            if (ivExportExample == null) {
                break missingId;
            }

            // ivExportToUnlockBg and ivUnlockVip get no fields, yet a layout lacking either still
            // makes bind throw.
            id = R.id.iv_export_to_unlock_bg;
            AppCompatImageView ivExportToUnlockBg = (AppCompatImageView) rootView.findViewById(id);
            if (ivExportToUnlockBg == null) {
                break missingId;
            }

            id = R.id.iv_unlock_vip;
            AppCompatImageView ivUnlockVip = (AppCompatImageView) rootView.findViewById(id);
            if (ivUnlockVip == null) {
                break missingId;
            }

            id = R.id.ll_export_auto_size;
            LinearLayout llExportAutoSize = (LinearLayout) rootView.findViewById(id);
            if (llExportAutoSize == null) {
                break missingId;
            }

            id = R.id.ll_export_btns_free;
            LinearLayout llExportBtnsFree = (LinearLayout) rootView.findViewById(id);
            if (llExportBtnsFree == null) {
                break missingId;
            }

            id = R.id.ll_export_btns_vip;
            LinearLayout llExportBtnsVip = (LinearLayout) rootView.findViewById(id);
            if (llExportBtnsVip == null) {
                break missingId;
            }

            id = R.id.ll_export_fix_size;
            LinearLayout llExportFixSize = (LinearLayout) rootView.findViewById(id);
            if (llExportFixSize == null) {
                break missingId;
            }

            id = R.id.ll_export_pdf_size;
            LinearLayout llExportPdfSize = (LinearLayout) rootView.findViewById(id);
            if (llExportPdfSize == null) {
                break missingId;
            }

            id = R.id.ll_export_range;
            LinearLayout llExportRange = (LinearLayout) rootView.findViewById(id);
            if (llExportRange == null) {
                break missingId;
            }

            id = R.id.ll_export_range_all;
            LinearLayout llExportRangeAll = (LinearLayout) rootView.findViewById(id);
            if (llExportRangeAll == null) {
                break missingId;
            }

            id = R.id.ll_export_range_current;
            LinearLayout llExportRangeCurrent = (LinearLayout) rootView.findViewById(id);
            if (llExportRangeCurrent == null) {
                break missingId;
            }

            id = R.id.tv_export_auto_size;
            TextView tvExportAutoSize = (TextView) rootView.findViewById(id);
            if (tvExportAutoSize == null) {
                break missingId;
            }

            id = R.id.tv_export_fix_size;
            TextView tvExportFixSize = (TextView) rootView.findViewById(id);
            if (tvExportFixSize == null) {
                break missingId;
            }

            id = R.id.tv_export_range_all;
            TextView tvExportRangeAll = (TextView) rootView.findViewById(id);
            if (tvExportRangeAll == null) {
                break missingId;
            }

            id = R.id.tv_export_range_current;
            TextView tvExportRangeCurrent = (TextView) rootView.findViewById(id);
            if (tvExportRangeCurrent == null) {
                break missingId;
            }

            id = R.id.tv_export_range_title;
            TextView tvExportRangeTitle = (TextView) rootView.findViewById(id);
            if (tvExportRangeTitle == null) {
                break missingId;
            }

            id = R.id.tv_export_size_title;
            TextView tvExportSizeTitle = (TextView) rootView.findViewById(id);
            if (tvExportSizeTitle == null) {
                break missingId;
            }

            id = R.id.tv_export_title;
            TextView tvExportTitle = (TextView) rootView.findViewById(id);
            if (tvExportTitle == null) {
                break missingId;
            }

            id = R.id.tv_export_to_unlock;
            TextView tvExportToUnlock = (TextView) rootView.findViewById(id);
            if (tvExportToUnlock == null) {
                break missingId;
            }

            id = R.id.tv_to_export;
            TextView tvToExport = (TextView) rootView.findViewById(id);
            if (tvToExport == null) {
                break missingId;
            }

            id = R.id.tv_to_export_with_watermark;
            TextView tvToExportWithWatermark = (TextView) rootView.findViewById(id);
            if (tvToExportWithWatermark == null) {
                break missingId;
            }

            // rootConstraint is passed both as the root and as its own field, so the two fields
            // share one object.
            return new DialogExportPdfBinding(rootConstraint, autoSizeCheckBox, fixSizeCheckBox, rangeAllCheckBox, rangeCurrentCheckBox, rootConstraint, constraintExportToUnlock, dividerExport, ivExportBack, ivExportClose, ivExportExample, ivExportToUnlockBg, ivUnlockVip, llExportAutoSize, llExportBtnsFree, llExportBtnsVip, llExportFixSize, llExportPdfSize, llExportRange, llExportRangeAll, llExportRangeCurrent, tvExportAutoSize, tvExportFixSize, tvExportRangeAll, tvExportRangeCurrent, tvExportRangeTitle, tvExportSizeTitle, tvExportTitle, tvExportToUnlock, tvToExport, tvToExportWithWatermark);
        }
        // Example: with the four checkboxes and constraint_export_to_unlock present but no
        // divider_export, id equals R.id.divider_export at the break, and getResourceName yields a
        // full name of the form package:id/divider_export.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first absent ID in lookup order is named; a later absent one appears only after
        // the earlier ID exists in the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
