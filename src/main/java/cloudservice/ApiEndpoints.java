package cloudservice;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * The cloud notes server's endpoints. The system property sys.notes_cloud_host (a base such as
 * "http://127.0.0.1:8080") takes the place of the default host, so tests point them at a local
 * server; it is read at each call, so a setting made after start takes effect.
 */
public final class ApiEndpoints {

    private static final String DEFAULT_HOST = "https://notes-cloud.example";

    public static String reportDeviceInfo() {
        return host() + "/notes/device/report";
    }

    public static String getDeviceInfo() {
        return host() + "/notes/device/list";
    }

    public static String deviceStatusUrl() {
        return host() + "/notes/device/status";
    }

    public static String deviceStatusUrlOverseas() {
        return host() + "/notes/overseas/device/status";
    }

    public static String cloudSpaceUrl() {
        return host() + "/notes/space/query";
    }

    public static String openIdExistUrl() {
        return host() + "/notes/account/exist";
    }

    public static String historyNoteListUrl() {
        return host() + "/notes/history/list";
    }

    private ApiEndpoints() {
    }

    private static String host() {
        String host = SystemProperties.get("sys.notes_cloud_host", "");
        if (TextUtils.isEmpty(host)) {
            return DEFAULT_HOST;
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
