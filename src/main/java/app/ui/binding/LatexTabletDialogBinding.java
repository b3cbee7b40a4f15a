/*
 * Gives typed references to the views of the tablet LaTeX editing dialog. These include the input
 * field, the undo and redo icons, the formula preview image, the pager of symbol and formula
 * panels, and the title bar. inflate builds the layout and hands its root to bind. bind resolves
 * each child in a fixed order and builds the binding only if every lookup succeeds, otherwise
 * throwing with the name of the first missing id. The dialog's root serves both as rootView and as
 * contentRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melnoro.mathjax.ShowFormulaView;
import com.melnoro.mindmasterg.R;

public final class LatexTabletDialogBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CardView backgroundCard;

    @NonNull
    public final EditText latexEditText;

    @NonNull
    public final SubsamplingScaleImageView formulaImage;

    @NonNull
    public final ViewPager2 latexPager;

    @NonNull
    public final ShowFormulaView formulaSaveView;

    @NonNull
    public final ConstraintLayout contentRoot;

    @NonNull
    public final ConstraintLayout editCard;

    @NonNull
    public final CardView previewCard;

    @NonNull
    public final AppCompatImageView redoButton;

    @NonNull
    public final AppCompatImageView undoButton;

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final TextView commonFormulaText;

    @NonNull
    public final TextView commonSymbolText;

    @NonNull
    public final TextView finishText;

    @NonNull
    public final TextView hintLatexText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View viewRoot;

    @NonNull
    public final ConstraintLayout latexTitleLayout;

    /**
     * Takes every view bind resolves in bind's order and stores them. It performs no presence or
     * type checks of its own.
     */
    public LatexTabletDialogBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull CardView backgroundCard,
        @NonNull ConstraintLayout editCard,
        @NonNull CardView previewCard,
        @NonNull CardView panelCard,
        @NonNull ConstraintLayout contentRoot,
        @NonNull ConstraintLayout latexTitleLayout,
        @NonNull EditText latexEditText,
        @NonNull Guideline ignoredGuideline,
        @NonNull AppCompatImageView backButton,
        @NonNull SubsamplingScaleImageView formulaImage,
        @NonNull AppCompatImageView redoButton,
        @NonNull AppCompatImageView undoButton,
        @NonNull TextView commonFormulaText,
        @NonNull TextView commonSymbolText,
        @NonNull TextView finishText,
        @NonNull TextView hintLatexText,
        @NonNull TextView titleText,
        @NonNull ShowFormulaView formulaSaveView,
        @NonNull View viewRoot,
        @NonNull ViewPager2 latexPager
    ) {
        this.rootView = rootView;
        this.backgroundCard = backgroundCard;
        this.editCard = editCard;
        this.previewCard = previewCard;
        this.contentRoot = contentRoot;
        this.latexEditText = latexEditText;
        this.backButton = backButton;
        this.formulaImage = formulaImage;
        this.redoButton = redoButton;
        this.undoButton = undoButton;
        this.commonFormulaText = commonFormulaText;
        this.commonSymbolText = commonSymbolText;
        this.finishText = finishText;
        this.hintLatexText = hintLatexText;
        this.titleText = titleText;
        this.formulaSaveView = formulaSaveView;
        this.viewRoot = viewRoot;
        this.latexPager = latexPager;
        this.latexTitleLayout = latexTitleLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LatexTabletDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // There is no parent-less overload here, so callers always supply parent and
        // attachToParent. attachToRoot stays false so that the returned view is the layout root
        // that bind expects.
        View root = inflater.inflate(R.layout.dialog_latex_tablet, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; otherwise addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LatexTabletDialogBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // A failed lookup breaks out of this block, skipping the return, and falls through to the
        // throw with id holding the missing resource. Because the checks are ordered, only the
        // earliest absent id is ever reported.
        missingId: {
            id = R.id.card_background;
            CardView backgroundCard = (CardView) rootView.findViewById(id);
            if (backgroundCard == null) {
                break missingId;
            }

            id = R.id.card_edit;
            // The card_edit id must resolve to a ConstraintLayout, not a CardView as the other
            // card ids do, or the cast throws ClassCastException.
            ConstraintLayout editCard = (ConstraintLayout) rootView.findViewById(id);
            if (editCard == null) {
                break missingId;
            }

            id = R.id.card_preview;
            CardView previewCard = (CardView) rootView.findViewById(id);
            if (previewCard == null) {
                break missingId;
            }

            id = R.id.card_tab;
            // The card_tab view must be present, or bind throws with its name.
            CardView panelCard = (CardView) rootView.findViewById(id);
            if (panelCard == null) {
                break missingId;
            }

            // The root needs no lookup because it is the content root itself. The cast sits
            // between child lookups, so a root that is not a ConstraintLayout throws
            // ClassCastException before constraint_latex_title or any later id is checked.
            ConstraintLayout contentRoot = (ConstraintLayout) rootView;

            id = R.id.constraint_latex_title;
            ConstraintLayout latexTitleLayout = (ConstraintLayout) rootView.findViewById(id);
            if (latexTitleLayout == null) {
                break missingId;
            }

            id = R.id.et_latex;
            EditText latexEditText = (EditText) rootView.findViewById(id);
            if (latexEditText == null) {
                break missingId;
            }

            id = R.id.guide_panel;
            // The guide_panel Guideline must exist in the layout for bind to succeed.
            Guideline ignoredGuideline = (Guideline) rootView.findViewById(id);
            if (ignoredGuideline == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView backButton = (AppCompatImageView) rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.iv_formula_show;
            // The preview must be a SubsamplingScaleImageView from the
            // subsampling-scale-image-view library. An ordinary ImageView under this id would fail
            // the cast.
            SubsamplingScaleImageView formulaImage = (SubsamplingScaleImageView) rootView.findViewById(id);
            if (formulaImage == null) {
                break missingId;
            }

            id = R.id.iv_redo;
            AppCompatImageView redoButton = (AppCompatImageView) rootView.findViewById(id);
            if (redoButton == null) {
                break missingId;
            }

            id = R.id.iv_undo;
            AppCompatImageView undoButton = (AppCompatImageView) rootView.findViewById(id);
            if (undoButton == null) {
                break missingId;
            }

            id = R.id.tv_common_formula;
            TextView commonFormulaText = (TextView) rootView.findViewById(id);
            if (commonFormulaText == null) {
                break missingId;
            }

            id = R.id.tv_common_symbol;
            TextView commonSymbolText = (TextView) rootView.findViewById(id);
            if (commonSymbolText == null) {
                break missingId;
            }

            id = R.id.tv_finish;
            TextView finishText = (TextView) rootView.findViewById(id);
            if (finishText == null) {
                break missingId;
            }

            id = R.id.tv_hint_latex;
            TextView hintLatexText = (TextView) rootView.findViewById(id);
            if (hintLatexText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleText = (TextView) rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.view_formula_save;
            ShowFormulaView formulaSaveView = (ShowFormulaView) rootView.findViewById(id);
            if (formulaSaveView == null) {
                break missingId;
            }

            id = R.id.view_root;
            // No cast is applied, so a view of any type with this id satisfies the check.
            View viewRoot = rootView.findViewById(id);
            if (viewRoot == null) {
                break missingId;
            }

            id = R.id.viewpager_latex;
            ViewPager2 latexPager = (ViewPager2) rootView.findViewById(id);
            if (latexPager == null) {
                break missingId;
            }

            // contentRoot is passed as both the first and the sixth argument, so rootView and
            // contentRoot refer to one object.
            return new LatexTabletDialogBinding(contentRoot, backgroundCard,
                    editCard, previewCard, panelCard, contentRoot, latexTitleLayout, latexEditText,
                    ignoredGuideline, backButton, formulaImage, redoButton, undoButton,
                    commonFormulaText, commonSymbolText, finishText, hintLatexText, titleText,
                    formulaSaveView, viewRoot, latexPager);
        }
        // getResourceName gives the full package:type/entry name, so the message identifies which
        // dialog child was missing, for example one ending in id/viewpager_latex.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
