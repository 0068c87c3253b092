/*
 * Holds the string keys matched against imported note, attachment, folder, reminder and path data,
 * grouped by record type in nested classes. Top-level note keys use hyphens, such as create-time,
 * while FolderAttr and ReminderAttr use underscores, such as create_time, so the same field has
 * different spellings depending on which group is used. ReminderAttr supplies the property names
 * that ParseReminderJsonHandler compares with equals, so any change to a value there changes which
 * JSON key is read.
 */
package com.android.notes.easyshare.mov.parese;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:标签
 */
public class TagConstant {

    public static final String TAG_TITLE = "title";

    public static final String TAG_CREATE_TIME = "create-time";

    public static final String TAG_MODIFY_TIME = "modify-time";

    public static final String TAG_CONTENT = "content";

    public static final String TAG_FOLD_ID = "fold-id";

    public static final String TAG_ID = "id";

    public static final String TAG_RECYLED = "recyled";

    public static final String TAG_IMAGE_1 = "img";

    public static final String TAG_AUDIO = "audio";

    public static final String TAG_IMAGE = "image";

    public static final String TAG_RECORD = "record";

    public static final String TAG_TUYA = "tuya";

    public static final String TAG_VIDEO = "video";

    public static final String TAG_P = "p";

    /**
     * Filled once when the class loads, in the order of the static block; it is a mutable,
     * non-final list, so any code holding it can change its contents.
     */
    public static List<String> ATTRIBUTES_TAG = new ArrayList<>();

    static {
        // Title, create time, modify time, folder id, id, recyled, content, audio, record and tuya
        // are added; img, image, video and p are declared above but not added.
        ATTRIBUTES_TAG.add(TAG_TITLE);
        ATTRIBUTES_TAG.add(TAG_CREATE_TIME);
        ATTRIBUTES_TAG.add(TAG_MODIFY_TIME);
        ATTRIBUTES_TAG.add(TAG_FOLD_ID);
        ATTRIBUTES_TAG.add(TAG_ID);
        ATTRIBUTES_TAG.add(TAG_RECYLED);
        ATTRIBUTES_TAG.add(TAG_CONTENT);
        ATTRIBUTES_TAG.add(TAG_AUDIO);
        ATTRIBUTES_TAG.add(TAG_RECORD);
        ATTRIBUTES_TAG.add(TAG_TUYA);
    }


    /**
     * Image and video attributes share filename, updatetime and createtime; video and audio also
     * share name, type and duration.
     */
    public static class ImageAttr {
        public static final String ATTR_FILENAME = "filename";

        public static final String ATTR_UPDATE_TIME = "updatetime";

        public static final String ATTR_CREATE_TIME = "createtime";
    }

    public static class VideoAttr {
        public static final String ATTR_FILENAME = "filename";

        public static final String ATTR_NAME = "name";

        public static final String ATTR_SIZE = "size";

        public static final String ATTR_UPDATE_TIME = "updatetime";

        public static final String ATTR_CREATE_TIME = "createtime";

        public static final String ATTR_TYPE = "type";

        public static final String ATTR_DURATION = "duration";
    }

    public static class AudioAttr {
        public static final String ATTR_FILENAME = "filename";

        public static final String ATTR_NAME = "name";

        public static final String ATTR_UPDATE_TIME = "updatetime";

        public static final String ATTR_CREATE_TIME = "createtime";

        public static final String ATTR_TYPE = "type";

        public static final String ATTR_DURATION = "duration";
    }

    /**
     * FOLDER_ID and FOLDER_NAME have the same values as TAG_ID and VideoAttr.ATTR_NAME, so a key
     * string alone does not tell which record type it came from.
     */
    public static class FolderAttr {
        public static final String FOLDER_ID = "id";

        public static final String FOLDER_CREATE_TIME = "create_time";

        public static final String FOLDER_MODIFY_TIME = "modify_time";

        public static final String FOLDER_NAME = "name";

        public static final String FOLDER_DEFAULT_NAME = "Notes";

        public static final String FOLDER_DELETE_NAME = "Recently Deleted";
    }


    /**
     * Title, create_time and modify_time here equal TAG_TITLE and the FolderAttr time keys, so
     * reminder, note and folder data share those names.
     */
    public static class ReminderAttr {
        public static final String REMINDER_CREATE_TIME = "create_time";

        public static final String REMINDER_MODIFY_TIME = "modify_time";

        public static final String REMINDER_REMIND_TIME = "remind_time";

        public static final String REMINDER_TITLE = "title";

        public static final String REMINDER_REMIND_FREQUENCY = "remind_frequency";

        public static final String REMINDER_INTERVAL = "interval";

        public static final String REMINDER_SELECT_MONTHS = "select_months";

        public static final String REMINDER_SELECT_DATES = "select_dates";

        public static final String REMINDER_WEEK_OF_MONTH = "week_of_month";

        public static final String REMINDER_END_REPEAT_TIME = "end_repeat_time";

        public static final String REMINDER_STATUS = "status";

    }

    /**
     * A single key, separate from the note, attachment, folder and reminder groups.
     */
    public static class NotesPathAttr {
        public static final String NOTES_PATH = "path";
    }

}
