/*
 * Gives typed, final references to the views of the comment dialog layout, so callers do not
 * repeat findViewById calls. inflate builds the tree from R.layout.fragment_comment_dialog,
 * optionally adds it to a parent, and passes the root to bind. bind also accepts a tree inflated
 * elsewhere. It resolves each required child by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding has every field
 * set. The root must be a ConstraintLayout and is stored twice, as rootView and containerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class CommentDialogBinding {
    /**
     * Root of the bound tree. bind passes this same object to containerLayout, so for any binding
     * built by bind the two fields are identical references.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout containerLayout;

    @NonNull
    public final EditText editComment;

    @NonNull
    public final AppCompatImageView sendIcon;

    @NonNull
    public final RecyclerView commentList;

    @NonNull
    public final TextView finishText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View lineView;

    @NonNull
    public final View phoneView;

    /**
     * Looked up by id view_root among the root and its descendants, whereas rootView is the root
     * itself. It is typed only as View, so type-specific calls need a cast.
     */
    @NonNull
    public final View rootView1;

    @NonNull
    public final CardView tabletCard;

    /**
     * Stores each argument unchanged and checks nothing, so only bind ensures that the views come
     * from one inflated dialog tree.
     */
    public CommentDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout containerLayout, @NonNull EditText editComment,
                                 @NonNull AppCompatImageView sendIcon, @NonNull RecyclerView commentList, @NonNull TextView finishText, @NonNull TextView titleText, @NonNull View lineView,
                                 @NonNull View phoneView, @NonNull View rootView1, @NonNull CardView tabletCard) {
        this.rootView = rootView;
        this.containerLayout = containerLayout;
        this.editComment = editComment;
        this.sendIcon = sendIcon;
        this.commentList = commentList;
        this.finishText = finishText;
        this.titleText = titleText;
        this.lineView = lineView;
        this.phoneView = phoneView;
        this.rootView1 = rootView1;
        this.tabletCard = tabletCard;
    }

    /**
     * Returns the rootView field itself, not a copy. For a binding made by inflate with
     * attachToParent true, this is the view that was added to the parent.
     */
    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootView;
    }

    /**
     * Precondition: parent must be non-null when attachToParent is true, because the attach step
     * calls parent.addView. When attachToParent is false, parent may be null.
     */
    @NonNull
    public static CommentDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params from
        // parent without attaching. The returned view is therefore the layout root rather than the
        // parent, which is what bind needs.
        View root = inflater.inflate(R.layout.fragment_comment_dialog, parent, false);

        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static CommentDialogBinding bind(@NonNull View rootView) {

        // The cast runs before any child lookup, so a root of any other type fails with
        // ClassCastException first.
        ConstraintLayout containerLayout = (ConstraintLayout) rootView;

        int editCommentId = R.id.et_comment_edit;

        // Lookups stop at the first missing id. If both et_comment_edit and tv_comment_title are
        // absent, the message names only et_comment_edit. A view found under an id but of the
        // wrong class fails with ClassCastException instead.
        EditText editComment = rootView.findViewById(editCommentId);

        if (editComment == null) {
            // getResourceName returns the package:type/entry form, so the message ends with
            // id/et_comment_edit rather than a bare integer.
            String missingId = rootView.getResources().getResourceName(editCommentId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        } else {

            int sendIconId = R.id.iv_comment_new;

            AppCompatImageView sendIcon = rootView.findViewById(sendIconId);

            if (sendIcon == null) {
                String missingId = rootView.getResources().getResourceName(sendIconId);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            } else {

                int commentListId = R.id.recycleview_comment_edit;

                RecyclerView commentList = rootView.findViewById(commentListId);

                if (commentList == null) {
                    String missingId = rootView.getResources().getResourceName(commentListId);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                } else {

                    int finishTextId = R.id.tv_comment_finish;

                    TextView finishText = rootView.findViewById(finishTextId);

                    if (finishText == null) {
                        String missingId = rootView.getResources().getResourceName(finishTextId);
                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                    } else {

                        int titleTextId = R.id.tv_comment_title;

                        TextView titleText = rootView.findViewById(titleTextId);

                        if (titleText == null) {
                            String missingId = rootView.getResources().getResourceName(titleTextId);
                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                        } else {

                            int lineViewId = R.id.view_line_comment;

                            View lineView = rootView.findViewById(lineViewId);

                            if (lineView == null) {
                                String missingId = rootView.getResources().getResourceName(lineViewId);
                                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                            } else {

                                int phoneViewId = R.id.view_phone;

                                View phoneView = rootView.findViewById(phoneViewId);

                                if (phoneView == null) {
                                    String missingId = rootView.getResources().getResourceName(phoneViewId);
                                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                } else {

                                    int rootView1Id = R.id.view_root;

                                    View rootView1 = rootView.findViewById(rootView1Id);

                                    if (rootView1 == null) {
                                        String missingId = rootView.getResources().getResourceName(rootView1Id);
                                        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                    } else {

                                        int tabletCardId = R.id.view_tablet;

                                        CardView tabletCard = rootView.findViewById(tabletCardId);

                                        if (tabletCard == null) {
                                            String missingId = rootView.getResources().getResourceName(tabletCardId);
                                            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                                        } else {
                                            // Reached only after every lookup succeeded, so no
                                            // field of the result is null. The repeated root cast
                                            // cannot fail after the cast at the top.
                                            return new CommentDialogBinding((ConstraintLayout) rootView, containerLayout, editComment, sendIcon, commentList, finishText, titleText,
                                                    lineView, phoneView, rootView1, tabletCard);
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
