/*
 * Wraps the views of the fragment_generated_ai_note layout in one object of typed final fields,
 * including a nested DotTipBinding for the view_dot_tip child. inflate creates the layout from its
 * resource without attaching it, optionally adds it to the parent, and passes the root to bind.
 * bind checks sixteen child IDs one after another, stops at the first missing one and throws with
 * its resource name; it builds the instance only when every check passes. The root must be a
 * ConstraintLayout because bind casts it twice.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.CustomDotLoadingView;
import com.melnoro.mindmaster.view.custom_view.NoteEdittext;
import com.melnoro.mindmasterg.R;

public final class GeneratedAiNoteBinding {
    /**
     * The inflated root itself, returned by getRoot.
     */
    public final ConstraintLayout rootView;

    public final NoteEdittext inputEdit;

    public final AppCompatImageView backIcon;

    public final AppCompatImageView moreDotIcon;

    /**
     * Filled from the constructor's dotConstraint argument, which bind sets to the root view cast
     * to ConstraintLayout. This is therefore the same object as rootView, not the view found under
     * constraint_dot.
     */
    public final ConstraintLayout titleBarRoot;

    public final CustomDotLoadingView loadingView;

    public final ScrollView scrollOutput;

    public final TextView dotText;

    public final TextView finishText;

    public final TextView moreDotText;

    public final TextView reportContentText;

    public final TextView titleText;

    /**
     * Arguments are positional and many share a type: five ConstraintLayout, four
     * AppCompatImageView and five TextView. Swapping two of the same type in bind's call still
     * compiles and silently binds the wrong view, so this signature and that call must be changed
     * together.
     */
    public GeneratedAiNoteBinding(ConstraintLayout rootView, ConstraintLayout aiTitleBar,
            ConstraintLayout titleBarRoot, ConstraintLayout dotConstraint,
            NoteEdittext inputEdit, ConstraintLayout frameOutput,
            AppCompatImageView aiHelpIcon, AppCompatImageView backIcon,
            AppCompatImageView moreDotIcon, AppCompatImageView robotIcon,
            ScrollView scrollOutput, TextView titleText, TextView dotText, TextView finishText,
            TextView moreDotText, TextView reportContentText, DotTipBinding dotTip,
            CustomDotLoadingView loadingView) {
        this.rootView = rootView;
        this.titleBarRoot = dotConstraint;
        this.inputEdit = inputEdit;
        this.backIcon = backIcon;
        this.moreDotIcon = moreDotIcon;
        this.scrollOutput = scrollOutput;
        this.titleText = titleText;
        this.dotText = dotText;
        this.finishText = finishText;
        this.moreDotText = moreDotText;
        this.reportContentText = reportContentText;
        this.loadingView = loadingView;
    }

    public static GeneratedAiNoteBinding bind(View rootView) {
        // Tracks the ID of the latest lookup, so the error at the end names the first view that
        // was missing.
        int id;
        id = R.id.cl_ai_titlebar;
        ConstraintLayout aiTitleBar = rootView.findViewById(id);
        if (aiTitleBar != null) {
            id = R.id.constraint_dot;
            ConstraintLayout titleBarRoot = rootView.findViewById(id);
            if (titleBarRoot != null) {
                // The root is cast only after cl_ai_titlebar and constraint_dot are found. A root
                // of another type throws ClassCastException here instead of the missing-view
                // error.
                ConstraintLayout dotConstraint = (ConstraintLayout) rootView;
                id = R.id.et_ai_input;
                NoteEdittext inputEdit = rootView.findViewById(id);
                if (inputEdit != null) {
                    id = R.id.frame_output;
                    ConstraintLayout frameOutput = rootView.findViewById(id);
                    if (frameOutput != null) {
                        id = R.id.iv_ai_help;
                        AppCompatImageView aiHelpIcon = rootView.findViewById(id);
                        if (aiHelpIcon != null) {
                            id = R.id.iv_back;
                            AppCompatImageView backIcon = rootView.findViewById(id);
                            if (backIcon != null) {
                                id = R.id.iv_more_dot;
                                AppCompatImageView moreDotIcon = rootView.findViewById(id);
                                if (moreDotIcon != null) {
                                    id = R.id.iv_robot;
                                    AppCompatImageView robotIcon = rootView.findViewById(id);
                                    if (robotIcon != null) {
                                        id = R.id.scroll_output;
                                        ScrollView scrollOutput = rootView.findViewById(id);
                                        if (scrollOutput != null) {
                                            id = R.id.tv_ai_title;
                                            TextView titleText = rootView.findViewById(id);
                                            if (titleText != null) {
                                                id = R.id.tv_dot;
                                                TextView dotText = rootView.findViewById(id);
                                                if (dotText != null) {
                                                    id = R.id.tv_finish;
                                                    TextView finishText = rootView.findViewById(id);
                                                    if (finishText != null) {
                                                        id = R.id.tv_more_dot;
                                                        TextView moreDotText = rootView.findViewById(id);
                                                        if (moreDotText != null) {
                                                            id = R.id.tv_report_ai_content;
                                                            TextView reportContentText = rootView.findViewById(id);
                                                            if (reportContentText != null) {
                                                                id = R.id.view_dot_tip;
                                                                // Looked up as a plain View and then wrapped by
                                                                // DotTipBinding.bind. That call runs before
                                                                // view_loading is checked, so the nested binding is
                                                                // built even when the loading view later turns out
                                                                // to be missing.
                                                                View dotTipView = rootView.findViewById(id);
                                                                if (dotTipView != null) {
                                                                    DotTipBinding dotTip = DotTipBinding.bind(dotTipView);
                                                                    id = R.id.view_loading;
                                                                    CustomDotLoadingView loadingView = rootView.findViewById(id);
                                                                    if (loadingView != null) {
                                                                        // Reached only when all sixteen lookups succeed. The
                                                                        // root is cast again here and passed as rootView,
                                                                        // alongside dotConstraint, which is the same object.
                                                                        return new GeneratedAiNoteBinding((ConstraintLayout) rootView, aiTitleBar,
                                                                                titleBarRoot, dotConstraint,
                                                                                inputEdit, frameOutput,
                                                                                aiHelpIcon, backIcon,
                                                                                moreDotIcon, robotIcon,
                                                                                scrollOutput, titleText,
                                                                                dotText, finishText,
                                                                                moreDotText,
                                                                                reportContentText,
                                                                                dotTip,
                                                                                loadingView);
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
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through to here. For example, with tv_finish absent, id still
        // holds R.id.tv_finish, so the message names it and tv_more_dot onward are never looked
        // up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static GeneratedAiNoteBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the parent only supplies layout parameters. The returned view
        // is the layout's own root, which bind needs in order to cast it.
        View root = inflater.inflate(R.layout.fragment_generated_ai_note, parent, false);
        // parent must be non-null in this case because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
