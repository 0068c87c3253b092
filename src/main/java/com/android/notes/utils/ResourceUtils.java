/*
 * Resolves app resources with an optional themed override. For a resource id it builds "monster_"
 * plus the id's entry name, looks that name up by type in the app package, and uses the id found,
 * falling back to the original id. getMonsterEntryName gives null unless isMonsterSupported is
 * true, and getResourceId gives 0 on failure; each getter treats null or 0 as "use the original
 * id". setMonsterDrawable and setCardRadius can instead skip when there is no override name. Every
 * lookup uses the NotesApplication instance as its context.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.AnyRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.notes.NotesApplication;

public class ResourceUtils {

    /**
     * @return monster entry name, or null if not supported
     */
    private static String getMonsterEntryName(Context context, @AnyRes int id) {
        try {
            if (isMonsterSupported()) {
                // An id with entry name note_bg gives monster_note_bg. An id the resources do not
                // know throws here, which is logged and gives null.
                String entryName = context.getResources().getResourceEntryName(id);
                return "monster_" + entryName;
            }
        } catch (Exception e) {
            Logger.e("ResUtils", "<getEntryName> exception, " + e.toString());
        }
        return null;
    }

    private static int getResourceId(String entryName, String type) {
        int id = 0;
        try {
            Resources resources = NotesApplication.getInstance().getResources();
            // getIdentifier returns 0 when no resource of that name and type exists in the app
            // package, and an exception also leaves 0.
            id = resources.getIdentifier(entryName, type, NotesApplication.getInstance().getPackageName());
        } catch (Exception e) {
            Logger.e("ResUtils", "<getId> exception, " + e.toString());
        }
        if (id == 0) {
            Logger.e("ResUtils", "<getId> failed getId by entryName " + entryName);
        }
        return id;
    }

    /**
     * @param res                   resource need replace for other theme color
     * @param skipIfMonsterNoneDraw skip Draw if empty
     */
    public static final void setMonsterDrawable(View view, @AnyRes int res, boolean skipIfMonsterNoneDraw) {
        Context context = NotesApplication.getInstance();
        String entryName = getMonsterEntryName(context, res);
        Drawable drawable;
        // With skipIfMonsterNoneDraw and no override name, the view is left unchanged; otherwise
        // the original drawable is applied.
        if (entryName == null) {
            if (skipIfMonsterNoneDraw) {
                return;
            }
            drawable = ContextCompat.getDrawable(context, res);
        } else {
            int id = getResourceId(entryName, "drawable");
            if (id == 0) {
                id = res;
            }
            drawable = ContextCompat.getDrawable(context, id);
        }
        setDrawableToView(view, drawable);
    }

    private static void setDrawableToView(View view, Drawable drawable) {
        // An ImageView gets the drawable as its image, and any other view gets it as its
        // background.
        if (view instanceof ImageView) {
            ImageView img = (ImageView) view;
            img.setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * @return dimen value
     */
    public static final int getDimenPixelSize(@DimenRes int id) {
        Context context = NotesApplication.getInstance();
        int dimen;
        String entryName = getMonsterEntryName(context, id);
        if (entryName == null) {
            dimen = context.getResources().getDimensionPixelSize(id);
        } else {
            int monsterId = getResourceId(entryName, "dimen");
            if (monsterId != 0)
                id = monsterId;
            dimen = context.getResources().getDimensionPixelSize(id);
        }
        return dimen;
    }

    /**
     * @param dimen dimen resource id
     */
    public static final void setCardRadius(CardView view, @DimenRes int dimen, boolean skipIfMonsterNoneDimen) {
        Context context = NotesApplication.getInstance();
        String entryName = getMonsterEntryName(context, dimen);
        if (entryName == null) {
            // With skipIfMonsterNoneDimen and no override name, the radius is left unchanged.
            if (skipIfMonsterNoneDimen) {
                return;
            }
            view.setRadius(context.getResources().getDimensionPixelSize(dimen));
        } else {
            int id = getResourceId(entryName, "dimen");
            if (id == 0) {
                id = dimen;
            }
            view.setRadius(context.getResources().getDimensionPixelSize(id));
        }
    }

    public static final int getColorRes(@ColorRes int colorRes) {
        Context context = NotesApplication.getInstance();
        int color;
        String entryName = getMonsterEntryName(context, colorRes);
        if (entryName == null) {
            color = ContextCompat.getColor(context, colorRes);
        } else {
            int id = getResourceId(entryName, "color");
            if (id == 0) {
                id = colorRes;
            }
            color = ContextCompat.getColor(context, id);
        }
        return color;
    }

    public static final String getStringRes(@StringRes int strRes) {
        Context context = NotesApplication.getInstance();
        String str;
        String entryName = getMonsterEntryName(context, strRes);
        if (entryName == null) {
            str = context.getResources().getString(strRes);
        } else {
            int id = getResourceId(entryName, "string");
            if (id == 0) {
                id = strRes;
            }
            str = context.getResources().getString(id);
        }
        return str;
    }

    public static String getString(@StringRes int strRes) {
        return getStringRes(strRes);
    }

    public static int getColor(@ColorRes int colorRes) {
        return getColorRes(colorRes);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return getDimenPixelSize(id);
    }

    public static Drawable getDrawable(@AnyRes int res) {
        Context context = NotesApplication.getInstance();
        String entryName = getMonsterEntryName(context, res);
        // 0 marks no override, whether the name was null or not found, and selects the original
        // res.
        int id = entryName == null ? 0 : getResourceId(entryName, "drawable");
        return ContextCompat.getDrawable(context, id == 0 ? res : id);
    }

    public static int getStyleRes(@StyleRes int styleRes) {
        Context context = NotesApplication.getInstance();
        String entryName = getMonsterEntryName(context, styleRes);
        if (entryName == null) {
            // Returns a style id, not a resolved style; without an override the same id comes
            // back.
            return styleRes;
        } else {
            int id = getResourceId(entryName, "style");
            return id != 0 ? id : styleRes;
        }
    }

    /**
     * @return whether monster theme resources are supported
     */
    public static boolean isMonsterSupported() {
        return false;
    }
}
