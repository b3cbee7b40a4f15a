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
    public final TextView tvApplyThemeAsk;

    @NonNull
    public final TextView tvApplyThemeCover;

    @NonNull
    public final TextView tvApplyThemeKeep;

    public ApplyThemeBinding(@NonNull LinearLayout rootView,
                             @NonNull TextView tvApplyThemeAsk,
                             @NonNull TextView tvApplyThemeCover,
                             @NonNull TextView tvApplyThemeKeep) {
        this.rootView = rootView;
        this.tvApplyThemeAsk = tvApplyThemeAsk;
        this.tvApplyThemeCover = tvApplyThemeCover;
        this.tvApplyThemeKeep = tvApplyThemeKeep;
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
            TextView tvApplyThemeAsk = rootView.findViewById(id);
            if (tvApplyThemeAsk == null) {
                break missingId;
            }

            id = R.id.tv_apply_theme_cover;
            TextView tvApplyThemeCover = rootView.findViewById(id);
            if (tvApplyThemeCover == null) {
                break missingId;
            }

            id = R.id.tv_apply_theme_keep;
            TextView tvApplyThemeKeep = rootView.findViewById(id);
            if (tvApplyThemeKeep == null) {
                break missingId;
            }

            // The cast runs only after all three texts are found. A root that is not a
            // LinearLayout throws ClassCastException.
            return new ApplyThemeBinding((LinearLayout) rootView, tvApplyThemeAsk, tvApplyThemeCover,
                    tvApplyThemeKeep);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
