/*
 * Holds the metadata of a video placed in a note span, on top of what BaseSpanViewData keeps:
 * duration, type, file size, pixel width and height, the size it is shown at, an invalid-height
 * flag and a display name. duplicate builds a copy through the copy constructor. toJSON writes the
 * name, file name, duration, type, size, update time, width and height into one JSON object.
 * Animation is fixed off for this span type.
 */
package com.android.notes.video;

import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesVideoSpanData extends BaseSpanViewData {
    private static final String TAG = "NotesVideoSpanData";

    private long mDuration;
    private String mVideoType;
    private long mSize;
    private long mVideoHeight;
    private long mVideoWidth;
    /**
     * Index 0 is the shown width and index 1 the shown height; setVideoShowWH sets both together.
     */
    private float[] mVideoShowWH = new float[2];
    private boolean mIsInvalidHeight;
    private String showName;

    public static final String KEY_SHOW_NAME = "name";
    public static final String KEY_FILE_NAME = "filename";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SIZE = "size";
    public static final String KEY_UPDATETIME = "updatetime";


    public NotesVideoSpanData() {
        this(5);
    }

    public NotesVideoSpanData(int type) {
        super(type);
    }

    /**
     * Copies duration, type, size, width, height, show size and show name on top of what the
     * parent copy constructor copies.
     */
    public NotesVideoSpanData(NotesVideoSpanData data) {
        super(data);
        mDuration = data.mDuration;
        mVideoType = data.mVideoType;
        mSize = data.mSize;
        mVideoHeight = data.mVideoHeight;
        mVideoWidth = data.mVideoWidth;
        // The array is cloned so that setVideoShowWH on the copy leaves the original's shown size
        // unchanged.
        mVideoShowWH = data.mVideoShowWH.clone();
        showName = data.showName;
    }

    @Override
    public NotesVideoSpanData duplicate() {
        return new NotesVideoSpanData(this);
    }

    @Override
    public String filterAllTag() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 2131493019;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public String getVideoType() {
        return mVideoType;
    }

    public void setVideoType(String videoType) {
        this.mVideoType = videoType;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    @Override
    public boolean isAnimEnable() {
        // Always false, and setAnimEnable below ignores its argument, so animation cannot be
        // switched on for a video span.
        return false;
    }

    @Override
    public void setAnimEnable(boolean animEnable) {
    }

    public JSONObject toJSON() {
        // org.json removes a key whose value is put as null, so a null show name or video type is
        // left out of the object rather than written as null.
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_SHOW_NAME, getShowName());
            obj.put(KEY_FILE_NAME, getName());
            obj.put(KEY_DURATION, mDuration);
            obj.put(KEY_TYPE, mVideoType);
            obj.put(KEY_SIZE, mSize);
            obj.put(KEY_UPDATETIME, getUpdateTime());
            obj.put("width", mVideoWidth);
            obj.put("height", mVideoHeight);
        } catch (JSONException e) {
            LogUtils2.logException(TAG, "toJSON", e);
        }

        return obj;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        // Integer.hashCode is the value itself, so the download status is simply added: a parent
        // hash of 100 with status 2 gives 102.
        return hashCode + Integer.valueOf(getDownloadStatus()).hashCode();
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    public void setVideoHeight(long videoHeight) {
        this.mVideoHeight = videoHeight;
    }

    public void setVideoWidth(long videoWidth) {
        this.mVideoWidth = videoWidth;
    }

    public long getVideoHeight() {
        return mVideoHeight;
    }

    public long getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoShowWH(float width, float height) {
        this.mVideoShowWH[0] = width;
        this.mVideoShowWH[1] = height;
    }

    /**
     * Returns the internal array, not a copy, so writes through it change this object's shown
     * size.
     */
    public float[] getVideoShowWH() {
        return mVideoShowWH;
    }

    public boolean isInvalidHeight() {
        return mIsInvalidHeight;
    }

    public void setIsInvalidHeight(boolean mIsInvalidHeight) {
        this.mIsInvalidHeight = mIsInvalidHeight;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
