/*
 * Exposes the image and text views of an item layout whose root must be a ConstraintLayout and
 * which must contain a CardView under card_set_poster. Callers inflate the layout themselves and
 * pass its root to bind. bind checks each required ID in order and either builds the holder or
 * throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SetItemBinding {
    public final AppCompatImageView ivSetBg;

    public final AppCompatImageView ivSetIcon;

    /**
     * After bind this is the root view passed in, cast to ConstraintLayout.
     */
    public final ConstraintLayout rootLayout;

    public final TextView tvSetDesc;

    public final TextView tvSetTitle;

    /**
     * Arguments must follow bind's order; the two image views and the two TextViews share types,
     * so a swap would compile.
     */
    public SetItemBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardSetPoster,
            @NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView ivSetBg,
            @NonNull AppCompatImageView ivSetIcon, @NonNull TextView tvSetDesc,
            @NonNull TextView tvSetTitle) {
        this.rootLayout = rootLayout;
        this.ivSetBg = ivSetBg;
        this.ivSetIcon = ivSetIcon;
        this.tvSetDesc = tvSetDesc;
        this.tvSetTitle = tvSetTitle;
    }

    @NonNull
    public static SetItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.card_set_poster;
            CardView cardSetPoster = rootView.findViewById(id);
            if (cardSetPoster == null) {
                break missingId;
            }

            // The cast comes after the card lookup, so a non-ConstraintLayout root is reported
            // only once card_set_poster has been found.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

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

            id = R.id.tv_set_desc;
            TextView tvSetDesc = rootView.findViewById(id);
            if (tvSetDesc == null) {
                break missingId;
            }

            id = R.id.tv_set_title;
            TextView tvSetTitle = rootView.findViewById(id);
            if (tvSetTitle == null) {
                break missingId;
            }

            // rootView is cast a second time here; both casts yield the same object as rootLayout.
            return new SetItemBinding((ConstraintLayout) rootView, cardSetPoster, rootLayout, ivSetBg, ivSetIcon, tvSetDesc,
                    tvSetTitle);
        }
        // Example: with iv_set_icon absent, id equals R.id.iv_set_icon and the message names it;
        // tv_set_desc and tv_set_title are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
