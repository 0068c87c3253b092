/*
 * A refresh layout subclass that passes R and computeScroll straight to its base. It adds
 * setMaxPullDownDistance, which writes the pull-down limit by reflection into a field named
 * mMaxPullDownDistance declared on NestedScrollRefreshLoadMoreLayout.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.widget.BaseNestedScrollRefreshLoadMoreLayout;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import com.vivo.springkit.nestedScroll.nestedrefresh.e_2;

public class TodoNestedScrollRefreshLoadMoreLayout extends
        BaseNestedScrollRefreshLoadMoreLayout {
    public TodoNestedScrollRefreshLoadMoreLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public TodoNestedScrollRefreshLoadMoreLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }
    @Override
    public NestedScrollRefreshLoadMoreLayout R(e_2 listener) {
        return super.R(listener);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * 重置列表下拉高度上限
     */
    public void setMaxPullDownDistance(int height) {
        // The field is looked up on NestedScrollRefreshLoadMoreLayout rather than this subclass;
        // if the lookup or write throws, the error is logged and the previous limit stays in
        // place.
        try {
            ReflectUtils.setFieldValue(this, NestedScrollRefreshLoadMoreLayout.class,
                    "mMaxPullDownDistance", height);
        } catch (Throwable throwable) {
            LogUtils2.error("TodoNestedScrollRefresh", "setMaxPullDownDistance: ", throwable);
        }

    }
}
