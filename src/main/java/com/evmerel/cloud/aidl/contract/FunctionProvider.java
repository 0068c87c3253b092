/*
 * Supplies the MethodHandler list that a binder endpoint dispatches each request to. Both the
 * client stub and the service implement it.
 */
package com.evmerel.cloud.aidl.contract;

import java.util.List;

public interface FunctionProvider {
    List<MethodHandler> getHandlers();
}
