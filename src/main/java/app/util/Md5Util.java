/*
 * Computes MD5 digests as lowercase hexadecimal text for a file's contents, a string or a byte
 * array, plus a 16-character short form. Failures are swallowed: md5File then yields an empty
 * string, the others null.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Util {
    public static String md5File(File file) {
        StringBuilder sb = new StringBuilder();
        FileInputStream in = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is streamed in 1024-byte chunks, so its size does not bound memory use.
            byte[] bytes = new byte[1024];

            int byteCount;
            while((byteCount = in.read(bytes)) != -1) {
                digester.update(bytes, 0, byteCount);
            }

            byte[] digest = digester.digest();

            for(int i = 0; i < digest.length; ++i) {
                // Masking with 255 maps a negative byte to 0..255, and single digits get a leading
                // zero, e.g. byte 0x0a gives "0a", not "a".
                String tempStr = Integer.toHexString(digest[i] & 255);
                if(tempStr.length() == 1) {
                    sb.append('0');
                }

                sb.append(tempStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }

        }

        return sb.toString();
    }

    public static String md5(String input) {
        try {
            // getBytes uses the platform default charset; a null input throws and comes back as
            // null.
            return md5Bytes(input.getBytes());
        } catch (Exception e) {
        }
        return null;
    }
    public static String md5Bytes(byte[] inputbytes) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(inputbytes);
            byte[] digest = digester.digest();
            int counter = 0;
            int len = digest.length;
            char[] charArray = new char[len * 2];
            for (int i = 0; i < len; i++) {
                byte byte0 = digest[i];
                // The byte widens with its sign, but after >>> 4 the 0x0F mask keeps only its high
                // nibble; 0xf3 writes 'f' then '3'.
                charArray[counter++] = HEX_DIGITS[byte0 >>> 4 & 0x0F];
                charArray[counter++] = HEX_DIGITS[byte0 & 0x0F];
            }
            return new String(charArray);
        } catch (Exception e) {
        }
        return null;
    }

    public static String md5Short(String input) {
        String value = null;
        try {
            // Takes the middle 16 of the 32 hex characters, indexes 8 to 23; a null md5 result
            // throws and leaves null.
            value = md5(input).substring(8, 24);
        } catch (Exception e) {
        }
        return value;
    }

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
