/*
 * Divider thickness levels S, M and L as indexes 0 to 2, with per-size touch slop offsets in
 * pixels. getTouchSlop picks the offset for a size from the normal or active table, falling back
 * to 0 for sizes beyond the table or for inactive lookups with a level other than 0 or 1.
 */
package com.android.notes.span.divider;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.DisplayUtils;

/**
 * 分割线粗细等级
 */
public class DividerSize {

    public static final int S = 0;
    public static final int M = 1;
    public static final int L = 2;

    /**
     * Negative pixel offsets computed once at class load, which needs the application instance: L
     * 0dp, M -5dp, S -8dp.
     */
    private static final int TOUCH_NORMAL_SLOP_L = - DisplayUtils.dpToPx(NotesBaseApplication.getInstance(), 0);
    private static final int TOUCH_NORMAL_SLOP_M = - DisplayUtils.dpToPx(NotesBaseApplication.getInstance(), 5);
    private static final int TOUCH_NORMAL_SLOP_S = - DisplayUtils.dpToPx(NotesBaseApplication.getInstance(), 8);

    /**
     * Ordered by the size constants, so TOUCH_NORMAL_SLOP[M] is the M value.
     */
    private static final int[] TOUCH_NORMAL_SLOP = {
            TOUCH_NORMAL_SLOP_S,
            TOUCH_NORMAL_SLOP_M,
            TOUCH_NORMAL_SLOP_L
    };

    private static final int TOUCH_ACTIVE_SLOP_L = - DisplayUtils.dpToPx(NotesBaseApplication.getInstance(), 0);
    private static final int TOUCH_ACTIVE_SLOP_M = - DisplayUtils.dpToPx(NotesBaseApplication.getInstance(), 5);
    private static final int TOUCH_ACTIVE_SLOP_S = - DisplayUtils.dpToPx(NotesBaseApplication.getInstance(), 8);

    /**
     * Holds the same dp values as the normal table, indexed the same way.
     */
    private static final int[] TOUCH_ACTIVE_SLOP = {
            TOUCH_ACTIVE_SLOP_S,
            TOUCH_ACTIVE_SLOP_M,
            TOUCH_ACTIVE_SLOP_L
    };

    public static int count() {
        return 3;
    }

    /**
     * For example isActive false, level 0, size M returns -5dp in pixels; level 2 while inactive
     * returns 0; when active the level is ignored and size alone picks the entry.
     */
    public static int getTouchSlop(boolean isActive, int size, int level) {
        if (!isActive) {
            if (level == 0) {
                if (size >= TOUCH_NORMAL_SLOP.length) {
                    return 0;
                }
                return TOUCH_NORMAL_SLOP[size];
            } else if (level == 1) {
                if (size >= TOUCH_NORMAL_SLOP.length) {
                    return 0;
                }
                return TOUCH_NORMAL_SLOP[size];
            }
        } else {
            if (size >= TOUCH_ACTIVE_SLOP.length) {
                return 0;
            }
            return TOUCH_ACTIVE_SLOP[size];
        }
        return 0;
    }
}
