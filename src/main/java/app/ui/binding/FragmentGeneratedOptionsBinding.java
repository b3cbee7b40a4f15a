/*
 * Holds typed references to the views of the generated-options fragment: a title layout, back
 * icon, options list, title text and divider. inflate builds fragment_generated_options and passes
 * the root to bind. bind looks up five ids in order and throws NullPointerException naming the
 * first one not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class FragmentGeneratedOptionsBinding {
    public final LinearLayout rootLayout;

    public final ConstraintLayout titleLayout;

    public final AppCompatImageView backIcon;

    public final RecyclerView optionsList;

    public final TextView titleText;

    public final View dividerLine;

    /**
     * bind passes the same root object as both of the first two arguments.
     */
    public FragmentGeneratedOptionsBinding(LinearLayout rootView,
            LinearLayout rootView1,
            ConstraintLayout titleLayout,
            AppCompatImageView backIcon,
            RecyclerView optionsList,
            TextView titleText,
            View dividerLine) {
        this.rootLayout = rootView;
        this.titleLayout = titleLayout;
        this.backIcon = backIcon;
        this.optionsList = optionsList;
        this.titleText = titleText;
        this.dividerLine = dividerLine;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static FragmentGeneratedOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_generated_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentGeneratedOptionsBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Casting first means a root that is not a LinearLayout fails with ClassCastException
            // before any id is checked.
            LinearLayout rootView1 = (LinearLayout) rootView;
            id = R.id.constraint_title;
            ConstraintLayout constraintTitle = (ConstraintLayout) rootView.findViewById(id);
            if (constraintTitle == null) {
                break missingId;
            }
            id = R.id.iv_back;
            AppCompatImageView ivBack = (AppCompatImageView) rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }
            id = R.id.recycle_options;
            RecyclerView recycleOptions = (RecyclerView) rootView.findViewById(id);
            if (recycleOptions == null) {
                break missingId;
            }
            // Ids such as tv_title and view_line also appear in other layouts. The search covers
            // only rootView and its descendants, so they resolve to this layout's views.
            id = R.id.tv_title;
            TextView tvTitle = (TextView) rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.view_line;
            View viewLine = rootView.findViewById(id);
            if (viewLine == null) {
                break missingId;
            }

            return new FragmentGeneratedOptionsBinding((LinearLayout) rootView, rootView1, constraintTitle, ivBack,
                    recycleOptions, tvTitle, viewLine);
        }
        // Example: if recycle_options is missing, id holds R.id.recycle_options at the break, and
        // the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
