/*
 * Hands out increasing word ids from a counter that can be reseeded; both operations take mLock.
 */
package com.vivo.penengine.engine.util;

import com.vivo.penengine.common.util.LogUtil;

/**
 * WordIdBuilder生成文字笔触的id
 *
 */
public class WordIdBuilder {
    private final Object mLock = new Object();

    private long wordId;

    /**
     * generateWordId
     * @return long
     */
    public long generateWordId() {
        synchronized (mLock) {
            // Pre-increment: after setWordIdInitialValue(n) the next id is n + 1, and a fresh
            // builder starts at 1.
            return ++wordId;
        }
    }

    /**
     * setWordIdInitialValue
     * @param wordId long
     */
    public void setWordIdInitialValue(long wordId) {
        LogUtil.d("IdBuilder", "setWordIdInitialValue is : " + wordId);
        synchronized (mLock) {
            this.wordId = wordId;
        }
    }
}
