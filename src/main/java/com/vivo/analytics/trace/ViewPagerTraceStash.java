/*
 * Process-wide holder of ViewPager trace IDs, built like FragmentTraceStash: a lazily created
 * singleton whose methods all synchronize on the instance. IDs are added and read through
 * TraceStashUtil, init replaces the list with a copy, and isLast compares against the tail.
 */
package com.vivo.analytics.trace;

import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;

import java.util.LinkedList;

/**
 * ViewPager的traceId容器
 */
@NoPorGuard
public class ViewPagerTraceStash {

    // 使用LinkedList模拟栈或队列
    private static LinkedList<String> traceList;

    private ViewPagerTraceStash() {
        // Runs once, when InstanceHolder is first touched, creating the static list.
        traceList = new LinkedList<>();
    }

    private static final class InstanceHolder {
        private static final ViewPagerTraceStash INSTANCE = new ViewPagerTraceStash();
    }

    public static ViewPagerTraceStash getInstance() {
        return InstanceHolder.INSTANCE;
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

    public synchronized boolean isLast(String traceId) {
        // On an empty list the result is false whatever the argument; with [x, y], isLast("y") is
        // true and isLast("x") false.
        return !traceList.isEmpty() && traceId.equals(traceList.getLast());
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
