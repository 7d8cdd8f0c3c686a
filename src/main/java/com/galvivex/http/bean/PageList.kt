/*
 * An ArrayList that also carries an optional Page, null until set.
 */
package com.galvivex.http.bean

class PageList<T> : ArrayList<T>() {
    var page: Page? = null
}
