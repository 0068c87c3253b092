package com.vivo.ai.gptlinksdk.skilllocal.search

/**
 * 自定义枚举的返回值码，0为请求成功，其它为请求失败，错误码说明如下：
 *
 * @see ResultCode.Fail 表示当前请求失败，展示错误提示
 * @see ResultCode.NoResult 表示当前请求没有查询到数据
 */
enum class ResultCode {
    /**
     * Success must stay first so that its ordinal is 0, as the header states.
     */
    Success,
    NoResult,
    Fail,
    Unknow
}
