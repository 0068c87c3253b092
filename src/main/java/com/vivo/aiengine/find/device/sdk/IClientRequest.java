package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of the AI engine's client-request channel, handed over in the "k_client_request" entry
 * of a server request. The app keeps it to address the engine later.
 */
public interface IClientRequest extends IInterface {

    abstract class Stub extends Binder implements IClientRequest {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IClientRequest";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClientRequest asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IClientRequest) {
                return (IClientRequest) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IClientRequest {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
