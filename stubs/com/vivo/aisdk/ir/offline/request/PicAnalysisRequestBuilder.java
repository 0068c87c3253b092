package com.vivo.aisdk.ir.offline.request;

/**
 * Stand-in for the AI SDK's PicAnalysisRequestBuilder (see OfflineRequestBuilder).
 */
public class PicAnalysisRequestBuilder extends OfflineRequestBuilder<PicAnalysisRequestBuilder> {
}
