/*
 * Runs the on-device global search skill and keeps one shared search engine for the process.
 * execute fetches that engine on the calling thread, then searches on an IO coroutine. It answers
 * the callback with a Bundle that echoes the request's ids and query. A nonzero incoming retCode
 * skips the search and reports no permission instead. release drops the engine, so the next
 * getSearchIml call builds a new one.
 */
package com.vivo.ai.gptlinksdk.skilllocal

import android.content.Context
import android.os.Bundle
import com.vivo.ai.gptlinksdk.IGptLinkCallback
import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.ai.gptlinksdk.skilllocal.search.GlobalSearchImpl
import com.vivo.ai.gptlinksdk.skilllocal.search.ResultCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/* 端侧技能 全局搜索
* */
class SkillLocalGlobalSearch : SkillLocalExecute {

    /*
     * query_criteria	string	查询（client填充的字段，交给api）
     *
     *
     * */
    companion object {
        const val FUNCID = "_SkillLocalGlobalSearch"
        const val KEY_QUERY_CRITERIA = "query_criteria"   // 全局搜索请求参数
        const val GLOBAL_SEARCH_BUSINESS_SCHEDULE = 12 //定时同步businesstype为12


        @Volatile
        private var SEARCH_IMPL: GlobalSearchImpl? = null

        fun forceUpdateSearchIndex(context: Context, businessType: Int) {
            getSearchIml(context).forceUpdateSearchIndex(businessType, false)
        }

        /**
         * Synchronized so concurrent callers share one instance; an existing instance that reports
         * it is not initialized is uninitialized, then initialized again before reuse.
         */
        @Synchronized
        fun getSearchIml(context: Context): GlobalSearchImpl {
            if (SEARCH_IMPL == null) {
                SEARCH_IMPL = GlobalSearchImpl(context)
            } else if (!SEARCH_IMPL!!.isInited) {
                //避免没有反初始化的情况
                SEARCH_IMPL?.uninitialize()
                SEARCH_IMPL?.initialize()
            }
            return SEARCH_IMPL!!
        }

        fun release() {
            LogUtils.d("GlobalSearchImpl", "release..")
            SEARCH_IMPL?.uninitialize()
            SEARCH_IMPL = null
        }

    }

    override fun execute(context: Context?, params: Bundle, callback: IGptLinkCallback?) {
        // Gets the search instance before the coroutine uses it. A null context throws
        // here.
        val searchImpl = getSearchIml(context!!)
        GlobalScope.launch(Dispatchers.IO) {
            val query = params.getString(KEY_QUERY_CRITERIA, "")
            // retCode arrives as 0 when permitted; any other value, for example 5, is echoed back
            // as code "5" in the output JSON.
            var resultCode = params.getInt("retCode", 0)
            var output = ""
            var rspForHuman = ""
            if (resultCode != 0) {
                output = """
                    {"message":"no permission", "code":"$resultCode"}
                """.trimIndent()
                rspForHuman = "未获得授权，查询失败！"
            } else {
                val searchResult = searchImpl.requestLocalSearch(query)
                // Success and NoResult both report 0, so an empty search is not an error; every
                // other code becomes 1.
                resultCode =
                    if (searchResult.code == ResultCode.Success || searchResult.code == ResultCode.NoResult) 0 else 1
                output = searchResult.data
                rspForHuman = searchResult.msg
            }
            val bundle = Bundle()
            bundle.putString("resultType", "localSearch")
            bundle.putString("serviceId", params.getString("serviceId"))  // 传递serviceId不能少
            bundle.putString("operationId", params.getString("operationId"))  // 传递operationId不能少
            bundle.putInt("retCode", resultCode)
            bundle.putString("output", output)
            bundle.putString("rspForHuman", rspForHuman)
            bundle.putString("query_criteria", query) // 明确带回query_criteria
            bundle.putString("log", "code=$resultCode, msg = $rspForHuman")
            SkillLocalExecute.putPassThroughIfExist(bundle, params)
            // The callback may be null, in which case the search still runs and its result is
            // dropped.
            callback?.onResult(null, true, bundle)

        }
    }

}
