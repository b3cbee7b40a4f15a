/*
 * Holds typed references to the views of the update-content dialog. inflate creates the tree from
 * dialog_update_content and hands its root to bind. bind checks seven required ids in order and
 * throws on the first one missing. Two fields look alike but differ: rootLayout is the inflated
 * root, while rootView is the view found by id view_root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class DialogUpdateContentBinding {
    public final ConstraintLayout rootLayout;

    public final CardView publishCard;

    public final AppCompatImageView closeIcon;

    public final LinearLayout contentLayout;

    public final TextView iKnowText;

    public final TextView titleText;

    public final View portraitBackground;

    /**
     * Holds the view found under id view_root, not the inflated root. Use getRoot or rootLayout to
     * get the root.
     */
    public final View rootView;


    /**
     * The rootView field is filled from the last argument, not from the parameter named rootView.
     * bind passes the view_root view in that last position.
     */
    public DialogUpdateContentBinding(ConstraintLayout rootLayout,
            CardView publishCard,
            ConstraintLayout rootView,
            AppCompatImageView closeIcon,
            LinearLayout contentLayout,
            TextView iKnowText,
            TextView titleText,
            View portraitBackground,
            View rootView1) {
        this.rootLayout = rootLayout;
        this.publishCard = publishCard;
        this.closeIcon = closeIcon;
        this.contentLayout = contentLayout;
        this.iKnowText = iKnowText;
        this.titleText = titleText;
        this.portraitBackground = portraitBackground;
        this.rootView = rootView1;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static DialogUpdateContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_update_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogUpdateContentBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.card_publish;
            CardView cardPublish = (CardView) rootView.findViewById(id);
            if (cardPublish == null) {
                break missingId;
            }
            // This cast runs only after card_publish is found. A missing card is therefore
            // reported before a wrong root type could throw ClassCastException.
            ConstraintLayout rootView1 = (ConstraintLayout) rootView;
            id = R.id.iv_close;
            AppCompatImageView ivClose = (AppCompatImageView) rootView.findViewById(id);
            if (ivClose == null) {
                break missingId;
            }
            id = R.id.linear_content;
            LinearLayout linearContent = (LinearLayout) rootView.findViewById(id);
            if (linearContent == null) {
                break missingId;
            }
            id = R.id.tv_iknow;
            TextView tvIknow = (TextView) rootView.findViewById(id);
            if (tvIknow == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = (TextView) rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.view_bg_portrait;
            View viewBgPortrait = rootView.findViewById(id);
            if (viewBgPortrait == null) {
                break missingId;
            }
            // view_root is looked up like any other child. If the root itself carries that id,
            // findViewById returns the root.
            id = R.id.view_root;
            View viewRoot = rootView.findViewById(id);
            if (viewRoot == null) {
                break missingId;
            }

            return new DialogUpdateContentBinding((ConstraintLayout) rootView, cardPublish, rootView1, ivClose,
                    linearContent, tvIknow, tvTitle, viewBgPortrait, viewRoot);
        }
        // Example: a layout without tv_iknow breaks out with id set to R.id.tv_iknow, and that
        // name appears in the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
