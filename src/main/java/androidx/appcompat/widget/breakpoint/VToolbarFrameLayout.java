/*
 * A FrameLayout for a toolbar that feeds its size into a grid breakpoint system, keeps a collapse
 * state holder and can defer relayout to the next frame. After each layout the measured width and
 * the root view height go to the grid container; this view is registered as the rule's breakpoint
 * listener, so onBreakPointChange stores the GridOp and fans it out to the toolbar title callback
 * and to the listener list. Once setObservedView is called, sizes come from that view's layout
 * changes instead. requestLayout either forwards normally or posts one Choreographer callback that
 * remeasures with the specs last recorded in onMeasure.
 */
package androidx.appcompat.widget.breakpoint;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VFeatureUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.BaseResponse;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.toolbar.VToolbar;

import collapse.CollapseCallback;
import collapse.CollapseItem;
import collapse.FloatUtils;

import java.util.ArrayList;
import java.util.List;

import grid.GridContainer;
import grid.WindowInfo;
import grid.GridContainerImpl;

/**
 * 支持响应式断点与折叠状态的工具栏容器布局。
 */
public class VToolbarFrameLayout extends FrameLayout implements BaseResponse, BreakPointChangeListener, CollapseCallback {

  // 断点更改监听器列表
  private List breakPointListeners;
  // 被观察的视图
  private View observedView;
  // 当前断点网格信息
  private GridOp currentGridOp;
  // 网格容器
  private GridContainerImpl gridContainer;
  /**
   * Created inactive in the constructor and never cleared in this class; updateCollapseItem
   * overwrites its fields and marks it active.
   */
  private CollapseItem collapseItem;
  // 是否正在观察视图的标志
  private boolean observing;
  // 被观察视图的布局变化监听器
  private View.OnLayoutChangeListener layoutChangeListener;

  public VToolbarFrameLayout(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public VToolbarFrameLayout(Context context, AttributeSet attributeSet, int i) {
    this(context, attributeSet, i, 0);
  }

  public VToolbarFrameLayout(Context context, AttributeSet attributeSet, int i, int i2) {
    super(context, attributeSet, i, i2);
    breakPointListeners = new ArrayList();
    observing = false;
    // Integer.MIN_VALUE marks that no spec has been recorded yet; remeasureAndLayout then falls
    // back to an EXACTLY spec built from the current size.
    measuredWidthSpec = Integer.MIN_VALUE;
    measuredHeightSpec = Integer.MIN_VALUE;
    useNewRequestLayout = false;
    collapsingEnable = false;
    forceUseNewRequestLayout = false;
    inForcedLayout = false;
    // Builds the grid container and binds a default rule, which registers this view as its
    // breakpoint listener.
    initGridContainer(context, attributeSet, i);
    initCollapseItem();
    // getInstance returns the Choreographer of the calling thread's looper, so construction must
    // happen on a looper thread.
    choreographer = Choreographer.getInstance();
  }

  // ==================== Collapsing & new requestLayout logic ====================
  private boolean useNewRequestLayout;
  private boolean collapsingEnable;
  private boolean forceUseNewRequestLayout;
  private int measuredWidthSpec;
  private int measuredHeightSpec;
  private android.view.Choreographer choreographer;
  /**
   * At most one callback is pending at a time; the field is null whenever nothing is queued and is
   * cleared both in doFrame and in forceRelayout.
   */
  private android.view.Choreographer.FrameCallback frameCallback;
  /**
   * Re-entry guard for forceRelayout, so a forceRelayout call made during its own remeasure
   * returns at once.
   */
  private boolean inForcedLayout;

  // setCollapsingEnable 设置是否启用折叠，默认关闭
  public void setCollapsingEnable(boolean enable) {
    // Only consulted when useNewRequestLayout is true and force mode is off.
    this.collapsingEnable = enable;
  }

  // setUseNewReqeustLayout 设置新的布局请求方式
  public void setUseNewReqeustLayout(boolean use) {
    this.useNewRequestLayout = use;
  }

  // setForceUseNewRequestLayout 设置强制使用新的布局请求方式
  public void setForceUseNewRequestLayout(boolean force) {
    // Force mode takes the deferred path whatever the other two flags say.
    this.forceUseNewRequestLayout = force;
  }


  // requestLayoutSuper 调用父类布局请求方法
  public void requestLayoutSuper() {
    // Calls FrameLayout directly, bypassing the deferral logic in the override.
    super.requestLayout();
  }

  /**
   * Empty hook, invoked after every size change.
   */
  private void onSizeChangedHook() {
  }

  // requestLayout 重写，支持新旧两种方式
  @Override
  public void requestLayout() {
    // 强制新方式优先判断
    if (forceUseNewRequestLayout) {
      // A detached view has no frame to wait for, so it uses the framework request.
      if (!isAttachedToWindow()) {
        requestLayoutSuper();
        return;
      }
      // If the parent already has a layout pending, that pass covers this view as well, so nothing
      // is deferred.
      if (getParent() == null || getParent().isLayoutRequested()) {
        requestLayoutSuper();
        return;
      }
      // 移除旧的FrameCallback
      if (frameCallback != null) {
        // Removing the earlier callback coalesces repeated requests: three requestLayout calls
        // before the next frame produce one remeasure.
        choreographer.removeFrameCallback(frameCallback);
      }
      // 新建FrameCallback
      frameCallback = new android.view.Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
          // Clearing first lets a requestLayout issued during the remeasure post a fresh callback
          // instead of removing this finished one.
          frameCallback = null;
          // The deferred path never calls super.requestLayout, so the parent is not asked to
          // relayout and this view keeps its bounds.
          remeasureAndLayout();
        }
      };
      choreographer.postFrameCallback(frameCallback);
      return;
    }
    // 默认优先旧方式
    if (!useNewRequestLayout) {
      // With neither flag set this behaves like a plain FrameLayout.
      requestLayoutSuper();
      return;
    }
    // 有collapsingEnable
    if (collapsingEnable) {
      if (!isAttachedToWindow()) {
        requestLayoutSuper();
        return;
      }
      if (getParent() == null || getParent().isLayoutRequested()) {
        requestLayoutSuper();
        return;
      }
      // 移除旧的FrameCallback
      if (frameCallback != null) {
        choreographer.removeFrameCallback(frameCallback);
      }
      // 新建FrameCallback
      frameCallback = new android.view.Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
          frameCallback = null;
          remeasureAndLayout();
        }
      };
      choreographer.postFrameCallback(frameCallback);
    } else {
      // useNewRequestLayout without collapsing enabled still uses the normal request.
      requestLayoutSuper();
    }
  }

  // 强制子树重新布局后，按上次的测量规格重新测量并布局
  private void remeasureAndLayout() {
    // Measure and layout skip views whose specs are unchanged unless they are flagged, so the
    // subtree is flagged first to make every group redo its pass.
    forceLayoutTree(this);
    int widthSpec = measuredWidthSpec;
    if (widthSpec == Integer.MIN_VALUE) {
      // With no recorded spec the current size is reused exactly, so a width of 1080 becomes
      // EXACTLY 1080.
      widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
    }
    int heightSpec = measuredHeightSpec;
    if (heightSpec == Integer.MIN_VALUE) {
      heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
    }
    measure(widthSpec, heightSpec);
    // The current position is kept, so only the contents are re-laid out.
    layout(getLeft(), getTop(), getRight(), getBottom());
    invalidate();
  }

  /**
   * forceRelayout 取消待执行的帧回调，立即强制重新测量并布局
   */
  public void forceRelayout() {
    // The flag is reset in finally even if measuring throws.
    if (inForcedLayout) return;
    // Cancelling the pending callback prevents a second identical pass on the next frame.
    if (frameCallback != null) {
      choreographer.removeFrameCallback(frameCallback);
      frameCallback = null;
    }
    inForcedLayout = true;
    try {
      remeasureAndLayout();
    } finally {
      inForcedLayout = false;
    }
  }

  private void forceLayoutTree(View v) {
    // GONE subtrees are skipped, and only ViewGroups are flagged, not leaf views.
    if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
      ViewGroup vg = (ViewGroup) v;
      vg.forceLayout();
      for (int i = 0; i < vg.getChildCount(); i++) {
        forceLayoutTree(vg.getChildAt(i));
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    onSizeChangedHook();
  }

  // ==================== end ====================

  private final void initCollapseItem() {
    collapseItem = new CollapseItem();
    collapseItem.setActive(false);
  }

  public CollapseItem getCollapseItem() {
    return collapseItem;
  }

  public int getCollapseState() {
    // collapseItem is always set by the constructor, so these fallbacks (-1 here, -9999 for the
    // percent) guard only against a null item.
    if (collapseItem == null) {
      return -1;
    }
    return collapseItem.getCollapseState();
  }

  public float getCollapsingPercent() {
    if (collapseItem == null) {
      return -9999;
    }
    return collapseItem.getCollapsingPercent();
  }

  private void initGridContainer(Context context, AttributeSet attributeSet, int i) {
    gridContainer = new GridContainerImpl(this, true, context, attributeSet, i, 0);
    // Default rule with reference "none" and breakpoint type 2, bound through initGridRule and
    // then bindGridRule.
    initGridRule(
        new GridRule.Builder()
            .reference("none")
            .breakPointType(2)
            .build());
  }

  private void measureSuper(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Synchronized on this view; listeners are called in list order and null entries are skipped.
   */
  private synchronized void dispatchBreakPointChange(GridOp gridOp) {
    if (this instanceof VToolbar) {
      ((VToolbar) this).getTitleCallBack().onBreakPointChange(gridOp);
    }
    for (int i = 0; i < VCollectionUtils.size(breakPointListeners); i++) {
      BreakPointChangeListener breakPointChangeListener = (BreakPointChangeListener) VCollectionUtils.getItem(breakPointListeners, i);
      if (breakPointChangeListener != null) {
        breakPointChangeListener.onBreakPointChange(gridOp);
      }
    }
  }

  private void filterBreakPointFromMeasure() {
    // Once an observed view is set, only its layout listener computes breakpoints; no code here
    // resets observing to false.
    if (observing) {
      return;
    }
    // The width comes from this view and the height from the root view, so a 1080×150 toolbar in a
    // 2400-tall window passes [1080, 2400].
    filterBreakPoint(new int[]{getMeasuredWidth(), getRootView().getHeight()}, null, null, null);
  }

  protected void filterBreakPointWithSize(int[] iArr) {
    filterBreakPoint(iArr, null, null, null);
  }

  public void setObservedView(View view) {
    View view2;
    // A null or identical view is ignored; the assignment inside the condition captures the
    // previous view so it can be unregistered.
    if (view == null || view == (view2 = observedView)) {
      return;
    }
    observing = true;
    // One listener instance is created and reused, so removing it by reference from the old view
    // works.
    if (layoutChangeListener == null) {
      layoutChangeListener = new View.OnLayoutChangeListener() {
        Rect oldBounds = new Rect();
        Rect newBounds = new Rect();

        public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
          this.newBounds.set(i, i2, i3, i4);
          this.oldBounds.set(i5, i6, i7, i8);
          // Only the observed view's new width is used; the height again comes from the root view.
          int[] iArr = {this.newBounds.width(), getRootView().getHeight()};
          VToolbarFrameLayout.this.filterBreakPointWithSize(iArr);
        }
      };
    }
    // Unregistering from the previous view leaves only one view feeding breakpoints.
    if (view2 != null) {
      view2.removeOnLayoutChangeListener(this.layoutChangeListener);
    }
    observedView = view;
    view.addOnLayoutChangeListener(this.layoutChangeListener);
  }

  @Override
  public void bindGridRule(GridRule gridRule) {
    if (getGridContainer() == null || gridRule == null) {
      return;
    }
    // This view is registered as the rule's listener before the rule is handed to the container.
    gridRule.addBreakPointListener(getBreakPointChangeListener());
    getGridContainer().bindGridRule(gridRule);
  }

  @Override
  public boolean filterBreakPoint(int[] iArr, Configuration configuration, WindowInfo windowInfo, Object obj) {
    if (getGridContainer() == null) {
      return false;
    }
    // The internal callers here pass null for configuration, window info and the extra argument.
    return getGridContainer().filterBreakPoint(iArr, configuration, windowInfo, obj);
  }

  @Override
  public BreakPointChangeListener getBreakPointChangeListener() {
    return this;
  }

  @Override
  public GridContainer getGridContainer() {
    return gridContainer;
  }

  @Override
  public GridRule getGridRule() {
    if (getGridContainer() == null) {
      return null;
    }
    return getGridContainer().getGridRule();
  }

  @Override
  public void initGridRule(GridRule gridRule) {
    if (getGridContainer() == null) {
      return;
    }
    if (gridRule == null) {
      // A null rule is replaced by the builder's defaults.
      gridRule = new GridRule.Builder().build();
    }
    bindGridRule(gridRule);
  }

  @Override
  public void onBreakPointChange(GridOp gridOp) {
    // The last GridOp is kept, and the debug block reads its window sizes.
    this.currentGridOp = gridOp;
    // Debug output only: sizes are converted from px to dp before logging.
    if (FloatUtils.DEBUG) {
      StringBuffer stringBuffer = new StringBuffer();
      int[] viewWidthHeight = VViewUtils.getViewWidthHeight(this);
      stringBuffer.append("viewWHhDP  = " + VResUtils.px2Dp(getContext(), viewWidthHeight[0]) + "-" + VResUtils.px2Dp(getContext(), viewWidthHeight[1]) + ";");
      stringBuffer.append("windowWHDP  = " + VResUtils.px2Dp(getContext(), this.currentGridOp.getGridLayout().getWindowWidth()) + "-" + VResUtils.px2Dp(getContext(), this.currentGridOp.getGridLayout().getWindowHeight()) + ";");
      stringBuffer.append("windowMaxWHDP  = " + VResUtils.px2Dp(getContext(), this.currentGridOp.getGridLayout().getWindowMaxWidth()) + "-" + VResUtils.px2Dp(getContext(), this.currentGridOp.getGridLayout().getWindowMaxHeight()) + ";");
      stringBuffer.append("widthLevel  = " + gridOp.getBreakPoint().getWidthLevel() + ";");
      stringBuffer.append("heightLevel  = " + gridOp.getBreakPoint().getHeightLevel() + ";");
      stringBuffer.append("isFeatureOffice6_0  = " + VFeatureUtils.isFeatureOffice6_0() + ";");
      VLogUtils.d("VToolbarFrameLayout", "onBreakPointChange: sb = " + stringBuffer);
    }
    dispatchBreakPointChange(gridOp);
  }

  @Override
  public void onCollapsingChanged(float offset, int state) {
  }

  @Override
  public CollapseItem updateCollapseItem(float offset, int state) {
    // Fills the single shared item with the new percent and state, clears the animating and
    // dragging flags, and returns that same instance.
    collapseItem.setActive(true);
    collapseItem.setCollapsingPercent(offset);
    collapseItem.setCollapseState(state);
    collapseItem.setAnimating(false);
    collapseItem.setDragging(false);
    return collapseItem;
  }

  @Override
  public void onCollapseViewChanged(View view) {
  }

  @Override
  public boolean shouldInterceptCollapse() {
    return false;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Breakpoints are recomputed after each layout, once children have been placed.
    filterBreakPointFromMeasure();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Specs are recorded after the super measure so a deferred remeasure can replay them; an
    // EXACTLY 1080 width from the parent is stored and reused.
    measureSuper(widthMeasureSpec, heightMeasureSpec);
    measuredWidthSpec = widthMeasureSpec;
    measuredHeightSpec = heightMeasureSpec;
  }
}
