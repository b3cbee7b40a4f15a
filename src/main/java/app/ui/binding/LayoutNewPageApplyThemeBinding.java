/*
 * Holds references to the two text views of the new-page apply-theme layout, whose root is a
 * FrameLayout. inflate builds layout_new_page_apply_theme, and bind requires
 * tv_apply_theme_curr_page and tv_apply_theme_default, throwing NullPointerException that names
 * whichever is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;

public final class LayoutNewPageApplyThemeBinding {
    public final FrameLayout rootLayout;

    public final TextView currentPageText;

    public final TextView defaultThemeText;

    /**
     * The second argument is the current-page text and the third is the default-theme text. Both
     * are TextView, so swapping them compiles but crosses the fields.
     */
    public LayoutNewPageApplyThemeBinding(FrameLayout rootView, TextView tvApplyThemeCurrPage,
            TextView tvApplyThemeDefault) {
        this.rootLayout = rootView;
        this.currentPageText = tvApplyThemeCurrPage;
        this.defaultThemeText = tvApplyThemeDefault;
    }

    public FrameLayout getRoot() {
        return rootLayout;
    }

    public static LayoutNewPageApplyThemeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_new_page_apply_theme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutNewPageApplyThemeBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.tv_apply_theme_curr_page;
            TextView tvApplyThemeCurrPage = (TextView) rootView.findViewById(id);
            if (tvApplyThemeCurrPage == null) {
                break missingId;
            }
            id = R.id.tv_apply_theme_default;
            TextView tvApplyThemeDefault = (TextView) rootView.findViewById(id);
            if (tvApplyThemeDefault == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after both texts are found.
            return new LayoutNewPageApplyThemeBinding((FrameLayout) rootView, tvApplyThemeCurrPage, tvApplyThemeDefault);
        }
        // Example: if only tv_apply_theme_default is missing, the first check passes and id holds
        // R.id.tv_apply_theme_default when the exception is built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
