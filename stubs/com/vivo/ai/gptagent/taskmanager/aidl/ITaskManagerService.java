// Stand-in for the agent app's task-manager AIDL service: what its bound binder offers (send a task,
// send one with its own callback, register and unregister a request's observer). Only a binder of this
// process answers as the service; the agent app is not here to bind to.
package com.vivo.ai.gptagent.taskmanager.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskManagerService extends IInterface {
    void send(TaskRequest taskRequest) throws RemoteException;

    void sendRequest(TaskRequest taskRequest, ITaskManagerCallback callback) throws RemoteException;

    void registerObserver(TaskRequest taskRequest, ITaskManagerCallback callback) throws RemoteException;

    void unregisterObserver(TaskRequest taskRequest) throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.vivo.ai.gptagent.taskmanager.aidl.ITaskManagerService";

        public static ITaskManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITaskManagerService ? (ITaskManagerService) local : null;
        }
    }
}
