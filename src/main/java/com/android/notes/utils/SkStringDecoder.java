/*
 * Builds a string from string resources in two stages. First the sk_6 resource is decoded into a
 * sequence of digits. Each digit 1 to 6 picks one of the sk_1 to sk_6 resources, and those pieces
 * are joined in order. The joined text is then put through the same two decoders again: first
 * binary groups of four characters to hex digits, then pairs of hex digits to characters.
 */
package com.android.notes.utils;

import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.R;

public class SkStringDecoder {
    private static final int[] skResourceIds = {
            R.string.sk_0,
            R.string.sk_1,
            R.string.sk_2,
            R.string.sk_3,
            R.string.sk_4,
            R.string.sk_5
    };

    public static String getDecodedSk() {
        String sk = getEncodedSk();
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < sk.length(); i++) {
            // Each character must be a decimal digit, because Integer.valueOf throws
            // NumberFormatException otherwise. The digit is 1-based, so "1" selects
            // skResourceIds[0].
            Integer indexOfSkStr = Integer.valueOf(String.valueOf(sk.charAt(i)));
            if (indexOfSkStr != null) {
                sBuilder.append(NotesApplication.getInstance().getResources().getString(skResourceIds[indexOfSkStr - 1]));
            }
        }

        return decodeHexString(decodeMixString(sBuilder.toString()));
    }

    private static String getEncodedSk() {
        final String base64 = NotesApplication.getInstance().getResources().getString(R.string.sk_6);

        return decodeHexString(decodeMixString(base64));
    }

    private static String decodeMixString(String sk) {
        if(TextUtils.isEmpty(sk)) {
            Logger.error("SkUtils", "decodeMixString NULL");
            return "";
        }

        // Each group of four characters is read as a base-2 number and becomes one hex digit, for
        // example "1010" gives 10, which gives "a". The exact group "vivo" becomes "0". A shorter
        // final group is parsed as it is.
        StringBuilder builder = new StringBuilder(sk.length() / 4);
        int len = sk.length();
        for (int start = 0; start < len;) {
            int end = start + 4;
            if (end > len) {
                end = len;
            }

            final String substring = sk.substring(start, end);
            if ("vivo".equals(substring)) {
                builder.append(0);
            } else {
                Integer low = Integer.valueOf(substring, 2);
                if (low != null) {
                    builder.append(Integer.toHexString(low));
                }
            }

            start = end;
        }

        return builder.toString();
    }

    private static String decodeHexString(String sk) {
        if(TextUtils.isEmpty(sk)) {
            Logger.error("SkUtils", "decodeHexString NULL");
            return "";
        }

        StringBuilder builder = new StringBuilder(sk.length() / 2);
        char[] chars = sk.toCharArray();
        int len = chars.length;
        // Each pair of hex characters becomes one char, for example "4a" gives (4 << 4) | 10 = 74,
        // which is 'J'. An empty input is logged and gives "".
        for (int i = 0; i < len; i = i + 2) {
            int nextIndex = i + 1;
            if (nextIndex > len) {
                break;
            }

            final String start = String.valueOf(chars[i]);
            final String end = String.valueOf(chars[nextIndex]);
            Integer high = Integer.valueOf(start, 16);
            Integer low = Integer.valueOf(end, 16);

            if (high != null) {
                if (low != null) {
                    int tmp = (high << 4) | low;
                    builder.append((char)tmp);
                } else {
                    int tmp = (high << 4);
                    builder.append((char)tmp);
                }
            }
        }
        return builder.toString();
    }
}
