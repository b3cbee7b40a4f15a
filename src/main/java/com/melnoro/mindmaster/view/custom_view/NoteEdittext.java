package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.hyperlink.NoteItem;

/**
 * The text field of a topic's note: shows the note's rich text and tells whether the user changed it
 * since it was set or saved.
 */
public class NoteEdittext extends AppCompatEditText {
    public boolean modified;
    public String mediaPath;
    /** The font size step of added text (CloudView's fontSize). */
    public int addFontSize;

    public NoteEdittext(Context context) {
        this(context, null);
    }

    public NoteEdittext(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public NoteEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modified = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Shows the text of note, cursor at the end; the field counts as unchanged. */
    public void setEDNote(NoteItem note) {
        if (note != null && note.getTextBlock() != null) {
            setText(note.getTextBlock().toSpannable());
            setSelection(length());
        } else {
            setText("");
        }
        modified = false;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setCurrenAddFontSize(int fontSize) {
        this.addFontSize = fontSize;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
