package com.vivo.ai.gptlinksdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The handle a GPT link call returns: the caller cancels the request through it, or informs the
 * callee (for example of a granted permission).
 */
public interface IGptLinkRequest extends IInterface {

  /** Default implementation for IGptLinkRequest. */
  public static class Default implements IGptLinkRequest {

    /**
     * Both calls do nothing, and asBinder gives null, so a Default has no binder to pass to
     * another process.
     */
    @Override
    public void cancel(String requestId) {
    }

    @Override
    public void inform(boolean skipCopilot, Bundle bundle) {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Local-side IPC implementation stub class.
   */
  public abstract static class Stub extends Binder implements IGptLinkRequest {

    /**
     * Both sides must number the calls alike; onTransact checks the interface token for every code
     * from cancel's up.
     */
    static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_inform = (IBinder.FIRST_CALL_TRANSACTION + 1);

    private static class Proxy implements IGptLinkRequest {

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
      public void cancel(String requestId) throws RemoteException {
        // The token written first is what enforceInterface checks on the other side.
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(requestId);
          // A null reply with FLAG_ONEWAY makes transact return as soon as the call is queued,
          // without waiting for the callee.
          mRemote.transact(Stub.TRANSACTION_cancel, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          // Recycling in finally gives the Parcel back even when transact throws.
          _data.recycle();
        }
      }

      @Override
      public void inform(boolean skipCopilot, Bundle bundle) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The boolean goes as 1 or 0; the stub reads any nonzero int as true.
          _data.writeInt(((skipCopilot) ? (1) : (0)));
          // A presence int precedes the Bundle so null survives the trip: 0 means nothing follows,
          // and the stub then passes null.
          if (bundle != null) {
            _data.writeInt(1);
            bundle.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_inform, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Attaching makes queryLocalInterface in asInterface find this object when caller and callee
      // share a process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.vivo.ai.gptlinksdk.IGptLinkRequest interface, generating
     * a proxy if needed.
     */
    public static IGptLinkRequest asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process the stub itself comes back and calls are plain Java calls; otherwise a
      // Proxy wraps the binder.
      if (((iin != null) && (iin instanceof IGptLinkRequest))) {
        return ((IGptLinkRequest) iin);
      }
      return new IGptLinkRequest.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      if ((code >= TRANSACTION_cancel) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
        // A token that does not match DESCRIPTOR makes enforceInterface throw SecurityException
        // before any argument is read.
        data.enforceInterface(DESCRIPTOR);
      }
      // The binder's descriptor query is answered directly.
      if ((code == INTERFACE_TRANSACTION)) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code) {
        case TRANSACTION_cancel:
          cancel(data.readString());
          break;
        case TRANSACTION_inform:
          boolean skipCopilot = (0 != data.readInt());
          // Reads mirror Proxy.inform: the flag int, then the presence int, then the Bundle only
          // if present.
          Bundle bundle = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
          inform(skipCopilot, bundle);
          break;
        default:
          // Codes this interface does not know go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
      }
      return true;
    }
  }

  public static final String DESCRIPTOR = "com.vivo.ai.gptlinksdk.IGptLinkRequest";

  void cancel(String requestId) throws RemoteException;

  void inform(boolean skipCopilot, Bundle bundle) throws RemoteException;
}
