/*
 * Holds references to the views of the fragment_generated_oneclick layout: a ConstraintLayout root
 * with an input field, several icons and text views, and a nested view_dot_tip group. inflate
 * creates the tree and passes it to bind. bind finds each required child by ID in order and wraps
 * the view_dot_tip subtree in its own DotTipBinding. It then either returns the filled binding or
 * throws, naming the first ID it did not find. The fields are final, so a binding reflects the
 * tree as it stood when bind ran.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * The class only gathers views and sets none of their state. Listeners, text and visibility are
 * left to the code that holds the binding.
 */
public final class GeneratedOneclickBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintContent;

    public final ConstraintLayout constraintDotText;

    public final ConstraintLayout rootLayout;

    public final ConstraintLayout constraintTipGeneratedError;

    /**
     * Holds the et_ai_input view, which is typed as AppCompatEditText, so the layout must declare
     * that class or a subclass of it.
     */
    public final AppCompatEditText etAiInput;

    public final AppCompatImageView ivAiHelp;

    public final AppCompatImageView ivClose;

    public final AppCompatImageView ivMoreDot;

    public final AppCompatImageView ivRobot;

    public final LinearLayout linearDot;

    public final TextView tvAiTitle;

    public final TextView tvDot;

    public final TextView tvGeneratedStart;

    public final TextView tvMoreDot;

    public final TextView tvTextCountLimit;

    public final TextView tvTipInput;

    public final TextView tvToastError;

    /**
     * Holds the binding built from the view_dot_tip view, not that view itself.
     */
    public final DotTipBinding dotTipBinding;

    public final View viewLine;

    /**
     * bind passes the same layout root as both rootView and rootLayout, so the two fields
     * refer to one object.
     */
    public GeneratedOneclickBinding(ConstraintLayout rootView, ConstraintLayout constraintContent,
            ConstraintLayout constraintDotText, ConstraintLayout rootLayout,
            ConstraintLayout constraintTipGeneratedError,
            AppCompatEditText etAiInput, AppCompatImageView ivAiHelp, AppCompatImageView ivClose,
            AppCompatImageView ivMoreDot, AppCompatImageView ivRobot, LinearLayout linearDot,
            TextView tvAiTitle, TextView tvDot, TextView tvGeneratedStart, TextView tvMoreDot,
            TextView tvTextCountLimit, TextView tvTipInput, TextView tvToastError,
            DotTipBinding dotTipBinding, View viewLine) {
        this.rootView = rootView;
        this.constraintContent = constraintContent;
        this.constraintDotText = constraintDotText;
        this.rootLayout = rootLayout;
        this.constraintTipGeneratedError = constraintTipGeneratedError;
        this.etAiInput = etAiInput;
        this.ivAiHelp = ivAiHelp;
        this.ivClose = ivClose;
        this.ivMoreDot = ivMoreDot;
        this.ivRobot = ivRobot;
        this.linearDot = linearDot;
        this.tvAiTitle = tvAiTitle;
        this.tvDot = tvDot;
        this.tvGeneratedStart = tvGeneratedStart;
        this.tvMoreDot = tvMoreDot;
        this.tvTextCountLimit = tvTextCountLimit;
        this.tvTipInput = tvTipInput;
        this.tvToastError = tvToastError;
        this.dotTipBinding = dotTipBinding;
        this.viewLine = viewLine;
    }

    /**
     * Returns rootView, which is the same object as rootLayout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static GeneratedOneclickBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent together with false lets LayoutInflater derive layout params from parent,
        // while attaching is handled by the lines below.
        View root = inflater.inflate(R.layout.fragment_generated_oneclick, parent, false);
        // With attachToParent true and a null parent, addView throws a NullPointerException, and
        // bind is never reached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the ConstraintLayout root of this layout. Lookups run in the order written,
     * and the first child not found in rootView's subtree ends the search with a
     * NullPointerException that names its ID.
     */
    public static GeneratedOneclickBinding bind(View rootView) {
        // Holds the ID of the lookup in progress, so the throw below can name whichever one
        // failed.
        int id;
        // Any break jumps past the return to the throw. Only when every lookup succeeds is a
        // binding built.
        missingId: {
            id = R.id.constraint_content;
            ConstraintLayout constraintContent = rootView.findViewById(id);
            if (constraintContent == null) {
                break missingId;
            }

            id = R.id.constraint_dot_text;
            ConstraintLayout constraintDotText = rootView.findViewById(id);
            if (constraintDotText == null) {
                break missingId;
            }

            // The cast sits after two lookups. A root that is not a ConstraintLayout throws
            // ClassCastException only once constraint_content and constraint_dot_text have both
            // been found.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = R.id.constraint_tip_generated_error;
            ConstraintLayout constraintTipGeneratedError = rootView.findViewById(id);
            if (constraintTipGeneratedError == null) {
                break missingId;
            }

            id = R.id.et_ai_input;
            AppCompatEditText etAiInput = rootView.findViewById(id);
            if (etAiInput == null) {
                break missingId;
            }

            id = R.id.iv_ai_help;
            AppCompatImageView ivAiHelp = rootView.findViewById(id);
            if (ivAiHelp == null) {
                break missingId;
            }

            id = R.id.iv_close;
            AppCompatImageView ivClose = rootView.findViewById(id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.iv_more_dot;
            AppCompatImageView ivMoreDot = rootView.findViewById(id);
            if (ivMoreDot == null) {
                break missingId;
            }

            id = R.id.iv_robot;
            AppCompatImageView ivRobot = rootView.findViewById(id);
            if (ivRobot == null) {
                break missingId;
            }

            id = R.id.linear_dot;
            LinearLayout linearDot = rootView.findViewById(id);
            if (linearDot == null) {
                break missingId;
            }

            id = R.id.tv_ai_title;
            TextView tvAiTitle = rootView.findViewById(id);
            if (tvAiTitle == null) {
                break missingId;
            }

            id = R.id.tv_dot;
            TextView tvDot = rootView.findViewById(id);
            if (tvDot == null) {
                break missingId;
            }

            id = R.id.tv_generated_start;
            TextView tvGeneratedStart = rootView.findViewById(id);
            if (tvGeneratedStart == null) {
                break missingId;
            }

            id = R.id.tv_more_dot;
            TextView tvMoreDot = rootView.findViewById(id);
            if (tvMoreDot == null) {
                break missingId;
            }

            id = R.id.tv_text_count_limit;
            TextView tvTextCountLimit = rootView.findViewById(id);
            if (tvTextCountLimit == null) {
                break missingId;
            }

            id = R.id.tv_tip_input;
            TextView tvTipInput = rootView.findViewById(id);
            if (tvTipInput == null) {
                break missingId;
            }

            id = R.id.tv_toast_error;
            TextView tvToastError = rootView.findViewById(id);
            if (tvToastError == null) {
                break missingId;
            }

            id = R.id.view_dot_tip;
            // The local named dotTipBinding holds the raw View. The nested binding object is made
            // from it on the next step.
            View dotTipBinding = rootView.findViewById(id);
            if (dotTipBinding == null) {
                break missingId;
            }
            // Anything DotTipBinding.bind throws propagates from here, before view_line is
            // checked.
            DotTipBinding binding_viewDotTip = DotTipBinding.bind(dotTipBinding);

            id = R.id.view_line;
            // view_line is searched only within this root's subtree, so views with the same ID in
            // other layouts are never picked up.
            View viewLine = rootView.findViewById(id);
            if (viewLine == null) {
                break missingId;
            }

            // The nested DotTipBinding, not the raw view_dot_tip view, fills the dotTipBinding
            // slot.
            return new GeneratedOneclickBinding(rootLayout, constraintContent,
                    constraintDotText, rootLayout, constraintTipGeneratedError, etAiInput, ivAiHelp, ivClose,
                    ivMoreDot, ivRobot, linearDot, tvAiTitle, tvDot, tvGeneratedStart, tvMoreDot,
                    tvTextCountLimit, tvTipInput, tvToastError, binding_viewDotTip, viewLine);
        }
        // Converts the ID that failed into a name of the form package:type/entry for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
