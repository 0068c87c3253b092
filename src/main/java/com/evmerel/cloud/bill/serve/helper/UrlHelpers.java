/*
 * Adjusts request urls by swapping in a host taken from a system property, appends URL-encoded
 * query parameters, and reads the charset from response headers. Each appended pair gets a leading
 * '&', and appendParams then turns the first '&' into '?' when the url has no query yet.
 */
package com.evmerel.cloud.bill.serve.helper;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

public class UrlHelpers {

    /**
     * The system property sys.notes_bill_host (a base such as "http://127.0.0.1:8080") takes the
     * place of the scheme and host of a bill server url (wallet, migration, bill sync); unset, the
     * url stays as it is.
     */
    public static String withHostSetting(String url) {
        String host = SystemProperties.get("sys.notes_bill_host", "");
        if (TextUtils.isEmpty(host) || url == null) {
            return url;
        }
        Matcher matcher = Pattern.compile("^https?://[^/]+").matcher(url);
        if (!matcher.find()) {
            return url;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + url.substring(matcher.end());
    }


    /**
     * 拼接参数
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null) {
            return url;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Entries with a null key are skipped, and a null value leaves nothing after '='.
            if (key != null) {
                url = appendParam(url, key, value);
            }
        }

        // Every pair was added with a leading '&', so u with a=1 becomes u&a=1 and then u?a=1. If
        // u already had '?', the text is kept as is.
        if (url.contains("?")) {
            return url;
        } else {
            return url.replaceFirst("&", "?");
        }
    }

    /**
     * 拼接参数
     */
    public static String appendParam(String url, String key, String inValue) {
        if (TextUtils.isEmpty(key)) {
            return url;
        }
        String[] pairs = null;
        if (inValue != null && inValue.trim().length() > 0) {
            pairs = inValue.split("&");
        }

        // A value containing '&' is split: the part before the first '&' becomes this key's value,
        // and the rest is parsed as more pairs. For key k and value x&y=2 on u?a=1 the result is
        // u?a=1&k=x&y=2. A value like x& splits into one piece, so it is encoded whole as x%26.
        if(pairs != null && pairs.length > 1) {
            return appendParams(appendEncodedParam(url, key, pairs[0]), parseQuery(inValue.substring(pairs[0].length() + 1)));
        }

        return appendEncodedParam(url, key, inValue);
    }

    private static String appendEncodedParam(String url, String key, String value) {
        if (key == null) {
            return url;
        }

        try {
            key = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            BillLogger.errorWithThrowable("UrlHelpers", " ", e);
        }

        if (value != null) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                BillLogger.errorWithThrowable("UrlHelpers", " ", e);
            }
        }

        // Always prefixes '&', and a url without a query relies on appendParams to turn the first
        // one into '?'.
        return url + "&" + key + "=" + (value != null ? value : "");

    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> rs = new HashMap<String, String>();

        if (query != null && query.trim().length() > 0) {
            // Each name=value run between '&' becomes an entry. Pieces without '=' are dropped, a
            // repeated name keeps its last value, and the HashMap does not keep order.
            Pattern pattern = Pattern.compile("([^&]*)[=]([^&]*)");
            Matcher m = pattern.matcher(query);

            while (m.find()) {
                rs.put(m.group(1), m.group(2));
            }

        }

        return rs;
    }

    /**
     * 获取网络字符串编码
     */
    public static String getCharset(Headers headers, String defaultCharset) {
        String charset = null;
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] types = contentType.split(";");
            // Starts at 1 to skip the media type. The key must equal charset exactly, so
            // "text/html; charset=utf-8" yields utf-8, while Charset=UTF-8 or a missing header
            // yields the default.
            for (int i = 1; i < types.length; i++) {
                String param = types[i].trim();
                String[] keyValue = param.split("=");
                if (keyValue.length == 2) {
                    if (keyValue[0].equals("charset")) {
                        charset = keyValue[1];
                        break;
                    }
                }
            }
        }

        if (null == charset) {
            charset = defaultCharset;
        }

        return charset;
    }

}
