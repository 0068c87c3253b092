/*
 * Carries one note's metadata between Android components as a Parcelable, and also exposes shared
 * regex patterns that find marker blocks in note text, plus a fixed list of column names.
 * writeToParcel writes a subset of the fields in a fixed order. CREATOR hands the parcel to the
 * private constructor, which reads those fields back in that same order. Fields outside that
 * subset, such as folderId, contentXml and the volatile status flags, arrive in the receiver with
 * their declared initial values. A field added to one side of the round trip has to be added at
 * the same position on the other.
 */
package com.android.notes.appwidgets.noteseditor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NoteInfo implements Parcelable {
    /**
     * One-character strings built from the Unicode code points U+25CF (black circle) and U+25CB
     * (white circle).
     */
    public static final String filledCircle = String.valueOf('\u25cf');
    public static final String hollowCircle = String.valueOf('\u25cb');
    /**
     * With Pattern.DOTALL, "." also matches line breaks, and each marked block in these
     * patterns may span several lines.
     */
    public static final Pattern imagePartPattern = Pattern.compile("__END_OF_PART__IMG([^IMG]*?)[^(__END_OF_PART__)]*__END_OF_PART__", Pattern.DOTALL);
    /**
     * Matches a block opened by a space and U+2A3C and closed by U+2A3D and a space. The lazy .*?
     * ends each match at the first closing mark, so two such blocks on one line give two matches
     * rather than one match spanning both.
     */
    public static final Pattern specialBlockPattern = Pattern.compile(" \u2a3c.*?\u2a3d ", Pattern.DOTALL);
    public static final Pattern recordPattern = Pattern.compile("__RECORD__", Pattern.DOTALL);
    public static final Pattern locationPartPattern = Pattern.compile("__END_OF_PART__LOCATION([^LOCATION]*?)[^(__END_OF_PART__)]*__END_OF_PART__", Pattern.DOTALL);
    /**
     * The template, video, audio and doc patterns all put a lazy .*? between their start and end
     * markers. In "#_VIDEO_START a VIDEO_END_# x #_VIDEO_START b VIDEO_END_#", find() therefore
     * returns two separate blocks and leaves " x " outside both.
     */
    public static final Pattern templatePattern = Pattern.compile("#_TEMPLATE_START.*?TEMPLATE_END_#", Pattern.DOTALL);
    public static final Pattern videoPattern = Pattern.compile("#_VIDEO_START.*?VIDEO_END_#", Pattern.DOTALL);
    public static final Pattern undefinedPattern = Pattern.compile("#_UNDEFINE_#", Pattern.DOTALL);
    /**
     * The braces are escaped because { and } are quantifier syntax in Java regex, and the payload
     * between them is matched lazily.
     */
    public static final Pattern dvdPattern = Pattern.compile("#_DVDST\\{.*?\\}DVDEN_#", Pattern.DOTALL);
    public static final Pattern symbolPattern = Pattern.compile("#_SYMST\\{.*?\\}SYMEN_#", Pattern.DOTALL);
    /**
     * Matches only an exact JSON object with the keys f, c and p in that order, each a possibly
     * negative integer, with no spaces. It also consumes one newline right after the end marker.
     * For example, {"f":-1,"c":2,"p":0} matches, while {"c":2,"f":-1,"p":0} does not.
     */
    public static final Pattern wssPattern = Pattern.compile("#_WSSSTART\\{\"f\":-?\\d+,\"c\":-?\\d+,\"p\":-?\\d+\\}WSSEND_#\n?", Pattern.DOTALL);
    public static final Pattern audioPattern = Pattern.compile("#_AUDIO_START.*?AUDIO_END_#", Pattern.DOTALL);
    public static final Pattern docPattern = Pattern.compile("#_DOC_S.*?DOC_E_#", Pattern.DOTALL);
    /**
     * Column names in a fixed order. Any code that pairs these entries with query results by
     * position relies on this order, so inserting a name shifts every later index.
     */
    public static final String[] columnNames = {"_id", "guid", "folderID", "note_book_guid", "isEncrypted", "color", "paper_texture", "paper_margin", "alarmtime", "alarm_old_time", "state", "note_title", "content_digest", "has_alarm", "has_contact", "has_passwd", "has_photo", "dirty", "is_stick_top", "date", "curtimemillis", "createtime", "is_stamped", "is_default", "back_up_first", "picture_mode", "picture_ext_info", "importantLevel", "come_type", "style_configs", "xhtml_content", "new_content", "font_style_position", "content_no_tag", "content_update_time", "attr_update_time", "note_conflict_tag", "sync_protocol_version", "is_ai_note", "alarm_pending_id", "note_data_style"};
    /**
     * Android looks up this public static CREATOR field to rebuild NoteInfo objects, and
     * createFromParcel delegates to the private constructor.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel parcel) {
            return new NoteInfo(parcel);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
    public String bookGuid = "";
    public long curTime;
    public long folderId = 0L;
    private String guid;
    private String title;
    /**
     * Starts as a four-byte array, and the parcel read fills this existing array rather than
     * allocating a new one.
     */
    public byte[] imageData = new byte[4];
    private boolean isLocal = true;
    private JSONObject styleJson = null;
    public String extraInfo;
    public long alarmTime;
    public boolean isStamped;
    public long localId = -1;
    public String contentXml = "";
    public String contentDigest = "";
    private int version = 1;
    private int type = 0;
    /**
     * volatile makes a write to these flags from one thread visible to reads from another thread,
     * without locking.
     */
    private volatile boolean isLoaded = false;
    private volatile boolean isDirty = false;
    private volatile boolean isDeleted = false;
    private volatile boolean isEncrypted = false;
    private boolean isNew = true;
    public int sizeLevel = 3;
    public int paperStyle = 101;
    /**
     * Raw lists that travel through the parcel as string lists; writeStringList treats each
     * element as a String.
     */
    public ArrayList tags = new ArrayList();
    public ArrayList attachments = new ArrayList();
    private int flags;
    @SerializedName("curTuYaName")
    public String curTuYaName;
    @SerializedName("curTuYaEditing")
    public boolean curTuYaEditing;
    public int noteState = 0;
    public int sortIndex = -1;

    public NoteInfo() {
        this.guid = "";
        this.title = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The empty guid and title
     * defaults are overwritten by the parcel values straight after, and readString returns null
     * there if null was written.
     */
    private NoteInfo(Parcel parcel) {
        this.guid = "";
        this.title = "";
        this.curTime = parcel.readLong();
        this.type = parcel.readInt();
        this.guid = parcel.readString();
        this.title = parcel.readString();
        this.alarmTime = parcel.readLong();
        this.bookGuid = parcel.readString();
        this.extraInfo = parcel.readString();
        this.paperStyle = parcel.readInt();
        this.flags = parcel.readInt();
        // readByteArray copies into the existing four-byte imageData array, so the array written
        // by writeToParcel must have the same length for the read to succeed.
        parcel.readByteArray(this.imageData);
        this.isStamped = parcel.readBoolean();
        // The elements go into the lists created by the field initializers, which have already run
        // before this constructor body.
        parcel.readStringList(this.tags);
        parcel.readStringList(this.attachments);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.curTime);
        dest.writeInt(this.type);
        dest.writeString(this.guid);
        dest.writeString(this.title);
        dest.writeLong(this.alarmTime);
        dest.writeString(this.bookGuid);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.paperStyle);
        dest.writeInt(this.flags);
        // A null imageData is replaced by a fresh four-byte array, so the reader gets an array of
        // the length it reads into instead of a null marker.
        byte[] bArr = this.imageData;
        if (bArr == null) {
            bArr = new byte[4];
        }
        dest.writeByteArray(bArr);
        dest.writeBoolean(this.isStamped);
        dest.writeStringList(this.tags);
        dest.writeStringList(this.attachments);
    }
}
