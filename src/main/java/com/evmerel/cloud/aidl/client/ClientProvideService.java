/*
 * Provides the binder stub the client hands to the remote service so that the service can call
 * back into the client. Each invoke fetches the handler list and passes the request bundle to
 * every handler in turn. ServiceUnBindHandler reacts only to "serviceUnBind", the request that
 * MultiFunctionService's death recipient sends to the stub stored at registration, and calls
 * clearMultiFunctionAidl. ClientServiceConnection sends this stub to the service under
 * "paramsClientCallBack".
 */
package com.evmerel.cloud.aidl.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.evmerel.cloud.aidl.MultiAidlCallBack;
import com.evmerel.cloud.aidl.MultiFunctionAidl;
import com.evmerel.cloud.aidl.MultiFunctionAidlUtil;
import com.evmerel.cloud.aidl.contract.FunctionProvider;
import com.evmerel.cloud.aidl.contract.MethodHandler;

import java.util.List;

import vivo.util.VLog;

public class ClientProvideService extends MultiFunctionAidl.Stub implements FunctionProvider {
    private static final String TAG = "ClientProvideService";
    public ClientProvideService() {
    }

    @Override
    public List<MethodHandler> getHandlers() {
        // Every call registers a fresh ServiceUnBindHandler through addCallback before reading the
        // list, so the handler is in place before the first dispatch.
        MultiFunctionAidlUtil.getInstance().addCallback(new ServiceUnBindHandler());
        return MultiFunctionAidlUtil.getInstance().getCallbacks();
    }

    @Override
    public void invoke(Bundle request, final MultiAidlCallBack callBack) throws RemoteException {
        List<MethodHandler> handlers = getHandlers();
        // With a null or empty list the request is dropped and callBack is never called.
        if (handlers == null || handlers.size() == 0) {
            VLog.d(TAG, "the server does not provide the corresponding method");
            return;
        }

        // Each handler sees every request and filters by methodName itself, so handlers that do
        // not know the name just log and return.
        for (MethodHandler handler : handlers) {
            handler.handle(request, callBack);
        }
    }

    public static class ServiceUnBindHandler implements MethodHandler {
        private static final String SERVICE_UNBIND = "serviceUnBind";
        @Override
        public void handle(Bundle request, MultiAidlCallBack callBack) {
            String methodName = request.getString("methodName");
            VLog.d(TAG, "methodName = " + methodName);
            // The name comes from the "methodName" key that BundleUtil.createRequest writes.
            // Unknown names are only logged.
            switch (methodName) {
                case SERVICE_UNBIND:
                    unBindService(request, callBack);
                    break;
                default:
                    VLog.d(TAG, "The client did not find the corresponding method + methodName = " + methodName);
                    return;
            }
        }


        /**
         * No result is sent through callBack, and the stub MultiFunctionService passes has an
         * empty onResult. The catch keeps a failure from propagating out of the binder call.
         */
        private void unBindService(final Bundle request, final MultiAidlCallBack callBack) {
            try {
                VLog.d(TAG, "serviceUnBind");
                MultiFunctionAidlUtil.getInstance().clearMultiFunctionAidl();
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
