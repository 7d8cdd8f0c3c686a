/*
 * Subclasses share one lazily created Page, which resetPage returns to its defaults.
 */
package com.galvivex.http.vm

import com.galvivex.http.bean.Page

open class PageViewModel : BaseViewModel() {

    protected val page by lazy { Page() }

    /**
     * Returns to page one with 30 items and load-more turned off.
     */
    fun resetPage() {
        with(page) {
            pageNum = 1
            pageSize = 30
            isLoadMore = false
        }
    }

    companion object {
        const val ASC = "asc"
        const val DESC = "desc"
    }

}
