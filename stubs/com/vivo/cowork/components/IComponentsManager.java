package com.vivo.cowork.components;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the distributed-device service's remote components: starts or stops an activity on another device and sends it data; registered callbacks hear what comes back. Its Stub is a local binder: asInterface
 * hands back the object behind a binder of this process (the service app is not on this device,
 * so there is no cross-process proxy).
 */
public interface IComponentsManager extends IInterface {
    int registerRemoteCallback(int businessId, IVComponentsCallback callback) throws RemoteException;

    int unRegisterRemoteCallback(int businessId, IVComponentsCallback callback) throws RemoteException;

    void sendRemoteData(String deviceId, int opt, Bundle bundle) throws RemoteException;

    int startRemoteActivity(String deviceId, ComponentsInfo componentsInfo, Bundle bundle) throws RemoteException;

    void stopRemoteActivity(String deviceId, int opt, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IComponentsManager {
        private static final String DESCRIPTOR = "com.vivo.cowork.components.IComponentsManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IComponentsManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IComponentsManager ? (IComponentsManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
