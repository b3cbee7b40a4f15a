package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Binds a tab bar whose root must be a ConstraintLayout. There is no inflate or getRoot, so
 * callers pass a view that is already inflated and use only the children exposed here. All fields
 * are non-null once bind returns.
 */
public final class TabBarBinding {
    public final AppCompatImageView ivAiTab;

    public final AppCompatImageView ivCloudFile;

    public final AppCompatImageView ivCommunityTab;

    public final AppCompatImageView ivMine;

    public final AppCompatImageView ivPoster;

    public final AppCompatImageView ivTabTagMine;

    public final AppCompatImageView ivTabTagNew;

    public final LinearLayout llAi;

    public final LinearLayout llCloudFile;

    public final LinearLayout llCommunity;

    public final ConstraintLayout llMine;

    public final ConstraintLayout llPoster;

    public final TextView tvAi;

    public final TextView tvCloudFile;

    public final TextView tvCommunity;

    public final TextView tvMine;

    public final TextView tvPoster;

    /**
     * bind passes the same root as both rootView and constraintRoot, and neither is kept in a
     * field. llMine and llPoster are ConstraintLayouts despite their prefix, so the layout must
     * declare them with that class.
     */
    public TabBarBinding(ConstraintLayout rootView, AppCompatImageView ivAiTab,
            AppCompatImageView ivCloudFile, AppCompatImageView ivCommunityTab,
            AppCompatImageView ivMine, AppCompatImageView ivPoster,
            AppCompatImageView ivTabTagMine, AppCompatImageView ivTabTagNew, LinearLayout llAi,
            LinearLayout llCloudFile, LinearLayout llCommunity, ConstraintLayout llMine,
            ConstraintLayout constraintRoot, ConstraintLayout llPoster, TextView tvAi, TextView tvCloudFile,
            TextView tvCommunity, TextView tvMine, TextView tvPoster) {
        this.ivAiTab = ivAiTab;
        this.ivCloudFile = ivCloudFile;
        this.ivCommunityTab = ivCommunityTab;
        this.ivMine = ivMine;
        this.ivPoster = ivPoster;
        this.ivTabTagMine = ivTabTagMine;
        this.ivTabTagNew = ivTabTagNew;
        this.llAi = llAi;
        this.llCloudFile = llCloudFile;
        this.llCommunity = llCommunity;
        this.llMine = llMine;
        this.llPoster = llPoster;
        this.tvAi = tvAi;
        this.tvCloudFile = tvCloudFile;
        this.tvCommunity = tvCommunity;
        this.tvMine = tvMine;
        this.tvPoster = tvPoster;
    }

    /**
     * The seventeen lookups run in the order below and stop at the first absent id. id then holds
     * that id for the exception. A view declared with a class other than the one its variable
     * expects throws ClassCastException at that lookup.
     */
    public static TabBarBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.iv_ai_tab;
            AppCompatImageView ivAiTab = rootView.findViewById(id);
            if (ivAiTab == null) {
                break missingId;
            }

            id = R.id.iv_cloud_file;
            AppCompatImageView ivCloudFile = rootView.findViewById(id);
            if (ivCloudFile == null) {
                break missingId;
            }

            id = R.id.iv_community_tab;
            AppCompatImageView ivCommunityTab = rootView.findViewById(id);
            if (ivCommunityTab == null) {
                break missingId;
            }

            id = R.id.iv_mine;
            AppCompatImageView ivMine = rootView.findViewById(id);
            if (ivMine == null) {
                break missingId;
            }

            id = R.id.iv_poster;
            AppCompatImageView ivPoster = rootView.findViewById(id);
            if (ivPoster == null) {
                break missingId;
            }

            id = R.id.iv_tab_tag_mine;
            AppCompatImageView ivTabTagMine = rootView.findViewById(id);
            if (ivTabTagMine == null) {
                break missingId;
            }

            id = R.id.iv_tab_tag_new;
            AppCompatImageView ivTabTagNew = rootView.findViewById(id);
            if (ivTabTagNew == null) {
                break missingId;
            }

            id = R.id.ll_ai;
            LinearLayout llAi = rootView.findViewById(id);
            if (llAi == null) {
                break missingId;
            }

            id = R.id.ll_cloud_file;
            LinearLayout llCloudFile = rootView.findViewById(id);
            if (llCloudFile == null) {
                break missingId;
            }

            id = R.id.ll_community;
            LinearLayout llCommunity = rootView.findViewById(id);
            if (llCommunity == null) {
                break missingId;
            }

            id = R.id.ll_mine;
            ConstraintLayout llMine = rootView.findViewById(id);
            if (llMine == null) {
                break missingId;
            }

            // The root cast runs after the eleventh lookup (ll_mine). A root of another class
            // therefore throws ClassCastException only once the first eleven ids are found.
            ConstraintLayout rootView_ = (ConstraintLayout) rootView;
            id = R.id.ll_poster;
            ConstraintLayout llPoster = rootView.findViewById(id);
            if (llPoster == null) {
                break missingId;
            }

            id = R.id.tv_ai;
            TextView tvAi = rootView.findViewById(id);
            if (tvAi == null) {
                break missingId;
            }

            id = R.id.tv_cloud_file;
            TextView tvCloudFile = rootView.findViewById(id);
            if (tvCloudFile == null) {
                break missingId;
            }

            id = R.id.tv_community;
            TextView tvCommunity = rootView.findViewById(id);
            if (tvCommunity == null) {
                break missingId;
            }

            id = R.id.tv_mine;
            TextView tvMine = rootView.findViewById(id);
            if (tvMine == null) {
                break missingId;
            }

            id = R.id.tv_poster;
            TextView tvPoster = rootView.findViewById(id);
            if (tvPoster == null) {
                break missingId;
            }

            // rootView_ fills both the rootView and constraintRoot parameters.
            return new TabBarBinding(rootView_, ivAiTab, ivCloudFile,
                    ivCommunityTab, ivMine, ivPoster, ivTabTagMine, ivTabTagNew, llAi, llCloudFile,
                    llCommunity, llMine, rootView_, llPoster, tvAi, tvCloudFile, tvCommunity,
                    tvMine, tvPoster);
        }
        // For example, a missing tv_poster gives "Missing required view with ID:
        // <package>:id/tv_poster".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
