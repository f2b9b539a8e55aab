/*
 * Parses an optionally signed integer written in decimal, in octal with a leading 0, or in hex
 * with a leading 0x, 0X or #.
 */
package com.norvino.fruits.plus.lib.htmlcompat;

public class NumericParser {

    /**
     * defVal is returned only for null input; text that is not a valid number makes
     * Integer.parseInt throw NumberFormatException. Example: "-0x1F" sets mul to -1, skips "0x",
     * parses "1F" as 31 and returns -31.
     */
    public static final int parseNumber(CharSequence cs, int defVal) {
        if (cs == null) {
            return defVal;
        }
        char c;
        int i;
        String str = cs.toString();
        int length = str.length();
        int mul = 1;
        int offset = 0;
        int radix = 10;
        if ('-' == str.charAt(0)) {
            mul = -1;
            offset = 1;
        }
        if ('0' != str.charAt(offset)) {
            if ('#' == str.charAt(offset)) {
                offset++;
                radix = 16;
            }
        } else if (offset == length - 1) {
            return 0;
        } else {
            c = str.charAt(offset + 1);
            if ('x' == c || 'X' == c) {
                radix = 16;
                offset += 2;
            } else {
                radix = 8;
                offset++;
            }
        }
        i = Integer.parseInt(str.substring(offset), radix);
        if (mul != 1) {
            i *= mul;
        }
        return i;
    }
}
