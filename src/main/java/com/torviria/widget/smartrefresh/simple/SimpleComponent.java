/*
 * Turns any View into a pull-to-refresh header or footer by wrapping it. Each refresh callback is
 * forwarded to a delegate RefreshComponent, but only when the delegate exists and is not this
 * object. When a footer wraps a header, or a header wraps a footer, the constructor flips a
 * Scale-style view upside down, and onStateChanged converts states to the delegate's side. Without
 * a delegate, the spinner style is read from the wrapped view's layout params and cached in
 * spinnerStyle.
 */
package com.torviria.widget.smartrefresh.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.torviria.widget.smartrefresh.VSmartRefreshLayout;
import com.torviria.widget.smartrefresh.constant.RefreshState;

import refreshapi.RefreshComponent;
import refreshapi.RefreshFooter;
import refreshapi.RefreshHeader;
import refreshapi.RefreshKernel;
import refreshapi.RefreshLayout;

import refreshconstant.SpinnerStyle;

public abstract class SimpleComponent extends RelativeLayout implements RefreshComponent {
    protected View wrappedView;
    protected RefreshComponent delegate;
    protected SpinnerStyle spinnerStyle;

    protected SimpleComponent(View wrapped) {
        // The wrapped view becomes the delegate only if it implements RefreshComponent. Otherwise
        // the delegate is null and the forwarding callbacks do nothing.
        this(wrapped, wrapped instanceof RefreshComponent ? (RefreshComponent) wrapped : null);
    }

    protected SimpleComponent(View wrapped, RefreshComponent wrappedComponent) {
        // The context comes from the wrapped view, so wrapped must be non-null here.
        super(wrapped.getContext(), null, 0);
        this.wrappedView = wrapped;
        this.delegate = wrappedComponent;

        // 如果 wrappedComponent 是 RefreshHeader 或 RefreshFooter，则需要根据情况调整方向
        if (this instanceof RefreshFooter
                && delegate instanceof RefreshHeader  // Footer 正在修饰 Header
                && delegate.getSpinnerStyle() == SpinnerStyle.Scale) {  // 且 Header 的 SpinnerStyle = Scale
            // Setting scaleY to -1 mirrors the header vertically so it can serve as a footer. This
            // happens only when its spinner style is Scale.
            delegate.getView().setScaleY(-1);
        } else if (this instanceof RefreshHeader) {
            if (delegate instanceof RefreshFooter  // Header 正在修饰 Footer
                    && delegate.getSpinnerStyle() == SpinnerStyle.Scale) {  // 且 Footer 的 SpinnerStyle = Scale
                delegate.getView().setScaleY(-1);
            }
        }
    }

    /**
     * This constructor leaves wrappedView and delegate null. getView then returns this, forwarding
     * does nothing, and getSpinnerStyle falls back to Translate unless a subclass sets
     * spinnerStyle.
     */
    protected SimpleComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //<editor-fold desc="RefreshComponent">

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        // The delegate != this guard stops endless recursion when a subclass passes itself as its
        // own delegate.
        if (delegate != null && delegate != this) {
            delegate.onStartAnimator(layout, height, extendHeight);
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        if (delegate != null && delegate != this) {
            delegate.onInitialized(kernel, height, extendHeight);
        } else {
            // With no delegate, the only setup is asking the kernel to paint the backgroundColor
            // from the view's VSmartRefreshLayout.LayoutParams. Other layout params types are
            // skipped.
            View view = wrappedView;
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof VSmartRefreshLayout.LayoutParams) {
                    VSmartRefreshLayout.LayoutParams slp = (VSmartRefreshLayout.LayoutParams) lp;
                    kernel.requestDrawBackgroundFor(SimpleComponent.this, slp.backgroundColor);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two components count as equal when they expose the same view, so a wrapper equals the
        // component it wraps.
        return super.equals(obj) || (obj instanceof RefreshComponent && getView() == ((RefreshComponent) obj).getView());
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // A style set by a subclass or cached by an earlier call wins over everything else.
        if (spinnerStyle != null) {
            return spinnerStyle;
        }

        // The delegate's style is not cached, so it is asked again on every call.
        if (delegate != null && delegate != this) {
            return delegate.getSpinnerStyle();
        }

        View view = wrappedView;
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof VSmartRefreshLayout.LayoutParams) {
                // This caches even a null value, and the code then goes on to the height check.
                spinnerStyle = ((VSmartRefreshLayout.LayoutParams) lp).spinnerStyle;
                if (spinnerStyle != null) {
                    return spinnerStyle;
                }
            }
            if (lp != null) {
                // A height of 0 or MATCH_PARENT means the view expects to be stretched. In that
                // case the first entry in SpinnerStyle.values whose scale flag is true is chosen
                // and cached.
                if (lp.height == 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    for (SpinnerStyle style : SpinnerStyle.values) {
                        if (style.scale) {
                            spinnerStyle = style;
                            return spinnerStyle;
                        }
                    }
                }
            }
        }

        // Views with no usable layout params, or with any other height, get Translate, which is
        // cached.
        spinnerStyle = SpinnerStyle.Translate;
        return spinnerStyle;
    }

    @NonNull
    @Override
    public View getView() {
        return wrappedView == null ? this : wrappedView;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int extendHeight) {
        if (delegate != null && delegate != this) {
            delegate.onReleased(layout, height, extendHeight);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (delegate != null && delegate != this) {
            // States are converted so the delegate only sees states from its own side. For
            // example, a footer wrapping a header passes footer-side states through toHeader()
            // first. States already on the delegate's side pass unchanged.
            if (this instanceof RefreshFooter && delegate instanceof RefreshHeader) {
                if (oldState.isFooter) {
                    oldState = oldState.toHeader();
                }
                if (newState.isFooter) {
                    newState = newState.toHeader();
                }
            } else if (this instanceof RefreshHeader && delegate instanceof RefreshFooter) {
                if (oldState.isHeader) {
                    oldState = oldState.toFooter();
                }
                if (newState.isHeader) {
                    newState = newState.toFooter();
                }
            }
            delegate.onStateChanged(refreshLayout, oldState, newState);
        }
    }

    @Override
    public boolean onSupportHorizontalDrag(boolean enable) {
        // Returns false when there is nothing to forward to.
        return delegate != null && delegate != this && delegate.onSupportHorizontalDrag(enable);

    }

    //</editor-fold>

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success, boolean noMoreData) {
        if (delegate != null && delegate != this) {
            return delegate.onFinish(layout, success, noMoreData);
        }
        // Returns 0 when there is no delegate to report a finish delay.
        return 0;
    }

    @Override
    public void onMoving(float offset, int height, int extendHeight) {
        if (delegate != null && delegate != this) {
            delegate.onMoving(offset, height, extendHeight);
        }
    }

    @Override
    public void onPullComplete(boolean toRefresh, float exceed, int currentHeight, int height, int extendHeight) {
        if(delegate != null && delegate != this){
            delegate.onPullComplete(toRefresh, exceed, currentHeight, height, extendHeight);
        }
    }

    @Override
    public boolean isDraggable() {
        // A component without a delegate reports false, so it cannot be dragged.
        return delegate != null && delegate != this && delegate.isDraggable();
    }

    //<editor-fold desc="CustomizedEvent">

    public void setTextPulling(String text){}
    /**
     * The text setters here do nothing. Subclasses override the ones they support.
     */
    public void setTextRelease(String text){}
    public void setTextLoading(String text){}
    public void setTextRefreshing(String text){}
    public void setNoMoreDataText(String text){}
    public void setTextFinish(String text){}
    public void setTextFailed(String text){}
    /**
     * The classics style is ignored at this level and is not forwarded.
     */
    @Override
    public void setClassicsStyle(int style){}
    @Override
    public void setPrimaryColors(int... colors) {
        if (delegate != null && delegate != this) {
            delegate.setPrimaryColors(colors);
        }
    }
    //</editor-fold>
}
