/*
 * Binds the point detail layout to typed fields for its point list, its nested title bar and two
 * text views. inflate builds the tree and passes the root to bind, which checks each required id
 * in order, wraps the title bar subtree in its own binding, and throws naming the first missing
 * id. The root must be a LinearLayout for the final cast to succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class PointDetailBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerPoint;

    @NonNull
    public final TitleBarBinding titleBar;

    @NonNull
    public final TextView tvAiCounts;

    @NonNull
    public final TextView tvAllPoint;

    /**
     * llAi and llPoints must exist for bind to succeed but are kept in no field, so callers reach
     * them only through the view tree.
     */
    public PointDetailBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llAi,
            @NonNull LinearLayout llPoints, @NonNull RecyclerView recyclerPoint,
            @NonNull TitleBarBinding titleBar, @NonNull TextView tvAiCounts,
            @NonNull TextView tvAllPoint) {
        this.rootView = rootView;
        this.recyclerPoint = recyclerPoint;
        this.titleBar = titleBar;
        this.tvAiCounts = tvAiCounts;
        this.tvAllPoint = tvAllPoint;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PointDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PointDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. Attaching is left to addView so that bind gets
        // the inflated root and not the parent.
        View root = inflater.inflate(R.layout.activity_point_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PointDetailBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names it.
        int id;
        missingId: {
            id = R.id.ll_ai;
            LinearLayout llAi = rootView.findViewById(id);
            if (llAi == null) {
                break missingId;
            }

            id = R.id.ll_points;
            LinearLayout llPoints = rootView.findViewById(id);
            if (llPoints == null) {
                break missingId;
            }

            id = R.id.recycleview_point;
            RecyclerView recyclerPoint = rootView.findViewById(id);
            if (recyclerPoint == null) {
                break missingId;
            }

            id = R.id.titlebar_root;
            // The title bar is located as a plain View and then handed to TitleBarBinding.bind, so
            // this class holds a nested binding rather than the title bar's own views. The null
            // check covers only the titlebar_root lookup.
            View titlebarRoot = rootView.findViewById(id);
            if (titlebarRoot == null) {
                break missingId;
            }
            TitleBarBinding titleBar = TitleBarBinding.bind(titlebarRoot);

            id = R.id.tv_ai_counts;
            TextView tvAiCounts = rootView.findViewById(id);
            if (tvAiCounts == null) {
                break missingId;
            }

            id = R.id.tv_all_point;
            TextView tvAllPoint = rootView.findViewById(id);
            if (tvAllPoint == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups, so a root that is not a LinearLayout
            // shows up as ClassCastException only once every id was found.
            return new PointDetailBinding((LinearLayout) rootView, llAi, llPoints, recyclerPoint,
                    titleBar, tvAiCounts, tvAllPoint);
        }
        // id is the one whose lookup broke out of the block; its resource name completes the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
