/*
 * Binds a title bar made of a back icon, a close icon, a row for right-side buttons, a status-bar
 * placeholder and a title text. bind works on an already-inflated ConstraintLayout, such as the
 * view DiscountFragmentBinding2 finds under cl_titlebar. It checks the five IDs in order and
 * throws with the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class TitleBarBinding {
    public final ConstraintLayout rootView;

    public final AppCompatImageView ivTitlebarBack;

    public final TextView tvTitlebarTitle;

    /**
     * The parameter named linearLayout is the ConstraintLayout root. The fields expose the root,
     * the back icon and the title text.
     */
    public TitleBarBinding(ConstraintLayout linearLayout, AppCompatImageView appCompatImageView,
                           AppCompatImageView appCompatImageView2,
                           LinearLayout llTitlebarRbtns,
                           LinearLayout statusBarPlaceholder,
                           TextView tvTitlebarTitle) {
        this.rootView = linearLayout;
        this.ivTitlebarBack = appCompatImageView;
        this.tvTitlebarTitle = tvTitlebarTitle;
    }

    /**
     * The root is cast only in the final constructor call, after all five children are found. A
     * wrong root type therefore fails with ClassCastException after the presence checks succeed.
     */
    public static TitleBarBinding bind(View view) {
        int i = R.id.iv_titlebar_back;
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.iv_titlebar_back);
        if (appCompatImageView != null) {
            i = R.id.iv_titlebar_close;
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) view.findViewById(R.id.iv_titlebar_close);
            if (appCompatImageView2 != null) {
                i = R.id.ll_titlebar_rbtns;
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_titlebar_rbtns);
                if (linearLayout != null) {
                    i = R.id.status_bar_placeholder;
                    LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.status_bar_placeholder);
                    if (linearLayout2 != null) {
                        i = R.id.tv_titlebar_title;
                        TextView textView = (TextView) view.findViewById(R.id.tv_titlebar_title);
                        if (textView != null) {
                            // The close icon, button row and placeholder are passed in lookup
                            // order between the back icon and the title.
                            return new TitleBarBinding((ConstraintLayout) view, appCompatImageView, appCompatImageView2, linearLayout, linearLayout2, textView);
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null, so the message names the first missing
        // title-bar child.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns the title bar's root ConstraintLayout, the same view bind received.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
