/*
 * Fetches device identifiers through MdidSdkHelper: init starts the SDK with a callback, and each
 * getter first blocks in checkIsReady until the callback delivers an IdSupplier or init decides no
 * callback will come. The init thread, the SDK callback and getter threads share the supplier, a
 * one-shot latch and the ready flag. When no supplier has arrived, including after a timed-out
 * wait, string getters return "" and isSupported returns false.
 */
package com.vivo.analytics.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.util.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 基于 MdidSdk 的标识符实现
 */
public final class ExIdentifierImpl implements IdentifierProvider {

    private static final String TAG = "ExIdentifier";

    // share by different threads
    private IdSupplier supplier;
    /**
     * Count of one, so it is released exactly once, either by the callback or by init when no
     * callback will come; after that every await returns at once.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Upper bound in seconds for each getter's wait while not ready; zero or negative makes await
     * return immediately.
     */
    private int timeoutSeconds;
    /**
     * Volatile so getter threads see the flag set by the init or callback thread and can skip the
     * latch entirely.
     */
    private volatile boolean ready;

    public ExIdentifierImpl(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public final void init(Context context) {
        // Stays -1 if InitSdk throws, which lands in the no-callback branch below.
        int code = -1;
        try {
            LogUtil.i(TAG, "init mas sdk");

            code = MdidSdkHelper.InitSdk(context, true, new IdentifierCallbackImpl());
        } catch (Throwable t) {
            LogUtil.i(TAG, t.toString());
        }

        LogUtil.i(TAG, "init mas code: " + code);

        // 初始化失败或发生异常时不会有回调，直接结束等待
        if (!((code == 0) || (code == 1008614))) {
            // Any other code, e.g. -1 after an exception, means waiters would otherwise sit out
            // the full timeout, so they are released here.
            ready = true;
            readyLatch.countDown();
            return;
        }

        // 初始化成功，等待回调中获取标识符
    }

    @Override
    public final String getOAID() {
        checkIsReady();
        // A null supplier means the callback never came (failed init or timeout), so an empty
        // string stands in.
        return supplier != null ? supplier.getOAID() : "";
    }

    @Override
    public final String getVAID() {
        checkIsReady();
        return supplier != null ? supplier.getVAID() : "";
    }

    @Override
    public final String getAAID() {
        checkIsReady();
        return supplier != null ? supplier.getAAID() : "";
    }

    @Override
    public final String getUDID() {
        checkIsReady();
        return supplier != null ? supplier.getUDID() : "";
    }

    @Override
    public final boolean isSupported() {
        checkIsReady();
        return supplier != null && supplier.isSupported();
    }

    private void checkIsReady() {
        if (!ready) {
            // 最多等待 timeoutSeconds 秒，直到回调返回或初始化失败
            LogUtil.i(TAG, "checkIsReady");

            try {
                // The boolean result is ignored: after a timeout, or an InterruptedException, the
                // getter carries on with whatever supplier holds, possibly null.
                readyLatch.await(timeoutSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @NoPorGuard
    class IdentifierCallbackImpl implements IIdentifierListener {
        @Override
        public void OnSupport(boolean supported, IdSupplier idSupplier) {
            // The supplier is stored before countDown, so a getter woken by await sees it.
            ExIdentifierImpl.this.supplier = idSupplier;
            readyLatch.countDown();
            ready = true;
        }
    }


}
