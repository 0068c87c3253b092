package dcsdataimpl;

import android.content.Context;

import dcsconnect.ServerConnectOperInter;
import dcsinter.DataOperCallback;
import dcsinter.SystemDataOperInter;
import dcsutil.DataLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the data service SDK's query side: queries go through the connection; of the
 * support keys that the SDK does not answer itself, "ai_search_ready" is true while a connection
 * is there (the in-process service has no index to build).
 */
public class SystemDataOperImpl implements SystemDataOperInter {
    private static final String TAG = "SystemDataOperImpl";
    private ServerConnectOperInter connection;

    public SystemDataOperImpl(Context context, ServerConnectOperInter connection) {
        this.connection = connection;
    }

    @Override
    public String querySupportInfo(String querySupportInfo) {
        try {
            JSONArray keys = new JSONObject(querySupportInfo).optJSONArray("queryInfo");
            JSONObject answers = new JSONObject();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                if ("ai_search_ready".equals(keys.optString(i))) {
                    answers.put("ai_search_ready", connection != null);
                }
            }
            return answers.toString();
        } catch (JSONException e) {
            DataLogger.error(TAG, "querySupportInfo: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void query(int routeCode, String pkgName, String bundleName, String requestParams, DataOperCallback callback) {
        if (connection != null) {
            connection.request(routeCode, pkgName, bundleName, requestParams, callback);
        }
    }

    @Override
    public void release() {
        connection = null;
    }
}
