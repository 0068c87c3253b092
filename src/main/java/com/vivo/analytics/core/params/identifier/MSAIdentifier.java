/*
 * Wraps the MdidSdkHelper identifier service behind DeviceIdentifier. The outer class gates every
 * call on a minimum Android API level checked in init and delegates to MsaIdentifierImpl.
 * MsaIdentifierImpl's init starts the service and returns at once, while identifiers arrive later
 * through a callback. A CountDownLatch joins the two: getters block up to timeoutSeconds on first
 * use until the callback, or a failed start, releases it. GUID is not provided and always reads as
 * empty.
 */
package com.vivo.analytics.core.params.identifier;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.core.log.AnalyticsLog;
import com.vivo.analytics.core.params.IdentifierListenerAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@NoPorGuard
class MSAIdentifier implements DeviceIdentifier {
    /**
     * Public and mutable, so the required API level can be changed before init. Defaults to API
     * 23.
     */
    public static int sMinSdkVersion = 23;
    private static final String TAG = "MSAIdentifier";
    private final DeviceIdentifier impl;
    /**
     * False until init runs, so every getter returns empty before init.
     */
    private boolean supported;

    MSAIdentifier(int timeoutSeconds) {
        this.impl = new MsaIdentifierImpl(timeoutSeconds);
    }

    @Override
    public boolean init(Context context) {
        // Below the minimum API level, init stops here and no service start is tried.
        this.supported = (Build.VERSION.SDK_INT >= sMinSdkVersion);
        if (!this.supported) {
            return false;
        }
        try {
            // A failure here is only logged, and the service start below is still attempted.
            JLibrary.InitEntry(context);
        } catch (Throwable e) {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.error(TAG, "com.bun.miitmdid.core.JLibrary.InitEntry", e);
            }
        }
        return this.impl.init(context);
    }

    @Override
    public boolean isSupported() {
        return this.supported && this.impl.isSupported();
    }

    @Override
    public String getOAID() {
        return this.supported ? this.impl.getOAID() : "";
    }

    @Override
    public String getVAID() {
        return this.supported ? this.impl.getVAID() : "";
    }

    @Override
    public String getAAID() {
        return this.supported ? this.impl.getAAID() : "";
    }

    @Override
    public String getUDID() {
        return this.supported ? this.impl.getUDID() : "";
    }

    @Override
    public String getGUID() {
        return this.supported ? this.impl.getGUID() : "";
    }

    static class MsaIdentifierImpl implements DeviceIdentifier {
        private boolean initialized;
        /**
         * Released by the callback, or by init when the start code rules out a callback.
         */
        private final CountDownLatch readyLatch = new CountDownLatch(1);
        private IdSupplier supplier;
        private final int timeoutSeconds;

        MsaIdentifierImpl(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        @Override
        public boolean init(Context context) {
            int code;
            try {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(MSAIdentifier.TAG, "init mas sdk");
                }
                // The callback stores the supplier before releasing the latch, so a thread
                // returning from await sees it.
                code = MdidSdkHelper.InitSdk(context, true, new IdentifierListenerAdapter(new IdSupplierCallback() {
                    @Override
                    public void onIdsAvailable(boolean supported, IdSupplier supplier) {
                        if (AnalyticsLog.DEBUG) {
                            AnalyticsLog.debug(MSAIdentifier.TAG, "msa callback: " + supported);
                        }
                        MsaIdentifierImpl.this.supplier = supplier;
                        MsaIdentifierImpl.this.readyLatch.countDown();
                        MsaIdentifierImpl.this.initialized = true;
                    }
                }));
            } catch (Throwable e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(MSAIdentifier.TAG, e.toString());
                }
                code = -1;
            }
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.info(MSAIdentifier.TAG, "init mas code: " + code);
            }
            // These two codes are taken to mean a callback will follow, so the latch stays closed
            // for it.
            if (code == 0 || code == 1008614) {
                return true;
            }
            // Any other code: no callback is expected, so stop waiting for one
            this.initialized = true;
            this.readyLatch.countDown();
            return false;
        }

        @Override
        public boolean isSupported() {
            // If the wait times out, initialized stays false. The next call then waits again, up
            // to timeoutSeconds each time, until the callback arrives.
            if (!this.initialized) {
                awaitReady();
            }
            // A missing supplier, after a failed start or a timeout, reads as unsupported.
            return this.supplier != null && this.supplier.isSupported();
        }

        @Override
        public String getOAID() {
            if (!this.initialized) {
                awaitReady();
            }
            return this.supplier != null ? this.supplier.getOAID() : "";
        }

        @Override
        public String getVAID() {
            if (!this.initialized) {
                awaitReady();
            }
            return this.supplier != null ? this.supplier.getVAID() : "";
        }

        @Override
        public String getAAID() {
            if (!this.initialized) {
                awaitReady();
            }
            return this.supplier != null ? this.supplier.getAAID() : "";
        }

        @Override
        public String getUDID() {
            if (!this.initialized) {
                awaitReady();
            }
            return this.supplier != null ? this.supplier.getUDID() : "";
        }

        @Override
        public String getGUID() {
            // This source has no GUID.
            return "";
        }

        /**
         * Waits up to timeoutSeconds. On timeout or interruption it returns quietly, and callers
         * read a null supplier as empty.
         */
        private void awaitReady() {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.info(MSAIdentifier.TAG, "checkIsReady()");
            }
            try {
                this.readyLatch.await(this.timeoutSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.debug(MSAIdentifier.TAG, "await() timeout!", e);
                }
            }
        }
    }
}
