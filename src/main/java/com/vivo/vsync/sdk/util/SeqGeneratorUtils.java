package com.vivo.vsync.sdk.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sequence ids of the messages this device sends: the device id as base, so ids are unique
 * across the linked devices, and a running number.
 */
public final class SeqGeneratorUtils {
    private static final SeqGeneratorUtils INSTANCE = new SeqGeneratorUtils();

    private final AtomicLong mCounter = new AtomicLong();
    private volatile String mBaseId = "local";

    private SeqGeneratorUtils() {
    }

    public static SeqGeneratorUtils getInstance() {
        return INSTANCE;
    }

    public void setBaseId(String baseId) {
        mBaseId = baseId;
    }

    public String genSeqId() {
        return mBaseId + "_" + mCounter.incrementAndGet();
    }
}
