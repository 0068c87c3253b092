package com.torviria.widget.responsive;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.ViewBreakPointChangeListener;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridContainerProvider;

/**
 * 该布局FrameLayout支持breakpoint/gridValue功能
 * 使用该布局通过配置加载grid属性实现栅格（响应式）布局
 */
public class VGridFrameLayout extends FrameLayout implements GridContainerProvider {

    /**
     * 栅格功能代理类实例。
     */
    private GridContainerImpl gridDelegate;

    /**
     * Instantiates a new V Grid FrameLayout.
     *
     * @param context 用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs   {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     */
    public VGridFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // All constructors end in the four-argument one, so the delegate is built exactly once.
        this(context,attrs,0);
    }

    /**
     * Instantiates a new V Grid FrameLayout.
     *
     * @param context      用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs        {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     * @param defStyleAttr 表示注册到系统中的主题id,它配置View(View和View的子类)的默认属性。它可以定义颜色、字体、大小、间距等样式属性。
     */
    public VGridFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    /**
     * Instantiates a new V Grid FrameLayout.
     *
     * @param context      用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs        {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     * @param defStyleAttr 表示注册到系统中的主题id,它配置View(View和View的子类)的默认属性。它可以定义颜色、字体、大小、间距等样式属性。
     * @param defStyleRes  声明了一个默认的引用主题资源，作为属性资源后备的一系列属性。
     */
    public VGridFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs,defStyleAttr,defStyleRes);
        // The delegate is only assigned after the FrameLayout constructor has returned, so it is
        // null during that call.
        gridDelegate = new GridContainerImpl(this,context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        // Each call creates a fresh listener; callers needing the same instance later must keep
        // it.
        return new ViewBreakPointChangeListener(this);
    }

    @Override
    public GridContainer getGridContainer() {
        return gridDelegate;
    }

    /** The system's own grid indent is a vendor ROM feature, absent here. */
    public boolean isSystemIndentSupport() {
        return false;
    }

    public boolean isGridIndent() {
        return gridDelegate.isGridIndent();
    }

    /** The indent of the content: the layout's start padding. */
    public int getGridIndent() {
        return getPaddingStart();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The superclass handles the configuration first, then the delegate.
        gridDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure through super first so getMeasuredWidth holds this pass's result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When formatting is enabled, the measured width is not passed on.
        if(gridDelegate.isFormattingEnabled()) {
            return;
        }
        // The cast requires the parent's LayoutParams to be MarginLayoutParams, otherwise it
        // throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // For example, 720px measured with 16px left and right margins gives 752.
        int parentWidth = getMeasuredWidth() + lp.leftMargin+lp.rightMargin;
        //使用布局的测量宽度（含左右外边距）参与栅格计算
        gridDelegate.setUseViewIntent(true,parentWidth);
    }
}
