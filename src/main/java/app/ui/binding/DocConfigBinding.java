/*
 * Gives typed access to the views of the document settings screen layout. The settings rows, their
 * switches and their labels are resolved once instead of by repeated lookups. inflate builds the
 * layout and passes its root to bind. bind can also take a root inflated elsewhere, provided it
 * carries every id it looks for. bind finds each view in a fixed order and either returns a
 * complete binding or throws an exception naming the first id it could not find. The constructor
 * only stores references and does no checks of its own, so it should be reached through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

public final class DocConfigBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final SlideSwitch autoCreateVersionSwitch;

    @NonNull
    public final SlideSwitch compressPictureSwitch;

    @NonNull
    public final SlideSwitch doubleClickFloatTopicSwitch;

    @NonNull
    public final SlideSwitch editModeSwitch;

    @NonNull
    public final SlideSwitch intoDarkSwitch;

    @NonNull
    public final SlideSwitch notifySwitch;

    @NonNull
    public final SlideSwitch recommendSwitch;

    @NonNull
    public final SlideSwitch styleFollowSwitch;

    @NonNull
    public final LinearLayout applyThemeLayout;

    @NonNull
    public final LinearLayout communityTypeLayout;

    @NonNull
    public final LinearLayout newAudioLayout;

    @NonNull
    public final LinearLayout newPageThemeLayout;

    @NonNull
    public final TextView newAudioText;

    @NonNull
    public final TextView newPageThemeText;

    @NonNull
    public final TextView notifyDescText;

    @NonNull
    public final TextView setTitleText;

    @NonNull
    public final AppCompatEditText timelineEdit;

    @NonNull
    public final TextView themeCoverText;

    /**
     * The arguments follow the order bind passes them: root, edit field, back icon, the rows, the
     * switches, and then the text views.
     */
    public DocConfigBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatEditText timelineEdit,
        @NonNull AppCompatImageView ivBack,
        @NonNull LinearLayout applyThemeLayout,
        @NonNull LinearLayout communityTypeLayout,
        @NonNull LinearLayout compressPictureLayout,
        @NonNull LinearLayout doubleClickFloatTopicLayout,
        @NonNull LinearLayout editModeLayout,
        @NonNull LinearLayout intoDarkLayout,
        @NonNull LinearLayout newAudioLayout,
        @NonNull LinearLayout newPageThemeLayout,
        @NonNull LinearLayout autoCreateVersionLayout,
        @NonNull ConstraintLayout notifyLayout,
        @NonNull LinearLayout recommendLayout,
        @NonNull LinearLayout styleFollowLayout,
        @NonNull LinearLayout timelineReturnLayout,
        @NonNull SlideSwitch autoCreateVersionSwitch,
        @NonNull SlideSwitch compressPictureSwitch,
        @NonNull SlideSwitch doubleClickFloatTopicSwitch,
        @NonNull SlideSwitch editModeSwitch,
        @NonNull SlideSwitch intoDarkSwitch,
        @NonNull SlideSwitch notifySwitch,
        @NonNull SlideSwitch recommendSwitch,
        @NonNull SlideSwitch styleFollowSwitch,
        @NonNull TextView newAudioText,
        @NonNull TextView newPageThemeText,
        @NonNull TextView notifyDescText,
        @NonNull TextView setTitleText,
        @NonNull TextView themeCoverText
    ) {
        this.rootView = rootView;
        this.timelineEdit = timelineEdit;
        this.applyThemeLayout = applyThemeLayout;
        this.communityTypeLayout = communityTypeLayout;
        this.newAudioLayout = newAudioLayout;
        this.newPageThemeLayout = newPageThemeLayout;
        this.autoCreateVersionSwitch = autoCreateVersionSwitch;
        this.compressPictureSwitch = compressPictureSwitch;
        this.doubleClickFloatTopicSwitch = doubleClickFloatTopicSwitch;
        this.editModeSwitch = editModeSwitch;
        this.intoDarkSwitch = intoDarkSwitch;
        this.notifySwitch = notifySwitch;
        this.recommendSwitch = recommendSwitch;
        this.styleFollowSwitch = styleFollowSwitch;
        this.newAudioText = newAudioText;
        this.newPageThemeText = newPageThemeText;
        this.notifyDescText = notifyDescText;
        this.setTitleText = setTitleText;
        this.themeCoverText = themeCoverText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocConfigBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a parent and is not
        // attached, so the caller must add it to a window or container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that LayoutInflater returns the layout's own root, which bind
        // needs, instead of the parent. A non-null parent still lends its layout parameters.
        View root = inflater.inflate(R.layout.activity_doc_config, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any root whose subtree holds every id below, whether inflate produced it or another
     * inflation path did.
     */
    @NonNull
    public static DocConfigBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Each failed check leaves the labelled block through break, which skips the return.
        // Control then reaches the throw below with id still holding the failing resource. The
        // lookups run in this fixed order, so when several views are absent only the first is
        // reported. For example, with both ll_new_audio and tv_theme_cover missing, the message
        // names ll_new_audio.
        missingId: {
            id = R.id.et_timeline_edit;
            // findViewById searches the whole subtree below the root, not only its direct
            // children. If a view exists with this id but has another type, the cast throws
            // ClassCastException instead of the missing-view exception.
            AppCompatEditText timelineEdit = (AppCompatEditText) rootView.findViewById(id);
            if (timelineEdit == null) {
                break missingId;
            }

            id = R.id.iv_set_back;
            AppCompatImageView ivBack = (AppCompatImageView) rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ll_apply_theme;
            LinearLayout applyThemeLayout = (LinearLayout) rootView.findViewById(id);
            if (applyThemeLayout == null) {
                break missingId;
            }

            id = R.id.ll_community_type;
            LinearLayout communityTypeLayout = (LinearLayout) rootView.findViewById(id);
            if (communityTypeLayout == null) {
                break missingId;
            }

            id = R.id.ll_compress_picture_default;
            LinearLayout compressPictureLayout = (LinearLayout) rootView.findViewById(id);
            if (compressPictureLayout == null) {
                break missingId;
            }

            id = R.id.ll_double_click_gen_float_topic;
            LinearLayout doubleClickFloatTopicLayout = (LinearLayout) rootView.findViewById(id);
            if (doubleClickFloatTopicLayout == null) {
                break missingId;
            }

            id = R.id.ll_edit_mode;
            LinearLayout editModeLayout = (LinearLayout) rootView.findViewById(id);
            if (editModeLayout == null) {
                break missingId;
            }

            id = R.id.ll_into_dark;
            LinearLayout intoDarkLayout = (LinearLayout) rootView.findViewById(id);
            if (intoDarkLayout == null) {
                break missingId;
            }

            id = R.id.ll_new_audio;
            LinearLayout newAudioLayout = (LinearLayout) rootView.findViewById(id);
            if (newAudioLayout == null) {
                break missingId;
            }

            id = R.id.ll_new_page_theme;
            LinearLayout newPageThemeLayout = (LinearLayout) rootView.findViewById(id);
            if (newPageThemeLayout == null) {
                break missingId;
            }

            id = R.id.ll_set_account_auto_create_version;
            LinearLayout autoCreateVersionLayout = (LinearLayout) rootView.findViewById(id);
            if (autoCreateVersionLayout == null) {
                break missingId;
            }

            id = R.id.ll_set_notify;
            // This row is cast to ConstraintLayout, unlike the LinearLayout rows around it, so the
            // layout must declare it with that type for the cast to pass.
            ConstraintLayout notifyLayout = (ConstraintLayout) rootView.findViewById(id);
            if (notifyLayout == null) {
                break missingId;
            }

            id = R.id.ll_set_recommend;
            LinearLayout recommendLayout = (LinearLayout) rootView.findViewById(id);
            if (recommendLayout == null) {
                break missingId;
            }

            id = R.id.ll_style_follow;
            LinearLayout styleFollowLayout = (LinearLayout) rootView.findViewById(id);
            if (styleFollowLayout == null) {
                break missingId;
            }

            id = R.id.ll_timeline_return;
            LinearLayout timelineReturnLayout = (LinearLayout) rootView.findViewById(id);
            if (timelineReturnLayout == null) {
                break missingId;
            }

            id = R.id.switch_auto_create_version;
            // The switches are all cast to SlideSwitch. A plain Android switch under one of these
            // ids would fail the cast even though it is present.
            SlideSwitch autoCreateVersionSwitch = (SlideSwitch) rootView.findViewById(id);
            if (autoCreateVersionSwitch == null) {
                break missingId;
            }

            id = R.id.switch_compress_picture;
            SlideSwitch compressPictureSwitch = (SlideSwitch) rootView.findViewById(id);
            if (compressPictureSwitch == null) {
                break missingId;
            }

            id = R.id.switch_double_click_gen_float_topic;
            SlideSwitch doubleClickFloatTopicSwitch = (SlideSwitch) rootView.findViewById(id);
            if (doubleClickFloatTopicSwitch == null) {
                break missingId;
            }

            id = R.id.switch_edit_mode;
            SlideSwitch editModeSwitch = (SlideSwitch) rootView.findViewById(id);
            if (editModeSwitch == null) {
                break missingId;
            }

            id = R.id.switch_into_dark;
            SlideSwitch intoDarkSwitch = (SlideSwitch) rootView.findViewById(id);
            if (intoDarkSwitch == null) {
                break missingId;
            }

            id = R.id.switch_notify;
            SlideSwitch notifySwitch = (SlideSwitch) rootView.findViewById(id);
            if (notifySwitch == null) {
                break missingId;
            }

            id = R.id.switch_recommend;
            SlideSwitch recommendSwitch = (SlideSwitch) rootView.findViewById(id);
            if (recommendSwitch == null) {
                break missingId;
            }

            id = R.id.switch_style_follow;
            SlideSwitch styleFollowSwitch = (SlideSwitch) rootView.findViewById(id);
            if (styleFollowSwitch == null) {
                break missingId;
            }

            id = R.id.tv_new_audio;
            // These text views are cast only to TextView, so any TextView subclass in the layout
            // satisfies them.
            TextView newAudioText = (TextView) rootView.findViewById(id);
            if (newAudioText == null) {
                break missingId;
            }

            id = R.id.tv_new_page_theme;
            TextView newPageThemeText = (TextView) rootView.findViewById(id);
            if (newPageThemeText == null) {
                break missingId;
            }

            id = R.id.tv_notify_desc;
            TextView notifyDescText = (TextView) rootView.findViewById(id);
            if (notifyDescText == null) {
                break missingId;
            }

            id = R.id.tv_set_title;
            TextView setTitleText = (TextView) rootView.findViewById(id);
            if (setTitleText == null) {
                break missingId;
            }

            id = R.id.tv_theme_cover;
            TextView themeCoverText = (TextView) rootView.findViewById(id);
            if (themeCoverText == null) {
                break missingId;
            }

            // The root is cast only after every child has been found. A root that is not a
            // ConstraintLayout therefore surfaces as ClassCastException, and only when all
            // children are present.
            return new DocConfigBinding((ConstraintLayout) rootView, timelineEdit, ivBack,
                    applyThemeLayout, communityTypeLayout, compressPictureLayout,
                    doubleClickFloatTopicLayout, editModeLayout, intoDarkLayout, newAudioLayout,
                    newPageThemeLayout, autoCreateVersionLayout, notifyLayout, recommendLayout,
                    styleFollowLayout, timelineReturnLayout, autoCreateVersionSwitch,
                    compressPictureSwitch, doubleClickFloatTopicSwitch, editModeSwitch,
                    intoDarkSwitch, notifySwitch, recommendSwitch, styleFollowSwitch, newAudioText,
                    newPageThemeText, notifyDescText, setTitleText, themeCoverText);
        }
        // getResourceName turns the numeric id into its package:type/entry form, so the message
        // names the view as the layout does. For example, a missing switch_notify yields a name
        // ending in id/switch_notify.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers of bind or inflate get either a fully
        // populated binding or an exception, never a partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
