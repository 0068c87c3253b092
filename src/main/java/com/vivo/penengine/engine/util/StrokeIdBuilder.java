/*
 * Hands out increasing stroke ids from one counter; one lock guards both drawing an id and
 * resetting the counter, so concurrent callers get distinct ids.
 */
package com.vivo.penengine.engine.util;

import com.vivo.penengine.common.util.LogUtil;

/**
 * StrokeIdBuilder生成笔画的id
 *
 */
public class StrokeIdBuilder {
    private final Object mLock = new Object();

    private long strokeId;

    /**
     * generateStrokeId
     * @return long
     */
    public long generateStrokeId() {
        synchronized (mLock) {
            // Pre-increment: after setStrokeIdInitialValue(100) the next id returned is 101.
            return ++strokeId;
        }
    }

    /**
     * setStrokeIdInitialValue
     * @param strokeId long
     */
    public void setStrokeIdInitialValue(long strokeId) {
        LogUtil.d("IdBuilder", "setStrokeIdInitialValue is : " + strokeId);
        synchronized (mLock) {
            this.strokeId = strokeId;
        }
    }
}
