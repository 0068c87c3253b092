/*
 * Holds the data for one scanned page: an image reference, four corner points, orientation, server
 * identifiers and URLs for the image and its preview, a selection flag, and a state among
 * uploading, generate success and generate failed. The only constructor takes a JSON object, so
 * each instance starts from a response, and the remaining fields are set afterwards.
 */
package com.vivo.camerascan.ai.bean

import android.graphics.Bitmap
import android.graphics.Point
import java.io.Serializable
import org.json.JSONObject

class PPTDocBean : Serializable {
    companion object {
        const val STATE_UPLOADING = 0
        const val STATE_GENERATE_SUCCESS = 1
        const val STATE_GENERATE_FAILED = 2
    }

    var bitmapUri: String? = ""
    var id: Int = 0
    var orientation: Int = 0 //方向
    /**
     * The four corners start at the origin; DocPoint is used so the array can be serialized, since
     * Point by itself is not Serializable.
     */
    var points: Array<DocPoint> = arrayOf(
        DocPoint(0, 0),
        DocPoint(0, 0),
        DocPoint(0, 0),
        DocPoint(0, 0)
    )
    var bitmap: Bitmap? = null
    var resize_ratio: Int = 0
    var code = 0
    var ppt: String? = null
    var rectStr: String = ""

    var md5: String = ""
    var imageId: String = ""
    var previewMd5: String = ""
    var previewImageId: String = ""
    var previewFileId: String = ""
    var previewUrl: String = ""
    var fileId: String = ""
    var url: String = ""

    var selectItem = false
    var state = STATE_UPLOADING
    var error_code: Int = 0
    var error_msg: String = ""
    var firstLoad: Boolean = true

    constructor(jsonData: JSONObject?) {
        // A null object or a missing data key leaves every field at its default; optString gives
        // an empty string for any absent key.
        jsonData?.optJSONObject("data")?.let { data ->
            md5 = data.optString("md5")
            imageId = data.optString("imageId")
            fileId = data.optString("fileId")
            url = data.optString("url")

            previewMd5 = data.optString("previewMd5")
            previewImageId = data.optString("previewImageId")
            previewFileId = data.optString("previewFileId")
            previewUrl = data.optString("previewUrl")
        }
    }

    class DocPoint(x: Int, y: Int) : Point(x, y), Serializable {
    }

    /**
     * error_msg, ppt, points, bitmap and firstLoad are left out of the string.
     */
    override fun toString(): String {
        return "PPTDocBean = { bitmapUri = $bitmapUri, id = $id, orientation = $orientation" +
                ", resize_ratio = $resize_ratio, code = $code, rectStr = $rectStr" +
                ", md5 = $md5, imageId = $imageId" +
                ", previewMd5 = $previewMd5, previewImageId = $previewImageId" +
                ", previewFileId = $previewFileId, previewUrl = $previewUrl" +
                ", fileId = $fileId, url = $url" +
                ", selectItem = $selectItem, state = $state, error_code = $error_code}"
    }
}
