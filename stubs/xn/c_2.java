package xn;

import android.view.View;

/**
 * Stand-in for the spring SDK's pull listener of its refresh layout (minified names kept, as its
 * callers use them): g hears the pull's progress (0 at rest, 1 at the refresh distance); d, f, i
 * and j are its start, end, drag-view and reset callbacks.
 */
public interface c_2 {
    void d();

    void f();

    void g(float progress);

    void i(View view, int dragViewHeight, int dragViewTop, int dragViewTargetTop, int refreshState);

    void j();
}
