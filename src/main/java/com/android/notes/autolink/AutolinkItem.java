/*
 * Holds one menu action for a tapped link: the entries it applies to, the link category, an action
 * code from the constants below, a label and a contact id. Calls and send message take codes 0 to
 * 3, which AutolinkDialogHandler tests with a single range check.
 */
package com.android.notes.autolink;

import java.util.ArrayList;

/**
 * 操作菜单项
 *
 */
public class AutolinkItem {

    /** 菜单项--打开浏览器 */
    public static final int OPEN_IN_BROWSER = 8;

    /** 默认拨打电话 */
    public static final int CALL_DEFAULT = 0;

    /** 拨打电话--第一张SIM卡 */
    public static final int CALL_SIM1 = 1;

    /** 拨打电话--第二张SIM卡 */
    public static final int CALL_SIM2 = 2;

    /** 菜单项--发送短信 */
    public static final int SEND_MESSAGE = 3;

    /** 菜单项--发送email */
    public static final int SEND_EMAIL = 4;

    /** 菜单项--添加到联系人 */
    public static final int ADD_TO_CONTACT = 5;

    /** 菜单项--编辑后保存 */
    public static final int EDIT_BEFORE_ADD = 9;

    /** 菜单项--复制到剪贴板 */
    public static final int COPY_TO_CLIPBOARD = 7;

    /**
     * Stored by reference in the constructor, not copied.
     */
    public ArrayList<String> numbers;

    public NotesSpanCategory category;
    int action;
    public String label;
    /** 联系人ID */
    public long contactId = -1;

    public AutolinkItem(ArrayList<String> numbers, NotesSpanCategory category, int action, String label, long contactId) {
        super();
        this.numbers = numbers;
        this.category = category;
        this.action = action;
        this.label = label;
        this.contactId = contactId;
    }

    public AutolinkItem() {
    }
}
