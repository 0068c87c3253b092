// Stand-in for the agent app's task-manager AIDL callback: the agent's service answers a task through
// it. Only in-process use is served (the agent app that would call it across processes is not here).
package com.vivo.ai.gptagent.taskmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskManagerCallback extends IInterface {
    void onReceive(TaskResponse taskResponse) throws RemoteException;

    abstract class Stub extends Binder implements ITaskManagerCallback {
        private static final String DESCRIPTOR = "com.vivo.ai.gptagent.taskmanager.aidl.ITaskManagerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
