/*
 * Defines the camera service contract that callers drive: setup, display binding, preview start
 * and stop, torch, zoom and keyed parameter queries. The lifecycle hooks, surface check, preview
 * callback and bitmap retrieval have defaults that do nothing or return false or null, so a
 * subclass overrides only what it supports.
 */
package com.vivo.camerascan.camera2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.vivo.camerascan.camera2.cameralayer.CameraHandler;
import com.vivo.camerascan.camera2.cameralayer.CameraLayer;
import com.vivo.camerascan.camera2.focus.AutoFocusManager;

public abstract class CcasService {

    /**
     * Never assigned in this class, so getCameraHandler returns null until a subclass sets it.
     */
    protected CameraHandler cameraHandler;

    public CameraHandler getCameraHandler(){
        return cameraHandler;
    }

    public void onCreate(){}

    public void onDestroy(){}

    public abstract void setup(Context context, AutoFocusManager controller);

    public abstract CameraLayer createCameraManager(Context context);

    public abstract boolean isPreviewing();

    public boolean isSurfaceAvailable(){return false;}

    public void setPreviewCallback2(){}

    public Bitmap getPreviewBitmap(){return null;}

    public abstract void setDisplay(TextureView textureView);

    public abstract void stopPreview();

    public abstract void setTorch(boolean enable);

    public abstract void setZoom(float zoom);

    /**
     * The recognised keys and the values returned for them are defined by the implementation.
     */
    public abstract Object getParameter(String name);

    public abstract void onSurfaceAvailable();

    public abstract void enableShutterSound(boolean enable);
}
