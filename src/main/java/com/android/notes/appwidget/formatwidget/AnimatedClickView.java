package com.android.notes.appwidget.formatwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feeds the format widgets: the three notes shown (pinned first, then the latest changed; locked
 * notes are left out), each with the kind of its first attachment, go to the note view of every
 * placed widget (updateViews); with no note the view shows its empty layout.
 */
public final class AnimatedClickView {
    private static final String TAG = "FormatWidgetData";
    private static final int MAX_NOTES = 3;

    private static volatile AnimatedClickView sInstance;

    private final Context mContext;

    private AnimatedClickView(Context context) {
        mContext = context;
    }

    public static AnimatedClickView getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AnimatedClickView.class) {
                if (sInstance == null) {
                    sInstance = new AnimatedClickView(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Reloads the notes on a worker thread and redraws every format widget from the main thread,
     * where a host that builds the views in this process runs their fades.
     */
    public void refresh() {
        ThreadUtils.execute(this::refreshNow);
    }

    private void refreshNow() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        int[] ids = appWidgetManager.getAppWidgetIds(FormatWidgetProvider.getComponentName(mContext));
        if (ids == null || ids.length == 0) {
            return;
        }
        ArrayList<String> notes = new ArrayList<>();
        ArrayList<CharSequence> types = new ArrayList<>();
        loadNotes(notes, types);
        for (int id : ids) {
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.format_widget);
            if (notes.isEmpty()) {
                views.setInt(R.id.format_widget_view, "showEmptyView", 0);
            } else {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("notes", notes);
                bundle.putCharSequenceArrayList("types", types);
                views.setBundle(R.id.format_widget_view, "updateViews", bundle);
            }
            ThreadUtils.post(() -> appWidgetManager.updateAppWidget(id, views));
        }
        LogUtils2.debug(TAG, "refresh " + notes.size() + " notes");
    }

    private void loadNotes(ArrayList<String> notes, ArrayList<CharSequence> types) {
        String[] projection = {VivoNotesContract.Note.ID, VivoNotesContract.Note.NOTE_TITLE,
                VivoNotesContract.Note.CONTENT, VivoNotesContract.Note.IS_STICK_TOP};
        try (Cursor cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, projection,
                "dirty<2 AND has_passwd<2 AND " + VivoNotesContract.Note.IS_ENCRYPTED + "!=1", null,
                VivoNotesContract.Note.IS_STICK_TOP + " DESC, curtimemillis DESC")) {
            while (cursor != null && cursor.moveToNext() && notes.size() < MAX_NOTES) {
                String content = cursor.getString(2) == null ? "" : cursor.getString(2);
                JSONObject json = new JSONObject();
                json.put("id", cursor.getLong(0));
                json.put("title", cursor.getString(1) == null ? "" : cursor.getString(1));
                json.put("content", content);
                json.put("stickTop", cursor.getInt(3) == 1);
                notes.add(json.toString());
                types.add(typeOf(content));
            }
        } catch (JSONException | RuntimeException e) {
            LogUtils2.error(TAG, "loadNotes", e);
        }
    }

    /**
     * The kind of the note's first picture or video in its stored content; plain text otherwise. A
     * recording, audio or document card needs its attachment span, which the widget's parser does not
     * build, so such a note shows its text.
     */
    private static String typeOf(String content) {
        String type = "text";
        int first = Integer.MAX_VALUE;
        Object[][] kinds = {{NoteInfo.IMG_PATTERN, "photo"}, {NoteInfo.PATTERN_VIDEO, "video"}};
        for (Object[] kind : kinds) {
            Matcher matcher = ((Pattern) kind[0]).matcher(content);
            if (matcher.find() && matcher.start() < first) {
                first = matcher.start();
                type = (String) kind[1];
            }
        }
        return type;
    }
}
