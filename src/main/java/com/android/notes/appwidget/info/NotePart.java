/*
 * Holds one displayable piece of a note for the home-screen widget: an int type code plus payload
 * objects, of which NoteWidget fills only the one matching the code it sets. The nested payload
 * types carry text with a list style, a media path, a check item, template span data, DVD values
 * or a record summary. TemplateData and DvdData parse their own JSON strings in their
 * constructors. Shorthand stands apart: it round-trips a timestamped entry with text and a photo
 * through JSON and through a Parcel, each of which keeps a fixed field order.
 */
package com.android.notes.appwidget.info;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.LogUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备忘录实体类，是备忘录界面桌面部件的组成部分
 */
public class NotePart {
    /**
     * NoteWidget pairs each code with a payload: 1 with text, 2 with checkBox, 4 with an image
     * path in media, 7 with template, 8 with dvd, 11 with a video path in media, 14 with record,
     * 15 with bottom-bar text; 16 and 99 carry no payload, and unfilled payload fields stay null.
     */
    public int type;
    public TextData text;
    public MediaData media;
    public DvdData dvd;
    public CheckData checkBox;
    public TemplateData template;
    public RecordData record;

    public static class Shorthand implements Parcelable {
        public long createTime;
        public long modifyTime;

        public String text;
        public String photo;
        public Uri photoUri;

        public Shorthand() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, so both methods must change
         * together.
         */
        protected Shorthand(Parcel in) {
            createTime = in.readLong();
            modifyTime = in.readLong();

            text = in.readString();
            photo = in.readString();
            photoUri = in.readParcelable(Uri.class.getClassLoader());
        }

        public static final Creator<Shorthand> CREATOR = new Creator<Shorthand>() {
            @Override
            public Shorthand createFromParcel(Parcel in) {
                return new Shorthand(in);
            }

            @Override
            public Shorthand[] newArray(int size) {
                return new Shorthand[size];
            }
        };

        /**
         * Missing timestamps default to the current time and missing strings to the empty string.
         * photoUri is always parsed, so a missing key yields a Uri of the empty string rather than
         * null. On any exception the error is logged and the partly filled object is still
         * returned.
         */
        public static Shorthand fromJson(JSONObject json) {
            Shorthand shorthand = new Shorthand();
            try {
                shorthand.createTime = json.optLong("createAt", System.currentTimeMillis());
                shorthand.modifyTime = json.optLong("modifyAt", System.currentTimeMillis());

                shorthand.text = json.optString("text", "");
                shorthand.photo = json.optString("photo", "");
                shorthand.photoUri = Uri.parse(json.optString("photoUri", ""));
            } catch (Exception e) {
                LogUtils2.logException("Shorthand", " <jsonToObject> Error: ", e);
            }
            return shorthand;
        }

        /**
         * Writes the same "createAt"/"modifyAt" keys that fromJson reads, not the field names; on
         * JSONException it logs and returns the object holding whatever keys were put before the
         * failure.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("createAt", createTime);
                json.put("modifyAt", modifyTime);

                json.put("text", text);
                json.put("photo", photo);
                json.put("photoUri", photoUri);
            } catch (JSONException ex) {
                LogUtils2.logException("Shorthand", " toJsonStringError ", ex);
            }
            return json;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(createTime);
            dest.writeLong(modifyTime);

            dest.writeString(text);
            dest.writeString(photo);
            dest.writeParcelable(photoUri, flags);
        }

        @Override
        public String toString() {
            return "Shorthand{" +
                    "createAt=" + createTime +
                    ", modifyAt=" + modifyTime +
                    ", text=" + text +
                    ", photo='" + photo + '\'' +
                    '}';
        }
    }

    public static class TemplateData {
        public BaseSpanViewData spanData;

        /**
         * On malformed JSON the error is logged and spanData stays null, so callers must allow for
         * a null spanData.
         */
        public TemplateData(String templateJson) {
            try {
                JSONObject jsonObject = new JSONObject(templateJson);
                spanData = BaseSpanViewData.createInstance(jsonObject);
            } catch (JSONException e) {
                LogUtils2.logError("NotePart", e.getMessage());
            }
        }
    }

    public static class DvdData {
        public int type;
        public int length;
        public int count;

        /**
         * Values come from the short keys "t", "l" and "c"; optInt gives 0 for a missing key, and
         * malformed JSON leaves all three at 0.
         */
        public DvdData(String dvdInfo) {
            try {
                JSONObject jsonObject = new JSONObject(dvdInfo);
                type = jsonObject.optInt("t");
                length = jsonObject.optInt("l");
                count = jsonObject.optInt("c");
            } catch (JSONException e) {
                LogUtils2.logError("NotePart", e.getMessage());
            }
        }
    }

    public static class TextData {
        public CharSequence text;
        public int style;
    }

    public static class MediaData {
        public String path;
        public int mediaType;
        public List items;
    }

    public static class RecordData {
        public int recordNum;
        public int picNum;
        public String digest;
    }

    public static class CheckData {
        public boolean checked;
        public CharSequence text;

        public CheckData(boolean checked, CharSequence text) {
            this.checked = checked;
            this.text = text;
        }
    }
}
