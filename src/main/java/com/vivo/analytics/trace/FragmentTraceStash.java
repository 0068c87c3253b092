/*
 * Process-wide holder of Fragment trace IDs, created lazily by the holder-class idiom, with every
 * method synchronized on the single instance. Ordering of added IDs and the reading of the current
 * one are delegated to TraceStashUtil.
 */
package com.vivo.analytics.trace;

import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;

import java.util.LinkedList;

/**
 * Fragment的traceId容器
 */
@NoPorGuard
public class FragmentTraceStash {

    // 使用LinkedList模拟栈或队列
    private static LinkedList<String> traceList;

    /**
     * Runs once, when InstanceHolder is first touched, creating the static list.
     */
    private FragmentTraceStash() {
        traceList = new LinkedList<>();
    }

    private static final class InstanceHolder {
        private static final FragmentTraceStash INSTANCE = new FragmentTraceStash();
    }

    public static FragmentTraceStash getInstance() {
        return FragmentTraceStash.InstanceHolder.INSTANCE;
    }

    public synchronized void add(String traceId) {
        // Null or empty IDs are ignored.
        if (!TextUtils.isEmpty(traceId)) {
            TraceStashUtil.add(traceList, traceId);
        }
    }

    /**
     * 以给定列表的副本替换当前列表
     */
    public synchronized void init(LinkedList<String> originalList) {
        // Because of the copy, later changes to originalList do not reach this stash; a null list
        // throws from the LinkedList constructor.
        traceList = new LinkedList<>(originalList);
    }

    public synchronized boolean isEmpty() {
        return traceList.isEmpty();
    }

    public synchronized void clear() {
        traceList.clear();
    }

    public synchronized String getTraceId() {
        return TraceStashUtil.getTraceId(traceList);
    }
}
