/*
 * A full-screen fragment version of the note editor, hosted in its own activity and finished
 * through that activity. The back icon closes without saving. The finish label first commits the
 * edited text to the current page's editor when it has changed, then closes. Callers set the note,
 * media path, editable flag and dark-mode flag before the view is created, since onCreateView
 * reads them once. The root view is padded by the status bar height so the content starts below
 * the bar.
 */
package app.comment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.hyperlink.NoteItem;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ui.binding.PhoneNoteBinding;
import app.util.ScreenUtils;

public class NoteEditFullscreenDialog extends BaseFragment2 implements View.OnClickListener {
    public PhoneNoteBinding binding;
    /**
     * Passed to the editor as its added font size and negated when the text is saved, so 6 is
     * stored as -6.
     */
    public int fontSize = 6;
    public int statusBarHeight;
    public boolean darkMode;
    public boolean editable;
    public int inputHeight;
    public String mediaPath;
    public NoteItem note;

    public static NoteEditFullscreenDialog newInstance() {
        NoteEditFullscreenDialog fragment = new NoteEditFullscreenDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isTextModified() {
        return binding.noteEditText.isModified();
    }

    /**
     * Copies the editor text into the note's text block with the negated font size, releases the
     * note and rebuilds its HTML for the page. It then clears the modified flag so the text reads
     * as saved. Requires note to be non-null.
     */
    public NoteItem saveNote(BackgroundController currentPage) {
        SpannableString string = new SpannableString(binding.noteEditText.getText());
        note.getTextBlock().loadPlainText(string, mediaPath, -fontSize, currentPage, null);
        note.release();
        note.updateHtml(currentPage);
        binding.noteEditText.setModified(false);
        return note;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setNote(NoteItem note) {
        this.note = note;
    }

    @Override
    public void initPresenter() {
        StyleViewModel styleViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The back icon finishes the activity whether or not the text was changed, so edits are
        // discarded.
        if (v.getId() == binding.backIcon.getId()) {
            getActivity().finish();
        } else if (v.getId() == binding.finishText.getId()) {
            // When the text changed but there is no current page, the handler returns without
            // saving and without finishing the activity.
            if (isTextModified()) {
                BackgroundController currentPage = PageManager.getCurrentPage();
                if (currentPage == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                currentPage.getEditor().commitNote(saveNote(PageManager.getCurrentPage()));
            }
            getActivity().finish();
        } else if (v.getId() == binding.cardEdit.getId()) {
            // Read-only notes, or a positive inputHeight, leave the keyboard hidden. Tracking is
            // recorded here because the return skips the final call.
            if (!editable || inputHeight > 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            binding.noteEditText.setFocusable(true);
            binding.noteEditText.requestFocus();
            binding.noteEditText.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.noteEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhoneNoteBinding.inflate(inflater, container, false);
        binding.backIcon.setOnClickListener(this);
        binding.finishText.setOnClickListener(this);
        binding.cardEdit.setOnClickListener(this);
        binding.noteEditText.setHint(R.string.tip_start_to_edit_note);
        binding.noteEditText.setEDNote(note);
        binding.noteEditText.setMediaPath(mediaPath);
        binding.noteEditText.setCurrenAddFontSize(fontSize);
        ScreenUtils.getScreenHeight(requireContext());
        statusBarHeight = ScreenUtils.getStatusBarHeight(requireContext());
        // Top padding equal to the status bar height keeps the title row out from under the bar.
        binding.rootView.setPadding(0, statusBarHeight, 0, 0);
        applyTheme();
        updateEditState();
        return binding.getRoot();
    }

    /**
     * Picks light or dark colours for the back icon, background, title, divider and edit card. In
     * dark mode it also pads the edit text on all four sides by the 24 dimension; in light mode
     * the padding is zero.
     */
    public final void applyTheme() {
        binding.backIcon.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.phoneView.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_222222 : R.color.fill_color_ffffff));
        binding.noteTitleText.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        binding.lineNoteView.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        binding.cardEdit.setCardBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_dcdcdc : R.color.alpha));
        int editPadding = 0;
        if (darkMode) {
            editPadding = (int) AppController.getDimensionPx(R.dimen.width_size_default_24);
        }
        binding.noteEditText.setPadding(editPadding, editPadding, editPadding, editPadding);
    }

    /**
     * Applies the editable flag to focus, enable and click, and places the cursor at the length of
     * the note's spannable for the current page. In read-only mode focus is also cleared.
     */
    public void updateEditState() {
        binding.noteEditText.setFocusable(editable);
        binding.noteEditText.setEnabled(editable);
        binding.noteEditText.setClickable(editable);
        if (note != null) {
            binding.noteEditText.setSelection(note.toSpannable(PageManager.getCurrentPage()).length());
        }
        if (!editable) {
            binding.noteEditText.clearFocus();
        }
    }
}
