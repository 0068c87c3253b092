/*
 * Reads the advertising ID and its tracking-limited flag from the Play services advertising ID
 * service. fetchGaid binds to the service, then GaidServiceConnection hands the binder from the
 * main-thread connection callback to the waiting caller through a one-slot queue.
 * AdvertisingIdProxy sends two raw binder transactions on that binder, and the answers become a
 * GaidInfo. Every failure, including a call on the main thread, yields null.
 */
package com.vivo.analytics.core.params.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.analytics.core.log.AnalyticsLog;

import java.util.concurrent.LinkedBlockingQueue;

class GaidUtils {
    private static final String TAG = "GAIDUtils";

    /**
     * Returns null on the main thread, when the Play Store package is missing, when binding fails
     * or when a binder call throws.
     */
    public static GaidInfo fetchGaid(Context context) {
        if (AnalyticsLog.DEBUG) {
            AnalyticsLog.info(TAG, "getGaid");
        }
        GaidInfo gaidInfo = null;
        // Connection callbacks are delivered on the main thread, so blocking it in takeBinder
        // would wait forever.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.info(TAG, "getGaid:  Cannot call in the main thread, You must call in the other thread");
            }
        } else {
            try {
                // Throws if the package is not installed, and the outer catch turns that into a
                // null result.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                intent.setPackage("com.google.android.gms");
                GaidServiceConnection connection = new GaidServiceConnection();
                try {
                    if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        // Blocks with no timeout until onServiceConnected puts the binder in the
                        // queue.
                        AdvertisingIdProxy service = new AdvertisingIdProxy(connection.takeBinder());
                        String advertisingId = service.fetchAdvertisingId();
                        // A null or empty ID becomes an empty string, and the limited-tracking
                        // query always sends true as its argument.
                        gaidInfo = new GaidInfo(TextUtils.isEmpty(advertisingId) ? "" : advertisingId, service.fetchAdTrackingLimited(true));
                    }
                } catch (Exception e) {
                    if (AnalyticsLog.DEBUG) {
                        AnalyticsLog.info(TAG, e.toString());
                    }
                } finally {
                    // Runs whether or not the bind succeeded, and an exception here reaches the
                    // outer catch.
                    context.unbindService(connection);
                }
            } catch (Exception e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(TAG, e.toString());
                }
            }
        }
        return gaidInfo;
    }

    public static class GaidInfo {
        String advertisingId;
        boolean adTrackingLimited;

        public GaidInfo(String advertisingId, boolean adTrackingLimited) {
            this.advertisingId = advertisingId;
            this.adTrackingLimited = adTrackingLimited;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }

        public Boolean getAdTrackingLimited() {
            return this.adTrackingLimited;
        }
    }

    /**
     * Client for the service that writes the interface token and transaction codes by hand.
     */
    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder binder;

        AdvertisingIdProxy(IBinder pBinder) {
            this.binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Sends transaction 1 with only the token. readException rethrows an exception reported by
         * the service, and both parcels are recycled on every path.
         */
        public String fetchAdvertisingId() throws RemoteException {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.info(GaidUtils.TAG, "getId");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends transaction 2 with the flag as an int, 1 or 0. Any non-zero int in the reply means
         * tracking is limited.
         */
        public boolean fetchAdTrackingLimited(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(flag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                boolean isLimited = reply.readInt() != 0;
                return isLimited;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    private static final class GaidServiceConnection implements ServiceConnection {
        private final LinkedBlockingQueue<IBinder> binderQueue;
        boolean bound;

        private GaidServiceConnection() {
            // Holds one binder, so a second put would block until the first is taken.
            this.binderQueue = new LinkedBlockingQueue<>(1);
            this.bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.info(GaidUtils.TAG, "onServiceConnected: ");
            }
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(GaidUtils.TAG, "onServiceConnected: " + e.toString());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Single use: the first call blocks until a binder arrives, and a later call throws
         * IllegalStateException.
         */
        IBinder takeBinder() throws InterruptedException {
            if (!this.bound) {
                this.bound = true;
                return this.binderQueue.take();
            }
            throw new IllegalStateException();
        }
    }
}
