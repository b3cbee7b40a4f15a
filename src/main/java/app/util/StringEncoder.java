package app.util;

/**
 * Encodings of the account fields: encode gives the MD5 hex (32 lowercase characters) that the
 * servers take for passwords and the phone-code check string; decode turns the saved password of
 * the preferences ("password") into its text and back (the same step both ways).
 */
public class StringEncoder {

    /** The MD5 of the UTF-8 bytes of text as 32 lowercase hex characters. */
    public static String encode(String text) {
        return Md5Util.md5Bytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Flips the low five bits of each character, so decode(decode(s)) is s: the saved password is
     * not kept as plain text. Surrogate pairs stay surrogates. An empty text stays empty.
     */
    public static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 0x1F;
        }
        return new String(chars);
    }
}
