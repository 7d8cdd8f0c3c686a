/*
 * Converts any Throwable into a user-facing message after logging its text; code is never set here
 * and stays 0.
 */
package com.galvivex.http.exception

import android.util.MalformedJsonException
import com.google.gson.JsonSyntaxException
import com.galvivex.logger.Logger
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.HttpException

class AppException(throwable: Throwable) : Throwable() {
    var code = 0
    var msg = "服务器繁忙"

    init {
        Logger.i(throwable.message)
        // Types not listed here keep the default message, which is the same one used for
        // HttpException.
        when (throwable) {
            is HttpException -> msg = "服务器繁忙"
            is SocketTimeoutException, is ConnectException -> msg = "请求超时"
            is JsonSyntaxException, is MalformedJsonException -> msg = "服务器数据异常"
        }
    }
}
