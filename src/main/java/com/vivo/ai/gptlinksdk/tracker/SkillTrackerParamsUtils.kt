/*
 * Builds tracking parameters that use the caller's package name as the source, then stores them
 * with a timestamp inside the "_passthrough" Bundle of a given or new Bundle.
 */
package com.vivo.ai.gptlinksdk.tracker

import android.content.Context
import android.os.Bundle

/**
 * Description: 生成完整埋点参数
 */
object SkillTrackerParamsUtils {
    fun buildParams(
        appContext: Context,
        query: String,
        requestId: String,
        traceId: String,
        sessionId: String
    ): SkillTrackerParams {
        val from = appContext.packageName
        return SkillTrackerParams(
            from = from, query = query, requestId, traceId, sessionId
        )
    }

    fun buildParamsToBundle(inBundle : Bundle?, trackerParams : SkillTrackerParams): Bundle{
        val trackerBundle = Bundle()
        // The timestamp is taken when the bundle is built, not when the params were created.
        trackerBundle.putLong("timeStamp", System.currentTimeMillis())
        trackerBundle.putString("from", trackerParams.from)
        trackerBundle.putString("query", trackerParams.query)
        trackerBundle.putString("trace_id", trackerParams.traceId)
        trackerBundle.putString("request_id", trackerParams.requestId)
        trackerBundle.putString("session_id", trackerParams.sessionId)
        // A non-null input bundle is changed in place and returned, and a null input yields a new
        // Bundle.
        val bundle = inBundle ?: Bundle()
        // Other entries already in the passthrough bundle are kept, and only "trackerBundle" is
        // overwritten.
        val passThroughBundle = bundle.getBundle("_passthrough") ?: Bundle()
        passThroughBundle.putBundle("trackerBundle", trackerBundle)
        bundle.putBundle("_passthrough", passThroughBundle)
        return bundle
    }
}
