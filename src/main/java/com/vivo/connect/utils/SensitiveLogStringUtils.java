/*
 * Shortens or transforms strings such as IPs, MAC-style strings and other values before they are
 * written to logs. Each method returns its input unchanged when it does not match the expected
 * shape, and null input gives null.
 */
package com.vivo.connect.utils;

import org.apache.commons.lang3.StringUtils;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.connect.logger.EasyLog;

import java.nio.charset.StandardCharsets;

/**
 * 日志处理工具
 */
public class SensitiveLogStringUtils {
    public static String TAG = "StringUtils";

    /**
     * 只保留IP的后两段
     */
    public static String ipEncrypt(String ipStr) {
        String encryped = ipStr;
        try  {
            if (ipStr != null) {
                // Only a string with exactly four dot-separated parts is cut down. For example
                // "a.b.c.d" becomes "c.d", while anything else is returned whole.
                String[] st = ipStr.split("\\.");
                if (4 == st.length) {
                    encryped = st[2] + "." + st[3];
                }
            }
        } catch (Exception e) {
            EasyLog.i(TAG, "ipEncry e：" + e.getMessage());
        }
        return encryped;
    }

    /**
     * 只保留Mac地址的首尾两个字符
     */
    public static String macEncrypt(String mac) {
        String midHide = mac;
        try  {
            // Only 17-character input is shortened, keeping the first two and last two characters
            // joined by a colon; other lengths are returned unchanged.
            if (null != mac && 17 == mac.length()) {
                midHide = mac.substring(0, 2) + ":"
                        + mac.substring(mac.length() - 2, mac.length());
            }
        } catch (Exception e) {
            EasyLog.i(TAG, "macEncry e：" + e.getMessage());
        }

        return midHide;
    }

    /**
     * 对敏感字符串进行Base64编码
     */
    public static String mask(String param) {
        if (param == null) {
            return null;
        } else if (param.length() == 0) {
            return "";
        } else if ("null".equals(param)) {
            return "null";
        } else {
            // Base64.DEFAULT wraps lines and ends the output with a newline, so the logged value
            // carries a trailing line break. The text "null" is left as is, so it cannot be told
            // apart from a masked value.
            return Base64.encodeToString(param.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }
    }

    /**
     * 除了首尾字符, 其余字符进行*处理
     */
    public static String subStringMask(String param) {
        if (param == null || param.length() <= 2) {
            // 过短的字符串保持原样
        } else {
            StringBuilder sb = new StringBuilder();
            // Keeps only the first and last characters, so "abcd" becomes "a**d". Strings of two
            // characters or fewer pass through unchanged.
            String middle = StringUtils.repeat("*", param.length() - 2);
            sb.append(param.charAt(0)).append(middle).append(param.charAt(param.length() - 1));
            param = sb.toString();
        }
        return param;
    }

    /**
     * 截取字符串，减少日志上报的敏感字符串大小
     */
    public static String subStringSafe(String param) {
        StringBuilder builder;
        if (TextUtils.isEmpty(param)) {
            return param;
        }

        builder = new StringBuilder();
        // Strings longer than 16 characters keep their first 15; strings of 16 or fewer are kept
        // whole. Either way "**'" is appended, so a 20-character input logs as 15 characters plus
        // that suffix.
        if (param.length() > 16) {
            builder.append(TextUtils.substring(param, 0, 15));
        } else {
            builder.append(param);
        }

        builder.append("**'");
        return builder.toString();
    }

}
