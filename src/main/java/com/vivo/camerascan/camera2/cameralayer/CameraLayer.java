/*
 * Abstract contract for a camera backend: preview setup and control, focus, flash, zoom, size
 * queries, recording and state checks. Subclasses supply all behaviour.
 */
package com.vivo.camerascan.camera2.cameralayer;

import android.graphics.SurfaceTexture;
import android.util.Size;

import com.vivo.camerascan.camera2.focus.AutoFocusManager;

public abstract class CameraLayer {
    public abstract int getPreviewHeight();

    public abstract void setCallback(AutoFocusManager autoFocusManager);

    /**
     * Declared to throw any checked exception, so callers must handle failures when attaching the
     * preview surface.
     */
    public abstract void setPreviewTexture(SurfaceTexture surfaceTexture) throws Exception;

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void setFocus(boolean focus);

    public abstract void setFlash(boolean flash);

    public abstract void setZoom(float zoom);

    public abstract void release();

    public abstract Size getPictureSize();

    public abstract Size getVideoSize();

    public abstract Size getPreviewSize();

    public abstract int getPreviewWidth();

    public abstract void startRecording();

    public abstract boolean isOpened();

    public abstract boolean isPreviewRunning();

    public abstract int getPreviewFormat();


}
