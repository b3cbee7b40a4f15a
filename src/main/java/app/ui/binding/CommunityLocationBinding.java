/*
 * Binds a location section whose root must be a ConstraintLayout and whose layout_community_type
 * child is handed to CommunityTypeBinding. bind checks five ids in alphabetical order of name,
 * builds the nested binding as soon as its container is found, and throws naming the first missing
 * id. Callers pass a view that already holds this hierarchy; the class never inflates one and
 * keeps no root reference.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class CommunityLocationBinding {

    /**
     * rootView is accepted but not stored, and no argument is null-checked.
     */
    public CommunityLocationBinding(ConstraintLayout rootView, CommunityTypeBinding layoutCommunityType, TextView tvCommunityTypeDetermine, TextView tvTipTypeLocation,
                                    TextView tvTipTypeLocationLeft, TextView tvTipTypeLocationRight) {
        this.layoutCommunityType = layoutCommunityType;
        this.tvCommunityTypeDetermine = tvCommunityTypeDetermine;
        this.tvTipTypeLocation = tvTipTypeLocation;
        this.tvTipTypeLocationLeft = tvTipTypeLocationLeft;
        this.tvTipTypeLocationRight = tvTipTypeLocationRight;
    }

    public static CommunityLocationBinding bind(View view) {
        int id = R.id.layout_community_type;
        View layoutCommunityType = view.findViewById(R.id.layout_community_type);
        if (layoutCommunityType != null) {
            // The nested binding is built before the remaining checks, so any exception it throws
            // for its own views propagates ahead of a missing-text-view error here.
            CommunityTypeBinding communityType = CommunityTypeBinding.bind(layoutCommunityType);
            id = R.id.tv_community_type_determine;
            TextView tvCommunityTypeDetermine = (TextView) view.findViewById(R.id.tv_community_type_determine);
            if (tvCommunityTypeDetermine != null) {
                id = R.id.tv_tip_type_location;
                TextView tvTipTypeLocation = (TextView) view.findViewById(R.id.tv_tip_type_location);
                if (tvTipTypeLocation != null) {
                    id = R.id.tv_tip_type_location_left;
                    TextView tvTipTypeLocationLeft = (TextView) view.findViewById(R.id.tv_tip_type_location_left);
                    if (tvTipTypeLocationLeft != null) {
                        id = R.id.tv_tip_type_location_right;
                        TextView tvTipTypeLocationRight = (TextView) view.findViewById(R.id.tv_tip_type_location_right);
                        if (tvTipTypeLocationRight != null) {
                            // The root is cast only after all five lookups succeed, so a root of
                            // another type surfaces as ClassCastException.
                            return new CommunityLocationBinding((ConstraintLayout) view, communityType, tvCommunityTypeDetermine, tvTipTypeLocation,
                                    tvTipTypeLocationLeft, tvTipTypeLocationRight);
                        }
                    }
                }
            }
        }
        // For example, a missing tv_tip_type_location_left leaves id at that value after the three
        // earlier checks pass.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public final CommunityTypeBinding layoutCommunityType;

    public final TextView tvCommunityTypeDetermine;

    public final TextView tvTipTypeLocation;

    public final TextView tvTipTypeLocationLeft;

    public final TextView tvTipTypeLocationRight;

}
