/*
 * Maps note skin ids to the colors the editor uses for text, hints and popup backgrounds, and
 * sorts skins into special or new. Every method is static and reads colors from the application's
 * resources. The night-mode flag in StaticUtils changes the answers for skins 5 and 10.
 */
package com.android.notes.utils;

import android.content.Context;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.noteseditor.NotesSaveLoadHelper;

public class SkinUtils {
    /**
     * False when the helper or its note info is null; otherwise the note's skin id decides.
     */
    public static boolean isSpecialSkinForEditor(NotesSaveLoadHelper
                                                         saveLoadHelper) {
        return (null != saveLoadHelper && null != saveLoadHelper.getNoteInfo())
                ? isSpecialSkin(saveLoadHelper.getNoteInfo().getSkinId()) : false;
    }

    /**
     * Skins 9 and 17 are always special, and skin 5 only while night mode is on, so 5 in day mode
     * returns false.
     */
    public static boolean isSpecialSkin(int mSkinId) {
        return (9 == mSkinId
                || 17 == mSkinId
                || (StaticUtils.isNightMode && 5 == mSkinId));
    }

    /**
     * Picks a base color for the skin, with night mode changing only skin 10, then returns it at
     * 70% alpha. Ids without a case, such as 1, get the default text color.
     */
    public static int getTextColor(int dataSkinMode) {
        Context context = NotesApplication.getInstance();
        int res;
        switch (dataSkinMode) {
            case 10:
                res = (StaticUtils.isNightMode) ? context.getResources()
                        .getColor(R.color.nightmode_skin_default_text, null)
                        : context.getResources().getColor(R.color.skin_new_soda_text, null);
                break;
            case 9:
            case 17:
                res = context.getResources().getColor(R.color.skin_new_boat_text, null);
                break;
            case 5:
                res = context.getResources()
                        .getColor(R.color.skin_old_white_text, null);
                break;
            case 6:
                res = context.getResources().getColor(R.color.skin_new_flower_text, null);
                break;
            default:
                res = context.getResources().getColor(R.color.rom_5_text_color, null);
        }
        // 0.7 becomes alpha 178, so a resolved 0xFF112233 comes back as 0xB2112233.
        return applyAlpha(0.7f, res);
    }

    /**
     * Replaces the alpha channel of a color.
     *
     * @param alpha alpha between 0 and 1
     * @param value color
     * @return color with the given alpha
     */
    private static int applyAlpha(float alpha, int value) {
        // Truncates: 0.7 * 255 = 178.5 gives 178. The clamp keeps any out-of-range alpha inside
        // 0..255.
        int val = (int) (alpha * 255.0f);
        val = Math.min(255, Math.max(0, val));
        // The old alpha is masked off, leaving only the 24 RGB bits, so the addition acts like OR.
        // An alpha above 127 makes the int negative, which is still a valid ARGB color.
        val = (val << 24) + (value & 0xffffff);
        return val;
    }

    /**
     * Only skin 17 has its own hint color; every other id, unknown ones included, gets the shared
     * title hint color.
     */
    public static int getHintColor(int dataSkinMode) {
        Context context = NotesApplication.getInstance();
        if (dataSkinMode == 17) {
            /**
             * The cat and vase skin uses its own hint text color.
             */
            return context.getResources().getColor(R.color.skin_cat_vase_hint_text_color, null);
        } else {
            return context.getResources().getColor(R.color.edit_title_hint_color, null);
        }
    }

    /**
     * get popup window background color by skin id
     *
     * @param skinId skin id
     * @return popup window background color of the skin
     */
    public static int getPopWindowBgColor(int skinId) {
        // Id 2 and any unknown value fall to the default, which is the same old-white color as
        // skin 5.
        int colorId;
        switch (skinId) {
            case 5:
                colorId = R.color.edit_skin_old_white_pop_window_bg_color;
                break;
            case 1:
                colorId = R.color.edit_skin_old_yellow_pop_window_bg_color;
                break;
            case 4:
                colorId = R.color.edit_skin_old_green_pop_window_bg_color;
                break;
            case 3:
                colorId = R.color.edit_skin_old_leaf_pop_window_bg_color;
                break;
            case 6:
                colorId = R.color.edit_skin_new_flower_pop_window_bg_color;
                break;
            case 7:
                colorId = R.color.edit_skin_new_leaf_pop_window_bg_color;
                break;
            case 8:
                colorId = R.color.edit_skin_new_letter_pop_window_bg_color;
                break;
            case 9:
                colorId = R.color.edit_skin_new_boat_pop_window_bg_color;
                break;
            case 10:
                colorId = R.color.edit_skin_new_soda_pop_window_bg_color;
                break;
            case 11:
                colorId = R.color.edit_skin_new_white_pop_window_bg_color;
                break;
            case 12:
                colorId = R.color.edit_skin_new_grad_purple_pop_window_bg_color;
                break;
            case 13:
                colorId = R.color.edit_skin_new_grad_green_pop_window_bg_color;
                break;
            case 14:
                colorId = R.color.edit_skin_new_grad_red_pop_window_bg_color;
                break;
            case 15:
                colorId = R.color.edit_skin_new_grad_blue_pop_window_bg_color;
                break;
            case 16:
                colorId = R.color.edit_skin_mountains_popwindow_bg_color;
                break;
            case 17:
                colorId = R.color.edit_skin_cat_and_vase_pop_window_bg_color;
                break;
            default:
                colorId = R.color.edit_skin_old_white_pop_window_bg_color;
        }
        // colorId is a resource id, and ResourceUtils.getColorRes turns it into the color value
        // returned.
        return ResourceUtils.getColorRes(colorId);
    }

    /**
     * Only ids 6 through 10 count as new; every other id, 11 to 17 included, returns false.
     */
    public static boolean isNewSkin(int skinId) {
        switch (skinId) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }
}
