package com.vivo.aisdk.ir.offline.request;

/**
 * Stand-in for the AI SDK's OcrRequestBuilder (see OfflineRequestBuilder).
 */
public class OcrRequestBuilder extends OfflineRequestBuilder<OcrRequestBuilder> {
}
