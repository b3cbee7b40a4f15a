/*
 * Static helpers for checking, cleaning, parsing and formatting text, numbers, byte sizes and
 * timestamps, with no instance state. The only shared state is the public static size and year
 * constants, which the file-size formatters and formatDateWithPattern read. The lenient parsers
 * build on each other: parseIntSafe and parseLongSafe try isNumeric first, then reject input
 * through isInvalidNumber, and isInt in turn relies on parseLongSafe. The control-character
 * methods all classify each char with isValidXmlChar, and the Android helpers depend on TextUtils,
 * Path and EditText.
 */
package app.util;

import android.graphics.Path;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * Binary units: each step is 1024 times the previous one.
     */
    public static int kbSize = 1024;
    public static int mbSize = 1024 * kbSize;
    /**
     * 1024^3 = 1,073,741,824 still fits in an int.
     */
    public static int gbSize = 1024 * mbSize;
    /**
     * The 1024L operand makes the multiplication long, because 1024 * gbSize would overflow int.
     */
    public static Long tbSize = 1024L * gbSize;
    public static Long pbSize = 1024L * tbSize;

    public static long yearTime = 31536000000L;//365*24*60*60*1000

    public static boolean isEmptyOrSpace(CharSequence s) {
        // Only a String holding exactly one space counts; two spaces, or a tab, are not matched.
        return s == null || s.length() == 0 || s.equals(" ");
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // trim drops every char up to ' ', so tabs and newlines count as blank too.
        return s == null || s.trim().length() == 0;
    }

    public static boolean floatEquals(float f1, float f2) {
        float v = Math.abs(f1 - f2);
        // The tolerance is absolute, not relative to the size of the values.
        return v < 0.0000001F;
    }

    /**
     * 是否为全角字符
     */
    public static boolean isFullWidth(String text) {
        // The pattern is a single character class and matches() needs the whole input to fit, so
        // only one-character strings can pass: "中" is true and "中文" is false.
        return Pattern.matches(
                "[\u1100-\u115F\u11A3-\u11A7\u11FA-\u11FF\u2329-\u232A\u2E80-\u303E\u3040-\u4DBF\u4E00-\uA4CF\uA960-\uA97F" +
                        "\uAC00-\uD7FF\uF900-\uFAFF\uFE10-\uFE1F\uFE30-\uFE6F\uFF01-\uFF60\uFFE0-\uFFE7]", text);
    }

    public static boolean isInt(String s) {
        // parseLongSafe is exact for numeric strings of up to 18 chars, so "3000000000" gives
        // 3000000000 and fails the MAX_VALUE test. Longer digit strings give Long.MAX_VALUE and
        // also fail.
        return isNumeric(s) && parseLongSafe(s) <= Integer.MAX_VALUE && parseLongSafe(s) >= Integer.MIN_VALUE;
    }

    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Only an optional leading minus and ASCII digits are allowed, so "+5", "1.0" and " 5" are
        // all false.
        Pattern pattern = Pattern.compile("-?[0-9]+");
        return pattern.matcher(text).matches();
    }

    // 格式化时长,参数毫秒
    public static String formatDuration(long duration) {
        // Example: 3,725,000 ms gives 1 h, then 125,000 ms left is 2 min, then 5,000 ms left is 5
        // s, which formats as "01:02:05". Negative parts print as "00".
        long hours = duration / 3600000;
        long minutes = (duration - hours * 3600000) / 60000;
        long seconds = (duration - hours * 3600000 - minutes * 60000) / 1000;
        StringBuilder builder = new StringBuilder();
        builder.append(hours >= 10 ? (hours + "") : (hours <= 0 ? "00" : ("0" + hours))).append(":")
                .append(minutes >= 10 ? (minutes + "") : (minutes <= 0 ? "00" : ("0" + minutes))).append(":")
                .append(seconds >= 10 ? ("" + seconds) : (seconds > 0 ? ("0" + seconds) : "00"));
        return builder.toString();
    }

    //敏感手机号脱敏
    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return "";
        // The regex replaces the middle four digits of any 11-digit run, so "13812345678" becomes
        // "138****5678". A string with no such run comes back unchanged.
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Reads only the absolute commands M, L, C and Z, with their numbers as separate tokens, and
     * appends the matching moveTo, lineTo, cubicTo or close to the given Path.
     */
    public static void applySvgPathData(String data, Path path) {
        int start = 0;
        String str = data;

        try {
            // Each single space or comma is a separator, so two in a row give an empty token. An
            // empty token in the command slot goes to the unknown-command branch.
            String[] sp = str.split("[ ,]");

            for (int s = sp.length; start < s; ) {
                String command = sp[start++];
                float a;
                float b;
                if (command.equals("M")) {
                    a = Float.parseFloat(sp[start++]);
                    b = Float.parseFloat(sp[start++]);
                    path.moveTo(a, b);
                } else if (command.equals("L")) {
                    a = Float.parseFloat(sp[start++]);
                    b = Float.parseFloat(sp[start++]);
                    path.lineTo(a, b);
                } else if (command.equals("C")) {
                    a = Float.parseFloat(sp[start++]);
                    b = Float.parseFloat(sp[start++]);
                    float c = Float.parseFloat(sp[start++]);
                    float d = Float.parseFloat(sp[start++]);
                    float e = Float.parseFloat(sp[start++]);
                    float f = Float.parseFloat(sp[start++]);
                    path.cubicTo(a, b, c, d, e, f);
                } else if (command.equals("Z")) {
                    path.close();
                } else {
                    // Only IndexOutOfBoundsException is caught below. This exception and a
                    // NumberFormatException from a bad number both escape to the caller.
                    throw new RuntimeException("unknown command [" + command + "]");
                }
            }

        } catch (IndexOutOfBoundsException e) {
            // A command whose numbers run past the end of the token array ends parsing here.
            // Segments added before that point stay in the path.
            AppLogger.logWarn("bad data " + e);
        }

    }

    public static String removeControlChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // isValidXmlChar is true for chars below ' ' other than \0, \t, \n and \r, for
            // D800–DFFF, and for FFFE/FFFF. Those chars are dropped here and all others are kept.
            if (!isValidXmlChar(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static String replaceControlChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (!isValidXmlChar(c)) {
                builder.append(c);
            } else {
                // Chars that isValidXmlChar flags are swapped one-for-one for "_", so the output
                // has the same length as the input.
                builder.append("_");
            }
        }
        return builder.toString();
    }

    public static String replaceIllegalFileChars(String text) {
        // Besides path and wildcard symbols, the set also covers $ % ^ # & +, and each matching
        // char becomes "_".
        Pattern pattern = Pattern.compile("[?*:\"<>/|$%^#&+]");
        Matcher matcher = pattern.matcher(text);
        text = matcher.replaceAll("_");
        return text;
    }

    /**
     * Same character set as replaceIllegalFileChars, but matches are deleted, and null or empty
     * input returns "".
     */
    public static String removeIllegalFileChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Pattern pattern = Pattern.compile("[?*:\"<>/|$%^#&+]");
        Matcher matcher = pattern.matcher(text);
        text = matcher.replaceAll("");
        return text;
    }

    //禁止输入中文字符及空格
    public static void applyNoChineseFilter(EditText et) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is rejected. A pasted chunk that
                // contains spaces among other text still gets through.
                if (" ".contentEquals(source)) {
                    return "";
                }
                // Any character in the basic CJK range U+4E00–U+9FA5 rejects the whole inserted
                // chunk, not just that character.
                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                Matcher matcher = pattern.matcher(source);
                if (matcher.find()) {
                    return "";
                }
                return source;
            }
        };
        // setFilters replaces the EditText's whole filter array, so any existing filter, such as a
        // length limit, is removed.
        et.setFilters(new InputFilter[]{filter});
    }

    //去字符串前的空格
    public static String trimLeadingSpaces(String text) {
        // null and "" come back unchanged. Only ' ' is stripped, not tabs.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        char[] chars = text.toCharArray();
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && chars[start] == ' ') {
            start++;
        }
        // With no leading spaces, the same String instance is returned.
        if (start == 0) {
            return text;
        }
        if (start > end) {
            return "";
        }
        return text.substring(start);
    }

    //验证邮箱格式合法性
    public static boolean isValidEmail(String email) {
        // The literal string "null" and anything longer than 64 chars are rejected before the
        // regex runs.
        if (TextUtils.isEmpty(email) || "null".equals(email) || email.length() > 64) {
            return false;
        }
        // The domain part only needs one label of letters, digits or hyphens, so "a@b" matches.
        // The local part accepts a wide set of punctuation.
        String emailRegex = "^[a-zA-Z0-9#_~!$&'()*+\\-,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean containsLetter (String text) {
        if (isBlank(text)) {
            return false;
        }
        // True if the string has at least one ASCII letter anywhere. Because '.' does not match
        // line terminators, a letter on a later line of multi-line text does not count.
        Pattern p = Pattern.compile(".*[a-zA-Z]+.*");
        return p.matcher(text).matches();
    }

    //长度为6到16位
    public static boolean isLengthInRange6To16(String username) {
        // Accepts lengths 6 to 16 inclusive.
        return !TextUtils.isEmpty(username) && username.length() > 5 && username.length() < 17;
    }

    //验证密码
    public static boolean isValidPassword(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Needs 6 to 32 chars from the listed set, with at least one digit and one ASCII letter.
        // Spaces, and symbols outside the set, fail the match.
        String pwdregex = "^(?=.*\\d)(?=.*[a-zA-Z])[0-9a-zA-Z~!@#$%_+=\\-^&(){}]{6,32}$";
        return text.matches(pwdregex);
    }

    //验证手机号
    public static boolean isValidPhone(String phone) {
        // Needs exactly 11 digits, starting with 1, with a second digit from 2 to 9.
        return !TextUtils.isEmpty(phone) && !"null".equals(phone) && phone.matches("[1][23456789]\\d{9}");
    }

    public static boolean isLengthInRange5To32(String srvName) {
        // Accepts lengths 6 to 32 inclusive.
        return !TextUtils.isEmpty(srvName) && srvName.length() > 5 && srvName.length() < 33;
    }

    //根据文件后缀获取文件MIME类型
    public static String getMimeType(String suffix) {
        // A null suffix throws here. Any suffix not listed falls back to "text/html".
        String tmp = suffix.toLowerCase();
        String content = "text/html";
        if (tmp.equals("svg")) {
            content = "image/svg+xml";
        } else if (tmp.equals("xml")) {
            content = "text/xml";
        } else if (tmp.equals("png")) {
            content = "image/png";
        } else if (tmp.equals("jpeg")) {
            content = "image/jpeg";
        } else if (tmp.equals("jpg")) {
            content = "image/jpg";
        } else if (tmp.equals("tiff")) {
            content = "image/tiff";
        } else if (tmp.equals("tif")) {
            content = "image/tif";
        } else if (tmp.equals("gif")) {
            content = "image/gif";
        } else if (tmp.equals("bmp")) {
            content = "image/bmp";
        } else if (tmp.equals("ppm") || tmp.equals("pgm") || tmp.equals("pbm")) {
            content = "image/ppm";
        } else if (tmp.equals("json")) {
            content = "application/json";
        }
        return content;
    }

    //换算成秒
    public static long toSeconds(long time) {
        String digits = String.valueOf(time);
        if (TextUtils.isEmpty(digits)) return 0;
        // Values with more than 10 digits keep only their first 10 digits, so 1234567890123
        // becomes 1234567890. Shorter values are returned as they are.
        if (digits.length() > 10) {
            time = Long.parseLong(String.valueOf(time).substring(0, 10));
        }
        return time;
    }

    //换算成毫秒
    public static long toMillis(long time) {
        String digits = String.valueOf(time);
        if (TextUtils.isEmpty(digits)) return 0;
        // Only values of exactly 10 digits are scaled, so 1234567890 becomes 1234567890000. Every
        // other value is taken to be milliseconds already.
        if (digits.length() == 10) {
            time = time * 1000;
        }
        return time;
    }

    //格式化日期
    public static String formatDate(long time) {
        String digits = String.valueOf(time);
        if (TextUtils.isEmpty(digits)) return "";
        if (digits.length() == 10) {
            time = time * 1000;
        }
        Date date = new Date(time);
        // A new SimpleDateFormat is built on each call, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dataStr = sdf.format(date);
        // Only one leading '0' of the formatted text is removed.
        if (dataStr.startsWith("0")) {
            dataStr = dataStr.substring(1);
        }
        return dataStr;
    }

    //格式化日期
    public static String formatDateWithPattern(long time, String format) {
        String digits = String.valueOf(time);
        if (TextUtils.isEmpty(digits)) return "";
        if (digits.length() == 10) {
            time = time * 1000;
        }
        Date date = new Date(time);
        // A time more than 365 days ahead of the current clock returns the fixed label instead of
        // a formatted date.
        if (date.getTime() - System.currentTimeMillis() > yearTime) {
            return "永久";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        String dataStr = sdf.format(date);
        // With a pattern such as "MM-dd", "03-05" becomes "3-05". Only the first character is
        // stripped.
        if (dataStr.startsWith("0")) {
            dataStr = dataStr.substring(1);
        }
        return dataStr;
    }

    //获取当前系统时间
    public static String getCurrentDateTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static String generateUuid() {
        // The result is the random UUID wrapped in braces, 38 chars in all.
        String uuid = "{" + UUID.randomUUID().toString() + "}";
        return uuid;
    }


    //字节数组转成hex string
    public static String bytesToHex(byte[] arr) {
        StringBuilder builder = new StringBuilder();
        for (byte b : arr) {
            // The & 0xff mask stops sign extension, so byte -1 gives "ff" and not "ffffffff". Byte
            // 10 gives "a", which is padded to "0a".
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    public static String bytesToIso88591String(byte[] arr) {
        // ISO-8859-1 maps each byte to the char with the same value 0–255, so no bytes are lost or
        // merged.
        return new String(arr, StandardCharsets.ISO_8859_1);
    }

    public static boolean isInvalidNumber (String num) {
        // Because containsLetter counts any ASCII letter, input such as "1e5" or "0x1F" is also
        // treated as invalid.
        return isBlank(num) || containsLetter(num) || "NaN".equals(num) || "nnelid".equals(num) || "-nan".equals(num) || "nan".equals(num) || "inf".equals(num) || "-inf".equals(num) || "-nan(snan)".equals(num) || "nan(snan)".equals(num) || "null".equals(num);
    }

    /**
     * float解析，抗异常
     * @param num float string
     * @return 有异常则返回0
     */
    public static float parseFloatSafe(String num) {
        try {
            // Only the first matching rule applies: "1,5" becomes 1.5, "1:5" becomes 1.5, and "1
            // 000" becomes 1000. Any parse exception returns 0.
            return isInvalidNumber(num) ? 0 : num.contains(",") ? Float.parseFloat(num.replace(",", ".")) : num.contains(":") ? Float.parseFloat(num.replace(":", ".")) : num.contains(" ") ? Float.parseFloat(num.replaceAll(" ", "")) : num.contains("To") ? 0 : Float.parseFloat(num);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 超出int范围时返回整型最大值2147483647
     * @param num int string
     */
    public static int parseIntSafe(String num) {
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        // Under 10 chars, a digit string (at most nine digits) always fits in an int, so it is
        // parsed directly.
        if (num.length() < 10 && isNumeric(num)) return Integer.parseInt(num); //提高效率
        if (isInvalidNumber(num)) return 0;
        // Ten or more digits are parsed as long; values outside the int range fall through and
        // end at MAX_VALUE.
        if (num.length() >= 10 & isNumeric(num)) {
            try {
                long tmp = Long.parseLong(num);
                if (tmp <= Integer.MAX_VALUE && tmp >= Integer.MIN_VALUE) {
                    return (int)tmp;
                }
            } catch (Exception ignored) {
            }
        }
        if (num.contains(",")) {
            num = num.replace(",", ".");
        } else if (num.contains(":")) {
            num = num.replace(":", ".");
        }
        // A decimal is cut at the first separator, so "12.7" gives 12, "-3.9" gives -3 and "1,2,3"
        // gives 1. A bare ".5" or "-.5" gives 0.
        int index = num.indexOf(".");
        if (index >= 0) {
            num = num.substring(0, index);
            if (num.isEmpty() || "-".equals(num)) {
                return 0;
            }
            // A whole-number part of 10 or more chars skips this parse and returns MAX_VALUE.
            if (num.length() < 10) {
                return Integer.parseInt(num);
            }
        }
        return Integer.MAX_VALUE;
    }

    public static long parseLongSafe(String num) {
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        // Up to 18 chars, even 18 digits stay below Long.MAX_VALUE, so the direct parse cannot
        // overflow. A 19-or-more-digit string with no separator returns Long.MAX_VALUE.
        if (num.length() <= 18 && isNumeric(num)) return Long.parseLong(num); //提高效率
        if (isInvalidNumber(num)) return 0;
        if (num.contains(",")) {
            num = num.replace(",", ".");
        } else if (num.contains(":")) {
            num = num.replace(":", ".");
        }
        int index = num.indexOf(".");
        if (index >= 0) {
            num = num.substring(0, index);
            if (num.isEmpty() || "-".equals(num)) {
                return 0;
            }
            try {
                // If the part before the separator still fails to parse, for example because it is
                // too long, the result is Long.MAX_VALUE.
                return Long.parseLong(num);
            } catch (NumberFormatException ignored) {
            }
        }
        return Long.MAX_VALUE;
    }


    public static boolean isValidXmlChar(char c) {
        // Returns true for the chars that the control-char helpers remove or replace. These are
        // chars below ' ' other than the four listed, surrogate halves D800–DFFF, and FFFE/FFFF.
        return c != '\0' && c != '\t' && c != '\n' && c != '\r' && (c < ' ' || c > '\uD7FF') && (c < '\uE000' || c > '\uFFFD');
    }

    public static boolean containsIllegalFileChars (String fileName) {
        Pattern pattern = Pattern.compile("[?*:\"<>/|$%^#&+]");
        // find() reports a match anywhere in the name, using the same set as the replace/remove
        // helpers.
        return pattern.matcher(fileName).find();
    }

    public static boolean containsControlChars(String text) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (isValidXmlChar(c)) {
                // Returns at the first char that isValidXmlChar flags. Null input throws on
                // length().
                return true;
            }
        }
        return false;
    }

    public static String getEmailUsername(String email) {
        if (TextUtils.isEmpty(email)) return "";
        // A non-empty address without '@' makes indexOf return -1, so substring throws
        // StringIndexOutOfBoundsException.
        return email.substring(0, email.indexOf("@"));
    }

    // 将float转为不带小数点的string
    public static String formatFloatNoDecimals(float value) {
        // Pattern "0" uses DecimalFormat's default half-even rounding, so 2.5 gives "2" and 3.5
        // gives "4".
        return getEnglishDecimalFormat("0").format(value);
    }
    public static DecimalFormat getEnglishDecimalFormat(String pattern) {
        // The English locale keeps '.' as the decimal point and ASCII digits, whatever the device
        // language.
        DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ENGLISH);
        df.applyPattern(pattern);
        return df;
    }
    public static DecimalFormat getLocaleDecimalFormat(String pattern) {
        // Follows the device locale, so on a German device "0.0" formats 1.5 as "1,5".
        DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.getDefault());
        df.applyPattern(pattern);
        return df;
    }
    public static String formatFileSize(long fileSize) {
        String fileSizeString = "";
        String size = "";
        String unit = " B";
        DecimalFormat df = getEnglishDecimalFormat("#.##");
        // Each unit starts above 1000 of the next smaller unit. For example, 1,050,000,000 is
        // above mbSize*1000, so it prints as "0.98 GB". The larger units divide as float, so they
        // keep only about seven significant digits.
        if (fileSize > tbSize * 1000L) { // PB
            size = df.format((float)fileSize / pbSize);
            unit = " PB";
        } else if (fileSize > gbSize * 1000L) { // TB
            size = df.format((float)fileSize / tbSize);
            unit = " TB";
        } else if (fileSize > mbSize * 1000L) { // GB
            size = df.format((float)fileSize / gbSize);
            unit = " GB";
        } else if (fileSize > mbSize) { // MB
            size = df.format((double)fileSize / mbSize);
            unit = " MB";
        } else if (fileSize > kbSize) { // KB
            size = df.format((double)fileSize / kbSize);
            unit = " KB";
        } else { // In bytes
            size = "" + fileSize;
            unit = " B";
        }

        fileSizeString += size;
        fileSizeString += unit;

        return fileSizeString;
    }

    public static String formatFileSizeShort(long fileSize) {
        String fileSizeString = "";
        String size = "";
        String unit = "B";
        // Pattern "#" prints no decimals, so 1,500,000 bytes gives "1 MB". TB and PB start only
        // above a full tbSize and pbSize.
        DecimalFormat df = getEnglishDecimalFormat("#");
        if (fileSize > pbSize) { // PB
            size = df.format((float)fileSize / pbSize);
            unit = " PB";
        } else if (fileSize > tbSize) { // TB
            size = df.format((float)fileSize / tbSize);
            unit = " TB";
        } else if (fileSize > mbSize * 1000L) { // GB
            size = df.format((float)fileSize / gbSize);
            unit = " GB";
        } else if (fileSize > mbSize) { // MB
            size = df.format((double)fileSize / mbSize);
            unit = " MB";
        } else if (fileSize > kbSize) { // KB
            size = df.format((double)fileSize / kbSize);
            unit = " KB";
        } else { // In bytes
            size = "" + fileSize;
            unit = " B";
        }

        fileSizeString += size;
        fileSizeString += unit;

        return fileSizeString;
    }

    public static String formatEnglish(String format, Object... args) {
        // With a fixed locale, number formatting stays the same on every device.
        return String.format(Locale.ENGLISH, format, args);
    }

    public static String sha256(String text) {
        String sha256 = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The text is hashed as UTF-8 and returned as 64 lowercase hex chars. If the algorithm
            // is not available, "" is returned.
            messageDigest.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();
            sha256 = bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha256;
    }

    public static String formatInt(int number) {
        // Pattern "0" has no grouping, so 1234567 prints as "1234567".
        return getEnglishDecimalFormat("0").format(number);
    }

    public static boolean isOnlyDots(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return false;
        }
        // Spaces are removed first, so ". ." counts as only dots. A string of only spaces becomes
        // empty and returns false.
        inputString = inputString.replaceAll("[ ]", "");
        for (int i = 0; i < inputString.length(); i++) {
            if (inputString.charAt(i) != '.') {
                return false;
            }
            if (i == inputString.length() - 1) {
                return true;
            }
        }
        return false;
    }

    /** The UTF-8 text of the bytes; the password is saved as pwd.getBytes() (UTF-8 on Android). */
    public static String toText(byte[] bytes) {
        // Byte sequences that are not valid UTF-8 decode to the replacement char U+FFFD.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
