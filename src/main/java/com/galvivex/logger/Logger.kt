/*
 * Writes messages to Android's info log under tag Http; a null message is logged as the text null.
 */
package com.galvivex.logger

import android.util.Log

object Logger {
    private const val TAG = "Http"

    fun i(message: String?) {
        Log.i(TAG, message.toString())
    }
}
