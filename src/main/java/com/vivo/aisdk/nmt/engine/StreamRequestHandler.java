/*
 * Lifecycle handler that processes, aborts and retries a Request; every method except clear may
 * throw.
 */
package com.vivo.aisdk.nmt.engine;

import com.vivo.aisdk.base.request.Request;

public interface StreamRequestHandler extends RequestLifecycle {

    void process(Request request) throws Exception;

    void abort(Request request) throws Exception;

    void retry(Request request) throws Exception;
}
