package dcsinter;

import com.vivo.dcs.sdk.model.DataResponse;

/**
 * Stand-in for the data service SDK's query callback: one call per answer of a query.
 */
public interface DataOperCallback {
    void onResult(DataResponse response);
}
