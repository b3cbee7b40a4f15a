/*
 * Binds the fragment_pen layout: a ConstraintLayout root, seven image views whose ids begin with
 * iv_pen_, and seven plain views whose ids begin with view_select_pen_. The same seven suffixes
 * appear in both groups: boundary, color, graffiti, question, relationship, setting and summary.
 * inflate builds the layout and passes the root to bind. bind checks all the image views first,
 * then casts the root, then checks the plain views, and only then constructs the binding. The
 * first id that finds no view is named in a NullPointerException, and the constructor itself
 * checks nothing.
 */
package app.ui.binding;

import android.view.View;

import com.melnoro.mindmasterg.R;

/**
 * The type Fragment pen binding.
 */
public final class FragmentPenBinding {
    /**
     * The root bind received, cast to ConstraintLayout. layoutPen refers to the same object.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * The iv_pen_ views are typed AppCompatImageView, and each lookup is assigned straight into
     * that type. A layout widget of another class therefore fails bind with a ClassCastException
     * rather than the missing-view exception.
     */
    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPenBoundary;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPenColor;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPenGraffiti;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPenQuestion;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPenRelationship;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPenSetting;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPenSummary;

    /**
     * bind sets this to the root view itself, not to a child found by id, so it always equals
     * rootView.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutPen;

    /**
     * The view_select_pen_ views are held as plain View, so any widget class under these ids
     * satisfies bind. Only their presence is checked.
     */
    @androidx.annotation.NonNull
    public final android.view.View viewSelectPenBoundary;

    @androidx.annotation.NonNull
    public final android.view.View viewSelectPenColor;

    @androidx.annotation.NonNull
    public final android.view.View viewSelectPenGraffiti;

    @androidx.annotation.NonNull
    public final android.view.View viewSelectPenQuestion;

    @androidx.annotation.NonNull
    public final android.view.View viewSelectPenRelationship;

    @androidx.annotation.NonNull
    public final android.view.View viewSelectPenSetting;

    @androidx.annotation.NonNull
    public final android.view.View viewSelectPenSummary;

    /**
     * Copies each argument into the field of the same name and performs no null or type checks. It
     * relies on bind passing only views that were already found.
     */
    public FragmentPenBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivPenBoundary, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivPenColor, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivPenGraffiti, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivPenQuestion, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivPenRelationship, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivPenSetting, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivPenSummary, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout layoutPen, @androidx.annotation.NonNull android.view.View viewSelectPenBoundary, @androidx.annotation.NonNull android.view.View viewSelectPenColor, @androidx.annotation.NonNull android.view.View viewSelectPenGraffiti, @androidx.annotation.NonNull android.view.View viewSelectPenQuestion, @androidx.annotation.NonNull android.view.View viewSelectPenRelationship, @androidx.annotation.NonNull android.view.View viewSelectPenSetting, @androidx.annotation.NonNull android.view.View viewSelectPenSummary) {
        this.rootView = rootView;
        this.ivPenBoundary = ivPenBoundary;
        this.ivPenColor = ivPenColor;
        this.ivPenGraffiti = ivPenGraffiti;
        this.ivPenQuestion = ivPenQuestion;
        this.ivPenRelationship = ivPenRelationship;
        this.ivPenSetting = ivPenSetting;
        this.ivPenSummary = ivPenSummary;
        this.layoutPen = layoutPen;
        this.viewSelectPenBoundary = viewSelectPenBoundary;
        this.viewSelectPenColor = viewSelectPenColor;
        this.viewSelectPenGraffiti = viewSelectPenGraffiti;
        this.viewSelectPenQuestion = viewSelectPenQuestion;
        this.viewSelectPenRelationship = viewSelectPenRelationship;
        this.viewSelectPenSetting = viewSelectPenSetting;
        this.viewSelectPenSummary = viewSelectPenSummary;
    }

    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentPenBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets the inflater use parent only for layout
        // parameters. The root is added to parent by addView only when asked, and bind runs either
        // way.
        android.view.View root = inflater.inflate(R.layout.fragment_pen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FragmentPenBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // id is set before each lookup and so always holds the id most recently tried. For
        // example, if iv_pen_setting and view_select_pen_color are both missing, the message names
        // iv_pen_setting, because every iv_pen_ id is checked before any view_select_pen_ id.
        int id;
        {
            id = R.id.iv_pen_boundary;
            // findViewById searches the root and its descendants for this id and returns null when
            // none matches. A null result skips the rest of the chain.
            androidx.appcompat.widget.AppCompatImageView ivPenBoundary = rootView.findViewById(R.id.iv_pen_boundary);
            if (ivPenBoundary != null) {
                id = R.id.iv_pen_color;
                androidx.appcompat.widget.AppCompatImageView ivPenColor = rootView.findViewById(R.id.iv_pen_color);
                if (ivPenColor != null) {
                    id = R.id.iv_pen_graffiti;
                    androidx.appcompat.widget.AppCompatImageView ivPenGraffiti = rootView.findViewById(R.id.iv_pen_graffiti);
                    if (ivPenGraffiti != null) {
                        id = R.id.iv_pen_question;
                        androidx.appcompat.widget.AppCompatImageView ivPenQuestion = rootView.findViewById(R.id.iv_pen_question);
                        if (ivPenQuestion != null) {
                            id = R.id.iv_pen_relationship;
                            androidx.appcompat.widget.AppCompatImageView ivPenRelationship = rootView.findViewById(R.id.iv_pen_relationship);
                            if (ivPenRelationship != null) {
                                id = R.id.iv_pen_setting;
                                androidx.appcompat.widget.AppCompatImageView ivPenSetting = rootView.findViewById(R.id.iv_pen_setting);
                                if (ivPenSetting != null) {
                                    id = R.id.iv_pen_summary;
                                    androidx.appcompat.widget.AppCompatImageView ivPenSummary = rootView.findViewById(R.id.iv_pen_summary);
                                    if (ivPenSummary != null) {
                                        // The root cast sits between the two groups. With a root
                                        // that is not a ConstraintLayout, a missing iv_pen_ view
                                        // still reports a NullPointerException. Once all seven
                                        // image views are found, the cast throws
                                        // ClassCastException before any view_select_pen_ id is
                                        // checked.
                                        androidx.constraintlayout.widget.ConstraintLayout layoutPen = (androidx.constraintlayout.widget.ConstraintLayout) rootView;
                                        id = R.id.view_select_pen_boundary;
                                        View viewSelectPenBoundary = rootView.findViewById(R.id.view_select_pen_boundary);
                                        if (viewSelectPenBoundary != null) {
                                            id = R.id.view_select_pen_color;
                                            View viewSelectPenColor = rootView.findViewById(R.id.view_select_pen_color);
                                            if (viewSelectPenColor != null) {
                                                id = R.id.view_select_pen_graffiti;
                                                View viewSelectPenGraffiti = rootView.findViewById(R.id.view_select_pen_graffiti);
                                                if (viewSelectPenGraffiti != null) {
                                                    id = R.id.view_select_pen_question;
                                                    View viewSelectPenQuestion = rootView.findViewById(R.id.view_select_pen_question);
                                                    if (viewSelectPenQuestion != null) {
                                                        id = R.id.view_select_pen_relationship;
                                                        View viewSelectPenRelationship = rootView.findViewById(R.id.view_select_pen_relationship);
                                                        if (viewSelectPenRelationship != null) {
                                                            id = R.id.view_select_pen_setting;
                                                            View viewSelectPenSetting = rootView.findViewById(R.id.view_select_pen_setting);
                                                            if (viewSelectPenSetting != null) {
                                                                id = R.id.view_select_pen_summary;
                                                                View viewSelectPenSummary = rootView.findViewById(R.id.view_select_pen_summary);
                                                                if (viewSelectPenSummary != null) {
                                                                    // Reached only when all fourteen lookups succeed.
                                                                    // rootView and layoutPen receive the same root
                                                                    // object.
                                                                    return new FragmentPenBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, ivPenBoundary, ivPenColor, ivPenGraffiti, ivPenQuestion, ivPenRelationship, ivPenSetting, ivPenSummary, layoutPen, viewSelectPenBoundary, viewSelectPenColor, viewSelectPenGraffiti, viewSelectPenQuestion, viewSelectPenRelationship, viewSelectPenSetting, viewSelectPenSummary);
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
        // getResourceName turns the failing numeric id into its package:type/entry name, so the
        // message shows which view was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
