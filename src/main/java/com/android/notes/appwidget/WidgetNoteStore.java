/*
 * Keeps, for each note-list widget, the note bound to it, a cached display state of that note read
 * from the notes provider, and the widget's dark-theme flag. Binding goes through setWidgetNote,
 * saveNoteId or onNoteUpdateWidget; the last also queues the widget, and flushPendingData drains
 * that queue, rebuilds each queued widget's state and tells the listener which widgets to redraw.
 * Methods that touch the bindings call init first, so the stored pairs are loaded lazily on first
 * use. getNoteInfo and isWidgetDataReady only read the cache, which loadNoteInfo alone fills, so
 * they give null or false until a load has run.
 */
package com.android.notes.appwidget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.android.notes.appwidget.paragraph.ParagraphState;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 桌面便签挂件的数据中心: which note each note-list widget shows (kept in WidgetPreferences), the
 * display state of each widget's note read from the notes provider, and the listener (the widget
 * provider) told when widgets need redrawing.
 */
public final class WidgetNoteStore {
    private static final String TAG = "WidgetNoteStore";
    /**
     * The type that flushPendingData passes to onNoteUpdateWidgets.
     */
    public static final int ACTION_UPDATE = 0;
    public static final int ACTION_REFRESH = 1;

    /**
     * Told when widget data changed; the provider redraws the widgets named.
     */
    public interface WidgetDataListener {
        void onNoteUpdateAll(int currentAccount);

        void onNoteUpdateWidget(int type, int widgetId);

        void onNoteUpdateWidgets(int type, int[] widgetIds);
    }

    private static volatile WidgetNoteStore instance;
    private final Context context;
    /**
     * Widget id to note id; a concurrent map, so readers outside init's lock see no torn state.
     */
    private final ConcurrentHashMap<Integer, Integer> widgetNotes = new ConcurrentHashMap<>();
    /**
     * Widget id to display state; a missing entry means nothing was loaded yet or the bound note
     * no longer matches the query.
     */
    private final ConcurrentHashMap<Integer, ParagraphState> noteInfos = new ConcurrentHashMap<>();
    /**
     * Guarded by synchronizing on the set itself; being a set, a widget bound twice before a flush
     * is reloaded once.
     */
    private final Set<Integer> pendingWidgets = new HashSet<>();
    /**
     * Replaced as a whole by init and handleColorChanged rather than edited in place.
     */
    private SparseArray<Boolean> darkThemes = new SparseArray<>();
    private WidgetDataListener listener;
    private int thaiCalendarFlag = 0;
    private boolean initialized = false;

    /**
     * Double-checked locking on a volatile field; the application context is kept when present, so
     * the singleton holds no shorter-lived context.
     */
    public static WidgetNoteStore getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetNoteStore.class) {
                if (instance == null) {
                    instance = new WidgetNoteStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    private WidgetNoteStore(Context context) {
        this.context = context;
    }

    /**
     * Loads the stored widget-note pairs and widget colors once per process.
     */
    public synchronized void init() {
        // The flag makes every call after the first return at once, so callers may call init
        // freely.
        if (initialized) {
            return;
        }
        widgetNotes.putAll(WidgetPreferences.getInstance(context).loadWidgetNotes());
        darkThemes = WidgetPreferences.getInstance(context).loadWidgetColors();
        initialized = true;
    }

    public void registerListener(WidgetDataListener listener) {
        this.listener = listener;
    }

    public WidgetDataListener getListener() {
        return listener;
    }

    public void setThaiCalendarFlag(int flag) {
        this.thaiCalendarFlag = flag;
    }

    /**
     * @return the note id bound to the widget, -1 if none
     */
    public int getNoteId(int widgetId) {
        init();
        Integer noteId = widgetNotes.get(widgetId);
        // -1 is the same sentinel loadNoteInfo checks to drop a widget's state.
        return noteId == null ? -1 : noteId;
    }

    public Map<Integer, Integer> getNoteIdMap() {
        init();
        return widgetNotes;
    }

    public Map<Integer, Integer> getWidgetNoteMap() {
        return getNoteIdMap();
    }

    public Map<Integer, Integer> getWidgetNotes() {
        return getNoteIdMap();
    }

    /**
     * Binds the note to the widget in memory; saveWidgetNotes persists it.
     */
    public void setWidgetNote(int widgetId, int noteId) {
        init();
        widgetNotes.put(widgetId, noteId);
        // Drops the old note's cached state so it is not drawn for the new note; isWidgetDataReady
        // reports false until a reload.
        noteInfos.remove(widgetId);
    }

    public void saveWidgetNotes() {
        WidgetPreferences.getInstance(context).saveWidgetNotes(widgetNotes);
    }

    /**
     * Order matters: bind in memory, persist, then rebuild the state right away from the new
     * binding.
     */
    public void saveNoteId(int widgetId, int noteId) {
        setWidgetNote(widgetId, noteId);
        saveWidgetNotes();
        loadNoteInfo(widgetId);
    }

    /**
     * Binds the note to the widget and keeps the widget for the next flushPendingData.
     */
    public void onNoteUpdateWidget(int widgetId, int noteId) {
        // -1 means no widget, the same default handleItemClick reads when the extra is absent.
        if (widgetId == -1) {
            return;
        }
        saveNoteId(widgetId, noteId);
        synchronized (pendingWidgets) {
            pendingWidgets.add(widgetId);
        }
    }

    public boolean hasPendingData() {
        synchronized (pendingWidgets) {
            return !pendingWidgets.isEmpty();
        }
    }

    public void flushPendingData() {
        int[] widgetIds;
        // The ids are copied and the set cleared under the lock, then loaded and announced outside
        // it, so binds that arrive during the provider queries wait for the next flush. Example:
        // pending {3, 7} gives widgetIds holding 3 and 7 in the set's order, and the set is left
        // empty.
        synchronized (pendingWidgets) {
            widgetIds = new int[pendingWidgets.size()];
            int i = 0;
            for (Integer widgetId : pendingWidgets) {
                widgetIds[i++] = widgetId;
            }
            pendingWidgets.clear();
        }
        for (int widgetId : widgetIds) {
            loadNoteInfo(widgetId);
        }
        // Without a registered listener the states are still reloaded, but no redraw is requested.
        if (listener != null) {
            listener.onNoteUpdateWidgets(ACTION_UPDATE, widgetIds);
        }
    }

    public void refreshAll() {
        reloadNoteInfos();
        if (listener != null) {
            // 0 is passed as currentAccount.
            listener.onNoteUpdateAll(0);
        }
    }

    public void removeWidgets(int[] widgetIds) {
        if (widgetIds == null) {
            return;
        }
        init();
        for (int widgetId : widgetIds) {
            widgetNotes.remove(widgetId);
            noteInfos.remove(widgetId);
        }
        // Writes the whole remaining map, so the removed widgets disappear from storage too.
        WidgetPreferences.getInstance(context).replaceWidgetNotes(widgetNotes);
    }

    public boolean isWidgetDataReady(int widgetId) {
        return noteInfos.containsKey(widgetId);
    }

    public ParagraphState getNoteInfo(int widgetId) {
        return noteInfos.get(widgetId);
    }

    public void reloadNoteInfos() {
        init();
        // Iteration over a ConcurrentHashMap key set is weakly consistent, so bindings changed
        // meanwhile may or may not be reloaded in this pass.
        for (Integer widgetId : widgetNotes.keySet()) {
            loadNoteInfo(widgetId);
        }
    }

    public boolean isDarkTheme(int widgetId) {
        // Widgets with no stored color read as not dark.
        return darkThemes.get(widgetId, false);
    }

    public boolean isAppLocked() {
        return NotesUtils.isNotesLocked();
    }

    /**
     * The widget colors changed: reload them and redraw every widget.
     */
    public void handleColorChanged(Intent intent) {
        darkThemes = WidgetPreferences.getInstance(context).loadWidgetColors();
        if (listener != null) {
            listener.onNoteUpdateAll(0);
        }
    }

    /**
     * A tap on a widget's list opens its note, or the editor for a new note when none is bound.
     */
    public void handleItemClick(Intent intent) {
        // With cached state the view action gets the note id from getPosition and the encryption
        // flag from getVisible, as loadNoteInfo stored them; without it the add action carries the
        // widget id. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
        // context.
        int widgetId = intent.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        ParagraphState info = getNoteInfo(widgetId);
        Intent editIntent = new Intent();
        Bundle bundle = new Bundle();
        if (info != null) {
            bundle.putLong("id", info.getPosition());
            bundle.putBoolean("isEncrypted", info.getVisible());
            editIntent.putExtras(bundle);
            editIntent.putExtra("operation", 8);
            editIntent.putExtra("come_from", "noteswidget");
            editIntent.setAction(EditorActions.actionView);
        } else {
            bundle.putBoolean("isFromExhibition", true);
            bundle.putInt("widgetId", widgetId);
            editIntent.putExtras(bundle);
            editIntent.setAction(EditorActions.actionAdd);
        }
        editIntent.setClassName("com.android.notes", "com.android.notes.EditWidget");
        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(editIntent);
    }

    /**
     * Ticks or unticks a checklist row of the widget's note as shown on the widget.
     */
    public void setItemChecked(int noteId, int widgetId, int position, boolean isChecked, int parent, int type) {
        ParagraphState info = getNoteInfo(widgetId);
        // Positions index the whole row list, title row included. Example: a title and two lines
        // give three rows, so position 3 is ignored.
        if (info == null || position < 0 || position >= info.getParagraphs().size()) {
            return;
        }
        info.getParagraphs().get(position).setHighlighted(isChecked);
        // Only the cached state is marked; nothing here writes the tick back to the provider.
        info.setChanged(true);
    }

    /**
     * @return the id of the most recently changed visible note, -1 if there is none
     */
    public int getLatestModifiedNoteId() {
        Cursor cursor = null;
        try {
            // Only the first row is read, so the newest curtimemillis among rows with dirty and
            // has_passwd below 2 wins; any exception is logged and yields -1.
            cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[]{VivoNotesContract.Note.ID}, "dirty<2 AND has_passwd<2", null,
                    "curtimemillis DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.widgetDebug(TAG, "<getLatestModifiedNoteId> " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Reads the widget's note and builds its display state: title, one row per line of its text
     * without tags (content_no_tag), the alarm row when the note has an alarm, and the date. A deleted note leaves no state.
     */
    private void loadNoteInfo(int widgetId) {
        // getNoteId runs init, so bindings are loaded before the lookup.
        int noteId = getNoteId(widgetId);
        if (noteId == -1) {
            noteInfos.remove(widgetId);
            return;
        }
        Cursor cursor = null;
        try {
            // Column indices 0 to 6 below follow this projection. A row with dirty of 2 or more is
            // not matched and drops the widget's state, like a missing note.
            cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[]{VivoNotesContract.Note.ID, VivoNotesContract.Note.NOTE_TITLE,
                            VivoNotesContract.Note.CONTENT_NO_TAG, VivoNotesContract.Note.IS_ENCRYPTED,
                            VivoNotesContract.Note.HAS_ALARM, VivoNotesContract.Note.ALARM_TIME,
                            VivoNotesContract.Note.CREATETIME},
                    "_id=? AND dirty<2", new String[]{String.valueOf(noteId)}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                noteInfos.remove(widgetId);
                return;
            }
            ParagraphState state = new ParagraphState();
            state.setPosition(cursor.getInt(0));
            String title = cursor.getString(1);
            String content = cursor.getString(2);
            state.setVisible(cursor.getInt(3) == 1);
            long createTime = cursor.getLong(6);
            state.setCreateTime(createTime);
            if (!TextUtils.isEmpty(title)) {
                // The row kinds used here are 6 for the title, 1 for each content line, 7 for the
                // alarm and 8 for the closing date row.
                state.getParagraphs().add(state.new ParagraphItem(6, title));
            }
            if (!TextUtils.isEmpty(content)) {
                // split drops trailing empty strings: "a\n\nb\n" gives rows "a", "" and "b".
                for (String line : content.split("\n")) {
                    state.getParagraphs().add(state.new ParagraphItem(1, line,
                            new SpannableStringBuilder(line), 0, 0));
                }
            }
            long alarmTime = cursor.getLong(5);
            // The alarm row needs both the flag set to 1 and a positive time; the count is 1 for
            // an alarm still ahead and 0 for one already past, with its date in the summary and
            // its time in the footer.
            if (cursor.getInt(4) == 1 && alarmTime > 0) {
                state.setEditable(true);
                state.setUpdatedAt(alarmTime);
                state.setCount(alarmTime > System.currentTimeMillis() ? 1 : 0);
                state.setSummary(DateFormat.getDateFormat(context).format(new Date(alarmTime)));
                state.setFooter(DateFormat.getTimeFormat(context).format(new Date(alarmTime)));
                state.getParagraphs().add(state.new ParagraphItem(7, null));
            }
            // The state's title holds the creation date; the note's own title went into the first
            // row.
            state.setTitle(DateFormat.getDateFormat(context).format(new Date(createTime)));
            state.getParagraphs().add(state.new ParagraphItem(8, null));
            noteInfos.put(widgetId, state);
        } catch (Exception e) {
            Logger.widgetDebug(TAG, "<loadNoteInfo> widgetId: " + widgetId + ", " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
