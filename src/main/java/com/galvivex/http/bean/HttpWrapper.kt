/*
 * Holds a response's code, message and payload; each origin getter reads the matching field live.
 */
package com.galvivex.http.bean

open class HttpWrapper<out T>(
    var code: Int,
    var info: String,
    val data: T
) {
    val originCode: Int
        get() = code

    val originMsg: String?
        get() = info

    val originData: T
        get() = data
}
