/*
 * Serializes camera lifecycle calls onto the single CameraThread handler and tracks progress in an
 * integer state. The states are 0 initial, 1 set up, 3 previewing and 4 closing. Every public
 * method posts a runnable, so calls run on one thread in the order they were made. setCamera must
 * therefore be posted before any call that touches cameraLayer. Each step checks state first, so
 * repeated or out-of-order calls become no-ops instead of re-running camera work.
 */
package com.vivo.camerascan.camera2.cameralayer;

import android.content.Context;
import android.os.Handler;
import android.view.TextureView;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.camera2.CcasService;
import com.vivo.camerascan.camera2.focus.AutoFocusManager;
import com.vivo.camerascan.utils.CameraThread;

public class CameraHandler {
    private Handler handler;
    /**
     * Only written inside posted runnables, so all transitions happen on the camera thread.
     */
    private volatile int state = 0;
    private CcasService cameraLayer;

    public CameraHandler() {
        this.handler = CameraThread.getInstance().getHandler();
    }

    public void init3(Context context, AutoFocusManager autoFocusManager) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoteLog.debug("CameraHandler", "[init]  In init()" + state);
                // Runs setup only from state 0, so a second init3 call does nothing.
                if (Setup.KEY <= state) return;
                cameraLayer.setup(context, autoFocusManager);
                state = Setup.KEY;
            }
        });
    }

    public void openCamera2() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoteLog.debug("CameraHandler", "[openCamera]  post In openCamera()" + state);
                // Only records the move to previewing; no camera call is made here. A later
                // onSurfaceViewAvailable2 acts on it.
                if (Preview.KEY <= state) return;
                state = Preview.KEY;
            }
        });
    }

    public void onSurfaceViewAvailable2() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoteLog.debug("CameraHandler", "[onSurfaceViewAvailable]  In onSurfaceViewAvailable()" + state);
                // Surface events arriving before openCamera2, or after close, are dropped.
                if (state != Preview.KEY) return;
                cameraLayer.onSurfaceAvailable();
            }
        });
    }

    public void setEnabled(boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraLayer.enableShutterSound(enabled);
            }
        });
    }

    public void setMuted(boolean nmuted) {
    }

    public void closeCamera2() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoteLog.debug("CameraHandler", "[closeCamera]  In closeCamera()" + state);

                // Moves 3 to 4 while stopPreview runs, then settles at 1. A later openCamera2 can
                // therefore reach preview again without another init3.
                if (Closed.KEY <= state) return;
                state = Closed.KEY;

                cameraLayer.stopPreview();

                state = Setup.KEY;
            }
        });
    }

    private static class Setup {
        private static final int KEY = 1;
    }

    private static class Preview {
        private static final int KEY = 3;
    }

    private static class Closed {
        private static final int KEY = 4;
    }

    public void runWhenOpened(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable is silently skipped unless the state is previewing when it reaches
                // the queue.
                if (state == Preview.KEY) runnable.run();
            }
        });
    }

    public void setCamera(final CcasService camera) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraLayer = camera;
            }
        });
    }

    public void setDisplay(final TextureView view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoteLog.debug("CameraHandler", "[setDisplay] current camera state:" + state);
                cameraLayer.setDisplay(view);
            }
        });
    }



}
