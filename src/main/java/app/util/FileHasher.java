/*
 * Computes the MD5 digest of a file's contents and renders it as lowercase hexadecimal. hashFile
 * streams the file through the digest, and toHex turns the 16-byte result into 32 characters.
 */
package app.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {
   public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

   public static String hashFile(String path) {
      try {
         try (InputStream input = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 4 MiB chunks; any failure, such as a missing file, returns null.
            byte[] buffer = new byte[4194304];

            while(true) {
               int read = input.read(buffer);
               if (read < 0) {
                  return toHex(digest.digest());
               }

               digest.update(buffer, 0, read);
            }
         }
      } catch (Exception e) {
         return null;
      }
   }

   public static String toHex(byte[] bytes) {
      char[] chars = new char[bytes.length * 2];
      int pos = 0;
      int length = bytes.length;
      int index = 0;

      while(index < length) {
         byte value = bytes[index];
         int next = pos + 1;
         char[] digits = HEX_DIGITS;
         // The mask keeps the sign out: byte -85 (0xAB) & 240 is 0xA0, >>> 4 gives 10 ('a'), and &
         // 15 gives 11 ('b').
         chars[pos] = digits[(value & 240) >>> 4];
         pos = next + 1;
         chars[next] = digits[value & 15];
         ++index;
      }

      return new String(chars);
   }
}
