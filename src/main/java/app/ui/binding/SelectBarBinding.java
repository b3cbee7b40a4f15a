/*
 * Binds a selection bar that holds a cancel icon, a select-all text and a selected-count text.
 * There is no inflate method, so bind works only on a view that is already inflated and whose type
 * is ConstraintLayout. Lookups run in a fixed order, and the first missing ID is named in the
 * exception.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SelectBarBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout selectContainer;

    public final AppCompatImageView cancelSelect;

    public final TextView selectAllToggle;

    public final TextView selectCountText;

    /**
     * The first argument goes to selectContainer and the second to rootView. bind passes the same
     * view for both, so the two fields hold the same root.
     */
    public SelectBarBinding(ConstraintLayout constraintLayout,
                            ConstraintLayout constraintLayout2,
                            AppCompatImageView appCompatImageView,
                            TextView textView,
                            TextView textView2) {
        this.rootView = constraintLayout2;
        this.selectContainer = constraintLayout;
        this.cancelSelect = appCompatImageView;
        this.selectAllToggle = textView;
        this.selectCountText = textView2;
    }

    public static SelectBarBinding bind(View view) {
        // The root is cast before any lookup, so a root of another type fails with
        // ClassCastException even if all children exist.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int i = R.id.iv_cancel_select;
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.iv_cancel_select);
        if (appCompatImageView != null) {
            i = R.id.tv_all_select;
            TextView textView = (TextView) view.findViewById(R.id.tv_all_select);
            if (textView != null) {
                i = R.id.tv_select_num;
                TextView textView2 = (TextView) view.findViewById(R.id.tv_select_num);
                if (textView2 != null) {
                    // The same root fills both layout arguments.
                    return new SelectBarBinding(constraintLayout, constraintLayout, appCompatImageView, textView, textView2);
                }
            }
        }

        // Reached only when a lookup returned null. i then holds the ID of the view that was not
        // found.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
