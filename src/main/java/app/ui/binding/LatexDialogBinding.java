/*
 * Gives callers typed references to the views of R.layout.dialog_latex_phone. inflate inflates
 * that layout and passes its root to bind. bind resolves eighteen children by id in a fixed order
 * and then builds the binding. The field types come from the casts in bind, not from the id names.
 * For example, card_edit is held as a ConstraintLayout and constraint_latex_root as a
 * LinearLayout. If the layout gives one of these ids a different view class, the assignment in
 * bind fails with ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melnoro.mathjax.ShowFormulaView;
import com.melnoro.mindmasterg.R;
import com.flyco.tablayout.SlidingTabLayout;

public final class LatexDialogBinding {
    public final ConstraintLayout rootView;

    /**
     * This holds the view with id card_edit, typed as ConstraintLayout even though its name
     * suggests a card.
     */
    public final ConstraintLayout cardEdit;

    public final CardView cardPreview;

    /**
     * This holds the view with id constraint_latex_root as a LinearLayout. It is a child found by
     * lookup, not the binding's root.
     */
    public final LinearLayout constraintLatexRoot;

    public final ConstraintLayout constraintTemplate;

    public final EditText etLatex;

    public final AppCompatImageView ivBack;

    public final SubsamplingScaleImageView ivFormulaShow;

    public final AppCompatImageView ivRedo;

    public final AppCompatImageView ivUndo;

    public final SlidingTabLayout tabLatex;

    public final TextView tvFinish;

    public final TextView tvHintLatex;

    public final TextView tvTitle;

    public final View viewBackground;

    public final ShowFormulaView viewFormulaSave;

    /**
     * This holds the child with id view_root, which is a separate object from rootView unless the
     * root itself carries that id.
     */
    public final View viewRoot;

    public final ViewPager2 viewpagerLatex;

    /**
     * The views are stored exactly as bind supplies them, so calling the constructor directly
     * skips both the presence checks and the type checks.
     */
    public LatexDialogBinding(ConstraintLayout rootView, ConstraintLayout cardEdit,
            CardView cardPreview, LinearLayout constraintLatexRoot,
            ConstraintLayout constraintLatexTitle, ConstraintLayout root,
            ConstraintLayout constraintTemplate, EditText etLatex, AppCompatImageView ivBack,
            SubsamplingScaleImageView ivFormulaShow, AppCompatImageView ivRedo,
            AppCompatImageView ivUndo, SlidingTabLayout tabLatex, TextView tvFinish,
            TextView tvHintLatex, TextView tvTitle, View viewBackground,
            ShowFormulaView viewFormulaSave, View viewRoot, ViewPager2 viewpagerLatex) {
        this.rootView = rootView;
        this.cardEdit = cardEdit;
        this.cardPreview = cardPreview;
        this.constraintLatexRoot = constraintLatexRoot;
        this.constraintTemplate = constraintTemplate;
        this.etLatex = etLatex;
        this.ivBack = ivBack;
        this.ivFormulaShow = ivFormulaShow;
        this.ivRedo = ivRedo;
        this.ivUndo = ivUndo;
        this.tabLatex = tabLatex;
        this.tvFinish = tvFinish;
        this.tvHintLatex = tvHintLatex;
        this.tvTitle = tvTitle;
        this.viewBackground = viewBackground;
        this.viewFormulaSave = viewFormulaSave;
        this.viewRoot = viewRoot;
        this.viewpagerLatex = viewpagerLatex;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LatexDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated without attaching. A non-null parent only supplies layout
        // parameters, and attachToParent then needs that parent to be non-null for addView.
        View root = inflater.inflate(R.layout.dialog_latex_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LatexDialogBinding bind(View rootView) {
        // Looks up each required child in turn; a missing one leaves the block with its id.
        int id;
        missingId: {
            // The checks run in this fixed order. For example, if card_preview and tv_title are
            // both absent, card_preview is the only one named, because the break happens there.
            id = R.id.card_edit;
            ConstraintLayout cardEdit = rootView.findViewById(id);
            if (cardEdit == null) {
                break missingId;
            }

            id = R.id.card_preview;
            CardView cardPreview = rootView.findViewById(id);
            if (cardPreview == null) {
                break missingId;
            }

            id = R.id.constraint_latex_root;
            LinearLayout constraintLatexRoot = rootView.findViewById(id);
            if (constraintLatexRoot == null) {
                break missingId;
            }

            id = R.id.constraint_latex_title;
            ConstraintLayout constraintLatexTitle = rootView.findViewById(id);
            if (constraintLatexTitle == null) {
                break missingId;
            }

            // This cast runs only after card_edit through constraint_latex_title are found. Before
            // that, an absent id is reported with the missing-view message. After it, a root that
            // is not a ConstraintLayout throws ClassCastException before the remaining lookups.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.constraint_template;
            ConstraintLayout constraintTemplate = rootView.findViewById(id);
            if (constraintTemplate == null) {
                break missingId;
            }

            id = R.id.et_latex;
            EditText etLatex = rootView.findViewById(id);
            if (etLatex == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_formula_show;
            // This view is a SubsamplingScaleImageView from the subsampling-scale-image-view
            // library. A different class under this id fails at the assignment, not at the null
            // check.
            SubsamplingScaleImageView ivFormulaShow = rootView.findViewById(id);
            if (ivFormulaShow == null) {
                break missingId;
            }

            id = R.id.iv_redo;
            AppCompatImageView ivRedo = rootView.findViewById(id);
            if (ivRedo == null) {
                break missingId;
            }

            id = R.id.iv_undo;
            AppCompatImageView ivUndo = rootView.findViewById(id);
            if (ivUndo == null) {
                break missingId;
            }

            id = R.id.tab_latex;
            SlidingTabLayout tabLatex = rootView.findViewById(id);
            if (tabLatex == null) {
                break missingId;
            }

            id = R.id.tv_finish;
            TextView tvFinish = rootView.findViewById(id);
            if (tvFinish == null) {
                break missingId;
            }

            id = R.id.tv_hint_latex;
            TextView tvHintLatex = rootView.findViewById(id);
            if (tvHintLatex == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.view_background;
            View viewBackground = rootView.findViewById(id);
            if (viewBackground == null) {
                break missingId;
            }

            id = R.id.view_formula_save;
            ShowFormulaView viewFormulaSave = rootView.findViewById(id);
            if (viewFormulaSave == null) {
                break missingId;
            }

            id = R.id.view_root;
            // findViewById checks rootView itself before its children, so if the root carried
            // view_root, the root would be returned here.
            View viewRoot = rootView.findViewById(id);
            if (viewRoot == null) {
                break missingId;
            }

            id = R.id.viewpager_latex;
            ViewPager2 viewpagerLatex = rootView.findViewById(id);
            if (viewpagerLatex == null) {
                break missingId;
            }

            // The root is cast again here. It is the same object as root, and the cast cannot
            // fail, because the earlier cast already succeeded.
            return new LatexDialogBinding((ConstraintLayout) rootView, cardEdit, cardPreview,
                    constraintLatexRoot, constraintLatexTitle, root, constraintTemplate, etLatex,
                    ivBack, ivFormulaShow, ivRedo, ivUndo, tabLatex, tvFinish, tvHintLatex,
                    tvTitle, viewBackground, viewFormulaSave, viewRoot, viewpagerLatex);
        }
        // The id of the first absent view is resolved to its entry name for the message. If the id
        // were not a known resource, this call would throw first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
