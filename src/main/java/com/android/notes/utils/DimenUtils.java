/*
 * Helpers for view size and shape. setDimen fits a view to the screen width minus its side margins
 * while keeping a given aspect ratio. The other methods read dimensions and apply corner radius,
 * background or outline clipping.
 */
package com.android.notes.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.android.notes.NotesApplication;

public class DimenUtils {
    public static void setDimen(View view, int defaultWidth, int defaultHeight, int leftMargin, int rightMargin) {
        if (view != null) {
            Context context = NotesApplication.getInstance().getApplicationContext();
            // Both margins are in dp and are converted together. For example, a 1080 px screen
            // with 16+16 dp at density 3 gives 1080-96 = 984.
            int width = DisplayUtils.getInstance().getScreenWidth() - StaticUtils.dipToPx(context, leftMargin + rightMargin);
            // Keeps the defaultWidth:defaultHeight ratio and rounds to nearest. For example,
            // 984/328*160 = 480 for a 328x160 default.
            int height = (int) (width * 1.0f / defaultWidth * defaultHeight + 0.5f);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // Skips requestLayout when nothing changed, which avoids an extra layout pass.
                if (params.width == width && params.height == height) {
                    Logger.debug("DimenUtils", "setDimen params not null, size not change");
                } else {
                    params.width = width;
                    params.height = height;
                    view.requestLayout();
                    Logger.debug("DimenUtils", "setDimen params not null, size changed");
                }
            } else {
                // A view without params gets plain LayoutParams, not its parent's specific type.
                params = new ViewGroup.LayoutParams(width, height);
                view.setLayoutParams(params);
                Logger.debug("DimenUtils", "setDimen params null");
            }
        } else {
            Logger.debug("DimenUtils", "setDimen view null");
        }
    }

    public static float getDimension(int id) {
        // Returns pixels as a float, scaled for the current density.
        return NotesApplication.getInstance().getResources().getDimension(id);
    }

    /** Rounds the view's corners by the dimension; with clip its content is cut to them too. */
    public static void setCornerRadius(View view, int radiusId, boolean clip) {
        if (view == null) {
            return;
        }
        // A CardView always gets the radius. Other views change only when clip is true, so a plain
        // view with clip false is left untouched.
        int radius = view.getResources().getDimensionPixelSize(radiusId);
        if (view instanceof CardView) {
            ((CardView) view).setRadius(radius);
        }
        if (clip) {
            DensityUtils2.setCornerRadius(view, radius);
        }
    }

    /** Gives the view the drawable as background; with clip its content is cut to it. */
    public static void applyBackground(View view, int drawableId, boolean clip) {
        if (view == null) {
            return;
        }
        view.setBackgroundResource(drawableId);
        // Outline clipping follows the background that was just set; passing false also turns off
        // any clipping that was enabled earlier.
        view.setClipToOutline(clip);
    }
}
