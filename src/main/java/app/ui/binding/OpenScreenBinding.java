/*
 * Holds typed references to the views of the fragment_open_screen layout so callers reach them
 * without repeated lookups. inflate builds the view tree from that layout, adds it to a parent if
 * asked, and hands the tree to bind. bind finds each required child by ID in a fixed order, stops
 * at the first one absent and throws with its resource name. Otherwise bind builds the binding
 * through the constructor, whose final fields then always refer to that one tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.melnoro.mindmasterg.R;

public final class OpenScreenBinding {
    /**
     * Root of the inflated tree; bind casts the view it receives to ConstraintLayout, so the
     * layout root must be one or a ClassCastException follows.
     */
    public final ConstraintLayout rootView;

    public final AppCompatImageView ivExperience;

    public final AppCompatImageView ivOpenScreen;

    public final AppCompatTextView tvDescription;

    public final AppCompatTextView tvExperience;

    public final TextView tvMode;

    public final AppCompatTextView tvTitle;

    /**
     * Arguments must arrive in exactly this order: three share AppCompatTextView and two
     * AppCompatImageView, so a swapped pair still compiles and wires the wrong view to a field.
     */
    public OpenScreenBinding(ConstraintLayout rootView,
            Guideline guideCenter, AppCompatImageView ivExperience,
            AppCompatImageView ivOpenScreen, AppCompatTextView tvDescription,
            AppCompatTextView tvExperience, TextView tvMode,
            AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.ivExperience = ivExperience;
        this.ivOpenScreen = ivOpenScreen;
        this.tvDescription = tvDescription;
        this.tvExperience = tvExperience;
        this.tvMode = tvMode;
        this.tvTitle = tvTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Always inflates with attachToRoot false so LayoutInflater returns the layout's own root, not
     * parent, which is the view bind expects. parent is then added to by hand only on request, and
     * must be non-null in that case or addView throws.
     */
    public static OpenScreenBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_open_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OpenScreenBinding bind(View rootView) {
        // Looks up every required child view; the first one missing is reported by its ID.
        int id;
        missingId: {
            id = R.id.guide_center;
            Guideline guideCenter = (Guideline) rootView.findViewById(id);
            if (guideCenter == null) {
                break missingId;
            }

            id = R.id.iv_experience;
            AppCompatImageView ivExperience = (AppCompatImageView) rootView.findViewById(id);
            if (ivExperience == null) {
                break missingId;
            }

            id = R.id.iv_open_screen;
            AppCompatImageView ivOpenScreen = (AppCompatImageView) rootView.findViewById(id);
            if (ivOpenScreen == null) {
                break missingId;
            }

            id = R.id.tv_description;
            AppCompatTextView tvDescription = (AppCompatTextView) rootView.findViewById(id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tv_experience;
            AppCompatTextView tvExperience = (AppCompatTextView) rootView.findViewById(id);
            if (tvExperience == null) {
                break missingId;
            }

            id = R.id.tv_mode;
            TextView tvMode = (TextView) rootView.findViewById(id);
            if (tvMode == null) {
                break missingId;
            }

            id = R.id.tv_title;
            AppCompatTextView tvTitle = (AppCompatTextView) rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            return new OpenScreenBinding((ConstraintLayout) rootView, guideCenter, ivExperience,
                    ivOpenScreen, tvDescription, tvExperience, tvMode, tvTitle);
        }
        // id still holds the ID of the lookup that failed. For example, a missing R.id.tv_mode
        // yields a message ending in "<package>:id/tv_mode", the package:type/entry form
        // getResourceName returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
