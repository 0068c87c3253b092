/*
 * Helpers for walking an android.util.JsonReader stream of received share data one token at a
 * time. nextJsonToken consumes one token of any kind, and skipToTargetToken repeats it until a
 * wanted kind is next. The safe readers pull one scalar as text and turn read or parse failures
 * into a logged warning and a zero.
 */
package com.android.notes.easyshare;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

import java.io.IOException;

public class EasyShareTransferJsonUtils {
    private static final String TAG = "EasyShareTransferJsonUtils";

    public static final String NAME_DATABASE_TABLE = "table_name";

    /**
     * 读取下一个json token，名称、布尔、字符串和数字返回其值，其他类型返回null
     */
    public static Object nextJsonToken(JsonReader reader) throws IOException {
        // Object and array markers and JSON null are consumed and give null, so a null result does
        // not tell a null value from a structure marker. END_DOCUMENT matches no branch, so
        // nothing is consumed and null is returned.
        JsonToken token = reader.peek();
        if (token == JsonToken.NAME) {
            return reader.nextName();
        } else if (token == JsonToken.END_OBJECT) {
            reader.endObject();
        } else if (token == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
        } else if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        } else if (token == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
        } else if (token == JsonToken.END_ARRAY) {
            reader.endArray();
        } else if (token == JsonToken.NULL) {
            reader.nextNull();
        } else if (token == JsonToken.STRING) {
            return reader.nextString();
        } else if (token == JsonToken.NUMBER) {
            return numberValue(reader.nextString());
        }
        return null;
    }

    /**
     * 跳到下一个符合token类型的位置，如果到达文档末尾则返回false
     */
    public static boolean skipToTargetToken(JsonReader reader, JsonToken token) throws IOException {
        // The wanted token is only peeked, never consumed, so after a true return the caller reads
        // it itself; for example, skipping to NAME leaves the next nextName() on that key. Nested
        // structures met on the way are entered and walked token by token.
        JsonToken next;
        boolean result;
        next = reader.peek();
        while (next != token && next != JsonToken.END_DOCUMENT) {
            nextJsonToken(reader);
            next = reader.peek();
        }
        result = (next != JsonToken.END_DOCUMENT);
        return result;
    }

    /**
     * Long parsing comes first: "42" gives Integer 42, "3000000000" stays a Long because the int
     * cast changes it, and "1.5" or "1e3" fail as longs and become Double 1.5 and 1000.0.
     */
    private static Object numberValue(String text) {
        try {
            long value = Long.parseLong(text);
            if (value == (int) value) {
                return (int) value;
            }
            return value;
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }

    public static boolean isValueJsonToken(JsonToken type) {
        if (type == JsonToken.BOOLEAN || type == JsonToken.NUMBER || type == JsonToken.STRING || type == JsonToken.NULL) {
            return true;
        }
        return false;
    }
    /**
     * Reads a number token as text, so a value too large for an int still parses; the int is the
     * truncated double. An unreadable value reports and gives 0.
     */
    public static int safeInt(JsonReader reader) {
        return (int) safeDouble(reader);
    }

    /**
     * Parsing as a long first keeps full precision for large integers; only text such as "12.9"
     * falls back to a double and truncates to 12. Empty text gives 0L silently, while an
     * IOException or NumberFormatException is reported and then gives 0L.
     */
    public static long safeLong(JsonReader reader) {
        try {
            String text = reader.nextString();
            if (TextUtils.isEmpty(text)) {
                return 0L;
            }
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                return (long) Double.parseDouble(text);
            }
        } catch (IOException | NumberFormatException e) {
            reportReceiveException(e, "safeLong");
        }
        return 0L;
    }

    /**
     * nextString reads both STRING and NUMBER tokens, so "3.5" and 3.5 both give 3.5; empty text
     * returns 0 without a report.
     */
    public static double safeDouble(JsonReader reader) {
        try {
            String text = reader.nextString();
            if (TextUtils.isEmpty(text)) {
                return 0d;
            }
            return Double.parseDouble(text);
        } catch (IOException | NumberFormatException e) {
            reportReceiveException(e, "safeDouble");
        }
        return 0d;
    }

    /** A failure while reading the received data. */
    public static void reportReceiveException(Throwable e, String desc) {
        LogUtils2.w(TAG, "reportReceiveException: msg = " + desc + ", e:" + StatisticsUtils.getExceptionInfo(e));
    }

    /** A failure while building the data to send. */
    public static void reportSendException(Throwable e, String desc) {
        LogUtils2.w(TAG, "reportSendException: msg = " + desc + ", e:" + StatisticsUtils.getExceptionInfo(e));
    }
}
