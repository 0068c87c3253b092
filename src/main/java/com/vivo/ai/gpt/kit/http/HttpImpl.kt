/*
 * Sends two signed POST requests, a multipart photo segmentation upload and a JSON circle search,
 * through one OkHttp client shared by both. Each method reads appId, appKey and the token from
 * KitConfig.initParams, builds URL query parameters from the current time and the request id,
 * signs them with AuthSigHelper into headers, and then enqueues the call. Results arrive
 * asynchronously through IHttpCallback: onResult gets the raw JSON text when the body's code is 0,
 * and otherwise onFail gets a numeric code, the request id and a message. Missing init keys fall
 * back to empty strings.
 */
package com.vivo.ai.gpt.kit.http

import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.http.api.HttpApi
import com.vivo.ai.gpt.kit.http.bean.CircleSearchRequest
import com.vivo.ai.gpt.kit.http.bean.PhotoSegmentRequest
import com.vivo.ai.gpt.kit.http.callback.IHttpCallback
import com.vivo.ai.gpt.kit.sse.auth.AuthSigHelper
import com.vivo.ai.gpt.kit.utils.NetWorkUtils
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class HttpImpl:IHttp {

    companion object {
        const val TAG = "HttpImpl"
    }

    /**
     * The client is created on first use and shared by both requests, so connections can be reused
     * between them. The pool keeps at most 3 idle connections, each for up to 5 minutes.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            // 连接超时时间
            .connectTimeout(30, TimeUnit.SECONDS)
            // 连接池配置
            .connectionPool(ConnectionPool(3, 5, TimeUnit.MINUTES))
            // 读取超时时间
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }


    override fun init(kitParams: HashMap<String, String>, taskClient: ITaskClient, initListener: InitListener?) {

    }

    /**
     * Reports ready without any check, because init keeps no state and the client is built on
     * demand.
     */
    override fun isInit(): Boolean {
        return true
    }


    override fun photoSegmentEliminate(
        phoneSegmentRequest: PhotoSegmentRequest,
        callback: IHttpCallback
    ) {
        // The request id is used in the URL parameters, the form body and every onFail call.
        val requestId = phoneSegmentRequest.requestId
        // One timestamp string feeds both the URL and the signature below, so the signed
        // parameters match the ones that are sent.
        val timeStamp = System.currentTimeMillis().toString()
        val urlParams = HttpApi.urlParams(timeStamp, requestId)
        val photoSegmentUrl = HttpApi.getPhotoSegmentUrl(urlParams)
        val appId = KitConfig.initParams["appId"]?:""
        val appKey = KitConfig.initParams["appKey"]?:""
        val vivoToken = KitConfig.initParams["vivoToken"]?:""

        val headersBuilder = HttpApi.getHeaderBuilder()
        val signatures = HashMap<String, String>()
        // If signing throws, the error is only logged, and the request still goes out with just
        // the headers added before the exception.
        try {
            AuthSigHelper.getSignature(
                appId,
                appKey,
                "POST",
                HttpApi.getPhotoSegmentMethod(),
                urlParams,
                signatures
            )
            for (m in signatures.entries) {
                headersBuilder.add(m.key, m.value)
            }
        } catch (e: Exception) {
            KitLogUtils.e(TAG, "photoSegmentEliminate getSignature error e=$e")
        }
        KitLogUtils.d(TAG, "photoSegmentEliminate url=$photoSegmentUrl")


        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The image part is optional, and its form filename is taken from the file itself.
        if (phoneSegmentRequest.imageFile != null) {
            val resBody: RequestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), phoneSegmentRequest.imageFile!!)
            builder.addFormDataPart("image", phoneSegmentRequest.imageFile?.name, resBody)
        }
        // request_id is always added, so the form has at least one part and build() does not fail
        // on an empty multipart body when no image is given.
        builder.addFormDataPart("request_id", phoneSegmentRequest.requestId)

        val body = builder.build()



        // The token header is set after the signed headers, so it replaces any header of the same
        // name that they carried.
        val request = Request.Builder()
            .url(photoSegmentUrl)
            .headers(headersBuilder.build())
            .header("vivoToken", vivoToken)
            .post(body)
            .build()

        KitLogUtils.d(TAG, "photoSegmentEliminate url=$photoSegmentUrl")
        KitLogUtils.i(TAG, "photoSegmentEliminate request begin requestId=$requestId")
        // enqueue returns at once. Exactly one of the callbacks below then runs per call, on an
        // OkHttp worker thread rather than the caller's thread.
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                // A DNS lookup failure maps to -400 and anything else maps to -999. For example,
                // an unresolvable host gives -400 and a read timeout gives -999.
                val code = if (e.message != null && e.message!!.contains("No address associated with hostname")) -400 else -999
                // Any failure while the device has no internet-capable network is reported as
                // -400, which overrides the code chosen above.
                val errorCode = if(NetWorkUtils.isNetworkSupportInternet(KitContext.context)) code else -400
                KitLogUtils.i(TAG, "photoSegmentEliminate onFailure code =$errorCode,requestId=${requestId}")
                KitLogUtils.d(TAG, "photoSegmentEliminate onFailure code =$errorCode,requestId=${requestId},message=${e?.message}")
                callback.onFail(errorCode,requestId, e.message?: "UnKnown Error")
            }

            // The HTTP status is not checked. Any response, including an error status, is judged
            // only by the code field in its JSON body.
            override fun onResponse(call: Call, response: Response) {
                val res = response.body
                try {
                    val responseJson = JSONObject(res?.string())
                    // optInt returns 0 when code is absent or not numeric, so such a body is
                    // delivered through onResult as a success.
                    val code = responseJson.optInt("code")
                    KitLogUtils.i(TAG, "photoSegmentEliminate onResponse code =$code,requestId=${requestId}")
                    if (code == 0) {
                        val s = responseJson!!.toString()
                        callback.onResult(s)
                        return
                    }
                    // This endpoint carries its error text in msg. If that field is absent,
                    // optString yields an empty string.
                    val msg = responseJson.optString("msg")
                    callback.onFail(code, requestId, msg)
                } catch (e: JSONException) {
                    KitLogUtils.e(TAG, "photoSegmentEliminate onResponse error e=$e")
                    callback.onFail(-999, requestId,e.message?: "UnKnown Error")
                } catch (e: IOException) {
                    KitLogUtils.e(TAG, "photoSegmentEliminate onResponse error e=$e")
                    callback.onFail(-999, requestId,e.message?: "UnKnown Error")
                }
            }
        })

    }

    /**
     * Follows the same flow as photoSegmentEliminate, with two differences. The whole request
     * object is serialized with Gson as a JSON body, and the headers start from an empty builder
     * instead of HttpApi.getHeaderBuilder().
     */
    override fun preCircleSearch(
        searchRequest: CircleSearchRequest,
        callback: IHttpCallback
    ) {
        val json = GsonUtils.toJson(searchRequest)
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json)
        val requestId = searchRequest.requestId
        val timeStamp = System.currentTimeMillis().toString()
        val urlParams = HttpApi.urlParams(timeStamp, requestId)
        val circleSearchUrl = HttpApi.getCircleSearchUrl(urlParams)

        val appId = KitConfig.initParams["appId"]?:""
        val appKey = KitConfig.initParams["appKey"]?:""
        val vivoToken = KitConfig.initParams["vivoToken"]?:""

        val builder = Headers.Builder()
        val signatures = HashMap<String, String>()
        // As in the photo request, a signing error is only logged, and the request is sent anyway.
        try {
            AuthSigHelper.getSignature(
                appId,
                appKey,
                "POST",
                HttpApi.getCircleSearchMethod(),
                urlParams,
                signatures
            )
            for (m in signatures.entries) {
                builder.add(m.key, m.value)
            }
        }catch (e: Exception) {
            KitLogUtils.e(TAG, "preCircleSearch getSignature error e=$e")
        }

        KitLogUtils.d(TAG, "preCircleSearch url=$circleSearchUrl")
        val request = Request.Builder()
            .url(circleSearchUrl)
            .headers(builder.build())
            .header("vivoToken", vivoToken)
            .post(body)
            .build()
        KitLogUtils.d(TAG, "preCircleSearch url=$circleSearchUrl")
        KitLogUtils.i(TAG, "preCircleSearch request begin requestId=$requestId")
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                // Uses the same error mapping as the photo request: -400 for a DNS failure or when
                // there is no internet, and -999 otherwise.
                val code = if (e.message != null && e.message!!.contains("No address associated with hostname")) -400 else -999
                val errorCode = if(NetWorkUtils.isNetworkSupportInternet(KitContext.context)) code else -400
                KitLogUtils.i(TAG, "preCircleSearch onFailure code =$errorCode,requestId=${requestId}")
                KitLogUtils.d(TAG, "preCircleSearch onFailure code =$errorCode,requestId=${requestId},message=${e?.message}")
                callback.onFail(errorCode,requestId, e.message?: "UnKnown Error")
            }

            override fun onResponse(call: Call, response: Response) {
                val res = response.body
                try {
                    val responseJson = JSONObject(res?.string())
                    val code = responseJson.optInt("code")
                    KitLogUtils.i(TAG, "preCircleSearch onResponse code =$code,requestId=${requestId}")
                    // This debug line logs the full response body.
                    KitLogUtils.d(TAG, "preCircleSearch onResponse code =${code}res=${responseJson}")
                    if (code == 0) {
                        callback.onResult(responseJson!!.toString())
                        return
                    }
                    // Unlike the photo endpoint, this one reads its error text from desc.
                    val desc = responseJson.optString("desc")
                    callback.onFail(code, requestId, desc)
                } catch (e: JSONException) {
                    KitLogUtils.e(TAG, "preCircleSearch onResponse error e=$e")
                    callback.onFail(-999, requestId,e.message?: "UnKnown Error")
                } catch (e: IOException) {
                    KitLogUtils.e(TAG, "preCircleSearch onResponse error e=$e")
                    callback.onFail(-999, requestId,e.message?: "UnKnown Error")
                }
            }
        })
    }


}
