/*
 * Lists the old service's deleted notes in the cloud notes list and acts on them through the
 * restore-update endpoint. parseItems builds one row per entry and remembers each entry's text by
 * its id in contentById. operate sends the chosen ids with the update type; only after a
 * successful restore answer does it write the remembered text as new local notes through
 * insertNote, which CloudRestoreFragment also uses. The caller's callback hears of success only
 * after those inserts.
 */
package com.android.notes.cloudsync.restore;

import android.content.ContentValues;
import android.content.Context;

import com.android.notes.R;
import com.android.notes.cloud.okhttputil.CloudRequestResultBean;
import com.android.notes.cloudmanager.bean.CloudDeleteResultBean;
import com.android.notes.cloudmanager.fragment.NotesFragment;
import com.android.notes.cloudsync.data.RestoreRecycleData;
import com.android.notes.cloudsync.data.UpdateOldNoteDeletedRequest;
import com.android.notes.db.VivoNotesContract;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudservice.ApiEndpoints;
import nc.AnimViewBean;
import okhttp3.Call;
import okhttp3.Request;
import request.CloudRequestCallback;

/**
 * The notes the old cloud service kept as deleted (each a RestoreRecycleData: its id, text and
 * when it changed). A restored one becomes a note on this phone and the service marks it restored
 * (update type 1); a deleted one is marked deleted (2).
 */
public class RestoreRecycleDataFragment extends NotesFragment {
    /**
     * Keys are metaIds as strings, the same strings that become row guids, so operate can find a
     * row's text again.
     */
    private final Map<String, String> contentById = new HashMap<>();

    public RestoreRecycleDataFragment() {
        fragmentType = CLOUD_FRAGMENT_TYPE.TYPE_EX_NOTE_RECYCLER;
    }

    @Override
    protected String listType() {
        return "ex_note_recycle";
    }

    @Override
    public int getTitleRes() {
        return R.string.string_7f10092d;
    }

    @Override
    protected List<AnimViewBean> parseItems(JsonElement data) {
        List<AnimViewBean> items = new ArrayList<>();
        List<RestoreRecycleData> list = new Gson().fromJson(data, new TypeToken<List<RestoreRecycleData>>() {
        }.getType());
        for (RestoreRecycleData item : list) {
            // This string becomes the row's guid; toItem hashes it into the row's note id.
            String id = String.valueOf(item.metaId);
            contentById.put(id, item.content);
            long time = parseTime(item.lastUpdateTime);
            // Rows have no title, use the same time for change and creation, and are never marked
            // encrypted.
            items.add(toItem(id, null, item.content, time, time, false));
        }
        return items;
    }

    /**
     * A value that is not a whole number, such as "abc" or null, makes the row show the current
     * time instead.
     */
    private static long parseTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    @Override
    protected void operate(String action, List<String> ids, CloudRequestCallback callback) {
        boolean restore = "restore".equals(action);
        UpdateOldNoteDeletedRequest body = new UpdateOldNoteDeletedRequest();
        // Any action other than "restore" is sent as type 2, delete.
        body.updateType = restore ? 1 : 2;
        body.metaIds = new ArrayList<>();
        for (String id : ids) {
            // The ids must be decimal strings, as parseItems made them, because they are sent as
            // integers.
            body.metaIds.add(Integer.valueOf(id));
        }
        requestHelper.post(ApiEndpoints.restoreUpdateUrl(), body, listType(),
                new TypeToken<CloudRequestResultBean<List<CloudDeleteResultBean>>>() {
                }, new CloudRequestCallback() {
                    @Override
                    public void onStart(Request request) {
                        callback.onStart(request);
                    }

                    @Override
                    public void onFailure(Call call, Exception error) {
                        callback.onFailure(call, error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        CloudRequestResultBean<List<CloudDeleteResultBean>> bean =
                                (CloudRequestResultBean<List<CloudDeleteResultBean>>) result;
                        // Local notes are written only for a restore answered with code 0 and
                        // data; a delete writes nothing.
                        if (restore && bean != null && bean.getCode() == 0 && bean.getData() != null) {
                            for (CloudDeleteResultBean done : bean.getData()) {
                                // Each returned guid is looked up in contentById; an unknown guid
                                // gives null, which insertNote ignores.
                                insertNote(context, contentById.get(done.getGuid()));
                            }
                        }
                        callback.onSuccess(result);
                    }
                });
    }

    /** Saves the text as a new note of this phone, waiting for the next sync. */
    static void insertNote(Context context, String content) {
        if (content == null) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NOTE_TITLE, "");
        values.put(VivoNotesContract.Note.CONTENT, content);
        values.put(VivoNotesContract.Note.NEW_CONTENT, content);
        values.put(VivoNotesContract.Note.CREATETIME, now);
        values.put("curtimemillis", now);
        // DIRTY 1 marks the new note as changed locally, so it waits for sync. The title stays
        // empty and both content columns get the same text.
        values.put(VivoNotesContract.Note.DIRTY, 1);
        context.getContentResolver().insert(VivoNotesContract.CONTENT_URI, values);
    }
}
