/*
 * Per-request options whose successCode reads Http.HTTP_SUCCESS_CODE when each instance is built,
 * so later changes reach only new instances.
 */
package com.galvivex.http.bean

import com.galvivex.http.Http

class HttpParams(
    // 请求是否显示进度条
    var showDialog: Boolean = true,
    // 请求失败时是否显示提示信息
    var showMsg: Boolean = true,
    // 进度条提示信息
    var msg: String = "正在请求...",
    // 服务器返回数据的成功状态码(默认取 Http.HTTP_SUCCESS_CODE)
    var successCode: Int = Http.HTTP_SUCCESS_CODE,
) {
    companion object {
        fun default() = HttpParams()
    }
}
