package com.vivo.aisdk.request;

import com.vivo.aisdk.ir.offline.request.OfflineRequestBuilder;

/**
 * Stand-in for the AI SDK's builder of online resource requests (see OfflineRequestBuilder); the
 * online endpoints are not reached, so these requests end as the offline ones.
 */
public class OnlineCommonRequestBuilder extends OfflineRequestBuilder<OnlineCommonRequestBuilder> {
}
