package request;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Hears one request to the cloud notes server: its start, then a failure or the parsed answer
 * (a CloudRequestResultBean), on the main thread.
 */
public abstract class CloudRequestCallback {

    public void onStart(Request request) {
    }

    /** The request was given up before an answer came. */
    public void onCancel() {
    }

    public abstract void onFailure(Call call, Exception error);

    public abstract void onSuccess(Object result);
}
