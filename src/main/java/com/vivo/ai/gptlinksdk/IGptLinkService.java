/*
 * Defines the binder service that starts a request. call sends an api name, the calling package,
 * an optional Bundle and a callback binder, and returns the request as an IGptLinkRequest. Unlike
 * the callback interface, the call is synchronous: it waits for a reply parcel that carries either
 * an exception or the request binder. Proxy and Stub share one transaction code and must write and
 * read the arguments in the same order.
 */
package com.vivo.ai.gptlinksdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGptLinkService extends IInterface {

  /**
   * Default implementation for IGptLinkService.
   */
  public static class Default implements IGptLinkService {

    @Override
    public IGptLinkRequest call(String api, String callingPkg, Bundle extra,
        IGptLinkCallback callback) {
      return null;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Local-side IPC implementation stub class.
   */
  public abstract static class Stub extends Binder implements IGptLinkService {

    /**
     * The only transaction; its code must match in both processes.
     */
    static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);

    private static class Proxy implements IGptLinkService {

      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public IGptLinkRequest call(String api, String callingPkg, Bundle extra,
          IGptLinkCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IGptLinkRequest _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(api);
          _data.writeString(callingPkg);
          _Parcel.writeTypedObject(_data, extra, 0);
          _data.writeStrongInterface(callback);
          // Flag 0 makes this a blocking call that waits for the service's reply.
          mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
          // Rethrows an exception the service wrote into the reply before any result is read; a
          // reply begun with writeNoException passes.
          _reply.readException();
          // A null binder in the reply yields a null request through asInterface.
          _result = IGptLinkRequest.Stub.asInterface(_reply.readStrongBinder());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.vivo.ai.gptlinksdk.IGptLinkService interface, generating
     * a proxy if needed.
     */
    public static IGptLinkService asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // A same-process caller gets the Stub itself and bypasses parcels.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IGptLinkService))) {
        return ((IGptLinkService) iin);
      }
      return new IGptLinkService.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // The token check applies only to application codes.
      if ((code >= TRANSACTION_call) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
        data.enforceInterface(DESCRIPTOR);
      }
      if ((code == INTERFACE_TRANSACTION)) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code) {
        case TRANSACTION_call:
          // Reads api, callingPkg, the flagged extra and the callback in the order the Proxy wrote
          // them; the callback becomes a Proxy unless it lives in this process.
          IGptLinkRequest _result = call(data.readString(), data.readString(),
              _Parcel.readTypedObject(data, Bundle.CREATOR),
              IGptLinkCallback.Stub.asInterface(data.readStrongBinder()));
          // writeNoException must come before the result, because the Proxy calls readException
          // before readStrongBinder.
          reply.writeNoException();
          reply.writeStrongInterface(_result);
          break;
        default:
          return super.onTransact(code, data, reply, flags);
      }
      return true;
    }
  }

  public static final String DESCRIPTOR = "com.vivo.ai.gptlinksdk.IGptLinkService";

  IGptLinkRequest call(String api, String callingPkg, Bundle extra, IGptLinkCallback callback)
      throws RemoteException;

  /**
   * @hide
   */
  public static class _Parcel {

    private static <T> T readTypedObject(
        Parcel parcel,
        android.os.Parcelable.Creator<T> c) {
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      } else {
        return null;
      }
    }

    private static <T extends android.os.Parcelable> void writeTypedObject(
        Parcel parcel, T value, int parcelableFlags) {
      // Null is sent as a lone 0, so readTypedObject returns null without reading a payload.
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
