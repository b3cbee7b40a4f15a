/*
 * Binds a poster item made of a card, a background image, an icon and a title text. There is no
 * inflate method, so bind works on a view that is already inflated and whose root is a
 * ConstraintLayout. The card is checked first, the root is then cast, and the images and title
 * follow. The first missing ID ends up in the exception.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SetPosterBinding2 {
    public final ConstraintLayout rootView;

    public final AppCompatImageView ivSetBg;

    public final AppCompatImageView ivSetIcon;

    public final TextView tvSetTitle;

    /**
     * rootView comes from the third argument. bind passes the same root as both first and third,
     * and the card as second, and the card has no field.
     */
    public SetPosterBinding2(ConstraintLayout constraintLayout,
                             CardView cardView,
                             ConstraintLayout constraintLayout2,
                             AppCompatImageView appCompatImageView,
                             AppCompatImageView appCompatImageView2,
                             TextView textView) {
        this.rootView = constraintLayout2;
        this.ivSetBg = appCompatImageView;
        this.ivSetIcon = appCompatImageView2;
        this.tvSetTitle = textView;
    }

    public static SetPosterBinding2 bind(View view) {
        int i = R.id.card_set_poster;
        // The card is looked up before the root cast, so a missing card_set_poster is reported
        // even when the root type would also fail.
        CardView cardView = (CardView) view.findViewById(R.id.card_set_poster);
        if (cardView != null) {
            // Cast after the card check. A root that is not a ConstraintLayout throws
            // ClassCastException at this point.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            i = R.id.iv_set_bg;
            AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.iv_set_bg);
            if (appCompatImageView != null) {
                i = R.id.iv_set_icon;
                AppCompatImageView appCompatImageView2 = (AppCompatImageView) view.findViewById(R.id.iv_set_icon);
                if (appCompatImageView2 != null) {
                    i = R.id.tv_set_title;
                    TextView textView = (TextView) view.findViewById(R.id.tv_set_title);
                    if (textView != null) {
                        // The root appears twice in the arguments, so whichever of the two the
                        // constructor keeps is the same view.
                        return new SetPosterBinding2(constraintLayout, cardView, constraintLayout, appCompatImageView, appCompatImageView2, textView);
                    }
                }
            }
        }

        // Reached only when a lookup returned null, naming the ID in i.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
