package aipaint;

import android.content.Context;

import com.android.notes.utils.NetworkUtils;

/**
 * Checks before an AI painting is asked for: the painting is made by a server, so the request runs
 * only while the device is online; otherwise the input is closed.
 */
public class AiPaintGuard {

    public void checkAndRun(Context context, Runnable request, Runnable cancel) {
        if (NetworkUtils.isNetworkConnected(context)) {
            request.run();
        } else {
            cancel.run();
        }
    }
}
