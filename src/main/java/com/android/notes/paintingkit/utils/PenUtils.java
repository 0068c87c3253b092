package com.android.notes.paintingkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.easypicker.toolview.ShadowToolView;
import com.vivo.penengine.common.util.BrushSizeUtil;
import com.vivo.penengine.easypicker.helper.EasyPickerUtils;

import java.util.Objects;

/**
 * The painting kit's pen helpers. The kit's tool types are its pen types for the tools that draw
 * or erase (1 ball-point, 2 fountain, 3 marker, 4 pencil, 5 watercolour, 6 point eraser, 7 stroke
 * eraser, 8 lasso, 100 tape); actions (undo 10000, redo 10001, back 10004, ...) and colours (20000
 * up) have tool types of their own.
 */
public final class PenUtils {
    /** The tape's pen type. */
    public static final int TAPE = 100;

    private PenUtils() {
    }

    public static boolean isEraser(int type) {
        return type == 6 || type == 7;
    }

    /** Erasers and the lasso: tools that do not draw a colour. */
    public static boolean isSpecialPen(int penType) {
        return isEraser(penType) || penType == 8;
    }

    public static boolean isColorBrush(int toolType) {
        return toolType >= 1 && toolType <= 5;
    }

    public static boolean isTapeType(int type) {
        return type == TAPE;
    }

    /** The erasers share one tool slot; the picker selects either as the group. */
    public static boolean isGroupedType(int toolType) {
        return isEraser(toolType);
    }

    public static boolean isGroupedPenType(int penType) {
        return isEraser(penType);
    }

    /** A selected tool of this type is not picked again by a hover. */
    public static boolean isSelectedType(int toolType) {
        return isColorBrush(toolType) || isEraser(toolType) || toolType == 8 || toolType == TAPE;
    }

    public static boolean skipsHoverWhenSelected(int toolType) {
        return isSelectedType(toolType);
    }

    /** A tool the stylus double tap may switch to. */
    public static boolean isSwitchableTool(int tool) {
        return isColorBrush(tool) || isEraser(tool) || tool == 8;
    }

    /** Tools whose toolbar has no style panel: erasers and the lasso. */
    public static boolean hasNoToolPanel(int tool) {
        return isEraser(tool) || tool == 8;
    }

    /** The style index of a pen means something only for the pens with textures. */
    public static boolean isStyleSupported(int styleType) {
        return styleType > 0;
    }

    public static int toolTypeToPenType(int toolType) {
        return toolType;
    }

    public static int penTypeToToolType(int penType) {
        return penType;
    }

    public static boolean isSamePen(PenData a, PenData b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getPenType() == b.getPenType() && isSameColor(a.getColor(), b.getColor())
                && a.getAlpha() == b.getAlpha() && a.getSizeLevel() == b.getSizeLevel()
                && Objects.equals(a.getExtraParam(), b.getExtraParam());
    }

    /** Colours compare without their alpha. */
    public static boolean isSameColor(int a, int b) {
        return (a & 0xFFFFFF) == (b & 0xFFFFFF);
    }

    public static int withAlpha(int color, int alpha) {
        return (color & 0xFFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** An opaque form of a stored colour, as views draw it. */
    public static int convertColor(int color) {
        return withAlpha(color, 255);
    }

    /** The colour as the pen settings store it: opaque. */
    public static int toDbColor(int color) {
        return withAlpha(color, 255);
    }

    public static int getPenColor(int color) {
        return convertColor(color);
    }

    /**
     * An alpha of 0..alphaMax as a 0..255 alpha. With inverse the scale runs the other way.
     */
    public static int getPenAlpha(int alpha, int alphaMax, boolean inverse) {
        if (alphaMax <= 0) {
            return 255;
        }
        int clamped = Math.max(0, Math.min(alpha, alphaMax));
        int value = Math.round(clamped * 255f / alphaMax);
        return inverse ? 255 - value : value;
    }

    /** The alpha to draw a style with: its value on its mode's scale (0 for 0..255, else 0..100). */
    public static int calculateAlpha(int alphaValue, int alphaMode, boolean clamp) {
        int alpha = alphaMode == 0 ? alphaValue : Math.round(alphaValue * 255f / 100f);
        return clamp ? Math.max(0, Math.min(alpha, 255)) : alpha;
    }

    /** The distance between two colours in RGB space (0..441). */
    public static double getColorDifference(int a, int b) {
        int dr = Color.red(a) - Color.red(b);
        int dg = Color.green(a) - Color.green(b);
        int db = Color.blue(a) - Color.blue(b);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /** The difference of two colours' perceived brightness (0..255). */
    public static double getContrast(int a, int b) {
        return Math.abs(brightness(a) - brightness(b));
    }

    private static double brightness(int c) {
        return 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /** Seek bar steps per size level of the pen type. */
    public static int getSizeRatio(int penType) {
        int levels = BrushSizeUtil.getPenSizeLevelCount(penType);
        return levels <= 1 ? 1 : Math.max(1, 100 / (levels - 1));
    }

    /** The level numbers a seek bar of this many levels shows: 1..count. */
    public static int[] getPenSizeDisplayList(int count) {
        int[] list = new int[Math.max(count, 0)];
        for (int i = 0; i < list.length; i++) {
            list[i] = i + 1;
        }
        return list;
    }

    /** The size level a seek bar value stands for. */
    public static int getSizeLevel(int penType, int value) {
        return value / getSizeRatio(penType);
    }

    public static int getPenSizeLevel(int penType, int value) {
        return getSizeLevel(penType, value);
    }

    /** Whether the touch lands on the shadow tool, which stands turned around the center. */
    public static boolean isInShadowTool(float x, float y, PointF center, ShadowToolView tool) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-(tool.getToolRealAngle() + 90.0f), center.x, center.y);
        float[] touch = {x, y};
        matrix.mapPoints(touch);
        float[] base = {tool.getToolBaseX(), tool.getToolBaseY()};
        matrix.mapPoints(base);
        return touch[0] >= base[0] - tool.getToolWidth() / 2f && touch[0] <= base[0] + tool.getToolWidth() / 2f
                && touch[1] >= base[1] - tool.getToolHeight() / 2f && touch[1] <= base[1] + tool.getToolHeight() / 2f;
    }

    public static FrameLayout getDecorView(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        return decor instanceof FrameLayout ? (FrameLayout) decor : null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** What the stylus double tap does (the system setting; 2 switches to the last tool). */
    public static int getDoubleClickSwitch(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "vivo_stylus_double_click_self_select", 2);
    }

    /** The tool a custom double tap switches to (the system setting; 5 by default). */
    public static int getDoubleClickCustomTool(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "vivo_stylus_double_click_self_select_custom_tool", 5);
    }

    /** Whether the stylus may call up the easy picker (the system setting, on by default). */
    public static boolean isEasyPickerEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "vivo_stylus_easy_picker_enable", 1) == 1;
    }

    /** Task bounds are needed in split screen, where the window is not the screen. */
    public static boolean needTaskBounds(Context context) {
        return EasyPickerUtils.isInSplitScreen(context);
    }

    public static Rect getTaskBounds(int taskId) {
        // The focused window on the default display is the top task's.
        return EasyPickerUtils.getFocusWindowBound(android.view.Display.DEFAULT_DISPLAY);
    }
}
