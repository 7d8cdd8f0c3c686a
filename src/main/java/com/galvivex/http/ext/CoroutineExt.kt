/*
 * Runs a suspend API call in a new coroutine of the receiver scope and routes its HttpWrapper
 * result to HttpCallBack hooks, while driving the view's loading dialog and messages. Both
 * functions share one flow: show the dialog and call onLoading, invoke api, then on success
 * compare originCode with httpParams.successCode, and on a thrown exception wrap it in
 * AppException. onFinish runs last on every path that is not cancelled. requestPage adds paging
 * bookkeeping, lowering page.pageNum whenever a page yields nothing usable.
 */
package com.galvivex.http.ext

import com.galvivex.http.bean.DataList
import com.galvivex.http.bean.HttpCallBack
import com.galvivex.http.bean.HttpParams
import com.galvivex.http.bean.HttpWrapper
import com.galvivex.http.bean.Page
import com.galvivex.http.bean.PageList
import com.galvivex.http.exception.AppException
import com.galvivex.protocol.ViewProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * @param api 获取数据的方法
 * @param httpCallBack 结果回调接口
 * @param httpParams 配置一些提示 如默认弹出失败提示
 */
fun <T : Any> CoroutineScope.request(
    view: ViewProtocol,  //rootView 来处理加载框
    api: suspend () -> HttpWrapper<T>,
    httpCallBack: HttpCallBack<T>,
    httpParams: HttpParams = HttpParams()
) {
    launch {
        // The dialog and onLoading sit inside runCatching, so an exception they throw goes to
        // onFailure just like a network error.
        runCatching {
            if (httpParams.showDialog)
                view.showDialog(httpParams.msg)
            httpCallBack.onLoading?.invoke()
            api.invoke()
        }.onSuccess {
            view.disDialog()
            // A response that arrives but carries a code other than successCode is a business
            // failure: onFailed gets the whole wrapper, and onErrorFailed fires for both kinds of
            // failure.
            if (it.originCode == httpParams.successCode) {
                httpCallBack.onSuccess(it.originData)
            } else {
                httpCallBack.onFailed?.invoke(it)
                httpCallBack.onErrorFailed?.invoke()
                if (httpParams.showMsg)
                    view.showMsg(it.originMsg)
            }
            httpCallBack.onFinish?.invoke()

        }.onFailure {
            // runCatching also catches CancellationException; if the coroutine was cancelled, this
            // rethrows it, so no dialog or callback is touched.
            ensureActive()
            view.disDialog()
            val appException = AppException(it)
            if (httpParams.showMsg)
                view.showMsg(appException.msg)
            httpCallBack.onError?.invoke(appException)
            httpCallBack.onErrorFailed?.invoke()
            httpCallBack.onFinish?.invoke()
        }
    }
}

/**
 * @param api 获取数据的方法
 * @param httpCallBack 结果回调接口
 * @param httpParams 配置一些提示 如默认弹出失败提示
 * @param page 分页
 */
fun <T : Any> CoroutineScope.requestPage(
    view: ViewProtocol,  //rootView 来处理加载框
    api: suspend () -> HttpWrapper<T>,
    httpCallBack: HttpCallBack<T>,
    httpParams: HttpParams = HttpParams(),
    page: Page = Page()
) {
    launch {
        runCatching {
            if (httpParams.showDialog) view.showDialog(httpParams.msg)
            httpCallBack.onLoading?.invoke()
            api.invoke()
        }.onSuccess {
            view.disDialog()
            if (it.originCode == httpParams.successCode) {
                val value = it.originData
                if (value is DataList<*>) {
                    value.page = page
                    //处理加载更多和下拉刷新状态
                    if (value.originList?.isEmpty() == true) {
                        // An empty page steps pageNum back, e.g. requesting page 3 and getting no
                        // items leaves 2.
                        value.page.pageNum -= 1
                    }
                }
                if (value is PageList<*>) {
                    value.page = page
                    //处理加载更多和下拉刷新状态
                    if (value.isEmpty()) {
                        value.page!!.pageNum -= 1
                    }
                }
                httpCallBack.onSuccess(it.originData)
            } else {
                page.pageNum -= 1
                httpCallBack.onFailed?.invoke(it)
                httpCallBack.onErrorFailed?.invoke()
                if (httpParams.showMsg) view.showMsg(it.originMsg)
            }
            httpCallBack.onFinish?.invoke()
        }.onFailure {
            // This is decremented before ensureActive, so a cancelled request also lowers pageNum.
            page.pageNum -= 1
            ensureActive()
            view.disDialog()
            val appException = AppException(it)
            if (httpParams.showMsg) view.showMsg(appException.msg)
            httpCallBack.onError?.invoke(appException)
            httpCallBack.onErrorFailed?.invoke()
            httpCallBack.onFinish?.invoke()
        }
    }
}
