package com.vivo.aisdk.ir.offline.request;

/**
 * Stand-in for the AI SDK's LocalModelRequestBuilder (see OfflineRequestBuilder).
 */
public class LocalModelRequestBuilder extends OfflineRequestBuilder<LocalModelRequestBuilder> {
}
