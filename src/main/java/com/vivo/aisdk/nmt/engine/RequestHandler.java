/*
 * Lifecycle handler that also processes or aborts a Request, either of which may throw.
 */
package com.vivo.aisdk.nmt.engine;

import com.vivo.aisdk.base.request.Request;

public interface RequestHandler extends RequestLifecycle {

    void process(final Request request) throws Exception;

    void abort(final Request request) throws Exception;
}
