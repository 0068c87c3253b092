/*
 * Builds one ordered string map per analytics event and hands it to
 * VCodeReporter.instance.onSingleEvent under a fixed event id. Each nullable argument becomes an
 * empty string and each boolean becomes "true" or "false", so every event always carries the same
 * key set. Shared context comes from commonParams, which sendKitInitVcodeData replaces. The
 * upload, cancel, send and sync-response events read businessName from it, and cancel, send and
 * sync-response also read openId. Until kit init runs with a map holding those keys, these events
 * report empty values for them.
 */
package com.vivo.ai.gpt.kit.vcode

object VCodeDataReportUtil {

    /**
     * Starts empty and is replaced, not merged, by sendKitInitVcodeData. The keys read from it are
     * appId, appKey, openId and businessName.
     */
    private var commonParams: HashMap<String, String> = HashMap()

    fun fileUploadRequestVcodeData(sId: String?, traceId: String?, requestId: String?, fileId: String?,
                                   isMultiFile: Boolean, errorCode: String, errorMsg: String,
                                   isChunkFile: Boolean, isSuccess: Boolean
    ) {
        // LinkedHashMap keeps keys in insertion order, so the reporter receives them in the order
        // they are written below.
        val map = LinkedHashMap<String, String>()
        sId?.let {
            map["session_id"] = it
        } ?: kotlin.run {
            map["session_id"] = ""
        }
        traceId?.let {
            map["trace_id"] = it
        } ?: kotlin.run {
            map["trace_id"] = ""
        }

        requestId?.let {
            map["request_id"] = it
        } ?: kotlin.run {
            map["request_id"] = ""
        }

        // Booleans are sent as the strings "true" and "false", like every flag in this object.
        map["isMultiFile"] = if (isMultiFile) "true" else "false"

        fileId?.let {
            map["file_id"] = it
        } ?: kotlin.run {
            map["file_id"] = ""
        }

        // Only businessName is taken from commonParams here, so this event carries no open_id.
        commonParams.get("businessName")?.let {
            map["business_name"] = it
        } ?: kotlin.run {
            map["business_name"] = ""
        }

        map["error_code"] = errorCode
        map["error_msg"] = errorMsg
        map["is_chunkfile"] = if (isChunkFile) "true" else "false"
        map["is_success"] = if (isSuccess) "true" else "false"

        VCodeReporter.instance.onSingleEvent(VCodeReporter.EVENT_ID_UPLOAD_REQUEST, map)
    }

    /**
     * Unlike the session events, this one and vectorRequestVCodeData read nothing from
     * commonParams. A null errorMsg is sent as an empty string.
     */
    fun intentRequestVCodeData(rid: String, requestType: String, isSuccess: Boolean,
                               errorCode: String, errorMsg: String? = ""
    ) {
        val map = LinkedHashMap<String, String>()
        map["rid"] = rid
        map["request_type"] = requestType
        map["is_success"] = if (isSuccess) "true" else "false"
        map["error_code"] = errorCode
        map["error_msg"] = errorMsg ?: ""
        VCodeReporter.instance.onSingleEvent(VCodeReporter.EVENT_ID_INTENT_REQUEST, map)
    }

    /**
     * Carries the same session, trace and request fields as the upload event, plus type and an
     * open_id taken from commonParams.
     */
    fun sendCancelRequestVcodeData(type: String, sId: String?, traceId: String?, requestId: String?) {
        val map = LinkedHashMap<String, String>()
        map["type"] = type

        sId?.let {
            map["session_id"] = it
        } ?: kotlin.run {
            map["session_id"] = ""
        }
        traceId?.let {
            map["trace_id"] = it
        } ?: kotlin.run {
            map["trace_id"] = ""
        }

        requestId?.let {
            map["request_id"] = it
        } ?: kotlin.run {
            map["request_id"] = ""
        }

        commonParams.get("businessName")?.let {
            map["business_name"] = it
        } ?: kotlin.run {
            map["business_name"] = ""
        }

        commonParams.get("openId")?.let {
            map["open_id"] = it
        } ?: kotlin.run {
            map["open_id"] = ""
        }

        VCodeReporter.instance.onSingleEvent(VCodeReporter.EVENT_ID_CANCEL_REQUEST, map)
    }

    fun sendKitInitVcodeData(type: String, paramMap: HashMap<String, String>, initState: Boolean) {
        // Stores the caller's map itself rather than a copy, so any later change the caller makes
        // to paramMap shows up in every following event.
        commonParams = paramMap
        val map = LinkedHashMap<String, String>()
        map["type"] = type
        // The init event reads back from the map it just stored, so its fields come straight from
        // paramMap.
        commonParams.get("openId")?.let {
            map["open_id"] = it
        } ?: kotlin.run {
            map["open_id"] = ""
        }
        commonParams.get("appId")?.let {
            map["app_id"] = it
        } ?: kotlin.run {
            map["app_id"] = ""
        }
        commonParams.get("appKey")?.let {
            map["app_key"] = it
        } ?: kotlin.run {
            map["app_key"] = ""
        }
        commonParams.get("businessName")?.let {
            map["business_name"] = it
        } ?: kotlin.run {
            map["business_name"] = ""
        }
        map["init_state"] = if (initState) "true" else "false"
        VCodeReporter.instance.onSingleEvent(VCodeReporter.EVENT_ID_KIT_INIT, map)
    }

    /**
     * Reports the same fields as sendCancelRequestVcodeData, but under EVENT_ID_SEND_REQUEST.
     */
    fun sendRequestVcodeData(type: String, sId: String?, traceId: String?, requestId: String?) {
        val map = LinkedHashMap<String, String>()
        map["type"] = type

        sId?.let {
            map["session_id"] = it
        } ?: kotlin.run {
            map["session_id"] = ""
        }
        traceId?.let {
            map["trace_id"] = it
        } ?: kotlin.run {
            map["trace_id"] = ""
        }

        requestId?.let {
            map["request_id"] = it
        } ?: kotlin.run {
            map["request_id"] = ""
        }

        commonParams.get("businessName")?.let {
            map["business_name"] = it
        } ?: kotlin.run {
            map["business_name"] = ""
        }

        commonParams.get("openId")?.let {
            map["open_id"] = it
        } ?: kotlin.run {
            map["open_id"] = ""
        }
        VCodeReporter.instance.onSingleEvent(VCodeReporter.EVENT_ID_SEND_REQUEST, map)
    }

    /**
     * errorCode and errorMsg default to empty strings, and an explicit null is also sent as empty.
     */
    fun sendSyncResponseVcodeData(type: String, sId: String?, traceId: String?, requestId: String?,
                                  state: Boolean, errorCode: String? = "", errorMsg: String? = ""
    ) {
        val map = LinkedHashMap<String, String>()
        map["type"] = type

        sId?.let {
            map["session_id"] = it
        } ?: kotlin.run {
            map["session_id"] = ""
        }
        traceId?.let {
            map["trace_id"] = it
        } ?: kotlin.run {
            map["trace_id"] = ""
        }

        requestId?.let {
            map["request_id"] = it
        } ?: kotlin.run {
            map["request_id"] = ""
        }

        commonParams.get("businessName")?.let {
            map["business_name"] = it
        } ?: kotlin.run {
            map["business_name"] = ""
        }

        // response_state carries the state flag. The error fields follow it, and open_id comes
        // last in map order.
        map["response_state"] = if (state) "true" else "false"

        map["error_code"] = errorCode ?: ""
        map["error_msg"] = errorMsg ?: ""

        commonParams.get("openId")?.let {
            map["open_id"] = it
        } ?: kotlin.run {
            map["open_id"] = ""
        }

        VCodeReporter.instance.onSingleEvent(VCodeReporter.EVENT_ID_SYNC_RESPONSE, map)
    }

    /**
     * Sends only request_type, is_success, error_code and error_msg, with no session or
     * commonParams fields.
     */
    fun vectorRequestVCodeData(requestType: String, isSuccess: Boolean, errorCode: String, errorMsg: String? = "") {
        val map = LinkedHashMap<String, String>()
        map["request_type"] = requestType
        map["is_success"] = if (isSuccess) "true" else "false"
        map["error_code"] = errorCode
        map["error_msg"] = errorMsg ?: ""
        VCodeReporter.instance.onSingleEvent(VCodeReporter.EVENT_ID_VECTOR_REQUEST, map)
    }
}
