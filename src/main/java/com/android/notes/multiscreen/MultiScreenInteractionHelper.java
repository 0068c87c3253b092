/*
 * Binds to two services in the com.vivo.easyshare package: one that exports a note file to a
 * computer, and one that reports whether the drag-and-copy guide is enabled. For an export, the
 * connected service receives the path and a new instance of this class as its callback. That
 * instance gets onStateChanged on a binder thread and passes the result through a main-looper
 * Handler to the ExportCallback. unbindExportService and onPause release the two bindings, and
 * isSupportExportNote reads a flag from the other package's meta-data.
 */
package com.android.notes.multiscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.android.notes.NotesApplication;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.Logger;
import com.vivo.dragcopy.DragCopyGuideService;
import com.vivo.multiscreen.DownloadCallback.DownloadCallbackStub;
import com.vivo.multiscreen.ExportNoteService;

/**
 * Extends the download callback stub so that an instance can be handed to the export service as a
 * binder callback.
 */
public class MultiScreenInteractionHelper extends DownloadCallbackStub {
    private Activity activity;
    private ExportNoteService exportService;
    private DragCopyGuideService dragNotesService;
    private ServiceConnection exportConnection;
    private ServiceConnection dragNotesConnection;

    /**
     * May be null, in which case export results are dropped.
     */
    private ExportCallback callback;

    public MultiScreenInteractionHelper(final Activity activity, ExportCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Wraps the result as message 0 holding a boxed Boolean, so handleMessage can unbox it on the
     * main thread.
     */
    @Override
    public void onStateChanged(boolean completed) throws RemoteException {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = Boolean.valueOf(completed);
        resultHandler.sendMessage(msg);
    }

    // Delivers the export result to the callback on the main thread.
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0 && callback != null) {
                callback.onExportResult((Boolean) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The connection captures the path. On a first bind, the file is exported when the service
     * connects, not by the time this method returns.
     */
    public void exportNote(String path) {
        // exportService is set only in onServiceConnected, so until the first connection arrives
        // each call releases any pending connection, builds a new one and binds again; later calls
        // reuse the bound service.
        if (exportService == null) {
            unbindExportService();
            exportConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        exportService = ExportNoteService.ExportNoteStub.asInterface(service);
                        exportService.exportNote(path);
                        // A fresh instance is registered rather than this one. It shares the same
                        // activity and callback, so results still reach the same ExportCallback.
                        exportService.registerCallback(new MultiScreenInteractionHelper(activity, callback));
                        Logger.d("MultiScreenInteractionHelper", "bindExportNoteService: wordFilePath = " + path);
                    } catch (Exception e) {
                        Logger.e("MultiScreenInteractionHelper", "bindExportNoteService: Exception ", e);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the field makes the next exportNote bind again. The connection is
                    // unbound here because a disconnected bound service otherwise stays bound and
                    // the system tries to reconnect it.
                    exportService = null;
                    try {
                        activity.unbindService(exportConnection);
                        Logger.d("MultiScreenInteractionHelper", "unbindService");
                    } catch (Exception e) {
                        Logger.e("MultiScreenInteractionHelper", "onServiceDisconnected: Exception ", e);
                    }
                }
            };
            Intent intent = new Intent();
            intent.setPackage("com.vivo.easyshare");
            intent.setAction("com.vivo.easyshare.action.EXPORT_NOTE_TO_PC");
            activity.bindService(intent, exportConnection, Context.BIND_AUTO_CREATE);
        } else {
            try {
                exportService.exportNote(path);
            } catch (Exception e) {
                Logger.e("MultiScreenInteractionHelper", "onServiceDisconnected: Exception ", e);
            }
        }
    }

    /**
     * Binds on the first call and checks the guide each time the service is reachable. When the
     * guide is enabled, saveShowNotesDescribe is called with false.
     */
    public void showDragTip() {
        if (dragNotesService == null) {
            dragNotesConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        dragNotesService = DragCopyGuideService.DragCopyGuideStub.asInterface(service);
                        if (dragNotesService.isGuideEnabled()) {
                            NotesUtils.saveShowNotesDescribe(
                                    NotesApplication.getInstance().getApplicationContext(), false);
                        }
                        Logger.d("MultiScreenInteractionHelper", "bindShowDragNotesService");
                    } catch (Exception e) {
                        Logger.e("MultiScreenInteractionHelper", "bindShowDragNotesService: Exception ", e);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Cleared so that the next showDragTip binds with a new connection.
                    dragNotesService = null;
                    try {
                        activity.unbindService(dragNotesConnection);
                        Logger.d("MultiScreenInteractionHelper", "unbindService");
                    } catch (Exception e) {
                        Logger.e("MultiScreenInteractionHelper", "onServiceDisconnected: Exception ", e);
                    }
                }
            };

            Intent intent = new Intent();
            intent.setPackage("com.vivo.easyshare");
            intent.setAction("com.vivo.easyshare.action.DRAG_AND_COPY_TIP");
            activity.bindService(intent, dragNotesConnection, Context.BIND_AUTO_CREATE);
        } else {
            try {
                if (dragNotesService.isGuideEnabled()) {
                    NotesUtils.saveShowNotesDescribe(
                            NotesApplication.getInstance().getApplicationContext(), false);
                }
            } catch (Exception e) {
                Logger.e("MultiScreenInteractionHelper", "onServiceDisconnected: Exception ", e);
            }
        }
    }

    public void unbindExportService() {
        Logger.d("MultiScreenInteractionHelper", "MultiScreenInteractionHelper unbindDragService");
        // Unbinding whenever a bind was requested. unbindService throws IllegalArgumentException
        // for a connection that is not bound, and the catch absorbs it.
        if (exportConnection != null) {
            try {
                activity.unbindService(exportConnection);
            } catch (Exception e) {
                Logger.e("MultiScreenInteractionHelper", "unbindDragService Exception!!!", e);
            }
            exportConnection = null;
            exportService = null;
        }
    }

    /**
     * Releases only the drag-tip binding; the export binding stays until unbindExportService.
     * Unbinding is skipped while the service has not yet connected, and the connection field
     * itself is left set.
     */
    public void onPause() {
        Logger.d("MultiScreenInteractionHelper", "MultiScreenInteractionHelper unbindDragNotesService");
        if (dragNotesConnection != null && dragNotesService != null) {
            try {
                activity.unbindService(dragNotesConnection);
            } catch (Exception e) {
                Logger.e("MultiScreenInteractionHelper", "unbindDragNotesService Exception!!!", e);
            }
            dragNotesService = null;
        }
    }

    public static boolean isSupportExportNote() {
        boolean isSupport = false;
        try {
            Object value = StaticUtils.getAppMetaData(NotesApplication.getInstance().getApplicationContext(),
                    "com.vivo.easyshare", null, "is_support_export_note_service", 2);
            // A missing key gives null and so false. A value that is not a Boolean throws
            // ClassCastException, which the catch also turns into false.
            isSupport = value == null ? false : (boolean) value;
        } catch (Exception e) {
            Logger.e("MultiScreenInteractionHelper", "isSupportExportToComputer: Exception!!!", e);
        }

        Logger.d("MultiScreenInteractionHelper", "isSupportExportToComputer isSupport:" + isSupport);

        return isSupport;
    }

    /**
     * Called on the main thread with the value that was passed to onStateChanged.
     */
    public interface ExportCallback {
        void onExportResult(boolean isSuccess);
    }
}
