/*
 * Types into a PhoneEditText one character at a time at the cursor, as a keyboard inserts. It then
 * checks that the trailing space was rejected and that the cursor stayed at the end.
 */
package com.melnoro.mindmaster.view.custom_view;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account info dialog's phone field drops spaces typed outside its grouping. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEditTextTest {

    @Test
    public void aSpaceTypedAtTheEndIsDroppedAndTheCursorStaysAtTheEnd() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PhoneEditText phone = new PhoneEditText(activity, null);
        activity.setContentView(phone);
        phone.requestFocus();

        for (char c : "13 ".toCharArray()) {
            phone.getText().insert(phone.getSelectionEnd(), String.valueOf(c));
        }

        assertEquals("13", phone.getText().toString());
        // Two characters remain, so 2 is the end of the text.
        assertEquals(2, phone.getSelectionEnd());
    }
}
