/*
 * Wraps an already-inflated title-bar layout and exposes three of its image views as final fields.
 * There is no inflate here, so callers inflate or include the layout themselves and pass its root,
 * which must be a ConstraintLayout. bind looks up each required ID under that root in a fixed
 * order. It either builds the holder or throws a NullPointerException naming the first ID it could
 * not find.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class CommunityTitleBinding {
    public final AppCompatImageView ivCommunityPublish;

    public final AppCompatImageView ivCommunitySearch;

    public final AppCompatImageView ivSidebar;

    /**
     * Takes views that bind has already found and does no null checks of its own. Several
     * arguments share a type, so they must be passed in bind's order; a swap would still compile.
     */
    public CommunityTitleBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintCommunityTitle,
            @NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView ivCommunityPublish,
            @NonNull AppCompatImageView ivCommunitySearch,
            @NonNull AppCompatImageView ivCommunitySearchIcon, @NonNull AppCompatImageView ivSidebar) {
        this.ivCommunityPublish = ivCommunityPublish;
        this.ivCommunitySearch = ivCommunitySearch;
        this.ivSidebar = ivSidebar;
    }

    @NonNull
    public static CommunityTitleBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so after a break out of the labelled block it
        // still names the view that was missing.
        int id;
        missingId: {
            id = R.id.constraint_community_title;
            ConstraintLayout constraintCommunityTitle = rootView.findViewById(id);
            if (constraintCommunityTitle == null) {
                break missingId;
            }

            // The cast comes after the first lookup, so a root that is not a ConstraintLayout
            // throws ClassCastException only once constraint_community_title has been found.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.iv_community_publish;
            AppCompatImageView ivCommunityPublish = rootView.findViewById(id);
            if (ivCommunityPublish == null) {
                break missingId;
            }

            id = R.id.iv_community_search;
            AppCompatImageView ivCommunitySearch = rootView.findViewById(id);
            if (ivCommunitySearch == null) {
                break missingId;
            }

            id = R.id.iv_community_search_icon;
            AppCompatImageView ivCommunitySearchIcon = rootView.findViewById(id);
            if (ivCommunitySearchIcon == null) {
                break missingId;
            }

            id = R.id.iv_sidebar;
            AppCompatImageView ivSidebar = rootView.findViewById(id);
            if (ivSidebar == null) {
                break missingId;
            }

            return new CommunityTitleBinding((ConstraintLayout) rootView, constraintCommunityTitle, rootLayout,
                    ivCommunityPublish, ivCommunitySearch, ivCommunitySearchIcon, ivSidebar);
        }
        // Example: if iv_community_search is absent, id still equals R.id.iv_community_search
        // here. getResourceName turns it into its full package:type/entry name for the message,
        // and the later IDs are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
