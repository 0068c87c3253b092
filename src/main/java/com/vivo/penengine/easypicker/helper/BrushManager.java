/*
 * Keeps one static Pen object per pen type (1 to 8) as a local mirror of the pen settings held by
 * PenDataManager, and forwards changes to a single BrushDataChangeListener. initBrushManagerInfo
 * fills the mirrors from PenDataManager and reads the current pen type and eraser mode. After
 * registerPenDataChangeListener, the anonymous listener copies each size, color, color location,
 * color mode and alpha change into the matching Pen before it notifies. release unregisters that
 * listener and drops the BrushDataChangeListener. The lasso color and color state are kept apart
 * and change only through their setters.
 */
package com.vivo.penengine.easypicker.helper;

import android.content.Context;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.easypicker.listener.BrushDataChangeListener;
import com.vivo.penengine.manager.PenDataManager;

/**
 * 局部Brush信息管理类
 */
public class BrushManager {
    /**
     * True when the eraser deletes by point rather than by stroke; it is set at init, by
     * eraser-type callbacks, and when the current pen switches to type 6 or 7.
     */
    private static boolean mIsPointEraser;
    /**
     * Null until initBrushManagerInfo or setCurrentPen runs; after init it is one of the static
     * Pen objects below, while setCurrentPen can store any Pen.
     */
    private static Pen mCurrentPen;
    /**
     * Each Pen is built once with its pen type and reused; parsePenType maps a type to its object,
     * so updates change these shared instances in place.
     */
    private static final Pen mPointEraser = new Pen(6);
    private static final Pen mStrokeEraser = new Pen(7);
    private static final Pen mFountainPen = new Pen(2);
    private static final Pen mBallPen = new Pen(1);
    private static final Pen mWaterPen = new Pen(5);
    private static final Pen mMarkPen = new Pen(3);
    private static final Pen mPencil = new Pen(4);
    private static final Pen mLasso = new Pen(8);
    /** 套索颜色 **/
    private static int sLassoColor;
    /** 套索颜色状态 **/
    private static int sLassoColorState;

    /**
     * Only one listener is held: registering a new one replaces the old, and every callback checks
     * it for null because release clears it.
     */
    private static BrushDataChangeListener mBrushDataChangeListener;

    private static final PenDataManager.PenDataChangedListener mPenDataChangedListener =
            new PenDataManager.PenDataChangedListener() {
        @Override
        public void onCurrentPenTypeChanged(int fromPenType, int toPenType) {
            // getPen falls back to the fountain pen for a type outside 1 to 8, so mCurrentPen does
            // not become null here.
            mCurrentPen = getPen(toPenType);
            // Switching to the point eraser (6) or the stroke eraser (7) also sets the eraser
            // mode; any other type leaves mIsPointEraser as it was.
            if (toPenType == 6) {
                setPointEraser(true);
            } else if (toPenType == 7) {
                setPointEraser(false);
            }
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onCurrentPenTypeChange(toPenType);
            }
        }

        @Override
        public void onDeletedFavoritePen(Pen pen) {
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onFavoriteBrushCountChange();
            }
        }

        @Override
        public void onPenSizeLevelChanged(int penType, Pen.SizeLevel sizeLevel) {
            if (isLasso(penType)) {
                return;
            }
            // Both erasers share one size, so a size change for type 6 or 7 is written to both
            // objects.
            if (isEraser(penType)) {
                getPointEraser().setSizeLevel(sizeLevel);
                getStrokeEraser().setSizeLevel(sizeLevel);
            } else {
                getPen(penType).setSizeLevel(sizeLevel);
            }
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onCurrentPenInfoChange();
            }
        }

        @Override
        public void onPenColorChanged(int penType, int penColor) {
            // Lasso and eraser keep no color state here, so color events for types 8, 6 and 7 are
            // dropped without any notification.
            if (isLasso(penType) || isEraser(penType)) {
                return;
            }
            getPen(penType).setPenColor(penColor);
            if (getBrushDataChangeListener() != null) {
                // A color change fires two notifications, the color one first, while location,
                // mode and alpha changes fire only onCurrentPenInfoChange.
                getBrushDataChangeListener().onBrushColorChange();
                getBrushDataChangeListener().onCurrentPenInfoChange();
            }
        }

        @Override
        public void onPenColorLocationChanged(int penType, String colorLocation) {
            if (isLasso(penType) || isEraser(penType)) {
                return;
            }
            getPen(penType).setColorLocation(colorLocation);
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onCurrentPenInfoChange();
            }
        }

        @Override
        public void onPenColorModeChanged(int penType, String colorMode) {
            if (isLasso(penType) || isEraser(penType)) {
                return;
            }
            getPen(penType).setColorMode(colorMode);
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onCurrentPenInfoChange();
            }
        }

        @Override
        public void onPenAlphaChanged(int penType, int penAlpha) {
            if (isLasso(penType) || isEraser(penType)) {
                return;
            }
            getPen(penType).setPenAlpha(penAlpha);
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onCurrentPenInfoChange();
            }
        }

        @Override
        public void onRecentColorChanged() {
        }

        @Override
        public void onEraserPressureSensitivityChanged(int eraserPressureSensitivity) {
        }

        @Override
        public void onFountainPenPressureSensitivityChanged(float penPressureSensitivity) {
        }

        @Override
        public void onPressureSensitiveEraserEnableChanged(boolean isPressureSensitiveEraserEnable) {
        }

        @Override
        public void onTargetSwitchPenTypeChanged(int toPenType) {
        }

        @Override
        public void onEraserTypeChanged(boolean isPointEraser) {
            setPointEraser(isPointEraser);
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onEraserTypeChange();
            }
        }

        @Override
        public void onFavoriteSideViewShowChanged(boolean isFavoriteSideViewShow) {
        }

        @Override
        public void onDrawLineEnableChanged(boolean isDrawLineEnable) {
        }

        @Override
        public void onAddedFavoritePen(Pen pen) {
            if (getBrushDataChangeListener() != null) {
                getBrushDataChangeListener().onFavoriteBrushCountChange();
            }
        }

        @Override
        public void onLassoSelectTextBoxEnableChanged(boolean isLassoSelectTextBoxEnable) {
            // Lasso selection options are not stored here; they are passed straight to
            // PopupWindowManager.
            PopupWindowManager.getInstance().setLassoSelectTextBoxEnable(isLassoSelectTextBoxEnable);
        }

        @Override
        public void onLassoSelectPictureEnableChanged(boolean isLassoSelectPictureEnable) {
            PopupWindowManager.getInstance().setLassoSelectPictureEnable(isLassoSelectPictureEnable);
        }
    };

    static BrushDataChangeListener getBrushDataChangeListener() {
        return mBrushDataChangeListener;
    }

    static Pen getPointEraser() {
        return mPointEraser;
    }

    static Pen getStrokeEraser() {
        return mStrokeEraser;
    }

    static void setCurrentPen(Pen currentPen) {
        mCurrentPen = currentPen;
    }

    static void setPointEraser(boolean pointEraser) {
        mIsPointEraser = pointEraser;
    }

    /**
     * Lookup by pen type for this package; an unknown type yields the fountain pen.
     */
    static Pen getPen(int penType) {
        return parsePenType(penType);
    }

    /**
     * 获取当前笔
     *
     * @return 当前笔
     */
    public static Pen getCurrentPen() {
        return mCurrentPen;
    }

    /** 获取套索颜色 **/
    public static int getLassoColor() {
        return sLassoColor;
    }

    /** 获取套索颜色状态 **/
    public static int getLassoColorState() {
        return sLassoColorState;
    }

    /**
     * 获取目标笔
     *
     * @param brushType 工具type
     * @return 目标笔
     */
    public static Pen getTargetPen(int brushType) {
        // Takes an easy-picker tool type, not a pen type: tool type 3 maps to pen type 1 and
        // returns the ball pen, while an unmapped tool type becomes -1 and so returns the fountain
        // pen.
        return parsePenType(EasyPickerUtils.transEasyToolType2PenType(brushType));
    }

    /**
     * 初始化BrushManager
     *
     * @param context 上下文
     */
    public static void initBrushManagerInfo(Context context) {
        // Tool types 0 to 7 map to pen types 6, 7, 2, 1, 5, 3, 4 and 8, so this loop reaches each
        // of the eight Pen objects exactly once.
        for (int i = 0; i < 8; i++) {
            Pen easyPickPen = parsePenType(EasyPickerUtils.transEasyToolType2PenType(i));
            Pen pen = PenDataManager.getPen(context, easyPickPen.getPenType());
            // When PenDataManager has no stored pen for a type, that Pen keeps the data it already
            // had.
            if (pen != null) {
                easyPickPen.setData(pen);
            }
        }
        mIsPointEraser = PenDataManager.isPointEraser(context);
        // Set last, so it points at a Pen whose data was just refreshed.
        mCurrentPen = parsePenType(PenDataManager.getCurrentPenType(context));
    }

    /**
     * 笔是否为橡皮
     *
     * @param brushType 笔type
     */
    public static boolean isEraser(int brushType) {
        // Expects a pen type; EasyPickerUtils.isEraser is the counterpart for easy-picker tool
        // types 0 and 1.
        return brushType == 6
                || brushType == 7;
    }

    /**
     * 笔是否为套索
     *
     * @param brushType 笔type
     */
    public static boolean isLasso(int brushType) {
        return brushType == 8;
    }

    /**
     * 获取橡皮是否为按点删除
     *
     * @return 橡皮是否为按点删除
     */
    public static boolean isPointEraser() {
        return mIsPointEraser;
    }

    /**
     * Types 1 to 8 each map to their own Pen; any other value, including the -1 from the tool-type
     * conversion, returns the fountain pen instead of null.
     */
    private static Pen parsePenType(int penType) {
        if (penType == 1) {
            return mBallPen;
        } else if (penType == 2) {
            return mFountainPen;
        } else if (penType == 5) {
            return mWaterPen;
        } else if (penType == 3) {
            return mMarkPen;
        } else if (penType == 4) {
            return mPencil;
        } else if (penType == 6) {
            return mPointEraser;
        } else if (penType == 7) {
            return mStrokeEraser;
        } else if (penType == 8) {
            return mLasso;
        } else {
            return mFountainPen;
        }
    }

    /**
     * 注册笔信息变更监听
     *
     * @param listener 笔信息变更监听
     */
    public static void registerBrushDataChangeListener(BrushDataChangeListener listener) {
        mBrushDataChangeListener = listener;
    }

    /**
     * 注册Pen信息变更监听
     */
    public static void registerPenDataChangeListener() {
        // The same static listener object is passed here and to release, so unregistering removes
        // exactly what was registered.
        PenDataManager.registerPenDataChangedListener(mPenDataChangedListener);
    }

    /**
     * 释放资源
     */
    public static void release() {
        PenDataManager.unregisterPenDataChangedListener(mPenDataChangedListener);
        mBrushDataChangeListener = null;
    }

    /** 设置套索颜色状态 **/
    public static void setLassoColorState(int colorState) {
        // Lasso color values are plain fields, not part of the lasso Pen, and PenDataManager
        // events never touch them.
        sLassoColorState = colorState;
    }

    /** 设置套索颜色 **/
    public static void updateLassoColor(int color) {
        sLassoColor = color;
    }
}
