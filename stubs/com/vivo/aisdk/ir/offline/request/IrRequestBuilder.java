package com.vivo.aisdk.ir.offline.request;

/**
 * Stand-in for the AI SDK's IrRequestBuilder (see OfflineRequestBuilder).
 */
public class IrRequestBuilder extends OfflineRequestBuilder<IrRequestBuilder> {
}
