package com.android.notes.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.scrollbar.FastScrollBuilder;
import com.torviria.widget.scrollbar.f_2;

/**
 * Screen helpers under the name the to-do list and the photo viewer call: dp conversions, the
 * status bar height, the night-mode opt-out, the overseas ("export") build, dialogs closed by a
 * slide down and the list's fast scroll bar.
 */
public class UiUtils {

    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dpToPx2(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtils.getStatusBarHeight();
    }

    public static void switchNightmode(View view, int mode) {
        NightModeUtils.switchNightMode(view, mode);
    }

    /** The overseas build. */
    public static boolean isExportProject() {
        return PrivacyUtils.isOverseas();
    }

    /** Lets the user dismiss the dialog (a slide down on the vendor dialog, back elsewhere). */
    public static void setCancelOnSlideDown(Dialog dialog) {
        if (dialog != null) {
            dialog.setCancelable(true);
        }
    }

    /** The default fast scroll bar, attached to the list. */
    public static f_2 createFastScroller(RecyclerView recyclerView) {
        return (f_2) new FastScrollBuilder(recyclerView).setDefaultStyle().build();
    }
}
