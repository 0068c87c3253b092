/*
 * A LinearLayout that serves as a nested-scrolling parent for its first child. It lets that child
 * be pulled past its edge with growing resistance and then springs it back. Nested scroll
 * callbacks feed onPreScroll, which pulls an already displaced child back toward rest, and
 * onScroll, which turns leftover scroll into damped displacement. Both end in transContent, which
 * stores mMoveDistance and applies it as a translation. When a nested scroll stops, or
 * computeScroll sees the scroller reach an edge the child cannot scroll past, the
 * ReboundOverScroller springs back and computeScroll copies its position into transContent each
 * frame. onFinishInflate must run first, since it sets the child, the scroller and the pull
 * limits.
 */
package com.evmerel.widget.ui.scrolleffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import logging.ViewLogger;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.VivoUtils;
import com.evmerel.widget.common.view.ReboundOverScroller;
import com.evmerel.widget.ui.R;

/***
 * HorizontalNestedScrollLayout
 * 带回弹效果的嵌套滚动布局，以第一个子控件作为受控内容
 */

@RemoteViews.RemoteView
public class HorizontalNestedScrollLayout extends LinearLayout {
	/**
	 * Tag passed to every log call in this class.
	 */
	public final String TAG = "HorizontalNestedScrollLayout";
	public ReboundOverScroller mScroller;   // 回弹滚动类，主要使用其回弹功能
	public View mContentLayout;   // 受控view，即第一个子控件

	public final int ORIENTATION_UP = 0;  // 上滑
	public final int ORIENTATION_DOWN = 1; // 下滑
	public final int ORIENTATION_LEFT = 2; // 左滑
	public final int ORIENTATION_RIGHT = 3; // 右滑

	public int mMaxPullDownDistance;    // 最大下拉距离
	public int mMaxPullUpDistance;      // 最大上拉距离
	public int mMaxPullLeftDistance;    // 最大左拉距离
	public int mMaxPullRightDistance;   // 最大右拉距离

	public int mLastScrollX;   // 上一个滚动x坐标
	public int mLastScrollY;   // 上一个滚动y坐标
	/**
	 * Multiplied into each damped step in onScroll, so the default of -1 moves the child against
	 * the sign of the unconsumed scroll; setScrollFriction replaces it with the negated friction.
	 */
	public float mScrollFactor = -1;

	/**
	 * Current translation of the content child in pixels along the layout orientation, with 0
	 * meaning at rest; only transContent writes it.
	 */
	public float mMoveDistance;    // 滑动距离

	//标识过度滚动是否被触发，已触发时不再重复触发回弹
	public boolean mIsOverScrollTriggered = false;

	// 上下左右回弹是否允许
	public boolean mIsTopOverScrollEnabled = true;             // 顶部过度滑动是否允许
	public boolean mIsBottomOverScrollEnabled = true;          // 底部过度滑动是否允许
	public boolean mIsLeftOverScrollEnabled = true;            // 左部过度滑动是否允许
	public boolean mIsRightOverScrollEnabled = true;           // 右部过度滑动是否允许

	/**
	 * Raw screen coordinates recorded on ACTION_DOWN and not updated on moves, so every move delta
	 * is measured from the down point.
	 */
	public float mLastX = 0;              // touch事件内x坐标
	public float mLastY = 0;              // touch事件内y坐标

	public boolean mConsumeMoveEvent = false;  // 是否消耗move事件
	/**
	 * Counts moves in the current gesture; once it passes 2, mConsumeMoveEvent freezes the
	 * parent-intercept decision.
	 */
	public int mMoveIndex = 0;                 // 检测是否消耗move事件使用的辅助变量
	public boolean mIsTouchEnable = true;      // Touch事件使能标志

	public boolean mIsDisallowIntercept = true;    // 是否禁止父View拦截事件

	/**
	 * Set on ACTION_DOWN and cleared by onStartScroll on the first move, so a running spring-back
	 * is aborted once per gesture.
	 */
	public boolean mNeedStartScroll = false;   // 是否需要开始滑动

	/**
	 * Scales the scroller's current velocity in doSpringBack before it is negated.
	 */
	public float mMultiplier = 1.f;    // 甩速乘数，在回弹前调用

	public HorizontalNestedScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only attributes actually present in the XML are visited through getIndex, so an absent
	 * attribute leaves the field's initializer in place.
	 */
	public HorizontalNestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// setNestedScrollingEnabled exists only from API 21, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setNestedScrollingEnabled(true);
		}

		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyleAttr, 0);

		try {
			int style = typedArray.getIndexCount();
			for (int i = 0; i < style; i++) {
				int index = typedArray.getIndex(i);
				if (index == R.styleable.NestedScrollLayout_disallowintercept_enable) {
					setDisallowIntercept(typedArray.getBoolean(index, false));
				} else if (index == R.styleable.NestedScrollLayout_touch_enable) {
					setTouchEnable(typedArray.getBoolean(index, true));
				}
			}
		} finally {
			// Recycled in finally, so the TypedArray is returned even if a setter throws.
			typedArray.recycle();
		}
	}

	/**
	 * 终止滑动
	 */
	private void abortScroller() {
		// mScroller is null until onFinishInflate, so a detach before inflation must not touch it.
		if (null != mScroller && !mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	/**
	 * 回弹
	 *
	 * @param orientation 方位
	 * @param offset      偏移量
	 */
	private void doSpringBack(int orientation, float offset) {
		VivoLog.d(TAG, "doSpringBack orientation=" + orientation + " , offset = " + offset);
		// The offset is only logged; the velocity is read from the scroller, scaled and negated.
		// For example, 1200 with multiplier 1.5 gives springBackToEndX(0, 0, -1800).
		if (getOrientation() == VERTICAL) {
			// 获取当前Y轴滑动速度
			final int velocity = (int) (mScroller.getCurrVelocityY() * mMultiplier);
			ViewLogger.logInt("doSpringBack velocity=", velocity, TAG);
			if (orientation == ORIENTATION_DOWN || orientation == ORIENTATION_UP) {
				mScroller.springBackToEndY(0, 0, -velocity);
			}
		} else if (getOrientation() == HORIZONTAL) {
			// 获取当前x轴滑动速度
			final int velocity = (int) (mScroller.getCurrVelocityX() * mMultiplier);
			ViewLogger.logInt("doSpringBack velocity=", velocity, TAG);
			if (orientation == ORIENTATION_RIGHT || orientation == ORIENTATION_LEFT) {
				mScroller.springBackToEndX(0, 0, -velocity);
			}
		}

		// Schedules the next frame so computeScroll keeps following the new spring;
		// computeScrollOffset then advances it by one step right away.
		postInvalidateOnAnimation();
		mScroller.computeScrollOffset();
	}

	/**
	 * 初始化控件
	 */
	private void initContentView() {
		mContentLayout = getChildAt(0);
		VivoLog.d(TAG, "mContentLayout = " + mContentLayout);

		if (null == mContentLayout) {
			throw new RuntimeException("NestedScrollLayout must have at least one child!");
		}
	}

	/**
	 * 初始化Scroller对象
	 */
	private void initScroller() {
		// Keeps an existing scroller, together with any bounce or spring config on it, if
		// inflation finishes again.
		if (null != mScroller) {
			return;
		}
		mScroller = new ReboundOverScroller(getContext());
	}

	/**
	 * NestedScrollingChild 将要快速滑动时调用
	 *
	 * @param velocityX x轴滑动速度
	 * @param velocityY y轴滑动速度
	 */
	private void onPreFling(float velocityX, float velocityY) {
	}

	/**
	 * NestedScrollingChild 将要滚动时调用
	 *
	 * @param dx       x轴滚动距离
	 * @param dy       y轴滚动距离
	 * @param consumed 父布局消耗的滚动距离
	 */

	private void onPreScroll(int dx, int dy, int[] consumed) {
		// Acts only when the child is displaced and the incoming delta points back toward rest. A
		// delta smaller than the displacement is consumed fully and shrinks it: with mMoveDistance
		// 40 and dx 15, 15 is consumed and transContent(25) runs. A larger delta consumes only the
		// displacement, truncated to int by the compound assignment, and falls through to reset to
		// 0. With dx 60, 40 is consumed and 20 is left for the target.
		if (getOrientation() == VERTICAL) {  // 竖直方向滑动
			if (dy > 0 && mMoveDistance > 0) {  //如果dy大于0且有越界在上方，向内拉动怎么移动
				if (dy > mMoveDistance) {
					consumed[1] += mMoveDistance;
				} else {
					consumed[1] += dy;
					transContent(-dy + mMoveDistance);
					return;
				}
			} else if (dy < 0 && mMoveDistance < 0) { //如果dy小于0且有越界在下方，向内拉动怎么移动
				if (dy < mMoveDistance) {
					consumed[1] += mMoveDistance;
				} else {
					consumed[1] += dy;
					transContent(-dy + mMoveDistance);
					return;
				}
			} else {
				// At rest, or moving further out: nothing is consumed and the target scrolls
				// normally.
				return;
			}
		} else {  // 水平方向滑动
			if (dx > 0 && mMoveDistance > 0) {  //如果dx大于0且有越界在右方，向内拉动怎么移动
				if (dx > mMoveDistance) {
					consumed[0] += mMoveDistance;
				} else {
					consumed[0] += dx;
					transContent(-dx + mMoveDistance);
					return;
				}
			} else if (dx < 0 && mMoveDistance < 0) { //如果dx< 0且有越界在左方，向内拉动怎么移动
				if (dx < mMoveDistance) {
					consumed[0] += mMoveDistance;
				} else {
					consumed[0] += dx;
					transContent(-dx + mMoveDistance);
					return;
				}
			} else {
				return;
			}
		}

		// Reached only when the delta covered the whole displacement, so the child snaps exactly
		// to rest.
		transContent(0);
	}

	/**
	 * 触发子控件滚动
	 *
	 * @param scrollDistance 滚动距离
	 */
	private void onScroll(float scrollDistance) {
		// No leftover scroll means the target absorbed it all and the child stays where it is.
		if (scrollDistance == 0) {
			return;
		}

		// 竖直方向计算最大可移动距离
		float maxTranslateDistance = 0;
		// 竖直滚动
		if (getOrientation() == VERTICAL) {
			// 根据手势方向确定最大移动距离
			if (scrollDistance > 0) {
				maxTranslateDistance = mMaxPullUpDistance;
			} else {
				maxTranslateDistance = mMaxPullDownDistance;
			}
		} else {   // 水平方向计算最大可移动距离
			if (scrollDistance > 0) {
				maxTranslateDistance = mMaxPullLeftDistance;
			} else {
				maxTranslateDistance = mMaxPullRightDistance;
			}
		}
		// A zero limit means that pull direction is disabled, by default or by a setter.
		if (maxTranslateDistance == 0) {
			return;
		}

		// 当前移动距离/最大移动距离，作为下拉时的阻力依据
		// 移动距离越大则滑动阻尼越大，阻尼在2到6之间变化
		float divParam = 4f;

		// With a limit of 180 and mMoveDistance -90, the ratio squared is 0.25, so resistance is
		// 0.25*4+2 = 3.
		float resistance = (float) Math.pow(mMoveDistance / maxTranslateDistance, 2) * divParam + 2;

		// Truncating to int drops small steps entirely. A leftover of 30 at resistance 3 gives 10,
		// so mMoveDistance goes to -100 with the default factor, but a leftover of 2 at resistance
		// 3 gives 0.
		float distance = (int) (scrollDistance / resistance);
		VivoLog.d(TAG, "distance = " + distance + ", mMoveDistance = " + mMoveDistance + " , damping = " + resistance);

		float newMoveDistance = mMoveDistance + distance * mScrollFactor;
		transContent(newMoveDistance);
	}

	/**
	 * 触发子控件滚动
	 *
	 * @param scrollDistance 滚动距离
	 */
	private void onSpringScroll(float scrollDistance) {
		transContent(scrollDistance);
	}

	/**
	 * 开始滑动时调用
	 */
	private void onStartScroll() {
		// Stops any spring-back still running, so the finger takes over from the current
		// translation.
		abortScroller();
		mNeedStartScroll = false;
	}

	/**
	 * 开始过度滚动
	 *
	 * @param orientation 方位
	 * @param offset      偏移量
	 */
	private void overScroll(int orientation, int offset) {
		VivoLog.d(TAG, "overScroll, orientation = " + orientation + ", offset = " + offset);
		// The flag is set before springing so computeScroll follows the scroller's position
		// instead of re-detecting an edge.
		mIsOverScrollTriggered = true;
		doSpringBack(orientation, offset);
	}

	/**
	 * 控制子控件滑动
	 *
	 * @param distance 滑动距离
	 */
	private void transContent(float distance) {
		VivoLog.d(TAG, "transContent : distance = " + distance);
		// A positive distance is dropped when either the left or top flag is off, and a negative
		// one when either the right or bottom flag is off; with all four flags true nothing is
		// dropped here.
		if (!mIsLeftOverScrollEnabled || !mIsTopOverScrollEnabled) {
			// 当前正在向上滑动
			if (distance > 0) {
				return;
			}
		}
		if (!mIsRightOverScrollEnabled || !mIsBottomOverScrollEnabled) {
			// 正在向下滑动
			if (distance < 0) {
				return;
			}
		}
		// Values beyond the larger limit are dropped rather than clamped, leaving mMoveDistance
		// unchanged; with a limit of 180, transContent(200) does nothing.
		if (getOrientation() == VERTICAL) {
			if (Math.abs(distance) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
				return;
			}
		} else {
			if (Math.abs(distance) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
				return;
			}
		}

		// Translation only shifts drawing, so the child's layout position and measured size stay
		// the same.
		mMoveDistance = distance;
		if (null != mContentLayout) {
			if (getOrientation() == VERTICAL) {
				mContentLayout.setTranslationY(mMoveDistance);
			} else {
				mContentLayout.setTranslationX(mMoveDistance);
			}
		}
	}

	/**
	 * 分发事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true swallows every event, so no child receives touches while touch is
		// disabled.
		if (!mIsTouchEnable) {
			return true;
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// Resets the per-gesture state; raw coordinates are used so the child's own
				// translation cannot skew the deltas.
				mNeedStartScroll = true;
				mMoveIndex = 0;
				mConsumeMoveEvent = false;
				mLastX = ev.getRawX();
				mLastY = ev.getRawY();
				break;
			}
			case MotionEvent.ACTION_CANCEL:   // 本事件已经被取消
			case MotionEvent.ACTION_UP: {     // 手势抬起
				// Releases the intercept lock at the end of the gesture so the parent handles
				// later gestures normally.
				if (mIsDisallowIntercept) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {    // 手势移动
				if (mNeedStartScroll) {
					onStartScroll();
				}

				final float relativeX = ev.getRawX() - mLastX;
				final float relativeY = ev.getRawY() - mLastY;

				// 如果没有消耗move事件，并且启用了禁止父View拦截
				if (!mConsumeMoveEvent && mIsDisallowIntercept) {
					final ViewParent parent = getParent();

					final int orientation = getOrientation();
					final float absRelativeX = Math.abs(relativeX);
					final float absRelativeY = Math.abs(relativeY);
					boolean disallowIntercept = false;
					// 如果是水平排列的列表，判断x轴偏移是否大于等于y轴偏移 或者是垂直排列的列表，判断y轴偏移是否大于x轴偏移
					// 来确定是否禁止父View拦截事件
					if (orientation == HORIZONTAL && absRelativeX >= absRelativeY
							|| orientation == VERTICAL && absRelativeX < absRelativeY) {
						disallowIntercept = true;
					}

					parent.requestDisallowInterceptTouchEvent(disallowIntercept);
				}

				// 如果move事件执行次数大于2次，则标记为已消耗，之后不再重新判断父View的拦截
				if (++mMoveIndex > 2) {
					mConsumeMoveEvent = true;
				}
				break;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 解绑窗口
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		abortScroller();
	}

	/**
	 * 绘图
	 *
	 * @param canvas 画布
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 加载完成时调用
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		initContentView();
		initScroller();

		// Forces horizontal orientation whatever the XML says, so the vertical branches apply only
		// after a later setOrientation(VERTICAL).
		setOrientation(HORIZONTAL);

		// 获取屏幕尺寸
		final int screenHeight = VivoUtils.getWindowHeight(getContext());
		final int screenWidth = VivoUtils.getWindowWidth(getContext());
		// Vertical limits are the full window height, while horizontal limits are one sixth of the
		// width, e.g. 180 on a 1080-pixel window. setLeftOverScrollEnable and
		// setRightOverScrollEnable later use the full width instead.
		mMaxPullDownDistance = mIsTopOverScrollEnabled ? screenHeight : 0;
		mMaxPullUpDistance = mIsBottomOverScrollEnabled ? screenHeight : 0;
		mMaxPullLeftDistance = mIsRightOverScrollEnabled ? (screenWidth / 6) : 0;
		mMaxPullRightDistance = mIsLeftOverScrollEnabled ? (screenWidth / 6) : 0;
	}

	/**
	 * 布局
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places only the first child, at padding plus margins with its measured size. It depends
		// on mContentLayout from onFinishInflate and on margin-capable layout params.
		final MarginLayoutParams layoutParams = (MarginLayoutParams) mContentLayout.getLayoutParams();
		mContentLayout.layout(getPaddingLeft() + layoutParams.leftMargin,
				getPaddingTop() + layoutParams.topMargin,
				getPaddingLeft() + layoutParams.leftMargin + mContentLayout.getMeasuredWidth(),
				getPaddingTop() + layoutParams.topMargin + mContentLayout.getMeasuredHeight());
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After LinearLayout's pass, each child is measured again against the full parent specs
		// with no used space, so the first child may span the whole area.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
	}

	/**
	 * 判断是否由内嵌的ListView处理
	 */
	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		// Never consumes a fling after the child has handled it.
		return false;
	}

	/**
	 * 判断是否由内嵌的ListView处理
	 *
	 * @param target    被滑动的view
	 * @param velocityX x轴滑动速度
	 * @param velocityY y轴滑动速度
	 * @return 内嵌的ListView是否要处理本次fling事件
	 */
	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			VivoLog.d(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);
			// At rest, a fling toward a disabled edge returns false at once. With mMoveDistance 0,
			// the check at the end also yields false.
			if (mMoveDistance == 0) {
				if (getOrientation() == VERTICAL) {
					if (!mIsTopOverScrollEnabled && velocityY < 0) {
						return false;
					}

					if (!mIsBottomOverScrollEnabled && velocityY > 0) {
						return false;
					}
				} else {
					if (!mIsRightOverScrollEnabled && velocityX < 0) {
						return false;
					}

					if (!mIsLeftOverScrollEnabled && velocityX > 0) {
						return false;
					}
				}
			}

			// A fling is consumed, and withheld from the child, only while displaced and flung
			// toward rest; onStopNestedScroll then springs the child back.
			if (getOrientation() == VERTICAL) {
				return (velocityY > 0 && mMoveDistance > 0) || (velocityY < 0 && mMoveDistance < 0);
			} else {
				return (velocityX > 0 && mMoveDistance > 0) || (velocityX < 0 && mMoveDistance < 0);
			}
		}
		return false;
	}

	/**
	 * 在内嵌的ListView滚动之前参与滚动事件， 滚动事件会经过内嵌的ListView的Touch事件，但这里会优先处理滚动事件
	 *
	 * @param target   被滚动的View
	 * @param dx       x轴滚动距离
	 * @param dy       y轴滚动距离
	 * @param consumed 本布局消耗的滚动距离
	 */
	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			onPreScroll(dx, dy, consumed);
		}
	}

	/**
	 * 内嵌的ListView滚动后的滚动事件回调
	 *
	 * @param target       被滚动的View
	 * @param dxConsumed   x轴滚动距离
	 * @param dyConsumed   y轴滚动距离
	 * @param dxUnconsumed x轴未消耗的滚动距离
	 * @param dyUnconsumed y轴未消耗的滚动距离
	 */
	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			VivoLog.d(TAG, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
			// Only the part the target could not scroll along the layout axis is turned into
			// overscroll.
			onScroll(getOrientation() == VERTICAL ? dyUnconsumed : dxUnconsumed);
		}
	}

	/**
	 * 判断是否支持内嵌的ListView支持本次滚动
	 *
	 * @param child  包含target的直接子控件
	 * @param target 被滚动的ListView
	 * @param axes   进行滚动的方向
	 * @return 是否支持滚动
	 */
	@Override
	public boolean onStartNestedScroll(View child, View target, int axes) {
		// Accepts nested scrolls only on the axis matching this layout's orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (getOrientation() == VERTICAL) {
				return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
			} else {
				return (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
			}
		}
		return false;
	}

	/**
	 * 停止嵌套滚动
	 *
	 * @param target 被滚动的View
	 */
	@Override
	public void onStopNestedScroll(View target) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			VivoLog.d(TAG, "onStopNestedScroll, mMoveDistance = " + mMoveDistance);
			// When stopped while displaced, the scroller gets the displacement truncated to int
			// with zero velocity, e.g. -57.6 becomes -57. The flag makes computeScroll feed its
			// positions into transContent.
			if (mMoveDistance != 0) {
				// 触发过度滚动
				mIsOverScrollTriggered = true;

				if (getOrientation() == VERTICAL) {
					mScroller.springBackToEndY((int) mMoveDistance, 0, 0);
				} else {
					mScroller.springBackToEndX((int) mMoveDistance, 0, 0);
				}

				postInvalidateOnAnimation();
			}
		}
	}

	/**
	 * 允许使用Java代码开启底部过度滑动
	 *
	 * @param isEnable 是否允许
	 */
	public void setBottomOverScrollEnable(boolean isEnable) {
		// Disabling also zeroes the pull-up limit, so onScroll ignores that direction.
		mMaxPullUpDistance = isEnable ? VivoUtils.getWindowHeight(getContext()) : 0;
		mIsBottomOverScrollEnabled = isEnable;
	}

	/**
	 * 使用Java代码设置回弹初始参数
	 *
	 * @param tension  绳张力
	 * @param friction 摩擦力
	 */
	public void setBounceConfig(double tension, double friction) {
		// mScroller is created only in onFinishInflate and is null here before that.
		mScroller.initBounceConfig(tension, friction);
	}

	/**
	 * 禁用拦截事件
	 *
	 * @param disallow 是否禁止事件拦截
	 */
	public void setDisallowIntercept(boolean disallow) {
		VivoLog.d(TAG, "setDisallowIntercept, disallow = " + disallow);
		mIsDisallowIntercept = disallow;
	}

	/**
	 * Has the same effect as setDisallowIntercept.
	 */
	public void setDisallowInterceptEnable(boolean disallow) {
		VivoLog.d(TAG, "setDisallowInterceptEnable, enable = " + disallow);
		mIsDisallowIntercept = disallow;
	}

	/**
	 * 允许使用Java代码开启左部过度滑动
	 *
	 * @param isEnable 是否允许
	 */
	public void setLeftOverScrollEnable(boolean isEnable) {
		// The left flag controls the right-pull limit, which transContent checks for negative
		// distances.
		mMaxPullRightDistance = isEnable ? VivoUtils.getWindowWidth(getContext()) : 0;
		mIsLeftOverScrollEnabled = isEnable;
	}

	/**
	 * 允许使用Java代码开启右部过度滑动
	 *
	 * @param isEnable 是否允许
	 */
	public void setRightOverScrollEnable(boolean isEnable) {
		mMaxPullLeftDistance = isEnable ? VivoUtils.getWindowWidth(getContext()) : 0;
		mIsRightOverScrollEnabled = isEnable;
	}

	/**
	 * 设置滚动摩擦力
	 *
	 * @param scrollFriction 滚动摩擦力
	 */
	public final void setScrollFriction(float scrollFriction) {
		// The sign is flipped to match the default factor of -1; a friction of 0.5 halves each
		// damped step in onScroll.
		mScrollFactor = -1f * scrollFriction;
	}

	/**
	 * 使用Java代码设置弹簧初始参数
	 *
	 * @param tension  绳张力
	 * @param friction 摩擦力
	 */
	public void setSpringConfig(double tension, double friction) {
		mScroller.initCubicConfig(tension, friction);
	}

	/**
	 * 允许使用Java代码开启顶部过度滑动
	 *
	 * @param isEnable 是否允许
	 */
	public void setTopOverScrollEnable(boolean isEnable) {
		mMaxPullDownDistance = isEnable ? VivoUtils.getWindowHeight(getContext()) : 0;
		mIsTopOverScrollEnabled = isEnable;
	}

	/**
	 * 设置是否使用触摸事件
	 *
	 * @param isEnabled false 不使用，true 开启
	 */
	public void setTouchEnable(boolean isEnabled) {
		mIsTouchEnable = isEnabled;
	}

	/**
	 * 设置回弹时使用的速度乘数
	 *
	 * @param multiplier 乘数因数
	 */
	public void setVelocityMultiplier(float multiplier) {
		mMultiplier = multiplier;
	}

	/**
	 * 计算滚动位移
	 */
	@Override
	public void computeScroll() {
		// The flag is cleared once the scroller is missing, finished or out of steps, so the next
		// fling can detect an edge again.
		if (null == mScroller || mScroller.isFinished() || !mScroller.computeScrollOffset()) {
			// 滚动结束，将标记设为false
			mIsOverScrollTriggered = false;
			return;
		}

		final int orientation;
		if (getOrientation() != VERTICAL) {     // 水平滚动
			// The step since the last frame decides the direction; mLastScrollX carries the
			// scroller position across frames.
			int currX = mScroller.getCurrX();
			int dx = currX - mLastScrollX;
			mLastScrollX = currX;

			// A leftward step while the child is not displaced positively and the utility reports
			// it cannot scroll right starts a spring-back.
			if (!mIsOverScrollTriggered
					&& dx < 0
					&& mMoveDistance >= 0
					&& !VivoUtils.canChildScrollRight(mContentLayout)) {
				orientation = ORIENTATION_RIGHT;

				VivoLog.d(TAG, "ORIENTATION_RIGHT overScroll");
				overScroll(orientation, dx);
			} else if (!mIsOverScrollTriggered
					&& dx > 0
					&& mMoveDistance <= 0
					&& !VivoUtils.canChildScrollLeft(mContentLayout)) {
				orientation = ORIENTATION_LEFT;

				VivoLog.d(TAG, "ORIENTATION_LEFT overScroll");
				overScroll(orientation, dx);
			} else if (mIsOverScrollTriggered) {
				ViewLogger.logInt("currX=", currX, TAG);
				transContent(currX);
			}
		} else {                                // 垂直滚动
			int currY = mScroller.getCurrY();
			int dy = currY - mLastScrollY;
			mLastScrollY = currY;

			if (!mIsOverScrollTriggered
					&& dy < 0
					&& mMoveDistance >= 0
					&& !VivoUtils.canChildScrollDown(mContentLayout)) {
				orientation = ORIENTATION_DOWN;
				VivoLog.d(TAG, "ORIENTATION_DOWN overScroll");
				overScroll(orientation, dy);
			} else if (!mIsOverScrollTriggered
					&& dy > 0
					&& mMoveDistance <= 0
					&& !VivoUtils.canChildScrollUp(mContentLayout)) {
				orientation = ORIENTATION_UP;
				VivoLog.d(TAG, "ORIENTATION_UP overScroll");
				overScroll(orientation, dy);
			} else if (mIsOverScrollTriggered) {
				transContent(currY);
			}
		}

		// Requests another frame so computeScroll runs again until the scroller finishes.
		invalidate();
	}
}
