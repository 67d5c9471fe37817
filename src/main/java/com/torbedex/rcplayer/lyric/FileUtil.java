/*
 * Builds fixed-width strings. padString keeps the leading characters and appends pad characters,
 * while rightPadString keeps the trailing characters and puts the pad characters in front. Both
 * turn null into a string of length pad characters.
 */
package com.torbedex.rcplayer.lyric;

import java.util.Arrays;

public class FileUtil {

	public static String padString(String s, int length) {
        return padString(s, ' ', length);
    }

    /**
     * Too long: the first length characters are kept. Too short: padding is appended, e.g. ("ab",
     * '*', 4) gives "ab**".
     */
    public static String padString(String s, char padChar, int length) {
        int numPads;
        if (s == null) {
            s = "";
            numPads = length;
        } else {
            int slen = s.length();
            if (slen > length)
                // truncate
                s = s.substring(0, length);
            numPads = (slen < length) ? (length - slen) : 0;
        }

        if (numPads != 0) {
            char[] c = new char[numPads];
            Arrays.fill(c, padChar);
            s = s + new String(c);
        }

        return s;
    }

    public static String rightPadString(String s, int length) {
        return rightPadString(s, ' ', length);
    }
    
    /**
     * Too long: the last length characters are kept, e.g. ("abcdef", 4) gives "cdef". Too short:
     * padding goes in front, e.g. ("ab", '*', 4) gives "**ab".
     */
    public static String rightPadString(String s, char padChar, int length) {
        int numPads;
        if (s == null) {
            s = "";
            numPads = length;
        } else {
            int slen = s.length();
            if (slen > length)
                // truncate
                s = s.substring(slen - length);
            numPads = (slen < length) ? (length - slen) : 0;
        }

        if (numPads != 0) {
            char[] c = new char[numPads];
            Arrays.fill(c, padChar);
            s = new String(c) + s;
        }

        return s;
    }
}
