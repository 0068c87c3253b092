package androidx.graphics.opengl.egl;

/** Stand-in for the low-latency graphics library's EGL state holder (the library is not served). */
public class EGLManager {
}
