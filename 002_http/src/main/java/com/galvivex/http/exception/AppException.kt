package com.galvivex.http.exception

/**
 * Constructor takes any Throwable; HttpState.Error carries instances of this type.
 */
class AppException(throwable: Throwable) : Throwable()
