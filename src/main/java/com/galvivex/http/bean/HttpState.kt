/*
 * Models a request's outcome as one of four states, created through the companion factories.
 * Loading and Error use Nothing, so through covariance they fit any HttpState<T>. Failed keeps the
 * wrapped server response and whether its message should be shown.
 */
package com.galvivex.http.bean

import com.galvivex.http.exception.AppException

sealed class HttpState<out T> {
    data class Success<out T>(val data: T) : HttpState<T>()
    data class Loading(val loadingMessage: String) : HttpState<Nothing>()
    data class Failed<out T>(val data: HttpWrapper<T>, val showMsg: Boolean) : HttpState<T>()
    data class Error(val error: AppException) : HttpState<Nothing>()

    companion object {
        fun <T> onSuccess(data: T): HttpState<T> = Success(data)
        fun <T> onFailed(data: HttpWrapper<T>, showMsg: Boolean = true): HttpState<T> =
            Failed(data, showMsg)

        fun <T> onError(throwable: AppException): HttpState<T> = Error(throwable)

        fun <T> onLoading(message: String = ""): HttpState<T> = Loading(message)
    }

}
