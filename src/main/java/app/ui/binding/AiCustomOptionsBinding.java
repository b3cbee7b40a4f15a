/*
 * Wraps the views of the dialog_ai_custom_options layout. inflate creates the layout and hands its
 * root to bind, which checks that the ViewPager2 with id viewpager_generated_options is present
 * and builds an instance holding the root and that pager. The root ConstraintLayout fills both
 * rootView and containerLayout, so the two fields refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class AiCustomOptionsBinding {

    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout containerLayout;
    @NonNull
    public final ViewPager2 viewpagerGeneratedOptions;

    public AiCustomOptionsBinding(@NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout containerLayout, @NonNull ViewPager2 viewPager) {
        this.rootView = constraintLayout;
        this.containerLayout = containerLayout;
        this.viewpagerGeneratedOptions = viewPager;
    }

    @NonNull
    public static AiCustomOptionsBinding bind(@NonNull View view) {
        // The cast runs before the lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException even when the pager exists.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        ViewPager2 viewPager = view.findViewById(R.id.viewpager_generated_options);
        if (viewPager != null) {
            return new AiCustomOptionsBinding(constraintLayout, constraintLayout, viewPager);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.viewpager_generated_options)));
    }

    @NonNull
    public static AiCustomOptionsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false so the call returns the inflated root, not the parent, which is
        // what bind must receive; the parent still supplies layout params, and a true
        // attachToParent with a null viewGroup throws NullPointerException at addView.
        View root = layoutInflater.inflate(R.layout.dialog_ai_custom_options, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
