/*
 * Turns a phone-meeting record passed in a Bundle into a new row in the notes provider, and
 * reports the outcome to the caller as JSON. getNotesLimit answers a version handshake.
 * convertToNote parses the bundle's "data" JSON with Gson, builds the note body through
 * buildContent and inserts it through the ContentResolver. It then sends either an error code
 * (10001 for bad data, 10002 for a failed insert) or a success JSON carrying the new note id,
 * through InsertResults. No state is kept between calls.
 */
package com.android.notes.sdk.insert.phonemeeting;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.sdk.insert.phonemeeting.bean.PhoneMeetingSingleBean;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.LogUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import insertapi.InsertCallback;
import insertbridge.InsertResults;
import inserthandler.InsertHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a phone meeting (its record as JSON in the bundle's "data", see PhoneMeetingSingleBean) as
 * a note: the title, then the summary, then the transcript.
 */
public class PhoneMeetingInsertHandler implements InsertHandler {
    private static final String TAG = "PhoneMeetingInsertHandler";
    private static final int SUPPORTED_VERSION = 1;

    @Override
    public String getNotesLimit(int callerVersion) {
        JSONObject json = new JSONObject();
        try {
            // Only callers newer than SUPPORTED_VERSION are refused: callerVersion 2 gives code
            // 10005, while 1 or 0 give code 0; "version" always reports 1.
            json.put("code", callerVersion > SUPPORTED_VERSION ? 10005 : 0);
            json.put("msg", callerVersion > SUPPORTED_VERSION ? "unsupported version" : "success");
            json.put("version", SUPPORTED_VERSION);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getNotesLimit error", e);
        }
        return json.toString();
    }

    @Override
    public void convertToNote(int version, Bundle bundle, InsertCallback callback) {
        // A null bundle, a missing key and an empty string all end in the same 10001 error below.
        String data = bundle == null ? null : bundle.getString("data");
        PhoneMeetingSingleBean bean = null;
        try {
            // A parse failure is caught and leaves bean null, so malformed JSON takes the same
            // error path as absent data.
            bean = TextUtils.isEmpty(data) ? null : new Gson().fromJson(data, PhoneMeetingSingleBean.class);
        } catch (JsonParseException e) {
            LogUtils2.error(TAG, "parse error", e);
        }
        if (bean == null) {
            InsertResults.sendError(callback, 10001, "illegal data");
            return;
        }
        String content = buildContent(bean);
        // One timestamp feeds both time columns, so the creation time and the current-time column
        // match exactly.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // A missing title is stored as an empty string rather than null.
        values.put(VivoNotesContract.Note.NOTE_TITLE, bean.getTitle() == null ? "" : bean.getTitle());
        values.put(VivoNotesContract.Note.CONTENT, content);
        values.put(VivoNotesContract.Note.NEW_CONTENT, content);
        values.put(VivoNotesContract.Note.CREATETIME, now);
        values.put("curtimemillis", now);
        values.put(VivoNotesContract.Note.DIRTY, 1);
        Uri uri = AppContextHolder.getContext().getContentResolver().insert(VivoNotesContract.CONTENT_URI, values);
        // A null Uri means the provider rejected the row; no success JSON is sent then.
        if (uri == null) {
            InsertResults.sendError(callback, 10002, "insert failed");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("msg", "success");
            // noteId is the row id parsed from the last path segment of the returned Uri; "id"
            // echoes the meeting's own id so the caller can pair the two.
            json.put("noteId", ContentUris.parseId(uri));
            json.put("id", bean.getId());
        } catch (JSONException e) {
            LogUtils2.error(TAG, "result error", e);
        }
        InsertResults.send(callback, json.toString());
    }

    /**
     * The summary text comes first, then each non-empty transcript line, each followed by a
     * newline; the final trim drops the last newline. Summary "A" with transcript lines "B" and ""
     * gives "A\nB\n", which is trimmed to "A\nB". No summary and no transcript give "".
     */
    private static String buildContent(PhoneMeetingSingleBean bean) {
        StringBuilder sb = new StringBuilder();
        PhoneMeetingSingleBean.SummaryBean summary = bean.getSummary2();
        if (summary != null && !TextUtils.isEmpty(summary.getSummary())) {
            sb.append(summary.getSummary()).append('\n');
        }
        List<?> transcript = bean.getTranscript();
        if (transcript != null) {
            for (Object item : transcript) {
                // Elements that are not TranscriptItem instances are skipped without error.
                if (item instanceof PhoneMeetingSingleBean.TranscriptItem) {
                    String text = ((PhoneMeetingSingleBean.TranscriptItem) item).getContent();
                    if (!TextUtils.isEmpty(text)) {
                        sb.append(text).append('\n');
                    }
                }
            }
        }
        return sb.toString().trim();
    }
}
