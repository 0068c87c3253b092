package com.android.notes.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The icons of the to-do list's buttons: an icon drawable at a size and tint, and the text it is
 * announced with.
 */
public class IconUtils {

    private static Context app() {
        return ApplicationUtils.getApplication();
    }

    /**
     * The list icon of a document by its file type, numbered as the documents pages number their
     * categories: 1 PDF, 2 Excel, 4 PowerPoint, 5 text; any other is a (Word) document.
     */
    public static int getIconRes(int fileType) {
        switch (fileType) {
            case 1:
                return com.android.notes.R.drawable.ic_list_pdf;
            case 2:
                return com.android.notes.R.drawable.ic_list_xls;
            case 4:
                return com.android.notes.R.drawable.ic_list_ppt;
            case 5:
                return com.android.notes.R.drawable.ic_list_txt;
            default:
                return com.android.notes.R.drawable.ic_list_doc;
        }
    }

    public static int getIconSize(int dimenRes) {
        return app().getResources().getDimensionPixelSize(dimenRes);
    }

    /** The size for an icon style; the drawn icons take the dimension as it is. */
    public static int getIconSizeWithStyle(int dimenRes, int style) {
        return getIconSize(dimenRes);
    }

    /** The button's name followed by its role, as accessibility reads it. */
    public static String getContentDescription(int roleRes, int nameRes) {
        Context context = app();
        return context.getString(nameRes) + "," + context.getString(roleRes);
    }

    /**
     * The icon drawn at size x size px in the colour resource; weight is the stroke weight a
     * symbol font would draw it with.
     */
    public static Drawable createIcon(int size, int weight, int colorRes, String contentDescription, int iconRes) {
        Context context = app();
        Drawable drawable = context.getDrawable(iconRes);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setTint(context.getColor(colorRes));
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
