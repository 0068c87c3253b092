/*
 * Draws pen strokes with low latency on a transparent SurfaceView kept above the window, using the
 * AndroidX GLFrontBufferedRenderer. Callers set the pen with prepareRender, then push each batch
 * of stroke and predicted points through renderFrontBufferedLayer. Each batch is wrapped in a
 * DrawEntity and drawn on the GL thread in the front-buffer callback by an OnscreenDraw, which is
 * created there, or recreated whenever the buffer size changes. commitMultiBufferedLayer or
 * cancelMultiBufferedLayer then ends the batch. GL work outside the callbacks is posted to the
 * renderer's thread with execute, and release and screenshot block the caller on a latch until
 * that work finishes.
 */
package com.vivo.penengine.engine.view;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glViewport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.graphics.lowlatency.BufferInfo;
import androidx.graphics.lowlatency.GLFrontBufferedRenderer;
import androidx.graphics.opengl.egl.EGLManager;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penrender.pen.OnscreenDraw;
import com.vivo.penrender.pen.TouchPoint;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 一种低延时绘制方案，使用SurfaceView
 */
public class InkSurfaceView extends SurfaceView implements IInkSurfaceView {
  private static final String TAG = "InkSurfaceView";

  /**
   * Written on the GL thread by both callbacks from the BufferInfo, and used as the size when an
   * OnscreenDraw is created.
   */
  private int mBufferWidth, mBufferHeight;
  private int mInkViewType;
  private boolean mShowPredict = false;
  private int mPredictColor = Color.RED;
  private boolean mEnablePredict = true;
  /**
   * Read by onTouchEvent to decide whether touches are handled here or passed through to views
   * below.
   */
  private boolean mNeedToConsumeMotionEvent;
  private OnscreenDraw mOnscreenDraw = null;
  private GLFrontBufferedRenderer mFrontBufferRenderer = null;
  private float mPenSizeScaleRatioForCanvas, mPenSizeScaleRatioForCurrentPen;
  private Pen mCurrentPen;
  private Context mContext;
  private WindowManager mWindowManager;
  /**
   * Rotation, in degrees, taken from the last front-buffer transform; screenshot rotates by its
   * negative to undo it.
   */
  private int mRotateDegree;
  /**
   * Set by each render call and reset by commit or cancel, so those two act only when something
   * was drawn since the last one.
   */
  private boolean mHasExecuteRender;
  /**
   * Points stored before the first front-buffer draw so they can be prepended to that draw; always
   * accessed under its own lock because the GL thread also reads it.
   */
  private final List<Point> mPendingPoints = new ArrayList<>();
  /**
   * Set true by the first front-buffer draw, after which no more points are added to the pending
   * list.
   */
  private boolean isRenderStart = false;

  public InkSurfaceView(Context context) {
    this(context, null);
  }

  public InkSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Cached in static fields so the reflective lookup runs at most once for all instances, unless
   * it fails.
   */
  private static Method sSetUseAlphaMethod;
  private static Method sSetUseSurfaceAlphaMethod;

  /**
   * 通过反射开启Surface的透明支持，先尝试setUseSurfaceAlpha，失败再尝试setUseAlpha
   */
  private void enableUseAlpha() {
    try {
      if (sSetUseSurfaceAlphaMethod == null) {
        // getMethod finds only public no-argument methods on the runtime class; if it throws, the
        // catch falls back to the second method name.
        sSetUseSurfaceAlphaMethod = this.getClass().getMethod("setUseSurfaceAlpha");
        sSetUseSurfaceAlphaMethod.setAccessible(true);
      }

      sSetUseSurfaceAlphaMethod.invoke(this);
    } catch (Exception e) {
      LogUtil.e(TAG, "invoke setUseSurfaceAlpha error: " + e.getMessage());
      try {
        if (sSetUseAlphaMethod == null) {
          sSetUseAlphaMethod = this.getClass().getMethod("setUseAlpha");
          sSetUseAlphaMethod.setAccessible(true);
        }

        sSetUseAlphaMethod.invoke(this);
      } catch (Exception ex) {
        LogUtil.e(TAG, "invoke setUseAlpha error: " + ex.getMessage());
      }
    }
  }

  private void init() {
    mContext = getContext();
    // Alpha support is requested before the holder format is set to TRANSLUCENT, so strokes can
    // blend over content below the surface.
    enableUseAlpha();
    LogUtil.d(TAG, "init");
    setWillNotDraw(false);
    // 设置SurfaceView在最上层
    setZOrderOnTop(true);
    getHolder().setFormat(PixelFormat.TRANSLUCENT); // 设置为透明的背景
    mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
  }

  private boolean isFrontBufferValid() {
    return mFrontBufferRenderer != null && mFrontBufferRenderer.isValid();
  }

  /**
   * Both callbacks run on the renderer's GL thread; the front-buffer callback does all the
   * drawing, and the multi-buffered one only records the buffer size.
   */
  private final GLFrontBufferedRenderer.Callback<DrawEntity> mCallbacks =
      new GLFrontBufferedRenderer.Callback<DrawEntity>() {
        private final float[] mMVPMatrix = new float[16];
        private final float[] mProjection = new float[16];

        @SuppressLint("WrongThread")
        @Override
        public void onDrawFrontBufferedLayer(
            EGLManager eglManager,
            int width,
            int height,
            BufferInfo bufferInfo,
            float[] transform,
            DrawEntity param) {
          // 获取当前屏幕显示参数
          mBufferWidth = bufferInfo.getWidth();
          mBufferHeight = bufferInfo.getHeight();
          // The orthographic projection maps buffer pixels, with the origin at the bottom-left, to
          // clip space; multiplying by the transform applies the buffer's rotation as well.
          glViewport(0, 0, mBufferWidth, mBufferHeight);
          Matrix.orthoM(mMVPMatrix, 0, 0f, mBufferWidth, 0.0f, mBufferHeight, -1f, 1f);
          Matrix.multiplyMM(mProjection, 0, mMVPMatrix, 0, transform, 0);
          updateRotateAngle(transform);

          // A missing OnscreenDraw, or one whose size differs from the buffer, is rebuilt with the
          // pen and ratios saved by prepareRender before anything is drawn.
          if (mOnscreenDraw == null
              || mBufferWidth != mOnscreenDraw.getBufferWidth()
              || mBufferHeight != mOnscreenDraw.getBufferHeight()) {
            if (mOnscreenDraw != null) {
              LogUtil.d(
                  TAG,
                  "Size inconsistency, buffer size="
                      + mBufferWidth
                      + " "
                      + mBufferHeight
                      + ", onscreen size="
                      + mOnscreenDraw.getBufferWidth()
                      + " "
                      + mOnscreenDraw.getBufferHeight());
            }
            recreateOnscreenDrawIfNeed(mCurrentPen, mPenSizeScaleRatioForCanvas, mPenSizeScaleRatioForCurrentPen, true);
          }
          mOnscreenDraw.setBufferSize(mBufferWidth, mBufferHeight);
          List<TouchPoint> points = param.points;
          List<TouchPoint> predictPoints = param.predictPoints;
          float rotation = param.rotation;
          // Setting this before the merge below stops renderFrontBufferedLayer from queuing
          // further pending points.
          isRenderStart = true;
          if (points != null && !points.isEmpty()) {
            synchronized (mPendingPoints) {
              filterAndAddPendingPoints(points, mPendingPoints);
            }
            mOnscreenDraw.drawOnFrontBuffer(points, mProjection, 0, 0, rotation, true);
          }
          // Predicted points are drawn only when prediction is enabled; the pen color is switched
          // to the predict color when showPredict is on, then restored, and the list is cleared
          // after it is drawn.
          if (mEnablePredict && predictPoints != null && !predictPoints.isEmpty()) {
            int savePenColor = mOnscreenDraw.getPenColor();
            if (mShowPredict) {
              mOnscreenDraw.setPenColor(mPredictColor);
            }
            mOnscreenDraw.drawOnFrontBuffer(predictPoints, mProjection, 0, 0, rotation, false);
            mOnscreenDraw.setPenColor(savePenColor);
            predictPoints.clear();
          }
        }

        // Prepends the pending points that come before the first point of this frame, matched by
        // time. For example, with pending times 10, 20, 30 and a frame starting at 30, points 10
        // and 20 are prepended, and the pending list is then emptied.
        private void filterAndAddPendingPoints(List<TouchPoint> points, List<Point> mPendingPoints) {
          if (mPendingPoints == null || mPendingPoints.isEmpty()) {
            return;
          }
          List<TouchPoint> addPoints = new ArrayList<>();
          List<TouchPoint> pendingTouchPoints = ConvertUtil.convertToTouchPoint(mPendingPoints, 0, 0);
          for (int i = 0; i < pendingTouchPoints.size(); i++) {
            if (points.get(0).time != pendingTouchPoints.get(i).time) {
              addPoints.add(pendingTouchPoints.get(i));
            } else {
              break;
            }
          }
          // With nothing to prepend, the pending list is cleared because this frame already carries it.
          if (addPoints.isEmpty()) {
            mPendingPoints.clear();
            return;
          }
          TouchPoint lastPendingTp = addPoints.get(addPoints.size() - 1);
          TouchPoint firstCurrentTp = points.get(0);
          // If the prepended points end with a lift and the frame starts mid-move, the first point
          // becomes a DOWN so a new stroke begins there.
          if (lastPendingTp.action == MotionEvent.ACTION_UP && firstCurrentTp.action == MotionEvent.ACTION_MOVE) {
            firstCurrentTp.setAction(MotionEvent.ACTION_DOWN);
          }
          points.addAll(0, addPoints);
          mPendingPoints.clear();
        }

        @Override
        public void onDrawMultiBufferedLayer(
            EGLManager eglManager,
            int width,
            int height,
            BufferInfo bufferInfo,
            float[] transform,
            Collection<? extends DrawEntity> param) {
          // 获取当前屏幕显示参数
          mBufferWidth = bufferInfo.getWidth();
          mBufferHeight = bufferInfo.getHeight();
        }
      };

  /**
   * Must run on the GL thread, because it clears the color buffer and may create or release
   * OnscreenDraw. It does nothing when no pen is set; otherwise it reuses the object unless the
   * size differs or a rebuild is forced, then applies the pen settings with the width scaled by
   * penSizeRatio.
   */
  private void recreateOnscreenDrawIfNeed(Pen pen, float scaleRatio, float penSizeRatio, boolean forceRecreate) {
    if (pen == null) {
      return;
    }
    glClearColor(0.0f, 0.0f, 0.0f, 0);
    glClear(GL_COLOR_BUFFER_BIT);
    if (mOnscreenDraw == null) {
      mOnscreenDraw = new OnscreenDraw(mBufferWidth, mBufferHeight);
    } else {
      mOnscreenDraw.clearScreen();
      if (mBufferWidth != mOnscreenDraw.getBufferWidth()
          || mBufferHeight != mOnscreenDraw.getBufferHeight()
          || forceRecreate) {
        mOnscreenDraw.release();
        LogUtil.d(TAG, "release on screen draw");
        mOnscreenDraw = new OnscreenDraw(mBufferWidth, mBufferHeight);
      }
    }
    mOnscreenDraw.setScale(scaleRatio);
    mOnscreenDraw.setPenType(pen.getPenType());
    mOnscreenDraw.setPenAlpha(pen.getPenAlpha());
    mOnscreenDraw.setPenColor(pen.getPenColor());
    mOnscreenDraw.setPenWidth(pen.getPenSize() * penSizeRatio);
    mOnscreenDraw.setTextureBitmap(TextureUtil.getTexture(mContext, pen.getPenType()));
  }

  /** 释放绘制对象与buffer */
  private void release() {
    LogUtil.d(TAG, "release");
    if (mFrontBufferRenderer != null) {
      // The release runs on the GL thread, and the latch holds the caller until it ends; countDown
      // sits in finally so an exception there cannot leave the caller waiting forever.
      final Boolean[] result = new Boolean[1];
      final CountDownLatch deleteTextureLatch = new CountDownLatch(1);
      mFrontBufferRenderer.execute(
          () -> {
            try {
              if (mOnscreenDraw != null) {
                mOnscreenDraw.release();
                mOnscreenDraw = null;
              }
              // 销毁bufferRender
              if (mFrontBufferRenderer != null) {
                mFrontBufferRenderer.release(true);
              }
              synchronized (result) {
                result[0] = true;
              }
              mFrontBufferRenderer = null;
              LogUtil.d(TAG, "real release buffer");
            } finally {
              deleteTextureLatch.countDown();
            }
          });

      try {
        deleteTextureLatch.await();
      } catch (Exception ex) {
        LogUtil.d(TAG, "release: failed to await delete task");
      }
    }
  }

  private void updateRotateAngle(float[] transform) {
    // transform[0] and transform[1] are taken as cos and sin of the buffer rotation. The int cast
    // sends any cos strictly between -1 and 1 to asin. For 90 degrees (cos 0, sin 1), asin gives
    // 90; for 180 degrees (cos -1), acos gives 180; for 270 degrees (sin -1), the result is -90.
    float cosValue = transform[0];
    float sinValue = transform[1];
    int angle = (int) Math.toDegrees((int) cosValue == 0 ? Math.asin(sinValue) : Math.acos(cosValue));
    // A result of 89 or -89 comes from rounding just below the exact value and is snapped to 90 or
    // -90.
    mRotateDegree = Math.abs(angle) == 89
        ? angle > 0 ? 90 : -90
        : angle;
  }

  @Override
  public void setInkViewType(int inkView) {
    mInkViewType = inkView;
  }

  @Override
  public void prepareRender(Pen pen, float canvasScale, float penScale, boolean creatBuffer) {
    this.mCurrentPen = pen;
    this.mPenSizeScaleRatioForCanvas = canvasScale;
    this.mPenSizeScaleRatioForCurrentPen = penScale;
    // Without a valid buffer, only the pen and ratios are stored, and the front-buffer callback
    // builds the OnscreenDraw from them later.
    if (!isFrontBufferValid()) {
      // 此时buffer并未准备好，等到buffer准好后调用会去再直接创建绘制需要的对象
      return;
    }
    mFrontBufferRenderer.execute(
        () -> recreateOnscreenDrawIfNeed(pen, canvasScale, penScale, creatBuffer)
    );
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A new renderer is created on each attach, and cancel is called right after creating it.
    mFrontBufferRenderer = new GLFrontBufferedRenderer(this, mCallbacks);
    LogUtil.d(TAG, "onAttachedToWindow");
    mFrontBufferRenderer.cancel();
  }

  @Override
  protected void onDetachedFromWindow() {
    release();
    LogUtil.d(TAG, "onDetachedFromWindow");
    super.onDetachedFromWindow();
  }

  @Override
  public void renderFrontBufferedLayer(
      List<Point> points, List<Point> predictPoints, float dx, float dy, float rotation) {
    if (!isFrontBufferValid()) {
      return;
    }
    DrawEntity param = new DrawEntity();
    // Points are queued only when the view type equals 1 and no front-buffer draw has run yet.
    if (!isRenderStart && points != null && mInkViewType == 1) {
      synchronized (mPendingPoints) {
        mPendingPoints.addAll(points);
      }
    }
    // Both point lists are converted to TouchPoints with the dx, dy offsets before being handed to
    // the GL thread.
    param.points = ConvertUtil.convertToTouchPoint(points, dx, dy);
    param.predictPoints = ConvertUtil.convertToTouchPoint(predictPoints, dx, dy);
    param.rotation = rotation;
    mFrontBufferRenderer.renderFrontBufferedLayer(param);
    mHasExecuteRender = true;
  }

  @Override
  public void commitMultiBufferedLayer() {
    if (!isFrontBufferValid() || !mHasExecuteRender) {
      return;
    }
    mFrontBufferRenderer.commit();
    mHasExecuteRender = false;
  }

  @Override
  public void cancelMultiBufferedLayer() {
    if (!isFrontBufferValid() || !mHasExecuteRender) {
      return;
    }
    mFrontBufferRenderer.cancel();
    mHasExecuteRender = false;
  }

  @Override
  public void clear() {
    LogUtil.d(TAG, "clear");
    // The clear only happens once something has been rendered since the last commit or cancel, and
    // it does not reset that flag.
    if (!isFrontBufferValid() || !mHasExecuteRender) {
      return;
    }
    mFrontBufferRenderer.clear();
    // The GL clear and the OnscreenDraw clear are posted to the renderer thread, since they need
    // its GL context.
    mFrontBufferRenderer.execute(
        () -> {
          glClearColor(0.0f, 0.0f, 0.0f, 0);
          glClear(GL_COLOR_BUFFER_BIT);
          if (mOnscreenDraw != null) {
            mOnscreenDraw.clearScreen();
          }
        });
  }

  /**
   * Posts the release to the GL thread without waiting; the next front-buffer draw recreates the
   * OnscreenDraw because it is then null.
   */
  public void releaseOnScreenDraw() {
    if (mFrontBufferRenderer == null) {
      return;
    }
    mFrontBufferRenderer.execute(
        () -> {
          if (mOnscreenDraw != null) {
            mOnscreenDraw.release();
            mOnscreenDraw = null;
          }
        });
  }

  @Override
  public void showPredict(boolean show, int color) {
    mShowPredict = show;
    mPredictColor = color;
  }

  @Override
  public void enablePredict(boolean enable) { mEnablePredict = enable; }

  private static class DrawEntity {
    List<TouchPoint> points;
    List<TouchPoint> predictPoints;
    float rotation;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When not consuming, returning false lets the touch go on to views beneath this surface.
    if (mNeedToConsumeMotionEvent) {
      return super.onTouchEvent(event);
    } else {
      return false;
    }
  }

  @Override
  public void setConsumeMotionEvent(boolean consumeMotionEvent) {
    mNeedToConsumeMotionEvent = consumeMotionEvent;
  }

  @Override
  public Bitmap screenshot() {
    if (!isFrontBufferValid()) {
      LogUtil.d(TAG, "screenshot: buffer is not valid");
      return null;
    }
    if (mOnscreenDraw == null) {
      LogUtil.d(TAG, "screenshot: OnScreenDraw is null");
      return null;
    }
    // A zero-sized OnscreenDraw has nothing to read back, so null is returned without posting
    // work.
    if (mOnscreenDraw.getBufferWidth() == 0 || mOnscreenDraw.getBufferHeight() == 0) {
      LogUtil.d(TAG, "screenshot: OnScreenDraw width or height is 0");
      return null;
    }
    final Bitmap[] resultBitmap = new Bitmap[1];
    final CountDownLatch captureAlphaTextureLatch = new CountDownLatch(1);
    mFrontBufferRenderer.execute(
        () -> {
          LogUtil.d(TAG, "screenshot: screen rotation=" + mWindowManager.getDefaultDisplay().getRotation() + ", rotate degree=" + mRotateDegree);
          try {
            // The buffer is read on the GL thread and rotated back by the last rotation. The
            // unrotated copy is recycled, and the caller waits on the latch for the result.
            Bitmap bitmap = mOnscreenDraw.getFullBitmap();
            Bitmap rotatedBitmap = null;
            if (bitmap != null) {
              android.graphics.Matrix matrix = new android.graphics.Matrix();
              matrix.postRotate(-mRotateDegree);
              rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
              bitmap.recycle();
            }
            synchronized (resultBitmap) {
              resultBitmap[0] = rotatedBitmap;
            }
          } finally {
            captureAlphaTextureLatch.countDown();
          }
        });

    try {
      captureAlphaTextureLatch.await();
    } catch (Exception ex) {
      LogUtil.d(TAG, "screenshot: failed to await delete task");
    }

    // If the wait is interrupted, this returns whatever has been stored so far, which may be null.
    synchronized (resultBitmap) {
      return resultBitmap[0];
    }
  }
}
