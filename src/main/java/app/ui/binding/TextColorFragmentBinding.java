/*
 * Binds the text-colour fragment layout. It holds a back icon, a title, a colour label, a divider,
 * a recent-colour frame and list, a dynamic-colour list inside a relative layout, a custom colour
 * picker and two inner containers. bind checks eleven child IDs in a fixed order, casts the root
 * once both containers are found, and throws with the first missing ID. inflate creates the
 * layout, attaches it only on request and returns the result of bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView2;
import com.melnoro.mindmasterg.R;

public final class TextColorFragmentBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintMoreColor;

    public final FrameLayout frameRecentColor;

    public final AppCompatImageView ivBack;

    public final ColorPickerView2 pickerBackgroundColor;

    public final RecyclerView recyclerDynamicColor;

    public final RecyclerView recyclerRecentColor;

    public final TextView tvColor;

    public final TextView tvTitle;

    public final View viewLine;

    /**
     * Four ConstraintLayout parameters lead. bind fills them with the root, constraint_color,
     * constraint_more_color and the root again. Swapping two of them still compiles but binds the
     * wrong container.
     */
    public TextColorFragmentBinding(ConstraintLayout constraintLayout,
                                    ConstraintLayout constraintLayout2,
                                    ConstraintLayout constraintLayout3,
                                    ConstraintLayout constraintLayout4,
                                    FrameLayout frameLayout,
                                    AppCompatImageView appCompatImageView,
                                    ColorPickerView2 colorPickerView2,
                                    RecyclerView recyclerView,
                                    RecyclerView recyclerView2,
                                    RelativeLayout relativeLayout,
                                    TextView textView,
                                    TextView textView2,
                                    View view) {
        this.rootView = constraintLayout;
        // The third argument is constraint_more_color, because bind passes constraint_color second
        // and constraint_more_color third. For example, moving constraintMoreColor to
        // constraintLayout2 would point it at constraint_color.
        this.constraintMoreColor = constraintLayout3;
        this.frameRecentColor = frameLayout;
        this.ivBack = appCompatImageView;
        this.pickerBackgroundColor = colorPickerView2;
        this.recyclerDynamicColor = recyclerView;
        this.recyclerRecentColor = recyclerView2;
        this.tvColor = textView;
        this.tvTitle = textView2;
        this.viewLine = view;
    }

    public static TextColorFragmentBinding bind(View view) {
        // i always names the ID being looked up, so a null result from any lookup is reported with
        // its own name.
        int i = R.id.constraint_color;
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraint_color);
        if (constraintLayout != null) {
            i = R.id.constraint_more_color;
            ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.constraint_more_color);
            if (constraintLayout2 != null) {
                // The root cast comes after both inner containers are found, so an unexpected root
                // type only surfaces once they exist.
                ConstraintLayout constraintLayout3 = (ConstraintLayout) view;
                i = R.id.frame_recent_color;
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_recent_color);
                if (frameLayout != null) {
                    i = R.id.iv_back;
                    AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.iv_back);
                    if (appCompatImageView != null) {
                        i = R.id.picker_background_color;
                        // Cast to the custom picker class, so a view of another type with this ID
                        // throws ClassCastException rather than the missing-view message.
                        ColorPickerView2 colorPickerView2 = (ColorPickerView2) view.findViewById(R.id.picker_background_color);
                        if (colorPickerView2 != null) {
                            i = R.id.recycler_dynamic_color;
                            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_dynamic_color);
                            if (recyclerView != null) {
                                i = R.id.recycler_recent_color;
                                RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.recycler_recent_color);
                                if (recyclerView2 != null) {
                                    i = R.id.relate_dynamic_color;
                                    // The relative layout must exist, and it is passed to the
                                    // constructor after the two lists.
                                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relate_dynamic_color);
                                    if (relativeLayout != null) {
                                        i = R.id.tv_color;
                                        TextView textView = (TextView) view.findViewById(R.id.tv_color);
                                        if (textView != null) {
                                            i = R.id.tv_title;
                                            TextView textView2 = (TextView) view.findViewById(R.id.tv_title);
                                            if (textView2 != null) {
                                                i = R.id.view_line;
                                                // Fetched as a plain View with no cast, so the
                                                // divider may be any view type.
                                                View _view = view.findViewById(R.id.view_line);
                                                if (_view != null) {
                                                    // The root fills the first and fourth arguments, and
                                                    // the other views follow the order of the lookups
                                                    // above.
                                                    return new TextColorFragmentBinding(constraintLayout3, constraintLayout, constraintLayout2, constraintLayout3, frameLayout, appCompatImageView, colorPickerView2, recyclerView, recyclerView2, relativeLayout, textView, textView2, _view);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. getResourceName turns the int ID in i into the
        // name in the message.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static TextColorFragmentBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent,
                                                   boolean attachToParent) {
        // Inflating with attach set to false returns the layout root, which bind casts to
        // ConstraintLayout, while the parent only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_text_color, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root ConstraintLayout passed first to the constructor.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
