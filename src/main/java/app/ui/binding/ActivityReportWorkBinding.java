/*
 * Holds direct references to the views of the activity_report_work layout so callers can reach
 * each widget without repeated lookups. inflate builds the tree from
 * R.layout.activity_report_work, adds it to a parent when asked, then hands the new root to bind;
 * bind can also be called on a tree inflated elsewhere. bind looks up each required ID under the
 * root in a fixed order, stops at the first one that is absent and throws with its resource name,
 * and otherwise passes every found view to the constructor. The fields are final, so one instance
 * keeps pointing at the same views; a new tree needs a new binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

/**
 * Instances normally come from bind; the public constructor checks nothing, so a direct caller
 * must supply the right non-null views itself.
 */
public final class ActivityReportWorkBinding {
    /**
     * The view given to bind, cast to ConstraintLayout only after all lookups succeed; getRoot
     * returns it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Bound from R.id.et_report_content, the first ID bind checks, so a layout lacking it reports
     * this name even when later IDs are also absent.
     */
    @NonNull
    public final EditText etReportContent;
    @NonNull
    public final AppCompatImageView ivReportBack;
    @NonNull
    public final AppCompatImageView ivReportLowContent;
    @NonNull
    public final AppCompatImageView ivReportPlagiarism;
    @NonNull
    public final AppCompatImageView ivReportPolitical;
    @NonNull
    public final AppCompatImageView ivReportViolating;
    @NonNull
    public final AppCompatImageView ivShieldOther;
    @NonNull
    public final LinearLayout llPicTip;
    @NonNull
    public final LinearLayout llReportLowContent;
    @NonNull
    public final LinearLayout llReportPlagiarism;
    @NonNull
    public final LinearLayout llReportPolitical;
    @NonNull
    public final LinearLayout llReportViolating;
    @NonNull
    public final LinearLayout llShieldOther;
    /**
     * Only the RecyclerView itself is bound; nothing here sets an adapter or layout manager, so
     * the caller must attach them before it can show items.
     */
    @NonNull
    public final RecyclerView recyclerFeedbackPics;
    @NonNull
    public final TextView tvFeedbackPicTip;
    @NonNull
    public final TextView tvReportCommit;
    @NonNull
    public final TextView tvReportContentNum;
    @NonNull
    public final TextView tvReportIntro;
    @NonNull
    public final TextView tvReportLowContent;
    @NonNull
    public final TextView tvReportPicNum;
    @NonNull
    public final TextView tvReportPlagiarism;
    @NonNull
    public final TextView tvReportPolitical;
    @NonNull
    public final TextView tvReportTitle;
    @NonNull
    public final TextView tvReportViolating;
    @NonNull
    public final TextView tvShieldOther;
    /**
     * Looked up as a plain View, so bind does no cast and accepts any view type under
     * R.id.view_line1; the same holds for viewLine2 and viewLineShield.
     */
    @NonNull
    public final View viewLine1;
    @NonNull
    public final View viewLine2;
    @NonNull
    public final View viewLineShield;

    // frameLayoutLoading, linearShieldOther and llReportTitle are accepted but not kept.
    public ActivityReportWorkBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull EditText etReportContent,
                                     @NonNull FrameLayout frameLayoutLoading,
                                     @NonNull AppCompatImageView ivReportBack,
                                     @NonNull AppCompatImageView ivReportLowContent,
                                     @NonNull AppCompatImageView ivReportPlagiarism,
                                     @NonNull AppCompatImageView ivReportPolitical,
                                     @NonNull AppCompatImageView ivReportViolating,
                                     @NonNull AppCompatImageView ivShieldOther,
                                     @NonNull LinearLayout linearShieldOther,
                                     @NonNull LinearLayout llPicTip,
                                     @NonNull LinearLayout llReportLowContent,
                                     @NonNull LinearLayout llReportPlagiarism,
                                     @NonNull LinearLayout llReportPolitical,
                                     @NonNull LinearLayout llReportTitle,
                                     @NonNull LinearLayout llReportViolating,
                                     @NonNull LinearLayout llShieldOther,
                                     @NonNull RecyclerView recyclerFeedbackPics,
                                     @NonNull TextView tvFeedbackPicTip,
                                     @NonNull TextView tvReportCommit,
                                     @NonNull TextView tvReportContentNum,
                                     @NonNull TextView tvReportIntro,
                                     @NonNull TextView tvReportLowContent,
                                     @NonNull TextView tvReportPicNum,
                                     @NonNull TextView tvReportPlagiarism,
                                     @NonNull TextView tvReportPolitical,
                                     @NonNull TextView tvReportTitle,
                                     @NonNull TextView tvReportViolating,
                                     @NonNull TextView tvShieldOther,
                                     @NonNull View viewLine1,
                                     @NonNull View viewLine2,
                                     @NonNull View viewLineShield) {
        // Each kept parameter goes to the field of the same name; the dropped ones have already
        // served their purpose by being checked for presence in bind.
        this.rootView = rootView;
        this.etReportContent = etReportContent;
        this.ivReportBack = ivReportBack;
        this.ivReportLowContent = ivReportLowContent;
        this.ivReportPlagiarism = ivReportPlagiarism;
        this.ivReportPolitical = ivReportPolitical;
        this.ivReportViolating = ivReportViolating;
        this.ivShieldOther = ivShieldOther;
        this.llPicTip = llPicTip;
        this.llReportLowContent = llReportLowContent;
        this.llReportPlagiarism = llReportPlagiarism;
        this.llReportPolitical = llReportPolitical;
        this.llReportViolating = llReportViolating;
        this.llShieldOther = llShieldOther;
        this.recyclerFeedbackPics = recyclerFeedbackPics;
        this.tvFeedbackPicTip = tvFeedbackPicTip;
        this.tvReportCommit = tvReportCommit;
        this.tvReportContentNum = tvReportContentNum;
        this.tvReportIntro = tvReportIntro;
        this.tvReportLowContent = tvReportLowContent;
        this.tvReportPicNum = tvReportPicNum;
        this.tvReportPlagiarism = tvReportPlagiarism;
        this.tvReportPolitical = tvReportPolitical;
        this.tvReportTitle = tvReportTitle;
        this.tvReportViolating = tvReportViolating;
        this.tvShieldOther = tvShieldOther;
        this.viewLine1 = viewLine1;
        this.viewLine2 = viewLine2;
        this.viewLineShield = viewLineShield;
    }

    /**
     * Returns the stored root reference itself, the same object that was passed to bind.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root XML element's layout_ attributes are not turned into
     * layout params and the root is not attached anywhere.
     */
    @NonNull
    public static ActivityReportWorkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Creates a new tree on every call, so each call yields a binding over fresh views.
     */
    @NonNull
    public static ActivityReportWorkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so that inflate returns the new root rather than parent,
        // which is what bind needs; passing parent still lets the inflater build layout params for
        // the root from the parent's type.
        View root = inflater.inflate(R.layout.activity_report_work, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it
        // directly; the root is added as the parent's last child.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach, so if an ID is absent the exception is thrown with
        // the root already added to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityReportWorkBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so it still holds the last ID tried when a break
        // leaves the block, letting the code after the block name the absent view.
        int id;
        // Every break missingId jumps past the return at the block's end, so the only ways out of
        // bind are returning a full binding or the throw below.
        missingId:
        {
            id = R.id.et_report_content;
            // findViewById searches rootView and its descendants; the cast runs before the null
            // check, so a view of another type under this ID throws ClassCastException instead of
            // the missing-view error.
            EditText etReportContent = (EditText) rootView.findViewById(id);
            if (etReportContent == null) {
                break missingId;
            }

            // frameLayoutLoading has no field, yet a layout without it still makes bind throw; the
            // same holds for linear_shield_other and ll_report_title below.
            id = R.id.framelayout_loading;
            FrameLayout frameLayoutLoading = (FrameLayout) rootView.findViewById(id);
            if (frameLayoutLoading == null) {
                break missingId;
            }

            id = R.id.iv_report_back;
            AppCompatImageView ivReportBack = (AppCompatImageView) rootView.findViewById(id);
            if (ivReportBack == null) {
                break missingId;
            }

            id = R.id.iv_report_low_content;
            AppCompatImageView ivReportLowContent = (AppCompatImageView) rootView.findViewById(id);
            if (ivReportLowContent == null) {
                break missingId;
            }

            id = R.id.iv_report_plagiarism;
            AppCompatImageView ivReportPlagiarism = (AppCompatImageView) rootView.findViewById(id);
            if (ivReportPlagiarism == null) {
                break missingId;
            }

            id = R.id.iv_report_political;
            AppCompatImageView ivReportPolitical = (AppCompatImageView) rootView.findViewById(id);
            if (ivReportPolitical == null) {
                break missingId;
            }

            id = R.id.iv_report_violating;
            AppCompatImageView ivReportViolating = (AppCompatImageView) rootView.findViewById(id);
            if (ivReportViolating == null) {
                break missingId;
            }

            id = R.id.iv_shield_other;
            AppCompatImageView ivShieldOther = (AppCompatImageView) rootView.findViewById(id);
            if (ivShieldOther == null) {
                break missingId;
            }

            id = R.id.linear_shield_other;
            LinearLayout linearShieldOther = (LinearLayout) rootView.findViewById(id);
            if (linearShieldOther == null) {
                break missingId;
            }

            id = R.id.ll_pic_tip;
            LinearLayout llPicTip = (LinearLayout) rootView.findViewById(id);
            if (llPicTip == null) {
                break missingId;
            }

            id = R.id.ll_report_low_content;
            LinearLayout llReportLowContent = (LinearLayout) rootView.findViewById(id);
            if (llReportLowContent == null) {
                break missingId;
            }

            id = R.id.ll_report_plagiarism;
            LinearLayout llReportPlagiarism = (LinearLayout) rootView.findViewById(id);
            if (llReportPlagiarism == null) {
                break missingId;
            }

            id = R.id.ll_report_political;
            LinearLayout llReportPolitical = (LinearLayout) rootView.findViewById(id);
            if (llReportPolitical == null) {
                break missingId;
            }

            id = R.id.ll_report_title;
            LinearLayout llReportTitle = (LinearLayout) rootView.findViewById(id);
            if (llReportTitle == null) {
                break missingId;
            }

            id = R.id.ll_report_violating;
            LinearLayout llReportViolating = (LinearLayout) rootView.findViewById(id);
            if (llReportViolating == null) {
                break missingId;
            }

            id = R.id.ll_shield_other;
            LinearLayout llShieldOther = (LinearLayout) rootView.findViewById(id);
            if (llShieldOther == null) {
                break missingId;
            }

            id = R.id.recycler_feedback_pics;
            RecyclerView recyclerFeedbackPics = (RecyclerView) rootView.findViewById(id);
            if (recyclerFeedbackPics == null) {
                break missingId;
            }

            id = R.id.tv_feedback_pic_tip;
            TextView tvFeedbackPicTip = (TextView) rootView.findViewById(id);
            if (tvFeedbackPicTip == null) {
                break missingId;
            }

            id = R.id.tv_report_commit;
            TextView tvReportCommit = (TextView) rootView.findViewById(id);
            if (tvReportCommit == null) {
                break missingId;
            }

            id = R.id.tv_report_content_num;
            TextView tvReportContentNum = (TextView) rootView.findViewById(id);
            if (tvReportContentNum == null) {
                break missingId;
            }

            id = R.id.tv_report_intro;
            TextView tvReportIntro = (TextView) rootView.findViewById(id);
            if (tvReportIntro == null) {
                break missingId;
            }

            id = R.id.tv_report_low_content;
            TextView tvReportLowContent = (TextView) rootView.findViewById(id);
            if (tvReportLowContent == null) {
                break missingId;
            }

            id = R.id.tv_report_pic_num;
            TextView tvReportPicNum = (TextView) rootView.findViewById(id);
            if (tvReportPicNum == null) {
                break missingId;
            }

            id = R.id.tv_report_plagiarism;
            TextView tvReportPlagiarism = (TextView) rootView.findViewById(id);
            if (tvReportPlagiarism == null) {
                break missingId;
            }

            id = R.id.tv_report_political;
            TextView tvReportPolitical = (TextView) rootView.findViewById(id);
            if (tvReportPolitical == null) {
                break missingId;
            }

            id = R.id.tv_report_title;
            TextView tvReportTitle = (TextView) rootView.findViewById(id);
            if (tvReportTitle == null) {
                break missingId;
            }

            id = R.id.tv_report_violating;
            TextView tvReportViolating = (TextView) rootView.findViewById(id);
            if (tvReportViolating == null) {
                break missingId;
            }

            id = R.id.tv_shield_other;
            TextView tvShieldOther = (TextView) rootView.findViewById(id);
            if (tvShieldOther == null) {
                break missingId;
            }

            id = R.id.view_line1;
            // No cast here, since View is what findViewById already returns.
            View viewLine1 = rootView.findViewById(id);
            if (viewLine1 == null) {
                break missingId;
            }

            id = R.id.view_line2;
            View viewLine2 = rootView.findViewById(id);
            if (viewLine2 == null) {
                break missingId;
            }

            id = R.id.view_line_shield;
            View viewLineShield = rootView.findViewById(id);
            if (viewLineShield == null) {
                break missingId;
            }

            // Reached only when every lookup found a view; the root cast comes last, so a
            // non-ConstraintLayout root throws ClassCastException only once all IDs are present.
            return new ActivityReportWorkBinding((ConstraintLayout) rootView, etReportContent, frameLayoutLoading, ivReportBack, ivReportLowContent, ivReportPlagiarism, ivReportPolitical, ivReportViolating, ivShieldOther, linearShieldOther, llPicTip, llReportLowContent, llReportPlagiarism, llReportPolitical, llReportTitle, llReportViolating, llShieldOther, recyclerFeedbackPics, tvFeedbackPicTip, tvReportCommit, tvReportContentNum, tvReportIntro, tvReportLowContent, tvReportPicNum, tvReportPlagiarism, tvReportPolitical, tvReportTitle, tvReportViolating, tvShieldOther, viewLine1, viewLine2, viewLineShield);
        }
        // Example: if the layout has et_report_content and framelayout_loading but not
        // iv_report_back, the third check breaks with id equal to R.id.iv_report_back, and
        // getResourceName turns it into a full name of the form package:id/iv_report_back.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first absent ID in lookup order is named; a later absent ID shows up only after
        // the earlier one is present in the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
