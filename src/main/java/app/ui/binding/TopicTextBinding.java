/*
 * Wraps the views of the fragment_topic_text layout, whose root is a RecyclerScrollView, in a
 * holder with final, typed fields. inflate creates the tree and hands its root to bind. bind
 * checks each required child ID one after another and throws on the first that cannot be found, so
 * a returned holder has no null fields. Unlike the other holders, the root is cast only at the
 * very end, after every child lookup has passed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RecyclerScrollView;
import com.melnoro.mindmasterg.R;

public final class TopicTextBinding {
    /**
     * Root of the tree and the value of getRoot; bind fills it by casting, so the layout root must
     * be a RecyclerScrollView.
     */
    public final RecyclerScrollView rootView;

    /**
     * The Back and Fore colours each come as a pair, a card and its Bg card, read from four
     * separate IDs in bind.
     */
    public final CardView cardTextBack;

    public final CardView cardTextBackBg;

    public final CardView cardTextFore;

    public final CardView cardTextForeBg;

    public final ConstraintLayout layoutTextBack;

    public final ConstraintLayout layoutTextFore;

    public final AppCompatImageView ivTextAdd;

    public final AppCompatImageView ivTextAlignCenter;

    public final AppCompatImageView ivTextAlignLeft;

    public final AppCompatImageView ivTextAlignRight;

    public final AppCompatImageView ivTextBold;

    public final AppCompatImageView ivTextItalic;

    public final AppCompatImageView ivTextStrikethrough;

    public final AppCompatImageView ivTextSub;

    public final AppCompatImageView ivTextUnderline;

    public final TextView textResetFormat;

    public final TextView textTextSize;

    public final TextView textTitleBack;

    public final TextView textTitleFore;

    public final TextView textTitleSize;

    /**
     * The view_line1 to view_line3 views are typed only as View, so bind stores them without any
     * cast.
     */
    public final View viewLine1;

    public final View viewLine2;

    public final View viewLine3;

    /**
     * Argument order must match the call in bind exactly: many arguments share a type, so a swap
     * would still compile but wire the wrong view into a field.
     */
    public TopicTextBinding(RecyclerScrollView rootView, CardView cardTextBack,
                            CardView cardTextBackBg, CardView cardTextFore,
                            CardView cardTextForeBg, ConstraintLayout layoutTextBack,
                            ConstraintLayout layoutTextFore,
                            ConstraintLayout layoutTextSize, AppCompatImageView ivTextAdd,
                            AppCompatImageView ivTextAlignCenter,
                            AppCompatImageView ivTextAlignLeft,
                            AppCompatImageView ivTextAlignRight, AppCompatImageView ivTextBold,
                            AppCompatImageView ivTextItalic,
                            AppCompatImageView ivTextStrikethrough, AppCompatImageView ivTextSub,
                            AppCompatImageView ivTextUnderline, TextView textResetFormat,
                            TextView textTextSize, TextView textTitleBack,
                            TextView textTitleFore, TextView textTitleSize, View viewLine1,
                            View viewLine2, View viewLine3) {
        this.rootView = rootView;
        this.cardTextBack = cardTextBack;
        this.cardTextBackBg = cardTextBackBg;
        this.cardTextFore = cardTextFore;
        this.cardTextForeBg = cardTextForeBg;
        this.layoutTextBack = layoutTextBack;
        this.layoutTextFore = layoutTextFore;
        this.ivTextAdd = ivTextAdd;
        this.ivTextAlignCenter = ivTextAlignCenter;
        this.ivTextAlignLeft = ivTextAlignLeft;
        this.ivTextAlignRight = ivTextAlignRight;
        this.ivTextBold = ivTextBold;
        this.ivTextItalic = ivTextItalic;
        this.ivTextStrikethrough = ivTextStrikethrough;
        this.ivTextSub = ivTextSub;
        this.ivTextUnderline = ivTextUnderline;
        this.textResetFormat = textResetFormat;
        this.textTextSize = textTextSize;
        this.textTitleBack = textTitleBack;
        this.textTitleFore = textTitleFore;
        this.textTitleSize = textTitleSize;
        this.viewLine1 = viewLine1;
        this.viewLine2 = viewLine2;
        this.viewLine3 = viewLine3;
    }

    public RecyclerScrollView getRoot() {
        return rootView;
    }

    public static TopicTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root rather than the parent;
        // bind needs that root to cast it to RecyclerScrollView.
        View root = inflater.inflate(R.layout.fragment_topic_text, parent, false);
        // Attaching after inflation gives the same tree as attaching during inflation, while bind
        // still gets the layout root; parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TopicTextBinding bind(View rootView) {
        // id mirrors the lookup under way, so when the block is left by break the code after it
        // names the view that was absent.
        int id;
        missingId: {
            // Field names differ from the IDs: cardTextBack is read from cardview_shape_text_back,
            // so renaming an ID in the layout means editing this line, not the field.
            id = R.id.cardview_shape_text_back;
            CardView cardTextBack = (CardView) rootView.findViewById(id);
            if (cardTextBack == null) {
                break missingId;
            }

            id = R.id.cardview_shape_text_back_bg;
            CardView cardTextBackBg = (CardView) rootView.findViewById(id);
            if (cardTextBackBg == null) {
                break missingId;
            }

            id = R.id.cardview_shape_text_fore;
            CardView cardTextFore = (CardView) rootView.findViewById(id);
            if (cardTextFore == null) {
                break missingId;
            }

            id = R.id.cardview_shape_text_fore_bg;
            CardView cardTextForeBg = (CardView) rootView.findViewById(id);
            if (cardTextForeBg == null) {
                break missingId;
            }

            // The constraint_text_back and constraint_text_fore containers are stored as
            // layoutTextBack and layoutTextFore; the cast requires each to be a ConstraintLayout.
            id = R.id.constraint_text_back;
            ConstraintLayout layoutTextBack = (ConstraintLayout) rootView.findViewById(id);
            if (layoutTextBack == null) {
                break missingId;
            }

            id = R.id.constraint_text_fore;
            ConstraintLayout layoutTextFore = (ConstraintLayout) rootView.findViewById(id);
            if (layoutTextFore == null) {
                break missingId;
            }

            id = R.id.constraint_text_size;
            ConstraintLayout layoutTextSize = (ConstraintLayout) rootView.findViewById(id);
            if (layoutTextSize == null) {
                break missingId;
            }

            // Each of the nine iv_shape_text_* lookups casts to AppCompatImageView; a view with
            // one of these IDs that is not an AppCompatImageView throws ClassCastException here
            // instead of the missing-view error.
            id = R.id.iv_shape_text_add;
            AppCompatImageView ivTextAdd = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextAdd == null) {
                break missingId;
            }

            // The three alignment views are looked up in the order center, left, right; the order
            // affects only which ID a failure reports first.
            id = R.id.iv_shape_text_align_center;
            AppCompatImageView ivTextAlignCenter = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextAlignCenter == null) {
                break missingId;
            }

            id = R.id.iv_shape_text_align_left;
            AppCompatImageView ivTextAlignLeft = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextAlignLeft == null) {
                break missingId;
            }

            id = R.id.iv_shape_text_align_right;
            AppCompatImageView ivTextAlignRight = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextAlignRight == null) {
                break missingId;
            }

            id = R.id.iv_shape_text_bold;
            AppCompatImageView ivTextBold = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextBold == null) {
                break missingId;
            }

            id = R.id.iv_shape_text_italic;
            AppCompatImageView ivTextItalic = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextItalic == null) {
                break missingId;
            }

            id = R.id.iv_shape_text_strikethrough;
            AppCompatImageView ivTextStrikethrough = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextStrikethrough == null) {
                break missingId;
            }

            id = R.id.iv_shape_text_sub;
            AppCompatImageView ivTextSub = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextSub == null) {
                break missingId;
            }

            id = R.id.iv_shape_text_underline;
            AppCompatImageView ivTextUnderline = (AppCompatImageView) rootView.findViewById(id);
            if (ivTextUnderline == null) {
                break missingId;
            }

            // tv_reset_format maps to textResetFormat, and the tv_shape_text_size and
            // tv_title_text_* IDs below map to text* fields, again with names that differ from the
            // IDs.
            id = R.id.tv_reset_format;
            TextView textResetFormat = (TextView) rootView.findViewById(id);
            if (textResetFormat == null) {
                break missingId;
            }

            id = R.id.tv_shape_text_size;
            TextView textTextSize = (TextView) rootView.findViewById(id);
            if (textTextSize == null) {
                break missingId;
            }

            id = R.id.tv_title_text_back;
            TextView textTitleBack = (TextView) rootView.findViewById(id);
            if (textTitleBack == null) {
                break missingId;
            }

            id = R.id.tv_title_text_fore;
            TextView textTitleFore = (TextView) rootView.findViewById(id);
            if (textTitleFore == null) {
                break missingId;
            }

            id = R.id.tv_title_text_size;
            TextView textTitleSize = (TextView) rootView.findViewById(id);
            if (textTitleSize == null) {
                break missingId;
            }

            // These three lookups need no cast, so the only way they can fail is a missing ID.
            id = R.id.view_line1;
            View viewLine1 = rootView.findViewById(id);
            if (viewLine1 == null) {
                break missingId;
            }

            id = R.id.view_line2;
            View viewLine2 = rootView.findViewById(id);
            if (viewLine2 == null) {
                break missingId;
            }

            id = R.id.view_line3;
            View viewLine3 = rootView.findViewById(id);
            if (viewLine3 == null) {
                break missingId;
            }

            // rootView cannot be null here because findViewById was already called on it; if it is
            // not a RecyclerScrollView, ClassCastException is thrown at this point, after every
            // child lookup has passed.
            return new TopicTextBinding((RecyclerScrollView) rootView, cardTextBack, cardTextBackBg,
                    cardTextFore, cardTextForeBg, layoutTextBack, layoutTextFore, layoutTextSize,
                    ivTextAdd, ivTextAlignCenter, ivTextAlignLeft, ivTextAlignRight, ivTextBold,
                    ivTextItalic, ivTextStrikethrough, ivTextSub, ivTextUnderline, textResetFormat,
                    textTextSize, textTitleBack, textTitleFore, textTitleSize, viewLine1, viewLine2,
                    viewLine3);
        }
        // Only a break leads here; for example, a layout lacking view_line2 produces a
        // NullPointerException whose message ends in id/view_line2, and view_line3 is never
        // checked in that case.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
