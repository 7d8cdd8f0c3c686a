package com.galvivex.http.bean

import com.galvivex.http.exception.AppException

/**
 * 请求结果回调, 除 onSuccess 外都可不传
 */
class HttpCallBack<T>(
    val onSuccess: (data: T) -> Unit,
    var onLoading: (() -> Unit)? = null,
    var onFailed: ((HttpWrapper<T>) -> Unit)? = null,
    var onError: ((AppException) -> Unit)? = null,
    // 失败和异常时都会调用
    var onErrorFailed: (() -> Unit)? = null,
    var onFinish: (() -> Unit)? = null,
)
