/*
 * Hosts the engine's canvas view as a full-size child of a FrameLayout and exposes its drawing,
 * history, file and visibility operations. The child is created only if the engine check passes
 * and its construction succeeds. When it is null, every public method logs an error and returns
 * false, 0 or null, or does nothing. Listener registration wraps each public OnCanvasListener in
 * an inner draw-listener adapter and keeps one adapter per listener in a map, so the adapter can
 * later be removed. Pen and step values from the engine are translated into this package's types
 * before they reach listeners.
 */
package com.vivo.penengine.classic.impl;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.vivo.penengine.classic.entity.StepTypeInternal;
import com.vivo.penengine.classic.view.DrawView;
import com.vivo.penengine.classic.view.VivoCanvasView;

import java.util.HashMap;

/**
 * 手写对外接口封装类。
 */
public class VivoCanvasViewImpl extends FrameLayout {

  private static final String TAG = "VivoCanvasViewImpl";
  /**
   * Null when the engine check fails or the inner view's constructor throws; every public method
   * guards on it.
   */
  private VivoCanvasView mVivoCanvasView;
  /**
   * Maps each public listener to the exact adapter registered on the inner view, so unregistering
   * can pass that same object back; keys use the listener's equals and hashCode.
   */
  private final HashMap<OnCanvasListener, DrawView.onDrawListener>
      mDrawListenerHashMap = new HashMap<>();

  /**
   * 识别结果回调接口。
   */
  public interface OnRecognizeListener {
    void onRecognizeResult(String result, RectF rect);
  }

  /**
   * 回调接口，上层通过实现该接口对外获取相应的事件回调。
   */
  public interface OnCanvasListener {
    /**
     * 画笔所用参数改变通知。
     * @param pen 改变后的画笔参数。
     */
    void onSetPen(Pen pen);

    /**
     * 步骤状态改变通知。
     * @param type 改变的步骤类型。
     */
    void onStepChanged(StepType type);

    /**
     * 笔迹加载完成后调用。
     */
    void onPathLoaded();

  }

  public VivoCanvasViewImpl(Context context) {
    this(context, null);
  }

  public VivoCanvasViewImpl(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors chain here. When the engine is unavailable, this returns before
   * setNightMode and leaves an empty frame.
   */
  public VivoCanvasViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Log.d(TAG , "invoke construction");
    if (!PenEngineManager.isEngineAvailable(context)) {
      Log.e(TAG , "init error: engine is not available");
      return;
    }
    try {
      mVivoCanvasView = new VivoCanvasView(context, attrs, defStyleAttr);
      // MATCH_PARENT on both axes makes the inner canvas fill this frame.
      addView(mVivoCanvasView, new LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    } catch (Exception e) {
      Log.e(TAG , "init canvas view error", e);
    }
    // Reached even when the inner view's construction threw, because the catch above only logs.
    VReflectionUtils.setNightMode(this, 0);
  }

  /**
   * Returns null for a null engine pen; otherwise copies alpha, color and max alpha and translates
   * the type and size level.
   */
  private Pen convertPen(com.vivo.penengine.classic.entity.Pen curPen) {
    Pen pen = null;
    if (curPen != null) {
      pen = new Pen();
      pen.setAlpha(curPen.getAlpha());
      pen.setColor(curPen.getColor());
      pen.setMaxAlpha(curPen.getMaxAlpha());
      pen.setType(convertToPenType(curPen.getType()));
      pen.setSizeLevel(convertToSizeLevel(curPen.getSizeLevel()));
    }
    return pen;
  }

  /**
   * Maps the engine pen type to an int: pencil 1, fountain pen 2, marker 3, watercolor 4, lasso 5,
   * point erase 6, stroke erase 7, easy pen 8, and null or anything else 0. Codes 1 to 7 equal the
   * nativeInt values in PenType, and 8 has no PenType constant.
   */
  private int convertToPenType(com.vivo.penengine.classic.entity.Pen.PenType penType) {
    if (penType == com.vivo.penengine.classic.entity.Pen.PenType.FOUNTAIN_PEN) {
      return 2;
    } else if (penType == com.vivo.penengine.classic.entity.Pen.PenType.PENCIL) {
      return 1;
    } else if (penType == com.vivo.penengine.classic.entity.Pen.PenType.MARK_PEN) {
      return 3;
    } else if (penType == com.vivo.penengine.classic.entity.Pen.PenType.WATERCOLOR_PEN) {
      return 4;
    } else if (penType == com.vivo.penengine.classic.entity.Pen.PenType.LASSO) {
      return 5;
    } else if (penType == com.vivo.penengine.classic.entity.Pen.PenType.POINT_ERASE) {
      return 6;
    } else if (penType == com.vivo.penengine.classic.entity.Pen.PenType.STROKE_ERASE) {
      return 7;
    } else if (penType == com.vivo.penengine.classic.entity.Pen.PenType.EASY_PEN) {
      return 8;
    } else {
      return 0;
    }
  }

  /**
   * Maps levels 0 to 4 one-to-one; null or an unmatched value gives null, which convertPen passes
   * to setSizeLevel as is.
   */
  private SizeLevel convertToSizeLevel(com.vivo.penengine.classic.entity.Pen.SizeLevel sizeLevel) {
    if (sizeLevel == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_0) {
      return SizeLevel.LEVEL_0;
    } else if (sizeLevel == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_1) {
      return SizeLevel.LEVEL_1;
    } else if (sizeLevel == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_2) {
      return SizeLevel.LEVEL_2;
    } else if (sizeLevel == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_3) {
      return SizeLevel.LEVEL_3;
    } else if (sizeLevel == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_4) {
      return SizeLevel.LEVEL_4;
    } else {
      return null;
    }
  }

  /**
   * Matches each engine step kind to the public one of the same name; null or unmatched input
   * yields null, which reaches onStepChanged.
   */
  private StepType convertToStepType(StepTypeInternal type) {
    if (type == StepTypeInternal.NEW) {
      return StepType.NEW;
    } else if (type == StepTypeInternal.UNDO) {
      return StepType.UNDO;
    } else if (type == StepTypeInternal.REDO) {
      return StepType.REDO;
    } else if (type == StepTypeInternal.CLEAR) {
      return StepType.CLEAR;
    } else {
      return null;
    }
  }

  /**
   * 是否处于能够redo的状态。
   * @return true可以redo，false不可以redo。
   */
  public boolean canRedo() {
    // False also covers a missing canvas, so callers cannot tell that case apart from having
    // nothing to redo.
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke canRedo: canvas is null");
      return false;
    }
    Log.d(TAG , "invoke canRedo");
    return mVivoCanvasView.canRedo();
  }

  /**
   * 是否处于能够undo的状态。
   * @return true可以undo，false不可以undo。
   */
  public boolean canUndo() {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke canUndo: canvas is null");
      return false;
    }
    Log.d(TAG , "invoke canUndo");
    return mVivoCanvasView.canUndo();
  }

  /**
   * 清除所有笔迹，白板重置。
   */
  public void clearAll() {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke clearAll: canvas is null");
      return;
    }
    Log.d(TAG , "invoke clearAll");
    mVivoCanvasView.clearAll();
  }

  /**
   * 套索模式退出。
   */
  public void clearLassoMode() {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke clearLassoMode: canvas is null");
      return;
    }
    Log.d(TAG , "invoke clearLassoMode");
    mVivoCanvasView.clearLassoMode();
  }

  /**
   * 清除步骤记录。
   */
  public void clearStep() {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke clearStep: canvas is null");
      return;
    }
    Log.d(TAG , "invoke clearStep");
    mVivoCanvasView.clearStep();
  }

  /**
   * 获取白板当前的所占的内容区域。
   * @return 内容占用的区域大小。
   */
  public RectF getContentRange() {
    // Callers must handle null, which comes back here when the canvas is missing.
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke getContentRange: canvas is null");
      return null;
    }
    Log.d(TAG , "invoke getContentRange");
    return mVivoCanvasView.getContentRange();
  }

  @Deprecated
  public int getVisibleMaxSize() {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke getVisibleMaxSize: canvas is null");
      return 0;
    }
    Log.d(TAG , "invoke getVisibleMaxSize");
    return mVivoCanvasView.getVisibleMaxSize();
  }

  /**
   * 获取白板可见区域的顶部位置。
   */
  public float getVisibleTop() {
    // Returns 0 when the canvas is missing, which looks the same as a real top of 0.
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke getVisibleTop: canvas is null");
      return 0;
    }
    Log.d(TAG , "invoke getVisibleTop");
    return mVivoCanvasView.getVisibleTop();
  }

  /**
   * 获取VivoCanvasViewImpl所封装的VivoCanvasView的类对象。
   * @return 画布核心实现类。
   */
  public VivoCanvasView getVivoCanvasView() {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke getVivoCanvasView: canvas is null");
      return null;
    }
    Log.d(TAG , "invoke getVivoCanvasView");
    return mVivoCanvasView;
  }

  /**
   * 加载指定路径的笔迹文件到白板上。
   * @param path 笔迹文件路径。
   */
  public void load(String path) {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke load: canvas is null");
      return;
    }
    Log.d(TAG , "invoke load: path=" + path);
    mVivoCanvasView.load(path);
  }

  /**
   * 注册监听器。
   * @param onCanvasListener 监听器。
   */
  public void registerOnCanvasListener(final OnCanvasListener onCanvasListener) {
    // A null listener also returns early, under the same log message.
    if (mVivoCanvasView == null || onCanvasListener == null ){
      Log.e(TAG , "failed to invoke registerOnCanvasListener: canvas is null");
      return;
    }
    Log.d(TAG , "invoke registerOnCanvasListener");
    // Forwards only onSetPen, onStepChanged and onPathLoaded, converting engine types first;
    // onPenChange and onRefreshWindow have empty bodies, so those events are not passed on.
    DrawView.onDrawListener listener = new DrawView.onDrawListener() {
      @Override
      public void onPenChange(com.vivo.penengine.classic.entity.Pen pen) {

      }

      @Override
      public void onSetPen(com.vivo.penengine.classic.entity.Pen pen) {
        // convertPen returns null for a null engine pen, so the listener can receive null.
        onCanvasListener.onSetPen(convertPen(pen));
      }

      @Override
      public void onStepChanged(StepTypeInternal type) {
        onCanvasListener.onStepChanged(convertToStepType(type));
      }

      @Override
      public void onRefreshWindow(RectF rect) {

      }

      @Override
      public void onPathLoaded() {
        onCanvasListener.onPathLoaded();
      }
    };
    // Registering the same listener again unregisters its previous adapter and replaces its map
    // entry with the new one.
    DrawView.onDrawListener oldListener = mDrawListenerHashMap.put(onCanvasListener, listener);
    if (oldListener != null) {
      mVivoCanvasView.unRegisterOnDrawListener(oldListener);
    }
    // Added after any old adapter is removed, so through this method each public listener has at
    // most one adapter on the inner view.
    mVivoCanvasView.registerOnDrawListener(listener);
  }

  /**
   * 释放内部所占的资源。
   */
  public void release() {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke release: canvas is null");
      return;
    }
    Log.d(TAG , "invoke release");
    // Emptying the map first means a later unRegisterOnCanvasListener finds no adapter and does
    // not call into the released view.
    mDrawListenerHashMap.clear();
    mVivoCanvasView.release();
  }

  /**
   * 保存当前白板上的笔迹到指定的路径。
   * @param path 指定文件的保存路径。
   */
  public void save(String path) {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke save: canvas is null");
      return;
    }
    Log.d(TAG , "invoke save: path=" + path);
    mVivoCanvasView.save(path);
  }

  /**
   * 对指定区域进行截图并将其转换为图片。
   * @param rectF 所需的截图区域。
   * @return 截图后转换的图片。
   */
  public Bitmap screenshot(RectF rectF) {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke screenshot: canvas is null");
      return null;
    }
    Log.d(TAG , "invoke screenshot");
    return mVivoCanvasView.screenshot(rectF);
  }

  /**
   * 设置白板是否处于选择内容转换的状态。
   * @param is true是处于选择内容转换状态，false不处于。
   */
  public void setConvertSelectedContentMode(boolean is) {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke setConvertSelectedContentMode: canvas is null");
      return;
    }
    Log.d(TAG , "invoke setConvertSelectedContentMode");
    mVivoCanvasView.setConvertSelectedContentMode(is);
  }

  /**
   * 设置当前白板可见的区域大小。
   * @param width 可见的宽度。
   * @param height 可见的高度。
   */
  public void setVisibleSize(float width, float height) {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke setVisibleSize: canvas is null");
      return;
    }
    Log.d(TAG , "invoke setVisibleSize: width=" + width + ", height=" + height);
    mVivoCanvasView.setVisibleSize(width, height);
  }

  /**
   * 设置白板可见区域的顶部位置。
   * @param visibleTop 可见区域的顶部位置。
   */
  public void setVisibleTop(float visibleTop) {
    if (mVivoCanvasView == null) {
      Log.e(TAG , "failed to invoke setVisibleTop: canvas is null");
      return;
    }
    Log.d(TAG , "invoke setVisibleTop: visibleTop=" + visibleTop);
    mVivoCanvasView.setVisibleTop(visibleTop);
  }

  /**
   * 取消监听器。
   * @param onCanvasListener 要取消的监听器。
   */
  public void unRegisterOnCanvasListener(OnCanvasListener onCanvasListener){
    if (mVivoCanvasView == null) {
      Log.e(TAG, "failed to invoke unRegisterOnCanvasListener: canvas is null");
      return;
    }
    Log.d(TAG , "invoke unRegisterOnCanvasListener");
    // Removal returns the adapter made at registration; an unknown, already removed or null
    // listener gives null, and nothing is unregistered.
    DrawView.onDrawListener listener = mDrawListenerHashMap.remove(onCanvasListener);
    if (listener != null) {
      mVivoCanvasView.unRegisterOnDrawListener(listener);
    }

  }
}
