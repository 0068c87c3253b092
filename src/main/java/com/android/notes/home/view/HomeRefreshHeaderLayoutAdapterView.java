/*
 * A pull-to-refresh header. Once a refresh settles, it runs the base class handling and then
 * notifies one optional listener that refreshing has stopped.
 */
package com.android.notes.home.view;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.springkit.nestedScroll.nestedrefresh.RefreshHeaderLayoutAdapter;

public class HomeRefreshHeaderLayoutAdapterView extends RefreshHeaderLayoutAdapter {

    private OnStopRefreshListener stopRefreshListener;

    public HomeRefreshHeaderLayoutAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRefreshHeaderLayoutAdapterView(Context context, AttributeSet attrs,
                                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRefreshSettled() {
        super.onRefreshSettled();
        if (stopRefreshListener != null) {
            stopRefreshListener.onStopRefresh();
        }
    }

    /**
     * Only one listener is kept, so setting a new one replaces the previous one, and null stops
     * the callbacks.
     */
    public void setOnStopRefreshListener(OnStopRefreshListener stopRefreshListener) {
        this.stopRefreshListener = stopRefreshListener;
    }

    public interface OnStopRefreshListener {
        void onStopRefresh();
    }
}
