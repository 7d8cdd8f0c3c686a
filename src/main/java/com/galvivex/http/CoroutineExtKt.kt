package com.galvivex.http

import com.galvivex.http.bean.HttpCallBack
import com.galvivex.http.bean.HttpParams
import com.galvivex.http.bean.HttpWrapper
import com.galvivex.http.exception.AppException
import com.galvivex.protocol.ViewProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * 请求扩展函数
 * @param view ViewProtocol
 * @param httpParams HttpParams
 * @param httpCallBack HttpCallBack<T>
 * @param api 请求接口
 */
fun <T> CoroutineScope.request(
    view: ViewProtocol,
    api: suspend () -> HttpWrapper<T>,
    httpCallBack: HttpCallBack<T>,
    httpParams: HttpParams = HttpParams()
) {
    launch {
        // Failures from showDialog and onLoading also land in onFailure; cancellation of the scope
        // ends the request without callbacks.
        runCatching {
            if (httpParams.showDialog) {
                view.showDialog()
            }
            httpCallBack.onLoading?.invoke()
            api() //请求接口
        }.onSuccess {
            // Dismissed even when showDialog was false; exceptions thrown here or by the callbacks
            // below are not caught.
            view.disDialog()
            if (it.code == httpParams.successCode) {
                httpCallBack.onSuccess(it.data)
            } else {
                httpCallBack.onFailed?.invoke(it)
                // onErrorFailed fires both for a non-success code and for a thrown exception.
                httpCallBack.onErrorFailed?.invoke()
                if (httpParams.showMsg) {
                    view.showMsg(it.info)
                }
            }
            httpCallBack.onFinish?.invoke()
        }.onFailure {
            ensureActive()
            view.disDialog()
            httpCallBack.onError?.invoke(AppException(it))
            httpCallBack.onErrorFailed?.invoke()
            httpCallBack.onFinish?.invoke()
        }
    }
}
