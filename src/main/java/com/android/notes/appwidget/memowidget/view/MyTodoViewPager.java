package com.android.notes.appwidget.memowidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import widget.AppWidgetUtils;

@RemoteViews.RemoteView
public class MyTodoViewPager extends TodoViewPager {
    private static final String TAG = "MemoNote-MyTodoViewPager";
    private Context mContext;

    public MyTodoViewPager(Context context) {
        this(context, null);
    }

    public MyTodoViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTodoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyTodoViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The extra boolean only selects the private overload. The superclass constructor passes
        // its context through wrapContext again.
        this(AppWidgetUtils.wrapContext(context), attrs, defStyleAttr, defStyleRes, true);
    }

    // Receives a context that has already been wrapped for widget use
    private MyTodoViewPager(Context wrappedContext, AttributeSet attrs, int defStyleAttr, int defStyleRes, boolean wrapped) {
        super(wrappedContext, attrs, defStyleAttr, defStyleRes);
        // The field holds the wrapped context, not the caller's original one.
        mContext = wrappedContext;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
