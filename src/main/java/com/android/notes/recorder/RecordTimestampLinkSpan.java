/*
 * Links ranges of note text to times in recordings, and converts those links to and from a compact
 * string kept in associationInfo. parseInfo splits the string into records and fields, checks each
 * record's type and length, and rebuilds RecordTimeStampInfo entries; serializeInfo groups the
 * entries by record name and writes them back. Offsets in timeStamps are relative to spanStart, so
 * spanStart must be set before addTimeStamp or parseInfo is called. fromAssociatedSpan sets it by
 * reading the span's bounds from a Spannable first.
 */
package com.android.notes.recorder;

import android.text.Spannable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import linkable.RecordLinkable;

import com.android.notes.utils.LogUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import association.AssociatedSpan;

/**
 * 录音时间戳关联Span
 */

public class RecordTimestampLinkSpan extends BarAnchorHelper implements RecordLinkable {

    public boolean isHolder = false;
    /**
     * Each entry's offsets are relative to spanStart, not to the whole text.
     */
    public final List<RecordTimeStampInfo> timeStamps = new ArrayList<>();
    /**
     * Stays -1 when built from the String constructor, so offsets are then taken from -1.
     */
    public int spanStart = -1;
    public int spanEnd = -1;

    public RecordTimestampLinkSpan(String s) {
        super(s);
    }

    public RecordTimestampLinkSpan(boolean isHolder, int start, int end) {
        this.isHolder = isHolder;
        spanStart = start;
        spanEnd = end;
    }

    public static class RecordTimeStampInfo implements Serializable {
        public int mStart;
        public int mEnd;
        public String mRecordName;
        public int mRecordTime;

        public RecordTimeStampInfo(int start, int end, String recordName, int recordTime) {
            mStart = start;
            mEnd = end;
            mRecordName = recordName;
            mRecordTime = recordTime;
        }
    }

    private boolean checkTimeStampData(String[] data) {
        try {
            final String type = data[1];
            // Field 1 must be the text "3"; any other type makes the whole record be skipped.
            if (!String.valueOf(3).equals(type)) {
                //未识别类型跳过
                LogUtils2.d("RecordTimestampLinkSpan", "checkRecordTimeStampData - failed, expect:3 got: " + type);
                return false;
            }

            // A valid record is name, type, then triples of start, end and time. Five fields give
            // one timestamp and eight give two, so the length mod 3 is always 2. A length of 4
            // gives mod 1 and is rejected.
            final int mod = data.length % 3;
            //数据长度不正确跳过
            if (mod != 2) {
                LogUtils2.d("RecordTimestampLinkSpan", "checkRecordTimeStampData - failed, length mismatch");
                return false;
            }
        } catch (Exception e) {
            LogUtils2.e("RecordTimestampLinkSpan", "checkRecordTimeStampData - Error: " + e.getMessage());
            return false;
        }
        return true;
    }

    public static RecordTimestampLinkSpan fromAssociatedSpan(AssociatedSpan span, Spannable spannable) {
        // Returns null when the span has no association info.
        RecordTimestampLinkSpan linkSpan = null;
        if (!TextUtils.isEmpty(span.getRecordAssociationInfo())) {
            // These are -1 when the span is not attached to this Spannable.
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            linkSpan = new RecordTimestampLinkSpan(false, start, end);
            linkSpan.parseInfo(span.getRecordAssociationInfo());
        }
        return linkSpan;
    }

    public void addTimeStamp(int start, int end, String recordName, int recordTime) {
        // parseInfo adds spanStart before calling here, and this subtracts it again. With
        // spanStart 10 and a stored start of 3, the call gets 13 and 3 is kept.
        timeStamps.add(new RecordTimeStampInfo(start - spanStart, end - spanStart, recordName, recordTime));
    }

    public void serializeInfo() {
        // One builder per record name, so every timestamp for a recording ends up in a single
        // record that starts with its name and type 3.
        Map<String, StringBuilder> recordBuilder = new HashMap<>();
        for (RecordTimeStampInfo info : timeStamps) {
            StringBuilder recordValue = new StringBuilder();
            recordValue.append(FIELD_SEPARATOR);
            recordValue.append(info.mStart);
            recordValue.append(FIELD_SEPARATOR);
            recordValue.append(info.mEnd);
            recordValue.append(FIELD_SEPARATOR);
            recordValue.append(info.mRecordTime);

            if (recordBuilder.containsKey(info.mRecordName)) {
                StringBuilder builder = recordBuilder.get(info.mRecordName);
                if (builder != null) {
                    builder.append(recordValue);
                }
            } else {
                StringBuilder match = new StringBuilder(info.mRecordName);
                recordBuilder.put(info.mRecordName, match.append(FIELD_SEPARATOR).append(3).append(recordValue));
            }
        }
        StringBuilder builder = new StringBuilder();
        // HashMap iteration order decides the order of records, so the output order may differ
        // from the order timestamps were added. Within a record, timestamps keep their list order.
        for (Map.Entry<String, StringBuilder> entry : recordBuilder.entrySet()) {
            builder.append(entry.getValue());
            builder.append(RECORD_SEPARATOR);
        }

        BaseResponse.removeSuffix(builder, RECORD_SEPARATOR);
        associationInfo = builder.toString();
    }

    /**
     * @return 时间戳个数
     */
    public int getTimeStampCount() {
        return timeStamps.size();
    }

    public void parseInfo(String info) {
        associationInfo = info;
        if (!TextUtils.isEmpty(associationInfo)) {
            // String.split treats both separators as regular expressions.
            final String[] split = associationInfo.split(RECORD_SEPARATOR);
            for (String s : split) {
                final String[] data = s.split(FIELD_SEPARATOR);
                //数据不合法
                if (!checkTimeStampData(data)) {
                    LogUtils2.d("RecordTimestampLinkSpan", "resolveInfoFromXTHML - check data failed!");
                    continue;
                }
                //获取文件名
                String recordName = data[0];
                int start = 0;
                int end = 0;
                // Walks each triple from field 2; start and end are kept until the time field
                // completes an entry, and the length check ensures the last triple is complete.
                for (int i = 2; i < data.length; i++) {
                    final int recordInfoPos = (i - 2) % 3;
                    switch (recordInfoPos) {
                        case 0:
                            start = Integer.parseInt(data[i]);
                            break;
                        case 1:
                            end = Integer.parseInt(data[i]);
                            break;
                        case 2:
                            int recordTime = Integer.parseInt(data[i]);
                            // Entries are appended to timeStamps without clearing it first, so
                            // parsing twice adds each timestamp twice.
                            addTimeStamp(start + spanStart, end + spanStart, recordName, recordTime);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "RecordTimestampLinkSpan{" +
                "mIsHolder=" + isHolder +
                ", mSpanStart=" + spanStart +
                ", mSpanEnd=" + spanEnd +
                '}';
    }
}
