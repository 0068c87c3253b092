/*
 * A ConstraintLayout that hands its grid and breakpoint behaviour to a GridContainerImpl delegate.
 * All three constructors chain to the four-argument one, which builds the delegate from the same
 * attributes once the superclass is set up. Configuration changes are passed on to the delegate.
 * After measuring, the layout gives the delegate its measured width plus horizontal margins,
 * unless the delegate reports formatting enabled.
 */
package com.torviria.widget.responsive;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.ViewBreakPointChangeListener;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridContainerProvider;

/**
 * 该布局支持breakpoint/gridValue功能
 * 使用该布局通过配置加载grid属性实现栅格（响应式）布局
 */
public class VGridConstraintLayout extends ConstraintLayout implements GridContainerProvider {

    /**
     * 栅格功能代理类实例。
     */
    private GridContainerImpl gridDelegate;

    /**
     * Instantiates a new V Grid Constraint  Layout.
     *
     * @param context 用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs   {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     */
    public VGridConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses 0 for defStyleAttr and, through the next constructor, 0 for defStyleRes.
        this(context,attrs,0);
    }

    /**
     * Instantiates a new V Grid Constraint  Layout.
     *
     * @param context      用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs        {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     * @param defStyleAttr 表示注册到系统中的主题id,它配置View(View和View的子类)的默认属性。它可以定义颜色、字体、大小、间距等样式属性。
     */
    public VGridConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    /**
     * Instantiates a new V Grid Constraint  Layout.
     *
     * @param context      用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs        {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     * @param defStyleAttr 表示注册到系统中的主题id,它配置View(View和View的子类)的默认属性。它可以定义颜色、字体、大小、间距等样式属性。
     * @param defStyleRes  声明了一个默认的引用主题资源，作为属性资源后备的一系列属性。
     */
    public VGridConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Built from the same attributes the superclass read; getGridContainer returns this
        // instance.
        gridDelegate = new GridContainerImpl(this,context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        // Builds a new listener wrapping this view on each call.
        return new ViewBreakPointChangeListener(this);
    }

    @Override
    public GridContainer getGridContainer() {
        return gridDelegate;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delegate sees each configuration change this view receives, after the superclass
        // handling.
        gridDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring first makes getMeasuredWidth valid for the width read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the delegate reports formatting enabled, the width is not passed on.
        if(gridDelegate.isFormattingEnabled()) {
            return;
        }
        // The parent must supply MarginLayoutParams, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Example: measured 1000 px with 24 px margins on each side gives 1048 px.
        int parentWidth = getMeasuredWidth() + lp.leftMargin+lp.rightMargin;
        //使用布局的测量宽度（含左右外边距）参与栅格计算
        gridDelegate.setUseViewIntent(true,parentWidth);
    }
    
}
