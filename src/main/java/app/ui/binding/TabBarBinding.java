/*
 * Collects the views of a bar of five entries from a view tree the caller already holds. Each
 * entry is a container, an icon and a label, and the bar also has two extra icons. Only bind
 * creates instances. It finds every child by ID in a fixed order and returns the binding, or
 * throws a NullPointerException naming the first absent ID. Unlike the other bindings in this
 * package, no root field or getRoot is kept, so the caller must hold its own reference to the root
 * view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Field names do not always match the IDs they hold. For example, ivFile holds iv_cloud_file and
 * ivAi holds iv_ai_tab.
 */
public final class TabBarBinding {
    public final AppCompatImageView ivAi;

    public final AppCompatImageView ivFile;

    public final AppCompatImageView ivCommunity;

    public final AppCompatImageView ivMine;

    public final AppCompatImageView ivPoster;

    /**
     * Holds the view with ID iv_tab_tag_mine.
     */
    public final AppCompatImageView fuserTip;

    /**
     * Holds the view with ID iv_tab_tag_new.
     */
    public final AppCompatImageView posterDot;

    /**
     * The three tab fields typed LinearLayout hold ll_ai, ll_cloud_file and ll_community.
     */
    public final LinearLayout tabAi;

    public final LinearLayout tabFile;

    public final LinearLayout tabCommunity;

    public final ConstraintLayout tabMine;

    public final ConstraintLayout tabPoster;

    public final TextView tvAi;

    /**
     * Holds tv_cloud_file.
     */
    public final TextView tvFile;

    public final TextView tvCommunity;

    public final TextView tvMine;

    public final TextView tvPoster;

    /**
     * bind passes the same root as both rootView and constraintRoot, and neither is kept in a
     * field. tabMine and tabPoster are ConstraintLayouts despite their prefix, so the layout must
     * declare them with that class.
     */
    public TabBarBinding(ConstraintLayout rootView, AppCompatImageView ivAi,
            AppCompatImageView ivFile, AppCompatImageView ivCommunity,
            AppCompatImageView ivMine, AppCompatImageView ivPoster,
            AppCompatImageView fuserTip, AppCompatImageView posterDot, LinearLayout tabAi,
            LinearLayout tabFile, LinearLayout tabCommunity, ConstraintLayout tabMine,
            ConstraintLayout constraintRoot, ConstraintLayout tabPoster, TextView tvAi, TextView tvFile,
            TextView tvCommunity, TextView tvMine, TextView tvPoster) {
        this.ivAi = ivAi;
        this.ivFile = ivFile;
        this.ivCommunity = ivCommunity;
        this.ivMine = ivMine;
        this.ivPoster = ivPoster;
        this.fuserTip = fuserTip;
        this.posterDot = posterDot;
        this.tabAi = tabAi;
        this.tabFile = tabFile;
        this.tabCommunity = tabCommunity;
        this.tabMine = tabMine;
        this.tabPoster = tabPoster;
        this.tvAi = tvAi;
        this.tvFile = tvFile;
        this.tvCommunity = tvCommunity;
        this.tvMine = tvMine;
        this.tvPoster = tvPoster;
    }

    /**
     * rootView must be a ConstraintLayout that contains every listed ID in its subtree. The first
     * lookup that returns null sends control to the throw below.
     */
    public static TabBarBinding bind(View rootView) {
        // Set before each lookup, so after a break it names the view that was not found.
        int id;
        missingId: {
            id = R.id.iv_ai_tab;
            AppCompatImageView ivAi = rootView.findViewById(id);
            if (ivAi == null) {
                break missingId;
            }

            id = R.id.iv_cloud_file;
            AppCompatImageView ivFile = rootView.findViewById(id);
            if (ivFile == null) {
                break missingId;
            }

            id = R.id.iv_community_tab;
            AppCompatImageView ivCommunity = rootView.findViewById(id);
            if (ivCommunity == null) {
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

            // Looked up under the iv_tab_tag_mine ID, even though the local is named fuserTip.
            id = R.id.iv_tab_tag_mine;
            AppCompatImageView fuserTip = rootView.findViewById(id);
            if (fuserTip == null) {
                break missingId;
            }

            id = R.id.iv_tab_tag_new;
            AppCompatImageView posterDot = rootView.findViewById(id);
            if (posterDot == null) {
                break missingId;
            }

            id = R.id.ll_ai;
            LinearLayout tabAi = rootView.findViewById(id);
            if (tabAi == null) {
                break missingId;
            }

            id = R.id.ll_cloud_file;
            LinearLayout tabFile = rootView.findViewById(id);
            if (tabFile == null) {
                break missingId;
            }

            id = R.id.ll_community;
            LinearLayout tabCommunity = rootView.findViewById(id);
            if (tabCommunity == null) {
                break missingId;
            }

            id = R.id.ll_mine;
            ConstraintLayout tabMine = rootView.findViewById(id);
            if (tabMine == null) {
                break missingId;
            }

            // The cast falls between the ll_mine and ll_poster lookups. A root that is not a
            // ConstraintLayout throws ClassCastException only after the first eleven lookups
            // succeed, and before ll_poster is checked.
            ConstraintLayout rootView_ = (ConstraintLayout) rootView;
            id = R.id.ll_poster;
            ConstraintLayout tabPoster = rootView.findViewById(id);
            if (tabPoster == null) {
                break missingId;
            }

            id = R.id.tv_ai;
            TextView tvAi = rootView.findViewById(id);
            if (tvAi == null) {
                break missingId;
            }

            id = R.id.tv_cloud_file;
            TextView tvFile = rootView.findViewById(id);
            if (tvFile == null) {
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

            // rootView_ is passed twice, and the constructor keeps neither copy, so the returned
            // binding holds no reference to the root.
            return new TabBarBinding(rootView_, ivAi, ivFile,
                    ivCommunity, ivMine, ivPoster, fuserTip, posterDot, tabAi, tabFile,
                    tabCommunity, tabMine, rootView_, tabPoster, tvAi, tvFile, tvCommunity,
                    tvMine, tvPoster);
        }
        // Converts the int ID left in id into its package:type/entry resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
