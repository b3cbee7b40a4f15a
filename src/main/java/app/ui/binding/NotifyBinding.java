/*
 * Collects the views of the fragment_notify layout into final fields. inflate builds the tree
 * without attaching it, optionally adds it to the parent, and then calls bind. bind resolves seven
 * children by id in a fixed order and reports the first absent one through a NullPointerException
 * that carries the id's resource name. Otherwise it builds the binding around the root, cast to
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class NotifyBinding {
    /**
     * The layout's top element; bind casts its argument to ConstraintLayout only after every child
     * lookup succeeds.
     */
    public final ConstraintLayout rootView;

    public final CardView cardUnread;

    public final AppCompatImageView ivNotifyNo;

    public final AppCompatImageView ivTaskBack;

    public final RecyclerView recycleviewNotify;

    public final TextView tvTaskTitle;

    public final TextView tvUnread;

    public NotifyBinding(ConstraintLayout rootView, CardView cardUnread, ConstraintLayout constraintTitle,
                          AppCompatImageView ivNotifyNo,
                          AppCompatImageView ivTaskBack, RecyclerView recycleviewNotify, TextView tvTaskTitle, TextView tvUnread) {
        this.rootView = rootView;
        this.cardUnread = cardUnread;
        this.ivNotifyNo = ivNotifyNo;
        this.ivTaskBack = ivTaskBack;
        this.recycleviewNotify = recycleviewNotify;
        this.tvTaskTitle = tvTaskTitle;
        this.tvUnread = tvUnread;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static NotifyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, the returned view is the inflated root itself, while a non-null
        // parent still supplies its layout params.
        View root = inflater.inflate(R.layout.fragment_notify, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup here casts explicitly, which has the same effect as the generic form: a view
     * with the right id but a different class raises a ClassCastException instead of the
     * missing-id error.
     */
    public static NotifyBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so the error path can name it.
        int id;
        missingId: {
            id = R.id.cardview_unread;
            CardView cardUnread = (CardView) rootView.findViewById(id);
            if (cardUnread == null) {
                break missingId;
            }

            // constraint_title is required like the other ids: if it is absent, bind stops here
            // and reports it.
            id = R.id.constraint_title;
            ConstraintLayout constraintTitle = (ConstraintLayout) rootView.findViewById(id);
            if (constraintTitle == null) {
                break missingId;
            }

            id = R.id.iv_notify_no;
            AppCompatImageView ivNotifyNo = (AppCompatImageView) rootView.findViewById(id);
            if (ivNotifyNo == null) {
                break missingId;
            }

            id = R.id.iv_task_back;
            AppCompatImageView ivTaskBack = (AppCompatImageView) rootView.findViewById(id);
            if (ivTaskBack == null) {
                break missingId;
            }

            id = R.id.recycleview_notify;
            RecyclerView recycleviewNotify = (RecyclerView) rootView.findViewById(id);
            if (recycleviewNotify == null) {
                break missingId;
            }

            id = R.id.tv_task_title;
            TextView tvTaskTitle = (TextView) rootView.findViewById(id);
            if (tvTaskTitle == null) {
                break missingId;
            }

            id = R.id.tv_unread;
            TextView tvUnread = (TextView) rootView.findViewById(id);
            if (tvUnread == null) {
                break missingId;
            }

            return new NotifyBinding((ConstraintLayout) rootView, cardUnread, constraintTitle, ivNotifyNo, ivTaskBack, recycleviewNotify, tvTaskTitle, tvUnread);
        }
        // Reached only through a break; getResourceName expands the numeric id into its
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
