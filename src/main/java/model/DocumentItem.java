package model;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import com.android.notes.utils.AppContextHolder;

import java.util.Locale;
import java.util.Objects;

/**
 * A local document (a MediaStore file): its MediaStore id, which identifies it, its path, title,
 * type (the file extension in lower case, e.g. "pdf"), size, created and modified times, and its
 * flag (1 when it is starred).
 */
public class DocumentItem {
    private final long id;
    private final String path;
    private final String title;
    private final long size;
    private final long createdTime;
    private final long modifiedTime;
    private int flag;

    public DocumentItem(long id, String path, String title, long size, long createdTime,
                        long modifiedTime, int flag) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.size = size;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.flag = flag;
    }

    public long getId() {
        return id;
    }

    /** What identifies the document across reloads (its MediaStore id). */
    public long getIdentity() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /** The file extension in lower case, or "" when the path has none. */
    public String getType() {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public long getSize() {
        return size;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /** 1 when the document is starred. */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCreatedTimeText() {
        return formatTime(createdTime);
    }

    public String getModifiedTimeText() {
        return formatTime(modifiedTime);
    }

    public String getSizeText() {
        return Formatter.formatFileSize(AppContextHolder.getContext(), size);
    }

    private static String formatTime(long time) {
        Context context = AppContextHolder.getContext();
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DocumentItem)) {
            return false;
        }
        DocumentItem other = (DocumentItem) o;
        return id == other.id && size == other.size && createdTime == other.createdTime
                && modifiedTime == other.modifiedTime && flag == other.flag
                && Objects.equals(path, other.path) && Objects.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, path, title, size, createdTime, modifiedTime, flag);
    }
}
