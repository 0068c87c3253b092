/*
 * Holds the keys of stored preference entries as string constants. Each key carries a
 * NoteSPAnnotation that names its preference file (notes_preferences, speech_preferences,
 * bill_tips or upgrade_preferences), sets supportFBE to true and gives a numeric type. Each key is
 * also marked @Keep, so shrinking tools leave the field and its annotation in place. Two plain
 * ints with no annotation sit among the keys.
 */
package com.android.notes.sharedpreferences;

import androidx.annotation.Keep;

import com.android.notes.easyshare.annotation.NoteSPAnnotation;

public class SharedPreferencesConstant {

    /**
     * Keys that share an spName are listed under the same preference file. Within one file the
     * type value differs from key to key, taking the values 1, 2 or 4 across this class.
     */
    @NoteSPAnnotation(spName = "notes_preferences", supportFBE = true, type = 1)
    @Keep
    public static final String LIST_SORT_ORDER = "list_sort_order";

    @NoteSPAnnotation(spName = "notes_preferences", supportFBE = true, type = 1)
    @Keep
    public static final String LIST_DISPLAY_STYLE = "list_display_style";

    @NoteSPAnnotation(spName = "notes_preferences", supportFBE = true, type = 2)
    @Keep
    public static final String SETTING_FOLDER_NOTES_DISPLAY = "setting_folder_notes_display";

    /**
     * Unlike the keys, these two are neither final nor annotated, so any code can reassign them at
     * run time and they carry no preference metadata. With the values shown, the base is 100 above
     * the offset.
     */
    public static int requestBaseCode = 5100;
    public static int requestCodeOffset = 5000;


    /**
     * SPEECH_STORE_ENABLE and SPEECH_LOCATION_SHOW are the only keys annotated with
     * speech_preferences.
     */
    @NoteSPAnnotation(spName = "speech_preferences", supportFBE = true, type = 2)
    @Keep
    public static final String SPEECH_STORE_ENABLE = "speech_store_enable";

    @NoteSPAnnotation(spName = "speech_preferences", supportFBE = true, type = 2)
    @Keep
    public static final String SPEECH_LOCATION_SHOW = "speech_location_show";

    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 2)
    @Keep
    public static final String IS_AUTHORIZE_BILL_MIGRATED = "is_authorize_bill_migrated";//是否已经进行了账单授权迁移
    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 2)
    @Keep
    public static final String SP_IS_BILL_MIGRATED = "sp_is_bill_migrated";//是否已经进行了账单迁移


    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 2)
    @Keep
    public static final String IS_BILL_MIGRATION_GUIDE_SHOW = "is_bill_migration_guide_show";//账单引导界面是否被显示过

    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 1)
    @Keep
    public static final String IS_BILL_MIGRATION_SUCCESS_SHOW = "is_bill_migration_success_show";//账单成功界面是否被显示过


    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 2)
    @Keep
    public static final String IS_BILL_MIGRATION_TIP_SHOW = "is_bill_migration_tip_show";//首页提示

    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 1)
    @Keep
    public static final String BILL_MIGRATION_STATUS = "bill_migration_status";

    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 2)
    @Keep
    public static final String IS_OPEN_BILL = "is_open_bill";


    /**
     * Bill-related by name, yet its spName files it under notes_preferences rather than bill_tips.
     * The annotation alone decides which file it is listed under.
     */
    @NoteSPAnnotation(spName = "notes_preferences", supportFBE = true,
            type = 4)
    @Keep
    public static final String SP_AUTO_BILL_SWITCH_STATUS = "sp_auto_bill_switch_status";


    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 2)
    @Keep
    public static final String HAS_ENTER_NOTE_67 = "has_enter_note_67";

    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 2)
    @Keep
    public static final String IS_BILL_DAILY_ALARM_OPEN = "is_bill_daily_alarm_open";//是否设置了记账提醒.


    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 4)
    @Keep
    public static final String BILL_DAILY_ALARM_TIME = "bill_daily_alarm_time";//保存设置的提醒时间.


    @NoteSPAnnotation(spName = "bill_tips", supportFBE = true,
            type = 4)
    @Keep
    public static final String BILL_MIGRATION_APPEAR_TIME = "bill_migration_appear_time";


    /**
     * This is the only key annotated with upgrade_preferences.
     */
    @NoteSPAnnotation(spName = "upgrade_preferences", supportFBE = true,
            type = 4)
    @Keep
    public static final String UPGRADE_LAST_CHECK_TIME = "upgrade_last_check_time";

}
