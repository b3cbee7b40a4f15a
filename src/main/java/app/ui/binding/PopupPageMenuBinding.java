/*
 * Wraps the popup_page_menu layout: a ConstraintLayout root, a CardView and three text entries.
 * inflate builds the tree and attaches it only on request. bind requires five child IDs,
 * ll_page_ope among them, and returns the binding or throws a NullPointerException naming the
 * first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class PopupPageMenuBinding {
    public final ConstraintLayout rootView;

    public final CardView cardPageMenu;

    public final TextView tvPageCopy;

    public final TextView tvPageDelete;

    public final TextView tvPageEdit;

    /**
     * llPageOpe is accepted but not stored, so the LinearLayout that bind found can be reached
     * only by searching the view tree under rootView.
     */
    public PopupPageMenuBinding(ConstraintLayout rootView, CardView cardPageMenu,
            LinearLayout llPageOpe, TextView tvPageCopy, TextView tvPageDelete,
            TextView tvPageEdit) {
        this.rootView = rootView;
        this.cardPageMenu = cardPageMenu;
        this.tvPageCopy = tvPageCopy;
        this.tvPageDelete = tvPageDelete;
        this.tvPageEdit = tvPageEdit;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent without attaching, then adds the root by hand when attachToParent is
     * true. In that case parent must not be null.
     */
    public static PopupPageMenuBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_page_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupPageMenuBinding bind(View rootView) {
        int id;
        // Each break exits this block with id set to the ID that failed, leading to the throw
        // below.
        missingId: {
            id = R.id.card_page_menu;
            CardView cardPageMenu = rootView.findViewById(id);
            if (cardPageMenu == null) {
                break missingId;
            }

            // ll_page_ope must exist for bind to succeed, even though the returned binding keeps
            // no field for it.
            id = R.id.ll_page_ope;
            LinearLayout llPageOpe = rootView.findViewById(id);
            if (llPageOpe == null) {
                break missingId;
            }

            id = R.id.tv_page_copy;
            TextView tvPageCopy = rootView.findViewById(id);
            if (tvPageCopy == null) {
                break missingId;
            }

            id = R.id.tv_page_delete;
            TextView tvPageDelete = rootView.findViewById(id);
            if (tvPageDelete == null) {
                break missingId;
            }

            id = R.id.tv_page_edit;
            TextView tvPageEdit = rootView.findViewById(id);
            if (tvPageEdit == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only here, after every lookup has passed.
            return new PopupPageMenuBinding((ConstraintLayout) rootView, cardPageMenu, llPageOpe,
                    tvPageCopy, tvPageDelete, tvPageEdit);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown with the resource name of the first ID not found, for example the name for
        // card_page_menu if that lookup failed first.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
