/*
 * Holds direct references to the views of the dialog_export_share_set layout so callers can reach
 * them without searching the tree again. inflate creates the layout from its resource and passes
 * the new root to bind. bind finds each required id in a fixed order, wraps three of the found
 * views in their own binding objects, and passes everything to the constructor. It returns a
 * binding only when every lookup finds a view; otherwise it throws a NullPointerException that
 * names the first id it did not find. The root must be a ConstraintLayout, because bind casts it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;

/**
 * The type Dialog export share set binding.
 */
public final class DialogExportShareSetBinding {
    /**
     * This is the root that getRoot returns. bind fills it with the view it was given, cast to
     * ConstraintLayout.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView cardBg;

    /**
     * bind sets this to the same object as rootView, so both fields refer to the layout's root.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout memberBg;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivClose;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivSubscriptPoster;

    /**
     * A binding built by SetPosterBinding2.bind from the view found under layout_mind.
     * layoutPoster and layoutToUnlock are built the same way, from layout_poster and
     * layout_to_unlock.
     */
    @androidx.annotation.NonNull
    public final app.ui.binding.SetPosterBinding2 layoutMind;

    @androidx.annotation.NonNull
    public final app.ui.binding.SetPosterBinding3 layoutPoster;

    @androidx.annotation.NonNull
    public final app.ui.binding.ExportUnlockBinding layoutToUnlock;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvTitle;

    /**
     * The constructor checks nothing. The non-null guarantee comes from bind, which constructs the
     * object only after every lookup has returned a view.
     */
    public DialogExportShareSetBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @androidx.annotation.NonNull androidx.cardview.widget.CardView cardBg, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout constraintMemberBg, @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout memberBg, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivClose, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatImageView ivSubscriptPoster, @androidx.annotation.NonNull SetPosterBinding2 layoutMind, @androidx.annotation.NonNull SetPosterBinding3 layoutPoster, @androidx.annotation.NonNull app.ui.binding.ExportUnlockBinding layoutToUnlock, @androidx.annotation.NonNull android.widget.TextView tvTitle) {
        this.rootView = rootView;
        this.cardBg = cardBg;
        this.memberBg = memberBg;
        this.ivClose = ivClose;
        this.ivSubscriptPoster = ivSubscriptPoster;
        this.layoutMind = layoutMind;
        this.layoutPoster = layoutPoster;
        this.layoutToUnlock = layoutToUnlock;
        this.tvTitle = tvTitle;
    }

    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static DialogExportShareSetBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets the inflater use parent only for layout
        // parameters. The root is added to parent by addView only when asked, and bind runs in
        // both cases.
        android.view.View root = inflater.inflate(R.layout.dialog_export_share_set, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static DialogExportShareSetBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // id always holds the last id tried. When a lookup returns null, control falls out of the
        // nested ifs to the throw, and the message names that view. For example, if card_bg is
        // found but constraint_member_bg is not, id equals R.id.constraint_member_bg at the throw.
        int id;
        {
            id = R.id.card_bg;
            androidx.cardview.widget.CardView cardBg = rootView.findViewById(R.id.card_bg);
            if (cardBg != null) {
                id = R.id.constraint_member_bg;
                androidx.constraintlayout.widget.ConstraintLayout constraintMemberBg = rootView.findViewById(R.id.constraint_member_bg);
                if (constraintMemberBg != null) {
                    // The root is cast only after card_bg and constraint_member_bg are found. If
                    // the root is not a ConstraintLayout, a missing card_bg still produces the
                    // missing-view exception, but once both are found this cast throws
                    // ClassCastException.
                    androidx.constraintlayout.widget.ConstraintLayout memberBg = (androidx.constraintlayout.widget.ConstraintLayout) rootView;
                    id = R.id.iv_close;
                    androidx.appcompat.widget.AppCompatImageView ivClose = rootView.findViewById(R.id.iv_close);
                    if (ivClose != null) {
                        id = R.id.iv_subscript_poster;
                        androidx.appcompat.widget.AppCompatImageView ivSubscriptPoster = rootView.findViewById(R.id.iv_subscript_poster);
                        if (ivSubscriptPoster != null) {
                            id = R.id.layout_mind;
                            View layoutMind = rootView.findViewById(R.id.layout_mind);
                            if (layoutMind != null) {
                                // The nested bind runs as soon as layout_mind is found, before
                                // layout_poster and the later ids are checked. An exception from
                                // it leaves this method at once.
                                SetPosterBinding2 binding2 = SetPosterBinding2.bind(layoutMind);
                                id = R.id.layout_poster;
                                View layoutPoster = rootView.findViewById(R.id.layout_poster);
                                if (layoutPoster != null) {
                                    SetPosterBinding3 binding3 = SetPosterBinding3.bind(layoutPoster);
                                    id = R.id.layout_to_unlock;
                                    View layoutToUnlock = rootView.findViewById(R.id.layout_to_unlock);
                                    if (layoutToUnlock != null) {
                                        app.ui.binding.ExportUnlockBinding binding4 = app.ui.binding.ExportUnlockBinding.bind(layoutToUnlock);
                                        id = R.id.tv_title;
                                        TextView tvTitle = rootView.findViewById(R.id.tv_title);
                                        if (tvTitle != null) {
                                            return new DialogExportShareSetBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, cardBg, constraintMemberBg, memberBg, ivClose, ivSubscriptPoster, binding2, binding3, binding4, tvTitle);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry name, which makes the
        // message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
