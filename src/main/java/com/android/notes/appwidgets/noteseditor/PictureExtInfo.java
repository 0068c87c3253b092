/*
 * Holds a list of per-picture records (name, size, times, scroll and drag offsets, guide line
 * style) and turns the whole object into JSON with Gson. Gson reads the private fields by
 * reflection, so the JSON keys are the field names themselves. getPicInfoList creates and stores
 * an empty list when none is set. Callers can therefore add to the returned list and see those
 * additions in toJsonString's output.
 */
package com.android.notes.appwidgets.noteseditor;

import com.google.gson.Gson;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PictureExtInfo {
    /**
     * Static, so Gson leaves it out of the JSON.
     */
    private static final String TAG = "PictureExtInfo";
    private List<PicInfoListBean> picInfoList;

    @Keep
    public static class PicInfoListBean {
        private long createTime;
        private int dragTopDistance;
        private int guideLineStyle;
        private int height;
        private long modifyTime;
        private String picName;
        /**
         * Stays -1 until set, including after Gson deserializes JSON that lacks this key, since
         * the implicit default constructor runs the initializer first.
         */
        private int scrollDistance = -1;
        private int width;

        public long getCreateTime() {
            return this.createTime;
        }

        public int getDragTopDistance() {
            return this.dragTopDistance;
        }

        public int getGuideLineStyle() {
            return this.guideLineStyle;
        }

        public int getHeight() {
            return this.height;
        }

        public long getModifyTime() {
            return this.modifyTime;
        }

        public String getPicName() {
            return this.picName;
        }

        public int getScrollDistance() {
            return this.scrollDistance;
        }

        public int getWidth() {
            return this.width;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDragTopDistance(int dragTopDistance) {
            this.dragTopDistance = dragTopDistance;
        }

        public void setGuideLineStyle(int guideLineStyle) {
            this.guideLineStyle = guideLineStyle;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setPicName(String picName) {
            this.picName = picName;
        }

        public void setScrollDistance(int scrollDistance) {
            this.scrollDistance = scrollDistance;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Never returns null. A missing list is replaced by a new empty one and stored, so later calls
     * return that same instance.
     */
    public List<PicInfoListBean> getPicInfoList() {
        if (this.picInfoList == null) {
            this.picInfoList = new ArrayList();
        }
        return this.picInfoList;
    }

    /**
     * Stores the reference as given. Passing null is allowed, and the next getPicInfoList call
     * swaps in an empty list.
     */
    public void setPicInfoList(List<PicInfoListBean> list) {
        this.picInfoList = list;
    }

    /**
     * Creates a new Gson on each call. With default settings, a null picInfoList is omitted from
     * the output, while an empty one is written as [].
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
