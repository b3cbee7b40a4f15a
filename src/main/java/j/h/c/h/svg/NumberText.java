/*
 * Turns an int into Chinese numerals, letter labels or Roman numerals, returned as strings.
 */
package j.h.c.h.svg;

import app.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Some number convert
 */
public class NumberText {


    /**
     * Prepends each digit with its place unit, working up from the lowest digit, then collapses
     * runs of zeros: 105 first builds 一百零十五 and ends as 一百零五. Zero or a negative number gives an
     * empty string.
     */
    static public String toChinese(int num) {
        // setup
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] units = {"", "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};

        StringBuffer retVal = new StringBuffer();
        int pos = 0, num1 = num;
        while (num1 > 0) {
            retVal.insert(0, digits[(num1 % 10)] + units[pos]);
            num1 /= 10;
            pos++;
        }

        // clear char
        return retVal.toString()
                .replaceAll("零[千百十]", "零")
                .replaceAll("零+万", "万")
                .replaceAll("零+亿", "亿")
                .replaceAll("亿万", "亿零")
                .replaceAll("零+", "零")
                .replaceAll("零$", "");
    }

    /**
     * Zero-based, with a dot appended: 0 gives a. and 25 gives z.; from 26 on, the quotient picks
     * a leading letter, so 27 gives ab.
     */
    static public String toAlphaLabel(int num, boolean upperCase){
        String letter = upperCase ? "A" : "a";

        // a b  c d
        //if num >= 26 group the next number
        int group = num / 26;
        int pos = num % 26;

        char c = (char)(pos + letter.charAt(0));

        // has group
        if (group > 0){
            char cf = (char)(group - 1 + letter.charAt(0));
            return TextUtil.formatEnglish("%c%c%s", cf, c, ".");
        }else{
            return TextUtil.formatEnglish("%c%s", c, ".");
        }
    }


    /**
     * Uses greedy subtraction over the value table, so 1994 takes M, CM, XC and IV to give
     * MCMXCIV. Numbers below 1 or above 4000 return fixed markers instead, while 4000 itself gives
     * MMMM.
     */
    public static String toRoman(int num, boolean upper) {
        // handle error
        if (num < 1) {
            return upper ? "<I" : "<i";
        } else if (num > 4000) {
            return upper ? ">MMMM" : ">mmmm";
        }

        // calc roman

        // setup
        List<Integer> values = new ArrayList<>();
        int[] ints = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        for (int value : ints) {
            values.add(value);
        }

        String[] romanLiterals16 = {"M", "CM", "D", "CD", "C", "XC", "L",
                "XL", "X", "IX", "V", "IV", "I"};

        String[] romanLiterals = {"m", "cm", "d", "cd", "c", "xc", "l",
                "xl", "x", "ix", "v", "iv", "i"};


        List<String> romanLiterals1 = new ArrayList<>();
        if (upper) {
            romanLiterals1.addAll(Arrays.asList(romanLiterals16));
        } else {
            romanLiterals1.addAll(Arrays.asList(romanLiterals));
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < values.size(); i++) {
            while (num >= values.get(i)) {
                num -= values.get(i);
                stringBuilder.append(romanLiterals1.get(i));
            }
        }
        return stringBuilder.toString();
    }


}
