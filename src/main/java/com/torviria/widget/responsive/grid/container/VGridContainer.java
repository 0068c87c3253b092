package com.torviria.widget.responsive.grid.container;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.ViewBreakPointChangeListener;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridContainerProvider;

/**
 * 该布局Frame支持breakpoint/gridValue功能
 * 使用该布局通过配置加载grid属性实现栅格（响应式）布局
 */
public class VGridContainer extends FrameLayout implements GridContainerProvider {

    /**
     * 栅格功能代理类实例。
     */
    private GridContainerImpl gridDelegate;

    /**
     * Instantiates a new V Grid Container.
     *
     * @param context 用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs   {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     */
    public VGridContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        // All constructors end in the four-argument one, which creates the delegate once.
        this(context,attrs,0);
    }

    /**
     * Instantiates a new V Grid Container.
     *
     * @param context      用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs        {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     * @param defStyleAttr 表示注册到系统中的主题id,它配置View(View和View的子类)的默认属性。它可以定义颜色、字体、大小、间距等样式属性。
     */
    public VGridContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    /**
     * Instantiates a new V Grid Container.
     *
     * @param context      用于访问全局信息的上下文，比如访问系统服务和获取资源。它由Android系统提供，并负责提供与应用程序相关的各种信息。
     * @param attrs        {@link AttributeSet}的实例，它允许我们获取自定义View中定义的属性。它包含了XML布局文件中定义的属性值。
     * @param defStyleAttr 表示注册到系统中的主题id,它配置View(View和View的子类)的默认属性。它可以定义颜色、字体、大小、间距等样式属性。
     * @param defStyleRes  声明了一个默认的引用主题资源，作为属性资源后备的一系列属性。
     */
    public VGridContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The delegate is null until the FrameLayout constructor returns.
        gridDelegate = new GridContainerImpl(this,context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        // Returns a new listener on every call; keep the returned object if the same one is needed
        // later.
        return new ViewBreakPointChangeListener(this);
    }

    /**
     * Unlike the other grid layouts, this class has no onMeasure override, so it never passes a
     * measured width to the delegate.
     */
    @Override
    public GridContainer getGridContainer() {
        return gridDelegate;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The superclass handles the configuration before the delegate is told.
        gridDelegate.onConfigurationChanged(newConfig);
    }

}
