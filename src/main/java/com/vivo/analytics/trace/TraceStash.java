/*
 * Singleton holder of trace IDs, plus a static cache of pass-through parameter maps keyed by trace
 * ID. add, remove and cloneTraceList synchronize on the instance, while getTraceList, isLast,
 * getTraceId and the cache accessors take no lock. getPierceParamCache hands out the live HashMap
 * itself, not a copy.
 */
package com.vivo.analytics.trace;

import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.util.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * traceId容器
 */
@NoPorGuard
public class TraceStash {
    private static final String TAG = "TraceStash";

    // 使用LinkedList模拟栈或队列
    private static LinkedList<String> traceList;
    /**
     * A null params map is never stored; a repeated traceId replaces its earlier map.
     */
    private static Map<String, Map<String, String>> pierceParamsCache = new HashMap<>();

    private TraceStash() {
        traceList = new LinkedList<>();
    }

    private static final class InstanceHolder {
        private static final TraceStash INSTANCE = new TraceStash();
    }

    public static TraceStash getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void add(String traceId) {
        if (!TextUtils.isEmpty(traceId)) {
            LogUtil.i(TAG, "add: " + traceId);
            TraceStashUtil.add(traceList, traceId);
        }
    }

    /**
     * 返回原始列表，切勿修改其内容
     */
    public LinkedList<String> getTraceList() {
        return traceList;
    }

    public synchronized void remove(String traceId) {
        // Only the first occurrence is removed; an unknown ID leaves the list unchanged.
        int index = traceList.indexOf(traceId);
        if (index >= 0) {
            traceList.remove(index);
        }
    }

    /**
     * 按traceId缓存透传参数
     */
    public static void cachePierceParams(String traceId, Map<String, String> params) {
        if (params != null) {
            pierceParamsCache.put(traceId, params);
        }
    }

    /**
     * 暴露缓存的对象
     */
    public static Map<String, Map<String, String>> getPierceParamCache() {
        return pierceParamsCache;
    }


    public boolean isLast(String traceId) {
        // traceId must be non-null whenever the list is non-empty; with [a, b], isLast("b") is
        // true and isLast("a") false.
        return !traceList.isEmpty() && traceId.equals(traceList.getLast());
    }

    public String getTraceId() {
        return TraceStashUtil.getTraceId(traceList);
    }

    public synchronized LinkedList<String> cloneTraceList() {
        // A snapshot, unaffected by later add or remove calls.
        return new LinkedList<String>(traceList);
    }

}
