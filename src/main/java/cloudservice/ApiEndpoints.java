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

    /** One note with its resources. */
    public static String singleNoteUrl() {
        return host() + "/notes/sync/single";
    }

    /** The file of a resource, by its key. */
    public static String resourceDownloadUrl() {
        return host() + "/notes/resource/download";
    }

    /** A cloud list (notes, to-dos, documents, their bins) by its type. */
    public static String cloudListUrl() {
        return host() + "/notes/cloud/list";
    }

    /** The update count of a cloud list, which tells whether it changed. */
    public static String cloudUsnUrl() {
        return host() + "/notes/cloud/usn";
    }

    /** Restores or deletes ("restore", "delete") items of a cloud list. */
    public static String cloudOperateUrl(String action) {
        return host() + "/notes/cloud/" + action;
    }

    /** The data of the old cloud service that can be restored, and one item of it. */
    public static String restoreDataListUrl() {
        return host() + "/notes/restore/list";
    }

    public static String restoreRecycleListUrl() {
        return host() + "/notes/restore/recycle";
    }

    public static String restoreDataUrl() {
        return host() + "/notes/restore/data";
    }

    /** Marks old items restored (update type 1) or deleted (2). */
    public static String restoreUpdateUrl() {
        return host() + "/notes/restore/update";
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
