/*
 * Binds the views of a guide layout: bind receives its root and looks up 42 child views by id,
 * seven CardViews, nine ConstraintLayouts and 26 AppCompatImageViews, each only after the previous
 * one was found. When all exist it builds an instance whose final fields expose six of the
 * ConstraintLayouts and twelve image views; the first missing id ends the chain with a
 * NullPointerException naming that id. The class has no inflate or getRoot, so the caller inflates
 * the layout itself and keeps its own reference to the root it passes to bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class GuideBinding {

    /**
     * Fields are grouped by type, the six ConstraintLayout fields first and then twelve
     * AppCompatImageView fields, each assigned once in the constructor.
     */
    @NonNull
    public final ConstraintLayout addSubTopicGuide;

    @NonNull
    public final ConstraintLayout addTopicGuide;

    @NonNull
    public final ConstraintLayout insertNewGuide;

    @NonNull
    public final ConstraintLayout insertTopicGuide;

    @NonNull
    public final ConstraintLayout moreElementGuide;

    @NonNull
    public final ConstraintLayout startUpGuide;

    /**
     * Of the 26 image views bind finds, these twelve are the ones kept in fields: the insert
     * attachment, insert new, insert topic, style and top menu groups.
     */
    @NonNull
    public final AppCompatImageView ivGuideInsertAttachment;

    @NonNull
    public final AppCompatImageView ivGuideInsertAttachmentArrow;

    @NonNull
    public final AppCompatImageView ivGuideInsertAttachmentContent;

    @NonNull
    public final AppCompatImageView ivGuideInsertNew;

    @NonNull
    public final AppCompatImageView ivGuideInsertTopicArrow;

    @NonNull
    public final AppCompatImageView ivGuideInsertTopicContent;

    @NonNull
    public final AppCompatImageView ivGuideStyle;

    @NonNull
    public final AppCompatImageView ivGuideStyleArrow;

    @NonNull
    public final AppCompatImageView ivGuideStyleContent;

    @NonNull
    public final AppCompatImageView ivGuideTopMenu;

    @NonNull
    public final AppCompatImageView ivGuideTopMenuArrow;

    @NonNull
    public final AppCompatImageView ivGuideTopMenuContent;

    /**
     * Parameter order is positional and must line up with the 43 arguments bind passes: root
     * first, then the CardViews, ConstraintLayouts and image views in lookup order. Because many
     * parameters share a type, swapping two of the same type still compiles and wires the wrong
     * view into a field.
     */
    public GuideBinding(@NonNull ConstraintLayout constraintLayout, @NonNull CardView cardGuideAddSubTopicBg, @NonNull CardView cardGuideAddTopicBg, @NonNull CardView cardGuideInsertNewBg, @NonNull CardView cardGuideMoreElementBg, @NonNull CardView cardGuidePenBg, @NonNull CardView cardGuidePenNewBg, @NonNull CardView cardGuideRadioBg, @NonNull ConstraintLayout constraintGuideAddSubTopic, @NonNull ConstraintLayout constraintGuideAddTopic, @NonNull ConstraintLayout constraintGuideInsertNew, @NonNull ConstraintLayout constraintGuideInsertTopic, @NonNull ConstraintLayout constraintGuideMoreElement, @NonNull ConstraintLayout constraintGuidePen, @NonNull ConstraintLayout constraintGuidePenNew, @NonNull ConstraintLayout constraintGuideRadio, @NonNull ConstraintLayout constraintGuideStartUp, @NonNull AppCompatImageView ivGuideAddSubTopic, @NonNull AppCompatImageView ivGuideAddSubTopicContent, @NonNull AppCompatImageView ivGuideAddTopic, @NonNull AppCompatImageView ivGuideAddTopicContent, @NonNull AppCompatImageView ivGuideInsertAttachment, @NonNull AppCompatImageView ivGuideInsertAttachmentArrow, @NonNull AppCompatImageView ivGuideInsertAttachmentContent, @NonNull AppCompatImageView ivGuideInsertNew, @NonNull AppCompatImageView ivGuideInsertNewContent, @NonNull AppCompatImageView ivGuideInsertTopicArrow, @NonNull AppCompatImageView ivGuideInsertTopicContent, @NonNull AppCompatImageView ivGuideMoreElementContent, @NonNull AppCompatImageView ivGuidePen, @NonNull AppCompatImageView ivGuidePenContent, @NonNull AppCompatImageView ivGuidePenNew, @NonNull AppCompatImageView ivGuidePenNewContent, @NonNull AppCompatImageView ivGuideRadio, @NonNull AppCompatImageView ivGuideRadioContent, @NonNull AppCompatImageView ivGuideStyle, @NonNull AppCompatImageView ivGuideStyleArrow, @NonNull AppCompatImageView ivGuideStyleContent, @NonNull AppCompatImageView ivGuideTopMenu, @NonNull AppCompatImageView ivGuideTopMenuArrow, @NonNull AppCompatImageView ivGuideTopMenuContent, @NonNull AppCompatImageView ivPageSubtopic, @NonNull AppCompatImageView ivPageTopic) {
        // The constraintGuide-prefixed parameters are stored under shorter names, for example
        // constraintGuideAddSubTopic becomes addSubTopicGuide.
        this.addSubTopicGuide = constraintGuideAddSubTopic;
        this.addTopicGuide = constraintGuideAddTopic;
        this.insertNewGuide = constraintGuideInsertNew;
        this.insertTopicGuide = constraintGuideInsertTopic;
        this.moreElementGuide = constraintGuideMoreElement;
        this.startUpGuide = constraintGuideStartUp;
        // Image parameters keep their own names as field names, so these assignments need no
        // renaming.
        this.ivGuideInsertAttachment = ivGuideInsertAttachment;
        this.ivGuideInsertAttachmentArrow = ivGuideInsertAttachmentArrow;
        this.ivGuideInsertAttachmentContent = ivGuideInsertAttachmentContent;
        this.ivGuideInsertNew = ivGuideInsertNew;
        this.ivGuideInsertTopicArrow = ivGuideInsertTopicArrow;
        this.ivGuideInsertTopicContent = ivGuideInsertTopicContent;
        this.ivGuideStyle = ivGuideStyle;
        this.ivGuideStyleArrow = ivGuideStyleArrow;
        this.ivGuideStyleContent = ivGuideStyleContent;
        this.ivGuideTopMenu = ivGuideTopMenu;
        this.ivGuideTopMenuArrow = ivGuideTopMenuArrow;
        this.ivGuideTopMenuContent = ivGuideTopMenuContent;
    }

    /**
     * Returns a binding or throws; it never returns null. The root is cast to ConstraintLayout
     * only at the final constructor call, so every lookup runs first, and a root of another type
     * fails with ClassCastException only after all 42 views were found.
     */
    public static GuideBinding bind(View view) {
        // id is set before each findViewById so that, at the throw, it names the first view that
        // came back null. Example: if all seven CardViews are present but
        // constraint_guide_insert_topic is missing, the chain stops at its check with id equal to
        // R.id.constraint_guide_insert_topic.
        int id = R.id.card_guide_add_sub_topic_bg;
        // findViewById searches the root and its descendants; with the generic return type, a view
        // with this id that is not a CardView throws ClassCastException at the assignment rather
        // than yielding null.
        CardView cardGuideAddSubTopicBg = view.findViewById(R.id.card_guide_add_sub_topic_bg);
        if (cardGuideAddSubTopicBg != null) {
            id = R.id.card_guide_add_topic_bg;
            // If card_guide_add_sub_topic_bg was missing this line never runs, so at most one
            // missing id is reported per call even when several are absent.
            CardView cardGuideAddTopicBg = view.findViewById(R.id.card_guide_add_topic_bg);
            if (cardGuideAddTopicBg != null) {
                id = R.id.card_guide_insert_new_bg;
                CardView cardGuideInsertNewBg = view.findViewById(R.id.card_guide_insert_new_bg);
                if (cardGuideInsertNewBg != null) {
                    id = R.id.card_guide_more_element_bg;
                    // Fourth of the seven CardView lookups; any null among them means none of the
                    // ConstraintLayout or image lookups run.
                    CardView cardGuideMoreElementBg = view.findViewById(R.id.card_guide_more_element_bg);
                    if (cardGuideMoreElementBg != null) {
                        id = R.id.card_guide_pen_bg;
                        // The pen and pen new background cards are separate ids; both must be
                        // present, and removing either from the layout makes every bind call
                        // throw.
                        CardView cardGuidePenBg = view.findViewById(R.id.card_guide_pen_bg);
                        if (cardGuidePenBg != null) {
                            id = R.id.card_guide_pen_new_bg;
                            CardView cardGuidePenNewBg = view.findViewById(R.id.card_guide_pen_new_bg);
                            if (cardGuidePenNewBg != null) {
                                id = R.id.card_guide_radio_bg;
                                CardView cardGuideRadioBg = view.findViewById(R.id.card_guide_radio_bg);
                                // Last CardView; after this check the chain switches to
                                // ConstraintLayout lookups.
                                if (cardGuideRadioBg != null) {
                                    id = R.id.constraint_guide_add_sub_topic;
                                    // First of nine ConstraintLayout lookups; a view with this id
                                    // of another ViewGroup type fails the cast at assignment.
                                    ConstraintLayout constraintGuideAddSubTopic = view.findViewById(R.id.constraint_guide_add_sub_topic);
                                    if (constraintGuideAddSubTopic != null) {
                                        id = R.id.constraint_guide_add_topic;
                                        ConstraintLayout constraintGuideAddTopic = view.findViewById(R.id.constraint_guide_add_topic);
                                        if (constraintGuideAddTopic != null) {
                                            id = R.id.constraint_guide_insert_new;
                                            // Result goes to the insertNewGuide field; it sits
                                            // after the add topic layouts here, matching its
                                            // position in the constructor's parameter list.
                                            ConstraintLayout constraintGuideInsertNew = view.findViewById(R.id.constraint_guide_insert_new);
                                            if (constraintGuideInsertNew != null) {
                                                id = R.id.constraint_guide_insert_topic;
                                                ConstraintLayout constraintGuideInsertTopic = view.findViewById(R.id.constraint_guide_insert_topic);
                                                if (constraintGuideInsertTopic != null) {
                                                    id = R.id.constraint_guide_more_element;
                                                    ConstraintLayout constraintGuideMoreElement = view.findViewById(R.id.constraint_guide_more_element);
                                                    if (constraintGuideMoreElement != null) {
                                                        id = R.id.constraint_guide_pen;
                                                        ConstraintLayout constraintGuidePen = view.findViewById(R.id.constraint_guide_pen);
                                                        if (constraintGuidePen != null) {
                                                            id = R.id.constraint_guide_pen_new;
                                                            ConstraintLayout constraintGuidePenNew = view.findViewById(R.id.constraint_guide_pen_new);
                                                            if (constraintGuidePenNew != null) {
                                                                id = R.id.constraint_guide_radio;
                                                                // Eighth of nine ConstraintLayouts; passed as
                                                                // constraintGuideRadio, which sits just before
                                                                // constraintGuideStartUp in the constructor.
                                                                ConstraintLayout constraintGuideRadio = view.findViewById(R.id.constraint_guide_radio);
                                                                if (constraintGuideRadio != null) {
                                                                    id = R.id.constraint_guide_start_up;
                                                                    // Ninth and last ConstraintLayout lookup, stored as
                                                                    // startUpGuide; after it the 26 AppCompatImageView
                                                                    // lookups begin.
                                                                    ConstraintLayout constraintGuideStartUp = view.findViewById(R.id.constraint_guide_start_up);
                                                                    if (constraintGuideStartUp != null) {
                                                                        id = R.id.iv_guide_add_sub_topic;
                                                                        // From here each lookup expects an
                                                                        // AppCompatImageView; a plain ImageView under the
                                                                        // same id would fail the cast at assignment rather
                                                                        // than count as missing.
                                                                        AppCompatImageView ivGuideAddSubTopic = view.findViewById(R.id.iv_guide_add_sub_topic);
                                                                        if (ivGuideAddSubTopic != null) {
                                                                            id = R.id.iv_guide_add_sub_topic_content;
                                                                            // Each content view follows its icon view, so for
                                                                            // the add sub topic pair a missing content view is
                                                                            // reported only when the icon itself was found.
                                                                            AppCompatImageView ivGuideAddSubTopicContent = view.findViewById(R.id.iv_guide_add_sub_topic_content);
                                                                            if (ivGuideAddSubTopicContent != null) {
                                                                                id = R.id.iv_guide_add_topic;
                                                                                AppCompatImageView ivGuideAddTopic = view.findViewById(R.id.iv_guide_add_topic);
                                                                                if (ivGuideAddTopic != null) {
                                                                                    id = R.id.iv_guide_add_topic_content;
                                                                                    // Fourth image lookup and the 20th overall; the add
                                                                                    // topic pair completes here before the insert groups
                                                                                    // begin.
                                                                                    AppCompatImageView ivGuideAddTopicContent = view.findViewById(R.id.iv_guide_add_topic_content);
                                                                                    if (ivGuideAddTopicContent != null) {
                                                                                        id = R.id.iv_guide_insert_attachment;
                                                                                        // The insert attachment icon, arrow and content are
                                                                                        // found consecutively, so if only the content view
                                                                                        // is missing, id ends as
                                                                                        // R.id.iv_guide_insert_attachment_content with the
                                                                                        // first two already located.
                                                                                        AppCompatImageView ivGuideInsertAttachment = view.findViewById(R.id.iv_guide_insert_attachment);
                                                                                        if (ivGuideInsertAttachment != null) {
                                                                                            id = R.id.iv_guide_insert_attachment_arrow;
                                                                                            AppCompatImageView ivGuideInsertAttachmentArrow = view.findViewById(R.id.iv_guide_insert_attachment_arrow);
                                                                                            if (ivGuideInsertAttachmentArrow != null) {
                                                                                                id = R.id.iv_guide_insert_attachment_content;
                                                                                                AppCompatImageView ivGuideInsertAttachmentContent = view.findViewById(R.id.iv_guide_insert_attachment_content);
                                                                                                if (ivGuideInsertAttachmentContent != null) {
                                                                                                    id = R.id.iv_guide_insert_new;
                                                                                                    // Stored as ivGuideInsertNew; its content partner is
                                                                                                    // looked up next, as the 25th of the 42 lookups.
                                                                                                    AppCompatImageView ivGuideInsertNew = view.findViewById(R.id.iv_guide_insert_new);
                                                                                                    if (ivGuideInsertNew != null) {
                                                                                                        id = R.id.iv_guide_insert_new_content;
                                                                                                        AppCompatImageView ivGuideInsertNewContent = view.findViewById(R.id.iv_guide_insert_new_content);
                                                                                                        if (ivGuideInsertNewContent != null) {
                                                                                                            id = R.id.iv_guide_insert_topic_arrow;
                                                                                                            // The insert topic group has only arrow and content
                                                                                                            // lookups; there is no separate icon id for it in
                                                                                                            // this chain.
                                                                                                            AppCompatImageView ivGuideInsertTopicArrow = view.findViewById(R.id.iv_guide_insert_topic_arrow);
                                                                                                            if (ivGuideInsertTopicArrow != null) {
                                                                                                                id = R.id.iv_guide_insert_topic_content;
                                                                                                                // Together with the arrow above, stored as the two
                                                                                                                // insertTopic image fields.
                                                                                                                AppCompatImageView ivGuideInsertTopicContent = view.findViewById(R.id.iv_guide_insert_topic_content);
                                                                                                                if (ivGuideInsertTopicContent != null) {
                                                                                                                    id = R.id.iv_guide_more_element_content;
                                                                                                                    // Position 28 of 42: a failure here means 27 views
                                                                                                                    // were already found but are dropped, since nothing
                                                                                                                    // is stored until the constructor runs, so a failed
                                                                                                                    // bind leaves no partial state.
                                                                                                                    AppCompatImageView ivGuideMoreElementContent = view.findViewById(R.id.iv_guide_more_element_content);
                                                                                                                    if (ivGuideMoreElementContent != null) {
                                                                                                                        id = R.id.iv_guide_pen;
                                                                                                                        // The pen group spans four lookups, pen, pen
                                                                                                                        // content, pen new and pen new content, parallel to
                                                                                                                        // the two pen CardViews and two pen
                                                                                                                        // ConstraintLayouts found earlier.
                                                                                                                        AppCompatImageView ivGuidePen = view.findViewById(R.id.iv_guide_pen);
                                                                                                                        if (ivGuidePen != null) {
                                                                                                                            id = R.id.iv_guide_pen_content;
                                                                                                                            AppCompatImageView ivGuidePenContent = view.findViewById(R.id.iv_guide_pen_content);
                                                                                                                            if (ivGuidePenContent != null) {
                                                                                                                                id = R.id.iv_guide_pen_new;
                                                                                                                                AppCompatImageView ivGuidePenNew = view.findViewById(R.id.iv_guide_pen_new);
                                                                                                                                if (ivGuidePenNew != null) {
                                                                                                                                    id = R.id.iv_guide_pen_new_content;
                                                                                                                                    AppCompatImageView ivGuidePenNewContent = view.findViewById(R.id.iv_guide_pen_new_content);
                                                                                                                                    if (ivGuidePenNewContent != null) {
                                                                                                                                        id = R.id.iv_guide_radio;
                                                                                                                                        // Radio icon and content are the 33rd and 34th
                                                                                                                                        // lookups; the style trio follows.
                                                                                                                                        AppCompatImageView ivGuideRadio = view.findViewById(R.id.iv_guide_radio);
                                                                                                                                        if (ivGuideRadio != null) {
                                                                                                                                            id = R.id.iv_guide_radio_content;
                                                                                                                                            AppCompatImageView ivGuideRadioContent = view.findViewById(R.id.iv_guide_radio_content);
                                                                                                                                            if (ivGuideRadioContent != null) {
                                                                                                                                                id = R.id.iv_guide_style;
                                                                                                                                                // The style group's three views start here; all
                                                                                                                                                // three reach fields, as ivGuideStyle,
                                                                                                                                                // ivGuideStyleArrow and ivGuideStyleContent.
                                                                                                                                                AppCompatImageView ivGuideStyle = view.findViewById(R.id.iv_guide_style);
                                                                                                                                                if (ivGuideStyle != null) {
                                                                                                                                                    id = R.id.iv_guide_style_arrow;
                                                                                                                                                    AppCompatImageView ivGuideStyleArrow = view.findViewById(R.id.iv_guide_style_arrow);
                                                                                                                                                    if (ivGuideStyleArrow != null) {
                                                                                                                                                        id = R.id.iv_guide_style_content;
                                                                                                                                                        // Style content is the 37th lookup; after it come
                                                                                                                                                        // the top menu trio and the two page views.
                                                                                                                                                        AppCompatImageView ivGuideStyleContent = view.findViewById(R.id.iv_guide_style_content);
                                                                                                                                                        if (ivGuideStyleContent != null) {
                                                                                                                                                            id = R.id.iv_guide_top_menu;
                                                                                                                                                            // Top menu icon, arrow and content are the last
                                                                                                                                                            // grouped trio and, like the style trio, all land in
                                                                                                                                                            // fields.
                                                                                                                                                            AppCompatImageView ivGuideTopMenu = view.findViewById(R.id.iv_guide_top_menu);
                                                                                                                                                            if (ivGuideTopMenu != null) {
                                                                                                                                                                id = R.id.iv_guide_top_menu_arrow;
                                                                                                                                                                AppCompatImageView ivGuideTopMenuArrow = view.findViewById(R.id.iv_guide_top_menu_arrow);
                                                                                                                                                                if (ivGuideTopMenuArrow != null) {
                                                                                                                                                                    id = R.id.iv_guide_top_menu_content;
                                                                                                                                                                    // Top menu content is the 40th lookup and the last
                                                                                                                                                                    // of the twelve image views kept in fields.
                                                                                                                                                                    AppCompatImageView ivGuideTopMenuContent = view.findViewById(R.id.iv_guide_top_menu_content);
                                                                                                                                                                    if (ivGuideTopMenuContent != null) {
                                                                                                                                                                        id = R.id.iv_page_subtopic;
                                                                                                                                                                        // iv_page_subtopic and iv_page_topic close the chain
                                                                                                                                                                        // as the 41st and 42nd lookups.
                                                                                                                                                                        AppCompatImageView ivPageSubtopic = view.findViewById(R.id.iv_page_subtopic);
                                                                                                                                                                        if (ivPageSubtopic != null) {
                                                                                                                                                                            id = R.id.iv_page_topic;
                                                                                                                                                                            // The final lookup; its id is the last value id can
                                                                                                                                                                            // hold before the throw below.
                                                                                                                                                                            AppCompatImageView ivPageTopic = view.findViewById(R.id.iv_page_topic);
                                                                                                                                                                            if (ivPageTopic != null) {
                                                                                                                                                                                // Reached only when all 42 lookups succeeded; the
                                                                                                                                                                                // root is cast here, so a non-ConstraintLayout root
                                                                                                                                                                                // throws ClassCastException at this point. The
                                                                                                                                                                                // argument list follows lookup order, which must
                                                                                                                                                                                // match the constructor's parameter order.
                                                                                                                                                                                return new GuideBinding((ConstraintLayout) view, cardGuideAddSubTopicBg, cardGuideAddTopicBg, cardGuideInsertNewBg, cardGuideMoreElementBg, cardGuidePenBg, cardGuidePenNewBg, cardGuideRadioBg, constraintGuideAddSubTopic, constraintGuideAddTopic, constraintGuideInsertNew, constraintGuideInsertTopic, constraintGuideMoreElement, constraintGuidePen, constraintGuidePenNew, constraintGuideRadio, constraintGuideStartUp, ivGuideAddSubTopic, ivGuideAddSubTopicContent, ivGuideAddTopic, ivGuideAddTopicContent, ivGuideInsertAttachment, ivGuideInsertAttachmentArrow, ivGuideInsertAttachmentContent, ivGuideInsertNew, ivGuideInsertNewContent, ivGuideInsertTopicArrow, ivGuideInsertTopicContent, ivGuideMoreElementContent, ivGuidePen, ivGuidePenContent, ivGuidePenNew, ivGuidePenNewContent, ivGuideRadio, ivGuideRadioContent, ivGuideStyle, ivGuideStyleArrow, ivGuideStyleContent, ivGuideTopMenu, ivGuideTopMenuArrow, ivGuideTopMenuContent, ivPageSubtopic, ivPageTopic);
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
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through the closing braces to this throw; getResourceName
        // converts id into its resource name for the message, for example iv_page_topic when only
        // the last lookup failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
