/*
 * Wraps SearchSdk for local search: construction calls initialize, which registers the state and
 * search listeners, and requestLocalSearch blocks on CountDownLatches until those callbacks fire.
 * The state listener sets isInited, asks for an index rebuild on connect and retries init on
 * disconnect, while waitForSearchSdkInit waits up to WAIT_TIME_OUT for it. Each search resets
 * mOpenSearchResult and mLock, issues the request and waits for a search callback to store the raw
 * result and count down. It then passes the raw result through ResultSort and SortedSearchResult
 * into a SearchResult.
 */
package com.vivo.ai.gptlinksdk.skilllocal.search

import android.content.Context
import android.text.TextUtils

import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.algorithm.impl.ResultSort

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import searchsdk.SearchSdk
import searchmodel.SearchData

/**
 * 全搜调用类
 */
class GlobalSearchImpl(val appContext: Context) {


    companion object {
        const val TAG = "GlobalSearchImpl"
        const val MAX_RESULT_COUNT = 50     // 返回的搜索结果最多的条数
        const val MAX_RETRY_COUNT = 3       // searchSDK初始化失败, 重试初始化的次数
        const val WAIT_TIME_OUT = 3000L  // 调用searchSDK接口的等待时间
        /**
         * Lives in the companion, so it is shared by every instance and is never reset here;
         * initialize increments it, including the first call made from init.
         */
        var retriedCounter = 0
    }

    // 搜索结果原文
    var mOpenSearchResult: String? = ""

    // 搜索关键词，用于结果排序使用
    var mKeyWord: String? = ""

    /**
     * Replaced with a new ResultSort on every initialize call, including retries; it is used for
     * both the support check and sorting.
     */
    private var mResultSort: ResultSort? = null

    // 接口调用完成的监听器
    var mLock: CountDownLatch? = null

    // searchSDK初始化完成的监听器
    var mInitLock: CountDownLatch? = null

    // 标记searchSDK的初始化状态
    var isInited = false

    // 是否需要重新建索引，然后再搜索
    var isNeedWaitForUpdateIndex = false

    /**
     * searchSDK的初始化回调
     */
    private val mStateListener = SearchSdk.StateListener { isConnected ->
        isInited = isConnected
        LogUtils.d(TAG, "VivoSearch.StateChanged isConnected：$isConnected")
        // On connect, asks for an index rebuild with businessType 12 and needDelay true, so the
        // next search waits 1000 ms, then releases any thread in waitForSearchSdkInit.
        if (isConnected) {
            this.forceUpdateSearchIndex(12, true)
            mInitLock?.countDown()
        } else {
            // Example: the constructor's call makes retriedCounter 1; failures retry at 1 and 2,
            // reaching 3, and at 3 the waiter is released, so this path runs initialize at most
            // three times in total.
            if(retriedCounter < MAX_RETRY_COUNT) {
                LogUtils.d(TAG, "Retry to initialize.")
                initialize()
            } else {
                LogUtils.d(TAG, "初始化searchSDK 失败")
                mInitLock?.countDown()
            }
        }
    }

    /**
     * searchSDK的请求回调
     */
    private val mSearchListener: SearchSdk.SearchListener = object : SearchSdk.SearchListener {
        // This overload only logs and does not count down mLock, so the waiting search is released
        // only by one of the other callbacks or by its timeout.
        override fun onSuccess(result: String?, dataSourceSet: Int, packageName: String?, data: SearchData?) {
            LogUtils.d(TAG, " onSuccess")
        }

        override fun onError(
            keyword: String?,
            errorCode: Int,
            errorReqId: String?,
            retryAfter: Int
        ) {
            LogUtils.e(TAG, "searchSDK onError："
                    + "errorCode=" + errorCode + ", "
                    + errorReqId + ", " + retryAfter)
            // An empty result makes requestLocalSearch return NoResult once the latch opens.
            mOpenSearchResult = ""
            mLock?.countDown()
        }

        override fun onSuccess(keyword: String?, packageName: String?, result: String?) {
            LogUtils.d(TAG, "searchSDK onSuccess")
            // The keyword reported by the callback, not the query text, is what requestSortSDK
            // later receives as keyword.
            mKeyWord = keyword
            mOpenSearchResult = result
            mLock?.countDown()
        }

        override fun onServerSuccess(keyword: String?, packageName: String?, result: String?) {
            LogUtils.d(TAG, "searchSDK onServerSuccess")
            // Counts down without storing a result, so mOpenSearchResult stays cleared for this
            // request.
            mLock?.countDown()
        }

        override fun onServerError(keyword: String?, packageName: String?, errorCode: Int) {
            LogUtils.e(TAG, "searchSDK onServerError："
                    + keyword
            )
            mOpenSearchResult = ""
            mLock?.countDown()
        }
    }


    init {
        initialize()
    }

    /**
     *  load结果排序SDK
     */
    private fun requestSortSDK(searchResult: String, keyword: String, quResult: String): String {
       // Passes the callback's keyword, the original query, an empty list, the raw search text,
       // null and MAX_RESULT_COUNT; the !! relies on initialize having set mResultSort, which the
       // constructor does.
       return mResultSort!!.resultSort(keyword, quResult, ArrayList(), searchResult, null, MAX_RESULT_COUNT)
    }

    /**
     * 等待searchSDK初始化完成，防止还没初始化好，就要执行搜索
     */
    private fun waitForSearchSdkInit(): Boolean {
        var isSuccess = true
        // When already connected, returns true at once without creating a latch.
        if (!isInited) {
            // A fresh latch is created for each wait, and the state listener counts down whichever
            // latch is current when it fires; await returns false if nothing arrives within
            // WAIT_TIME_OUT (3000 ms).
            mInitLock = CountDownLatch(1)
            LogUtils.d(TAG, "waiting for VivoSearchSDK to initialized.")
            isSuccess = mInitLock!!.await(WAIT_TIME_OUT, TimeUnit.MILLISECONDS)
        }
        return isSuccess
    }

    /**
     * 强制更新索引，重建本地缓存
     */
    fun forceUpdateSearchIndex(businessType: Int, needDelay: Boolean) {
        // Runs on the IO dispatcher so the init wait does not block the caller; the wait's result
        // is not checked, so updateIndex is sent even after a timeout.
        GlobalScope.launch(Dispatchers.IO) {
            // 在这里等待searchSDK初始化完成
            waitForSearchSdkInit()
            LogUtils.d(
                TAG, "invoke VivoSearch updateIndex: "
                        + "businessType=" + businessType + ", pkg=" + appContext.packageName
            )
            SearchSdk.getInstance().updateIndex(businessType, appContext.packageName, 0)
        }
        // Set synchronously, before the launched update runs, so a search started right after this
        // call still sees the flag.
        isNeedWaitForUpdateIndex = needDelay
    }

    /**
     * 初始化全搜
     */
    fun initialize() {
        mResultSort = ResultSort()
        LogUtils.d(TAG, "init..")
        // Each call re-inits the SDK with the same state listener and registers mSearchListener
        // again.
        SearchSdk.getInstance().
        init(appContext, appContext.packageName, mStateListener)
        SearchSdk.getInstance().registerSearchListener(mSearchListener)
        retriedCounter++
    }

    /**
     * 主动去释放一些全局变量
     */
    fun uninitialize() {
        LogUtils.d(TAG, "uninitialize..")
        SearchSdk.getInstance().unregisterSearchListener(mSearchListener)
        SearchSdk.getInstance().release()
        // With isInited false, the next search or index update waits for a new connection
        // callback.
        isInited = false
    }

    /**
     * 请求全搜结果的接口
     */
    suspend fun requestLocalSearch(queryCriteria: String): SearchResult {
        val result = SearchResult()

        // A false return means no connection callback arrived within 3000 ms.
        if (!waitForSearchSdkInit()) {
            result.code = ResultCode.Fail
            result.msg = "初始化搜索超时, 请检查全搜App的版本."
            return result
        }

        var isSupported: Boolean? = false
        try {
            // If the check throws, isSupported stays false and the query is treated as
            // unsupported.
            isSupported = mResultSort?.isSupportedCheck(queryCriteria)
        } catch (e: Exception) {
            LogUtils.d(TAG, "e: $e")
            e.printStackTrace()
        }

        // 不支持的直接返回提示
        if (!isSupported!!) {
            result.code = ResultCode.Fail
            result.msg = "暂不支持该功能"
            return result
        }

        // Both are reset before requestSearch so that a callback for this request writes into a
        // cleared result and counts down the new latch.
        mOpenSearchResult = ""
        mLock = CountDownLatch(1)

        // 刷新完索引，可能需要1s后才能顺利搜到结果
        if (isNeedWaitForUpdateIndex) {
            LogUtils.d(TAG, "Wait 1 seconds for index updating.")
            // The flag is consumed here, so only the first search after an index rebuild pays the
            // 1000 ms delay.
            isNeedWaitForUpdateIndex = false
            delay(1000)
        }

        // 发起搜索请求，结果通过mSearchListener回调
        SearchSdk.getInstance().requestSearch(
            901, appContext.packageName,
            queryCriteria
        )

        LogUtils.d(TAG, "================")
        // 等待异步调用执行结果返回
        if (!mLock!!.await(WAIT_TIME_OUT, TimeUnit.MILLISECONDS)) {
            result.code = ResultCode.Fail
            result.msg = "搜索查询超时,请稍后再试!"
            return result
        }

        // Empty covers onError and onServerError, and also onServerSuccess, which stores no text.
        if (TextUtils.isEmpty(mOpenSearchResult)) {
            result.msg = "没有搜索到相关数据"
            result.code = ResultCode.NoResult
            return result
        }

        // 对数据进行排序
        val openSearchResult: String = requestSortSDK(mOpenSearchResult!!, mKeyWord!!, queryCriteria)
        // resultScore is "good" only when the parsed bestCheck is true; code stays Success unless
        // the sorted result field is empty.
        val sortedSearchResult = SortedSearchResult(openSearchResult)
        result.resultScore = if(sortedSearchResult.bestCheck) "good" else "bad"
        result.data = openSearchResult
        result.msg = sortedSearchResult.message
        if (TextUtils.isEmpty(sortedSearchResult.resultJson)) {
            result.code = ResultCode.NoResult
        }
        return result
    }
}
