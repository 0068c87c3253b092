/*
 * Runs lasso selection on a drawing canvas. Touches draw a closed path, strokes from the shared
 * stroke list that fall inside it become the selection, and the selection can then be moved,
 * scaled, rotated, deleted, copied, cut, pasted, recolored, beautified or passed on for AI
 * creation. A gesture goes down, then move, then up: the flags set in onLassoDown (scale, rotate,
 * drag, click outside) decide what onLassoMove and onLassoUp do. Stroke edits are recorded as undo
 * steps through the operation callback. View work such as menus, the adjust frame and listener
 * calls is posted to the main handler, and menu actions post their stroke edits to the draw
 * handler. The lasso path, the bitmap rectangle and the color set each have their own lock,
 * because drawing reads them while touch handling changes them.
 */
package com.vivo.penengine.engine.draw.lasso;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.GlobalConfigManager;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FontSizeLimitUtils;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.ThemeColorUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.draw.DrawModule;
import com.vivo.penengine.engine.entity.CopiedData;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.entity.step.MoveStep;
import com.vivo.penengine.engine.entity.step.RotateStep;
import com.vivo.penengine.engine.entity.step.ScaleStep;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.popupwindow.LassoMenuPopupWindow;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.ExtendUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.WeltLassoUtil;
import com.vivo.penengine.engine.view.AdjustFrameView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 套索操作主逻辑类
 */
@SuppressLint({"SecDev_Quality_DR_43"})
public class LassoHelper implements ILassoHelper {

    private static final String TAG = "LassoHelper";

    // Half-width in pixels of the anchor rectangle handed to the floating action mode when the
    // menu is centered on the lasso bounds (SELECT menus).
    private static final int LASSO_RECT_OFFSET = 5;
    // Half-width in pixels of the anchor rectangle handed to the floating action mode when the
    // menu is anchored at a touch point (CLICK and PASTE menus).
    private static final int CLICK_RECT_OFFSET = 5;

    // A gesture stops counting as a click once it drifts more than this many pixels from the down
    // point on either axis. A 16-pixel drift on X alone is enough.
    private static final int LASSO_CLICK_OFFSET = 15;
    //缩放系数
    private static final float K_FACTOR = 1f;
    private static final float LIMIT_SCALE_FACTOR = 5f;
    private static final float MAX_SCALE_FACTOR = 4f;
    // A rotation angle within this many degrees of a multiple of SNAP_INTERVAL_ANGLE is snapped
    // onto that multiple in handleRotateModeForMove.
    private static final float SNAP_THRESHOLD_ANGLE = 3f;
    private static final float SNAP_INTERVAL_ANGLE = 45f;
    // Rotation changes of this many degrees or less are ignored, so small jitter does not redraw
    // the frame.
    private static final float ANGLE_CHANGE_THRESHOLD = 0.2f;
    // Inset in pixels that updateAdjustRect keeps between the initial adjust frame and each edge
    // of the content view.
    private static final float ADJUST_LASSO_MARGIN = 30f;
    // Supplies the canvas width, height, scale ratio, pen-size ratio and render mode used for hit
    // tests, paste conversion and scale limits.
    private final CanvasInfo mCanvasInfo;
    //上下文
    private final Context mContext;
    //画布层
    private final View mCanvasView;
    //容器层
    private final View mContentView;
    //画布层画笔
    private final Paint mCanvasPaint;
    //套索绘制用画笔
    private final Paint mLassoPaint;
    //调整框
    private final AdjustFrameView mAdjustFrameView;
    //套索包含的笔画
    private final List<Long> mLassoStrokeIdList = new ArrayList<>();
    // Separate monitors for mLassoPath, mRealLassoRectF and mLassoColorSet, so drawing, bound
    // queries and color queries can run while touch handling changes these objects. Each monitor
    // guards only its own object.
    private final Object mLockForLassoPath = new Object();
    private final Object mLockForLassoRectF = new Object();
    private final Object mLockForLassoColorSet = new Object();
    //套索
    private final Path mLassoPath = new Path();
    // Points of the current lasso, kept in step with mLassoPath. They feed the point-in-lasso
    // stroke test and, in handwritten notes mode, the CopiedData cache.
    private final List<Point> mLassoPoints = new ArrayList<>();
    //复制的笔迹
    private final List<Stroke> mCopiedStrokeList = new ArrayList<>();
    // Gives new ids to pasted and copied strokes and to rich-text placeholder strokes, so they get
    // their own ids instead of reusing those of existing strokes.
    private final StrokeIdBuilder mStrokeIdBuilder;
    //主线程handler
    private final DrawModule.MainHandler mMainHandler;
    //绘制线程handler
    private final DrawModule.DrawHandler mDrawHandler;
    //当前全部笔画
    private final List<Stroke> mCurStrokeList;
    // Pen loaded once and shared by every placeholder stroke built from a rich-text rectangle.
    private final Pen weltLassoPen;
    // Cached so setIsNightMode can skip work when the mode has not changed, and so the custom
    // popup is styled for the current mode.
    private boolean mIsNightMode;
    //按下点X,Y
    private float mDownX;
    private float mDownY;
    // Position of the previous move event. Each move turns into a delta against it, not an offset
    // from the down point.
    private float mLastXForLasso;
    private float mLastYForLasso;
    //套索移动累计偏移量
    private float mMoveDx;
    private float mMoveDy;
    //复制的套索
    private Path mCopiedLassoPath = new Path();
    //套索路径移动偏移量
    private float mLassoMoveX;
    private float mLassoMoveY;
    //基础缩放距离
    private float mBaseScaleDistance;
    //当前缩放系数
    private float mScaleFactor;
    //上一次缩放系数
    private float mLastScaleFactor = 1f;
    //上一次旋转角度
    private float mLastRotateAngle = 0f;
    // When true, copy and paste go through the shared CopiedData cache, which can also hold rich
    // text. When false, they use this instance's mCopiedStrokeList and mCopiedLassoPath.
    private boolean mIsHandwrittenNotesMode = false;
    // Needed, together with handwritten notes mode and a non-empty, tape-free and rich-text-free
    // selection, before the AI create menu entry is shown.
    private boolean mIsSupportAiCreate = false;
    //是否处于调整尺寸模式
    private volatile boolean mIsAdjustSize;
    //最大缩放值
    private float mMaxScaleFactor;

    // 最大缩放距离（对应 mMaxScaleFactor）
    private float mMaxScaleDistance;
    // 超出最大距离的极限距离
    private float mLimitScaleDistance;
    //缩放动画
    private ValueAnimator mScaleAnimator;
    //套索操作回调
    private OnLassoOperationCallback mLassoCallback;
    //旋转手柄动画
    private ValueAnimator mRotateHandleAnimator;
    //是否在缩放模式
    private boolean mIsScaleMode;
    //是否点击套索
    private boolean mIsClickLasso;
    //是否点击套索外
    private boolean mIsClickOutSide;
    //是否在旋转模式
    private boolean mIsRotateMode;
    //弹框实例
    private ActionMode mLassoPopupMenu;
    //套索弹框
    private LassoMenuPopupWindow mLassoMenuPopupWindow;
    //套索操作事件监听器
    private LassoOperationListener mLassoOperationListener;
    //显示套索最后一次弹框ui
    private LassoMenuType mLastLassoMenuType;
    //最后显示的套索弹框坐标
    private int mLastShowLassoMenuX;
    private int mLastShowLassoMenuY;
    // Snapshot of the bitmap rectangle taken by saveLastLassoData. While it is non-null,
    // realClearLassoMode redraws strokes instead of stamping the lasso bitmap back onto the
    // canvas.
    private RectF mLastLassoRectF;
    // Set on down when the touch lands inside the lasso path, or inside the adjust frame body in
    // adjust mode. It makes move drag the selection and makes up commit a MoveStep.
    private boolean mIsLassoOperation;
    // Holds the rich-text count across a down event, because initDownParams zeroes it. The count
    // is restored only when the touch hits the current selection, so a newly drawn lasso starts
    // with no rich text.
    private int mTempRichTextMode;
    // Number of rich-text items in the selection, set only in handwritten notes mode. Any value
    // above zero hides the adjust, AI create, recolor and beautify menu entries.
    private int mHasRichTextInLassoMode;
    // 套索path渐变动画
    private ValueAnimator mLassoPathAlphaAnimator;
    //套索bitmap
    private Bitmap mLassoBitmapForDraw;
    // Ratio supplied with the lasso bitmap. Any value other than 1 makes realClearLassoMode redraw
    // strokes instead of stamping the bitmap.
    private float mLassoBitmapScaleRatio = 1f;
    // Canvas rectangle the lasso bitmap is drawn into. It follows drags, external offsets and
    // canvas rescales, and it is emptied when the bitmap is recycled.
    private final RectF mRealLassoRectF = new RectF();
    // Corner points of each rich-text item inside the lasso, one list per item. They are kept only
    // in handwritten notes mode.
    private List<List<PointF>> mRichTextRectList;
    // Reused every frame by drawLassoBitmapIfNeed, so drawing allocates no rectangle.
    private final RectF mTempRectF = new RectF();
    // Rotation of the adjust frame in degrees. It is volatile because touch handling writes it
    // while other threads read it for drawing and for the bitmap transform.
    private volatile float mRotateAngle;
    private final Matrix mTempMatrix = new Matrix();
    // Distinct pen colors in the selection, reported to the callback for the recolor UI. It is
    // guarded by mLockForLassoColorSet.
    private final Set<Integer> mLassoColorSet = new HashSet<>();
    // 笔画换色用的id，套索时为-1，其他操作都是ms数
    private long mChangeColorId = -1;
    // lasso stroke id list for beautify
    private final List<Long> mLassoStrokeIdListForBeautify = new ArrayList<>();

    // Keeps the collaborators, reads the current night mode and sets up two paints: mCanvasPaint
    // blits the lasso bitmap, and mLassoPaint draws the dashed, theme-colored outline. The stroke
    // list is stored by reference, so selections and pastes change the caller's list directly.
    public LassoHelper(View contentView, View canvasView, CanvasInfo canvasInfo, AdjustFrameView adjustFrameView,
                       List<Stroke> curStrokeList, StrokeIdBuilder strokeIdBuilder,
                       DrawModule.MainHandler mainHandler, DrawModule.DrawHandler drawHandler) {
        mContentView = contentView;
        mCanvasView = canvasView;
        mCanvasInfo = canvasInfo;
        mAdjustFrameView = adjustFrameView;
        mContext = contentView.getContext();
        mCurStrokeList = curStrokeList;
        mStrokeIdBuilder = strokeIdBuilder;
        mMainHandler = mainHandler;
        mDrawHandler = drawHandler;
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);

        //画布层画笔
        mCanvasPaint = new Paint();
        mCanvasPaint.setAntiAlias(true);
        mCanvasPaint.setDither(true);
        mCanvasPaint.setFilterBitmap(true);
        mCanvasPaint.setStrokeWidth(10f);
        mCanvasPaint.setStyle(Paint.Style.STROKE);
        mCanvasPaint.setColor(Color.RED);

        mLassoPaint = new Paint();
        mLassoPaint.setAntiAlias(true);
        mLassoPaint.setDither(true);
        mLassoPaint.setStyle(Paint.Style.STROKE);
        mLassoPaint.setStrokeCap(Paint.Cap.ROUND);
        mLassoPaint.setStrokeJoin(Paint.Join.ROUND);
        mLassoPaint.setStrokeWidth(4f);
        // The theme callback replaces the color but keeps the current alpha, because setColor
        // would otherwise undo the fade set by showAdjustAnim or realPaste.
        ThemeColorUtil.initThemeColor(mContext, themeColor -> {
            int alpha = mLassoPaint.getAlpha();
            mLassoPaint.setColor(themeColor);
            mLassoPaint.setAlpha(alpha);
        });
        //设置虚线
        float size = DisplayUtil.dp2px(mContext, 8);
        // Dash and gap are both 8 dp converted to pixels, giving an even on-off pattern.
        float[] values = new float[]{size, size};
        mLassoPaint.setPathEffect(new DashPathEffect(values, 0));

        weltLassoPen = PenDataManager.getPen(mContext, 1);

    }

    // In adjust mode the frame body, the rotate handle and the scale vertices all count as inside.
    // Otherwise the lasso path decides, and an empty path never counts.
    @Override
    public boolean isTouchInLassoArea(int x, int y) {
        if (mIsAdjustSize && mAdjustFrameView != null) {
            if (mAdjustFrameView.isInAdjustFrame(x, y) || mAdjustFrameView.isInRotateHandle(x, y)
                    || mAdjustFrameView.isInScaleVertex(x, y)) {
                return true;
            }
        }
        return !mLassoPath.isEmpty() && DoodleUtil.isPointInPath(x, y, mLassoPath);
    }

    // This variant counts only the frame body in adjust mode, not the handles, and otherwise tests
    // the lasso path under its lock.
    @Override
    public boolean isTouchInLassoArea(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        if (mIsAdjustSize) {
            return mAdjustFrameView.isInAdjustFrame(eventX, eventY);
        } else {
            synchronized (mLockForLassoPath) {
                return DoodleUtil.isPointInPath(eventX, eventY, mLassoPath);
            }
        }
    }

    // A tap inside the selection opens the CLICK menu at the tap. A tap outside first clears the
    // selection, then asks for a paste-only menu at that point and tells the listener.
    @Override
    public void showLassoMenu(int x, int y) {
        if (isTouchInLassoArea(x, y)) {
            showLassoMenu(LassoMenuType.CLICK, x, y);
            return;
        }
        clearLassoMode();
        showLassoMenu(LassoMenuType.PASTE, x, y);
        if (mLassoOperationListener != null) {
            mMainHandler.post(() -> mLassoOperationListener.onShowPasteLassoMenu());
        }
    }

    // Stops a running animator before removing its listeners, so no further update or end
    // callbacks reach this helper. Passing null does nothing.
    private void releaseValueAnimator(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            return;
        }
        if (valueAnimator.isRunning() || valueAnimator.isStarted()) {
            valueAnimator.cancel();
        }
        valueAnimator.removeAllListeners();
        valueAnimator.removeAllUpdateListeners();
    }

    @Override
    public void setLassoOperationListener(LassoOperationListener listener) {
        mLassoOperationListener = listener;
    }

    // Draws the selection bitmap into mRealLassoRectF. In adjust mode the rectangle is scaled by
    // mScaleFactor about the frame center and the canvas is rotated by the frame angle, so scaling
    // and rotating are previewed without touching strokes. For example, a rectangle spanning x 100
    // to 200 with its center at 150 and factor 2 spans 50 to 250.
    @Override
    public void drawLassoBitmapIfNeed(Canvas canvas, boolean isScale) {
        if (mLassoBitmapForDraw == null || mLassoBitmapForDraw.isRecycled()) {
            return;
        }
        // The rectangle lock is held for the whole draw, so a drag or rescale cannot change the
        // rectangle halfway through a frame.
        synchronized (mLockForLassoRectF) {
            if (mRealLassoRectF.isEmpty()) {
                return;
            }
            if (mIsAdjustSize) {
                //计算调整尺寸后矩阵变化
                PointF centerPoint = mAdjustFrameView.getCenterPoint();

                if (centerPoint == null) {
                    return;
                }
                float angle = mAdjustFrameView.getRotateAngle();
                mTempMatrix.reset();
                mTempMatrix.setScale(mScaleFactor, mScaleFactor, centerPoint.x, centerPoint.y);
                mTempRectF.set(mRealLassoRectF);
                mTempMatrix.mapRect(mTempRectF);

                // save and restore keep the rotation from leaking into whatever is drawn next on
                // the same canvas.
                canvas.save();
                canvas.rotate(angle, centerPoint.x, centerPoint.y);
                if (!mTempRectF.isEmpty()) {
                    canvas.drawBitmap(mLassoBitmapForDraw, null, mTempRectF, mCanvasPaint);
                }
                canvas.restore();

            } else {
                if (!mRealLassoRectF.isEmpty()) {
                    canvas.drawBitmap(mLassoBitmapForDraw, null, mRealLassoRectF, mCanvasPaint);
                }
            }
        }

    }

    // Discards an unfinished lasso. Emptiness is read under the lock before the reset, so the
    // listener hears that the lasso closed only if one was showing, and the menu is released on
    // the main thread either way.
    @Override
    public void onLassoCancel(MotionEvent motionEvent) {
        boolean lassoEmpty;
        synchronized (mLockForLassoPath) {
            lassoEmpty = mLassoPath.isEmpty();
            mLassoPath.reset();
        }
        StylusUseTimeConfig.resetLassoUseTime();
        mLassoPoints.clear();
        mMainHandler.post(() -> {
            if (!lassoEmpty && mLassoOperationListener != null) {
                mLassoOperationListener.onLassoStateChanged(false);
            }
            releaseLassoMenuPopupWindow();
        });
    }

    // Clears only this instance's copy; data held in CopiedData for handwritten notes mode stays.
    @Override
    public void clearCopiedLassoData() {
        mCopiedLassoPath.reset();
        mCopiedStrokeList.clear();
    }

    // Removes the outline and its points but keeps the selected stroke ids. The listener is told
    // the lasso closed only when a path existed.
    @Override
    public void clearLassoPointAndPath() {
        mLassoPoints.clear();
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                mLassoPath.reset();
                if (mLassoOperationListener != null) {
                    mMainHandler.post(() -> mLassoOperationListener.onLassoStateChanged(false));
                }
            }
        }
    }

    // Clearing the snapshot lets realClearLassoMode use the bitmap fast path again.
    @Override
    public void clearLastLassoData() {
        mLastLassoRectF = null;
    }

    // Posted to the draw handler so it runs in order with saveLassoStrokeIdListForBeautify, which
    // writes the same list there.
    @Override
    public void clearLassoStrokeIdListForBeautify() {
        mDrawHandler.post(mLassoStrokeIdListForBeautify::clear);
    }

    /**
     * 重置套索属性
     */
    @Override
    public void resetLasso() {
        // Drag offsets are zeroed first, so a later bitmap stamp starts from the origin.
        mLassoMoveX = 0f;
        mLassoMoveY = 0f;
        mLassoPoints.clear();
        // Besides the ids, this resets mChangeColorId to -1, empties the color set and clears the
        // beautify list.
        clearLassoStrokeIdList();
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                mLassoPath.reset();
                if (mLassoOperationListener != null) {
                    mMainHandler.post(() -> mLassoOperationListener.onLassoStateChanged(false));
                }
            }
        }

    }

    // Copies the current selection on the draw handler, so beautify still has its ids after a
    // later clearLassoStrokeIdList.
    @Override
    public void saveLassoStrokeIdListForBeautify() {
        mDrawHandler.post(() -> {
            mLassoStrokeIdListForBeautify.clear();
            mLassoStrokeIdListForBeautify.addAll(mLassoStrokeIdList);
        });

    }

    // The ratio is stored without a lock, while the rectangle is replaced under its lock because
    // drawing reads it.
    @Override
    public void setLassoScaleParams(float lassoBitmapScaleRatio, RectF lassoRectF) {
        mLassoBitmapScaleRatio = lassoBitmapScaleRatio;
        synchronized (mLockForLassoRectF) {
            mRealLassoRectF.set(lassoRectF);
        }
    }

    @Override
    public void setOnLassoOperationCallback(OnLassoOperationCallback callback) {
        mLassoCallback = callback;
    }

    @Override
    public void setIsSupportAiCreate(boolean isSupportAiCreate) {
        mIsSupportAiCreate = isSupportAiCreate;
    }

    @Override
    public void setHandwrittenNotesMode(boolean handwrittenNotesMode) {
        mIsHandwrittenNotesMode = handwrittenNotesMode;
    }

    // Finishes a gesture according to the mode chosen on down. Scaling commits through
    // onLassoScaleUp, and rotating applies the new angle to strokes and path. A drag commits a
    // move and may reopen the menu. A quiet tap outside with clipboard data opens the paste menu.
    // In every other case the drawn path is closed and the strokes inside it are selected. Each
    // branch returns, so only one runs per gesture.
    @Override
    public void onLassoUp(MotionEvent event) {
        float upX = event.getX();
        float upY = event.getY();
        // The tool type of the pointer that triggered this event decides whether the lasso time is
        // recorded as stylus use.
        int toolType = event.getToolType(event.getActionIndex());
        boolean isStylus = toolType == MotionEvent.TOOL_TYPE_STYLUS;
        //套索结束时间
        StylusUseTimeConfig.setLassoEndTime(System.currentTimeMillis(), isStylus);
        LogUtil.d(TAG, "onLassoUp: lastScaleFactor: " + mLastScaleFactor + ", scaleFactor:"
                + mScaleFactor + ", rotateAngle: " + mRotateAngle);
        if (mIsScaleMode) {
            onLassoScaleUp();
            VCodeUtils.simpleUploadVCodeEvent("btn_name", "3", "S664|10013", System.currentTimeMillis(), mContext);
            return;
        } else if (mIsRotateMode) {
            PointF centerPoint = mAdjustFrameView.getCenterPoint();
            // Only the angle gained since the last commit is applied, because earlier commits
            // already rotated the strokes. A last angle of 30 and a current angle of 75 rotate the
            // strokes 45 degrees about the frame center.
            float rotateAngleDelta = mRotateAngle - mLastRotateAngle;

            realRotateLasso(rotateAngleDelta, centerPoint.x, centerPoint.y);
            Matrix transMatrix = new Matrix();
            transMatrix.postRotate(rotateAngleDelta, centerPoint.x, centerPoint.y);
            // The path gets the same rotation so the outline and hit tests match the rotated
            // strokes.
            synchronized (mLockForLassoPath) {
                mLassoPath.transform(transMatrix);
            }
            // update last rotateAngle after rotated
            mLastRotateAngle = mRotateAngle;
            VCodeUtils.simpleUploadVCodeEvent("btn_name", "2", "S664|10013", System.currentTimeMillis(), mContext);
            return;
        }

        if (mIsLassoOperation) {
            // 具体套索操作，如移动
            if (mMoveDx != 0 || mMoveDy != 0) {
                long stepId = realMoveLasso(mMoveDx, mMoveDy);
                if (mLassoOperationListener != null) {
                    mMainHandler.post(() -> {
                        mLassoOperationListener.onMoved(stepId);
                    });
                }
            }
            // mIsClickLasso is still true only if no move went past LASSO_CLICK_OFFSET, so a real
            // drag does not pop the menu.
            if (mIsClickLasso) {
                showLassoMenu(LassoMenuType.CLICK, (int) event.getX(),
                        (int) event.getY());
            }
            return;
        }
        boolean hasClipData = true;
        // Paste needs something to paste, so the source checked follows the copy mode set by
        // mIsHandwrittenNotesMode.
        if (mIsHandwrittenNotesMode) {
            //当处于笔记页时检测剪贴板中是否存在富文本或笔迹
            hasClipData = CopiedData.hasStrokeList() || CopiedData.hasRichText();
        } else {
            //当处于普通笔记页时仅检测剪贴板中是否存在笔迹
            hasClipData = !mCopiedStrokeList.isEmpty();
        }
        // mIsClickOutSide survives only if every move stayed within LASSO_CLICK_OFFSET of a down
        // point outside the selection. Without clipboard data the tap falls through and its tiny
        // path is discarded by the size check below.
        if (mIsClickOutSide && hasClipData) {
            //显示套索Menu
            showLassoMenu(LassoMenuType.PASTE, (int) event.getX(), (int) event.getY());
            if (mLassoOperationListener != null) {
                mMainHandler.post(() -> {
                    mLassoOperationListener.onShowPasteLassoMenu();
                });

            }

        } else {
            // The up point is appended to both the point list and the path so they end together,
            // and close joins the path back to its start.
            mLassoPoints.add(new Point(upX, upY));
            RectF boundRectF = new RectF();
            synchronized (mLockForLassoPath) {
                mLassoPath.lineTo(upX, upY);
                mLassoPath.close();
                mLassoPath.computeBounds(boundRectF, false);
            }
            // A path whose bounds are under 5 pixels on both sides is treated as a stray tap and
            // cleared. A 4 by 40 path still passes, because only one side is small.
            if (boundRectF.width() < 5 && boundRectF.height() < 5) {
                //忽略不正常情况
                realClearLassoMode(false);
            } else {
                processLassoSelectionForUp();
            }
            if (mLassoOperationListener != null) {
                mMainHandler.post(() -> mLassoOperationListener
                        .onLassoStateChanged(true));
            }
        }
    }

    // Selects in two passes. Bounding-box overlap picks candidate strokes, and then DoodleUtil
    // tests those candidates against the lasso polygon. With the smart assistant on, equation
    // result strokes caught by the lasso pull in every stroke of their equations. Without a
    // callback nothing is selected.
    private void processLassoSelectionForUp() {
        RectF lassoBound = DoodleUtil.getBoundOfPointList(mLassoPoints, 0);
        float penSizeScaleRatio = mCanvasInfo.getPenSizeScaleRatioForCanvas();
        //套索识别
        List<Stroke> filterStrokeList = DoodleUtil.getFilterStrokeList(lassoBound,
                mCurStrokeList, mLassoStrokeIdList,
                penSizeScaleRatio, false);
        List<Long> lassoStrokeIdList = DoodleUtil.getLassoStrokeIdList(mLassoPoints, filterStrokeList,
                penSizeScaleRatio);

        if (mLassoCallback == null) {
            return;
        }
        if (!mLassoCallback.isSmartAssistantEnable()) {
            handleLassoContentWithEmptyFormula(lassoStrokeIdList);
        } else {
            // Equation result strokes are filtered against the same bounding box, but with no id
            // list to exclude.
            List<Stroke> equationResultStrokeList = DoodleUtil.getFilterStrokeList(
                    lassoBound,
                    mLassoCallback.getAllEquationResultStrokeList(),
                    null, penSizeScaleRatio, false);
            List<Long> equationIdList = DoodleUtil.getLassoStrokeIdList(mLassoPoints, equationResultStrokeList,
                    penSizeScaleRatio);
            if (equationIdList == null || equationIdList.isEmpty()) {
                handleLassoContentWithEmptyFormula(lassoStrokeIdList);
            } else {
                handleLassoContent(lassoStrokeIdList, equationIdList);
            }
        }
    }

    /**
     * 处理套索内容
     */
    private void handleLassoContent(List<Long> lassoStrokeIdList,
                                    List<Long> equationIdList) {
        // Lookups that find no stroke still add an entry to the list.
        List<Stroke> lassoStrokeList = new ArrayList<>();
        for (Long strokeId : lassoStrokeIdList) {
            lassoStrokeList.add(DoodleUtil.findStrokeById(mCurStrokeList, strokeId));
        }
        if (mLassoCallback != null && mLassoCallback.isSmartAssistantEnable()) {
            // Result stroke ids map to equation ids through a set, so an equation with several
            // result strokes adds its strokes once.
            HashSet<Long> equationIdSet = new HashSet<>();
            for (Long equationId : equationIdList) {
                equationIdSet.add(mLassoCallback.getEquationIdByResultStroke(equationId));
            }
            for (Long equationId : equationIdSet) {
                lassoStrokeList.addAll(mLassoCallback.getEquationStrokeList(equationId));
            }
        }
        // The hand-drawn path is replaced by the rectangle around the selected and equation
        // strokes, so the outline covers everything that is selected.
        RectF lassoRectF = getRedrawBoundOfStrokeList(lassoStrokeList);
        updateLassoToRectangle(lassoRectF);
        // The set removes ids that appear both as lassoed strokes and as equation strokes.
        HashSet<Long> lassoStrokeIdSet = new HashSet<>();
        for (Stroke stroke : lassoStrokeList) {
            lassoStrokeIdSet.add(stroke.getId());
        }
        realSelectLassoArea(new ArrayList<>(lassoStrokeIdSet));
    }

    // With no strokes caught, the rich-text count decides. Exactly one item notifies the listener
    // and then clears the lasso; more than one keeps the lasso and shows the SELECT menu; none
    // clears the lasso. A non-empty list is selected directly.
    private void handleLassoContentWithEmptyFormula(List<Long> lassoStrokeIdList) {
        if (lassoStrokeIdList.isEmpty()) {
            if (mIsHandwrittenNotesMode) {
                if (mHasRichTextInLassoMode == 1) {
                    //只包含一个富文本
                    if (mLassoOperationListener != null) {
                        mLassoOperationListener.onLassoSelectSingleRichText();
                    }
                    VCodeUtils.simpleUploadVCodeEvent("type", "2", "S664|10026", System.currentTimeMillis(), mContext);
                } else if (mHasRichTextInLassoMode > 1) {
                    //包含多个富文本
                    showLassoMenu(LassoMenuType.SELECT, 0, 0);
                    return;
                }
            }
            realClearLassoMode(false);
        } else {
            realSelectLassoArea(lassoStrokeIdList);
        }
    }

    // Reports a selection event whose type value depends on whether strokes and rich text were
    // selected. Outside handwritten notes mode, or with no rich text, nothing is reported for an
    // empty selection.
    private void vCodeLassoSelectOperation() {
        boolean isSelectEmpty = mLassoStrokeIdList.isEmpty();
        if (mIsHandwrittenNotesMode) {
            if (mHasRichTextInLassoMode > 0) {
                if (isSelectEmpty) {
                    VCodeUtils.simpleUploadVCodeEvent("type", "2", "S664|10026", System.currentTimeMillis(), mContext);
                } else {
                    VCodeUtils.simpleUploadVCodeEvent("type", "3", "S664|10026", System.currentTimeMillis(), mContext);
                }
            } else {
                if (!isSelectEmpty) {
                    VCodeUtils.simpleUploadVCodeEvent("type", "1", "S664|10026", System.currentTimeMillis(), mContext);
                }
            }
        } else {
            if (!isSelectEmpty) {
                VCodeUtils.simpleUploadVCodeEvent("type", "1", "S664|10026", System.currentTimeMillis(), mContext);
            }
        }
    }

    @Override
    public void setHasRichTextInLassoMode(int count) {
        if (!mIsHandwrittenNotesMode) {
            return;
        }
        mHasRichTextInLassoMode = count;
        LogUtil.d(TAG, "setHasRichTextInLassoMode: " + count);
    }

    /**
     * 创建调整框缩放旋转矩阵
     */
    private Matrix createTransformMatrix() {
        // Scales first, then rotates, both about the frame center. This is the order
        // drawLassoBitmapIfNeed uses for its preview, so the stamped bitmap lands where it was
        // previewed.
        PointF centerPoint = mAdjustFrameView.getCenterPoint();
        Matrix transMatrix = new Matrix();
        transMatrix.postScale(mScaleFactor, mScaleFactor, centerPoint.x, centerPoint.y);
        transMatrix.postRotate(mRotateAngle, centerPoint.x, centerPoint.y);
        LogUtil.d(TAG, "Transform: scale=" + mScaleFactor + ", rotate=" + mRotateAngle);
        return transMatrix;
    }

    /**
     * 清除套索操作产生的一些变量
     */
    private void clearLassoStrokeIdList() {
        mLassoStrokeIdList.clear();
        // -1 marks the state in which no edit has happened since the selection.
        mChangeColorId = -1L;
        // Passing null clears the colors and tells the callback only if colors were set before.
        updateLassoColorSet(null);
        mLassoStrokeIdListForBeautify.clear();
    }

    // Bounds of the given strokes, widened for pen width at the canvas pen-size ratio. The result
    // is the region that must be repainted.
    private RectF getRedrawBoundOfStrokeList(List<Stroke> sourceStrokeList) {
        return DoodleUtil.getBoundOfStrokeList(sourceStrokeList, mCanvasInfo.getPenSizeScaleRatioForCanvas(), true);
    }

    // A change in mode makes the floating action mode close and reopen on a later main-loop turn
    // so it picks up the new theme. A visible custom popup is restyled in place instead.
    @Override
    public void setIsNightMode(boolean isNightMode) {
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        if (mLassoPopupMenu != null) {
            releaseLassoMenuPopupWindow();
            mMainHandler.post(this::showLastLassoMenu);
        } else if (mLassoMenuPopupWindow != null && mLassoMenuPopupWindow.isShowing()) {
            //弹框如果显示，立即切换模式，保证效果

            mLassoMenuPopupWindow.setIsNightMode(mIsNightMode);
        }

    }

    // Rescales all lasso geometry about the origin when the canvas scale changes. With ratio 2, a
    // point (10,20) becomes (20,40) and a rectangle left edge of 50 becomes 100. In adjust mode
    // the scale limits are recomputed and the frame is scaled to match.
    @Override
    public void scaleLassoData(float scaleRatio) {
        mLassoMoveX *= scaleRatio;
        mLassoMoveY *= scaleRatio;
        for (Point point : mLassoPoints) {
            point.setX(point.getX() * scaleRatio);
            point.setY(point.getY() * scaleRatio);
        }
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                Matrix matrix = new Matrix();
                matrix.setScale(scaleRatio, scaleRatio);
                mLassoPath.transform(matrix);
            }
        }
        synchronized (mLockForLassoRectF) {
            mRealLassoRectF.left *= scaleRatio;
            mRealLassoRectF.top *= scaleRatio;
            mRealLassoRectF.right *= scaleRatio;
            mRealLassoRectF.bottom *= scaleRatio;
        }
        if (mIsAdjustSize) {
            initAdjustBaseValue();
            mAdjustFrameView.scaleAdjustDataIfNeed(scaleRatio);
        }
    }

    // Shifts every piece of lasso state by one offset so it stays aligned with content that moved
    // by the same amount. Copied data is shifted only outside handwritten notes mode, where it
    // lives in this instance in canvas coordinates.
    @Override
    public void offsetLassoData(float offsetX, float offsetY) {
        if (!mIsHandwrittenNotesMode) {
            for (Stroke stroke : mCopiedStrokeList) {
                ExtendUtil.offset(stroke, offsetX, offsetY);
            }
            if (mCopiedLassoPath != null && !mCopiedLassoPath.isEmpty()) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(offsetX, offsetY);
                mCopiedLassoPath.transform(matrix);
            }
        }
        for (Point point : mLassoPoints) {
            point.setX(point.getX() + offsetX);
            point.setY(point.getY() + offsetY);
        }
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                mLassoPath.offset(offsetX, offsetY);
            }
        }
        if (mAdjustFrameView != null) {
            mAdjustFrameView.offset(offsetX, offsetY);
        }
        synchronized (mLockForLassoRectF) {
            mRealLassoRectF.offset(offsetX, offsetY);
        }
    }

    // Pastes copied content centered on (x, y). It checks there is something to paste, clears the
    // current selection, loads the copied path, then moves path and strokes by one delta. The
    // strokes get new ids, are appended to the live list, become the selection and are recorded as
    // a DrawStep. Returns the step id, or -1 when there is nothing to paste.
    private long realPaste(int x, int y) {
        LogUtil.d(TAG, "realPaste: x=" + x + ", y=" + y);
        if (mIsHandwrittenNotesMode) {
            // In handwritten notes mode rich text alone is enough to go on. Without it, both
            // copied strokes and copied lasso points are required.
            if (!CopiedData.hasRichText()) {
                LogUtil.d(TAG, "realPaste: copy rich text is empty");
                if (!CopiedData.hasStrokeList()) {
                    LogUtil.d(TAG, "realPaste: copy strokes is empty");
                    return -1;
                }
                if (!CopiedData.hasLassoPointList()) {
                    LogUtil.d(TAG, "realPaste: copy lasso path is empty");
                    return -1;
                }
            }
        } else {
            if (mCopiedStrokeList.isEmpty()) {
                LogUtil.d(TAG, "realPaste: copy strokes is empty");
                return -1;
            }
            if (mCopiedLassoPath == null || mCopiedLassoPath.isEmpty()) {
                LogUtil.d(TAG, "realPaste: copy lasso path is empty");
                return -1;
            }
        }
        // 粘贴操作前，套索模式操作清理
        realClearLassoMode(true);
        float xDelta = 0;
        float yDelta = 0;
        List<Stroke> pasteStrokeList = null;
        synchronized (mLockForLassoPath) {
            // The listener hears that the lasso opened only if no lasso was showing before the
            // paste.
            boolean isPathEmpty = mLassoPath.isEmpty();
            mLassoPath.reset();
            if (mIsHandwrittenNotesMode) {
                mLassoPath.set(
                        CopiedData.getConvertedLassoPath(mCanvasInfo.getCanvasScaleRatio(), mCanvasInfo.getCanvasWidth()));
            } else {
                mLassoPath.set(new Path(mCopiedLassoPath));
            }
            if (isPathEmpty && mLassoOperationListener != null) {
                mMainHandler.post(() -> mLassoOperationListener
                        .onLassoStateChanged(true));
            }

            RectF lassoRectF = new RectF();
            mLassoPath.computeBounds(lassoRectF, false);
            //平移变换，以(x,y)为基准
            float oldCenterX = lassoRectF.left + lassoRectF.width() / 2;
            float oldCenterY = lassoRectF.top + lassoRectF.height() / 2;
            Matrix transMatrix = new Matrix();
            xDelta = x - oldCenterX;
            yDelta = y - oldCenterY;
            transMatrix.setTranslate(xDelta, yDelta);
            mLassoPath.transform(transMatrix);
            // Full alpha is restored because the adjust-mode fade may have left the outline
            // transparent.
            mLassoPaint.setAlpha(255);
        }
        invalidate();
        if (mIsHandwrittenNotesMode) {
            pasteStrokeList = CopiedData.getConvertedStrokeList(mCanvasInfo.getCanvasScaleRatio(),
                    mCanvasInfo.getCanvasWidth(), xDelta, yDelta, mStrokeIdBuilder);
        } else {
            pasteStrokeList = new ArrayList<>();
            for (Stroke copiedStroke : mCopiedStrokeList) {
                if (copiedStroke == null) {
                    continue;
                }
                // Null entries are skipped. Each kept stroke goes through the copy constructor,
                // gets a new id and receives the same delta as the path, so strokes stay inside
                // the outline.
                Stroke pasteStroke = new Stroke(copiedStroke);
                pasteStroke.setId(mStrokeIdBuilder.generateStrokeId());
                ExtendUtil.offset(pasteStroke, xDelta, yDelta);
                pasteStrokeList.add(pasteStroke);
            }
        }
        mCurStrokeList.addAll(pasteStrokeList);
        mLassoStrokeIdList.clear();
        for (Stroke stroke : pasteStrokeList) {
            mLassoStrokeIdList.add(stroke.getId());
        }
        // A new change-color id marks that the strokes changed since the selection was made.
        mChangeColorId = System.currentTimeMillis();
        updateLassoColorSet(pasteStrokeList);
        LogUtil.d(TAG, "realPaste: mLassoMoveX=" + mLassoMoveX + ", mLassoMoveY=" + mLassoMoveY);
        DrawStep drawStep = new DrawStep();
        drawStep.setStepType(100);
        drawStep.setStrokeList(pasteStrokeList);
        if (mLassoCallback != null) {
            // The step is added first, then only the lasso layer is redrawn and the stroke bounds
            // are refreshed.
            mLassoCallback.addStepToUndoStepList(drawStep, true);
            mLassoCallback.redrawOnlyLasso();
            mLassoCallback.updateStrokesRect();
        }
        return drawStep.getStepId();
    }

    // Puts the selection on the clipboard. Each selected stroke found in the live list goes
    // through the Stroke copy constructor, gets a new id and a parent id of -1, and is stored with
    // the lasso outline. In handwritten notes mode strokes and points go to the shared CopiedData
    // cache; otherwise they go to this instance's fields.
    private void realCopyLasso() {
        LogUtil.d(TAG, "realCopyLasso: lasso strokes size=" + mLassoStrokeIdList.size());
        List<Stroke> copiedStrokeList = new ArrayList<>();
        for (Long strokeId : mLassoStrokeIdList) {
            Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, strokeId);
            if (stroke != null) {
                Stroke copiedStroke = new Stroke(stroke);
                copiedStroke.setId(mStrokeIdBuilder.generateStrokeId());
                copiedStroke.setParentId(-1L);
                copiedStrokeList.add(copiedStroke);
            }
        }
        if (mIsHandwrittenNotesMode) {
            CopiedData.setCacheData(mCanvasInfo.getCanvasScaleRatio(), mCanvasInfo.getCanvasWidth(), copiedStrokeList,
                    mLassoPoints, mHasRichTextInLassoMode > 0);
        } else {
            // A separate Path object, so later changes to the live lasso leave the copied outline
            // unchanged.
            mCopiedLassoPath = new Path(mLassoPath);
            mCopiedStrokeList.clear();
            mCopiedStrokeList.addAll(copiedStrokeList);
        }
    }

    // Deletes the selection. The outline and points are removed, and the selected strokes are
    // flagged as cleared by delete rather than taken out of the list. The supplied step is then
    // recorded. Recycling the bitmap and resetting the frame are posted to the main thread, where
    // they are also drawn.
    private void realDeleteLasso(DeleteStep deleteStep) {
        LogUtil.d(TAG, "realDeleteLasso: lasso strokes size=" + mLassoStrokeIdList.size());
        mChangeColorId = System.currentTimeMillis();
        mIsAdjustSize = false;
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                mLassoPath.reset();
                if (mLassoOperationListener != null) {
                    mMainHandler.post(() -> mLassoOperationListener.onLassoStateChanged(false));
                }
            }
        }
        mLassoPoints.clear();
        // With nothing selected only the outline goes away and no step is recorded.
        if (mLassoStrokeIdList.isEmpty()) {
            invalidate();
            return;
        }
        for (Long strokeId : mLassoStrokeIdList) {
            Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, strokeId);
            if (stroke != null) {
                stroke.setClearByDelete(true);
            }
        }
        // Ids are cleared after the strokes are flagged, since the loop above needs them.
        clearLassoStrokeIdList();
        mMainHandler.post(() -> {
            recycleLassoBitmap();
            mAdjustFrameView.reset();
            invalidate();
        });
        if (mLassoCallback != null) {
            mLassoCallback.addStepToUndoStepList(deleteStep, true);
            mLassoCallback.updateStrokesRect();
        }
    }

    // Applies the offset accumulated during a drag to the selected strokes and lasso points and
    // records a MoveStep. The path and bitmap already moved on each move event. The step stores a
    // copy of the ids so later selection changes leave it unchanged. Returns the step id, or -1
    // when nothing is selected.
    private long realMoveLasso(float offsetX, float offsetY) {
        LogUtil.d(TAG, "realMoveLasso: offset x=" + offsetX + ", offset y=" + offsetY + ", lasso strokes size="
                + mLassoStrokeIdList.size());
        if (mLassoStrokeIdList.isEmpty()) {
            return -1L;
        }
        mChangeColorId = System.currentTimeMillis();
        offsetLassoStrokeList(mLassoStrokeIdList, offsetX, offsetY);
        for (Point point : mLassoPoints) {
            point.setX(point.getX() + offsetX);
            point.setY(point.getY() + offsetY);
        }
        MoveStep moveStep = new MoveStep();
        moveStep.setStrokeIdList(new ArrayList<>(mLassoStrokeIdList));
        moveStep.setOffsetX(offsetX);
        moveStep.setOffsetY(offsetY);
        if (mLassoCallback != null) {
            mLassoCallback.addStepToUndoStepList(moveStep, true);
            mLassoCallback.updateStrokesRect();
        }
        if (mIsAdjustSize) {
            VCodeUtils.simpleUploadVCodeEvent("btn_name", "4", "S664|10013", System.currentTimeMillis(), mContext);
        } else {
            VCodeUtils.simpleUploadVCodeEvent("type", "5", "S664|10008", System.currentTimeMillis(), mContext);
        }
        return moveStep.getStepId();
    }

    // Rotates each selected stroke about the given center and records a RotateStep with the angle
    // and center. Strokes whose pen type is 3 also have their own rotation value increased by the
    // angle.
    private void realRotateLasso(float angle, float centerX, float centerY) {
        LogUtil.d(TAG, "realRotateLasso: x=" + centerX + ", y=" + centerY + ", lasso strokes size="
                + mLassoStrokeIdList.size() + ", angle->" + angle);
        if (mLassoStrokeIdList.isEmpty()) {
            return;
        }
        mChangeColorId = System.currentTimeMillis();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, centerX, centerY);
        rotateLassoStrokeList(mLassoStrokeIdList, matrix, angle);
        RotateStep rotateStep = new RotateStep();
        rotateStep.setStrokeIdList(new ArrayList<>(mLassoStrokeIdList));
        rotateStep.setRotateAngle(angle);
        rotateStep.setCenterPointX(centerX);
        rotateStep.setCenterPointY(centerY);
        if (mLassoCallback != null) {
            mLassoCallback.addStepToUndoStepList(rotateStep, true);
            mLassoCallback.updateStrokesRect();
        }
    }

    // Scales each selected stroke about the given center and records a ScaleStep. Pen size and the
    // stroke's scale factor are multiplied too, so line width grows with the geometry: factor 1.5
    // turns pen size 4 into 6.
    private void realScaleLasso(float scaleFactor, float centerX, float centerY) {
        LogUtil.d(TAG, "realScaleLasso: x=" + centerX + ", y=" + centerY + ", lasso strokes size="
                + mLassoStrokeIdList.size() + ", scaleFactor->" + scaleFactor);
        if (mLassoStrokeIdList.isEmpty()) {
            return;
        }
        mChangeColorId = System.currentTimeMillis();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
        scaleLassoStrokeList(mLassoStrokeIdList, matrix, scaleFactor);
        ScaleStep scaleStep = new ScaleStep();
        scaleStep.setStrokeIdList(new ArrayList<>(mLassoStrokeIdList));
        scaleStep.setScaleFactor(scaleFactor);
        scaleStep.setCenterPointX(centerX);
        scaleStep.setCenterPointY(centerY);
        if (mLassoCallback != null) {
            mLassoCallback.updateStrokesRect();
            mLassoCallback.addStepToUndoStepList(scaleStep, true);
        }
    }

    // Ids with no matching stroke in the live list are skipped.
    private void offsetLassoStrokeList(List<Long> strokeIdList, float offsetX, float offsetY) {
        for (Long strokeId : strokeIdList) {
            Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, strokeId);
            if (stroke != null) {
                ExtendUtil.offset(stroke, offsetX, offsetY);
            }
        }
    }

    private void rotateLassoStrokeList(List<Long> strokeIdList, Matrix matrix, float angle) {
        for (Long strokeId : strokeIdList) {
            Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, strokeId);
            if (stroke != null) {
                DoodleUtil.transformStroke(stroke, matrix);
                if (stroke.getPen().getPenType() == 3) {
                    stroke.setRotation(stroke.getRotation() + angle);
                }
            }
        }
    }

    private void scaleLassoStrokeList(List<Long> strokeIdList, Matrix matrix, float scaleFactor) {
        for (Long strokeId : strokeIdList) {
            Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, strokeId);
            if (stroke != null) {
                float penSize = stroke.getPen().getPenSize() * scaleFactor;
                stroke.getPen().setPenSize(penSize);
                stroke.setScaleFactor(stroke.getScaleFactor() * scaleFactor);
                DoodleUtil.transformStroke(stroke, matrix);
            }
        }
    }

    /**
     * 绘制套索Path
     */
    @Override
    public void drawLassoPathIfNeed(Canvas canvas) {
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                canvas.drawPath(mLassoPath, mLassoPaint);
            }
        }
    }

    // Rebuilds the color set from the pens of the given strokes and sends a copy of it to the
    // callback, but only when the ROM version check passes. A null or empty list clears the set
    // and reports null only if colors were present, so repeated clears send nothing.
    private void updateLassoColorSet(List<Stroke> invalidStrokeList) {
        synchronized (mLockForLassoColorSet) {
            if (invalidStrokeList == null || invalidStrokeList.isEmpty()) {
                boolean needReset = !mLassoColorSet.isEmpty();
                mLassoColorSet.clear();
                if (needReset && mLassoCallback != null
                        && SystemPropertiesUtils.isRomVersionOver15()) {
                    mLassoCallback.lassoSelected(null);
                }
                return;
            }
            mLassoColorSet.clear();
            for (Stroke stroke : invalidStrokeList) {
                Pen pen = stroke.getPen();
                int penColor = pen.getPenColor();
                mLassoColorSet.add(penColor);
            }
            Set<Integer> lassoColorSet = new HashSet<>(mLassoColorSet);
            if (mLassoCallback != null
                    && SystemPropertiesUtils.isRomVersionOver15()) {
                mLassoCallback.lassoSelected(lassoColorSet);
            }
        }
    }

    // True only while a lasso outline exists and at least one stroke id is selected.
    @Override
    public boolean hasStrokeInLasso() {
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                return !mLassoStrokeIdList.isEmpty();
            }
            return false;
        }
    }

    // Used after a recolor, when every selected stroke has one color. Unlike the list version, it
    // notifies the callback without the ROM version check.
    @Override
    public void updateLassoColorSet(int color) {
        synchronized (mLockForLassoColorSet) {
            mLassoColorSet.clear();
            mLassoColorSet.add(color);
            if (mLassoCallback != null) {
                mLassoCallback.lassoSelected(new HashSet<>(mLassoColorSet));
            }
        }
    }

    @Override
    public void setLassoMoveX(float lassoMoveX) {
        mLassoMoveX = lassoMoveX;
    }

    @Override
    public void setLassoMoveY(float lassoMoveY) {
        mLassoMoveY = lassoMoveY;
    }

    // Returns the live list, so callers see later changes and their own changes affect the
    // selection.
    @Override
    public List<Long> getLassoStrokeIdList() {
        return mLassoStrokeIdList;
    }

    @Override
    public List<Long> getLassoStrokeIdListForBeautify() {
        return mLassoStrokeIdListForBeautify;
    }

    @Override
    public long getChangeColorId() {
        return mChangeColorId;
    }

    // Null when nothing is selected; otherwise a copy of the bitmap rectangle, taken under its
    // lock.
    @Override
    public RectF getLassoStrokeBound() {
        if (mLassoStrokeIdList.isEmpty()) {
            return null;
        }
        synchronized (mLockForLassoRectF) {
            return new RectF(mRealLassoRectF);
        }
    }

    @Override
    public RectF getLassoPathBound() {
        synchronized (mLockForLassoPath) {
            RectF bound = new RectF();
            mLassoPath.computeBounds(bound, false);
            return bound;
        }
    }

    // Outside adjust mode the selection is never shown scaled, so 1 is returned whatever
    // mScaleFactor holds.
    @Override
    public float getScaleRatio() {
        if (!mIsAdjustSize) {
            return 1;
        } else {
            return mScaleFactor;
        }
    }

    // Factor that maps copied coordinates onto this canvas. Outside handwritten notes mode, or
    // with a canvas width of zero or less, it is 1. If either scale ratio is -1, widths are
    // compared instead: 1080 now against 720 at copy time gives 1.5.
    @Override
    public float getPasteDataScaleRatio() {
        float scaleRatio = 1.0f;
        if (mCanvasInfo.getCanvasWidth() <= 0) {
            return scaleRatio;
        }
        if (mIsHandwrittenNotesMode) {
            if (mCanvasInfo.getCanvasScaleRatio() == -1 || CopiedData.getCanvasScaleRatio() == -1) {
                float standardCanvasScaleRatio = 1.0f * mCanvasInfo.getCanvasWidth();
                float oldStandardCanvasScaleRatio = 1.0f * CopiedData.getCanvasWidth();
                scaleRatio = standardCanvasScaleRatio / oldStandardCanvasScaleRatio;
            } else {
                scaleRatio = mCanvasInfo.getCanvasScaleRatio() /
                        CopiedData.getCanvasScaleRatio();
            }
        }
        return scaleRatio;
    }

    @Override
    public PointF getAdjustCenterPoint() {
        return mAdjustFrameView.getCenterPoint();
    }

// Records the request for showLastLassoMenu, works out on the calling thread what the selection
// holds and whether there is something to paste, then shows the menu on the main thread. A
// floating action mode is used when an Activity is reachable and the ROM version check passes;
// otherwise a custom popup window. Entries are hidden to match the selection's contents.
private void showLassoMenu(LassoMenuType lassoMenuDetermine, final int xPoint, final int yPoint) {

    //记录最后一次显示的套索弹框类型
    mLastLassoMenuType = lassoMenuDetermine;
    mLastShowLassoMenuX = xPoint;
    mLastShowLassoMenuY = yPoint;
    List<Stroke> strokeList = DoodleUtil.findStrokeListById(mCurStrokeList,
            mLassoStrokeIdList);
    boolean hasTapeStroke = false;
    boolean hasDoodleStroke = false;
    // Cleared strokes are ignored, and the loop stops as soon as both tape and non-tape strokes
    // have been seen.
    for (Stroke stroke : strokeList) {
        if (stroke.isCleared()) {
            continue;
        }
        // 笔类型100为胶带
        if (stroke.getPen().getPenType() == 100) {
            hasTapeStroke = true;
        } else {
            hasDoodleStroke = true;
        }
        if (hasTapeStroke && hasDoodleStroke) {
            break;
        }
    }
    //判断是否有数据可粘贴
    boolean hasCopiedData;
    if (mIsHandwrittenNotesMode) {
        // 只有富文本时，也需要显示粘贴按钮
        hasCopiedData = CopiedData.hasStrokeList() || CopiedData.hasRichText();
    } else {
        hasCopiedData = !mCopiedStrokeList.isEmpty();
    }
    boolean isStrokeEmpty = mLassoStrokeIdList.isEmpty();
    // Copied into finals for the lambda, which runs later on the main thread.
    final boolean finalHasTapeStroke = hasTapeStroke;
    final boolean finalHasDoodleStroke = hasDoodleStroke;
    mMainHandler.post(() -> {
        Activity activity = getActivity(mContext);
        // The menu is skipped when its host Activity is finishing or destroyed, or, with no
        // Activity, when the content view has no window.
        if (activity != null) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtil.d(TAG, "Activity is not available, skip showing lasso menu");
                return;
            }
        } else {
            if (mContentView == null || !mContentView.isAttachedToWindow() || mContentView.getWindowToken() == null) {
                LogUtil.d(TAG, "View is not attached or window token is null, skip showing lasso menu");
                return;
            }
        }
        if (mLassoCallback != null) {
            mLassoCallback.hideBeautifyStrokePopupWindow();
        }
        if (activity != null && SystemPropertiesUtils.isRomVersionOver17()) {
            // If an action mode is already showing, this call only closes it and returns. A later
            // call opens the new menu.
            if (mLassoPopupMenu != null) {
                mLassoPopupMenu.finish();
                mLassoPopupMenu = null;
                return;
            }
            ActionMode.Callback2 callback = new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false here cancels the action mode, so a paste-only menu with
                    // nothing to paste never appears.
                    if (lassoMenuDetermine == LassoMenuType.PASTE && !hasCopiedData) {
                        //阻断弹框唤起
                        return false;
                    }
                    mLassoPopupMenu = mode;
                    MenuInflater menuInflater = mode.getMenuInflater();
                    menuInflater.inflate(R.menu.lasso_popup_menu, menu);
                    for (int i = 0; i < menu.size(); i++) {
                        menu.getItem(i).setTooltipText(null);
                    }
                    limitMenuItemFontSizeIfNeeded(menu);
                    // A paste-only menu hides every item but paste and skips the checks below.
                    if (lassoMenuDetermine == LassoMenuType.PASTE) {
                        for (int i = 0; i < menu.size(); i++) {
                            MenuItem item = menu.getItem(i);
                            if (item.getItemId() != R.id.action_paste) {
                                item.setVisible(false);
                            }
                        }
                        return true;
                    }
                    if (!hasCopiedData) {
                        setMenuItemVisible(menu, R.id.action_paste, false);
                    }
                    if (mIsHandwrittenNotesMode && mHasRichTextInLassoMode > 0) {
                        setMenuItemVisible(menu, R.id.action_rotate_and_scale, false);
                    }
                    // AI create needs handwritten notes mode, AI support, a non-empty selection,
                    // no tape and no rich text. Any one failing hides it.
                    if (!mIsHandwrittenNotesMode || !mIsSupportAiCreate || isStrokeEmpty || finalHasTapeStroke
                            || mHasRichTextInLassoMode > 0) {
                        setMenuItemVisible(menu, R.id.action_ai_create, false);
                    }
                    if (!finalHasDoodleStroke || finalHasTapeStroke || mHasRichTextInLassoMode > 0) {
                        setMenuItemVisible(menu, R.id.action_doodle_change_color, false);
                    }
                    // Beautify additionally needs the OCR check and the global config to allow it.
                    if (!finalHasDoodleStroke || finalHasTapeStroke || !isAlgoEngineSupportOCR() ||
                            mHasRichTextInLassoMode > 0 || GlobalConfigManager.getInstance().isBeautifyStrokeUnsupported()) {
                        setMenuItemVisible(menu, R.id.action_beautify_stroke, false);
                    }
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // The menu is set up entirely in onCreateActionMode, so nothing changes here.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item == null) {
                        return false;
                    }
                    int itemId = item.getItemId();
                    // The mode is finished before the action runs, so the toolbar is already gone
                    // when the operation changes the selection.
                    mode.finish();
                    if (itemId == R.id.action_delete) {
                        onDelete();
                    } else if (itemId == R.id.action_copy) {
                        onCopy();
                    } else if (itemId == R.id.action_cut) {
                        onCut();
                    } else if (itemId == R.id.action_paste) {
                        handlePasteAction(lassoMenuDetermine, xPoint, yPoint);
                    } else if (itemId == R.id.action_rotate_and_scale) {
                        onAdjustSize();
                    } else if (itemId == R.id.action_doodle_change_color) {
                        onChangeColor();
                    } else if (itemId == R.id.action_beautify_stroke) {
                        onBeautifyStroke();
                    } else if (itemId == R.id.action_ai_create) {
                        onAiCreate();
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mLassoPopupMenu = null;
                }

                // Gives the floating toolbar its anchor rectangle. CLICK and PASTE use a
                // 10-pixel-wide rectangle at the touch point, starting half a toolbar height below
                // it. A tap at (300,500) with a 96-pixel toolbar gives (295,548)-(305,596). SELECT
                // anchors at the center of the lasso bounds.
                @Override
                public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                    super.onGetContentRect(mode, view, outRect);
                    int floatingToolbarHeight = DisplayUtil.getFloatingToolbarHeight(mContext);
                    if (lassoMenuDetermine == LassoMenuType.CLICK ||
                            lassoMenuDetermine == LassoMenuType.PASTE) {
                        outRect.set(xPoint - CLICK_RECT_OFFSET, yPoint + floatingToolbarHeight / 2,
                                xPoint + CLICK_RECT_OFFSET, yPoint + floatingToolbarHeight);
                    } else {
                        RectF lassoPathArea = new RectF();
                        synchronized (mLockForLassoPath) {
                            mLassoPath.computeBounds(lassoPathArea, false);
                        }
                        float x = lassoPathArea.left + lassoPathArea.width() / 2f;
                        float y = lassoPathArea.top + lassoPathArea.height() / 2f;
                        outRect.set(Math.round(x - LASSO_RECT_OFFSET), Math.round(y),
                                Math.round(x + LASSO_RECT_OFFSET),
                                Math.round(y) + floatingToolbarHeight);
                    }
                }
            };
            ActionMode result = mContentView.startActionMode(callback, ActionMode.TYPE_FLOATING);
            LogUtil.d(TAG, "startActionMode, mode = " + result);
        } else {
            // While the popup is visible a new request is ignored, so a second tap does not stack
            // menus.
            if (mLassoMenuPopupWindow != null && mLassoMenuPopupWindow.isShowing()) {
                // 已经在显示套索弹框了，不需要重复显示
                return;
            }
            // The popup is rebuilt for every show, so items hidden for an earlier selection start
            // out visible again.
            recreateLassoMenuPopupWindow();
            if (lassoMenuDetermine == LassoMenuType.PASTE) {
                if (!hasCopiedData) {
                    return;
                }
                mLassoMenuPopupWindow.setOnlyPaste();
            } else {
                if (!hasCopiedData) {
                    mLassoMenuPopupWindow.hidePaste();
                }
                if (mIsHandwrittenNotesMode && mHasRichTextInLassoMode > 0) {
                    mLassoMenuPopupWindow.hideAdjust();
                }
                if (!mIsHandwrittenNotesMode || !mIsSupportAiCreate || isStrokeEmpty || finalHasTapeStroke
                        || mHasRichTextInLassoMode > 0) {
                    mLassoMenuPopupWindow.hideAiCreate();
                }
                if (!finalHasDoodleStroke || finalHasTapeStroke || mHasRichTextInLassoMode > 0) {
                    mLassoMenuPopupWindow.hideChangeColor();
                }
                if (!finalHasDoodleStroke || finalHasTapeStroke || !isAlgoEngineSupportOCR() ||
                        mHasRichTextInLassoMode > 0 || GlobalConfigManager.getInstance().isBeautifyStrokeUnsupported()) {
                    mLassoMenuPopupWindow.hideBeautifyStroke();
                }
            }
            mLassoMenuPopupWindow.showLassoMenu();
            RectF lassoPathArea = new RectF();
            synchronized (mLockForLassoPath) {
                mLassoPath.computeBounds(lassoPathArea, false);
            }
            int[] location = new int[2];
            mContentView.getLocationInWindow(location);
            int screenLeft = location[0];
            int screenTop = location[1];
            int xx, yy;
            // CLICK and PASTE center the popup on the touch point in window coordinates. With the
            // content view at (0,200), a tap at (300,400) and a 400 by 100 popup, it goes to
            // (100,550). SELECT centers it horizontally on the lasso, with its bottom edge at the
            // lasso's center.
            if (lassoMenuDetermine == LassoMenuType.CLICK || lassoMenuDetermine == LassoMenuType.PASTE) {
                xx = screenLeft + xPoint - mLassoMenuPopupWindow.getWidth() / 2;//居中显示
                yy = screenTop + yPoint - mLassoMenuPopupWindow.getHeight() / 2;
            } else {
                xx = (int) (screenLeft + lassoPathArea.left + lassoPathArea.width() / 2f
                        - mLassoMenuPopupWindow.getWidth() / 2f); //居中显示
                yy = (int) (screenTop + lassoPathArea.top + lassoPathArea.height() / 2f
                        - mLassoMenuPopupWindow.getHeight());
            }
            mLassoMenuPopupWindow.setIsNightMode(mIsNightMode);
            // The popup reports this point back through onPaste. A paste-only menu pastes at the
            // tap; other menus paste at the lasso center.
            if (lassoMenuDetermine == LassoMenuType.PASTE) {
                // 设置粘贴点
                mLassoMenuPopupWindow.setPasteLocation(xPoint, yPoint);
            } else {
                int centerX = (int) (lassoPathArea.left + lassoPathArea.width() / 2f);
                int centerY = (int) (lassoPathArea.top + lassoPathArea.height() / 2f);
                mLassoMenuPopupWindow.setPasteLocation(centerX, centerY);
            }
            mLassoMenuPopupWindow.showAtLocation(
                    mContentView, Gravity.NO_GRAVITY, xx, yy);
        }
        // Reported every time a menu is shown, including paste-only menus.
        vCodeLassoSelectOperation();
    });
}

    // Walks the ContextWrapper chain down to an Activity; returns null when the chain holds none.
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    @Override
    public boolean isAdjustSizeMode() {
        return mIsAdjustSize;
    }

    @Override
    public void setRichTextRectInLassoMode(List<List<PointF>> richTextRectList) {
        // Ignored outside handwritten notes mode, where rich text is never part of a selection.
        if (!mIsHandwrittenNotesMode) {
            return;
        }
        mRichTextRectList = richTextRectList;
        LogUtil.d(TAG, "setRichTextRectInLassoMode: mRichTextRectList->" + mRichTextRectList.size());
    }

    // Adds the rich-text rectangles to the shared copy cache in this canvas's coordinates; ignored
    // outside handwritten notes mode.
    @Override
    public void setHasRichTextInCopiedData(List<PointF> richTextRectList) {
        if (!mIsHandwrittenNotesMode) {
            return;
        }
        CopiedData.updateCacheDataWithRichText(mCanvasInfo.getCanvasScaleRatio(),
                mCanvasInfo.getCanvasWidth(), richTextRectList);
        LogUtil.d(TAG, "setHasRichTextInCopiedData: ");
    }

    // Only redraws the adjust frame when adjust mode is active; the scrollChange flag is not used.
    @Override
    public void configurationChanged(boolean scrollChange) {
        if (mAdjustFrameView != null && mIsAdjustSize) {
            updateFrameView(-1, -1);
        }
    }

    // Reopens the menu type and position last passed to showLassoMenu; does nothing before the
    // first menu.
    @Override
    public void showLastLassoMenu() {
        if (mLastLassoMenuType == null) {
            return;
        }
        showLassoMenu(mLastLassoMenuType, mLastShowLassoMenuX, mLastShowLassoMenuY);
    }

    // Null rather than an empty set when no colors are selected; otherwise a copy taken under the
    // lock.
    @Override
    public Set<Integer> getLassoColorSet() {
        synchronized (mLockForLassoColorSet) {
            if (mLassoColorSet.isEmpty()) {
                return null;
            }
            return new HashSet<>(mLassoColorSet);
        }
    }

    // Closes whichever menu form is open: the floating action mode is finished, and the custom
    // popup is released and dropped.
    @Override
    public void releaseLassoMenuPopupWindow() {
        if (mLassoPopupMenu != null) {
            mLassoPopupMenu.finish();
        }
        releaseLassoMenuPopupWindowForCustom();
    }

    /**
     * 获取套索Bitmap对象
     */
    @Override
    public Bitmap getLassoBitmap() {
        // Returns a new bitmap built from the lasso bitmap, so callers are not tied to the
        // internal one, which may be recycled. In adjust mode a non-zero angle is applied as a
        // rotation, but the scale factor is not. Null when there is no usable bitmap.
        if (mLassoBitmapForDraw != null && !mLassoBitmapForDraw.isRecycled()
                && mLassoBitmapForDraw.getWidth() > 0
                && mLassoBitmapForDraw.getHeight() > 0) {
            Matrix matrix = new Matrix();
            if (mIsAdjustSize && mRotateAngle != 0) {
                matrix.postRotate(mRotateAngle);
                return Bitmap.createBitmap(mLassoBitmapForDraw, 0, 0, mLassoBitmapForDraw.getWidth(),
                        mLassoBitmapForDraw.getHeight(), matrix, true);
            } else {
                return Bitmap.createBitmap(mLassoBitmapForDraw);
            }
        }
        return null;
    }

    // Replaces the drawn bitmap with the result of Bitmap.createBitmap on the argument, then
    // recycles the argument, so callers must not use it after this call. A null or recycled
    // argument just leaves no bitmap.
    @Override
    public void recreateLassoBitmap(Bitmap bitmap) {
        LogUtil.d(TAG, "recreateLassoBitmap: " + bitmap);
        if (mLassoBitmapForDraw != null && !mLassoBitmapForDraw.isRecycled()) {
            mLassoBitmapForDraw.recycle();
        }
        mLassoBitmapForDraw = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            mLassoBitmapForDraw = Bitmap.createBitmap(bitmap);
            bitmap.recycle();
        }
    }

    // Besides freeing the bitmap, it resets the ratio, the rectangle and the saved snapshot, so
    // the next clear can use the bitmap fast path again.
    @Override
    public void recycleLassoBitmap() {
        LogUtil.d(TAG, "recycleLassoBitmap: ");
        if (mLassoBitmapForDraw != null && !mLassoBitmapForDraw.isRecycled()) {
            mLassoBitmapForDraw.recycle();
        }
        mLassoBitmapForDraw = null;
        mLassoBitmapScaleRatio = 1f;
        synchronized (mLockForLassoRectF) {
            mRealLassoRectF.setEmpty();
        }
        clearLastLassoData();
    }

    @Override
    public void saveLastLassoData() {
        // Copied under the lock so later drags and rescales do not change the snapshot.
        synchronized (mLockForLassoRectF) {
            mLastLassoRectF = new RectF(mRealLassoRectF);
        }
    }

    // Scales this instance's copied strokes and outline about the origin; data in CopiedData is
    // not touched.
    @Override
    public void scaleCopiedData(float scaleRatio) {
        for (Stroke stroke : mCopiedStrokeList) {
            ExtendUtil.scalePoint(stroke, scaleRatio);
        }
        if (mCopiedLassoPath != null && !mCopiedLassoPath.isEmpty()) {
            Matrix matrix = new Matrix();
            matrix.setScale(scaleRatio, scaleRatio);
            mCopiedLassoPath.transform(matrix);
        }
    }

    // Drops selection, lasso path and copied data. The extra calls after resetLasso also clear the
    // path and ids without notifying the listener.
    @Override
    public void releaseFromDrawThread() {
        resetLasso();
        clearLassoStrokeIdList();
        synchronized (mLockForLassoPath) {
            mLassoPath.reset();
        }
        mCopiedStrokeList.clear();
        mCopiedLassoPath.reset();
    }

    // Leaves adjust mode only if it is active; the frame view itself stays usable.
    @Override
    public void releaseAdjustFrameView() {
        if (mIsAdjustSize) {
            mAdjustFrameView.reset();
            mIsAdjustSize = false;
        }
    }

    /**
     * 重置套索模式操作属性
     */
    @Override
    public void clearLassoMode() {
        realClearLassoMode(false);
    }

    // Ends the current selection. Menus and frame are reset on the main thread and animations are
    // stopped. If strokes were selected, they are put back in one of two ways. If they are the
    // topmost visible strokes in order, unscaled, with bitmap ratio 1, no saved snapshot and no
    // tape, the bitmap is stamped back with its offset and transform; otherwise their bounds are
    // redrawn. isRedraw true skips the invalidate when nothing was selected.
    private void realClearLassoMode(boolean isRedraw) {
        LogUtil.d(TAG, "realClearLassoMode: lasso strokes size=" + mLassoStrokeIdList.size());
        mMainHandler.post(() -> {
            releaseLassoMenuPopupWindow();
            mAdjustFrameView.reset();
        });
        // Animators are stopped first, so their callbacks cannot change scale or frame state after
        // the selection is gone.
        stopAllAnimator();
        mLassoPaint.setAlpha(255);
        clearPathAndPoints();
        if (handleEdgeCases(isRedraw)) {
            return;
        }
        int topIndex = isLassoTopContinuous();
        LogUtil.d(TAG, "realClearLassoMode: final index=" + topIndex);
        List<Stroke> lassoStrokeList = DoodleUtil.findStrokeListById(mCurStrokeList, mLassoStrokeIdList);
        int tapeStrokeCount = 0;
        for (int i = lassoStrokeList.size() - 1; i >= 0; i--) {
            if (lassoStrokeList.get(i).getPen().getPenType() == 100) {
                tapeStrokeCount++;
            }
        }
        // True when every selected stroke is tape, passed on so the bitmap stamp can treat that
        // case apart.
        boolean isAllTapeStroke = tapeStrokeCount == lassoStrokeList.size();
        if (shouldDrawBitmapDirectly(topIndex, tapeStrokeCount > 0)) {
            LogUtil.d(TAG, "realClearLassoMode: draw bitmap from lasso");
            drawLassoBitmapAndCleanup(isAllTapeStroke);
        } else {
            LogUtil.d(TAG, "realClearLassoMode: redraw");
            redrawPartialContent();
        }
        // Posted after the bitmap-stamp task, so that task still reads the current scale and angle
        // through createTransformMatrix before they return to 1 and 0.
        mMainHandler.post(() -> {
            mRotateAngle = 0;
            mScaleFactor = 1;
            mIsAdjustSize = false;
        });
    }

    // Returns true when no strokes need to be put back. With no selection, adjust state is reset
    // here and, unless a redraw follows, the view is invalidated. With an empty stroke list it
    // returns true and leaves the ids in place.
    private boolean handleEdgeCases(boolean isRedraw) {
        if (mLassoStrokeIdList.isEmpty()) {
            // 未选择任何笔画
            LogUtil.d(TAG, "realClearLassoMode: mLassoMoveX=" + mLassoMoveX + ", mLassoMoveY=" + mLassoMoveY);
            if (!isRedraw) {
                invalidate();
            }
            mRotateAngle = 0;
            mScaleFactor = 1;
            mIsAdjustSize = false;
            return true;
        }

        if (mCurStrokeList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 判断套索笔画是否连续位于笔迹最顶层，是返回0，否则返回-1
     */
    private int isLassoTopContinuous() {
        // Walks both lists from the end, skipping cleared strokes. Each visible stroke must match
        // the next selected id in order. With visible strokes [1,2,3,4], a selection of [3,4]
        // returns 0. [2,4] returns -1, because stroke 3 meets id 2. Any order other than list
        // order also returns -1.
        int lassoIndex = mLassoStrokeIdList.size() - 1;
        int strokeIndex = mCurStrokeList.size() - 1;
        while (strokeIndex >= 0 && lassoIndex >= 0) {
            Stroke stroke = mCurStrokeList.get(strokeIndex);
            if (!stroke.isCleared()) {
                if (stroke.getId() != mLassoStrokeIdList.get(lassoIndex).longValue()) {
                    return -1;
                }
                lassoIndex--;
            }
            strokeIndex--;
        }
        return lassoIndex == -1 ? 0 : -1;
    }

    // The bitmap can stand in for the strokes only when it shows them exactly as they will be
    // drawn: topmost, unscaled, with no saved snapshot and no tape.
    private boolean shouldDrawBitmapDirectly(int topIndex, boolean hasTapeStroke) {
        LogUtil.d(TAG, "shouldDrawBitmapDirectly: topIndex=" + topIndex + "mScaleFactor=" + mScaleFactor
                + ", mLassoBitmapScaleRatio=" + mLassoBitmapScaleRatio + ", mLastLassoRectF=" + mLastLassoRectF
                + ", hasTapeStroke=" + hasTapeStroke);
        return topIndex == 0 && mScaleFactor == 1 && mLassoBitmapScaleRatio == 1 && mLastLassoRectF == null
                && !hasTapeStroke;
    }

    /**
     * 将套索bitmap绘制回画布并清理套索数据
     */
    private void drawLassoBitmapAndCleanup(boolean isAllTapeStroke) {
        LogUtil.d(TAG, "realClearLassoMode: draw bitmap from lasso");
        // Ids and path are cleared before the stamp is posted. The offsets are read into locals
        // first, so the stamp uses the values from this moment.
        clearLassoStrokeIdList();
        clearPathAndPoints();
        float lassoMoveX = mLassoMoveX;
        float lassoMoveY = mLassoMoveY;
        mMainHandler.post(() -> {
            if (mLassoBitmapForDraw != null && !mLassoBitmapForDraw.isRecycled()) {
                Matrix matrix = createTransformMatrix();
                mLassoCallback.drawLassoBitmapToCanvas(mLassoBitmapForDraw, matrix, lassoMoveX, lassoMoveY,
                        isAllTapeStroke);
            }
            recycleLassoBitmap();
            invalidate();
        });
    }

    /**
     * 重绘套索笔画元素
     */
    private void redrawPartialContent() {
        LogUtil.d(TAG, "realClearLassoMode: redraw");
        // Bounds are computed before the ids are cleared, because the lookup needs the ids.
        RectF boundOfStrokeList = getRedrawBoundOfStrokeList(DoodleUtil.findStrokeListById(mCurStrokeList,mLassoStrokeIdList));
        clearLassoStrokeIdList();
        if (mLassoCallback != null) {
            mLassoCallback.redrawBound(boundOfStrokeList);
        }
    }

    /**
     * 清除套索路径和路径点
     */
    private void clearPathAndPoints() {
        mLassoPoints.clear();
        synchronized (mLockForLassoPath) {
            if (!mLassoPath.isEmpty()) {
                mLassoPath.reset();
                if (mLassoOperationListener != null) {
                    mMainHandler.post(() -> mLassoOperationListener.onLassoStateChanged(false));
                }
            }
        }
    }

    // Runs once per move event. It moves the bitmap rectangle, the outline and, in adjust mode,
    // the frame by the step delta, and adds the delta to the running bitmap offset. Strokes are
    // not moved until up.
    private void moveLassoBitmapOnMainThread(float dx, float dy) {
        mLassoMoveX += dx;
        mLassoMoveY += dy;
        synchronized (mLockForLassoRectF) {
            mRealLassoRectF.offset(dx, dy);
        }
        Matrix matrix = new Matrix();
        matrix.setTranslate(dx, dy);
        synchronized (mLockForLassoPath) {
            mLassoPath.transform(matrix);
        }
        //同步移动
        if (mIsAdjustSize) {
            mAdjustFrameView.offset(dx, dy);
            updateFrameView(-1, -1);
        }
        if (mLassoOperationListener != null) {
            mLassoOperationListener.onMoving(dx, dy);
        }
        invalidate();
    }

    // Releases any earlier popup, builds a new one and sends its item callbacks to the same
    // operations the floating action mode uses.
    private void recreateLassoMenuPopupWindow() {
        releaseLassoMenuPopupWindowForCustom();
        mLassoMenuPopupWindow = new LassoMenuPopupWindow(mContext, false);
        mLassoMenuPopupWindow.setAnimationStyle(R.style.PopWindowAnimation_LassoMenu);
        mLassoMenuPopupWindow.setOnSelectOperationListener(new LassoMenuPopupWindow.OnSelectOperationListener() {
            @Override
            public void onDelete() {
                LassoHelper.this.onDelete();
            }

            @Override
            public void onCopy() {
                LassoHelper.this.onCopy();
            }

            @Override
            public void onCut() {
                LassoHelper.this.onCut();
            }

            @Override
            public void onPaste(int xPoint, int yPoint) {
                LassoHelper.this.onPaste(xPoint, yPoint);
            }

            @Override
            public void onAdjustSize() {
                LassoHelper.this.onAdjustSize();
            }

            @Override
            public void onChangeColor() {
                LassoHelper.this.onChangeColor();
            }

            @Override
            public void onBeautifyStroke() {
                LassoHelper.this.onBeautifyStroke();
            }

            @Override
            public void onAiCreate() {
                LassoHelper.this.onAiCreate();
            }
        });
    }

    private void releaseLassoMenuPopupWindowForCustom() {
        if (mLassoMenuPopupWindow != null) {
            //释放当前窗口
            mLassoMenuPopupWindow.release();
            mLassoMenuPopupWindow = null;
        }
    }

    @Override
    public void releaseFromMainThread() {
        // Callback and listener are dropped first, so tasks already posted find them null and skip
        // their calls.
        mLassoCallback = null;
        mLassoOperationListener = null;
        recycleLassoBitmap();
        releaseLassoMenuPopupWindow();
        releaseAdjustFrameView();
        mAdjustFrameView.release();
    }

    @Override
    public float getScaleFactor() {
        return mScaleFactor;
    }

    @Override
    public float getRotateAngle() {
        return mRotateAngle;
    }

    // True only when the host package is one of three fixed names, the ROM version check passes,
    // and a specific installed package sets a boolean metadata flag to true. A missing package or
    // metadata, or any exception from the lookup, gives false.
    private boolean isAlgoEngineSupportOCR() {
        if (!"com.android.notes".equals(mContext.getPackageName()) &&
                !"com.vivo.notes".equals(mContext.getPackageName()) &&
                !"com.vivo.penkit".equals(mContext.getPackageName())) {
            return false;
        }
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo("com.vivo.penalgoengine", PackageManager.GET_META_DATA);
            if (applicationInfo == null || applicationInfo.metaData == null) {
                return false;
            }
            return applicationInfo.metaData.getBoolean("vivo.penalgoengine.ocr.support");
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isBeyondClickThreshold(float x, float y) {
        // Measured from the down point, not the previous move. Down at (100,100) and a move to
        // (110,118) give dy 18, which is past the 15-pixel limit.
        float deltaX = Math.abs(x - mDownX);
        float deltaY = Math.abs(y - mDownY);
        int offset = LASSO_CLICK_OFFSET;
        return (deltaX > offset || deltaY > offset);
    }

    // Starts a gesture. Open menus are closed on the main thread, the per-gesture flags are reset,
    // and then the rotate handle, the scale vertices and the selection body are tested in that
    // order under the path lock. A touch on none of them clears the current selection and starts a
    // new lasso at the touch point.
    @Override
    public void onLassoDown(MotionEvent event) {
        LogUtil.d(TAG, "onLassoDown");
        //套索开始时间
        StylusUseTimeConfig.setLassoStartTime(System.currentTimeMillis());
        //如果弹框则移除
        mMainHandler.post(() -> {
            releaseLassoMenuPopupWindow();
            if (mLassoCallback != null) {
                mLassoCallback.hideBeautifyStrokePopupWindow();
            }
        });
        float x = event.getX();
        float y = event.getY();
        initDownParams(x, y);

        synchronized (mLockForLassoPath) {
            if (handleSpecialModesForDown(x, y)) {
                LogUtil.d(TAG, "handleSpecialModesForDown");
                return;
            }
        }
        handleDefaultActionForDown(x, y);
    }


    // Tries scale, rotate, drag and then lasso drawing, in that order. The last position is
    // updated only for drag and drawing, because scale and rotate work from absolute positions
    // relative to the frame center.
    @Override
    public void onLassoMove(MotionEvent event) {
        float moveX = event.getX();
        float moveY = event.getY();

        if (handleScaleModeForMove(moveX, moveY)) return;
        if (handleRotateModeForMove(moveX, moveY)) return;
        if (handleLassoOperationForMove(moveX, moveY)) {
            mLastXForLasso = moveX;
            mLastYForLasso = moveY;
            invalidate();
            return;
        }

        handleDefaultPathDrawingForMove(moveX, moveY);
        mLastXForLasso = moveX;
        mLastYForLasso = moveY;
        invalidate();
    }

    // Commits a scale gesture. computeScaleFactor settles the released factor against
    // mMaxScaleFactor. The path is scaled by settled over last factor, because it already shows
    // the last factor. An unchanged factor commits at once; otherwise the factor animates over 300
    // ms from release to settled value and commits at the end. Example: last 1.5, settled 3, and
    // path and strokes scale by 2.
    private void onLassoScaleUp() {
        List<Stroke> lassoStrokeList = DoodleUtil.findStrokeListById(mCurStrokeList,
                mLassoStrokeIdList);
        float startFactor = mScaleFactor;
        float startRotateAngle = mRotateAngle;

        PointF centerPoint = mAdjustFrameView.getCenterPoint();
        LogUtil.d(TAG, "onLassoScaleUp : startFactor:" + startFactor + ", lastScaleFactor:" + mLastScaleFactor);
        mScaleFactor = DoodleUtil.computeScaleFactor(lassoStrokeList, mScaleFactor,
                mLastScaleFactor, mMaxScaleFactor);
        // Path 静态缩放
        Matrix matrix = new Matrix();
        matrix.postScale(mScaleFactor / mLastScaleFactor, mScaleFactor / mLastScaleFactor,
                centerPoint.x, centerPoint.y);
        mLassoPath.transform(matrix);

        LogUtil.d(TAG, "onLassoScaleUp computeScaleFactor : scaleFactor:" + mScaleFactor);

        final float endFactor = mScaleFactor;
        if (startFactor == endFactor) {
            mMainHandler.post(() -> {
                // 更新调整框
                mAdjustFrameView.updateFrameCoordinate(endFactor,
                        startRotateAngle);
                updateFrameView(-1, -1);
            });
            // Strokes are scaled by the ratio to the last committed factor, since earlier gestures
            // already scaled them.
            realScaleLasso(mScaleFactor / mLastScaleFactor, centerPoint.x, centerPoint.y);
            mLastScaleFactor = endFactor;
        } else {
            mScaleAnimator = ValueAnimator.ofFloat(startFactor, endFactor);
            mScaleAnimator.setInterpolator(new PathInterpolator(0.180f, 0.9f, 0.52f, 1));
            mScaleAnimator.setDuration(300);
            mScaleAnimator.addUpdateListener((ValueAnimator animation) -> {
                float currentFactor = (float) animation.getAnimatedValue();
                updateFrameViewAsync(currentFactor, startRotateAngle);
                // update scaleFactor
                mScaleFactor = currentFactor;
            });
            mScaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtil.d(TAG, "onLassoUp onAnimationEnd: ");
                    mMainHandler.post(() -> {
                        // 更新调整框
                        mAdjustFrameView.updateFrameCoordinate(endFactor,
                                startRotateAngle);
                        updateFrameView(-1, -1);
                    });

                    realScaleLasso(endFactor / mLastScaleFactor, centerPoint.x, centerPoint.y);
                    mLastScaleFactor = endFactor;
                }
            });
            mScaleAnimator.start();
        }

        // Fades the rotate handle back in over 100 ms, undoing startHideRotateHandleAnimation from
        // the down event.
        mRotateHandleAnimator = ValueAnimator.ofInt(0, 255);
        mRotateHandleAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        mRotateHandleAnimator.setDuration(100);
        mRotateHandleAnimator.addUpdateListener((ValueAnimator animation) -> {
            int alpha = (int) animation.getAnimatedValue();
            mMainHandler.post(() -> updateFrameView(alpha, 255));
        });
        mRotateHandleAnimator.start();
    }

    // Frame updates go to the main thread because they touch the frame view and invalidate the
    // canvas view directly.
    private void updateFrameViewAsync(float currentFactor, float startRotateAngle) {
        mMainHandler.post(() -> {
            mAdjustFrameView.updateFrameCoordinate(currentFactor, startRotateAngle);
            updateFrameView(-1, -1);
        });
    }

    // The event is reported even when adjust mode is already on. Setup runs on the draw handler
    // because it reads the lasso path and the selected strokes.
    public void onAdjustSize() {
        VCodeUtils.simpleUploadVCodeEvent("type", "9", "S664|10008", System.currentTimeMillis(), mContext);
        if (mIsAdjustSize) {
            return;
        }
        mDrawHandler.post(() -> preAdjustLassoSize());
        VCodeUtils.simpleUploadVCodeEvent("btn_name", "1", "S664|10013", System.currentTimeMillis(), mContext);
    }

    // Enters adjust mode. The frame starts from the lasso bounds clamped inside the content view,
    // and scale and rotation trackers reset to identity. The frame's center distance becomes the
    // baseline for scale gestures, scale limits are computed, and the outline fades into the
    // frame.
    private void preAdjustLassoSize() {
        RectF lassoPathArea = new RectF();
        mLassoPath.computeBounds(lassoPathArea, true);
        updateAdjustRect(lassoPathArea, mContentView);
        mAdjustFrameView.initAdjustFrame(lassoPathArea);
        mIsAdjustSize = true;
        mRotateAngle = 0;
        mScaleFactor = 1;
        mLastScaleFactor = 1;
        mLastRotateAngle = 0;
        mBaseScaleDistance = mAdjustFrameView.getCenterDistance();
        initAdjustBaseValue();
        showAdjustAnim();
    }

    // Each edge that lies closer than ADJUST_LASSO_MARGIN to the content view's edge is pulled in
    // to that margin. With the content left at 0, a left edge of 10 becomes 30.
    private void updateAdjustRect(RectF lassoPathArea, View contentView) {
        if (lassoPathArea.left < contentView.getLeft() + ADJUST_LASSO_MARGIN) {
            lassoPathArea.left = contentView.getLeft() + ADJUST_LASSO_MARGIN;
        }
        if (lassoPathArea.right > contentView.getRight() - ADJUST_LASSO_MARGIN) {
            lassoPathArea.right = contentView.getRight() - ADJUST_LASSO_MARGIN;
        }
        if (lassoPathArea.top < contentView.getTop() + ADJUST_LASSO_MARGIN) {
            lassoPathArea.top = contentView.getTop() + ADJUST_LASSO_MARGIN;
        }
        if (lassoPathArea.bottom > contentView.getBottom() - ADJUST_LASSO_MARGIN) {
            lassoPathArea.bottom = contentView.getBottom() - ADJUST_LASSO_MARGIN;
        }
    }

    // The points are truncated to integers while the path keeps float corners, so hit tests on the
    // points may differ by under a pixel from the drawn outline.
    private void updateLassoToRectangle(RectF lassoRectF) {
        synchronized (mLockForLassoPath) {
            mLassoPoints.clear();
            mLassoPath.reset();
            Point topLeft = new Point((int) lassoRectF.left, (int) lassoRectF.top);
            Point topRight = new Point((int) lassoRectF.right, (int) lassoRectF.top);
            Point bottomRight = new Point((int) lassoRectF.right, (int) lassoRectF.bottom);
            Point bottomLeft = new Point((int) lassoRectF.left, (int) lassoRectF.bottom);
            Collections.addAll(mLassoPoints, topLeft, topRight, bottomRight, bottomLeft);
            mLassoPath.moveTo(lassoRectF.left, lassoRectF.top);
            mLassoPath.lineTo(lassoRectF.right, lassoRectF.top);
            mLassoPath.lineTo(lassoRectF.right, lassoRectF.bottom);
            mLassoPath.lineTo(lassoRectF.left, lassoRectF.bottom);
            mLassoPath.close();
        }
    }

    /**
     * 根据笔画和富文本区域生成贴合的套索路径
     */
    private void changeLassoPath(List<Stroke> strokeList) {
        mLassoPath.reset();
        long startTime = System.currentTimeMillis();
        List<Stroke> weltStrokeList = new ArrayList<>();
        if (strokeList != null) {
            weltStrokeList.addAll(strokeList);
        }
        if (mHasRichTextInLassoMode != 0) {
            if (mRichTextRectList != null && !mRichTextRectList.isEmpty()) {
                for (int i = 0; i < mRichTextRectList.size(); i++) {
                    List<Point> pointList = ConvertUtil.convertPointFsToPoints(mRichTextRectList.get(i));
                    Stroke stroke = new Stroke();
                    stroke.setPoints(pointList);
                    stroke.setId(mStrokeIdBuilder.generateStrokeId());
                    stroke.setPen(weltLassoPen);
                    weltStrokeList.add(stroke);
                }
            }
        }
        mLassoPath.addPath(WeltLassoUtil.getWeltLasso(weltStrokeList, mCanvasInfo.getPenSizeScaleRatioForCanvas()));
        LogUtil.i(TAG, "getWeltLasso cost->" + (System.currentTimeMillis() - startTime));
        mLassoPoints.clear();
        mLassoPoints.addAll(DoodleUtil.changePathToPointList(mLassoPath));
        mMainHandler.post(() -> invalidate());
        if (mLassoOperationListener != null) {
            mMainHandler.post(() -> mLassoOperationListener.onLassoPathChange(new Path(mLassoPath)));
        }
    }

    // The step is built before realDeleteLasso, because that method clears the ids the step
    // copies. The listener gets -1 when nothing was selected.
    public void onDelete() {
        mDrawHandler.post(() -> {
            DeleteStep deleteStep = generateDeleteStep(false);
            if (mLassoOperationListener != null) {
                mMainHandler.post(() -> mLassoOperationListener.onDelete(deleteStep == null ? -1 : deleteStep.getStepId()));
            }
            realDeleteLasso(deleteStep);
        });
        VCodeUtils.simpleUploadVCodeEvent("type", "1", "S664|10008", System.currentTimeMillis(), mContext);
    }

    // The listener hears about the copy only after realCopyLasso has run on the draw handler.
    public void onCopy() {
        mDrawHandler.post(() -> {
            realCopyLasso();
            if (mLassoOperationListener != null) {
                mMainHandler.post(() -> mLassoOperationListener.onCopy());
            }
        });
        VCodeUtils.simpleUploadVCodeEvent("type", "2", "S664|10008", System.currentTimeMillis(), mContext);
    }

    // The listener receives the step id from realPaste, -1 when nothing was pasted.
    public void onPaste(int x, int y) {
        mDrawHandler.post(() -> {
            long stepId = realPaste(x, y);
            if (mLassoOperationListener != null) {
                mMainHandler.post(() -> mLassoOperationListener.onPaste(x, y, stepId));
            }
        });
        VCodeUtils.simpleUploadVCodeEvent("type", "4", "S664|10008", System.currentTimeMillis(), mContext);
    }

    // Order matters: the step and the copy both need the selected ids, which the delete then
    // clears.
    public void onCut() {
        mDrawHandler.post(() -> {
            DeleteStep deleteStep = generateDeleteStep(true);
            if (mLassoOperationListener != null) {
                mMainHandler.post(() -> mLassoOperationListener.onCut(deleteStep == null ? -1 : deleteStep.getStepId()));
            }
            realCopyLasso();
            realDeleteLasso(deleteStep);
        });
        VCodeUtils.simpleUploadVCodeEvent("type", "3", "S664|10008", System.currentTimeMillis(), mContext);
    }

    // Only stamps a new change-color id on the draw handler and notifies the listener; no strokes
    // change here.
    public void onAiCreate() {
        mDrawHandler.post(() -> {
            mChangeColorId = System.currentTimeMillis();
        });
        if (mLassoOperationListener != null) {
            mMainHandler.post(() -> mLassoOperationListener.onAiCreate());
        }
        VCodeUtils.simpleUploadVCodeEvent("type", "7", "S664|10008", System.currentTimeMillis(), mContext);
    }

    public void onBeautifyStroke() {
        if (mLassoCallback != null) {
            mLassoCallback.executeBeautifyStroke();
        }
        VCodeUtils.simpleUploadVCodeEvent("type", "8", "S664|10008", System.currentTimeMillis(), mContext);
    }

    public void onChangeColor() {
        if (mLassoCallback != null) {
            mLassoCallback.showChangeColorPopupWindow();
        }
        VCodeUtils.simpleUploadVCodeEvent("type", "6", "S664|10008", System.currentTimeMillis(), mContext);
    }

    /**
     * 同步删除套索内容，返回删除步骤id
     */
    @Override
    public long deleteLasso() {
        // Blocks the caller until the draw handler has run the delete, using a latch released in
        // finally, so the caller is freed even if the task throws. Calling it on the draw
        // handler's own thread would block forever, because the posted task could never run.
        long[] stepIdHolder = new long[1];
        CountDownLatch latch = new CountDownLatch(1);
        mDrawHandler.post(() -> {
            try {
                DeleteStep deleteStep = generateDeleteStep(false);
                long stepId = deleteStep == null ? -1L : deleteStep.getStepId();
                if (mLassoOperationListener != null) {
                    mMainHandler.post(() -> mLassoOperationListener.onDelete(stepId));
                }
                realDeleteLasso(deleteStep);
                synchronized (stepIdHolder) {
                    stepIdHolder[0] = stepId;
                }
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (Exception e) {
            LogUtil.d(TAG, "failed to await delete task");
        }
        synchronized (stepIdHolder) {
            return stepIdHolder[0];
        }
    }

    // With no ids, the bitmap is recycled and any previous selection is cleared and repainted.
    // Otherwise the ids are appended to the selection, colors and change id are updated, the
    // strokes' bounds are redrawn and the SELECT menu is shown.
    private void realSelectLassoArea(List<Long> lassoStrokeIdList) {
        LogUtil.d(TAG, "realSelectLassoArea: strokes size=" +
                (lassoStrokeIdList == null ? 0 : lassoStrokeIdList.size()));
        if (lassoStrokeIdList == null || lassoStrokeIdList.isEmpty()) {
            mMainHandler.post(this::recycleLassoBitmap);
            if (!mLassoStrokeIdList.isEmpty()) {
                List<Stroke> strokeList = DoodleUtil.findStrokeListById(mCurStrokeList,
                        mLassoStrokeIdList);
                clearLassoStrokeIdList();
                RectF redrawBoundOfStrokeList = getRedrawBoundOfStrokeList(strokeList);
                if (mLassoCallback != null) {
                    mLassoCallback.redrawBound(redrawBoundOfStrokeList);
                }
            }
        } else {
            mLassoStrokeIdList.addAll(lassoStrokeIdList);
            mChangeColorId = System.currentTimeMillis();
            List<Stroke> invalidStrokeList = DoodleUtil.findStrokeListById(mCurStrokeList, mLassoStrokeIdList);
            updateLassoColorSet(invalidStrokeList);
            RectF redrawBoundOfStrokeList = getRedrawBoundOfStrokeList(invalidStrokeList);
            if (mLassoCallback != null) {
                mLassoCallback.redrawBound(redrawBoundOfStrokeList);
            }
            showLassoMenu(LassoMenuType.SELECT, 0, 0);
        }
    }

    // Resets every per-gesture flag, so nothing from the previous gesture decides how this one is
    // handled.
    private void initDownParams(float downX, float downY) {
        mDownX = downX;
        mDownY = downY;
        mLastXForLasso = downX;
        mLastYForLasso = downY;
        mMoveDy = 0;
        mMoveDx = 0;
        //按下事件
        mTempRichTextMode = mHasRichTextInLassoMode;
        // Zeroed so a new lasso starts with no rich text; handleLassoOperationForDown restores it
        // only when the touch hits the current selection.
        mHasRichTextInLassoMode = 0;
        mIsScaleMode = false;
        mIsRotateMode = false;
        mIsClickLasso = false;
        mIsClickOutSide = false;
        mIsLassoOperation = false;
    }

    // The rotate handle wins over the scale vertices, and both win over the selection body,
    // because they can overlap the frame.
    private boolean handleSpecialModesForDown(float x, float y) {
        if (handleRotateModeForDown(x, y)) {
            LogUtil.d(TAG, "handleRotateModeForDown");
            return true;
        }

        if (handleScaleModeForDown(x, y)) {
            LogUtil.d(TAG, "handleScaleModeForDown");
            return true;
        }

        return handleLassoOperationForDown(x, y);
    }

    // The gesture counts as a click outside until a move passes the click threshold. The old
    // selection is cleared before the new path starts.
    private void handleDefaultActionForDown(float x, float y) {
        mIsClickOutSide = true;
        realClearLassoMode(false);
        mLassoPoints.add(new Point(x, y));
        mLassoPath.moveTo(x, y);
    }

    private void handleDefaultPathDrawingForMove(float x, float y) {
        if (isBeyondClickThreshold(x, y)) {
            mIsClickOutSide = false;
        }
        // Points are truncated to integers while the path keeps the exact float position.
        mLassoPoints.add(new Point((int) x, (int) y));
        synchronized (mLockForLassoPath) {
            mLassoPath.lineTo(x, y);
        }
    }

    private boolean handleRotateModeForDown(float x, float y) {
        if (mIsAdjustSize && mAdjustFrameView.isInRotateHandle(x, y)) {
            mIsRotateMode = true;
            return true;
        }
        return false;
    }

    private boolean handleScaleModeForDown(float x, float y) {
        if (mIsAdjustSize && mAdjustFrameView.isInScaleVertex(x, y)) {
            mIsScaleMode = true;
            startHideRotateHandleAnimation();
            return true;
        }
        return false;
    }

    // In adjust mode the frame body is the hit area; otherwise the lasso path is. A hit restores
    // the saved rich-text count, because the selection is kept.
    private boolean handleLassoOperationForDown(float x, float y) {
        if (mIsAdjustSize) {
            if (!mAdjustFrameView.isInAdjustFrame(x, y)) {
                LogUtil.d(TAG, "handleLassoOperationForDown: not touch in adjust frame");
            } else {
                mIsClickLasso = true;
                mIsLassoOperation = true;
                mHasRichTextInLassoMode = mTempRichTextMode;
                return true;
            }
        } else {
            if (!DoodleUtil.isPointInPath(x, y, mLassoPath)) {
                LogUtil.d(TAG, "handleLassoOperationForDown: not touch in lasso path");
            } else {
                mIsClickLasso = true;
                mIsLassoOperation = true;
                mHasRichTextInLassoMode = mTempRichTextMode;
                return true;
            }
        }
        return false;
    }

    // Sets the scale-gesture distances from the frame's center distance. A baseline of 100 and a
    // max factor of 3 give a max distance of 300 and a limit distance of 500, leaving 200 pixels
    // of damped scaling past the maximum.
    private void  initAdjustBaseValue() {
        mBaseScaleDistance = mAdjustFrameView.getCenterDistance();
        LogUtil.d(TAG, "initAdjustBaseValue: baseScaleDistance=" + mBaseScaleDistance);

        List<Stroke> foundStrokeList = new ArrayList<>();
        for (Long strokeId : mLassoStrokeIdList) {
            Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList,strokeId);
            if (stroke != null) foundStrokeList.add(stroke);
        }

        // 计算缩放限制
        mMaxScaleFactor = DoodleUtil.computeMaxScaleFactor(foundStrokeList,mCanvasInfo.getCanvasWidth(),mCanvasInfo.getCanvasHeight(),
                getRedrawBoundOfStrokeList(foundStrokeList));

        // mMaxScaleDistance 为对应 mMaxScaleFactor 的距离
        mMaxScaleDistance = mBaseScaleDistance * mMaxScaleFactor;

        // mLimitScaleDistance 为最大距离再加两倍基础距离
        mLimitScaleDistance = mBaseScaleDistance * 2 + mMaxScaleDistance;

        LogUtil.d(TAG, "initAdjustBaseValue: maxScaleDistance=" + mMaxScaleDistance
                + ", limitScaleDistance=" + mLimitScaleDistance);
    }

    // A delta is taken against the last move, added to the total the up event commits, and copied
    // into locals for the main-thread task.
    private boolean handleLassoOperationForMove(float moveX, float moveY) {
        if (mIsLassoOperation ) {
            float dx = moveX - mLastXForLasso;
            float dy = moveY - mLastYForLasso;
            if (dx != 0 || dy != 0) {
                mMoveDx += dx;
                mMoveDy += dy;
                mMainHandler.post(() -> moveLassoBitmapOnMainThread(dx,dy));
            }
            if (isBeyondClickThreshold(moveX, moveY)) mIsClickLasso = false;
            return true;
        }
        return false;
    }

    // The finger's angle about the frame center, from atan2 in degrees within -180 to 180, becomes
    // the frame angle. It snaps to the nearest multiple of 45 when within 3 degrees of one: 44
    // gives 45, 47 gives 45, -2 gives 0, and 20 stays 20.
    private boolean handleRotateModeForMove(float moveX, float moveY) {
        if (mIsRotateMode) {
            PointF centerPoint = mAdjustFrameView.getCenterPoint();
            float newAngle = (float) Math.toDegrees(Math.atan2(moveY - centerPoint.y,
                    moveX - centerPoint.x));

            // 避免微小变化
            if (Math.abs(mRotateAngle - newAngle) > ANGLE_CHANGE_THRESHOLD) {
                float snappedAngle = newAngle % SNAP_INTERVAL_ANGLE;
                boolean shouldSnap = Math.abs(snappedAngle) <= SNAP_THRESHOLD_ANGLE;
                // 吸附处理
                if (shouldSnap || Math.abs(snappedAngle) >= SNAP_INTERVAL_ANGLE - SNAP_THRESHOLD_ANGLE) {
                    mRotateAngle = Math.round(newAngle / (double) SNAP_INTERVAL_ANGLE) * SNAP_INTERVAL_ANGLE;
                } else {
                    mRotateAngle = newAngle;
                }
                LogUtil.d(TAG, "mRotateAngle: " + mRotateAngle + ", new Angle->" + newAngle);
                updateFrameViewAsync(mScaleFactor, mRotateAngle);
            }

            return true;
        }
        return false;
    }

    // Turns the finger's distance from the frame center into a scale factor in three zones. With
    // baseline 100, max distance 300 and limit 500 (max factor 3): distance 200 gives 2, and 400
    // gives 3.75 as growth slows. 500 gives 4, and anything past it gives 4, which onLassoScaleUp
    // then settles. The zones meet without jumps.
    private boolean handleScaleModeForMove(float moveX, float moveY) {

        if (mIsScaleMode) {
            // 计算缩放因子
            float handleDistance = MathUtil.getDistanceBetweenPoints(
                    mAdjustFrameView.getCenterPoint(), new PointF(moveX, moveY));

            // 根据分段阈值选择缩放计算方式
            if (handleDistance <= mMaxScaleDistance) {
                mScaleFactor = handleDistance / mBaseScaleDistance;
            } else if (handleDistance <= mLimitScaleDistance) {
                // 平滑过渡到最大缩放
                float slope = -1 * mBaseScaleDistance / (mLimitScaleDistance - mMaxScaleDistance);
                float extraScale =
                        (slope * handleDistance / mBaseScaleDistance) + (-slope * mLimitScaleDistance / mBaseScaleDistance) + 1;
                mScaleFactor = mMaxScaleDistance / mBaseScaleDistance
                        + extraScale * 0.5f * (handleDistance - mMaxScaleDistance) / mBaseScaleDistance;
            } else {
                mScaleFactor = mMaxScaleFactor + 1; // 回弹动画触发
            }

            // 更新 UI
            updateFrameViewAsync(mScaleFactor, mRotateAngle);
            return true;
        }
        return false;
    }

    // Menus other than paste-only paste at the center of the lasso bounds instead of the touch
    // point.
    private void handlePasteAction(LassoMenuType lassoMenuDetermine, int xPoint, int yPoint) {
        if (lassoMenuDetermine != LassoMenuType.PASTE) {
            // 取套索中心点 作为黏贴点
            RectF lassoPathArea = new RectF();
            synchronized (mLockForLassoPath) {
                mLassoPath.computeBounds(lassoPathArea, false);
            }
            xPoint = (int) lassoPathArea.centerX();
            yPoint = (int) lassoPathArea.centerY();
        }
        onPaste(xPoint, yPoint);
    }

    // When the system font size exceeds the limit level, every menu title gets an absolute pixel
    // size. The size is 14 sp converted to pixels, divided by the font scale and multiplied by the
    // level's factor. If 14 sp is 54.6 px at font scale 1.3, the unscaled 42 px times a factor of
    // 1.1 gives 46 px.
    private void limitMenuItemFontSizeIfNeeded(Menu menu) {
        int curLevel = FontSizeLimitUtils.getFontSizeLimitLevel(mContext, 5, 5, 3);
        float currentFontSize = FontSizeLimitUtils.getCurrentFontSize(mContext);

        if (currentFontSize <= curLevel) {
            return;
        }

        // 系统默认Menu字号为14sp，px值通过sp转换得到
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, mContext.getResources().getDisplayMetrics());
        // 去除系统字体缩放
        float menuPx = px / mContext.getResources().getConfiguration().fontScale;

        // 获取当前挡位字号倍数
        float[] sysLevelArray = FontSizeLimitUtils.getSysLevel();
        // curLevel is a 1-based index into the multiplier array, so values outside 1 to the array
        // length leave the titles unchanged.
        if (sysLevelArray == null || curLevel < 1 || curLevel > sysLevelArray.length) {
            return;
        }
        float scale = sysLevelArray[curLevel - 1];
        // 计算实际px值
        float actualPx = menuPx * scale;

        // 设置Menu文字大小
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CharSequence title = item.getTitle();
            if (title != null) {
                SpannableString ss = new SpannableString(title);
                ss.setSpan(new AbsoluteSizeSpan((int) actualPx), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(ss);
            }
        }
    }

    private void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    // Invalidates directly on the main thread and posts the invalidate from other threads, since
    // views may be invalidated directly only from the main thread.
    private void invalidate() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mCanvasView.invalidate();
        } else {
            mCanvasView.postInvalidate();
        }
    }

    // Returns null when nothing is selected. Cut steps are typed 102 and delete steps 101, and
    // each holds a copy of the ids so later selection changes leave it unchanged.
    private DeleteStep generateDeleteStep(boolean isCut) {
        if (mLassoStrokeIdList.isEmpty()) {
            return null;
        }
        DeleteStep deleteStep = new DeleteStep();
        if (isCut) {
            deleteStep.setStepType(102);
        } else {
            deleteStep.setStepType(101);
        }
        deleteStep.setStrokeIdList(new ArrayList<>(mLassoStrokeIdList));
        return deleteStep;
    }

    // Fades the rotate handle out over 100 ms while the frame stays opaque, so the handle is
    // hidden during a scale drag.
    private void startHideRotateHandleAnimation() {
        mRotateHandleAnimator = ValueAnimator.ofInt(255, 0);
        mRotateHandleAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        mRotateHandleAnimator.setDuration(100);
        mRotateHandleAnimator.addUpdateListener((ValueAnimator animation) -> {
            int alpha = (int) animation.getAnimatedValue();
            mMainHandler.post(() -> updateFrameView(alpha, 255));
        });
        mRotateHandleAnimator.start();
    }

    // Cross-fades over 150 ms: the dashed outline goes from opaque to transparent while frame and
    // handle go from transparent to opaque.
    private void showAdjustAnim() {
        mLassoPathAlphaAnimator = ValueAnimator.ofInt(0, 255);
        mLassoPathAlphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        mLassoPathAlphaAnimator.setDuration(150);
        mLassoPathAlphaAnimator.addUpdateListener((ValueAnimator animation) -> {
            int alpha = (int) animation.getAnimatedValue();
            mMainHandler.post(() -> {
                mLassoPaint.setAlpha(255 - alpha);
                updateFrameView(alpha, alpha);
            });
        });
        mLassoPathAlphaAnimator.start();
    }

    // Calls the frame view and invalidates the canvas view directly, so it must run on the main
    // thread; off-thread callers post it.
    @Override
    public void updateFrameView(int handleAlpha, int frameAlpha) {
        mAdjustFrameView.updateFrameView(handleAlpha, frameAlpha, mScaleFactor, mRotateAngle);
        mCanvasView.invalidate();
    }

    // Only local render mode corrects the offset for the current scale; other modes get the raw
    // drag offset.
    @Override
    public float getLassoMoveX() {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return mLassoMoveX;
        }
        return getFixedLassoMoveX();
    }

    @Override
    public float getLassoMoveY() {
        if (!mCanvasInfo.isLocalRenderMode()) {
            return mLassoMoveY;
        }
        return getFixedLassoMoveY();
    }

    private void stopAllAnimator() {
        releaseValueAnimator(mScaleAnimator);
        releaseValueAnimator(mRotateHandleAnimator);
        releaseValueAnimator(mLassoPathAlphaAnimator);
    }

    // Scales the offset about the frame center as if it were a point. With center 500, offset 100
    // and factor 2 the result is 500 - 400 * 2 = -300.
    private float getFixedLassoMoveX() {
        if (mIsAdjustSize && mScaleFactor != 1) {
            float centerX = mAdjustFrameView.getCenterPoint().x;
            return centerX - (centerX - mLassoMoveX) * mScaleFactor;
        }
        return mLassoMoveX;
    }

    private float getFixedLassoMoveY() {
        if (mIsAdjustSize && mScaleFactor != 1) {
            float centerY = mAdjustFrameView.getCenterPoint().y;
            return centerY - (centerY - mLassoMoveY) * mScaleFactor;
        }
        return mLassoMoveY;
    }

    // PASTE shows only paste at the touch point; CLICK shows the full menu at the touch point;
    // SELECT shows the full menu at the center of the lasso after a new selection.
    private enum LassoMenuType {
        PASTE,
        CLICK,
        SELECT,
    }
}
