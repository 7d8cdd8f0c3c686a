/*
 * Stores the Application passed to init and the default success code.
 */
package com.galvivex.http

import android.app.Application

object Http {
    internal var app: Application? = null

    var HTTP_SUCCESS_CODE = 200

    @JvmStatic
    fun init(application: Application) {
        app = application
    }
}
