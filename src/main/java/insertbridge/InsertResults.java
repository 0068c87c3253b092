/*
 * Static helpers that deliver results to the binder callbacks of apps calling the insert service.
 * toJson builds the {code, msg} string, and sendError combines it with send. send and
 * sendPrivacyResult skip a null callback and log a RemoteException instead of throwing, so a
 * caller that has gone away cannot break the service side.
 */
package insertbridge;

import android.os.RemoteException;

import com.android.notes.utils.LogUtils2;

import insertapi.InsertCallback;
import insertapi.PrivacyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the callers of NotesInsertService: the JSON result {"code":..,"msg":..} of an insert, and
 * the privacy check's result.
 */
public class InsertResults {
    private static final String TAG = "InsertResults";

    public static String toJson(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // A null msg leaves the msg key out, because JSONObject.put with a null value removes
            // the name.
            json.put("msg", msg);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "toJson error", e);
        }
        return json.toString();
    }

    public static void sendError(InsertCallback callback, int code, String msg) {
        send(callback, toJson(code, msg));
    }

    public static void send(InsertCallback callback, String result) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResult(result);
        } catch (RemoteException e) {
            LogUtils2.error(TAG, "send result error", e);
        }
    }

    public static void sendPrivacyResult(PrivacyCallback callback, boolean granted) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResult(granted);
        } catch (RemoteException e) {
            LogUtils2.error(TAG, "send privacy result error", e);
        }
    }
}
