/*
 * Gets at most one response for each request sent with it.
 */
package rpcsender;

import com.vivo.health.deviceRpcSdk.data.Response;

public interface ResponseListener {
    void onResponse(Response response);
}
