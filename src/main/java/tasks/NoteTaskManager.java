package tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.notes.common.NoteTransferService;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.xspace.processor.ProcessorProducer;

import java.util.concurrent.Future;
import java.util.concurrent.CopyOnWriteArrayList;

import appstate.AppStateUtils;
import processors.NoteProcessor;
import processors.TransferResultListener;

/**
 * Moving notes between the main space and the private space (a second user of the device).
 * <p>
 * Sending side (in the private space): bindService connects to the main space's note transfer
 * service and reports to a {@link BindCallback}; the manager is busy until onTaskEnd. Receiving
 * side (the transfer service): prepare when a sender binds, transfer for each received file (run
 * by the processor of its type on a worker thread), cancelAllTasks, release when it goes.
 * While busy, no cloud sync starts.
 */
public class NoteTaskManager {
    private static final String TAG = "NoteTaskManager";
    private static final String TRANSFER_SERVICE = "com.android.notes.xspace.service.RemoteNoteService";

    private static volatile NoteTaskManager sInstance;

    private final CopyOnWriteArrayList<Future<?>> runningTasks = new CopyOnWriteArrayList<>();
    private volatile boolean sending;
    private volatile boolean receiving;
    private ServiceConnection connection;
    /** The main space's transfer service while bound (set on connect, cleared at onTaskEnd). */
    private volatile NoteTransferService transferService;

    protected NoteTaskManager() {
    }

    public static NoteTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (NoteTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new NoteTaskManager();
                }
            }
        }
        return sInstance;
    }

    private static Context context() {
        return ApplicationUtils.getApplication();
    }

    /** True while notes are being sent or received. */
    public boolean isBusy() {
        return sending || receiving;
    }

    /** This app runs in the private space (a user other than the device's main user). */
    public boolean isInPrivacyMode() {
        return !UserHandle.SYSTEM.equals(Process.myUserHandle());
    }

    public boolean isXSpace() {
        return isInPrivacyMode();
    }

    /**
     * Whether the app runs restricted: in basic mode (the user agreed only to the offline service
     * on first run) cloud sync, picking pictures and the documents' toggles are off.
     */
    public boolean isRestricted() {
        return AppStateUtils.isBasicMode();
    }

    public boolean isLimitedMode() {
        return AppStateUtils.isBasicMode();
    }

    /** The window is wide (600dp or more). */
    public boolean isWideLayout() {
        Context context = context();
        return context != null && context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /** The device has a second space to move notes to. */
    public boolean isSupportSharing() {
        Context context = context();
        if (context == null) {
            return false;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager != null && userManager.getUserProfiles().size() > 1;
    }

    /** Connects to the main space's transfer service; the manager is busy from now on. */
    public synchronized void bindService(final BindCallback callback) {
        Context context = context();
        sending = true;
        if (context == null) {
            failBind(callback);
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils2.d(TAG, "transfer service connected");
                transferService = NoteTransferService.Stub.asInterface(service);
                if (callback != null) {
                    callback.onBound();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils2.d(TAG, "transfer service disconnected");
            }
        };
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), TRANSFER_SERVICE));
        boolean bound;
        try {
            bound = context.bindServiceAsUser(intent, connection, Context.BIND_AUTO_CREATE, UserHandle.SYSTEM);
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "bind transfer service failed: " + e);
            bound = false;
        }
        if (!bound) {
            connection = null;
            failBind(callback);
        }
    }

    private void failBind(BindCallback callback) {
        sending = false;
        if (callback != null) {
            callback.onBindFailed();
        }
    }

    /** The sending run is over (done, cancelled or failed): disconnects. */
    public synchronized void onTaskEnd() {
        Context context = context();
        if (connection != null && context != null) {
            try {
                context.unbindService(connection);
            } catch (RuntimeException e) {
                LogUtils2.w(TAG, "unbind failed: " + e);
            }
        }
        connection = null;
        transferService = null;
        sending = false;
    }

    /** The bound transfer service the move-out tasks send through, or null when not bound. */
    public NoteTransferService getTransferService() {
        return transferService;
    }

    /** A sender has bound: files may arrive. */
    public void prepare() {
        receiving = true;
    }

    /** The transfer service goes: what is still running is cancelled. */
    public void release() {
        cancelAllTasks();
        receiving = false;
    }

    /**
     * Stores one received note file (type 0 text, 1 image, else other) through its processor on
     * a worker thread; the listener hears the result.
     */
    public void transfer(final String key, final String path, final String extra, final int type, final int version,
            final TransferResultListener listener) {
        final NoteProcessor processor = ProcessorProducer.createProcessor(type);
        final Future<?>[] self = new Future<?>[1];
        final boolean[] finished = new boolean[1];
        Future<?> future = ThreadUtils.getExecutor().submit(() -> {
            try {
                processor.process(key, path, extra, version, listener);
            } catch (RuntimeException e) {
                LogUtils2.e(TAG, "transfer failed: " + e);
                if (listener != null) {
                    listener.onFail(10007, String.valueOf(e.getMessage()), extra);
                }
            } finally {
                synchronized (self) {
                    finished[0] = true;
                    if (self[0] != null) {
                        runningTasks.remove(self[0]);
                    }
                }
            }
        });
        synchronized (self) {
            self[0] = future;
            if (!finished[0]) {
                runningTasks.add(future);
            }
        }
    }

    public void cancelAllTasks() {
        for (Future<?> future : runningTasks) {
            future.cancel(true);
        }
        runningTasks.clear();
    }

    /** Told whether the connection to the transfer service came up. */
    public interface BindCallback {
        void onBound();

        void onBindFailed();
    }
}
