/*
 * Holds the server's single-note answer in three nested levels: the status code and message, the
 * note's own fields, and the list of its resources. Every field is private and is read only
 * through a getter; no setters or constructors are declared.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

/**
 * The notes server's answer for one note: code, message, and the note with its resources.
 */
public class GetSingleNoteInformation {
    /**
     * If the answer omits it, this stays 0; msg and data likewise stay null.
     */
    private int code;

    private String msg;

    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Holds the note itself: its text fields and note-book guid are strings, its alarm times are
     * longs, and its mode, encrypt type, importance and protocol version are ints. Any field the
     * answer leaves out keeps 0 or null.
     */
    public static class DataBean {
        private String guid;
        private String title;
        private String content;
        /**
         * pictureMode, encryptType, importantLevel and syncProtocolVersion are held exactly as the
         * server sends them; no meaning is applied to them here.
         */
        private int pictureMode;
        private long alarmTime;
        private long oldAlarmTime;
        private String bgColor;
        private String noteBookGuid;
        private int encryptType;
        private int importantLevel;
        private int syncProtocolVersion;
        private String symbolCnf;
        /**
         * This is null when the answer carries no resources, so check it for null before
         * iterating.
         */
        private List<ResourcesBean> resources;

        public String getGuid() {
            return guid;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getPictureMode() {
            return pictureMode;
        }

        public long getAlarmTime() {
            return alarmTime;
        }

        public long getOldAlarmTime() {
            return oldAlarmTime;
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getNoteBookGuid() {
            return noteBookGuid;
        }

        public int getEncryptType() {
            return encryptType;
        }

        public int getImportantLevel() {
            return importantLevel;
        }

        public int getSyncProtocolVersion() {
            return syncProtocolVersion;
        }

        public String getSymbolCnf() {
            return symbolCnf;
        }

        public List<ResourcesBean> getResources() {
            return resources;
        }

        /**
         * A resource of the note as the server keeps it: its note, ids, file name, mime and the
         * key it downloads by.
         */
        public static class ResourcesBean {
            private String noteGuid;
            private String guid;
            private String auid;
            private String name;
            private String mime;
            private String resourceKey;

            public String getNoteGuid() {
                return noteGuid;
            }

            public String getGuid() {
                return guid;
            }

            public String getAuid() {
                return auid;
            }

            public String getName() {
                return name;
            }

            public String getMime() {
                return mime;
            }

            public String getResourceKey() {
                return resourceKey;
            }
        }
    }
}
