package com.android.notes.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.notes.db.VivoNotesContract;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The demo mode's two jobs, as DemoModeReceiver hands them on: clearing empties the app's notes
 * data (notes, their pictures and records, and the to-dos); copying fills the notes from the demo
 * data set that ships with the app (assets/demo/demo_notes.json: one object of note columns per
 * note), each stamped with the time it is copied.
 */
public class DemoModeHelper {
    private static final String TAG = "DemoModeHelper";
    static final String DEMO_DATA = "demo/demo_notes.json";

    public static void clearDemoData() {
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        Uri[] tables = {VivoNotesContract.Note.CONTENT_URI, VivoNotesContract.Picture.CONTENT_URI,
                VivoNotesContract.Record.CONTENT_URI, VivoNotesContract.ToDo.CONTENT_URI};
        for (Uri table : tables) {
            int count = resolver.delete(table, null, null);
            LogUtils2.debug(TAG, "clearDemoData " + table + ": " + count);
        }
        NotesUtils.notifyDataChanged();
    }

    public static void copyDemoData() {
        Context context = AppContextHolder.getContext();
        try (InputStream in = context.getAssets().open(DEMO_DATA)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray notes = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            long now = System.currentTimeMillis();
            for (int i = 0; i < notes.length(); i++) {
                JSONObject note = notes.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = note.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, String.valueOf(note.get(key)));
                }
                values.put("createtime", now - i);
                values.put("curtimemillis", now - i);
                context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
            }
            NotesUtils.notifyDataChanged();
        } catch (Exception e) {
            LogUtils2.error(TAG, "copyDemoData failed", e);
        }
    }
}
