/*
 * Image view that shows a prebuilt sample stroke for a pen. setPen picks one of five ten-entry
 * drawable tables by pen type, chooses an entry from the pen's size level, then applies the pen's
 * color and alpha to the drawable. Which entry a level maps to depends on the platform check in
 * getStrokeResource: one branch maps level n to entry n, the other uses only five levels spread
 * over the odd entries. When no entry matches, the image already shown is left as it was.
 */
package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.SystemPropertiesUtils;

public class PreviewStrokeView extends AppCompatImageView {

    /**
     * Each table holds ten drawables indexed by level, and both lookups rely on that length of
     * ten.
     */
    private static final int[] sPencilStrokeResource = {
            R.drawable.preview_pencil_level_0, R.drawable.preview_pencil_level_1,
            R.drawable.preview_pencil_level_2, R.drawable.preview_pencil_level_3,
            R.drawable.preview_pencil_level_4, R.drawable.preview_pencil_level_5,
            R.drawable.preview_pencil_level_6, R.drawable.preview_pencil_level_7,
            R.drawable.preview_pencil_level_8, R.drawable.preview_pencil_level_9
    };

    private static final int[] sMarkPenStrokeResource = {
            R.drawable.preview_mark_pen_level_0, R.drawable.preview_mark_pen_level_1,
            R.drawable.preview_mark_pen_level_2, R.drawable.preview_mark_pen_level_3,
            R.drawable.preview_mark_pen_level_4, R.drawable.preview_mark_pen_level_5,
            R.drawable.preview_mark_pen_level_6, R.drawable.preview_mark_pen_level_7,
            R.drawable.preview_mark_pen_level_8, R.drawable.preview_mark_pen_level_9
    };

    private static final int[] sFountainPenStrokeResource = {
            R.drawable.preview_fountain_pen_level_0, R.drawable.preview_fountain_pen_level_1,
            R.drawable.preview_fountain_pen_level_2, R.drawable.preview_fountain_pen_level_3,
            R.drawable.preview_fountain_pen_level_4, R.drawable.preview_fountain_pen_level_5,
            R.drawable.preview_fountain_pen_level_6, R.drawable.preview_fountain_pen_level_7,
            R.drawable.preview_fountain_pen_level_8, R.drawable.preview_fountain_pen_level_9
    };

    private static final int[] sWaterColorPenStrokeResource = {
            R.drawable.preview_watercolor_pen_level_0, R.drawable.preview_watercolor_pen_level_1,
            R.drawable.preview_watercolor_pen_level_2, R.drawable.preview_watercolor_pen_level_3,
            R.drawable.preview_watercolor_pen_level_4, R.drawable.preview_watercolor_pen_level_5,
            R.drawable.preview_watercolor_pen_level_6, R.drawable.preview_watercolor_pen_level_7,
            R.drawable.preview_watercolor_pen_level_8, R.drawable.preview_watercolor_pen_level_9
    };

    private static final int[] sBallPointPenStrokeResource = {
            R.drawable.preview_ball_point_pen_level_0, R.drawable.preview_ball_point_pen_level_1,
            R.drawable.preview_ball_point_pen_level_2, R.drawable.preview_ball_point_pen_level_3,
            R.drawable.preview_ball_point_pen_level_4, R.drawable.preview_ball_point_pen_level_5,
            R.drawable.preview_ball_point_pen_level_6, R.drawable.preview_ball_point_pen_level_7,
            R.drawable.preview_ball_point_pen_level_8, R.drawable.preview_ball_point_pen_level_9
    };

    /**
     * Kept so setPen can load drawables.
     */
    private final Context mContext;

    public PreviewStrokeView(Context context) {
        this(context, null);
    }

    public PreviewStrokeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    private int getStrokeResource(int[] strokeResource, Pen.SizeLevel level) {
        int resourceId;
        // The platform check picks the ten-level or the five-level mapping; callers only see a
        // resource id, where 0 means no match.
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            resourceId = getStrokeResourceByOld(strokeResource, level);
        } else {
            resourceId = getStrokeResourceByNew(strokeResource, level);
        }
        return resourceId;
    }

    /**
     * Direct mapping: LEVEL_n returns entry n, so LEVEL_3 gives index 3; any other constant leaves
     * the result at 0.
     */
    private int getStrokeResourceByNew(int[] strokeResource, Pen.SizeLevel level) {
        int resourceId = 0;
        switch (level) {
            case LEVEL_0:
                resourceId = strokeResource[0];
                break;
            case LEVEL_1:
                resourceId = strokeResource[1];
                break;
            case LEVEL_2:
                resourceId = strokeResource[2];
                break;
            case LEVEL_3:
                resourceId = strokeResource[3];
                break;
            case LEVEL_4:
                resourceId = strokeResource[4];
                break;
            case LEVEL_5:
                resourceId = strokeResource[5];
                break;
            case LEVEL_6:
                resourceId = strokeResource[6];
                break;
            case LEVEL_7:
                resourceId = strokeResource[7];
                break;
            case LEVEL_8:
                resourceId = strokeResource[8];
                break;
            case LEVEL_9:
                resourceId = strokeResource[9];
                break;
            default:
                break;
        }
        return resourceId;
    }

    /**
     * Only five levels exist on this path, spread across the ten-entry table: LEVEL_0 to LEVEL_4
     * map to indices 1, 3, 5, 7 and 9, so LEVEL_2 gives index 5, while LEVEL_5 and above fall to
     * default and return 0.
     */
    private int getStrokeResourceByOld(int[] strokeResource, Pen.SizeLevel level) {
        int resourceId = 0;
        switch (level) {
            case LEVEL_0:
                resourceId = strokeResource[1];
                break;
            case LEVEL_1:
                resourceId = strokeResource[3];
                break;
            case LEVEL_2:
                resourceId = strokeResource[5];
                break;
            case LEVEL_3:
                resourceId = strokeResource[7];
                break;
            case LEVEL_4:
                resourceId = strokeResource[9];
                break;
            default:
                break;
        }
        return resourceId;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports the generic View class name to accessibility services instead of this image
        // view's own class.
        return View.class.getName();
    }

    public void setPen(Pen pen) {
        // A null pen leaves the image that is already shown unchanged.
        if (pen == null) {
            return;
        }

        // The level selects the entry within a table, and the type selects the table.
        Pen.SizeLevel level = pen.getSizeLevel();
        int type = pen.getPenType();
        // Stays 0 for an unknown type or an unmapped level, which skips the drawable update below.
        int resourceId = 0;
        // pen types: 1 ball point, 2 fountain, 3 mark, 4 pencil, 5 watercolor
        switch (type) {
            case 1:
                resourceId = getStrokeResource(sBallPointPenStrokeResource, level);
                break;
            case 2:
                resourceId = getStrokeResource(sFountainPenStrokeResource, level);
                break;
            case 3:
                resourceId = getStrokeResource(sMarkPenStrokeResource, level);
                break;
            case 4:
                resourceId = getStrokeResource(sPencilStrokeResource, level);
                break;
            case 5:
                resourceId = getStrokeResource(sWaterColorPenStrokeResource, level);
                break;
            default:
                break;
        }

        if (resourceId != 0) {
            // mutate() gives this view its own drawable state, so the alpha and tint set below do
            // not carry over to other users of the same resource.
            Drawable drawable = mContext.getDrawable(resourceId).mutate();
            // Scales the pen's alpha against its maximum into drawable alpha units: alpha 50 with
            // a maximum of 100 gives 50 * 255 / 100 = 127.5, truncated to 127.
            drawable.setAlpha((int)(pen.getPenAlpha() * 255.0F / pen.getMaxAlpha()));
            // The tint colors the stroke shape with the pen color, separately from the alpha set
            // above.
            drawable.setTint(pen.getPenColor());
            // Replaces any previous image, so the preview shows the last pen that had a valid
            // mapping.
            setImageDrawable(drawable);
        }
    }
}
