/*
 * Shared lifecycle for request handlers: start or cancel a Request, or clear.
 */
package com.vivo.aisdk.nmt.engine;

import com.vivo.aisdk.base.request.Request;

public interface RequestLifecycle {

    void clear();

    void start(final Request request) throws Exception;

    void cancel(final Request request) throws Exception;
}
