/*
 * Binds a view tree that callers have already inflated. Its ConstraintLayout root must contain a
 * poster card, background and icon images and a title text. bind checks four children in order and
 * throws a NullPointerException naming the first id it does not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SetPosterBinding {
    /**
     * The root view that bind received, cast to ConstraintLayout; it is the binding's handle on
     * the outer view.
     */
    public final ConstraintLayout root;

    public final AppCompatImageView ivSetBg;

    public final AppCompatImageView ivSetIcon;

    public final TextView tvSetTitle;

    public SetPosterBinding(ConstraintLayout rootView, CardView cardSetPoster,
            ConstraintLayout root, AppCompatImageView ivSetBg, AppCompatImageView ivSetIcon,
            TextView tvSetTitle) {
        this.root = root;
        this.ivSetBg = ivSetBg;
        this.ivSetIcon = ivSetIcon;
        this.tvSetTitle = tvSetTitle;
    }

    public static SetPosterBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.card_set_poster;
            CardView cardSetPoster = rootView.findViewById(id);
            if (cardSetPoster == null) {
                break missingId;
            }
            // Cast after card_set_poster is found, so a root of another type fails with a
            // ClassCastException before iv_set_bg and the remaining ids are checked.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.iv_set_bg;
            AppCompatImageView ivSetBg = rootView.findViewById(id);
            if (ivSetBg == null) {
                break missingId;
            }

            id = R.id.iv_set_icon;
            AppCompatImageView ivSetIcon = rootView.findViewById(id);
            if (ivSetIcon == null) {
                break missingId;
            }

            id = R.id.tv_set_title;
            TextView tvSetTitle = rootView.findViewById(id);
            if (tvSetTitle == null) {
                break missingId;
            }

            return new SetPosterBinding((ConstraintLayout) rootView, cardSetPoster, root, ivSetBg,
                    ivSetIcon, tvSetTitle);
        }
        // Reached only after a break, with id still naming the lookup that found nothing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
