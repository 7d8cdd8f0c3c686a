/*
 * Paging cursor starting at page 1, size 30, with a load-more flag.
 */
package com.galvivex.http.bean

class Page {
    var pageNum = 1
    var pageSize = 30
    var isLoadMore = false
}
