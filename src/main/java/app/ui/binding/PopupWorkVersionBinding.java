/*
 * Inflates or wraps a popup layout and exposes its CardView and three TextViews as typed fields.
 * The one-argument inflate uses no parent. Both inflate forms end in bind, which checks five IDs
 * in order and throws on the first one missing, naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melnoro.mindmasterg.R;

public final class PopupWorkVersionBinding {
    public final FrameLayout rootView;
    public final CardView menuCard;
    public final TextView deleteText;
    public final TextView revertText;
    public final TextView viewText;

    public static PopupWorkVersionBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater has nothing to build layout params from, so the root's
        // layout_ attributes are not applied. Passing false keeps addView from being reached with
        // null.
        return inflate(inflater, null, false);
    }

    public static PopupWorkVersionBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_work_version, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupWorkVersionBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.card_shape_menu;
            CardView menuCard = (CardView) rootView.findViewById(id);
            if (menuCard == null) {
                break missingId;
            }
            id = R.id.ll_shape_ope;
            // The ll_shape_ope container must exist for bind to succeed, and it is passed to the
            // constructor as layout.
            final LinearLayout layout = rootView.findViewById(id);
            if (layout == null) {
                break missingId;
            }
            id = R.id.tv_item_work_version_delete;
            TextView deleteText = (TextView) rootView.findViewById(id);
            if (deleteText == null) {
                break missingId;
            }
            id = R.id.tv_item_work_version_revert;
            TextView revertText = (TextView) rootView.findViewById(id);
            if (revertText == null) {
                break missingId;
            }
            id = R.id.tv_item_work_version_view;
            TextView viewText = (TextView) rootView.findViewById(id);
            if (viewText == null) {
                break missingId;
            }
            // The root is cast to FrameLayout only after all five lookups have succeeded.
            return new PopupWorkVersionBinding((FrameLayout) rootView, menuCard, layout, deleteText,
                    revertText, viewText);
        }
        // id still holds the ID of the lookup that failed, so the message names that view's full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public PopupWorkVersionBinding( FrameLayout rootView, CardView menuCard, LinearLayout layout,
                                    TextView deleteText, TextView revertText, TextView viewText) {
        this.rootView = rootView;
        this.menuCard = menuCard;
        this.deleteText = deleteText;
        this.revertText = revertText;
        this.viewText = viewText;
    }

    public FrameLayout getRootView() {
        return rootView;
    }
}
