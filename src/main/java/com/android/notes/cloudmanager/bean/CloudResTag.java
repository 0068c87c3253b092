/*
 * Holds two ResourceTag slots, imgRes and noteNameRes, each null until set, plus an isEncrypt flag
 * that starts false. The static RES_TYPE constants give integer codes for a ResourceTag's resType,
 * but setResType stores any int without checking it against them.
 */
package com.android.notes.cloudmanager.bean;

public class CloudResTag {
    /**
     * Seven codes, 101 through 107, one per constant with no gaps; being static final, they are
     * not part of any object's state.
     */
    public static final int RES_TYPE_AUDIO = 104;
    public static final int RES_TYPE_DOC = 102;
    public static final int RES_TYPE_HANDWRITTEN = 107;
    public static final int RES_TYPE_IMAGE = 103;
    public static final int RES_TYPE_RECORD = 105;
    public static final int RES_TYPE_TAB = 106;
    public static final int RES_TYPE_VIDEO = 101;
    private ResourceTag imgRes;
    private boolean isEncrypt;
    private ResourceTag noteNameRes;

    /**
     * ResourceTag is a static nested class, so instances exist without an enclosing CloudResTag,
     * and one tag object can be set into both slots.
     */
    public static class ResourceTag {
        private String domainAddr;
        private boolean isMeeting;
        private int resType;
        private String resourceKey;
        private String thumbResUrl;

        public String getDomainAddr() {
            return this.domainAddr;
        }

        public int getResType() {
            return this.resType;
        }

        public String getResourceKey() {
            return this.resourceKey;
        }

        public String getThumbResUrl() {
            return this.thumbResUrl;
        }

        public boolean isMeeting() {
            return this.isMeeting;
        }

        public void setDomainAddr(String domainAddr) {
            this.domainAddr = domainAddr;
        }

        /**
         * The setter and getter use the names setMeeting and isMeeting for the isMeeting field,
         * following the usual boolean bean pattern.
         */
        public void setMeeting(boolean meeting) {
            this.isMeeting = meeting;
        }

        public void setResType(int resType) {
            this.resType = resType;
        }

        public void setResourceKey(String resourceKey) {
            this.resourceKey = resourceKey;
        }

        public void setThumbResUrl(String thumbResUrl) {
            this.thumbResUrl = thumbResUrl;
        }
    }

    public ResourceTag getImgRes() {
        return this.imgRes;
    }

    public ResourceTag getNoteNameRes() {
        return this.noteNameRes;
    }

    public boolean isEncrypt() {
        return this.isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.isEncrypt = encrypt;
    }

    public void setImgRes(ResourceTag resourceTag) {
        this.imgRes = resourceTag;
    }

    public void setNoteNameRes(ResourceTag resourceTag) {
        this.noteNameRes = resourceTag;
    }
}
