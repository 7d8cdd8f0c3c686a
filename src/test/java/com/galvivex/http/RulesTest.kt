/*
 * Checks rules shared by the callback and view-model request forms. These are: how AppException
 * names each cause, that paged requests step pageNum back on an empty page, a failure code or an
 * exception, that a non-success code is a failure, that exceptions report their message, and that
 * HttpParams can hide the dialog and the message.
 */
package com.galvivex.http

import android.util.MalformedJsonException
import androidx.lifecycle.MutableLiveData
import com.galvivex.http.bean.DataList
import com.galvivex.http.bean.HttpParams
import com.galvivex.http.bean.HttpState
import com.galvivex.http.bean.HttpWrapper
import com.galvivex.http.bean.Page
import com.galvivex.http.bean.PageList
import com.galvivex.http.exception.AppException
import com.galvivex.http.ext.request
import com.galvivex.http.ext.requestPage
import com.galvivex.http.vm.BaseViewModel
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.HttpException
import retrofit2.Response
import com.galvivex.http.request as olderRequest

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * JUnit builds a new instance for each test, so each test's log starts empty.
     */
    private val screen = Screen()

    @Test
    fun appExceptionNamesEachCauseAndLogsIt() {
        // An unlisted cause such as IllegalStateException falls back to the default busy message.
        mapOf(
            HttpException(Response.error<Any>(500, ResponseBody.create(null, ""))) to "服务器繁忙",
            SocketTimeoutException() to "请求超时",
            ConnectException() to "请求超时",
            JsonSyntaxException("json") to "服务器数据异常",
            MalformedJsonException("json") to "服务器数据异常",
            IllegalStateException("other cause") to "服务器繁忙",
        ).forEach { (cause, msg) -> assertEquals(msg, AppException(cause).msg) }
        // mapOf keeps insertion order, so the last cause built is the IllegalStateException, whose
        // message is the last Http log entry.
        assertEquals("other cause", ShadowLog.getLogsForTag("Http").last().msg)
    }

    @Test
    fun pagedRequestsTakePageNumBackOnAnEmptyPageAFailureOrAnException() {
        // Two empty-page shapes, DataList and PageList, plus a failure code and a thrown
        // exception; each is expected to move pageNum from 3 to 2.
        val apis = listOf<suspend () -> HttpWrapper<Any>>(
            { HttpWrapper(200, "ok", DataList<Int>(emptyList())) },
            { HttpWrapper(200, "ok", PageList<Int>()) },
            { HttpWrapper(500, "bad", DataList(listOf(1))) },
            { throw ConnectException() },
        )
        // Separate Page objects for each path keep one path's decrement from feeding into the
        // other.
        apis.forEach { api ->
            val page = Page().apply { pageNum = 3 }
            runBlocking { requestPage(screen, api, screen.callBack(), page = page) }
            val vmPage = Page().apply { pageNum = 3 }
            BaseViewModel().requestPage(api, MutableLiveData(), vmPage)
            assertEquals(listOf(2, 2), listOf(page.pageNum, vmPage.pageNum))
        }
    }

    @Test
    fun nonSuccessCodeIsAFailure() {
        runBlocking {
            request(screen, { HttpWrapper(500, "bad", "d") }, screen.callBack())
            olderRequest(screen, { HttpWrapper(501, "older bad", "d") }, screen.callBack())
        }
        // On a failure, the msg entry comes after the failed and errorFailed hooks; the older form
        // differs only in its null dialog message.
        assertEquals(listOf("dialog 正在请求...", "loading", "dismiss", "failed 500", "errorFailed", "msg bad", "finish",
            "dialog null", "loading", "dismiss", "failed 501", "errorFailed", "msg older bad", "finish"), screen.log)
        val failed = HttpWrapper(500, "bad", "d")
        val liveData = MutableLiveData<HttpState<String>>()
        BaseViewModel().request({ failed }, liveData)
        // Failed keeps the very same wrapper, with true as its second argument.
        assertEquals(HttpState.Failed(failed, true), liveData.value)
    }

    @Test
    fun exceptionEndsInErrorWithItsMessage() {
        runBlocking { request<String>(screen, { throw SocketTimeoutException() }, screen.callBack()) }
        // Unlike a failure, an exception shows its msg before the error hooks.
        assertEquals(listOf("dialog 正在请求...", "loading", "dismiss", "msg 请求超时", "error 请求超时",
            "errorFailed", "finish"), screen.log)
        val liveData = MutableLiveData<HttpState<String>>()
        BaseViewModel().request({ throw SocketTimeoutException() }, liveData)
        assertEquals("请求超时", (liveData.value as HttpState.Error).error.msg)
    }

    @Test
    fun paramsCanHideTheDialogAndTheMessage() {
        val quiet = HttpParams(showDialog = false, showMsg = false)
        runBlocking { request(screen, { HttpWrapper(500, "bad", "d") }, screen.callBack(), quiet) }
        // With both flags off, the dialog and msg entries are gone, yet dismiss is still logged.
        assertEquals(listOf("loading", "dismiss", "failed 500", "errorFailed", "finish"), screen.log)
    }
}
