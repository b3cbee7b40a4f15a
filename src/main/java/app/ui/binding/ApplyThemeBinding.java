package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

/**
 * A view binding class for the layout {@code R.layout.layout_apply_theme}.
 * <p>
 * This class provides direct access to the views within the layout, avoiding the need for
 * repetitive {@code findViewById()} calls. An instance of this class can be obtained
 * by inflating the corresponding layout or by binding to an existing view hierarchy.
 */
public final class ApplyThemeBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView askText;

    @NonNull
    public final TextView coverText;

    @NonNull
    public final TextView keepText;

    public ApplyThemeBinding(@NonNull LinearLayout rootView,
                             @NonNull TextView askText,
                             @NonNull TextView coverText,
                             @NonNull TextView keepText) {
        this.rootView = rootView;
        this.askText = askText;
        this.coverText = coverText;
        this.keepText = keepText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ApplyThemeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must not be null. Because the layout is inflated
        // detached and added by hand, the binding's root is always the layout's LinearLayout.
        View root = inflater.inflate(R.layout.layout_apply_theme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ApplyThemeBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The first of the three texts missing, in this order, ends the lookup and is the ID
            // reported.
            id = R.id.tv_apply_theme_ask;
            TextView askText = rootView.findViewById(id);
            if (askText == null) {
                break missingId;
            }

            id = R.id.tv_apply_theme_cover;
            TextView coverText = rootView.findViewById(id);
            if (coverText == null) {
                break missingId;
            }

            id = R.id.tv_apply_theme_keep;
            TextView keepText = rootView.findViewById(id);
            if (keepText == null) {
                break missingId;
            }

            // The cast runs only after all three texts are found. A root that is not a
            // LinearLayout throws ClassCastException.
            return new ApplyThemeBinding((LinearLayout) rootView, askText, coverText,
                    keepText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
