package androidx.graphics.lowlatency;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import androidx.graphics.opengl.egl.EGLManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the low-latency front-buffer renderer (the library is not served). It has its own
 * render thread for execute(), but it creates no GL surface, so it never reports itself valid and
 * never calls the draw callbacks; drawn parameters are only collected until commit or clear.
 */
public class GLFrontBufferedRenderer<T> {

    public interface Callback<T> {
        void onDrawFrontBufferedLayer(EGLManager eglManager, int width, int height, BufferInfo bufferInfo,
                float[] transform, T param);

        void onDrawMultiBufferedLayer(EGLManager eglManager, int width, int height, BufferInfo bufferInfo,
                float[] transform, Collection<? extends T> params);
    }

    private final SurfaceView surfaceView;
    private final Callback<T> callback;
    private final HandlerThread thread;
    private final Handler handler;
    private final List<T> pending = new ArrayList<>();
    private boolean released;

    public GLFrontBufferedRenderer(SurfaceView surfaceView, Callback<T> callback) {
        this.surfaceView = surfaceView;
        this.callback = callback;
        thread = new HandlerThread("GLFrontBufferedRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** No GL surface is made, so the renderer is never ready to draw. */
    public boolean isValid() {
        return false;
    }

    public void execute(Runnable runnable) {
        if (!released) {
            handler.post(runnable);
        }
    }

    public synchronized void renderFrontBufferedLayer(T param) {
        if (!released) {
            pending.add(param);
        }
    }

    public synchronized void commit() {
        pending.clear();
    }

    public synchronized void cancel() {
        pending.clear();
    }

    public synchronized void clear() {
        pending.clear();
    }

    public void release(boolean cancelPending) {
        synchronized (this) {
            released = true;
            if (cancelPending) {
                pending.clear();
            }
        }
        thread.quitSafely();
    }
}
