/*
 * Binds a mind-map editing screen. The screen has operation containers, a scrolling frame, buttons
 * for adding topics and voice, text style and colour buttons, a looping voice-wave image, a
 * countdown text, and two included layouts that each have their own binding class. inflate builds
 * the layout without attaching it, optionally adds it to a parent, and then calls bind. bind looks
 * up each required child by ID in a fixed order and throws on the first one missing. Included
 * layouts are bound as soon as their host view is found. The root is cast to ConstraintLayout
 * partway through the lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melnoro.custom_view.CountdownText;
import com.melnoro.custom_view.LoopingImageView;
import com.melnoro.edbean.view.LongClickImagView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmasterg.R;

/** View binding for the fragment_mind_map layout. */
public final class MindMapBinding {
    /**
     * The same object as the view passed to bind; getRoot returns it.
     */
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintDocumentOpe;

    public final ConstraintLayout constraintRecord;

    public final ConstraintLayout constraintShowOpe;

    /**
     * Custom ScrollFrameLayout found under frame_show. The assignment casts, so a different view
     * class under that ID throws ClassCastException.
     */
    public final ScrollFrameLayout frameShow;

    public final AppCompatImageView ivAddSame;

    public final AppCompatImageView ivAddSub;

    public final AppCompatImageView ivAddVoice;

    public final AppCompatImageView ivShowBold;

    public final AppCompatImageView ivShowClear;

    public final AppCompatImageView ivShowItalic;

    public final AppCompatImageView ivShowStrikethrough;

    /**
     * Found under iv_show_text_bg_color. iv_show_text_bg_color_bg is a separate ID, and bind
     * requires both.
     */
    public final AppCompatImageView ivShowTextBgColor;

    public final AppCompatImageView ivShowTextBgColorBg;

    /**
     * Found under iv_show_text_fore_color. As with the background pair, iv_show_text_fore_color_bg
     * must also be present.
     */
    public final AppCompatImageView ivShowTextForeColor;

    public final AppCompatImageView ivShowTextForeColorBg;

    public final AppCompatImageView ivShowUnderline;

    /**
     * Found under format_painter_button. Unlike the fields around it, its name does not follow its
     * ID, so search by ID.
     */
    public final AppCompatImageView formatPainterButton;

    /**
     * LoopingImageView from the custom_view package, found under iv_voice_wave.
     */
    public final LoopingImageView ivVoiceWave;

    /**
     * Binding built by PageToolbarBinding.bind from the view under layout_show_page_menu, so its
     * lookups are limited to that subtree.
     */
    public final PageToolbarBinding layoutShowPageMenu;

    /**
     * Binding built by TipGeneratedErrorBinding.bind from the view under
     * layout_tip_generated_text.
     */
    public final TipGeneratedErrorBinding layoutTipGeneratedText;

    public final LinearLayout llEdit;

    /**
     * CountdownText found under tv_count_time.
     */
    public final CountdownText tvCountTime;

    public final View viewEditGap;

    public final View viewIntroAddTopic;

    /**
     * Parameters follow bind's lookup order with the root first. The root cast as
     * projectRootLayout sits between the page-menu and tip bindings. A view added to the layout
     * must go in at the same position here and in bind's call, since many neighbouring parameters
     * share a type.
     */
    public MindMapBinding(ConstraintLayout rootView,
                          ConstraintLayout constraintDocumentOpe,
                          ConstraintLayout constraintRecord,
                          ConstraintLayout constraintShowOpe,
                          CoordinatorLayout coordinatorPageset,
                          ScrollFrameLayout frameShow,
                          AppCompatImageView ivAddSame,
                          AppCompatImageView ivAddSub,
                          AppCompatImageView ivAddVoice,
                          LongClickImagView ivShowAddsize,
                          AppCompatImageView ivShowBold,
                          AppCompatImageView ivShowClear,
                          AppCompatImageView ivShowItalic,
                          LongClickImagView ivShowReducesize,
                          AppCompatImageView ivShowStrikethrough,
                          AppCompatImageView ivShowTextBgColor,
                          AppCompatImageView ivShowTextBgColorBg,
                          AppCompatImageView ivShowTextForeColor,
                          AppCompatImageView ivShowTextForeColorBg,
                          AppCompatImageView ivShowUnderline,
                          AppCompatImageView formatPainterButton,
                          LoopingImageView ivVoiceWave,
                          PageToolbarBinding layoutShowPageMenu,
                          ConstraintLayout projectRootLayout,
                          TipGeneratedErrorBinding layoutTipGeneratedText,
                          LinearLayout llEdit,
                          CountdownText tvCountTime,
                          View viewEditGap,
                          View viewIntroAddTopic) {
        this.rootView = rootView;
        this.constraintDocumentOpe = constraintDocumentOpe;
        this.constraintRecord = constraintRecord;
        this.constraintShowOpe = constraintShowOpe;
        this.frameShow = frameShow;
        this.ivAddSame = ivAddSame;
        this.ivAddSub = ivAddSub;
        this.ivAddVoice = ivAddVoice;
        this.ivShowBold = ivShowBold;
        this.ivShowClear = ivShowClear;
        this.ivShowItalic = ivShowItalic;
        this.ivShowStrikethrough = ivShowStrikethrough;
        this.ivShowTextBgColor = ivShowTextBgColor;
        this.ivShowTextBgColorBg = ivShowTextBgColorBg;
        this.ivShowTextForeColor = ivShowTextForeColor;
        this.ivShowTextForeColorBg = ivShowTextForeColorBg;
        this.ivShowUnderline = ivShowUnderline;
        this.formatPainterButton = formatPainterButton;
        this.ivVoiceWave = ivVoiceWave;
        this.layoutShowPageMenu = layoutShowPageMenu;
        this.layoutTipGeneratedText = layoutTipGeneratedText;
        this.llEdit = llEdit;
        this.tvCountTime = tvCountTime;
        this.viewEditGap = viewEditGap;
        this.viewIntroAddTopic = viewIntroAddTopic;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MindMapBinding bind(View rootView) {
        int id;
        // Labelled block: a full run returns from inside it, so only a break reaches the exception
        // below.
        missingId: {
            // id is set before each lookup, so on a break it still holds the ID that failed.
            id = R.id.constraint_document_ope;
            ConstraintLayout constraintDocumentOpe = rootView.findViewById(id);
            if (constraintDocumentOpe == null) {
                break missingId;
            }

            id = R.id.constraint_record;
            ConstraintLayout constraintRecord = rootView.findViewById(id);
            if (constraintRecord == null) {
                break missingId;
            }

            id = R.id.constraint_show_ope;
            ConstraintLayout constraintShowOpe = rootView.findViewById(id);
            if (constraintShowOpe == null) {
                break missingId;
            }

            id = R.id.coordinator_pageset;
            CoordinatorLayout coordinatorPageset = rootView.findViewById(id);
            if (coordinatorPageset == null) {
                break missingId;
            }

            id = R.id.frame_show;
            ScrollFrameLayout frameShow = rootView.findViewById(id);
            if (frameShow == null) {
                break missingId;
            }

            id = R.id.iv_add_same;
            AppCompatImageView ivAddSame = rootView.findViewById(id);
            if (ivAddSame == null) {
                break missingId;
            }

            id = R.id.iv_add_sub;
            AppCompatImageView ivAddSub = rootView.findViewById(id);
            if (ivAddSub == null) {
                break missingId;
            }

            id = R.id.iv_add_voice;
            AppCompatImageView ivAddVoice = rootView.findViewById(id);
            if (ivAddVoice == null) {
                break missingId;
            }

            id = R.id.iv_show_addsize;
            // LongClickImagView is its own class, so the element under iv_show_addsize must be
            // that class or a subclass, or the assignment throws ClassCastException.
            LongClickImagView ivShowAddsize = rootView.findViewById(id);
            if (ivShowAddsize == null) {
                break missingId;
            }

            id = R.id.iv_show_bold;
            AppCompatImageView ivShowBold = rootView.findViewById(id);
            if (ivShowBold == null) {
                break missingId;
            }

            id = R.id.iv_show_clear;
            AppCompatImageView ivShowClear = rootView.findViewById(id);
            if (ivShowClear == null) {
                break missingId;
            }

            id = R.id.iv_show_italic;
            AppCompatImageView ivShowItalic = rootView.findViewById(id);
            if (ivShowItalic == null) {
                break missingId;
            }

            id = R.id.iv_show_reducesize;
            // Same class rule as iv_show_addsize applies to iv_show_reducesize.
            LongClickImagView ivShowReducesize = rootView.findViewById(id);
            if (ivShowReducesize == null) {
                break missingId;
            }

            id = R.id.iv_show_strikethrough;
            AppCompatImageView ivShowStrikethrough = rootView.findViewById(id);
            if (ivShowStrikethrough == null) {
                break missingId;
            }

            id = R.id.iv_show_text_bg_color;
            AppCompatImageView ivShowTextBgColor = rootView.findViewById(id);
            if (ivShowTextBgColor == null) {
                break missingId;
            }

            id = R.id.iv_show_text_bg_color_bg;
            AppCompatImageView ivShowTextBgColorBg = rootView.findViewById(id);
            if (ivShowTextBgColorBg == null) {
                break missingId;
            }

            id = R.id.iv_show_text_fore_color;
            AppCompatImageView ivShowTextForeColor = rootView.findViewById(id);
            if (ivShowTextForeColor == null) {
                break missingId;
            }

            id = R.id.iv_show_text_fore_color_bg;
            AppCompatImageView ivShowTextForeColorBg = rootView.findViewById(id);
            if (ivShowTextForeColorBg == null) {
                break missingId;
            }

            id = R.id.iv_show_underline;
            AppCompatImageView ivShowUnderline = rootView.findViewById(id);
            if (ivShowUnderline == null) {
                break missingId;
            }

            id = R.id.format_painter_button;
            AppCompatImageView formatPainterButton = rootView.findViewById(id);
            if (formatPainterButton == null) {
                break missingId;
            }

            id = R.id.iv_voice_wave;
            LoopingImageView ivVoiceWave = rootView.findViewById(id);
            if (ivVoiceWave == null) {
                break missingId;
            }

            id = R.id.layout_show_page_menu;
            View viewLayoutShowPageMenu = rootView.findViewById(id);
            if (viewLayoutShowPageMenu == null) {
                break missingId;
            }
            // Binds the included page menu immediately, so anything it throws comes before
            // layout_tip_generated_text and later IDs are checked.
            PageToolbarBinding layoutShowPageMenu = PageToolbarBinding.bind(viewLayoutShowPageMenu);

            // Needs no lookup and does not update id. A root that is not a ConstraintLayout throws
            // ClassCastException here, before the remaining IDs are checked.
            ConstraintLayout projectRootLayout = (ConstraintLayout) rootView;

            id = R.id.layout_tip_generated_text;
            View viewLayoutTipGeneratedText = rootView.findViewById(id);
            if (viewLayoutTipGeneratedText == null) {
                break missingId;
            }
            // The included view becomes the root of the tip binding, which searches only its own
            // subtree.
            TipGeneratedErrorBinding layoutTipGeneratedText = TipGeneratedErrorBinding.bind(viewLayoutTipGeneratedText);

            id = R.id.ll_edit;
            LinearLayout llEdit = rootView.findViewById(id);
            if (llEdit == null) {
                break missingId;
            }

            id = R.id.tv_count_time;
            CountdownText tvCountTime = rootView.findViewById(id);
            if (tvCountTime == null) {
                break missingId;
            }

            id = R.id.view_edit_gap;
            View viewEditGap = rootView.findViewById(id);
            if (viewEditGap == null) {
                break missingId;
            }

            id = R.id.view_intro_add_topic;
            View viewIntroAddTopic = rootView.findViewById(id);
            if (viewIntroAddTopic == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. rootView is cast again here and is the
            // same object as projectRootLayout.
            return new MindMapBinding((ConstraintLayout) rootView, constraintDocumentOpe, constraintRecord,
                constraintShowOpe, coordinatorPageset, frameShow, ivAddSame, ivAddSub, ivAddVoice, ivShowAddsize,
                ivShowBold, ivShowClear, ivShowItalic, ivShowReducesize, ivShowStrikethrough, ivShowTextBgColor,
                ivShowTextBgColorBg, ivShowTextForeColor, ivShowTextForeColorBg, ivShowUnderline, formatPainterButton, ivVoiceWave,
                layoutShowPageMenu, projectRootLayout, layoutTipGeneratedText, llEdit, tvCountTime, viewEditGap,
                viewIntroAddTopic);
        }
        // Maps the failed ID to its resource name so the exception identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is called on it.
     */
    public static MindMapBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // attachToRoot is always false, so the returned view is the layout root itself and parent
        // only supplies layout params. Attaching happens separately below.
        View root = inflater.inflate(R.layout.fragment_mind_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing ID throws while the new view is already
        // attached.
        return bind(root);
    }
}
