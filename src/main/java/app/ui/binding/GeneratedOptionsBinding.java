/*
 * inflate builds the layout, and bind checks that three children exist, in alphabetical order of
 * id name, before wrapping them with the root. The first absent id is named in a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.edbase.common.ShadowLinearLayout;
import com.melnoro.mindmasterg.R;

/** A view binding for layout named {@code dialog_generated_options.xml}. */
public final class GeneratedOptionsBinding {

    /**
     * cardBar is accepted but not kept. When the binding is built by bind, generatedSr and
     * rootView are the same object.
     */
    public GeneratedOptionsBinding(ConstraintLayout rootView, CardView cardBar, ConstraintLayout generatedSr, ShadowLinearLayout frameOptions, ViewPager2 generatedVp) {
        this.rootView = rootView;
        this.generatedSr = generatedSr;
        this.frameOptions = frameOptions;
        this.generatedVp = generatedVp;
    }

    public static GeneratedOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view the layout's root for bind, while a given
        // parent still supplies layout params. attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.dialog_generated_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static GeneratedOptionsBinding bind(View rootView) {
        int id = R.id.card_bar;
        CardView cardBar = (CardView) rootView.findViewById(R.id.card_bar);
        if (cardBar != null) {
            // The root is cast after card_bar is found; a root that is not a ConstraintLayout
            // fails here with ClassCastException.
            ConstraintLayout generatedSr = (ConstraintLayout) rootView;
            id = R.id.frame_options;
            ShadowLinearLayout frameOptions = (ShadowLinearLayout) rootView.findViewById(R.id.frame_options);
            if (frameOptions != null) {
                id = R.id.viewpager_generated_options;
                ViewPager2 generatedVp = (ViewPager2) rootView.findViewById(R.id.viewpager_generated_options);
                if (generatedVp != null) {
                    return new GeneratedOptionsBinding((ConstraintLayout) rootView, cardBar, generatedSr, frameOptions, generatedVp);
                }
            }
        }
        // For example, a layout with card_bar and frame_options but no viewpager_generated_options
        // yields a message naming viewpager_generated_options.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public final ConstraintLayout rootView;

    public final ConstraintLayout generatedSr;

    public final ShadowLinearLayout frameOptions;

    public final ViewPager2 generatedVp;
}
