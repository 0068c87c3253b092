/*
 * Holds one attachment entry that can be passed between components as a Parcelable. setSize and
 * setTime also derive the display strings: the formatted size, the size range, the date-time text,
 * and either the date or a today label. setFileName derives the name sort flag. Until those
 * setters run, the derived fields stay empty. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order.
 */
package com.android.notes.attachment.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.FileSizeFormatter;

public class Attachment implements Parcelable {
    String mimeType;
    String filePath;
    String fileName;
    long size;
    long time;
    /**
     * True when the file name starts with a Latin letter, a digit or a CJK ideograph; only
     * setFileName sets it.
     */
    private boolean nameSortTag;

    /**
     * The display strings below are computed by setSize and setTime and written into the parcel
     * with the raw values, so the receiving side gets them already formatted.
     */
    private String displaySize;
    private String displaySizeRange;
    private String displayDateTimeStr;
    private String displayDateStr;
    private long sortTime;
    private long modifiedTime;

    private Uri uri;

    public Attachment() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both sides together, or every later field is read from the wrong slot.
     */
    public Attachment(Parcel in) {
        mimeType = in.readString();
        filePath = in.readString();
        fileName = in.readString();
        size = in.readLong();
        time = in.readLong();
        nameSortTag = in.readByte() != 0;
        displaySize = in.readString();
        displaySizeRange = in.readString();
        displayDateTimeStr = in.readString();
        displayDateStr = in.readString();
        sortTime = in.readLong();
        modifiedTime = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public String getDisplayDateStr() {
        return displayDateStr;
    }

    public String getDisplayDateTimeStr() {
        return displayDateTimeStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeLong(time);
        dest.writeByte((byte) (nameSortTag ? 1 : 0));
        dest.writeString(displaySize);
        dest.writeString(displaySizeRange);
        dest.writeString(displayDateTimeStr);
        dest.writeString(displayDateStr);
        dest.writeLong(sortTime);
        dest.writeLong(modifiedTime);
        dest.writeParcelable(uri, flags);
    }

    public String getDisplaySize() {
        return displaySize;
    }

    public String getDisplaySizeRange() {
        return displaySizeRange;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSortTime() {
        return sortTime;
    }

    public boolean isNameSortTag() {
        return nameSortTag;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public Uri getUri() {
        return uri;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        // An empty or null name leaves nameSortTag at its previous value.
        if (!TextUtils.isEmpty(this.fileName)) {
            // Only the first UTF-16 char is tested, so a name starting with a character outside
            // the basic plane yields a lone surrogate that matches no pattern and sets the flag to
            // false.
            this.nameSortTag = isNameSortable(this.fileName.substring(0, 1));
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Tests the string against Latin letters, then digits, then the CJK range U+4E00 to U+9FA5;
     * for example "a" and "7" return true while "_" returns false.
     */
    public boolean isNameSortable(String letter) {
        boolean isEnglishNumber = letter.matches("[a-zA-Z]+");
        if (isEnglishNumber) {
            return true;
        }
        boolean isNumber = letter.matches("[0-9]+");
        if (isNumber) {
            return true;
        }
        return letter.matches("[\\u4e00-\\u9fa5]+");
    }

    public void setSize(long size) {
        this.size = size;
        // Both the exact size text and the size-range text are recomputed on every call from the
        // application-wide formatter.
        displaySize = FileSizeFormatter.getInstance(NotesBaseApplication.getInstance()).formatSize(NotesBaseApplication.getInstance(), this.size);
        displaySizeRange = FileSizeFormatter.getInstance(NotesBaseApplication.getInstance()).formatSizeRange(NotesBaseApplication.getInstance(), this.size);
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public void setTime(long time) {
        this.time = time;
        displayDateTimeStr = DateUtils.formatDateTime(NotesBaseApplication.getInstance(), this.time, DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        // A time that falls on today shows a fixed string resource instead of a formatted date;
        // other days get date and year without the time.
        if (DateUtils.isToday(this.time)) {
            displayDateStr = NotesBaseApplication.getInstance().getString(2131757796);
        } else {
            displayDateStr = DateUtils.formatDateTime(NotesBaseApplication.getInstance(), this.time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Omits sortTime, modifiedTime and uri, so two logged entries can look alike while differing
     * in those fields.
     */
    @Override
    public String toString() {
        return "AttachFile{" +
                "mNameSortTag=" + nameSortTag +
                ", mMimeType='" + mimeType + '\'' +
                ", mFilePath='" + filePath + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mSize=" + size +
                ", mTime=" + time +
                ", mDisplaySize='" + displaySize + '\'' +
                ", mDisplaySizeRange='" + displaySizeRange + '\'' +
                ", mDisplayDateTimeStr='" + displayDateTimeStr + '\'' +
                ", mDisplayDateStr='" + displayDateStr + '\'' +
                '}';
    }
}
