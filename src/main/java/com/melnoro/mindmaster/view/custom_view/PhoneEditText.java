/*
 * Formats a phone-number field as digits grouped 3-4-4 with spaces at positions 3 and 8, so typing
 * 13812345678 shows 138 1234 5678. getPhoneText returns the number without spaces. The regrouping
 * runs in the TextView onTextChanged override, while the TextWatcher callbacks are empty.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneEditText extends AppCompatEditText implements TextWatcher {

    public PhoneEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final String stripWhitespace(String s) {
        // The pattern can match the empty string, so find() succeeds on any non-null input and
        // replaceAll removes all spaces, tabs and line breaks. Null yields an empty string.
        Pattern sPattern = Pattern.compile("\\s*|\t|\r|\n");

        String dest = "";
        if (s != null) {
            Matcher m = sPattern.matcher(s);
            if (m.find()) {
                dest = m.replaceAll("");
            }

        }
        return dest;
    }

    public String getPhoneText() {
        return stripWhitespace(getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        super.onTextChanged(s, start, before, count);
        if (s == null || s.length() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Spaces are kept only at indexes 3 and 8. After the 4th or 9th character is appended,
            // a space is inserted before it if one is missing, so typing a 4th digit after 138
            // gives 138 4.
            if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                sb.append(s.charAt(i));
                if ((sb.length() == 4 || sb.length() == 9)
                        && sb.charAt(sb.length() - 1) != ' ') {
                    sb.insert(sb.length() - 1, ' ');
                }
            }
        }
        // setText calls back into this method; the second pass produces the same string, which
        // ends the loop.
        if (!sb.toString().equals(s.toString())) {
            int index = start + 1;
            // For 1384 typed at start 3 with before 0, sb has a space at 3, so index goes from 4
            // to 5, just after the 4 in 138 4.
            if (sb.length() > start && sb.charAt(start) == ' ') {
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (before == 1) {
                    index--;
                }
            }
            setText(sb.toString());
            setSelection(Math.min(index, sb.length()));
        }
    }

}
