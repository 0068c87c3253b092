package dcsinter;

/**
 * Stand-in for the data service SDK's query side: what the service supports, and queries of the
 * data it indexes.
 */
public interface SystemDataOperInter {

    /** The service's answers to a support query (a JSON object), or null. */
    String querySupportInfo(String querySupportInfo);

    void query(int routeCode, String pkgName, String bundleName, String requestParams, DataOperCallback callback);

    void release();
}
