/*
 * Holds one note in the form the note lists show. It is built from a NoteData, or from a cursor
 * row that NotesQueryTask.cursorToNote turns into one. Construction copies the fields and derives
 * flags from them once: alarm, record, check list, table, picture, recycle and stamp. Display
 * values such as the title, the date, the thumbnail paths and the two preview lines are worked out
 * on first request and cached, and initContent runs once per bean. The sync columns and labels are
 * fetched through the content resolver the first time any of their getters runs, and clone gives a
 * copy with its own builders and label list.
 */
package com.android.notes.notescard;

import android.database.Cursor;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.notes.ContentFilter;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.notestask.NotesEntry;
import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.CursorValueReader;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

import bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NotesCardBean extends BaseBean implements Serializable, Cloneable {
    private static final String TAG = "NotesCardBean";
    /** The note columns in the order NotesQueryTask.cursorToNote reads them by index. */
    private List<String> allSearchableAttachInfo;

    public static final String[] NOTES_PROJECTION = {"_id", "date", "content", "color", "alarmtime", "state",
            "has_passwd", "has_alarm", "has_contact", "has_photo", "curtimemillis", "createtime", "dirty",
            "content_no_tag", "isEncrypted", "folderID", "reachable_encrypted_content", "new_content",
            "font_style_position", "alarm_old_time", "is_default", "is_stick_top", "time_for_top_sort",
            "note_title", "is_stamped"};
    /**
     * Starts as the note's own title when it has one; the getters fill it from the content summary
     * when it is empty. getEncryptedNotesTitle hands this builder to ellipsizeTitle, which
     * shortens it in place. After that call both title fields share one builder holding the
     * shortened text.
     */
    private StringBuilder notesTitle;
    private StringBuilder encryptedNotesTitle;
    private String date;
    private String thumbPath;
    private String stampThumbPath;
    private boolean isStamped;
    private boolean isShowStampIcon;
    private int color;
    private boolean isEncrypted = false;
    private boolean isStickTop = false;
    private boolean isAlarm = false;
    private boolean isRecord = false;
    private boolean isCheck = false;
    private boolean isTable = false;
    private boolean isRecycle;
    private boolean isHiboardSketch;
    private boolean hasPicture;
    /**
     * True only when the content's very first character is a check-list bullet or circle, whereas
     * isCheck looks anywhere in the content.
     */
    private boolean mIsStartWithCheck = false;
    /**
     * The first two non-blank preview lines, filled by initContent; empty strings until it runs.
     */
    private String mFirstContent = "";
    private String mSecondContent = "";

    /**
     * Set by initContent so its work is done once per bean; content changed later through
     * setNotesNewContent does not refresh the preview lines.
     */
    private boolean mIsInitContent = false;
    /**
     * Null until isTitleMultiLines measures the title; the first answer is then kept for the
     * bean's life.
     */
    Boolean mIsTitleMultiLines = null;

    private int mAlarmState;

    private int id;
    private String notesNewContent;
    private String notesOldContent;
    private String notesNoTagContent;
    private String notesReachableContent;
    private int folderId;
    private String editTitle;
    private long alarmTime;
    private long currentTime;
    private long createTime;
    private String style;

    private String mPath;

    // The note's sync columns (guid, xhtml, update times, folder guid, style, digest, importance)
    // and its labels are not in NoteData: they are read from the note's row on first use.
    private boolean mIsSyncColumnsLoaded = false;
    private String noteGuid;
    private String notesXhtmlContent;
    private long noteContentUpdateTime;
    private long attrUpdateTime;
    private long conflictTime;
    private String folderGuid;
    private String styleConfigs;
    private String contentDigest;
    private int importantLevel;
    private int syncProtocolVersion;
    private List<NotesEntry.LabelEntity> labels;
    /**
     * Read from StaticUtils when the bean is created, so a later change there reaches existing
     * beans only through setIsSuperBigFontSize.
     */
    private float isSuperBigFontSize = StaticUtils.listItemSuperFontSize;

    public NotesCardBean(NoteData contentItem) {
        initByNoteData(contentItem);
    }

    /**
     * A note read from a cursor over NOTES_PROJECTION; a sync query's cursor has the same columns.
     */
    public NotesCardBean(Cursor cursor) {
        this(cursor, false);
    }

    public NotesCardBean(Cursor cursor, boolean isSyncCursor) {
        initByCursor(cursor);
    }

    /**
     * An empty card for a subclass that reads its note itself (see initByCursor).
     */
    protected NotesCardBean() {
    }

    /**
     * Called from the cursor constructors, so an override runs before the subclass's own field
     * initializers and constructor body.
     */
    protected void initByCursor(Cursor cursor) {
        initByNoteData(NotesQueryTask.cursorToNote(cursor));
    }

    /**
     * The attachments of the note whose names the search can match.
     */
    public void setAllSearchableAttachInfo(List<String> allSearchableAttachInfo) {
        this.allSearchableAttachInfo = allSearchableAttachInfo;
    }

    private void initByNoteData(NoteData contentItem) {
        notesTitle = new StringBuilder();
        encryptedNotesTitle = new StringBuilder();

        isEncrypted = contentItem.isEncrypted == 1;
        color = contentItem.color;
        id = contentItem.noteId;
        // A note in the recycle bin (has_passwd 2) never counts as stamped, even when is_stamped
        // is 1.
        isStamped = contentItem.isStamped == 1 && contentItem.hasPasswd != 2;
        isShowStampIcon = isStamped;
        notesNewContent = contentItem.newContent;
        notesOldContent = contentItem.oldContent;
        notesNoTagContent = contentItem.contentNoTag;
        notesReachableContent = contentItem.encryptedTitle;
        folderId = contentItem.folderId;
        editTitle = contentItem.editTitle;
        if (!TextUtils.isEmpty(editTitle)) {
            notesTitle.append(editTitle);
        }
        alarmTime = contentItem.alarmTime;
        isStickTop = contentItem.isStickTop == 1;
        // Worked out against the clock at construction: has_alarm other than 1, or an alarm time
        // already past, gives false. The flag does not flip later when the alarm time passes.
        isAlarm = contentItem.hasAlarm == 1 && alarmTime > System.currentTimeMillis();
        // newContent must not be null here, because these contains calls and the startsWith below
        // dereference it.
        isRecord = contentItem.newContent.contains("__RECORD__");
        isCheck = contentItem.newContent.contains(NoteInfo.BULLET_CHAR) || contentItem.newContent.contains(NoteInfo.CIRCLE_CHAR);
        // A table needs both the opening and the closing marker somewhere in the content; one
        // alone gives false.
        isTable = contentItem.newContent.contains(" ⩼") && contentItem.newContent.contains("⩽ ");
        currentTime = contentItem.curTime;
        createTime = contentItem.createTime;
        style = contentItem.style;
        isRecycle = contentItem.hasPasswd == 2;
        // is_default 3 marks a sketch note; isNormalNote leaves these out.
        isHiboardSketch = contentItem.isDefault == 3;

        // A part marker anywhere in the content sets hasPicture; otherwise it keeps its default
        // false.
        if (!TextUtils.isEmpty(notesNewContent) && notesNewContent.contains("__END_OF_PART__")) {
            hasPicture = true;
        }

        mAlarmState = contentItem.state;
        mIsStartWithCheck = contentItem.newContent.startsWith(NoteInfo.BULLET_CHAR) || contentItem.newContent.startsWith(NoteInfo.CIRCLE_CHAR);
    }


    /**
     * Builds mFirstContent and mSecondContent for the list row. Content-filter entries are
     * removed, inline parts are stripped, and the text is split into lines and table pieces. Each
     * piece is cleaned of markers, and the first two that are not blank are kept. When there is
     * neither a title nor a first line, the first line becomes the note's type label.
     */
    public void initContent() {
        if (mIsInitContent) {
            return;
        }
        mIsInitContent = true;
        StringBuilder callStrings = new StringBuilder();
        List<String> callContent = ContentFilter.getInstance(0, null).getFilterList();

        // With no filter entries, calls ends up empty, and replacing the empty pattern with
        // nothing leaves each piece unchanged.
        if (callContent != null && callContent.size() > 0) {
            for (String call : callContent) {
                callStrings.append(Pattern.quote(call.trim())).append("|");
            }
        }

        // Filter entries are quoted and joined as regex alternatives. For example, ["a",
        // "b"] gives "\Qa\E|\Qb\E" once the trailing bar is dropped.
        String calls = callStrings.toString().replaceAll("\\|$", "");
        String newContent = PartMarkers.stripParts(notesNewContent);
        // Splits on newlines and on the table's row and cell separators, so each table cell is its
        // own candidate for a preview line.
        String[] separatedStr = newContent.split("\\n|" + TableUtils.rowSeparator + "|" + TableUtils.cellSeparator);
        for (String s : separatedStr) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            s = s.replaceAll(calls, "");
            // Drops the listed marker strings and zero-width spaces, and removes everything from
            // the first part marker to the last one in the piece. For example,
            // "a__END_OF_PART__p.jpg__END_OF_PART__b" becomes "ab".
            s = s.replaceAll("__RECORD__| ⩼|⩽ |__END_OF_PART__.+__END_OF_PART__|_TAG_OF_NORMAL_|RECORD_M4A| ▶|◀ |\u200b", "");
            // Line breaks kept inside a cell show as tabs, so the cell stays on one preview line.
            s = s.replaceAll(String.valueOf(TableUtils.newlineMarker), "\t");
            // Pieces that are only whitespace are skipped, but a kept piece keeps its surrounding
            // spaces.
            if (!TextUtils.isEmpty(s.trim())) {
                if (TextUtils.isEmpty(mFirstContent)) {
                    mFirstContent = s;
                } else if (TextUtils.isEmpty(mSecondContent)) {
                    mSecondContent = s;
                } else {
                    // A third non-blank piece ends the scan, so the rest of the content is never
                    // cleaned.
                    break;
                }
            }
        }

        // 没有标题且没有内容时,显示便签的类型描述
        if (TextUtils.isEmpty(editTitle)) {
            // The type label is used only when the note has no title of its own; a titled note
            // with no body keeps an empty first line.
            if (TextUtils.isEmpty(mFirstContent)) {
                mFirstContent = StaticUtils.getNoteTypeLabel(NotesApplication.getInstance(),
                        newContent, getAlarmTime() > 0);
            }
        }
    }

    public boolean isStartWithCheck() {
        return mIsStartWithCheck;
    }

    public String getFirstContent() {
        return mFirstContent;
    }

    public void setFirstContent(String firstContent) {
        mFirstContent = firstContent;
    }

    public String getSecondContent() {
        return mSecondContent;
    }

    public StringBuilder getEncryptedNotesTitle() {
        // The summary stands in for a missing title, and then ellipsizeTitle cuts it to 15
        // characters plus an ellipsis. An empty result is built again on the next call.
        if (TextUtils.isEmpty(encryptedNotesTitle)) {
            if (TextUtils.isEmpty(notesTitle)) {
                notesTitle = StaticUtils.buildNoteSummary(NotesApplication.getInstance(), notesNewContent, getAlarmTime() > 0);
            }
            encryptedNotesTitle = NotesCardImageUtils.ellipsizeTitle(notesTitle);
        }
        return encryptedNotesTitle;
    }

    public void setEncryptedNotesTitle(StringBuilder encryptedNotesTitle) {
        this.encryptedNotesTitle = encryptedNotesTitle;
    }

    public boolean hasPicture() {
        return hasPicture;
    }

    public float getIsSuperBigFontSize() {
        return isSuperBigFontSize;
    }

    public void setIsSuperBigFontSize(float isSuperBigFontSize) {
        this.isSuperBigFontSize = isSuperBigFontSize;
    }

    public String getNotesTitle() {
        // The summary built from the content and the alarm state stands in when the note has no
        // title; once built it is kept.
        if (TextUtils.isEmpty(notesTitle)) {
            notesTitle = StaticUtils.buildNoteSummary(NotesApplication.getInstance(), notesNewContent, getAlarmTime() > 0);
        }
        return notesTitle.toString();
    }

    public void setNotesTitle(StringBuilder notesTitle) {
        this.notesTitle = notesTitle;
    }

    public String getDate() {
        if (TextUtils.isEmpty(date)) {
            // List sort order 0 shows the creation time and any other order shows the last-change
            // time. The string is cached, so a sort change shows only after setDate clears it with
            // an empty value.
            if (NotesUtils.getListSortOrder(NotesApplication.getInstance()) == 0) {
                date = StaticUtils.formatDisplayTime(NotesApplication.getInstance(), createTime);
            } else {
                date = StaticUtils.formatDisplayTime(NotesApplication.getInstance(), currentTime);
            }
        }
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumbPath() {
        // Built from the note id and the picture name in the content (see buildThumbPath), then
        // kept until setThumbPath replaces it.
        if (TextUtils.isEmpty(thumbPath)) {
            thumbPath = NotesCardImageUtils.buildThumbPath(id, notesNewContent);
        }
        return thumbPath;
    }

    public String getStampThumbPath() {
        if (TextUtils.isEmpty(stampThumbPath)) {
            // Kept after the first call; no setter clears it.
            stampThumbPath = NotesCardImageUtils.buildStampThumbPath(id, notesNewContent);
        }
        return stampThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean isStamped() {
        return isStamped;
    }

    public void setStamped(boolean stamped) {
        isStamped = stamped;
    }

    public boolean isShowStampIcon() {
        return isShowStampIcon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public boolean isStickTop() {
        return isStickTop;
    }

    public void setStickTop(boolean stickTop) {
        isStickTop = stickTop;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean alarm) {
        isAlarm = alarm;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isTable() {
        return isTable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNotesNewContent() {
        return notesNewContent;
    }

    public void setNotesNewContent(String notesNewContent) {
        this.notesNewContent = notesNewContent;
    }

    public String getNotesOldContent() {
        return notesOldContent;
    }

    public void setNotesOldContent(String notesOldContent) {
        this.notesOldContent = notesOldContent;
    }

    public String getNotesNoTagContent() {
        return notesNoTagContent;
    }

    public void setNotesNoTagContent(String notesNoTagContent) {
        this.notesNoTagContent = notesNoTagContent;
    }

    public String getNotesReachableContent() {
        return notesReachableContent;
    }

    public void setNotesReachableContent(String notesReachableContent) {
        this.notesReachableContent = notesReachableContent;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Reads the columns NoteData does not carry from the note's row, once. A failed query (no
     * row, or a table without the column) leaves the values empty, and they are not read again.
     */
    private void loadSyncColumns() {
        if (mIsSyncColumnsLoaded) {
            return;
        }
        mIsSyncColumnsLoaded = true;
        // Created up front so that getLabels returns an empty list, not null, when the guid is
        // missing or the label query fails.
        labels = new ArrayList<>();
        // Addresses this single note by appending its id to the notes content URI.
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
        String[] projection = {"guid", "xhtml_content", "content_update_time", "attr_update_time",
                "note_conflict_tag", "note_book_guid", "style_configs", "content_digest", "importantLevel", "sync_protocol_version"};
        try (Cursor cursor = NotesApplication.getInstance().getContentResolver()
                .query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                noteGuid = CursorValueReader.getStringValue(cursor, "guid", null);
                notesXhtmlContent = CursorValueReader.getStringValue(cursor, "xhtml_content", null);
                noteContentUpdateTime = CursorValueReader.getLongValue(cursor, "content_update_time", 0L);
                attrUpdateTime = CursorValueReader.getLongValue(cursor, "attr_update_time", 0L);
                conflictTime = CursorValueReader.getLongValue(cursor, "note_conflict_tag", 0L);
                folderGuid = CursorValueReader.getStringValue(cursor, "note_book_guid", null);
                styleConfigs = CursorValueReader.getStringValue(cursor, "style_configs", null);
                contentDigest = CursorValueReader.getStringValue(cursor, "content_digest", null);
                importantLevel = CursorValueReader.getIntValue(cursor, "importantLevel", 0);
                syncProtocolVersion = CursorValueReader.getIntValue(cursor, "sync_protocol_version", 0);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "loadSyncColumns: " + e.getMessage());
        }
        // Labels are matched on the note's guid, so a note without one gets none and the label
        // query is skipped.
        if (TextUtils.isEmpty(noteGuid)) {
            return;
        }
        try (Cursor cursor = NotesApplication.getInstance().getContentResolver().query(
                VivoNotesContract.Label.CONTENT_URI, NotesEntry.LabelEntity.QUERY_COLUMNS,
                "note_guid=?", new String[]{noteGuid}, null)) {
            // The null check sits in the loop condition, so a null cursor simply adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                labels.add(new NotesEntry.LabelEntity(cursor));
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "loadSyncColumns labels: " + e.getMessage());
        }
    }

    public String getNoteGuid() {
        // Each sync getter calls loadSyncColumns first. The first of them runs up to two
        // content-resolver queries on the calling thread; later ones return the cached fields.
        loadSyncColumns();
        return noteGuid;
    }

    public String getNotesXhtmlContent() {
        loadSyncColumns();
        return notesXhtmlContent;
    }

    public long getNoteContentUpdateTime() {
        loadSyncColumns();
        return noteContentUpdateTime;
    }

    public long getAttrUpdateTime() {
        loadSyncColumns();
        return attrUpdateTime;
    }

    public long getConflictTime() {
        loadSyncColumns();
        return conflictTime;
    }

    public String getFolderGuid() {
        loadSyncColumns();
        return folderGuid;
    }

    public int getSyncProtocolVersion() {
        loadSyncColumns();
        return syncProtocolVersion;
    }

    public String getStyleConfigs() {
        loadSyncColumns();
        return styleConfigs;
    }

    public String getContentDigest() {
        loadSyncColumns();
        return contentDigest;
    }

    public int getImportantLevel() {
        loadSyncColumns();
        return importantLevel;
    }

    public List<NotesEntry.LabelEntity> getLabels() {
        loadSyncColumns();
        return labels;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getEditTitle() {
        return editTitle;
    }

    public void setEditTitle(String editTitle) {
        this.editTitle = editTitle;
    }

    public boolean isRecycle() {
        return isRecycle;
    }

    public void setRecycle(boolean recycle) {
        isRecycle = recycle;
    }

    public boolean isHiboardSketch() {
        return isHiboardSketch;
    }

    public String getPath() {
        if (TextUtils.isEmpty(mPath)) {
            FileUtils2 fileUtils = FileUtils2.getInstance(NotesApplication.getInstance());
            mPath = fileUtils.getPicturePath(".vivoNotes") + "/";
            String[] noteContent = null;
            String imgPath = "";

            if (notesNewContent != null) {
                // With limit 3, the picture name is the text between the first two part markers.
                // For "t__END_OF_PART__p.jpg__END_OF_PART__x" the path is the picture directory, a
                // slash and p.jpg. Without a marker the path is just the directory and its slash.
                // The result is cached.
                noteContent = notesNewContent.split("__END_OF_PART__", 3);
                if (noteContent.length > 1) {
                    imgPath = noteContent[1];
                }
            }
            mPath += imgPath;
        }
        return mPath;
    }

    public int getAlarmState() {
        return mAlarmState;
    }

    /**
     * Days left before a note in the recycle bin is removed for good: the bin keeps notes 60 days
     * from curtimemillis, the time they were moved there (the bin's count reads the same window).
     */
    public int getSurplusDays() {
        // Whole days since curtimemillis, rounded down, where 86400000 is the number of
        // milliseconds in a day. Ten and a half days ago gives 10, so 50 days are left; past 60
        // days the result stays 0 instead of going negative.
        long days = (System.currentTimeMillis() - currentTime) / 86400000L;
        return (int) Math.max(0L, 60L - days);
    }

    /**
     * The line a list row shows under the title (after initContent): the first preview line when
     * the note has its own title, else the second (the first already makes the title).
     */
    public String getContentToShowAtList() {
        return TextUtils.isEmpty(editTitle) ? mSecondContent : mFirstContent;
    }

    /**
     * Whether an encrypted note's row may show its whole title. The rows of this version carry no
     * such mark, so the lists show only the title's first character.
     */
    public boolean isSpecific() {
        return false;
    }

    /** The note rows of this version carry no note type, so none is a handwritten note. */
    public boolean isIsHandwrittenNote() {
        return false;
    }

    /** A text note: neither handwritten nor a sketch (is_default 3). */
    public boolean isNormalNote() {
        return !isIsHandwrittenNote() && !isHiboardSketch;
    }

    /** The note rows of this version carry no pocket-note type, so none is one. */
    public boolean isPoketNote() {
        return false;
    }

    public boolean isTitleMultiLines(TextView title, int width) {
        // With a positive width the title is laid out once at that width with the list's line
        // spacing, and more than one line means true. The answer is cached, and later widths are
        // ignored. A width of 0 or less stores false, which also sticks for later calls.
        if (width > 0) {
            if (mIsTitleMultiLines == null) {
                StaticLayout layout = new StaticLayout(title.getText(), title.getPaint(), width,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f,
                        NotesApplication.getInstance().getResources().getDimension(
                                R.dimen.note_list_item_title_line_spacing_extra), false);
                mIsTitleMultiLines = layout.getLineCount() > 1;
            }
        } else {
            mIsTitleMultiLines = false;
        }
        return mIsTitleMultiLines;
    }

    /**
     * A copy whose later changes do not reach this bean; the title builders and the label list
     * are copied, the strings are shared.
     */
    @Override
    public NotesCardBean clone() {
        try {
            // super.clone copies every field as is, including cached strings and the sync-loaded
            // flag; the lines below then replace the shared mutable objects.
            NotesCardBean bean = (NotesCardBean) super.clone();
            bean.notesTitle = notesTitle == null ? null : new StringBuilder(notesTitle);
            bean.encryptedNotesTitle = encryptedNotesTitle == null ? null : new StringBuilder(encryptedNotesTitle);
            bean.labels = labels == null ? null : new ArrayList<>(labels);
            return bean;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the
            // AssertionError only marks that path as unreachable.
            throw new AssertionError(e);
        }
    }

    public void setFolderGuid(String folderGuid) {
        // Loading first matters here: otherwise a later sync getter would run loadSyncColumns and
        // overwrite the value set here with the stored one.
        loadSyncColumns();
        this.folderGuid = folderGuid;
    }

    /** A note the cloud knows: it carries the guid that a sync gives it. */
    public boolean isCloudNote() {
        loadSyncColumns();
        return noteGuid != null && !noteGuid.isEmpty();
    }
}
