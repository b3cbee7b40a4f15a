/*
 * Binds the fragment_topic_branch layout, whose root is a RecyclerScrollView, to thirty-three
 * final view fields plus the root. inflate builds the tree and calls bind. bind runs thirty-three
 * ID lookups in a fixed order and breaks out of a labeled block at the first null, then throws
 * with that ID's resource name. Otherwise it calls the constructor with every view it found. The
 * fields are grouped by view type and name prefix and are never reassigned after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RecyclerScrollView;
import com.melnoro.mindmasterg.R;

public final class TopicBranchBinding {
    /**
     * Root of the tree; bind casts the passed view to RecyclerScrollView, so the layout root must
     * be one.
     */
    public final RecyclerScrollView rootView;

    public final CardView cardviewFillColor;

    public final CardView cardviewFillColorBg;

    public final CardView cardviewStrokeColor;

    public final CardView cardviewStrokeColorBg;

    /**
     * Six ConstraintLayout children, each looked up by ID. A view under one of these IDs with a
     * different type fails at its cast in bind, not at the null check.
     */
    public final ConstraintLayout constraintBranchStyle;

    public final ConstraintLayout constraintConnector;

    public final ConstraintLayout constraintFillColor;

    public final ConstraintLayout constraintLayout;

    public final ConstraintLayout constraintShapeNumber;

    public final ConstraintLayout constraintStrokeColor;

    /**
     * The four ivEnter and four ivShape fields are all AppCompatImageView; bind checks only that
     * each exists and casts to that type.
     */
    public final AppCompatImageView ivEnterBranchStyle;

    public final AppCompatImageView ivEnterConnector;

    public final AppCompatImageView ivEnterLayout;

    public final AppCompatImageView ivEnterShapeNumber;

    public final AppCompatImageView ivShapeBranchStyle;

    public final AppCompatImageView ivShapeConnector;

    public final AppCompatImageView ivShapeLayout;

    public final AppCompatImageView ivShapeNumber;

    public final LinearLayout llShapeBranchStyle;

    public final LinearLayout llShapeConnector;

    public final LinearLayout llShapeLayout;

    public final LinearLayout llShapeNumber;

    public final TextView tvTitleBranchStyle;

    public final TextView tvTitleConnector;

    public final TextView tvTitleConnectorColor;

    public final TextView tvTitleFillColor;

    public final TextView tvTitleLayout;

    public final TextView tvTitleTextNumber;

    /**
     * viewLine0 through viewLine4 are typed as plain View, so any widget carrying these IDs is
     * accepted and only its presence is checked.
     */
    public final View viewLine0;

    public final View viewLine1;

    public final View viewLine2;

    public final View viewLine3;

    public final View viewLine4;

    /**
     * Thirty-four parameters in one fixed order, with runs of same-typed neighbours: four
     * CardView, six ConstraintLayout, eight AppCompatImageView, four LinearLayout, six TextView
     * and five View. A transposed pair still compiles, so edit this signature and the call in bind
     * together.
     */
    public TopicBranchBinding(RecyclerScrollView rootView,
            CardView cardviewFillColor, CardView cardviewFillColorBg,
            CardView cardviewStrokeColor, CardView cardviewStrokeColorBg,
            ConstraintLayout constraintBranchStyle,
            ConstraintLayout constraintConnector,
            ConstraintLayout constraintFillColor,
            ConstraintLayout constraintLayout,
            ConstraintLayout constraintShapeNumber,
            ConstraintLayout constraintStrokeColor,
            AppCompatImageView ivEnterBranchStyle,
            AppCompatImageView ivEnterConnector, AppCompatImageView ivEnterLayout,
            AppCompatImageView ivEnterShapeNumber,
            AppCompatImageView ivShapeBranchStyle,
            AppCompatImageView ivShapeConnector, AppCompatImageView ivShapeLayout,
            AppCompatImageView ivShapeNumber, LinearLayout llShapeBranchStyle,
            LinearLayout llShapeConnector, LinearLayout llShapeLayout,
            LinearLayout llShapeNumber, TextView tvTitleBranchStyle,
            TextView tvTitleConnector, TextView tvTitleConnectorColor,
            TextView tvTitleFillColor, TextView tvTitleLayout,
            TextView tvTitleTextNumber, View viewLine0, View viewLine1,
            View viewLine2, View viewLine3, View viewLine4) {
        this.rootView = rootView;
        this.cardviewFillColor = cardviewFillColor;
        this.cardviewFillColorBg = cardviewFillColorBg;
        this.cardviewStrokeColor = cardviewStrokeColor;
        this.cardviewStrokeColorBg = cardviewStrokeColorBg;
        this.constraintBranchStyle = constraintBranchStyle;
        this.constraintConnector = constraintConnector;
        this.constraintFillColor = constraintFillColor;
        this.constraintLayout = constraintLayout;
        this.constraintShapeNumber = constraintShapeNumber;
        this.constraintStrokeColor = constraintStrokeColor;
        this.ivEnterBranchStyle = ivEnterBranchStyle;
        this.ivEnterConnector = ivEnterConnector;
        this.ivEnterLayout = ivEnterLayout;
        this.ivEnterShapeNumber = ivEnterShapeNumber;
        this.ivShapeBranchStyle = ivShapeBranchStyle;
        this.ivShapeConnector = ivShapeConnector;
        this.ivShapeLayout = ivShapeLayout;
        this.ivShapeNumber = ivShapeNumber;
        this.llShapeBranchStyle = llShapeBranchStyle;
        this.llShapeConnector = llShapeConnector;
        this.llShapeLayout = llShapeLayout;
        this.llShapeNumber = llShapeNumber;
        this.tvTitleBranchStyle = tvTitleBranchStyle;
        this.tvTitleConnector = tvTitleConnector;
        this.tvTitleConnectorColor = tvTitleConnectorColor;
        this.tvTitleFillColor = tvTitleFillColor;
        this.tvTitleLayout = tvTitleLayout;
        this.tvTitleTextNumber = tvTitleTextNumber;
        this.viewLine0 = viewLine0;
        this.viewLine1 = viewLine1;
        this.viewLine2 = viewLine2;
        this.viewLine3 = viewLine3;
        this.viewLine4 = viewLine4;
    }

    /**
     * Returns the same RecyclerScrollView that bind received, with no fresh lookup.
     */
    public RecyclerScrollView getRoot() {
        return rootView;
    }

    /**
     * Always inflates with attachToRoot false so the returned View is the layout root, the object
     * bind casts to RecyclerScrollView. With true, LayoutInflater would return parent instead and
     * that cast would hit the wrong view. Adding to parent happens only on request, and then
     * parent must be non-null.
     */
    public static TopicBranchBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_topic_branch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects rootView to hold all thirty-three IDs in its subtree. findViewById searches the root
     * and its descendants, so if an ID occurs more than once, the first match found is the one
     * bound.
     */
    public static TopicBranchBinding bind(View rootView) {
        // Looks up every required child view; the first one missing is reported by its ID.
        int id;
        missingId: {
            // id is overwritten just before each lookup, so when a null triggers the break it
            // still holds the ID that failed. Views already found at that point are simply
            // discarded.
            id = R.id.cardview_fill_color;
            CardView cardviewFillColor = (CardView) rootView.findViewById(id);
            if (cardviewFillColor == null) {
                break missingId;
            }

            // Example: with cardview_fill_color present and cardview_fill_color_bg absent, the
            // first check passes and id becomes R.id.cardview_fill_color_bg. This lookup returns
            // null, and control jumps past the block to build the exception from that ID.
            id = R.id.cardview_fill_color_bg;
            CardView cardviewFillColorBg = (CardView) rootView.findViewById(id);
            if (cardviewFillColorBg == null) {
                break missingId;
            }

            id = R.id.cardview_stroke_color;
            CardView cardviewStrokeColor = (CardView) rootView.findViewById(id);
            if (cardviewStrokeColor == null) {
                break missingId;
            }

            id = R.id.cardview_stroke_color_bg;
            CardView cardviewStrokeColorBg = (CardView) rootView.findViewById(id);
            if (cardviewStrokeColorBg == null) {
                break missingId;
            }

            // A view found under this ID that is not a ConstraintLayout throws ClassCastException
            // at the cast, before the null check, so a wrong type is never reported as missing.
            id = R.id.constraint_branch_style;
            ConstraintLayout constraintBranchStyle = (ConstraintLayout) rootView.findViewById(id);
            if (constraintBranchStyle == null) {
                break missingId;
            }

            id = R.id.constraint_connector;
            ConstraintLayout constraintConnector = (ConstraintLayout) rootView.findViewById(id);
            if (constraintConnector == null) {
                break missingId;
            }

            id = R.id.constraint_fill_color;
            ConstraintLayout constraintFillColor = (ConstraintLayout) rootView.findViewById(id);
            if (constraintFillColor == null) {
                break missingId;
            }

            id = R.id.constraint_layout;
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.constraint_shape_number;
            ConstraintLayout constraintShapeNumber = (ConstraintLayout) rootView.findViewById(id);
            if (constraintShapeNumber == null) {
                break missingId;
            }

            id = R.id.constraint_stroke_color;
            ConstraintLayout constraintStrokeColor = (ConstraintLayout) rootView.findViewById(id);
            if (constraintStrokeColor == null) {
                break missingId;
            }

            // The ivEnter and ivShape lookups follow the same order as their constructor
            // parameters. Keeping lookup order and parameter order aligned makes it easy to match
            // a reported ID to its field.
            id = R.id.iv_enter_branch_style;
            AppCompatImageView ivEnterBranchStyle = (AppCompatImageView) rootView.findViewById(id);
            if (ivEnterBranchStyle == null) {
                break missingId;
            }

            id = R.id.iv_enter_connector;
            AppCompatImageView ivEnterConnector = (AppCompatImageView) rootView.findViewById(id);
            if (ivEnterConnector == null) {
                break missingId;
            }

            id = R.id.iv_enter_layout;
            AppCompatImageView ivEnterLayout = (AppCompatImageView) rootView.findViewById(id);
            if (ivEnterLayout == null) {
                break missingId;
            }

            id = R.id.iv_enter_shape_number;
            AppCompatImageView ivEnterShapeNumber = (AppCompatImageView) rootView.findViewById(id);
            if (ivEnterShapeNumber == null) {
                break missingId;
            }

            id = R.id.iv_shape_branch_style;
            AppCompatImageView ivShapeBranchStyle = (AppCompatImageView) rootView.findViewById(id);
            if (ivShapeBranchStyle == null) {
                break missingId;
            }

            id = R.id.iv_shape_connector;
            AppCompatImageView ivShapeConnector = (AppCompatImageView) rootView.findViewById(id);
            if (ivShapeConnector == null) {
                break missingId;
            }

            id = R.id.iv_shape_layout;
            AppCompatImageView ivShapeLayout = (AppCompatImageView) rootView.findViewById(id);
            if (ivShapeLayout == null) {
                break missingId;
            }

            id = R.id.iv_shape_number;
            AppCompatImageView ivShapeNumber = (AppCompatImageView) rootView.findViewById(id);
            if (ivShapeNumber == null) {
                break missingId;
            }

            // Lookup order decides which ID is reported. If ll_shape_layout and tv_title_layout
            // are both missing, only ll_shape_layout appears, and the next run stops at
            // tv_title_layout.
            id = R.id.ll_shape_branch_style;
            LinearLayout llShapeBranchStyle = (LinearLayout) rootView.findViewById(id);
            if (llShapeBranchStyle == null) {
                break missingId;
            }

            id = R.id.ll_shape_connector;
            LinearLayout llShapeConnector = (LinearLayout) rootView.findViewById(id);
            if (llShapeConnector == null) {
                break missingId;
            }

            id = R.id.ll_shape_layout;
            LinearLayout llShapeLayout = (LinearLayout) rootView.findViewById(id);
            if (llShapeLayout == null) {
                break missingId;
            }

            id = R.id.ll_shape_number;
            LinearLayout llShapeNumber = (LinearLayout) rootView.findViewById(id);
            if (llShapeNumber == null) {
                break missingId;
            }

            // These six casts accept any TextView subclass, AppCompatTextView included, so the
            // layout may use either for these IDs.
            id = R.id.tv_title_branch_style;
            TextView tvTitleBranchStyle = (TextView) rootView.findViewById(id);
            if (tvTitleBranchStyle == null) {
                break missingId;
            }

            id = R.id.tv_title_connector;
            TextView tvTitleConnector = (TextView) rootView.findViewById(id);
            if (tvTitleConnector == null) {
                break missingId;
            }

            id = R.id.tv_title_connector_color;
            TextView tvTitleConnectorColor = (TextView) rootView.findViewById(id);
            if (tvTitleConnectorColor == null) {
                break missingId;
            }

            id = R.id.tv_title_fill_color;
            TextView tvTitleFillColor = (TextView) rootView.findViewById(id);
            if (tvTitleFillColor == null) {
                break missingId;
            }

            id = R.id.tv_title_layout;
            TextView tvTitleLayout = (TextView) rootView.findViewById(id);
            if (tvTitleLayout == null) {
                break missingId;
            }

            id = R.id.tv_title_text_number;
            TextView tvTitleTextNumber = (TextView) rootView.findViewById(id);
            if (tvTitleTextNumber == null) {
                break missingId;
            }

            // No cast here, since findViewById already returns View, so these five checks test
            // presence only.
            id = R.id.view_line0;
            View viewLine0 = rootView.findViewById(id);
            if (viewLine0 == null) {
                break missingId;
            }

            id = R.id.view_line1;
            View viewLine1 = rootView.findViewById(id);
            if (viewLine1 == null) {
                break missingId;
            }

            id = R.id.view_line2;
            View viewLine2 = rootView.findViewById(id);
            if (viewLine2 == null) {
                break missingId;
            }

            id = R.id.view_line3;
            View viewLine3 = rootView.findViewById(id);
            if (viewLine3 == null) {
                break missingId;
            }

            id = R.id.view_line4;
            View viewLine4 = rootView.findViewById(id);
            if (viewLine4 == null) {
                break missingId;
            }

            // The root cast runs only after every lookup has succeeded. A root of another type
            // throws ClassCastException here even though all the children were found.
            return new TopicBranchBinding((RecyclerScrollView) rootView, cardviewFillColor,
                    cardviewFillColorBg, cardviewStrokeColor, cardviewStrokeColorBg,
                    constraintBranchStyle, constraintConnector, constraintFillColor,
                    constraintLayout, constraintShapeNumber, constraintStrokeColor,
                    ivEnterBranchStyle, ivEnterConnector, ivEnterLayout, ivEnterShapeNumber,
                    ivShapeBranchStyle, ivShapeConnector, ivShapeLayout, ivShapeNumber,
                    llShapeBranchStyle, llShapeConnector, llShapeLayout, llShapeNumber,
                    tvTitleBranchStyle, tvTitleConnector, tvTitleConnectorColor, tvTitleFillColor,
                    tvTitleLayout, tvTitleTextNumber, viewLine0, viewLine1, viewLine2, viewLine3,
                    viewLine4);
        }
        // Reached only via break. getResourceName turns the stored int into package:type/entry
        // text, for example "<package>:id/view_line3" when view_line3 is the first one missing,
        // and the failure is raised as a NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
