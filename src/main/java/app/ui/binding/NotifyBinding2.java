/*
 * Binds the views of the activity_notify layout. inflate creates the layout and passes its root to
 * bind, which looks up twelve child views by id, one after another, and builds an instance only
 * when all are present; otherwise it throws NullPointerException naming the first missing id. The
 * one-argument inflate inflates with no parent, and getRoot returns the root ConstraintLayout
 * given to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class NotifyBinding2 {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CardView cardviewUnread;

    @NonNull
    public final ConstraintLayout constraintOpenNotify;

    @NonNull
    public final AppCompatImageView ivMsgBack;

    @NonNull
    public final AppCompatImageView ivNotifyClose;

    @NonNull
    public final AppCompatImageView ivNotifyNo;

    @NonNull
    public final RecyclerView recycleviewNotify;

    @NonNull
    public final TextView msgTitleText;

    @NonNull
    public final TextView notifyCloseText;

    @NonNull
    public final TextView notifyToOpenText;

    @NonNull
    public final TextView unreadText;

    @NonNull
    public final View viewLine;

    /**
     * Parameters arrive in the order bind looks the views up; the tv-prefixed text views are
     * stored under the msgTitleText, notifyCloseText, notifyToOpenText and unreadText fields.
     */
    public NotifyBinding2(@NonNull ConstraintLayout constraintLayout, @NonNull CardView cardviewUnread, @NonNull ConstraintLayout constraintOpenNotify, @NonNull FrameLayout frameTitle, @NonNull AppCompatImageView ivMsgBack, @NonNull AppCompatImageView ivNotifyClose, @NonNull AppCompatImageView ivNotifyNo, @NonNull RecyclerView recycleviewNotify, @NonNull TextView tvMsgTitle, @NonNull TextView tvNotifyClose, @NonNull TextView tvNotifyToOpen, @NonNull TextView tvUnread, @NonNull View viewLine) {
        this.rootView = constraintLayout;
        this.cardviewUnread = cardviewUnread;
        this.constraintOpenNotify = constraintOpenNotify;
        this.ivMsgBack = ivMsgBack;
        this.ivNotifyClose = ivNotifyClose;
        this.ivNotifyNo = ivNotifyNo;
        this.recycleviewNotify = recycleviewNotify;
        this.msgTitleText = tvMsgTitle;
        this.notifyCloseText = tvNotifyClose;
        this.notifyToOpenText = tvNotifyToOpen;
        this.unreadText = tvUnread;
        this.viewLine = viewLine;
    }

    @NonNull
    public static NotifyBinding2 bind(@NonNull View view) {
        // id tracks the lookup in progress, so the exception at the end names the first view that
        // came back null, for example tv_unread when every earlier view exists but that one does
        // not.
        int id = R.id.cardview_unread;
        CardView cardviewUnread = view.findViewById(R.id.cardview_unread);
        if (cardviewUnread != null) {
            id = R.id.constraint_open_notify;
            ConstraintLayout constraintOpenNotify = view.findViewById(R.id.constraint_open_notify);
            if (constraintOpenNotify != null) {
                // A null here stops the chain before any of the image, list or text views are
                // searched.
                id = R.id.frame_title;
                FrameLayout frameTitle = view.findViewById(R.id.frame_title);
                if (frameTitle != null) {
                    id = R.id.iv_msg_back;
                    AppCompatImageView ivMsgBack = view.findViewById(R.id.iv_msg_back);
                    if (ivMsgBack != null) {
                        id = R.id.iv_notify_close;
                        AppCompatImageView ivNotifyClose = view.findViewById(R.id.iv_notify_close);
                        if (ivNotifyClose != null) {
                            id = R.id.iv_notify_no;
                            AppCompatImageView ivNotifyNo = view.findViewById(R.id.iv_notify_no);
                            if (ivNotifyNo != null) {
                                id = R.id.recycleview_notify;
                                // The generic findViewById casts to the variable's type at
                                // assignment, so a view with this id that is not a RecyclerView
                                // throws ClassCastException instead of returning null.
                                RecyclerView recycleviewNotify = view.findViewById(R.id.recycleview_notify);
                                if (recycleviewNotify != null) {
                                    id = R.id.tv_msg_title;
                                    TextView tvMsgTitle = view.findViewById(R.id.tv_msg_title);
                                    if (tvMsgTitle != null) {
                                        id = R.id.tv_notify_close;
                                        TextView tvNotifyClose = view.findViewById(R.id.tv_notify_close);
                                        if (tvNotifyClose != null) {
                                            id = R.id.tv_notify_to_open;
                                            TextView tvNotifyToOpen = view.findViewById(R.id.tv_notify_to_open);
                                            if (tvNotifyToOpen != null) {
                                                id = R.id.tv_unread;
                                                TextView tvUnread = view.findViewById(R.id.tv_unread);
                                                if (tvUnread != null) {
                                                    id = R.id.view_line;
                                                    // Any View type satisfies this lookup, so only the
                                                    // absence of view_line can fail it.
                                                    View viewLine = view.findViewById(R.id.view_line);
                                                    if (viewLine != null) {
                                                        // The root is cast only after all twelve lookups
                                                        // succeed, so a root of another type fails with
                                                        // ClassCastException here rather than at the start.
                                                        return new NotifyBinding2((ConstraintLayout) view, cardviewUnread, constraintOpenNotify, frameTitle, ivMsgBack, ivNotifyClose, ivNotifyNo, recycleviewNotify, tvMsgTitle, tvNotifyClose, tvNotifyToOpen, tvUnread, viewLine);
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
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static NotifyBinding2 inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent the inflater has no container to build layout params from, so those
        // declared on the layout's root are not applied; attachToParent is false, so no addView
        // call is made.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static NotifyBinding2 inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false here: the parent only supplies layout params, and attaching
        // is done below by addView so that bind always receives the inflated root rather than the
        // parent. A true attachToParent with a null viewGroup throws NullPointerException at
        // addView.
        View root = layoutInflater.inflate(R.layout.activity_notify, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
