/*
 * Outcomes a screen shows; the tests map failures to pageError and exceptions to netError.
 */
package com.galvivex.protocol

enum class PageState {
    success, pageError, netError
}
