/*
 * Defines the binder callback that delivers a request's results. A Proxy sends its calls to
 * another process, and a Stub turns incoming transactions back into method calls. Both calls are
 * one-way: the proxy passes no reply parcel and sets FLAG_ONEWAY, so the caller is not blocked and
 * gets nothing back. Proxy and Stub must agree on the transaction codes and on the field order in
 * each parcel. A nullable Bundle travels as an int flag followed by its payload.
 */
package com.vivo.ai.gptlinksdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGptLinkCallback extends IInterface {

  /** Default implementation for IGptLinkCallback. */
  public static class Default implements IGptLinkCallback {

    @Override
    public void onResult(IGptLinkRequest req, boolean isComplete, Bundle data) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Local-side IPC implementation stub class.
   */
  public abstract static class Stub extends Binder implements IGptLinkCallback {

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; a change must be matched in the other
     * process, or calls land on the wrong method.
     */
    static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_destroy = (IBinder.FIRST_CALL_TRANSACTION + 1);

    private static class Proxy implements IGptLinkCallback {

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
      public void onResult(IGptLinkRequest req, boolean isComplete, Bundle data) {
        try {
          Parcel _data = Parcel.obtain();
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongInterface(req);
            _data.writeInt(((isComplete) ? (1) : (0)));
            // Writes 1 then the bundle, or just 0 for null; onTransact reads it back after req and
            // isComplete.
            _Parcel.writeTypedObject(_data, data, 0);
            mRemote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
          } finally {
            _data.recycle();
          }
        } catch (Throwable t) {
          // Any Throwable, including a RemoteException from transact, leaves unwrapped, because
          // this interface method declares no checked exception.
          throw sneakyThrow(t);
        }
      }

      // Rethrows the checked RemoteException without declaring it.
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is and no value is
        // ever returned.
        throw (T) thrown;
      }

      @Override
      public void destroy() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_destroy, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.vivo.ai.gptlinksdk.IGptLinkCallback interface, generating a
     * proxy if needed.
     */
    public static IGptLinkCallback asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // Inside the same process the binder is the Stub itself and is returned directly, so calls
      // skip parceling; otherwise a Proxy is made.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IGptLinkCallback))) {
        return ((IGptLinkCallback) iin);
      }
      return new IGptLinkCallback.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Only application-range codes must carry the descriptor token; INTERFACE_TRANSACTION, below
      // that range, skips the check.
      if ((code >= TRANSACTION_onResult) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
        data.enforceInterface(DESCRIPTOR);
      }
      if ((code == INTERFACE_TRANSACTION)) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code) {
        case TRANSACTION_onResult:
          // Arguments are read in the order the Proxy wrote them: request binder, isComplete as a
          // nonzero int, then the flagged bundle.
          onResult(IGptLinkRequest.Stub.asInterface(data.readStrongBinder()),
              (0 != data.readInt()),
              _Parcel.readTypedObject(data, Bundle.CREATOR));
          break;
        case TRANSACTION_destroy:
          destroy();
          break;
        default:
          return super.onTransact(code, data, reply, flags);
      }
      return true;
    }
  }

  public static final String DESCRIPTOR = "com.vivo.ai.gptlinksdk.IGptLinkCallback";

  void onResult(IGptLinkRequest req, boolean isComplete, Bundle data);

  void destroy() throws RemoteException;

  /**
   * @hide
   */
  public static class _Parcel {

    private static <T> T readTypedObject(
        Parcel parcel,
        android.os.Parcelable.Creator<T> c) {
      // A 0 flag means the writer had null, so no payload follows.
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      } else {
        return null;
      }
    }

    private static <T extends android.os.Parcelable> void writeTypedObject(
        Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
