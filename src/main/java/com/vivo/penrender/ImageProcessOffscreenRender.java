/*
 * Java front end for a native image-processing engine: createEngine obtains a native handle, and
 * every other call forwards that handle with its arguments to ImageProcessRenderEngine. The handle
 * is the shared state; it starts at 0 and release resets it to 0, so createEngine must run before
 * the other calls receive a live handle. Only pause checks for a missing handle.
 */
package com.vivo.penrender;

import android.graphics.Bitmap;
import android.os.Build;

import vivo.util.VLog;

public class ImageProcessOffscreenRender {
    private static final String TAG = "Pen_ProcessOffscreen";

    private ImageProcessRenderEngine mImageEngine = null;
    private long mHandle = 0L;
    /**
     * Created in the constructor and only handed out through getSyncObject; no method here locks
     * on it.
     */
    private Object mSyncObject = null;

    /**
     * Returns 0 on success and -1 when the native side yields handle 0; the handle is stored
     * either way.
     */
    public long createEngine() {
        // Build.HARDWARE passes the device's hardware name down, and this overload always passes
        // true for the flag the other overload takes as tipFlag.
        mHandle = (long)mImageEngine.nativeCreateEngine(true, Build.HARDWARE);

        if (mHandle == 0) {
            VLog.e(TAG, "test vivo image process engine createEngine error");
            return -1;
        }
        return 0;
    }

    public long createEngine(boolean tipFlag) {
        mHandle = (long)mImageEngine.nativeCreateEngine(tipFlag, Build.HARDWARE);

        if (mHandle == 0) {
            VLog.e(TAG, "test vivo image process engine createEngine error");
            return -1;
        }
        return 0;
    }

    public ImageProcessOffscreenRender() {
        mSyncObject = new Object();
        mImageEngine = new ImageProcessRenderEngine();
        VLog.d(TAG, "test vivo image process engine ImageProcessOffscreenRender -->");
    }

    public void cacheStroke(float aX, float aY, float bX, float bY) {
        mImageEngine.nativeCacheStroke(mHandle, aX, aY, bX, bY);
    }

    public void cleanScreen() {
        mImageEngine.nativeCleanFbo(mHandle);
    }

    public Object getSyncObject() {
        return mSyncObject;
    }

    public void notifySaveImageToBitmap(Bitmap bitmap, float left, float top, float right, float bottom, boolean valid, boolean waterMark) {
        mImageEngine.nativeNotifySaveImage(mHandle, bitmap, left, top, right, bottom, valid, waterMark);
    }

    public void notifySetEffects() {
        mImageEngine.nativeNotifySetEffects(mHandle);
    }

    public void pause() {
        // Skipped when no engine exists, so pausing before createEngine or after release does
        // nothing.
        if (mHandle != 0) {
            mImageEngine.nativePause(mHandle);
        }
    }

    public void release() {
        mImageEngine.nativeDestroyEngine(mHandle);
        // Clearing the handle makes a later pause a no-op and lets createEngine start a fresh
        // engine.
        mHandle = 0;
    }

    public void renderBlend(Object texture) {
        mImageEngine.nativeRenderBlend(mHandle, texture);
    }

    public void renderBlendOnscreen(Object texture) {
        mImageEngine.nativeRenderBlendOnscreen(mHandle, texture);
    }

    public void setClearColor(float r, float g, float b, float alpha) {
        mImageEngine.nativeSetClearColor(mHandle, r, g, b, alpha);
    }

    public void setEffectProp(int code, Object params) {
        mImageEngine.nativeSetEffectProp(mHandle, code, params);
    }

    public void setImageLocationParams(float left, float top, float right, float bottom,
            float width, float height, float originleft, float originTop, float originRight,
            float originBottom, float canvasWidth, float canvasHeight, float maskWidth,
            float maskHeight, float maskleft, float maskTop) {
        mImageEngine.nativeSetImageLocationParams(mHandle, left, top, right, bottom, width, height, originleft,
                originTop, originRight, originBottom, canvasWidth, canvasHeight, maskWidth, maskHeight, maskleft, maskTop);
    }

    public void setSizeAndOffset(float width, float height) {
        mImageEngine.nativeSetSizeAndOffset(mHandle, width, height);
    }
}
