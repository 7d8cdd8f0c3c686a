/*
 * Runs HTTP calls in a view model's coroutine scope and publishes each stage into a LiveData as an
 * HttpState, then turns those states into dialogs, messages, page displays and callbacks on a
 * view. request and requestPage post Loading first, then Success when originCode equals the
 * configured successCode, Failed for any other code, and Error for a thrown exception. requestPage
 * also attaches the caller's Page to list results and keeps its pageNum in step with what actually
 * loaded. normal and state consume the same states, and state also switches the page display.
 */
package com.galvivex.http.ext

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galvivex.http.bean.DataList
import com.galvivex.http.bean.HttpCallBack
import com.galvivex.http.bean.HttpParams
import com.galvivex.http.bean.HttpState
import com.galvivex.http.bean.HttpWrapper
import com.galvivex.http.bean.Page
import com.galvivex.http.bean.PageList
import com.galvivex.http.exception.AppException
import com.galvivex.http.vm.BaseViewModel
import com.galvivex.protocol.PageState
import com.galvivex.protocol.ViewProtocol
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

fun <T> BaseViewModel.request(
    api: suspend () -> HttpWrapper<T>,
    httpState: MutableLiveData<HttpState<T>>,
    httpParams: HttpParams = HttpParams(),
) = viewModelScope.launch {
    // runCatching wraps loading() as well as api(); a cancelled request ends without a state.
    runCatching {
        httpState.loading()
        api()
    }.onSuccess {
        // Only the code comparison decides success; a mismatching code sends the whole wrapper to
        // Failed, so its message and code stay available to the view.
        if (it.originCode == httpParams.successCode) {
            httpState.success(it.originData)
        } else {
            httpState.failed(it)
        }
    }.onFailure {
        ensureActive()
        httpState.error(it)
    }
}

/**
 * The caller's Page object is changed in place, and pageNum drops by one on every path except a
 * non-empty success. For example, pageNum 3 with an empty list, a failing code or an exception
 * ends as 2.
 */
fun <T> BaseViewModel.requestPage(
    api: suspend () -> HttpWrapper<T>,
    httpState: MutableLiveData<HttpState<T>>,
    page: Page,
    httpParams: HttpParams = HttpParams(),
) = run {
    viewModelScope.launch {
        runCatching {
            httpState.loading()
            api()
        }.onSuccess {
            if (it.originCode == httpParams.successCode) {
                // An empty page rolls the page number back so the same page is requested again
                it.originData.also { data ->
                    if (data is DataList<*>) {
                        data.page = page
                        // An empty list inside DataList rolls the page number back; a null list
                        // counts as not empty here.
                        if (data.originList?.isEmpty() == true) data.page.pageNum = data.page.pageNum - 1
                    }
                    if (data is PageList<*>) {
                        data.page = page
                        // The non-null assertion relies on the page assigned just above.
                        if (data.isEmpty()) data.page!!.pageNum -= 1
                    }
                }
                httpState.success(it.originData)
            } else {
                page.pageNum = page.pageNum - 1
                httpState.failed(it)
            }
        }.onFailure {
            page.pageNum = page.pageNum - 1
            // The rollback runs before ensureActive, so a cancelled load still lowers pageNum even
            // though no state is posted.
            ensureActive()
            httpState.error(it)
        }
    }
}

/**
 * On Loading the dialog is shown only when showDialog is set, and every other state dismisses it.
 * onFinish runs after Success, Failed and Error but not after Loading, and onErrorFailed runs
 * after the specific failure or error callback.
 */
fun <T> ViewProtocol.normal(
    httpState: HttpState<T>,
    httpCallBack: HttpCallBack<T>,
    httpParams: HttpParams = HttpParams.default(),
) {
    when (httpState) {
        is HttpState.Loading -> {
            if (httpParams.showDialog) showDialog()
            httpCallBack.onLoading?.invoke()
        }
        is HttpState.Success -> {
            disDialog()
            httpCallBack.onSuccess(httpState.data)
            httpCallBack.onFinish?.invoke()
        }
        is HttpState.Failed -> {
            disDialog()
            if (httpParams.showMsg) showMsg(httpState.data.originMsg)
            httpCallBack.onFailed?.invoke(httpState.data)
            httpCallBack.onErrorFailed?.invoke()
            httpCallBack.onFinish?.invoke()
        }
        is HttpState.Error -> {
            disDialog()
            if (httpParams.showMsg) showMsg(httpState.error.msg)
            httpCallBack.onError?.invoke(httpState.error)
            httpCallBack.onErrorFailed?.invoke()
            httpCallBack.onFinish?.invoke()
        }
    }
}

/**
 * Follows the same order as normal, but sets the page display before any callback runs: success,
 * pageError for a failing code, and netError for an exception.
 */
fun <T> ViewProtocol.state(
    httpState: HttpState<T>,
    httpCallBack: HttpCallBack<T>,
    httpParams: HttpParams = HttpParams.default(),
) {
    when (httpState) {
        is HttpState.Loading -> {
            if (httpParams.showDialog) showDialog()
            httpCallBack.onLoading?.invoke()
        }
        is HttpState.Success -> {
            disDialog()
            showState(PageState.success)
            httpCallBack.onSuccess(httpState.data)
            httpCallBack.onFinish?.invoke()
        }
        is HttpState.Failed -> {
            disDialog()
            showState(PageState.pageError)
            if (httpParams.showMsg) showMsg(httpState.data.originMsg)
            httpCallBack.onFailed?.invoke(httpState.data)
            httpCallBack.onErrorFailed?.invoke()
            httpCallBack.onFinish?.invoke()
        }
        is HttpState.Error -> {
            disDialog()
            showState(PageState.netError)
            if (httpParams.showMsg) showMsg(httpState.error.msg)
            httpCallBack.onError?.invoke(httpState.error)
            httpCallBack.onErrorFailed?.invoke()
            httpCallBack.onFinish?.invoke()
        }
    }
}

/**
 * These setters assign value directly, so they must run on the main thread, as they do when called
 * from viewModelScope.
 */
fun <T> MutableLiveData<HttpState<T>>.success(result: T) {
    value = HttpState.onSuccess(result)
}

fun <T> MutableLiveData<HttpState<T>>.failed(result: HttpWrapper<T>) {
    value = HttpState.onFailed(result)
}

fun <T> MutableLiveData<HttpState<T>>.error(throwable: Throwable) {
    // The throwable is wrapped in an AppException, whose msg the Error branches show.
    value = HttpState.onError(AppException(throwable))
}

fun <T> MutableLiveData<HttpState<T>>.loading() {
    value = HttpState.onLoading()
}
