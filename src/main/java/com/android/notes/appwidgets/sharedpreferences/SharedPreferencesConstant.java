/*
 * Declares string constants whose values serve as keys for stored settings and flags, gathered in
 * one class so that every reader and writer of an entry uses the same spelling. Each value, not
 * the constant's Java name, is what code stores and looks up, and several values differ from their
 * names. Keys match only as whole strings, so case, spaces and spelling all count. As compile-time
 * constants, these strings are copied into each class that uses them when that class is compiled,
 * so changing a value means rebuilding those classes as well.
 */
package com.android.notes.appwidgets.sharedpreferences;

import annotation.Keep;

public class SharedPreferencesConstant {
    @Keep
    public static final String ADD_PHOTO_GUIDE_HAS_SHOW = "add_photo_guide_has_show";
    /**
     * The stored string is "ai_genrating_no_edit_guide", which has no COUNT part like the constant
     * name. Altering this string, even its spelling, points reads at a different entry and leaves
     * values saved under the old key unread.
     */
    @Keep
    public static final String AI_CONFIRM_NO_EDIT_GUIDE_COUNT = "ai_genrating_no_edit_guide";
    @Keep
    public static final String AI_HANDLE_GUIDE = "ai_handle_guide";
    @Keep
    public static final String AI_QUASH_GUIDE_HAS_SHOW = "ai_quash_guide_has_show";
    @Keep
    public static final String BILL_DAILY_ALARM_TIME = "bill_daily_alarm_time";
    @Keep
    public static final String BILL_MIGRATION_APPEAR_TIME = "bill_migration_appear_time";
    @Keep
    public static final String BILL_MIGRATION_STATUS = "bill_migration_status";
    /**
     * The value ends in a capital M. Keys compare case-sensitively, so
     * "close_cloud_space_tip_millis" would name a different entry.
     */
    @Keep
    public static final String CLOSE_CLOUD_SPACE_TIP_MILLIS = "close_cloud_space_tip_Millis";
    /**
     * Stored as "cloud_sync_has_sync", a string not built from the constant name.
     */
    @Keep
    public static final String CLOUD_STATE_HAS_SYNC = "cloud_sync_has_sync";
    /**
     * "cloud_sync" is also the start of the CLOUD_SYNC_OLD_DATA and CLOUD_SYNC_STATE values, but
     * keys match only whole strings, so the three entries stay separate.
     */
    @Keep
    public static final String CLOUD_SYNC = "cloud_sync";
    @Keep
    public static final String CLOUD_SYNC_OLD_DATA = "cloud_sync_old_data";
    @Keep
    public static final String CLOUD_SYNC_STATE = "cloud_sync_state";
    @Keep
    public static final String CONTENT_EDIT_AREA_SHOW = "content_edit_area_show";
    @Keep
    public static final String COUNT_WORD_SWITCH_STATE = "count_word_switch_state";
    @Keep
    public static final String DEFAULT_FONT_SIZE = "default_font_size";
    @Keep
    public static final String DELETE_FILE_DESC_SHOW = "delete_file_desc_show";
    /**
     * Uses plural "documents_" here, against singular "document_" in DOCUMENT_REMIND_SHOW, and
     * each spelling is its own key.
     */
    @Keep
    public static final String DOCUMENTS_LAST_UPDATE_COUNT = "documents_last_update_count";
    @Keep
    public static final String DOCUMENT_REMIND_SHOW = "document_remind_show";
    /**
     * DOC_USER_OPENID, RECENT_USER_OPENID, USER_OPENID and USER_TO_DO_OPENID hold four different
     * strings, so each keeps its own stored value.
     */
    @Keep
    public static final String DOC_USER_OPENID = "doc_user_openid";
    @Keep
    public static final String EASY_SHARE_RECEIVE_ACCOUNT = "easy_share_receive_account";
    @Keep
    public static final String EASY_SHARE_RECEIVE_OPENID_ACC = "easy_share_receive_openid_acc";
    @Keep
    public static final String EDIT_FONT_TOOL_EXPANDED = "edit_font_tool_expanded";
    @Keep
    public static final String EDIT_FONT_TOOL_GUIDE_HAS_SHOW = "edit_font_tool_guide_has_show";
    @Keep
    public static final String EDIT_QUASH_GUIDE_HAS_SHOW = "edit_quash_guide_has_show";
    @Keep
    public static final String ENCRYPTED_NOTES_SHOW_SETTING = "encrypted_notes_show_setting";
    @Keep
    public static final String ENTER_HOME_FRAGMENT_COUNT = "enter_home_fragment_count";
    @Keep
    public static final String FLIP_HAS_SHOW_FINISH_TODO_BUBBLE = "flip_has_show_finish_todo_bubble";
    @Keep
    public static final String HAS_ENTER_NOTE_67 = "has_enter_note_67";
    /**
     * The value begins with a space that is part of the key. A lookup with "hide_completed_todo"
     * and no space reaches a different entry, so reads and writes must go through this constant.
     */
    @Keep
    public static final String HIDE_COMPLETED_TODO = " hide_completed_todo";
    @Keep
    public static final String IS_AI_GRAFFITI_FIRST_USE = "is_ai_graffiti_first_use";
    @Keep
    public static final String IS_AI_GRAFFITI_GUIDED = "is_ai_graffiti_guided";
    @Keep
    public static final String IS_AI_TUYA_NO_REMINDER = "is_ai_tuya_no_reminder";
    @Keep
    public static final String IS_AUTHORIZE_BILL_MIGRATED = "is_authorize_bill_migrated";
    @Keep
    public static final String IS_BILL_DAILY_ALARM_OPEN = "is_bill_daily_alarm_open";
    @Keep
    public static final String IS_BILL_MIGRATION_GUIDE_SHOW = "is_bill_migration_guide_show";
    @Keep
    public static final String IS_BILL_MIGRATION_SUCCESS_SHOW = "is_bill_migration_success_show";
    @Keep
    public static final String IS_BILL_MIGRATION_TIP_SHOW = "is_bill_migration_tip_show";
    @Keep
    public static final String IS_CREATE_ATOMIC_DEFAULT_NOTES = "is_create_atomic_default_notes";
    @Keep
    public static final String IS_HANDWRITTEN_EDIT_DELETE_PAGE_TIP = "is_handwritten_edit_delete_page_tip";
    @Keep
    public static final String IS_HANDWRITTEN_EDIT_RED_PAGE_TIP = "is_handwritten_edit_red_page_tip";
    @Keep
    public static final String IS_HANDWRITTEN_INSERT_TXT_IMG_TIP = "is_handwritten_insert_txt_img_tip";
    @Keep
    public static final String IS_HANDWRITTEN_PEN_LASSO_EX_TIP = "is_handwritten_pen_lasso_ex_tip";
    @Keep
    public static final String IS_HANDWRITTEN_PEN_LASSO_TIP = "is_handwritten_pen_lasso_tip";
    @Keep
    public static final String IS_OPEN_BILL = "is_open_bill";
    @Keep
    public static final String IS_SEE_FUNCTION_INTRODUCTION = "is_see_function_introduction";
    @Keep
    public static final String IS_TOOL_PICKER_SHOW_UNDO_REDO_BTN = "is_tool_picker_show_undo_redo_btn";
    /**
     * The KEY_ prefix exists only in the Java name, and the stored string starts at "click_". The
     * same holds for the other KEY_ constants.
     */
    @Keep
    public static final String KEY_CLICK_TUYA_BTN_COUNT = "click_tuya_btn_count";
    @Keep
    public static final String KEY_IS_NEED_SHOW_TODO_SWIPE_RIGHT_TIPS = "is_need_show_todo_swipe_right_tips";
    @Keep
    public static final String KEY_NOTE_LIST_FOLDER_EXPANDED = "note_list_folder_expanded";
    @Keep
    public static final String KEY_TO_NOTE_CONTENT_COUNT = "to_note_content_count";
    @Keep
    public static final String KEY_TO_NOTE_LIST_COUNT = "to_note_list_count";
    @Keep
    public static final String LABEL_NAME = "label_name";
    @Keep
    public static final String LASSO_SELECT_PICTURE_ENABLE = "lasso_select_picture_enable";
    @Keep
    public static final String LASSO_SELECT_TEXT_BOX_ENABLE = "lasso_select_text_box_enable";
    @Keep
    public static final String LIST_DISPLAY_STYLE = "list_display_style";
    @Keep
    public static final String LIST_SORT_ORDER = "list_sort_order";
    @Keep
    public static final String LOCAL_DOCUMENT_SYNC = "local_document_sync";
    @Keep
    public static final String NEW_EDIT_STYLE_GUIDE_HAS_SHOW = "new_edit_style_guide_has_show";
    @Keep
    public static final String NOTES_LAST_UPDATE_COUNT = "notes_last_update_count";
    @Keep
    public static final String NOTES_OS2_FIRST_UPDATE_TIPS = "notes_os2_first_update_tips";
    @Keep
    public static final String OPENED_FOLDER_PAGE = "opened_folder_page";
    /**
     * Here the stored string carries an extra prefix in front of the words of the constant name,
     * as does the value of RECORDING_ASSOCIATED_NOTES_SWITCH.
     */
    @Keep
    public static final String PEN_GESTURE_NOTE_SWITCH = "vivo_pen_gesture_note_switch";
    @Keep
    public static final String PRESSURE_SENSITIVE_ERASER_ENABLED = "pressure_sensitive_eraser_enabled";
    /**
     * The Java name says GUID while the stored string says dialog, and only the string matters at
     * run time.
     */
    @Keep
    public static final String PRIVACY_SYSTEM_GUID_SHOWED = "privacy_system_dialog_showed";
    @Keep
    public static final String RECENT_USER_OPENID = "recent_user_openid";
    @Keep
    public static final String RECORDING_ASSOCIATED_NOTES_SWITCH = "vivo_recording_associated_notes_switch";
    @Keep
    public static final String REPEAT_NOTICE_VERSION_DIALOG_OPEN = "repeat_notice_version_dialog_open";
    @Keep
    public static final String SELECTED_NOTES_GUID = "selected_notes_guid";
    @Keep
    public static final String SETTING_FOLDER_NOTES_DISPLAY = "setting_folder_notes_display";
    @Keep
    public static final String SEVEN_DAYS_NO_TIP_TIME = "seven_days_no_tip_time";
    @Keep
    public static final String SHOWED_OPEN_FOLDER_GUIDE = "showed_open_folder_guide";
    @Keep
    public static final String SHOW_NOTES_HANDS_TIP = "show_notes_hands_tip";
    @Keep
    public static final String SHOW_NOTES_LIST_TIP = "show_notes_list_tip";
    @Keep
    public static final String SKIN_GUIDE_HAS_SHOW = "skin_guide_has_show";
    @Keep
    public static final String SPEECH_LOCATION_SHOW = "speech_location_show";
    @Keep
    public static final String SPEECH_STORE_ENABLE = "speech_store_enable";
    @Keep
    public static final String SP_AUTO_BILL_SWITCH_STATUS = "sp_auto_bill_switch_status";
    @Keep
    public static final String SP_IS_BILL_MIGRATED = "sp_is_bill_migrated";
    @Keep
    public static final String SUBMIT_MIGRATION = "submit_migration";
    /**
     * Stored as plain "network_type", without the SYNC part of the constant name.
     */
    @Keep
    public static final String SYNC_NETWORK_TYPE = "network_type";
    @Keep
    public static final String SYNC_STATE_BEFORE_SYNERGY = "sync_state_before_synergy";
    @Keep
    public static final String TO_DO_LAST_UPDATE_COUNT = "todo_last_update_count";
    @Keep
    public static final String UPGRADE_LAST_CHECK_TIME = "upgrade_last_check_time";
    @Keep
    public static final String USER_OPENID = "user_openid";
    @Keep
    public static final String USER_TO_DO_OPENID = "user_to_do_openid";
    /**
     * Unlike most values here, this one is in camel case without underscores. Like the others, it
     * must be used with exactly this spelling.
     */
    @Keep
    public static final String WIDGET_NOTE_PREFERENCE = "widgetNotePreference";
}
