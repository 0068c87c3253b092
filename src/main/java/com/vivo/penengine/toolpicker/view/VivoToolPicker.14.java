package com.vivo.penengine.toolpicker.view;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.OnToolPickerMoveListener;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
    VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
  /**
   * The hash code separates the logs of several pickers.
   */
  private final String TAG = "VivoToolPicker" + "_" + hashCode();
  private OnAnimatorEndCallback mRotationEndCallback;  // 旋转动画结束回调.
  private OnAnimatorEndCallback mNarrowEndCallback;  // 收起动画结束回调.
  private boolean mIsPortrait;  // 是否是竖屏.
  private PickerStatus mPickerStatus;  // 拾取器状态.
  private ViewGroup mCurrentPenView;  // 当前选中的画笔容器.

  /**
   * Animation state of the picker's expand and collapse.
   */
  public enum PickerStatus {
    // 收起中.
    NARROWING,
    // 收起完成.
    NARROWED,
    // 展开中.
    EXPANDING,
    // 展开完成.
    EXPANDED,
  }

  /**
   * The nine screen regions that a drag can dock the picker into.
   */
  public enum PickerMoveLocation {
    // 左侧居中.
    LEFT_CENTER,
    // 顶部居中.
    TOP_CENTER,
    // 右侧居中.
    RIGHT_CENTER,
    // 底部居中.
    BOTTOM_CENTER,
    // 左上角.
    LEFT_TOP,
    // 中心位置.
    CENTER_CENTER,
    // 左下角.
    LEFT_BOTTOM,
    // 右上角.
    RIGHT_TOP,
    // 右下角.
    RIGHT_BOTTOM,
  }

  private final Context mContext;
  private InterceptFrameLayout mRootLayout;
  private View mCenterView;  // 中心视图.
  private CustomFrameLayout mBallPointPenLayout;  // 圆珠笔容器.
  private CustomFrameLayout mFountainLayout;  // 钢笔容器.
  private CustomFrameLayout mPencilLayout;  // 铅笔容器.
  private CustomFrameLayout mWaterLayout;
  private CustomFrameLayout mMarkPenLayout;  // 马克笔容器.
  private CustomFrameLayout mEraseLayout;  // 橡皮容器.
  private FrameLayout mLassoLayout;  // 套索容器.
  private CircleColorView mMoreColorView;  // 更多颜色图标.
  private SymbolImageView mSettingView;  // 设置图标.
  private ImageView mFavoriteImageView;  // 收藏图标.
  private BrushFavoritesSideView mBrushFavoritesSideView;

  private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;
  private ColorSelectPopupWindow mColorSelectPopupWindow;
  private EraseSelectPopupWindow mEraseSelectPopupWindow;
  private LassoSelectPopupWindow mLassoSelectPopupWindow;
  private VTipsPopupWindow mLassoTipPopupWindow;
  private SettingSelectPopupWindow mSettingSelectPopupWindow;
  private SizeSelectPopupWindow mSizeSelectPopupWindow;
  private PopupWindow mDismissPopupWindow;
  private long mPopupWindowDismissTime;
  private long mPopupWindowDownTime;

  private OnToolPickerMoveListener mToolPickerMoveListener;
  private PickerMoveLocation mPickerMoveLocation;
  // Picker移动相关字段：拾取器展开时移动会触发阻尼效果.
  private float mLastX;
  private float mLastY;
  private boolean mIsNeedDampingEffect;  // 是否需要阻尼效果.
  private float mMovedDx;
  private float mMovedDy;
  private float mDistanceX; // 指针与中心点之间的距离x
  private float mDistanceY; // 指针与中心点之间的距离Y
  private boolean mIsUpForPanelStatusVCode;
  private boolean mIsCanUpdateDistanceInNarrow;  // 收起过程中是否可以更新距离.
  private boolean mIsFirstInUseForSizeChange;
  private float mRotationEndDegree;

  /**
   * Skipped when the favorites side view should not show for the current list size.
   */
  private void notifySideViewOnDraw(Rect rect, MotionEvent event) {
    if (!PenDataManager.isShowFavoriteSideViewConsiderListSize(mContext)) {
      return;
    }
    if (mBrushFavoritesSideView != null) {
      mBrushFavoritesSideView.notifySideViewOnDraw(rect, event);
    }
  }

  /**
   * Static accessors give package-level code access to these private fields.
   */
  static boolean isFirstInUseForSizeChange(VivoToolPicker picker) {
    return picker.mIsFirstInUseForSizeChange;
  }

  static void setRotationEndDegree(VivoToolPicker picker, float rotationEndDegree) {
    picker.mRotationEndDegree = rotationEndDegree;
  }

  private boolean onClickConsume(View view, MotionEvent event) {
    if (isClickView(view, event)) {
      // A press that lands less than 100 ms after a popup was dismissed, on the same control that
      // owns that popup, is consumed without performClick. The tap that closed the popup therefore
      // does not reopen it at once.
      if (mPopupWindowDownTime - mPopupWindowDismissTime < 100) {
        if (mDismissPopupWindow != null) {
          // For pen containers this only applies to the currently selected pen, since they share
          // the size popup. Another pen still gets its click.
          if (view == mBallPointPenLayout || view == mFountainLayout
              || view == mPencilLayout || view == mWaterLayout || view == mMarkPenLayout) {
            if (mDismissPopupWindow == mSizeSelectPopupWindow) {
              if (view == mCurrentPenView) {
                return true;
              }
            }
          } else if (view == mEraseLayout) {
            if (mDismissPopupWindow == mEraseSelectPopupWindow) {
              return true;
            }
          } else if (view == mLassoLayout) {
            if (mDismissPopupWindow == mLassoSelectPopupWindow) {
              return true;
            }
            if (mDismissPopupWindow == mLassoTipPopupWindow) {
              return true;
            }
          } else if (view == mSettingView) {
            if (mDismissPopupWindow == mSettingSelectPopupWindow) {
              return true;
            }
          } else if (view == mMoreColorView) {
            if (mDismissPopupWindow == mColorSelectPopupWindow) {
              return true;
            }
          } else if (view == mFavoriteImageView) {
            if (mDismissPopupWindow == mBrushFavoritesPopupWindow) {
              return true;
            }
          }
        }
      }
      // Any other hit inside the view is turned into a click, and the event counts as consumed.
      view.performClick();
      return true;
    }
    return false;
  }

  /**
   * Resets per-gesture drag state. The pointer-to-pivot distance is only computed for touch-screen
   * input.
   */
  private void onDown(float x, float y, boolean isTouchScreen) {
    mIsNeedDampingEffect = true;
    this.mIsUpForPanelStatusVCode = false;
    mMovedDx = 0;
    mMovedDy = 0;

    if (!isTouchScreen) {
      return;
    }

    int[] location = new int[2];
    mRootLayout.getLocationOnScreen(location);
    float pivotX = mRootLayout.getPivotX();
    float pivotY = mRootLayout.getPivotY();

    // Rotation swaps the pivot axes. Angles other than exactly 0, 90 or -90 leave the previous
    // distance in place.
    if (mRootLayout.getRotation() == 0.0F) {
      mDistanceX = x - location[0] - pivotX;
      mDistanceY = y - location[1] - pivotY;
    } else if (mRootLayout.getRotation() == 90.0F) {
      mDistanceX = x - location[0] + pivotY;
      mDistanceY = y - location[1] - pivotX;
    } else if (mRootLayout.getRotation() == -90.0F) {
      mDistanceX = x - location[0] - pivotY;
      mDistanceY = y - location[1] + pivotX;
    }
  }

  /**
   * Corners mark the picker as user-moved and edge centers clear it, and only for touch-screen
   * input. CENTER_CENTER and null do nothing.
   */
  private void onFling(boolean isTouchScreen, PickerMoveLocation location) {
    if (location == PickerMoveLocation.LEFT_TOP) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToLeftTop();
    } else if (location == PickerMoveLocation.LEFT_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToLeftCenter();
    } else if (location == PickerMoveLocation.LEFT_BOTTOM) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToLeftBottom();
    } else if (location == PickerMoveLocation.TOP_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToTopCenter();
    } else if (location == PickerMoveLocation.BOTTOM_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToBottomCenter();
    } else if (location == PickerMoveLocation.RIGHT_TOP) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToRightTop();
    } else if (location == PickerMoveLocation.RIGHT_CENTER) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, false);
      flingToRightCenter();
    } else if (location == PickerMoveLocation.RIGHT_BOTTOM) {
      onFlingCheckUserMovePickerForNarrow(isTouchScreen, true);
      flingToRightBottom();
    }
  }

  private void onFlingCheckUserMovePickerForNarrow(boolean isTouchScreen, boolean fling) {
    if (isTouchScreen) {
      setUserMovePicker(fling);
    }
  }

  /**
   * Any drag first dismisses the open popup.
   */
  private void onMove(float x, float y) {
    dismissPopupWindow();
    this.mIsUpForPanelStatusVCode = false;

    float dx = x - mLastX;
    float dy = y - mLastY;

    // Damping applies only while fully expanded and until the picker first changes region. Every
    // region switch below sets mIsNeedDampingEffect to false.
    if (mPickerStatus == PickerStatus.EXPANDED && mIsNeedDampingEffect) {
      // resistor是当前旋转方向上的阻尼系数
      float resistor = 0.5f;
      // Rotation is compared exactly with 0, 90 and -90. Any other angle skips damping.
      if (mRootLayout.getRotation() == 0.0F) {
        if (mIsPortrait) {
          resistor = 0.6f;
        }

        // At rotation 0, only mostly-vertical drags are damped. The picker moves by resistor times
        // the delta and the rest builds up in mMovedDx/mMovedDy. Example: portrait, dy = 10 gives
        // a move of 6 and adds 4 to mMovedDy.
        if (Math.abs(dy) > Math.abs(dx)) {
          mMovedDx = mMovedDx + dx * (1 - resistor);
          mMovedDy = mMovedDy + dy * (1 - resistor);

          mDistanceX = mDistanceX + dx * (1 - resistor);
          mDistanceY = mDistanceY + dy * (1 - resistor);

          dx = dx * resistor;
          dy = dy * resistor;
        }
      } else if (mRootLayout.getRotation() == 90.0F
          || mRootLayout.getRotation() == -90.0F) {
        // When rotated, the damped axis is horizontal, and 0.6 applies in landscape instead of
        // portrait.
        if (!mIsPortrait) {
          resistor = 0.6f;
        }

        if (Math.abs(dx) > Math.abs(dy)) {
          mMovedDx = mMovedDx + dx * (1 - resistor);
          mMovedDy = mMovedDy + dy * (1 - resistor);

          mDistanceX = mDistanceX + dx * (1 - resistor);
          mDistanceY = mDistanceY + dy * (1 - resistor);

          dx = dx * resistor;
          dy = dy * resistor;
        }
      }
    }

    // While docked at an edge in the upright rotation for that edge, a step that would push the
    // center view past that screen edge is dropped whole. No translation, listener call or region
    // change happens.
    if (mPickerMoveLocation == PickerMoveLocation.TOP_CENTER) {
      if (mRootLayout.getRotation() == 0.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);

        if ((location[1] + dy) < DisplayUtil.getStatusBarHeight(getContext())) {
          return;
        }
      }
    } else if (mPickerMoveLocation == PickerMoveLocation.BOTTOM_CENTER) {
      if (mRootLayout.getRotation() == 0.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);
        if ((location[1] + dy) > DisplayUtil.getContextHeight(getContext())) {
          return;
        }
      }
    } else if (mPickerMoveLocation == PickerMoveLocation.LEFT_CENTER) {
      if (mRootLayout.getRotation() == 90.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);
        if (((location[0] + dx) < 0f)) {
          return;
        }
      }
    } else if (mPickerMoveLocation == PickerMoveLocation.RIGHT_CENTER) {
      if (mRootLayout.getRotation() == -90.0F) {
        int[] location = new int[2];
        mCenterView.getLocationInWindow(location);
        if (location[0] + dx > DisplayUtil.getContextWidth(getContext())) {
          return;
        }
      }
    }
    if (mToolPickerMoveListener != null) {
      mToolPickerMoveListener.onMove();
    }

    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + dx);
    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + dy);

    // Stays {0, 0} when the context is not an Activity, so x and y are then used as given.
    var locationArray = new int[2];
    if (mContext instanceof Activity) {
      var activity = (Activity) mContext;
      var decorView = activity.getWindow().getDecorView();
      decorView.getLocationOnScreen(locationArray);
    }

    // 计算出拾取器的实时位置.
    var currentX = (int) x - locationArray[0];
    var currentY = (int) y - locationArray[1];
    // 阻尼生效时对最终位置进行偏移处理.
    if (mPickerStatus == PickerStatus.EXPANDED && mIsNeedDampingEffect) {
      currentX = currentX - (int) mMovedDx;
      currentY = currentY - (int) mMovedDy;
    }
    // Region borders are 26.4% and 73.6% of the width and 21.8% and 78.2% of the height, truncated
    // to int. On a 1080 x 2400 context that is left 285, right 794, top 523, bottom 1876.
    int left = (int) (DisplayUtil.getContextWidth(getContext()) * 0.264F);
    int top = (int) (DisplayUtil.getContextHeight(getContext()) * 0.218F);
    int right = (int) (DisplayUtil.getContextWidth(getContext()) * 0.736F);
    int bottom = (int) (DisplayUtil.getContextHeight(getContext()) * 0.782F);
    LogUtil.d(TAG, "onMove: x=" + currentX + ", y=" + currentY);
    LogUtil.d(TAG, "onMove: left=" + left + ", top=" + top + ", right=" + right
        + ", bottom=" + bottom);

    updateShadowRadiusMode();
    setUserMovePicker(true);

    // 根据拖拽位置切换拾取器所在区域.
    if (currentX < left) {
      if (currentY < top) {
        if (mPickerMoveLocation == PickerMoveLocation.LEFT_TOP) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.LEFT_TOP;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: left top");
        // Corners and the center clear the narrow callback so no edge callback from a previous
        // region runs. They then narrow and rotate by the negated current rotation.
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::onLeftTopRotationEnd;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      } else if (currentY < bottom) {
        if (mPickerMoveLocation == PickerMoveLocation.LEFT_CENTER) {
          return;
        }
        // Left and right centers only narrow; their handling runs from the narrow end callback.
        mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: left center");
        mNarrowEndCallback = this::onLeftCenterNarrowEnd;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
      } else {
        if (mPickerMoveLocation == PickerMoveLocation.LEFT_BOTTOM) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.LEFT_BOTTOM;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: left bottom");
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::onLeftBottomRotationEnd;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      }
    } else if (currentX < right) {
      if (currentY < top) {
        if (mPickerMoveLocation == PickerMoveLocation.TOP_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.TOP_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: center top");
        // Top and bottom centers only rotate. mNarrowEndCallback is left as it was.
        mRotationEndCallback = this::onTopCenterRotationEnd;
        startRotationAnimator(-(int) mRootLayout.getRotation(),
            false);
      } else if (currentY < bottom) {
        if (mPickerMoveLocation == PickerMoveLocation.CENTER_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.CENTER_CENTER;
        LogUtil.d(TAG, "onMove: center center");
        mIsNeedDampingEffect = false;
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::onCenterCenterRotationEnd;
        startRotationAnimator(-(int) mRootLayout.getRotation(),
            false);
      } else {
        if (mPickerMoveLocation == PickerMoveLocation.BOTTOM_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.BOTTOM_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: center bottom");
        mRotationEndCallback = this::onBottomCenterRotationEnd;
        startRotationAnimator(-(int) mRootLayout.getRotation(),
            false);
      }
    } else {
      if (currentY < top) {
        if (mPickerMoveLocation == PickerMoveLocation.RIGHT_TOP) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.RIGHT_TOP;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: right top");
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::onRightTopRotationEnd;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      } else if (currentY < bottom) {
        if (mPickerMoveLocation == PickerMoveLocation.RIGHT_CENTER) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: right center");
        mNarrowEndCallback = this::onRightCenterNarrowEnd;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
      } else {
        if (mPickerMoveLocation == PickerMoveLocation.RIGHT_BOTTOM) {
          return;
        }
        mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;
        mIsNeedDampingEffect = false;
        LogUtil.d(TAG, "onMove: right bottom");
        mNarrowEndCallback = null;
        mIsCanUpdateDistanceInNarrow = true;
        startNarrowAnimator();
        mRotationEndCallback = this::onRightBottomRotationEnd;
        startRotationAnimator(-(int) mRootLayout.getRotation(), false);
      }
    }
  }

}
