/*
 * Binds the tablet community screen. inflate builds the fragment layout and passes its root to
 * bind, which fetches each required child by id in a fixed order. When all are present, bind hands
 * them to the constructor that fills the public fields. One child, the community type selector, is
 * itself bound through CommunityLocationBinding and exposed as a nested binding. The first missing
 * child stops the chain and is reported by resource name in a NullPointerException; the root is
 * cast to ConstraintLayout only when building the result.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;
import com.flyco.tablayout.SlidingTabLayout;

/**
 * All fields are final and set once in the constructor, so a binding stays tied to the single view
 * tree it was built from.
 */
public final class TabletGlobalCommunityBinding {

    public final ConstraintLayout rootView;
    public final ConstraintLayout constraintCommunityTypeRoot;
    public final ConstraintLayout constraintTag;
    public final ConstraintLayout constraintToUnlock;
    public final FrameLayout frameCommunityPendant;
    public final AppCompatImageView ivCommunityMine;
    public final AppCompatImageView ivCommunityPendant;
    public final AppCompatImageView ivCommunityPendantClose;
    public final AppCompatImageView ivCommunityPublish;
    public final AppCompatImageView ivCommunitySearch;

    /**
     * A nested binding rather than a view, giving callers typed access to the selector's own
     * children through this one field.
     */
    public final CommunityLocationBinding layoutSelectCommunityType;

    /**
     * bind only looks up the tab strip and the ViewPager2; it does not connect them to each other.
     */
    public final SlidingTabLayout tabCommunity;
    public final TextView tvClassification;

    public final View viewSpace;
    public final ViewPager2 viewpageCommunity;

    /**
     * Parameters after rootView follow the lookup order in bind one to one, so a new child needs
     * the same position in both the signature and the call at the end of bind. Many neighbouring
     * parameters share the AppCompatImageView or ConstraintLayout type, so a swap would still
     * compile. References are stored as given, with no null checks.
     */
    public TabletGlobalCommunityBinding(ConstraintLayout rootView, ConstraintLayout constraintCommunityTitle, ConstraintLayout constraintCommunityTypeRoot, ConstraintLayout constraintTag, ConstraintLayout constraintToUnlock, FrameLayout frameCommunityPendant,
                                        AppCompatImageView ivCommunityMine, AppCompatImageView ivCommunityPendant, AppCompatImageView ivCommunityPendantClose, AppCompatImageView ivCommunityPublish, AppCompatImageView ivCommunitySearch,
                                        AppCompatImageView ivCommunitySearchIcon, AppCompatImageView ivHistoryToUnlockBg, AppCompatImageView ivUnlockVip, CommunityLocationBinding layoutSelectCommunityType, LinearLayout linear_community_title,
                                        SlidingTabLayout tabCommunity, TextView tvClassification, View viewSpace, ViewPager2 viewpageCommunity) {
        this.rootView = rootView;
        this.constraintCommunityTypeRoot = constraintCommunityTypeRoot;
        this.constraintTag = constraintTag;
        this.constraintToUnlock = constraintToUnlock;
        this.frameCommunityPendant = frameCommunityPendant;
        this.ivCommunityMine = ivCommunityMine;
        this.ivCommunityPendant = ivCommunityPendant;
        this.ivCommunityPendantClose = ivCommunityPendantClose;
        this.ivCommunityPublish = ivCommunityPublish;
        this.ivCommunitySearch = ivCommunitySearch;

        this.layoutSelectCommunityType = layoutSelectCommunityType;

        this.tabCommunity = tabCommunity;
        this.tvClassification = tvClassification;

        this.viewSpace = viewSpace;
        this.viewpageCommunity = viewpageCommunity;
    }

    /**
     * Returns the root given to the constructor. After inflate with attachToParent false, this is
     * the view to place into a container.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    
    /**
     * Nests each lookup inside the previous null check and reassigns id before every findViewById.
     * When a check fails, the missing view's id remains in id for the report after the nest. Each
     * typed local casts the generic result of findViewById, so a view of the wrong class under an
     * id throws ClassCastException at that line.
     */
    public static  TabletGlobalCommunityBinding bind(View view) {
        int id;
        id = R.id.constraint_community_title;
        ConstraintLayout constraintCommunityTitle = view.findViewById(id);
        if (constraintCommunityTitle != null) {
            id = R.id.constraint_community_type_root;
            ConstraintLayout constraintCommunityTypeRoot =view.findViewById(id);
            if (constraintCommunityTypeRoot != null) {
                id = R.id.constraint_tag;
                ConstraintLayout constraintTag = view.findViewById(id);
                if (constraintTag != null) {
                    id = R.id.constraint_to_unlock;
                    ConstraintLayout constraintToUnlock = view.findViewById(id);
                    if (constraintToUnlock != null) {
                        id = R.id.frame_community_pendant;
                        FrameLayout frameCommunityPendant = view.findViewById(id);
                        if (frameCommunityPendant != null) {
                            id = R.id.iv_community_mine;
                            AppCompatImageView ivCommunityMine = view.findViewById(id);
                            if (ivCommunityMine != null) {
                                id = R.id.iv_community_pendant;
                                AppCompatImageView ivCommunityPendant = view.findViewById(id);
                                if (ivCommunityPendant != null) {
                                    id = R.id.iv_community_pendant_close;
                                    AppCompatImageView ivCommunityPendantClose = view.findViewById(id);
                                    if (ivCommunityPendantClose != null) {
                                        id = R.id.iv_community_publish;
                                        AppCompatImageView ivCommunityPublish = view.findViewById(id);
                                        if (ivCommunityPublish != null) {
                                            id = R.id.iv_community_search;
                                            AppCompatImageView ivCommunitySearch = view.findViewById(id);
                                            if (ivCommunitySearch != null) {
                                                id = R.id.iv_community_search_icon;
                                                AppCompatImageView ivCommunitySearchIcon = view.findViewById(id);
                                                if (ivCommunitySearchIcon != null) {
                                                    id = R.id.iv_history_to_unlock_bg;
                                                    AppCompatImageView ivHistoryToUnlockBg = view.findViewById(id);
                                                    if (ivHistoryToUnlockBg != null) {
                                                        id = R.id.iv_unlock_vip;
                                                        AppCompatImageView ivUnlockVip = view.findViewById(id);
                                                        if (ivUnlockVip != null) {
                                                            id = R.id.layout_select_community_type;
                                                            // Fetched as a plain View because it is handed to
                                                            // CommunityLocationBinding.bind rather than stored
                                                            // directly.
                                                            View selectTypeView = view.findViewById(id);
                                                            if (selectTypeView != null) {
                                                                // Any exception thrown by the nested bind propagates
                                                                // straight out of this method and bypasses the
                                                                // missing-id report below. id is reassigned only
                                                                // after this call returns.
                                                                CommunityLocationBinding layoutSelectCommunityType = CommunityLocationBinding.bind(selectTypeView);
                                                                id = R.id.linear_community_title;
                                                                LinearLayout linearCommunityTitle = view.findViewById(id);
                                                                if (linearCommunityTitle != null) {
                                                                    id = R.id.tab_community;
                                                                    SlidingTabLayout tabCommunity = view.findViewById(id);
                                                                    if (tabCommunity != null) {
                                                                        id = R.id.tv_classification;
                                                                        TextView tvClassification = view.findViewById(id);
                                                                        if (tvClassification != null) {
                                                                            id = R.id.view_space;
                                                                            View viewSpace = view.findViewById(id);
                                                                            if (viewSpace != null) {
                                                                                id = R.id.viewpage_community;
                                                                                ViewPager2 viewpageCommunity = view.findViewById(id);
                                                                                if (viewpageCommunity != null) {
                                                                                    // Reached only when all 19 children were found. The
                                                                                    // cast of view to ConstraintLayout happens here, so
                                                                                    // a root of another type fails with
                                                                                    // ClassCastException only after every lookup
                                                                                    // succeeded.
                                                                                    return new TabletGlobalCommunityBinding((ConstraintLayout) view, constraintCommunityTitle, constraintCommunityTypeRoot, constraintTag, constraintToUnlock, frameCommunityPendant, ivCommunityMine, ivCommunityPendant, ivCommunityPendantClose, ivCommunityPublish, ivCommunitySearch, ivCommunitySearchIcon, ivHistoryToUnlockBg, ivUnlockVip, layoutSelectCommunityType,
                                                                                            linearCommunityTitle, tabCommunity, tvClassification, viewSpace, viewpageCommunity);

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
                }
            }
        }
        // Example: if tab_community is absent but all earlier children exist, id still holds
        // R.id.tab_community. getResourceName then yields its package:type/entry name ending in
        // id/tab_community for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TabletGlobalCommunityBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                                       boolean attachToParent) {
        // attachToParent is always passed as false here, so the returned view is the layout root,
        // not the parent; a non-null viewGroup still supplies layout params. The view is added
        // manually below when requested, before bind runs, so a bind failure leaves it attached.
        View inflate = layoutInflater.inflate(R.layout.fragment_tablet_global_community, viewGroup, false);
        if (attachToParent) {
            // A null viewGroup with attachToParent true fails on this call with
            // NullPointerException.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

}
