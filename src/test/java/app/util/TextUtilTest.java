/*
 * Exercises TextUtil's email, password and mobile-number checks and its two file-name cleaners
 * with accepted and refused samples, clearing the flavour flag before each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules that sign-in, registration and file renaming rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {
    @Before
    public void setFlavour() {
        DeviceState.getInstance().isMindMasterG = false;
    }

    @Test
    public void emailNeedsALocalPartAndADomainAndAtMost64Chars() {
        assertTrue(TextUtil.isValidEmail("ann.lee@mail.example"));
        assertFalse(TextUtil.isValidEmail("ann.lee@"));
        // The literal text "null" has no "@", so it is refused like any other malformed address.
        assertFalse(TextUtil.isValidEmail("null"));
        // Sixty "a" characters plus "@b.cd" (five characters) make a well-formed address of 65
        // characters, one past the 64 limit.
        StringBuilder longName = new StringBuilder();
        while (longName.length() < 60) {
            longName.append("a");
        }
        assertFalse(TextUtil.isValidEmail(longName + "@b.cd"));
    }

    @Test
    public void passwordNeedsSixTo32CharsWithADigitAndALetter() {
        assertTrue(TextUtil.isValidPassword("abc123"));
        // "abcdef" lacks a digit, "123456" lacks a letter, and "ab12" has only four characters,
        // below the minimum of six.
        assertFalse(TextUtil.isValidPassword("abcdef"));
        assertFalse(TextUtil.isValidPassword("123456"));
        assertFalse(TextUtil.isValidPassword("ab12"));
        assertFalse(TextUtil.isValidPassword(null));
    }

    @Test
    public void passwordMayHoldAHyphen() {
        assertTrue(TextUtil.isValidPassword("abc-123"));
    }

    @Test
    public void mobileNumberIsElevenDigitsStartingWithOneThenTwoToNine() {
        assertTrue(TextUtil.isValidPhone("13912345678"));
        // The second digit 1 falls outside 2 to 9, and the next sample has only ten digits.
        assertFalse(TextUtil.isValidPhone("11912345678"));
        assertFalse(TextUtil.isValidPhone("1391234567"));
    }

    @Test
    public void fileNamesLoseTheCharactersAFileSystemRefuses() {
        // Removing drops "/", ":" and "?" but keeps the space, while replacing turns "|" into "_";
        // null yields an empty string.
        assertEquals("ab c", TextUtil.removeIllegalFileChars("a/b: c?"));
        assertEquals("a_b", TextUtil.replaceIllegalFileChars("a|b"));
        assertEquals("", TextUtil.removeIllegalFileChars(null));
    }
}
