/*
 * Builds the upload, chunked-upload and status-check endpoint URLs. Each one joins a host with a
 * fixed path and, when testParams is non-empty, appends "?" and that string.
 */
package com.vivo.ai.gpt.kit.upload.http

import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat

object UploadApi {
    private const val KIT_COPILOT_HOST = "sys.copilot_https_host"
    private const val PUB_URL = "https://copilot-api.example"
    /**
     * This is read once, when the object is first accessed, unlike the host, which createURL reads
     * on every call.
     */
    val testParams: String = SystemPropertiesCompat.get("sys.copilot_params", "")

    fun getUrl(): String {
        if (testParams.isNotEmpty()) {
            // With testParams "a=1" this yields host + "/common/upload_doc?a=1".
            return createURL() + createMethod() + "?" + testParams
        }
        return createURL() + createMethod()
    }

    fun getChunkFileUrl(): String {
        if (testParams.isNotEmpty()) {
            return createURL() + createChunkFileMethod() + "?" + testParams
        }
        return createURL() + createChunkFileMethod()
    }

    fun getFileStatusUrl(): String {
        if (testParams.isNotEmpty()) {
            return createURL() + createFileStatus() + "?" + testParams
        }
        return createURL() + createFileStatus()
    }

    private fun createMethod(): String {
        return "/common/upload_doc"
    }

    private fun createChunkFileMethod(): String {
        return "/common/upload_chunck_doc"
    }

    private fun createFileStatus(): String {
        return "/common/check_doc_status"
    }

    /**
     * The host value is used as it stands and falls back to PUB_URL when null or empty; since
     * every path starts with "/", a trailing slash on it gives a doubled slash.
     */
    private fun createURL(): String {
        val mHost = SystemPropertiesCompat.get(KIT_COPILOT_HOST)
        return if (mHost.isNullOrEmpty()) {
            PUB_URL
        } else {
            mHost
        }
    }

}
