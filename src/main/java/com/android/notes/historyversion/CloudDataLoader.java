/*
 * Asks the cloud history list endpoint for the versions of one note, using the signed-in account's
 * openId and token. Each returned version is written into history_note as a row with dirty 0. A
 * version already stored under its guid is overwritten in place, and one not stored yet is
 * inserted. The request, the writes and both callback methods run inside the task given to
 * ThreadUtils.runInBackground.
 */
package com.android.notes.historyversion;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.notes.cloudsync.data.GetHistoryNoteListBean;
import com.android.notes.cloudsync.network.CloudNetworkClient;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.ThreadUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import account.AccountLoginHelper;
import cloudservice.ApiEndpoints;

/**
 * Fetches a note's versions from the cloud server on a background thread and stores them in
 * history_note (as synced rows, dirty 0), replacing the stored copy of each version by its guid.
 */
public class CloudDataLoader {
    private static final String TAG = "CloudDataLoader";

    public interface LoadCallback {
        void onFailure();

        void onSuccess();
    }

    public static void loadCloudHistory(Context context, String mainNoteGuid, LoadCallback callback) {
        // The application context is kept so the background task does not hold the caller's
        // context.
        Context appContext = context.getApplicationContext();
        ThreadUtils.runInBackground(() -> {
            // An empty guid fails at once, without a request.
            if (TextUtils.isEmpty(mainNoteGuid)) {
                callback.onFailure();
                return;
            }
            // A one-element array lets the anonymous response callback set the flag. The flag is
            // read only after request returns, so success is reported only if onResponse stored
            // the list by then.
            boolean[] stored = new boolean[1];
            try {
                String body = new JSONObject().put("noteGuid", mainNoteGuid).toString();
                CloudNetworkClient.getInstance().request(0, ApiEndpoints.historyNoteListUrl(),
                        AccountLoginHelper.getInstance().getOpenId(), AccountLoginHelper.getInstance().getToken(), body,
                        new CloudNetworkClient.CloudNetworkCallback() {
                            @Override
                            public void onResponse(String result) {
                                GetHistoryNoteListBean bean = new Gson().fromJson(result, GetHistoryNoteListBean.class);
                                // A missing body, a non-zero code or no data is logged and leaves
                                // the flag false, so the caller gets onFailure.
                                if (bean == null || bean.getCode() != 0 || bean.getData() == null) {
                                    AppLog.error(TAG, "loadCloudHistory: server answered " + result);
                                    return;
                                }
                                saveHistory(appContext, mainNoteGuid, bean.getData());
                                stored[0] = true;
                            }

                            @Override
                            public void onFailure(Exception e) {
                                AppLog.error(TAG, "loadCloudHistory: " + e);
                            }
                        });
            } catch (Exception e) {
                // A failure building the body or making the request is logged and also ends in
                // onFailure.
                AppLog.error(TAG, "loadCloudHistory error: " + e.getMessage());
            }
            if (stored[0]) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    private static void saveHistory(Context context, String mainNoteGuid, GetHistoryNoteListBean.DataDTO data) {
        // When there is no record list nothing is written, though the caller still gets onSuccess.
        if (data.getHistoryRecordList() == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (GetHistoryNoteListBean.DataDTO.HistoryRecordListDTO record : data.getHistoryRecordList()) {
            // Records without a guid are skipped, since rows are matched by guid.
            if (TextUtils.isEmpty(record.getGuid())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("guid", record.getGuid());
            values.put("note_guid", mainNoteGuid);
            values.put("auid", record.getAuid());
            values.put("title", record.getTitle());
            values.put("xhtml_content", record.getContent());
            values.put("content_digest", record.getContentDigest());
            // Resource guids are stored as one comma-joined string, e.g. [r1, r2] becomes r1,r2.
            // When they are absent the column is left out, so an update keeps the stored value.
            if (record.getResourceGuids() != null) {
                values.put("resource_guids", TextUtils.join(",", record.getResourceGuids()));
            }
            values.put("version_time", record.getVersionTime());
            values.put("restore_time", record.getRestoreTime());
            values.put("device_source", record.getDeviceSource());
            values.put("device_info", record.getDeviceInfo());
            values.put("dirty", 0);
            int updated = resolver.update(VivoNotesContract.HistoryNote.CONTENT_URI, values, "guid = ?",
                    new String[]{record.getGuid()});
            // No row was updated, so this version is new and is inserted with the same values.
            if (updated <= 0) {
                resolver.insert(VivoNotesContract.HistoryNote.CONTENT_URI, values);
            }
        }
    }
}
