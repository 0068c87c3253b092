package cloudservice;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * The cloud notes server's endpoints. The system property sys.notes_cloud_host (a base such as
 * "http://127.0.0.1:8080") takes the place of the default host, so tests point them at a local
 * server.
 */
public final class ApiEndpoints {

    private static final String DEFAULT_HOST = "https://notes-cloud.example";

    public static final String REPORT_DEVICE_INFO = host() + "/notes/device/report";
    public static final String GET_DEVICE_INFO = host() + "/notes/device/list";
    public static final String DEVICE_STATUS_URL = host() + "/notes/device/status";
    public static final String DEVICE_STATUS_URL_OVERSEAS = host() + "/notes/overseas/device/status";
    public static final String CLOUD_SPACE_URL = host() + "/notes/space/query";
    public static final String OPEN_ID_EXIST_URL = host() + "/notes/account/exist";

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
