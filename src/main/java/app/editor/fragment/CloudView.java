/*
 * Shows a bottom-sheet editor for the text of one note, held in editor. Callers set editor,
 * mediaPath and fontSize before the view is created, because onViewCreated hands them to the input
 * field only once. saveNote then writes the field's text back into the note's text block,
 * refreshes the note's HTML and clears the field's modified flag, which is what hasContent
 * reports. In dark mode, setEditor gives an empty note a theme font color, and saveNote removes
 * that color again if the note is still empty after loading.
 */
package app.editor.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.NoteEdittext;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.hyperlink.NoteItem;
import app.theme.ThemeColors;

public class CloudView extends BaseBottomSheetDialog implements View.OnClickListener {
    public ConstraintLayout noteLayout;
    public View lineView;
    public TextView finishView, titleView;
    public NoteEdittext inputEdit;

    public NoteItem editor;
    public String mediaPath;
    /**
     * Passed negated to loadPlainText in saveNote, so the default 6 arrives there as -6.
     */
    public int fontSize = 6;
    public ScrollView scrollView;

    public static NoteEdittext getInputEdit(CloudView cloudView) {
        return cloudView.inputEdit;
    }

    /**
     * The arguments bundle is empty. Editor, media path and font size come through the public
     * setters instead.
     */
    public static CloudView newInstance() {
        Bundle args = new Bundle();
        CloudView fragment = new CloudView();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is true once the field has been edited since it was created or since the last saveNote,
     * which resets the flag.
     */
    public boolean hasContent() {
        return inputEdit.isModified();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_note_edit;
    }

    @Override
    public void initMenu(LayoutInflater inflater, ViewGroup parent) {

    }

    @Override
    public void applyTheme(boolean currentTheme) {
        noteLayout.setBackgroundColor(currentTheme ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
        titleView.setBackgroundColor(currentTheme ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
        titleView.setTextColor(currentTheme ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        lineView.setBackgroundColor(currentTheme ? ThemeColors.colorTabText : ThemeColors.colorDeepGray);
        finishView.setTextColor(currentTheme ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        inputEdit.setTextColor(currentTheme ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        inputEdit.setHintTextColor(currentTheme ? ThemeColors.colorSurfaceWhite : ThemeColors.colorSilver);

    }


    @Override
    public void updateVisibility(boolean visible) {
        // Focusable, enabled and clickable are switched together, so a hidden sheet neither takes
        // touches nor keeps the keyboard's focus.
        inputEdit.setFocusable(visible);
        inputEdit.setEnabled(visible);
        inputEdit.setClickable(visible);
        if (null != editor) {
            // Puts the cursor after the note's last character on the current page, kept within the
            // field's text. It is skipped while no editor is set.
            inputEdit.setSelection(Math.min(editor.toSpannable(PageManager.getCurrentPage()).length(), inputEdit.length()));
        }
        if (!visible) {
            inputEdit.clearFocus();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noteLayout = view.findViewById(R.id.constraint_note);
        lineView = view.findViewById(R.id.view_line_note);
        finishView = view.findViewById(R.id.tv_node_finish);
        scrollView = view.findViewById(R.id.scroll_note);
        scrollView.setNestedScrollingEnabled(false);

        titleView = view.findViewById(R.id.tv_note_title);
        inputEdit = view.findViewById(R.id.et_ai_input);

        finishView.setOnClickListener(this);
        inputEdit.setHint(R.string.tip_start_to_edit_note);
        inputEdit.setEDNote(editor);
        inputEdit.setMediaPath(mediaPath);
        // The field gets fontSize as it is, while saveNote passes the negated value to the text
        // block.
        inputEdit.setCurrenAddFontSize(fontSize);
        // Tapping the field makes it focusable again, focuses it and shows the cursor, then
        // reports the click to analytics.
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                getInputEdit(CloudView.this).setFocusable(true);
                getInputEdit(CloudView.this).requestFocus();
                getInputEdit(CloudView.this).setCursorVisible(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * With dark mode on, this reads the note's text block straight away, so editor must not be
     * null then. Call it before the view is created.
     */
    public void setEditor(NoteItem editor) {
        this.editor = editor;

        // In dark mode, an empty note with style type 0 or 1024 gets a font color that fits the theme
        if (ThemeColors.isDarkModeEnabled()) {
            if ((this.editor.getTextBlock().getDefaultStyle().styleType == 0
                    || this.editor.getTextBlock().getDefaultStyle().styleType == 1024)
                    && this.editor.getTextBlock().getParagraphs().size() == 0) {
                // White is chosen when dark mode is active, otherwise "#303030".
                this.editor.getTextBlock().getDefaultStyle().getCharFormat().setColor(ThemeColors.isDarkModeActive() ? "#FFFFFF" : "#303030");
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the finish view closes the sheet. Every click is still reported to analytics.
        if (v.getId() == finishView.getId()) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Needs the view to have been created and editor to be set. The text block is reloaded from a
     * fresh SpannableString of the field's current text.
     */
    public NoteItem saveNote(BackgroundController mindcore) {
        editor.getTextBlock().loadPlainText(new SpannableString(inputEdit.getText()), mediaPath, -fontSize, mindcore, null);
        // If the block is still empty after loading, the display color that setEditor added is
        // cleared, so the note does not keep it.
        if (ThemeColors.isDarkModeEnabled()) {
            if ((editor.getTextBlock().getDefaultStyle().styleType == 0
                    || editor.getTextBlock().getDefaultStyle().styleType == 1024)
                    && editor.getTextBlock().getParagraphs().size() == 0) {
                editor.getTextBlock().getDefaultStyle().getCharFormat().clearColor();
            }
        }
        editor.release();
        editor.updateHtml(mindcore);
        // Resetting the flag makes hasContent false until the next edit.
        inputEdit.setModified(false);
        return editor;
    }


}
