/*
 * Inflates or wraps the fragment_pagestyle layout and exposes its views as typed fields, grouped
 * by the handwrite and rainbow prefixes. inflate creates the tree and passes it to bind. bind
 * checks twenty-five child IDs in a fixed order: image views first, then linear layouts, text
 * views, the two titles and finally the line-effect view. It throws on the first one that is
 * absent. Only when all of them are present is the root cast to RecyclerScrollView and the
 * instance built through the positional constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmaster.view.custom_view.RecyclerScrollView;
import com.melnoro.mindmasterg.R;

public final class PageStyleBinding {
     /**
      * The root of the layout itself, not a child found by ID; getRootView returns this same
      * reference.
      */
     public final RecyclerScrollView scrollView;
     public final AppCompatImageView handwriteImage1;
     public final AppCompatImageView handwriteImage2;
     /**
      * Only the second handwrite entry and rainbow entries 2 to 4 have a vip image; bind has no
      * vip lookup for entry 1 of either group.
      */
     public final AppCompatImageView handwriteVipImage2;
     public final LinearLayout handwriteLayout1;
     public final LinearLayout handwriteLayout2;
     public final LinearLayout rainbowLayout2;
     public final TextView handwriteText1;
     public final TextView handwriteText2;
     public final TextView handwriteTitle;
     public final AppCompatImageView rainbowVipImage2;
     public final AppCompatImageView rainbowVipImage3;
     public final AppCompatImageView rainbowVipImage4;
     public final LinearLayout rainbowLayout1;
     public final LinearLayout rainbowLayout3;
     public final LinearLayout rainbowLayout4;
     public final TextView rainbowText1;
     public final TextView rainbowText2;
     public final TextView rainbowText3;
     public final TextView rainbowText4;
     public final TextView rainbowTitle;
     /**
      * Typed as plain View because bind never casts it to a subclass.
      */
     public final View lineEffectView;

    /**
     * Inflates fragment_pagestyle with attachToParent false and attaches manually afterwards.
     * Passing true together with a null parent throws at addView.
     */
    public static PageStyleBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Passing parent here, even without attaching, lets the inflater build layout params for
        // the root that match the parent's type.
        View root = inflater.inflate(R.layout.fragment_pagestyle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every lookup stores its ID in id before searching. If a break fires, id names exactly the
     * view that was absent, and the later IDs are never tried.
     */
    public static PageStyleBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The order matters for the error message: when several views are missing, only the
            // one earliest in this sequence is reported. For example, with both iv_rainbow1 and
            // tv_title_rainbow missing, the message names iv_rainbow1.
            id = R.id.iv_handwrite1;
            AppCompatImageView handwriteImage1 = rootView.findViewById(id);
            if (handwriteImage1 == null) {
                break missingId;
            }
            id = R.id.iv_handwrite2;
            AppCompatImageView handwriteImage2 = rootView.findViewById(id);
            if (handwriteImage2 == null) {
                break missingId;
            }
            id = R.id.iv_handwrite2_vip;
            AppCompatImageView handwriteVipImage2 = rootView.findViewById(id);
            if (handwriteVipImage2 == null) {
                break missingId;
            }
            // The four iv_rainbow images without the vip suffix are required here like every other
            // ID. A layout lacking any of them makes bind throw.
            id = R.id.iv_rainbow1;
            AppCompatImageView rainbowImage1 = rootView.findViewById(id);
            if (rainbowImage1 == null) {
                break missingId;
            }
            id = R.id.iv_rainbow2;
            AppCompatImageView rainbowImage2 = rootView.findViewById(id);
            if (rainbowImage2 == null) {
                break missingId;
            }
            id = R.id.iv_rainbow2_vip;
            AppCompatImageView rainbowVipImage2 = rootView.findViewById(id);
            if (rainbowVipImage2 == null) {
                break missingId;
            }
            id = R.id.iv_rainbow3;
            AppCompatImageView rainbowImage3 = rootView.findViewById(id);
            if (rainbowImage3 == null) {
                break missingId;
            }
            id = R.id.iv_rainbow3_vip;
            AppCompatImageView rainbowVipImage3 = rootView.findViewById(id);
            if (rainbowVipImage3 == null) {
                break missingId;
            }
            id = R.id.iv_rainbow4;
            AppCompatImageView rainbowImage4 = rootView.findViewById(id);
            if (rainbowImage4 == null) {
                break missingId;
            }
            id = R.id.iv_rainbow4_vip;
            AppCompatImageView rainbowVipImage4 = rootView.findViewById(id);
            if (rainbowVipImage4 == null) {
                break missingId;
            }
            // From here on the lookups switch to LinearLayout. A view with this ID but a different
            // type causes a ClassCastException at the assignment rather than a break.
            id = R.id.ll_handwrite1;
            LinearLayout handwriteLayout1 = rootView.findViewById(id);
            if (handwriteLayout1 == null) {
                break missingId;
            }
            id = R.id.ll_handwrite2;
            LinearLayout handwriteLayout2 = rootView.findViewById(id);
            if (handwriteLayout2 == null) {
                break missingId;
            }
            id = R.id.ll_rainbow1;
            LinearLayout rainbowLayout1 = rootView.findViewById(id);
            if (rainbowLayout1 == null) {
                break missingId;
            }
            id = R.id.ll_rainbow2;
            LinearLayout rainbowLayout2 = rootView.findViewById(id);
            if (rainbowLayout2 == null) {
                break missingId;
            }
            id = R.id.ll_rainbow3;
            LinearLayout rainbowLayout3 = rootView.findViewById(id);
            if (rainbowLayout3 == null) {
                break missingId;
            }
            id = R.id.ll_rainbow4;
            LinearLayout rainbowLayout4 = rootView.findViewById(id);
            if (rainbowLayout4 == null) {
                break missingId;
            }
            id = R.id.tv_handwrite1;
            TextView handwriteText1 = rootView.findViewById(id);
            if (handwriteText1 == null) {
                break missingId;
            }
            id = R.id.tv_handwrite2;
            TextView handwriteText2 = rootView.findViewById(id);
            if (handwriteText2 == null) {
                break missingId;
            }
            id = R.id.tv_rainbow1;
            TextView rainbowText1 = rootView.findViewById(id);
            if (rainbowText1 == null) {
                break missingId;
            }
            id = R.id.tv_rainbow2;
            TextView rainbowText2 = rootView.findViewById(id);
            if (rainbowText2 == null) {
                break missingId;
            }
            id = R.id.tv_rainbow3;
            TextView rainbowText3 = rootView.findViewById(id);
            if (rainbowText3 == null) {
                break missingId;
            }
            id = R.id.tv_rainbow4;
            TextView rainbowText4 = rootView.findViewById(id);
            if (rainbowText4 == null) {
                break missingId;
            }
            // The two title views come after all twenty-one entry views, so a missing title is
            // reported only when every image, layout and entry text is present.
            id = R.id.tv_title_handwrite;
            TextView handwriteTitle = rootView.findViewById(id);
            if (handwriteTitle == null) {
                break missingId;
            }
            id = R.id.tv_title_rainbow;
            TextView rainbowTitle = rootView.findViewById(id);
            if (rainbowTitle == null) {
                break missingId;
            }
            // view_line_effect is fetched as a plain View, so any view type carrying this ID
            // passes.
            id = R.id.view_line_effect;
            View lineEffectView = rootView.findViewById(id);
            if (lineEffectView == null) {
                break missingId;
            }

            // The cast comes after all twenty-five lookups, so a root that is not a
            // RecyclerScrollView surfaces as a ClassCastException rather than the missing-view
            // NullPointerException. The arguments are positional and many share a type, so
            // swapping two of them would still compile; keep this list aligned with the
            // constructor's parameters.
            return new PageStyleBinding((RecyclerScrollView) rootView, handwriteImage1,
                    handwriteImage2, handwriteVipImage2, rainbowImage1, rainbowImage2,
                    rainbowVipImage2, rainbowImage3, rainbowVipImage3, rainbowImage4,
                    rainbowVipImage4, handwriteLayout1, handwriteLayout2, rainbowLayout1,
                    rainbowLayout2, rainbowLayout3, rainbowLayout4, handwriteText1, handwriteText2,
                    rainbowText1, rainbowText2, rainbowText3, rainbowText4, handwriteTitle,
                    rainbowTitle, lineEffectView);
        }
        // Reached only through a break. getResourceName gives the readable package:type/entry form
        // of the stored int for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The parameter order mirrors the argument list in bind, not the order in which the fields are
     * declared.
     */
    public PageStyleBinding(RecyclerScrollView scrollView, AppCompatImageView handwriteImage1,
                             AppCompatImageView handwriteImage2, AppCompatImageView handwriteVipImage2,
                             AppCompatImageView rainbowImage1, AppCompatImageView rainbowImage2,
                             AppCompatImageView rainbowVipImage2, AppCompatImageView rainbowImage3,
                             AppCompatImageView rainbowVipImage3, AppCompatImageView rainbowImage4,
                             AppCompatImageView rainbowVipImage4, LinearLayout handwriteLayout1,
                             LinearLayout handwriteLayout2, LinearLayout rainbowLayout1,
                             LinearLayout rainbowLayout2, LinearLayout rainbowLayout3,
                             LinearLayout rainbowLayout4, TextView handwriteText1, TextView handwriteText2,
                             TextView rainbowText1, TextView rainbowText2, TextView rainbowText3,
                             TextView rainbowText4, TextView handwriteTitle, TextView rainbowTitle,
                             View lineEffectView) {
        this.scrollView = scrollView;
        this.handwriteImage1 = handwriteImage1;
        this.handwriteImage2 = handwriteImage2;
        this.handwriteVipImage2 = handwriteVipImage2;
        this.rainbowVipImage2 = rainbowVipImage2;
        this.rainbowVipImage3 = rainbowVipImage3;
        this.rainbowVipImage4 = rainbowVipImage4;
        this.handwriteLayout1 = handwriteLayout1;
        this.handwriteLayout2 = handwriteLayout2;
        this.rainbowLayout1 = rainbowLayout1;
        this.rainbowLayout2 = rainbowLayout2;
        this.rainbowLayout3 = rainbowLayout3;
        this.rainbowLayout4 = rainbowLayout4;
        this.handwriteText1 = handwriteText1;
        this.handwriteText2 = handwriteText2;
        this.rainbowText1 = rainbowText1;
        this.rainbowText2 = rainbowText2;
        this.rainbowText3 = rainbowText3;
        this.rainbowText4 = rainbowText4;
        this.handwriteTitle = handwriteTitle;
        this.rainbowTitle = rainbowTitle;
        this.lineEffectView = lineEffectView;
    }

    /**
     * Returns the same RecyclerScrollView that bind received as its root.
     */
    public RecyclerScrollView getRootView() {
        return scrollView;
    }
}
