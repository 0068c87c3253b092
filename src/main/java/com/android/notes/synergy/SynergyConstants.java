/*
 * Collects the constants shared by the synergy code: a log tag, a timing value, a service id,
 * directory and file path names, and several code sets. Each code set is an annotation type with
 * CLASS retention, used both as a namespace for its int or string values and as a marker on
 * parameters such as updateSelection's selectionLocate. These annotations are not kept for runtime
 * reflection. One field, mPushNoteInfoTimes, is mutable.
 */
package com.android.notes.synergy;

import annotations.KeepClass;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@KeepClass
public final class SynergyConstants {
    /**
     * Used as the log tag by NoteSynergyHelper and SynergyService, and as a prefix in the handoff
     * observer's log line.
     */
    public static final String MARK = "Synergy_Notes";
    public static final long SYNERGY_FOOL_PROOFING_MILLS = 300;
    public static final String SYNERGY_NOTE_SERVICE_ID = "com.android.notes.SYNERGY";

    public static final String FILES_DIR_MUSIC = "Music";
    public static final String FILES_DIR_PICTURES = "Pictures";
    public static final String FILES_DIR_TEMPLATE = ".SynergyTemp";

    public static final int LONG_PIC_SEG_CNT = 8;
    /**
     * The voice path lies inside the image path directory, so anything that walks the image
     * directory also reaches the recordings.
     */
    public static final String SPAN_FILE_PATH_IMAGE = ".vivoNotes/";
    public static final String SPAN_FILE_PATH_VOICE = ".vivoNotes/record/";

    /**
     * The only mutable member: it is static and not final, so a write from anywhere changes it for
     * the whole process.
     */
    public static float mPushNoteInfoTimes;

    /**
     * Action codes 1 to 24 travel with a NoteInfo through IActionCustomer callbacks.
     * SynergyService switches on them, so they must stay distinct, because duplicate case labels
     * fail to compile.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Action {
        /**
         * 保存便签
         */
        int ON_NOTE_SAVING = 1;

        /**
         * 便签保存完成
         */
        int ON_NOTE_SAVED = 2;

        /**
         * 进入编辑状态
         */
        int ON_STATE_EDIT = 3;

        /**
         * 进入预览状态
         */
        int ON_STATE_VIEW = 4;

        /**
         * 进入新建便签状态
         */
        int ON_STATE_ADD = 5;

        /**
         * 接收到远端传输过来的便签
         */
        int ON_NOTE_RECEIVE = 6;

        /**
         * 设备已连接
         */
        int ON_DEVICE_CONNECTED = 7;

        /**
         * 设备已断开
         */
        int ON_DEVICE_DISCONNECT = 8;

        /**
         * 设备熄屏
         */
        int ON_DEVICE_SCREEN_OFF = 9;

        /**
         * 设备亮屏
         */
        int ON_DEVICE_SCREEN_ON = 10;

        /**
         * SynergyService's fallback handler only logs this action.
         */
        int ON_RECEIVE_FILE = 11;

        /**
         * 删除便签
         */
        int ON_DELETE_NOTE = 12;

        /**
         * Like ON_RECEIVE_FILE, this is only logged by the service's fallback handler.
         */
        int TARGET_NOTE_ELDER = 13;

        /**
         * 更新选区
         */
        int UPDATE_SELECTION = 14;

        /**
         * 停止传输便签
         */
        int STOP_TRANSFER_NOTE = 15;

        /**
         * 重新传输便签
         */
        int RESTORE_TRANSFER_NOTE = 16;

        /**
         * 传输中断
         */
        int DISCONNECT_BY_ERROR = 17;

        /**
         * 传输错误
         */
        int TRANSFER_ERROR_MORE = 18;

        /**
         * 置顶状态变化
         */
        int STICK_TOP_STATUS_CHANGED = 19;

        /**
         * 记事接力回传结果成功
         */
        int SYNERGY_HAND_OFF_SUCCESS = 20;

        /**
         * 接力记事版本错误
         */
        int SYNERGY_HAND_OFF_VERSION_ERROR = 21;

        /**
         * 接力记事初始化成功
         */
        int SYNERGY_HAND_OFF_INIT_SUCCESS = 22;

        /**
         * 接力记事初始化失败
         */
        int SYNERGY_HAND_OFF_INIT_FAIL = 23;

        /**
         * 记事列表状态变化
         */
        int SYNERGY_LIST_BEAN_CHANGED = 24;
    }

    /**
     * Command values 1 to 10 overlap Action values numerically, so an int alone does not tell
     * which set it comes from.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Command {
        int PROOF_TIME = 0;
        int PUSH_NOTE = 1;
        int PULL_FILE = 2;
        int PUSH_FILE = 3;
        int SCREEN_STATE = 4;
        int DELETE_NOTE = 5;
        int EDIT_STATE = 6;
        int STICK_TOP = 7;
        int PUSH_NOTES_CARD_BEAN = 8;
        int REQUEST_NOTE_INFO = 9;
        int REQUEST_NOTE_VERSION = 10;
    }

    /**
     * Image variants are numbered from 0.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface ImageType {
        int SOURCE = 0;

        int THUMB = 1;

        int WIDGET = 2;
    }

    /**
     * Unlike ImageType, numbering starts at 1, so 0 matches no MIME kind here.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface MimeType {
        int IMAGE = 1;
        int VOICE = 2;
        int DOC = 3;
        int VIDEO = 4;
        int AUDIO = 5;
    }

    /**
     * Marks a transfer's position as normal, first or last.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface NoteTransferType {
        int NORMAL = 0;
        int FIRST = 1;
        int LAST = 2;
    }

    /**
     * 跳转行为属性
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface SelectionLocate {
        /**
         * HOLD is -1, outside the 0 to 2 range of the real positions.
         */
        int HOLD = -1;
        int CONTENT = 0;
        int TITLE = 1;
        int TEMPLATE = 2;
    }

    /**
     * Two versions, numbered 0 and 1.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Version {
        int OS1_0 = 0;
        int OS2_0 = 1;
    }

    /**
     * Results are strings, not ints, so compare them with equals.
     */
    public interface ResponseResult {
        String SUCCESS = "0";
        String ERROR = "-1";
    }
}
