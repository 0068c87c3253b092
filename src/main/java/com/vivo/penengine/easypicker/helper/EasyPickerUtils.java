/*
 * Helper functions for the easy picker. They convert between easy-picker tool types (0 to 7) and
 * pen types (1 to 8), compute geometry for placing tools and hit-testing touches, and query the
 * window, decor view, split-screen state and recently used tools. The two type conversions are
 * exact inverses over those ranges and return -1 for anything else. getCurrentBrushType reads
 * BrushManager's current pen, so BrushManager must be initialized first. Focus window bounds come
 * through reflection on ActivityTaskManager, with the instance and method cached in static fields
 * after the first successful lookup.
 */
package com.vivo.penengine.easypicker.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.easypicker.toolview.ShadowToolView;

import java.lang.reflect.Method;

/**
 * EasyPickerUtils
 */
public class EasyPickerUtils {
    private static final String TAG = "EasyPickerUtils";
    private static final String RECENT_TOOL_TYPE_FOR_EASY_PICKER = "recent_tool_type_for_easy_picker";
    /**
     * 默认最近最多使用的Brush数量
     */
    private static final int DEFAULT_RECENT_USED_TOOL_NUM = 2;
    /**
     * getTaskBounds 的反射method对象
     */
    private static Method sGetTaskBoundsMethod;
    /**
     * Cached result of ActivityTaskManager.getInstance(); it stays null until a reflective lookup
     * succeeds, and getFocusWindowBound retries the lookup on each call while it is null.
     */
    private static Object sActivityTaskManagerObject;

    /**
     * 获取当前笔型
     *
     * @return 当前笔型
     */
    public static int getCurrentBrushType() {
        // Needs BrushManager's current pen to be set, since a null pen ends in a
        // NullPointerException; the pen type is converted back to a tool type, so pen type 1 gives
        // 3.
        return transPenType2EasyToolType(BrushManager.getCurrentPen().getPenType());
    }

    /**
     * 获取DecorView
     *
     * @param context 上下文
     * @return DecorView
     */
    public static FrameLayout getDecorView(final Context context) {
        // Only an Activity has a window to ask; any other Context yields null, so callers must
        // handle a null result.
        if (!(context instanceof Activity)) {
            LogUtil.d(TAG, "context not support scene");
            return null;
        }
        Window window = ((Activity) context).getWindow();
        if (null == window) {
            LogUtil.d(TAG, "failed to get window");
            return null;
        }
        return (FrameLayout) window.getDecorView();
    }

    /**
     * 获取View宽高，arrays[0]为Width，[1]为Height.
     *
     * @param context 上下文
     * @return int[]
     */
    public static int[] getDecorViewSize(final Context context) {
        // Stays {0, 0} when no decor view is found, or before layout while width and height are
        // still 0.
        int[] viewSize = new int[2];
        FrameLayout contentView = getDecorView(context);
        if (contentView != null) {
            viewSize[0] = contentView.getWidth();
            viewSize[1] = contentView.getHeight();
        }

        return viewSize;
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        float distanceX = x1 - x2;
        float distanceY = y1 - y2;

        // Euclidean distance: (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    /**
     * 获取Focus窗口
     *
     * @param displayId 屏幕id
     * @return 焦点屏幕窗口
     */
    @SuppressLint({"DiscouragedPrivateApi", "BlockedPrivateApi"})
    public static Rect getFocusWindowBound(int displayId) {
        try {
            if (sActivityTaskManagerObject == null) {
                // getInstance is static, so invoke ignores the class object passed as the
                // receiver.
                Class<?> activityTaskManager = Class.forName("android.app.ActivityTaskManager");
                Method method =
                        activityTaskManager.getDeclaredMethod("getInstance");
                sActivityTaskManagerObject = method.invoke(activityTaskManager);
            }

            if (sGetTaskBoundsMethod == null) {
                if (sActivityTaskManagerObject == null) {
                    return null;
                }
                sGetTaskBoundsMethod = sActivityTaskManagerObject.getClass().
                        getDeclaredMethod("getTaskBounds", int.class);
            }
            // displayId is passed as the single int argument of getTaskBounds; any failure in the
            // lookup or the call is caught and logged, and the method then returns null.
            return (Rect) sGetTaskBoundsMethod.invoke(sActivityTaskManagerObject, displayId);
        } catch (Exception ex) {
            LogUtil.d(TAG, ex.getMessage());
        }

        return null;
    }

    /**
     * 获取最近使用的Brush工具类型
     *
     * @param context 上下文
     * @return 最近使用的Brush工具列表
     */
    public static int[] getRecentUseBrushTool(Context context) {
        int[] toolType = new int[DEFAULT_RECENT_USED_TOOL_NUM];
        // Defaults are tool types 2 and 3 (pen types 2 and 1); they remain in any slot the stored
        // value does not fill.
        toolType[0] = 2;
        toolType[1] = 3;

        String recentToolTypeStrs = SPUtils.getString(context, RECENT_TOOL_TYPE_FOR_EASY_PICKER, "");
        // An unset preference is the empty string, which splits into one empty entry that is
        // skipped, so the defaults are returned unchanged.
        String[] recentToolTypeStr = recentToolTypeStrs.split(",");

        for (int i = 0; i < recentToolTypeStr.length; i++) {
            String toolTypeStr = recentToolTypeStr[i];
            if (toolTypeStr.isEmpty()) {
                continue;
            }

            try {
                // Entry i fills slot i, so a stored "4,0" yields {4, 0}; an entry that fails to
                // parse is logged and its slot keeps the default.
                toolType[i] = Integer.parseInt(toolTypeStr);
            } catch (Exception ex) {
                LogUtil.e(TAG, "parse error: " + ex.getMessage());
            }
        }

        return toolType;
    }

    /**
     * 获取在坐标系中给定点给定长度及角度的目标点
     *
     * @param originPoint 给定坐标点
     * @param distance    给定长度
     * @param degrees     角度
     * @return 目标点
     */
    public static PointF getTargetPoint(PointF originPoint, float distance, float degrees) {
        // Degrees are converted to radians; with Android's downward y axis, 0 degrees points right
        // and 90 degrees points down, so origin (10,10), distance 5 and 90 degrees give about
        // (10,15).
        float x = originPoint.x + distance * (float) Math.cos(degrees * Math.PI / 180);
        float y = originPoint.y + distance * (float) Math.sin(degrees * Math.PI / 180);

        return new PointF(x, y);
    }

    /**
     * 获取View宽高，arrays[0]为Width，[1]为Height.
     *
     * @param contentView View
     * @return int[]
     */
    public static int[] getViewGroupSize(ViewGroup contentView) {
        int[] viewSize = new int[2];
        if (contentView != null) {
            viewSize[0] = contentView.getWidth();
            viewSize[1] = contentView.getHeight();
        }

        return viewSize;
    }

    /**
     * 橡皮工具是否为橡皮
     *
     * @param toolType 工具类型
     * @return 是否为橡皮
     */
    public static boolean isEraser(int toolType) {
        // Takes easy-picker tool types, where 0 and 1 are the erasers (pen types 6 and 7).
        return toolType == 0 || toolType == 1;
    }

    /**
     * 判断是否多窗口模式
     *
     * @param context 上下文
     * @return 是否多窗口模式
     */
    public static boolean isInSplitScreen(Context context) {
        // Reads the system setting in_multi_window with a default of 0, so a missing setting
        // counts as not split.
        return Settings.System.getInt(context.getContentResolver(), "in_multi_window", 0) == 1;
    }

    /**
     * 判断点击坐标是否在工具热区内
     *
     * @param brushX          点击坐标X
     * @param brushY          点击坐标Y
     * @param rotatePoint     旋转中心点
     * @param shadowToolView  按压View
     * @return 点击坐标是否在工具热区内
     */
    public static boolean isTouchInBrush(float brushX, float brushY, PointF rotatePoint, ShadowToolView shadowToolView) {
        // The slop widens the hot zone only to the left and right; the top and bottom edges use
        // the tool's own extent.
        float extraTouchSlop = shadowToolView.getContext().getResources().getDimension(
                R.dimen.easy_picker_brush_touch_hot_zone_offset);
        Matrix matrix = new Matrix();
        // Rotating both points by the negative of the tool angle plus 90 degrees around
        // rotatePoint turns the tool upright, so an axis-aligned box test works for any angle.
        matrix.postRotate(-(shadowToolView.getToolRealAngle() + 90.0f), rotatePoint.x, rotatePoint.y);

        float[] touchPoint = new float[]{brushX, brushY};
        matrix.mapPoints(touchPoint);

        float[] brushPosition = new float[]{shadowToolView.getToolBaseX(), shadowToolView.getToolBaseY()};
        matrix.mapPoints(brushPosition);

        // The box is centered horizontally on the mapped base and runs downward from it by the
        // tool height: base (100,200), width 40, slop 10 and height 120 give x from 70 to 130 and
        // y from 200 to 320, edges included.
        float brushLeft = brushPosition[0] - shadowToolView.getToolWidth() / 2.0f - extraTouchSlop;
        float brushTop = brushPosition[1];
        float brushRight = brushPosition[0] + shadowToolView.getToolWidth() / 2.0f + extraTouchSlop;
        float brushBottom = brushPosition[1] + shadowToolView.getToolHeight();

        return touchPoint[0] >= brushLeft && touchPoint[0] <= brushRight
                && touchPoint[1] >= brushTop && touchPoint[1] <= brushBottom;
    }

    /**
     * 转换EasyToolType到PenType
     * Easy工具类型转换为笔类型
     *
     * @param easyToolType Easy工具类型
     * @return 笔类型
     */
    public static int transEasyToolType2PenType(int easyToolType) {
        // Mapping is tool 0 to 6, 1 to 7, 2 to 2, 3 to 1, 4 to 5, 5 to 3, 6 to 4 and 7 to 8; any
        // other input gives -1.
        if (easyToolType == 3) {
            return 1;
        } else if (easyToolType == 2) {
            return 2;
        } else if (easyToolType == 5) {
            return 3;
        } else if (easyToolType == 6) {
            return 4;
        } else if (easyToolType == 4) {
            return 5;
        } else if (easyToolType == 0) {
            return 6;
        } else if (easyToolType == 1) {
            return 7;
        } else if (easyToolType == 7) {
            return 8;
        } else {
            return -1;
        }
    }

    /**
     * 转换PenType到EasyToolType
     * Pen类型转换为Easy工具类型
     *
     * @param penType 笔类型
     * @return EasyToolType
     */
    public static int transPenType2EasyToolType(int penType) {
        // Inverse of transEasyToolType2PenType for pen types 1 to 8, so converting one way and
        // back returns the input; other values give -1.
        if (1 == penType) {
            return 3;
        } else if (2 == penType) {
            return 2;
        } else if (3 == penType) {
            return 5;
        } else if (4 == penType) {
            return 6;
        } else if (5 == penType) {
            return 4;
        } else if (6 == penType) {
            return 0;
        } else if (7 == penType) {
            return 1;
        } else if (8 == penType) {
            return 7;
        } else {
            return -1;
        }
    }
}
