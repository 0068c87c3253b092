/*
 * Carries one share payload across a Parcel: text fields, a single image Uri, four Uri lists, a
 * remark and five enabled flags. writeToParcel and the Parcel constructor handle the same fields
 * in the same order, and booleans travel as single bytes. Setters exist for only some fields.
 * remark, extraUris and the video, audio and file flags get their values only from a Parcel, so a
 * bean built with the no-argument constructor keeps them null or false. The list getters return
 * the stored list objects themselves.
 */
package com.android.notes.share;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WidgetShareBean implements Parcelable {
    private String title;
    private String content;
    private String subtitle;
    private Uri imageUri;
    private ArrayList<Uri> imageUris;
    private ArrayList<Uri> audioUris;
    private ArrayList<Uri> fileUris;
    private ArrayList<Uri> extraUris;
    /**
     * All flags default to false. The no-argument constructor leaves them that way, along with
     * null for every reference field.
     */
    private boolean imageEnabled = false;
    private boolean audioEnabled = false;
    private boolean fileEnabled = false;
    private boolean videoEnabled = false;
    private String remark;
    private boolean textEnabled = false;

    /**
     * Reads must follow writeToParcel exactly. Moving or adding a field on one side only shifts
     * every later read, so the flags or remark come back wrong.
     */
    protected WidgetShareBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        subtitle = in.readString();
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        imageUris = in.createTypedArrayList(Uri.CREATOR);
        audioUris = in.createTypedArrayList(Uri.CREATOR);
        fileUris = in.createTypedArrayList(Uri.CREATOR);
        extraUris = in.createTypedArrayList(Uri.CREATOR);
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        imageEnabled = in.readByte() != 0;
        audioEnabled = in.readByte() != 0;
        fileEnabled = in.readByte() != 0;
        videoEnabled = in.readByte() != 0;
        // remark sits between videoEnabled and textEnabled in the stream, so it has to be read at
        // exactly this point.
        remark = in.readString();
        textEnabled = in.readByte() != 0;
    }

    /**
     * Android finds this field by the name CREATOR when unmarshalling; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<WidgetShareBean> CREATOR = new Creator<WidgetShareBean>() {
        @Override
        public WidgetShareBean createFromParcel(Parcel in) {
            return new WidgetShareBean(in);
        }

        @Override
        public WidgetShareBean[] newArray(int size) {
            return new WidgetShareBean[size];
        }
    };

    public void setTextEnabled(boolean enabled) {
        this.textEnabled = enabled;
    }

    public void setImageEnabled(boolean enabled) {
        this.imageEnabled = enabled;
    }

    public ArrayList<Uri> getFileUris() {
        return fileUris;
    }

    public ArrayList<Uri> getImageUris() {
        return imageUris;
    }

    public WidgetShareBean() {
    }

    @Override
    public int describeContents() {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<Uri> getExtraUris() {
        return extraUris;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Uri> getAudioUris() {
        return audioUris;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isTextEnabled() {
        return textEnabled;
    }

    public boolean isImageEnabled() {
        return imageEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isFileEnabled() {
        return fileEnabled;
    }

    public void setFileUris(ArrayList<Uri> fileUris) {
        this.fileUris = fileUris;
    }

    public void setImageUris(ArrayList<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(subtitle);
        // writeParcelable accepts a null imageUri and records it so the constructor reads it back
        // as null.
        dest.writeParcelable(imageUri, flags);
        dest.writeTypedList(imageUris);
        dest.writeTypedList(audioUris);
        dest.writeTypedList(fileUris);
        dest.writeTypedList(extraUris);
        // Flag bytes are written in the same order the constructor reads them: image, audio, file,
        // video, then remark, then text.
        dest.writeByte((byte) (imageEnabled ? 1 : 0));
        dest.writeByte((byte) (audioEnabled ? 1 : 0));
        dest.writeByte((byte) (fileEnabled ? 1 : 0));
        dest.writeByte((byte) (videoEnabled ? 1 : 0));
        dest.writeString(remark);
        dest.writeByte((byte) (textEnabled ? 1 : 0));
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAudioUris(ArrayList<Uri> audioUris) {
        this.audioUris = audioUris;
    }
}
