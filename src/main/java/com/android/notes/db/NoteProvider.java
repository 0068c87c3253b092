/*
 * Serves note data to content resolver callers: a URI matcher maps each path to an integer code,
 * and the insert, query, update and delete entry points each delegate to an internal method that
 * switches on that code to pick a table and build a where clause. Note inserts and updates first
 * pass their values through a chain of helpers that derive search text, a short preview, folder
 * and sort fields and a normalized new_content. After a write the provider sends change
 * notifications on contract URIs, may broadcast widget updates, can schedule an exact alarm for a
 * newly inserted note and reports usage events. The widgetNoteId field carries a widget note id
 * from one call to the next. applyBatch wraps a batch of these operations in one database
 * transaction.
 */
package com.android.notes.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.appwidget.WidgetPreferences;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.javabean.NoteRef;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StorageManager2;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteProvider extends ContentProvider {
    /**
     * Codes 1 to 21 are the only values the switch statements act on; any other path gives
     * UriMatcher.NO_MATCH and reaches the default branches, which throw IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Widget note id last read from the widget preferences by needsWidgetUpdate. It starts at -1
     * and is kept between calls. The note insert path uses it in a row lookup, and the single-note
     * update compares it with -1000.
     */
    private int widgetNoteId = -1;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.provider.notes", "note", 1);
        uriMatcher.addURI("com.provider.notes", "note/#", 2);
        uriMatcher.addURI("com.provider.notes", "picture", 3);
        uriMatcher.addURI("com.provider.notes", "picture/#", 4);
        uriMatcher.addURI("com.provider.notes", "folder", 5);
        uriMatcher.addURI("com.provider.notes", "folder/#", 6);
        uriMatcher.addURI("com.provider.notes", "record", 7);
        uriMatcher.addURI("com.provider.notes", "record/#", 8);
        // The data paths (9, 10) are matched but no operation serves them: query and update throw
        // for them explicitly, while delete, insert and getType reach their default branches.
        uriMatcher.addURI("com.provider.notes", "data", 9);
        uriMatcher.addURI("com.provider.notes", "data/#", 10);
        uriMatcher.addURI("com.provider.notes", "clear/", 11);
        // Codes 12 and 13 are served only by query, which answers them from computed values rather
        // than a table.
        uriMatcher.addURI("com.provider.notes", "auto_bill_switch_status", 12);
        uriMatcher.addURI("com.provider.notes", "bill_is_migrated", 13);
        uriMatcher.addURI("com.provider.notes", "todo", 14);
        uriMatcher.addURI("com.provider.notes", "todo/#", 15);
        uriMatcher.addURI("com.provider.notes", "resources", 16);
        uriMatcher.addURI("com.provider.notes", "resources/#", 17);
        uriMatcher.addURI("com.provider.notes", "recordguid", 18);
        uriMatcher.addURI("com.provider.notes", "label", 19);
        uriMatcher.addURI("com.provider.notes", "history_note", 20);
        uriMatcher.addURI("com.provider.notes", "history_resources", 21);
    }
    /**
     * Package-visible alias of the same matcher instance.
     */
    static final UriMatcher URI_MATCHER = uriMatcher;

    /**
     * Does no setup; each operation opens the database on demand through the NoteDBHelper
     * singleton.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Resolves the caller package at the binder entry point and hands it to the internal
        // variant.
        return deleteInternal(uri, selection, selectionArgs, getCallingPackageName());
    }

    /**
     * Returns the number of rows removed. Note deletions (1, 2) notify the note contract URI and
     * the own-or-external update URI, folder deletions notify the folder URI even when nothing was
     * removed, and the extra tables notify their own contract URI. Picture, record and clear
     * deletions send no notification. Any positive count marks StaticUtils.isDataUpToDate false.
     */
    int deleteInternal(Uri uri, String selection, String[] selectionArgs, String callingPackage) {
        int count = 0;
        SQLiteDatabase db = NoteDBHelper.getInstance(getContext()).getReadableDatabase();
        int match = uriMatcher.match(uri);
        Logger.verboseIfEnabled("NoteProvider", "--delete-- match=" + match + ", callingPackage=" + getCallingPackageName());
        switch (match) {
            case 1:
                StringBuilder sb = new StringBuilder();
                String pkgName = getCallingPackageName();
                // For cloud-package callers, the matching rows are read before the delete, because
                // they are gone afterwards. This lets the report list each row's _id, has_passwd
                // and dirty. Other callers report an empty list.
                if (StaticUtils.isCloudPackage(pkgName)) {
                    Cursor c = null;
                    try {
                        c = db.query("notestable", new String[]{"_id", "has_passwd", "dirty"}, selection, selectionArgs, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            while (!c.isAfterLast()) {
                                // Each row adds a fragment such as "_id=5, has_passwd=0, dirty=1 "
                                // to the builder.
                                sb.append("_id");
                                sb.append("=");
                                sb.append(c.getInt(c.getColumnIndex("_id")));
                                sb.append(", ");
                                sb.append("has_passwd");
                                sb.append("=");
                                sb.append(c.getLong(c.getColumnIndex("has_passwd")));
                                sb.append(", ");
                                sb.append("dirty");
                                sb.append("=");
                                sb.append(c.getInt(c.getColumnIndex("dirty")));
                                sb.append(" ");
                                c.moveToNext();
                            }
                        }
                    } catch (Exception e) {
                        // A failed read only loses the report detail; the delete below still runs.
                        Logger.errorWithTrace("NoteProvider", "<delete> exception", e);
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                // The caller's selection is passed through unchanged, so a null selection removes
                // every note.
                count = db.delete("notestable", selection, selectionArgs);
                if (count > 0) {
                    // Notifications are sent only when at least one note was removed.
                    notifyNoteChangeForPackage(getContext(), pkgName, null);
                    notifyPackageChange(pkgName);
                }
                // Reported for every caller and every count, zero included, with the raw selection
                // and its joined arguments.
                VcdAssistantUtils.reportError(201, pkgName + ", num=" + count + ", selection=" + selection + ", selectionArgs=" + joinArgs(selectionArgs) + ", " + sb.toString());
                break;
            case 2:
                // Scopes the delete to the id in the path and ANDs any extra selection onto it.
                // note/7 with selection "dirty=1" becomes "_id=7 and dirty=1", while a null or
                // empty selection leaves just "_id=7".
                String noteIdWhere = "_id=" + ContentUris.parseId(uri);
                if (!(selection == null || selection.equals(""))) {
                    noteIdWhere = noteIdWhere + " and " + selection;
                }
                count = db.delete("notestable", noteIdWhere, selectionArgs);
                if (count > 0) {
                    notifyNoteChangeForPackage(getContext(), getCallingPackageName(), null);
                    notifyPackageChange(getCallingPackageName());
                }
                VcdAssistantUtils.reportError(202, getCallingPackageName() + ", " + count + ", selection=" + selection + ", selectionArgs=" + joinArgs(selectionArgs));
                break;
            case 3:
                // Only a picture delete with neither a selection nor arguments, which empties the
                // whole table, broadcasts widget updates. The broadcast is sent before the delete
                // runs.
                if (selection == null && selectionArgs == null) {
                    StaticUtils.sendWidgetUpdateBroadcasts(getContext());
                }
                count = db.delete("notes_picture", selection, selectionArgs);
                break;
            case 4:
                // The number in the picture path is matched against noteid, not _id, so picture/7
                // removes every picture row whose noteid is 7.
                String imgIdWhere = "noteid=" + ContentUris.parseId(uri);
                if (!(selection == null || selection.equals(""))) {
                    imgIdWhere = imgIdWhere + " and " + selection;
                }
                count = db.delete("notes_picture", imgIdWhere, selectionArgs);
                break;
            case 5:
                count = db.delete("notes_folder", selection, selectionArgs);
                // Sent after every folder delete, whatever count it returned.
                notifyFolderChange();
                break;
            case 6:
                String folderIdWhere = "_id=" + ContentUris.parseId(uri);
                if (!(selection == null || selection.equals(""))) {
                    folderIdWhere = folderIdWhere + " and " + selection;
                }
                count = db.delete("notes_folder", folderIdWhere, selectionArgs);
                notifyFolderChange();
                break;
            case 7:
                count = db.delete("notes_record", selection, selectionArgs);
                break;
            case 8:
                // The record item path also keys on noteid, so it removes all records of that note
                // rather than a single record row.
                String recIdWhere = "noteid=" + ContentUris.parseId(uri);
                if (!(selection == null || selection.equals(""))) {
                    recIdWhere = recIdWhere + " and " + selection;
                }
                count = db.delete("notes_record", recIdWhere, selectionArgs);
                break;
            case 11:
                count = db.delete("notes_clear", selection, selectionArgs);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                // The helpers share the match code: only 15 and 17 add an id condition, and all
                // eight codes resolve their table through extraTable.
                count = db.delete(extraTable(match), extraSelection(uri, match, selection), extraArgs(uri, match, selectionArgs));
                notifyExtraChange(match, count);
                break;
            default:
                // Reached by the data paths, the two auto-bill paths and unmatched URIs.
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (count > 0) {
            // The flag is cleared only when rows actually changed, so a zero-row delete leaves it
            // as it was.
            StaticUtils.isDataUpToDate = false;
        }
        return count;
    }

    /**
     * Table of the to-do (14, 15), resource (16, 17), record-by-guid (18), label (19) and
     * history (20, 21) paths.
     */
    private static String extraTable(int match) {
        switch (match) {
            case 19:
                return "notes_label";
            case 20:
                return "history_note";
            case 21:
                return "history_resources";
            case 14:
            case 15:
                return "notes_todo";
            case 16:
            case 17:
                return "resources";
            default:
                // Code 18 and any other value fall through to notes_record; every caller in this
                // class passes only codes 14 to 21.
                return "notes_record";
        }
    }

    private static String extraSelection(Uri uri, int match, String selection) {
        if (match != 15 && match != 17) {
            return selection;
        }
        return DatabaseUtils.concatenateWhere("_id=?", selection);
    }

    private static String[] extraArgs(Uri uri, int match, String[] selectionArgs) {
        if (match != 15 && match != 17) {
            return selectionArgs;
        }
        String[] idArg = {String.valueOf(ContentUris.parseId(uri))};
        return selectionArgs == null ? idArg : DatabaseUtils.appendSelectionArgs(idArg, selectionArgs);
    }

    /**
     * Does nothing unless at least one row changed; insert passes 1 after a successful row insert.
     */
    private void notifyExtraChange(int match, int count) {
        if (count <= 0) {
            return;
        }
        Uri changed;
        if (match == 14 || match == 15) {
            changed = VivoNotesContract.ToDo.CONTENT_URI;
        } else if (match == 16 || match == 17) {
            changed = VivoNotesContract.Resources.CONTENT_URI;
        } else if (match == 19) {
            changed = VivoNotesContract.Label.CONTENT_URI;
        } else if (match == 20) {
            changed = VivoNotesContract.HistoryNote.CONTENT_URI;
        } else if (match == 21) {
            changed = VivoNotesContract.HistoryResources.CONTENT_URI;
        } else {
            // Code 18 lands here with the record table codes, so guid record writes notify the
            // record contract URI.
            changed = VivoNotesContract.Record.CONTENT_URI;
        }
        getContext().getContentResolver().notifyChange(changed, null);
    }

    /**
     * Chooses between two note-update URIs: the internal one when the caller is the app's own
     * package, and the external one for every other caller, a null package name included.
     */
    private void notifyPackageChange(String packageName) {
        Uri uri;
        if ("com.android.notes".equals(packageName)) {
            uri = VivoNotesContract.NOTIFY_NOTE_UPDATE_URI;
        } else {
            uri = VivoNotesContract.NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI;
        }
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private void notifyFolderChange() {
        getContext().getContentResolver().notifyChange(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // Only note, picture and the extra paths have MIME types. Folder, record, data, clear and
        // auto-bill paths throw here, even though other operations accept several of them.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/note";
            case 2:
                return "vnd.android.cursor.item/note";
            case 3:
                return "vnd.android.cursor.dir/picture";
            case 4:
                return "vnd.android.cursor.item/picture";
            case 14:
                return "vnd.android.cursor.dir/todo";
            case 15:
                return "vnd.android.cursor.item/todo";
            case 16:
                return "vnd.android.cursor.dir/resources";
            case 17:
                return "vnd.android.cursor.item/resources";
            case 18:
                return "vnd.android.cursor.dir/record";
            case 19:
                return "vnd.android.cursor.dir/label";
            case 20:
                return "vnd.android.cursor.dir/history_note";
            case 21:
                return "vnd.android.cursor.dir/history_resources";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        return insertInternal(uri, initialValues, getCallingPackageName());
    }

    /**
     * Returns the new row's URI, or null when the insert fails. The URI is normally the request
     * URI plus the row id; code 18 instead answers on the record contract URI. Only paths 1, 3, 5,
     * 7, 11, 14, 16 and 18 to 21 are accepted; item paths and the rest throw.
     */
    Uri insertInternal(Uri uri, ContentValues initialValues, String callingPackage) {
        SQLiteDatabase db = NoteDBHelper.getInstance(getContext()).getReadableDatabase();
        int match = uriMatcher.match(uri);
        Logger.verboseIfEnabled("NoteProvider", "--insert-- match=" + match + ", callingPackage=" + getCallingPackageName());
        boolean isEasyShare = false;
        // The data_from marker is consumed here so it never reaches the write. Its value
        // easy_share suppresses change notifications in the note, picture and record branches and
        // the event reporting for notes.
        if (initialValues.containsKey("data_from")) {
            isEasyShare = initialValues.getAsString("data_from").equals("easy_share");
            initialValues.remove("data_from");
        }
        switch (match) {
            case 1:
                // The order of these helpers matters. content_no_tag and the preview are derived
                // from content before cleanAbandonedTags builds new_content. checkAlarmExpired
                // adjusts state before StaticUtils.fillContentValues produces the values that are
                // written and passed to scheduleAlarm. fillEmptyContent runs last, so it sees the
                // final new_content.
                handleCloudRecycleBin(initialValues);
                fillContentNoTag(initialValues);
                fillEncryptedContent(initialValues);
                updateStickTopTime(initialValues);
                if (!initialValues.containsKey("date")) {
                    // The editor reads every note's date key (yyyyMMddHHmmss); it follows curtimemillis.
                    Long time = initialValues.getAsLong("curtimemillis");
                    // Either source is formatted in the device's default time zone with 24-hour
                    // hours.
                    initialValues.put("date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time != null ? time : System.currentTimeMillis())));
                }
                // Passing true makes a note with neither folder_name nor folderID land in folder
                // 0.
                resolveFolderId(initialValues, true);
                cleanAbandonedTags(initialValues);
                checkAlarmExpired(initialValues);
                ContentValues values = StaticUtils.fillContentValues(initialValues);
                fillEmptyContent(values);
                // SQLiteDatabase.insert returns -1 on failure, which fails the rowId > 0 test and
                // leads to a null result.
                long rowId = db.insert("notestable", "_id", values);
                Logger.debug("NoteProvider", "the insert is " + rowId);
                if (rowId > 0) {
                    if (!isEasyShare) {
                        notifyPackageChange(getCallingPackageName());
                        notifyNoteChangeForPackage(getContext(), getCallingPackageName(), values);
                    }
                    Uri noteUri = ContentUris.withAppendedId(uri, rowId);
                    // The flag scheduleAlarm receives as isInsert is true only for easy-share
                    // writes or the cloud package named here. Only then does it add a calendar
                    // event after setting the alarm.
                    scheduleAlarm(values, rowId, isEasyShare || TextUtils.equals(getCallingPackageName(), "com.evmerel.cloud"));
                    // The freshness flag and widget handling run only when is_default is present
                    // and not 2.
                    if (values != null && values.containsKey("is_default") && values.getAsInteger("is_default").intValue() != 2) {
                        StaticUtils.isDataUpToDate = false;
                        // Short-circuit evaluation matters here. For easy-share writes
                        // needsWidgetUpdate is not called, so widgetNoteId keeps what an earlier
                        // call left in it. When the new note is not a widget note, or the write is
                        // easy share, a widget update is broadcast only if the remembered widget
                        // note no longer matches a row with dirty<2 and has_passwd<2.
                        if (isEasyShare || !needsWidgetUpdate((int) rowId)) {
                            Logger.verboseIfEnabled("NoteProvider", "mWidgetNoteID=" + widgetNoteId);
                            Cursor cursor = null;
                            try {
                                cursor = db.query("notestable", new String[]{"_id", "new_content"}, "_id=" + widgetNoteId + " AND dirty<2 AND has_passwd<2", null, null, null, NotesUtils.getSortOrderClause());
                                if (cursor.moveToFirst()) {
                                    Logger.billDebug("NoteProvider", "ID=" + cursor.getString(cursor.getColumnIndex("_id")) + "NEW_CONTENT=" + cursor.getString(cursor.getColumnIndex("new_content")));
                                } else {
                                    Logger.verboseIfEnabled("NoteProvider", "null == cursor");
                                    StaticUtils.sendWidgetUpdateBroadcasts(getContext());
                                }
                            } catch (Exception ex) {
                                // Errors in this check are printed and swallowed so the insert
                                // still returns its URI.
                                ex.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else {
                            Logger.verboseIfEnabled("NoteProvider", "the insert updateNoteWidget ");
                            StaticUtils.sendWidgetUpdateBroadcasts(getContext());
                        }
                    }
                    if (values != null && !isEasyShare) {
                        // Hands each image marker found in the new note's new_content to
                        // EmptyImageSpanEssentialUtils.supplementPicture.
                        deleteNoteImages(rowId, values.getAsString("new_content"));
                        // Usage is reported only when collectLaunchSource returns a non-empty map,
                        // which needs a non-zero dirty value. For a note inserted with state 1,
                        // alarm_from records where the editor was launched: com.notes.view adds
                        // "1", com.android.mms adds "4", and an unlisted source adds nothing.
                        Map<String, String> eventArgs = collectLaunchSource(values);
                        if (eventArgs != null && !eventArgs.isEmpty()) {
                            if (values.containsKey("state") && values.getAsInteger("state").intValue() == 1) {
                                switch (LaunchFromUtils.notesSource) {
                                    case "com.notes.edit":
                                        eventArgs.put("alarm_from", "2");
                                        break;
                                    case "com.notes.home":
                                        eventArgs.put("alarm_from", "0");
                                        break;
                                    case "com.notes.view":
                                        eventArgs.put("alarm_from", "1");
                                        break;
                                    case "com.android.mms":
                                        eventArgs.put("alarm_from", "4");
                                        break;
                                    case "com.android.incallui":
                                        eventArgs.put("alarm_from", "5");
                                        break;
                                    case "com.widget.fast":
                                        eventArgs.put("alarm_from", "3");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            VivoDataReporter.reportSingleImmediateEvent(getContext().getApplicationContext(), "00004|040", Long.toString(System.currentTimeMillis()), "0", eventArgs);
                        }
                        // The launch source is cleared after every non-easy-share insert, reported
                        // or not, so the next insert does not reuse it unless it is set again.
                        LaunchFromUtils.clearNotesSource();
                        // Counts one synced row; reportSyncResult sends an event only for the two
                        // sync package callers.
                        reportSyncResult(1);
                        return noteUri;
                    }
                    // Easy-share inserts skip notification and reporting but still return the new
                    // URI; only a null values copy falls through to null.
                    if (values != null) {
                        return noteUri;
                    }
                }
                return null;
            case 3:
                // supplementScopedStorage sets scoped_storage on these values before the insert.
                // For the cloud caller it also copies the file between its two storage locations.
                ContentValues pictureValues = supplementScopedStorage(initialValues, true);
                long rowPicId = db.insert("notes_picture", "_id", pictureValues);
                if (rowPicId > 0) {
                    if (!isEasyShare) {
                        notifyNoteChangeForPackage(getContext(), getCallingPackageName(), pictureValues);
                    }
                    Uri imgUri = ContentUris.withAppendedId(uri, rowPicId);
                    StaticUtils.isDataUpToDate = false;
                    // needsWidgetUpdate gets the new picture row id here and refreshes
                    // widgetNoteId as a side effect; it runs only for writes that are not easy
                    // share.
                    if (!isEasyShare && needsWidgetUpdate((int) rowPicId)) {
                        Logger.verboseIfEnabled("NoteProvider", "the insert updateNoteWidget ");
                        StaticUtils.sendWidgetUpdateBroadcasts(getContext());
                    }
                    return imgUri;
                }
                return null;
            case 5:
                long rowFolderId = db.insert("notes_folder", "_id", initialValues);
                Logger.debug("NoteProvider", "the folder insert is " + rowFolderId);
                if (rowFolderId > 0) {
                    Uri folderUri = ContentUris.withAppendedId(uri, rowFolderId);
                    if (!initialValues.containsKey("folder_color")) {
                        // A folder inserted without a color gets one of eight colors chosen by row
                        // id. Row 13 gives 13 % 8 + 1 = 6, so the values run from 1 to 8 and
                        // repeat every eight folders. The color is written by a second update
                        // after the insert.
                        int color = ((int) rowFolderId) % 8 + 1;
                        Logger.debug("NoteProvider", "the insert folder need color , " + color);
                        ContentValues colorValues = new ContentValues();
                        colorValues.put("folder_color", Integer.valueOf(color));
                        db.update("notes_folder", colorValues, "_id=" + rowFolderId, null);
                    }
                    // Notified only on success; a failed folder insert returns null without
                    // notifying.
                    notifyFolderChange();
                    return folderUri;
                }
                return null;
            case 7:
                ContentValues recordValues = supplementScopedStorage(initialValues, false);
                long rowRecId = db.insert("notes_record", "_id", recordValues);
                if (rowRecId <= 0) {
                    return null;
                }
                if (!isEasyShare) {
                    notifyNoteChangeForPackage(getContext(), getCallingPackageName(), recordValues);
                }
                return ContentUris.withAppendedId(uri, rowRecId);
            case 11:
                // Clear-table inserts always notify, with no easy-share check.
                long rowClear = db.insert("notes_clear", "_id", initialValues);
                if (rowClear <= 0) {
                    return null;
                }
                notifyNoteChangeForPackage(getContext(), getCallingPackageName(), initialValues);
                return ContentUris.withAppendedId(uri, rowClear);
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
                long extraRowId = db.insert(extraTable(match), "_id", initialValues);
                if (extraRowId <= 0) {
                    return null;
                }
                notifyExtraChange(match, 1);
                // A guid record insert answers with a URI on the record contract path rather than
                // on the guid path.
                return ContentUris.withAppendedId(match == 18 ? VivoNotesContract.Record.CONTENT_URI : uri, extraRowId);
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryInternal(uri, projection, selection, selectionArgs, sortOrder, getCallingPackageName());
    }

    /**
     * Returns a cursor the caller must close. Note paths and the extra paths register a
     * notification URI so observers reload on change; picture, folder, record and clear cursors
     * register none. Codes 12 and 13 return a one-row MatrixCursor built from a stored status or
     * flag, not from the database.
     */
    Cursor queryInternal(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String callingPackage) {
        Cursor c;
        SQLiteDatabase db = NoteDBHelper.getInstance(getContext()).getReadableDatabase();
        int match = uriMatcher.match(uri);
        Logger.verboseIfEnabled("NoteProvider", "--query-- match=" + match + ", callingPackage=" + getCallingPackageName());
        switch (match) {
            case 1:
                c = db.query("notestable", projection, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 2:
                // Same id scoping as delete: note/7 with selection "state=1" queries "_id=7 and
                // state=1".
                String noteIdWhere = "_id=" + ContentUris.parseId(uri);
                if (selection != null && !"".equals(selection)) {
                    noteIdWhere = noteIdWhere + " and " + selection;
                }
                c = db.query("notestable", projection, noteIdWhere, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 3:
                // The picture and record list queries pass null instead of the caller's sortOrder,
                // leaving row order to SQLite.
                c = db.query("notes_picture", projection, selection, selectionArgs, null, null, null);
                break;
            case 4:
                String imgIdWhere = "noteid=" + ContentUris.parseId(uri);
                if (selection != null && !"".equals(selection)) {
                    imgIdWhere = imgIdWhere + " and " + selection;
                }
                c = db.query("notes_picture", projection, imgIdWhere, selectionArgs, null, null, sortOrder);
                break;
            case 5:
                c = db.query("notes_folder", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 6:
            case 9:
            case 10:
                // Item queries for folders are rejected along with the data paths.
                throw new IllegalArgumentException("Unknown URL " + uri);
            case 7:
                c = db.query("notes_record", projection, selection, selectionArgs, null, null, null);
                break;
            case 8:
                String recIdWhere = "noteid=" + ContentUris.parseId(uri);
                if (selection != null && !"".equals(selection)) {
                    recIdWhere = recIdWhere + " and " + selection;
                }
                c = db.query("notes_record", projection, recIdWhere, selectionArgs, null, null, sortOrder);
                break;
            case 11:
                c = db.query("notes_clear", projection, selection, selectionArgs, null, null, null);
                break;
            case 12:
                // The single row holds the switch status as text, so a stored status of 1 is
                // returned as "1".
                long status = AutoBillUtils.loadSwitchStatus(getContext());
                MatrixCursor cursor = new MatrixCursor(new String[]{"status"});
                cursor.addRow(new String[]{String.valueOf(status)});
                return cursor;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                c = db.query(extraTable(match), projection, extraSelection(uri, match, selection), extraArgs(uri, match, selectionArgs), null, null, sortOrder);
                // Guid record cursors watch the record contract URI, which is also what every
                // record-table write through codes 18 notifies, so they reload on any such change.
                c.setNotificationUri(getContext().getContentResolver(), match == 18 ? VivoNotesContract.Record.CONTENT_URI : uri);
                break;
            case 13:
                // Returned as a single is_migrated column holding "1" when bill data has been
                // migrated outside and "0" otherwise.
                int isBillMigrated = BillUtils.isBillMigratedOutside() ? 1 : 0;
                MatrixCursor migratedCursor = new MatrixCursor(new String[]{"is_migrated"});
                migratedCursor.addRow(new String[]{String.valueOf(isBillMigrated)});
                return migratedCursor;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return updateInternal(uri, values, selection, selectionArgs, getCallingPackageName());
    }

    /**
     * Returns the number of rows changed. The list update (1) runs the note preparation chain and
     * applies the caller's selection to every matching note. The item update (2) scopes to the
     * path id and does not run resolveFolderId. Any positive count marks
     * StaticUtils.isDataUpToDate false.
     */
    int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, String callingPackage) {
        int count;
        SQLiteDatabase db = NoteDBHelper.getInstance(getContext()).getReadableDatabase();
        int match = uriMatcher.match(uri);
        Logger.verboseIfEnabled("NoteProvider", "--update-- match=" + match + ", callingPackage=" + getCallingPackageName());
        boolean isEasyShare = false;
        if (values.containsKey("data_from")) {
            isEasyShare = values.getAsString("data_from").equals("easy_share");
            values.remove("data_from");
        }
        ContentValues easyShareValues;
        switch (match) {
            case 1:
                // Unlike insert, updates skip updateStickTopTime, the default date and
                // checkAlarmExpired. Passing false leaves a missing folderID untouched rather than
                // setting it to 0.
                handleCloudRecycleBin(values);
                fillContentNoTag(values);
                fillEncryptedContent(values);
                resolveFolderId(values, false);
                cleanAbandonedTags(values);
                easyShareValues = StaticUtils.fillContentValues(values);
                fillEmptyContent(easyShareValues);
                count = db.update("notestable", easyShareValues, selection, selectionArgs);
                // Reported before the count check, so zero-row updates that set dirty to 2 from
                // other packages are reported too.
                reportDirtySync(easyShareValues, count, 210);
                if (count > 0) {
                    ConcurrentHashMap<Integer, Integer> allWidgetNotesMap = new ConcurrentHashMap<>();
                    allWidgetNotesMap = WidgetPreferences.getInstance(getContext()).loadWidgetNotes();
                    // A successful list update broadcasts to widgets whenever any widget note is
                    // stored, without checking whether a widget note was among the changed rows.
                    if (!isEasyShare && allWidgetNotesMap != null && !allWidgetNotesMap.isEmpty()) {
                        Logger.verboseIfEnabled("NoteProvider", "the update updateNoteWidget ");
                        StaticUtils.sendWidgetUpdateBroadcasts(getContext());
                    }
                    if (!isEasyShare) {
                        notifyNoteChangeForPackage(getContext(), getCallingPackageName(), easyShareValues);
                        notifyPackageChange(getCallingPackageName());
                    }
                }
                break;
            case 2:
                // The id is parsed once and used both for the where clause and for the widget
                // check below.
                long updateNoteId = ContentUris.parseId(uri);
                String updateNoteIdWhere = "_id=" + updateNoteId;
                if (!(selection == null || selection.equals(""))) {
                    updateNoteIdWhere = updateNoteIdWhere + " and " + selection;
                }
                handleCloudRecycleBin(values);
                fillContentNoTag(values);
                fillEncryptedContent(values);
                cleanAbandonedTags(values);
                easyShareValues = StaticUtils.fillContentValues(values);
                fillEmptyContent(easyShareValues);
                count = db.update("notestable", easyShareValues, updateNoteIdWhere, selectionArgs);
                reportDirtySync(easyShareValues, count, 211);
                if (count > 0) {
                    if (!isEasyShare) {
                        notifyNoteChangeForPackage(getContext(), getCallingPackageName(), easyShareValues);
                    }
                    // && binds tighter than ||, so the broadcast happens when a non-easy-share
                    // update touches a widget note, or whenever widgetNoteId is -1000. For
                    // non-easy-share updates, needsWidgetUpdate runs first and refreshes
                    // widgetNoteId before the comparison reads it.
                    if (!isEasyShare && needsWidgetUpdate((int) updateNoteId) || widgetNoteId == -1000) {
                        Logger.verboseIfEnabled("NoteProvider", "the update updateNoteWidget ");
                        StaticUtils.sendWidgetUpdateBroadcasts(getContext());
                    }
                    try {
                        Map<String, String> eventArgs = new HashMap<>();
                        // The creation time serves as the event id. The catch keeps a reporting
                        // error from failing an update that has already been written.
                        if (easyShareValues.containsKey("createtime") && easyShareValues.getAsLong("createtime") > 0L) {
                            eventArgs.put("id", String.valueOf(easyShareValues.get("createtime")));
                            VivoDataReporter.reportSingleImmediateEvent(getContext().getApplicationContext(), "00005|040", Long.toString(System.currentTimeMillis()), "0", eventArgs);
                        }
                    } catch (Exception e) {
                        Logger.error("NoteProvider", "update data collection Exception:" + e.getMessage());
                    }
                    // The widget-launch event is considered only when a widget source is set and
                    // the update sets state to 1. The widget source is then cleared even if
                    // collectLaunchSource gave nothing to report.
                    if (!TextUtils.isEmpty(LaunchFromUtils.widgetSource)) {
                        if (easyShareValues.containsKey("state") && easyShareValues.getAsInteger("state").intValue() == 1) {
                            Map<String, String> eventArgs = collectLaunchSource(easyShareValues);
                            if (eventArgs != null && !eventArgs.isEmpty()) {
                                if (easyShareValues.containsKey("state") && easyShareValues.getAsInteger("state").intValue() == 1) {
                                    // Only the view and edit sources add alarm_from here, as "1"
                                    // and "2".
                                    if ("com.notes.view".equals(LaunchFromUtils.widgetSource)) {
                                        eventArgs.put("alarm_from", "1");
                                    } else if ("com.notes.edit".equals(LaunchFromUtils.widgetSource)) {
                                        eventArgs.put("alarm_from", "2");
                                    }
                                }
                                VivoDataReporter.reportSingleImmediateEvent(getContext().getApplicationContext(), "00004|040", Long.toString(System.currentTimeMillis()), "0", eventArgs);
                            }
                            LaunchFromUtils.clearWidgetSource();
                        }
                    }
                    // Passes the changed row count as the sync result.
                    reportSyncResult(count);
                    if (!isEasyShare) {
                        notifyPackageChange(getCallingPackageName());
                    }
                }
                break;
            case 3:
                count = db.update("notes_picture", values, selection, selectionArgs);
                break;
            case 4:
                // As in delete, the picture and record item paths match on noteid, so one call can
                // change several rows.
                String updateImgIdWhere = "noteid=" + ContentUris.parseId(uri);
                if (!(selection == null || selection.equals(""))) {
                    updateImgIdWhere = updateImgIdWhere + " and " + selection;
                }
                count = db.update("notes_picture", values, updateImgIdWhere, selectionArgs);
                break;
            case 5:
                count = db.update("notes_folder", values, selection, selectionArgs);
                // Like delete, every folder update notifies even when no row matched.
                notifyFolderChange();
                break;
            case 6:
                String updateFolderIdWhere = "_id=" + ContentUris.parseId(uri);
                if (!(selection == null || selection.equals(""))) {
                    updateFolderIdWhere = updateFolderIdWhere + " and " + selection;
                }
                count = db.update("notes_folder", values, updateFolderIdWhere, selectionArgs);
                notifyFolderChange();
                break;
            case 7:
                count = db.update("notes_record", values, selection, selectionArgs);
                break;
            case 8:
                String updateRecIdWhere = "noteid=" + ContentUris.parseId(uri);
                if (!(selection == null || selection.equals(""))) {
                    updateRecIdWhere = updateRecIdWhere + " and " + selection;
                }
                count = db.update("notes_record", values, updateRecIdWhere, selectionArgs);
                break;
            case 9:
            case 10:
                throw new IllegalArgumentException("Unknown URL " + uri);
            case 11:
                count = db.update("notes_clear", values, selection, selectionArgs);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                count = db.update(extraTable(match), values, extraSelection(uri, match, selection), extraArgs(uri, match, selectionArgs));
                notifyExtraChange(match, count);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (count > 0) {
            StaticUtils.isDataUpToDate = false;
        }
        return count;
    }

    private void deleteNoteImages(long noteId, String content) {
        // Scans the content with NoteInfo.IMG_PATTERN. Each match has every __END_OF_PART__ marker
        // stripped before being passed to supplementPicture.
        Matcher m = NoteInfo.IMG_PATTERN.matcher(content);
        EmptyImageSpanEssentialUtils emptyImageSpanEssentialUtils = new EmptyImageSpanEssentialUtils(getContext());
        while (m.find()) {
            emptyImageSpanEssentialUtils.supplementPicture(m.group().replaceAll("__END_OF_PART__", ""));
        }
    }

    private void scheduleAlarm(ContentValues contentValues, long noteId, boolean isInsert) {
        // Schedules only when alarmtime, state and has_alarm are all present, state and has_alarm
        // are both 1, and the alarm is still in the future.
        if (contentValues != null && contentValues.containsKey("alarmtime") && contentValues.containsKey("state") && contentValues.containsKey("has_alarm")) {
            long alarmTime = contentValues.getAsLong("alarmtime");
            int state = contentValues.getAsInteger("state");
            int hasAlarm = contentValues.getAsInteger("has_alarm");
            // The delay is alarmtime minus now and is added back to a second clock reading. An
            // alarm 60000 ms ahead therefore fires about a minute later, at roughly the stored
            // instant.
            long triggerAtMillis = alarmTime - System.currentTimeMillis();
            if (triggerAtMillis > 0 && state == 1 && hasAlarm == 1) {
                Logger.debug("NoteProvider", "set the Alarm");
                AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent("com.android.notes.ALARM_NOTE");
                intent.setPackage("com.android.notes");
                intent.putExtra("alarmTime", alarmTime);
                // Each alarm gets its own request code so earlier pending alarms are not replaced.
                int alarmId = NotesUtils.getIntPrefOrZero(getContext(), "notes_alarm_id") + 1;
                NotesUtils.saveInt(getContext(), "notes_alarm_id", alarmId);
                // RTC_WAKEUP with setExactAndAllowWhileIdle wakes the device even in idle mode.
                // setPackage limits delivery of the broadcast to the app's own package, and the
                // intent carries alarmTime as an extra.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerAtMillis, PendingIntent.getBroadcast(getContext(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                NotesUtils.updateLatestAlarm();
                // Only inserts flagged by the caller get a calendar entry, carrying the note text
                // or its title.
                if (isInsert) {
                    addCalendarEvent(noteId, extractNoteText(contentValues), alarmTime);
                }
            }
        }
    }

    /**
     * Strips list and paragraph markers and image parts from content to get readable text. When
     * content is empty, or holds only markup and whitespace, it falls back to the title, which may
     * itself be null. For example "_TAG_OF_NORMAL_Buy milk__END_OF_CONTENT__" yields "Buy milk".
     */
    private String extractNoteText(ContentValues values) {
        String content = values.getAsString("content");
        String title = values.getAsString("note_title");
        if (TextUtils.isEmpty(content)) {
            return title;
        }
        // Markers are removed first. The lazy, case-insensitive image pattern then matches from
        // each __END_OF_PART__IMG_ to the nearest following __END_OF_PART__.
        String formatNote = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(content.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "|__END_OF_CONTENT__|__RECORD__", "")).replaceAll("");
        if (!TextUtils.isEmpty(formatNote.trim())) {
            return formatNote;
        }
        return title;
    }

    private void addCalendarEvent(long noteID, String content, long alarmTime) {
        // Negative ids and non-positive alarm times are skipped, and nothing happens when
        // WRITE_CALENDAR is not granted, since 0 is PackageManager.PERMISSION_GRANTED.
        if (noteID >= 0 && alarmTime > 0) {
            Context context = getContext();
            if (context.checkSelfPermission("android.permission.WRITE_CALENDAR") == 0) {
                NoteRef noteRef = new NoteRef(1, noteID, content, alarmTime);
                CalendarManager2.getInstance(context).submitChange(noteRef);
            }
        }
    }

    private void handleCloudRecycleBin(ContentValues values) {
        // The recycle-bin flag is consumed here: "true" in any letter case forces has_passwd to 0.
        // The key is removed whatever its value, so it does not reach the database write.
        if (values != null && values.containsKey("is_from_bbkcloud_recyclebin")) {
            String key = "is_from_bbkcloud_recyclebin";
            String fromCloudRecycleBin = values.getAsString(key);
            Logger.debug("NoteProvider", "FROM_CLOUD_RECYCLE_BIN :" + fromCloudRecycleBin + " HAS_PASSWD:" + values.get("has_passwd"));
            if ("true".equalsIgnoreCase(fromCloudRecycleBin)) {
                values.put("has_passwd", Integer.valueOf(0));
            }
            values.remove(key);
        }
    }

    private void fillContentNoTag(ContentValues values) {
        // Builds the plain-text content_no_tag unless the caller supplied one. Markers are
        // removed, image parts dropped and a non-empty title prepended on its own line. Title
        // "List" with content "_TAG_OF_NORMAL_eggs" gives "List\neggs". Nothing is set when
        // content is null or absent.
        if (values != null && !values.containsKey("content_no_tag")) {
            String content = values.getAsString("content");
            String title = values.getAsString("note_title");
            if (content != null) {
                String contentNoTag = content.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "|__END_OF_CONTENT__|__RECORD__", "");
                String contentNoFlag = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(contentNoTag).replaceAll("");
                if (!TextUtils.isEmpty(title)) {
                    contentNoFlag = title + "\n" + contentNoFlag;
                }
                values.put("content_no_tag", contentNoFlag);
            }
        }
    }

    private void fillEncryptedContent(ContentValues values) {
        // Same derivation as fillContentNoTag, but it runs only when content is present and keeps
        // the first 15 chars. Title "Shopping" with content "bread and butter" gives
        // "Shopping\nbread ", which is 15 chars counting the newline.
        if (values != null && !values.containsKey("reachable_encrypted_content") && values.containsKey("content")) {
            String content = values.getAsString("content");
            String title = values.getAsString("note_title");
            if (content != null) {
                String contentNoTag = content.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "|__END_OF_CONTENT__|__RECORD__", "");
                String contentNoFlag = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(contentNoTag).replaceAll("");
                if (!TextUtils.isEmpty(title)) {
                    contentNoFlag = title + "\n" + contentNoFlag;
                }
                if (contentNoFlag.length() > 15) {
                    contentNoFlag = contentNoFlag.substring(0, 15);
                }
                values.put("reachable_encrypted_content", contentNoFlag);
            }
        }
    }

    private void resolveFolderId(ContentValues values, boolean isInsert) {
        // Turns a caller's folder_name into a folderID. An existing folder's id is used; otherwise
        // a folder is created with that name and the current time. folder_name is removed in both
        // cases, while a failure is logged and leaves it in place. Without folder_name, an insert
        // lacking folderID gets 0, and an update leaves folderID untouched.
        String idColumn = "_id";
        if (values != null) {
            if (values.containsKey("folder_name")) {
                Cursor c = null;
                Logger.debug("NoteProvider", "EasyShare or Cloud is updating notes");
                try {
                    SQLiteDatabase queryDb = NoteDBHelper.getInstance(getContext()).getReadableDatabase();
                    String gpName = values.getAsString("folder_name");
                    c = queryDb.query("notes_folder", new String[]{idColumn}, "folder_name = ?", new String[]{gpName}, null, null, null);
                    if (c == null || !c.moveToFirst()) {
                        ContentValues folderValues = new ContentValues();
                        folderValues.put("folder_name", gpName);
                        folderValues.put("create_time", Long.valueOf(System.currentTimeMillis()));
                        Logger.debug("NoteProvider", "<updateFolder> rowID: " + queryDb.insert("notes_folder", idColumn, folderValues));
                        if (c != null) {
                            c.close();
                        }
                        // The new folder's id is taken as the largest _id in the table, not from
                        // insert's return value. If that query finds no row, folderID falls back
                        // to 0.
                        c = queryDb.query("notes_folder", new String[]{idColumn}, null, null, null, null, "_id DESC");
                        if (c == null || !c.moveToFirst()) {
                            values.put("folderID", Integer.valueOf(0));
                        } else {
                            values.put("folderID", Integer.valueOf(c.getInt(c.getColumnIndex(idColumn))));
                        }
                        values.remove("folder_name");
                    } else {
                        values.put("folderID", Integer.valueOf(c.getInt(c.getColumnIndex(idColumn))));
                        values.remove("folder_name");
                    }
                } catch (Exception ex) {
                    Logger.debug("NoteProvider", "-------updateFolder FAILED---------");
                    ex.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else if (!values.containsKey("folderID") && isInsert) {
                values.put("folderID", Integer.valueOf(0));
            }
        }
    }

    private void cleanAbandonedTags(ContentValues values) {
        // Derives new_content from the legacy content only when new_content is null or empty and
        // content is non-null; otherwise it returns with the values unchanged. Content without
        // __END_OF_CONTENT__ is copied as is.
        String content = values.getAsString("content");
        String newContent = values.getAsString("new_content");
        if (!((newContent == null || "".equals(newContent)) && content != null)) {
            return;
        }
        Logger.billDebug("NoteProvider", "-------cleanAbandonedTags---------:" + content + "  contains END_OF_CONTENT:" + content.contains("__END_OF_CONTENT__"));
        if (content.contains("__END_OF_CONTENT__")) {
            // The combined end-of-content plus part marker is replaced before lone end markers are
            // removed. The other order would strip the end marker first and lose the newline
            // before each part.
            content = content.replace("__END_OF_CONTENT____END_OF_PART__", "\n__END_OF_PART__").replace("__END_OF_CONTENT__", "");
            if (content.startsWith("_TAG_OF_NORMAL_")) {
                content = content.substring("_TAG_OF_NORMAL_".length(), content.length());
            }
            // For "_TAG_OF_NORMAL_abc__END_OF_CONTENT___TAG_OF_NORMAL_def__END_OF_CONTENT__", the
            // end markers go, the leading tag is cut and the inner tag becomes a newline, giving
            // "abc\ndef".
            content = content.replace("_TAG_OF_NORMAL_", "\n");
            if (!TextUtils.isEmpty(content)) {
                // The first character is kept apart so a bullet or circle that opens the text gets
                // no leading newline, while every later one starts a new line.
                content = content.substring(0, 1) + content.substring(1, content.length()).replace(NoteInfo.BULLET_CHAR, "\n" + NoteInfo.BULLET_CHAR);
                content = content.substring(0, 1) + content.substring(1, content.length()).replace(NoteInfo.CIRCLE_CHAR, "\n" + NoteInfo.CIRCLE_CHAR);
            }
        }
        values.put("new_content", content);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        Logger.debug("NoteProvider", "---applyBatch---");
        SQLiteDatabase db = NoteDBHelper.getInstance(getContext()).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            if (operations != null && operations.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(getCallingPackageName());
                sb.append(", size=");
                sb.append(operations.size());
                sb.append("\n");
                sb.append(operations.get(0));
                Logger.debug("NoteProvider", "applyBatch, operations:" + sb.toString());
                VcdAssistantUtils.reportError(220, sb.toString());
            }
            return result;
        } finally {
            db.endTransaction();
        }
    }

    private void updateStickTopTime(ContentValues contentValues) {
        // Fills the pinning sort key on insert. Without is_stick_top the note is unpinned and
        // time_for_top_sort copies curtimemillis, which is null when that key is absent. With
        // is_stick_top but no time_for_top_sort, a pinned note gets curtimemillis (or the current
        // time) plus a fixed offset, for example 1000 becoming 3153600001000. An unpinned note
        // gets curtimemillis. A supplied time_for_top_sort is kept.
        if (contentValues != null) {
            if (!contentValues.containsKey("is_stick_top")) {
                Logger.debug("NoteProvider", "---updateIsStickTop---not contains IS_STICK_TOP");
                contentValues.put("is_stick_top", Integer.valueOf(0));
                contentValues.put("time_for_top_sort", contentValues.getAsLong("curtimemillis"));
            } else if (contentValues.containsKey("is_stick_top") && !contentValues.containsKey("time_for_top_sort")) {
                Logger.debug("NoteProvider", "---updateIsStickTop---not contains TIME_FOR_TOP_SORT, IS_STICK_TOP=" + contentValues.getAsInteger("is_stick_top"));
                if (1 == contentValues.getAsInteger("is_stick_top").intValue()) {
                    // Stick-top notes sort ahead of all others.
                    contentValues.put("time_for_top_sort", Long.valueOf((contentValues.getAsLong("curtimemillis") != null ? contentValues.getAsLong("curtimemillis").longValue() : System.currentTimeMillis()) + 3153600000000L));
                } else {
                    contentValues.put("time_for_top_sort", contentValues.getAsLong("curtimemillis"));
                }
            }
        }
    }

    private void checkAlarmExpired(ContentValues values) {
        // An inserted note whose alarmtime is already past while state is 1 is stored with state
        // 0, so scheduleAlarm's state test rejects it, and the latest alarm is refreshed. Notes
        // lacking alarmtime or state are left alone.
        if (values != null && values.containsKey("alarmtime") && values.getAsLong("alarmtime") < System.currentTimeMillis() && values.containsKey("state") && values.getAsInteger("state").intValue() == 1) {
            Logger.debug("NoteProvider", "---insert note alarm is expired, change state to 0---");
            values.put("state", Integer.valueOf(0));
            NotesUtils.updateLatestAlarm();
        }
    }

    /**
     * Loads the stored widget notes and reports whether the id is among the map's values;
     * ConcurrentHashMap.contains tests values, not keys. The loop leaves widgetNoteId at the last
     * value iterated, in the map's iteration order, and an empty map leaves it unchanged. When the
     * id is not found, a launcher widget update is still sent before returning false.
     */
    private boolean needsWidgetUpdate(int insertNote) {
        ConcurrentHashMap<Integer, Integer> allWidgetNotesMap = new ConcurrentHashMap<>();
        allWidgetNotesMap = WidgetPreferences.getInstance(getContext()).loadWidgetNotes();
        Logger.verboseIfEnabled("NoteProvider", "--getNotesIdListAboutWidget-- : targetNoteId=" + insertNote);
        for (Integer extraNoteId : allWidgetNotesMap.values()) {
            this.widgetNoteId = extraNoteId.intValue();
        }
        if (allWidgetNotesMap.contains(Integer.valueOf(insertNote))) {
            Logger.debug("NoteProvider", "--Need update widget right now!--");
            return true;
        }
        StaticUtils.sendLauncherWidgetUpdate(getContext());
        Logger.debug("NoteProvider", "--No need update widget!--");
        return false;
    }

    /**
     * Sends a delayed event with the result and the current time only for the two sync package
     * callers named here; any other caller, the app included, reports nothing.
     */
    private void reportSyncResult(int syncResult) {
        String packageName = getCallingPackageName();
        Map<String, String> eventArgs = new HashMap<>();
        eventArgs.put("result", Integer.toString(syncResult));
        eventArgs.put("syn_time", String.valueOf(System.currentTimeMillis()));
        if ("com.evmerel.cloud".equals(packageName)) {
            VivoDataReporter.reportSingleDelayEvent(getContext().getApplicationContext(), "00009|040", Long.toString(System.currentTimeMillis()), "0", eventArgs);
        } else if ("com.vivo.easyshare".equals(packageName)) {
            VivoDataReporter.reportSingleDelayEvent(getContext().getApplicationContext(), "00010|040", Long.toString(System.currentTimeMillis()), "0", eventArgs);
        }
    }

    private void fillEmptyContent(ContentValues values) {
        // When both keys are present and new_content is null or empty, content is replaced by a
        // fixed placeholder: a single normal-tagged space between end markers. It runs after
        // cleanAbandonedTags, on the final new_content.
        if (values != null && values.containsKey("content") && values.containsKey("new_content") && TextUtils.isEmpty(values.getAsString("new_content"))) {
            values.put("content", "__END_OF_CONTENT___TAG_OF_NORMAL_ __END_OF_CONTENT__");
        }
    }

    private void reportDirtySync(ContentValues contentValues, int num, int event) {
        // Reports the count for writes that set dirty to 2 from any package other than the app
        // itself, a null package name included.
        if (contentValues != null && contentValues.containsKey("dirty") && contentValues.getAsInteger("dirty").intValue() == 2 && !"com.android.notes".equals(getCallingPackageName())) {
            VcdAssistantUtils.reportError(event, getCallingPackageName() + ", " + num);
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise each argument is followed by a space, so
     * ["3", "a"] gives "3 a ".
     */
    private String joinArgs(String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String arg : selectionArgs) {
            builder.append(arg);
            builder.append(" ");
        }
        return builder.toString();
    }

    private void notifyNoteChangeForPackage(Context context, String packageName, ContentValues contentValues) {
        Logger.debug("NoteProvider", "notifyChangeWithSpecificUri packageName:" + packageName);
        // Notifies the note contract URI without a network sync request, except for writes whose
        // new_content equals DAILY_ALARM_NOTE_CONTENT; null values always notify. packageName
        // appears only in the log line.
        if (contentValues == null || !contentValues.containsKey("new_content") || !TextUtils.equals(contentValues.getAsString("new_content"), "DAILY_ALARM_NOTE_CONTENT")) {
            context.getContentResolver().notifyChange(VivoNotesContract.Note.CONTENT_URI, null, false);
        }
    }

    /**
     * Returns an empty map when values is null, lacks dirty or has dirty 0, and callers then
     * report nothing. Otherwise the map holds id from StaticUtils.lastTime and e_from coded from
     * LaunchFromUtils.notesSource: both widget sources give "5", and any unlisted source gives
     * "0". A switch on a null string throws, and the catch turns that or any other error into a
     * null result.
     */
    private Map<String, String> collectLaunchSource(ContentValues values) {
        try {
            Map<String, String> eventArgs = new HashMap<>();
            if (!(values == null || !values.containsKey("dirty") || values.getAsInteger("dirty").intValue() == 0)) {
                eventArgs.put("id", String.valueOf(StaticUtils.lastTime));
                Logger.debug("NoteProvider", "--insert()--: whereComeFromNotes = " + LaunchFromUtils.notesSource);
                switch (LaunchFromUtils.notesSource) {
                    case "com.vivo.vtouch":
                        eventArgs.put("e_from", "1");
                        break;
                    case "com.vivo.scanner":
                        eventArgs.put("e_from", "2");
                        break;
                    case "com.vivo.floatingball":
                        eventArgs.put("e_from", "4");
                        break;
                    case "com.widget.exhibition":
                        eventArgs.put("e_from", "5");
                        break;
                    case "com.widget.fast":
                        eventArgs.put("e_from", "5");
                        break;
                    case "com.notes.home":
                        eventArgs.put("e_from", "6");
                        break;
                    case "com.notes.view":
                        eventArgs.put("e_from", "7");
                        break;
                    case "com.notes.edit":
                        eventArgs.put("e_from", "7");
                        break;
                    case "com.vivo.aivoice":
                        eventArgs.put("e_from", "8");
                        break;
                    case "com.android.mms":
                        eventArgs.put("e_from", "9");
                        break;
                    case "com.android.incallui":
                        eventArgs.put("e_from", "10");
                        break;
                    default:
                        eventArgs.put("e_from", "0");
                        break;
                }
            }
            return eventArgs;
        } catch (Exception e) {
            Logger.error("NoteProvider", "collectLaunchSource FAILED!" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps getCallingPackage so a failure is logged and yields null. The literal comparisons in
     * this class put the literal first or use TextUtils.equals, so a null name counts as an
     * external caller.
     */
    String getCallingPackageName() {
        try {
            return getCallingPackage();
        } catch (Exception e) {
            Logger.error("NoteProvider", "getCallingPackageNoException error:" + e);
            return null;
        }
    }

    /**
     * Writes scoped_storage into the values, starting from the caller's value or 0, which
     * judgeAndCopyFile may replace, and returns the same object. When scoped storage is in use and
     * marked transferred but the result is not 1, the transferred flag is cleared. The exception
     * is a picture whose name contains "_tuya": it clears the flag only if its file exists at the
     * getSpecPicFilePath(false) location but not at the getSpecPicFilePath(true) one.
     */
    private ContentValues supplementScopedStorage(ContentValues values, boolean isPic) {
        NotesApplication mNotesApplication = NotesApplication.getInstance();
        int result = 0;
        if (values.containsKey("scoped_storage")) {
            result = values.getAsInteger("scoped_storage").intValue();
        }
        result = judgeAndCopyFile(values, isPic, result);
        values.put("scoped_storage", Integer.valueOf(result));
        if (ScopedStorageUtils.isUseScopedStorage(mNotesApplication) && ScopedStorageUtils.isStorageTransferFinish(mNotesApplication) && result != 1) {
            String tuyaPicSuffixPath;
            if (isPic) {
                String picName = values.getAsString("picture");
                if (!TextUtils.isEmpty(picName) && picName.contains("_tuya")) {
                    StorageManager2 mStorageManager = StorageManager2.getInstance(NotesApplication.getInstance());
                    tuyaPicSuffixPath = mStorageManager.getSpecPicFilePath(false) + "/" + picName;
                    String bakTuyaPicSuffixPath = mStorageManager.getSpecPicFilePath(true) + "/" + picName;
                    if (ScopedStorageUtils.fileExists(tuyaPicSuffixPath) && !ScopedStorageUtils.fileExists(bakTuyaPicSuffixPath)) {
                        Logger.debug("NoteProvider", "<supplementScopedStorage> tuyaPic is not transfer, set finish false.");
                        ScopedStorageUtils.setStorageTransferFinish(mNotesApplication, false);
                    }
                } else {
                    Logger.debug("NoteProvider", "<supplementScopedStorage> pic is not transfer, set finish false.");
                    ScopedStorageUtils.setStorageTransferFinish(mNotesApplication, false);
                }
            } else {
                Logger.debug("NoteProvider", "<supplementScopedStorage> rec is not transfer, set finish false.");
                ScopedStorageUtils.setStorageTransferFinish(mNotesApplication, false);
            }
        }
        return values;
    }

    /**
     * For other callers, or without scoped storage, returns the incoming result unchanged. For the
     * cloud package it checks the file at the false and true storage locations and copies
     * whichever one exists to the other. The result is 1 when both exist or the copy succeeds, and
     * 0 when a copy fails or neither file exists. Record names first pass through
     * ScopedStorageUtils.appendDefaultSuffix.
     */
    private int judgeAndCopyFile(ContentValues values, boolean isPic, int result) {
        int i = 1;
        if (!"com.evmerel.cloud".equals(getCallingPackageName()) || !ScopedStorageUtils.isUseScopedStorage(NotesApplication.getInstance())) {
            return result;
        }
        String suffixFilePath;
        String backupFilePath;
        StorageManager2 mStorageManager = StorageManager2.getInstance(NotesApplication.getInstance());
        String fileName;
        if (isPic) {
            fileName = values.getAsString("picture");
            suffixFilePath = mStorageManager.getSpecPicFilePath(false) + "/" + fileName;
            backupFilePath = mStorageManager.getSpecPicFilePath(true) + "/" + fileName;
        } else {
            fileName = ScopedStorageUtils.appendDefaultSuffix(values.getAsString("recordname"));
            suffixFilePath = mStorageManager.getSpecRecFilePath(false) + "/" + fileName;
            backupFilePath = mStorageManager.getSpecRecFilePath(true) + "/" + fileName;
        }
        // For example, a picture present only at the false location is copied to the true
        // location, and a successful copy makes the result 1.
        if (ScopedStorageUtils.fileExists(suffixFilePath) && ScopedStorageUtils.fileExists(backupFilePath)) {
            Logger.debug("NoteProvider", "<judgeAndCopyFileForCloud> dev 1----- ");
        } else if (ScopedStorageUtils.fileExists(suffixFilePath)) {
            Logger.debug("NoteProvider", "<judgeAndCopyFileForCloud> dev 2----- ");
            if (!mStorageManager.copyFile(suffixFilePath, backupFilePath)) {
                i = 0;
            }
        } else if (ScopedStorageUtils.fileExists(backupFilePath)) {
            Logger.debug("NoteProvider", "<judgeAndCopyFileForCloud> dev 2----- ");
            if (!mStorageManager.copyFile(backupFilePath, suffixFilePath)) {
                i = 0;
            }
        } else {
            Logger.debug("NoteProvider", "<judgeAndCopyPicForCloud> cloud pic is not exist! picName: " + fileName);
            i = 0;
        }
        return i;
    }
}
