package com.evmerel.cloud.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor cloud app's open-sync service interface (AIDL). An ordinary phone has
 * no such service, so binding to it fails and the app keeps its sync switch off; asInterface
 * hands back only an implementation living in this process.
 */
public interface IBBKCloudOpenSyncInterface extends IInterface {

    void openNetWorkSync(int type) throws RemoteException;

    int getNetWorkSyncType() throws RemoteException;

    boolean openSingleSync(int sourceId, boolean open, boolean syncNow) throws RemoteException;

    void startSyncByManual(int sourceId, ISyncCallback callback) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IBBKCloudOpenSyncInterface {
        private static final String DESCRIPTOR = "com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBBKCloudOpenSyncInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBBKCloudOpenSyncInterface ? (IBBKCloudOpenSyncInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
