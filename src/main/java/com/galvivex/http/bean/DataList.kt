/*
 * Holds a nullable item list plus a Page that paged requests overwrite.
 */
package com.galvivex.http.bean

class DataList<T>(val originList: List<T>?) {
    var page = Page()
}
