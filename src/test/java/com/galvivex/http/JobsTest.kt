/*
 * Drives the request helpers against a Screen that logs every call, then checks the exact order of
 * dialog, message, page-state and callback entries. Screen plays an Activity, and its callBack
 * builds an HttpCallBack whose hooks also log, so a single list shows both sides. The tests cover
 * Http.init and success codes, the callback, older and paged request forms, and the view-model
 * forms with LiveData. They also cover the normal and state dispatchers, which turn an HttpState
 * into screen calls.
 */
package com.galvivex.http

import androidx.lifecycle.MutableLiveData
import com.galvivex.http.bean.DataList
import com.galvivex.http.bean.HttpCallBack
import com.galvivex.http.bean.HttpParams
import com.galvivex.http.bean.HttpState
import com.galvivex.http.bean.HttpWrapper
import com.galvivex.http.bean.Page
import com.galvivex.http.exception.AppException
import com.galvivex.http.ext.normal
import com.galvivex.http.ext.request
import com.galvivex.http.ext.requestPage
import com.galvivex.http.ext.state
import com.galvivex.http.vm.BaseViewModel
import com.galvivex.http.vm.PageViewModel
import com.galvivex.protocol.PageState
import com.galvivex.protocol.ViewProtocol
import java.net.ConnectException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.galvivex.http.request as olderRequest

/** Plays the app's page: records what it is asked to show, and the callbacks, in order. */
class Screen : ViewProtocol {
    /**
     * Entries follow call order, and tests compare whole lists or a fixed index, so any extra call
     * shifts them.
     */
    val log = mutableListOf<String>()
    override fun showDialog(msg: String?) { log += "dialog $msg" }
    override fun disDialog() { log += "dismiss" }
    override fun showMsg(msg: String?) { log += "msg $msg" }
    override fun showState(state: PageState) { log += "state $state" }
    /**
     * Every hook logs a tag, so the log interleaves callback calls with the screen calls the
     * helper makes.
     */
    fun <T> callBack() = HttpCallBack<T>(
        onSuccess = { log += "success $it" },
        onLoading = { log += "loading" },
        onFailed = { log += "failed ${it.code}" },
        onError = { log += "error ${it.msg}" },
        onErrorFailed = { log += "errorFailed" },
        onFinish = { log += "finish" },
    )
}

class ListViewModel : PageViewModel() {
    val sharedPage get() = page
}

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val screen = Screen()

    @Test
    fun initKeepsAppAndTheSuccessCodeOfNewParams() {
        val app = RuntimeEnvironment.getApplication()
        Http.init(app)
        assertSame(app, Http.app)
        // Params built while the code is 0 keep 0; setting 200 back before the checks shows the
        // value is captured at construction, not read later.
        Http.HTTP_SUCCESS_CODE = 0
        val params = HttpParams()
        val byDefault = HttpParams.default()
        Http.HTTP_SUCCESS_CODE = 200
        assertEquals(0, byDefault.successCode)
        runBlocking { request(screen, { HttpWrapper(0, "ok", "d") }, screen.callBack(), params) }
        // Index 3 follows the dialog, loading and dismiss entries, as in the plain success case
        // below.
        assertEquals("success d", screen.log[3])
    }

    @Test
    fun callbackRequestSucceeds() {
        runBlocking { request(screen, { HttpWrapper(200, "ok", "d") }, screen.callBack()) }
        assertEquals(listOf("dialog 正在请求...", "loading", "dismiss", "success d", "finish"), screen.log)
    }

    @Test
    fun olderCallbackRequestShowsNoMessageOnException() {
        runBlocking {
            olderRequest(screen, { HttpWrapper(200, "ok", "d") }, screen.callBack())
            olderRequest<String>(screen, { throw ConnectException() }, screen.callBack())
        }
        // The older form shows the dialog with a null message and, on an exception, logs no msg
        // entry before the error hooks.
        assertEquals(listOf("dialog null", "loading", "dismiss", "success d", "finish",
            "dialog null", "loading", "dismiss", "error 请求超时", "errorFailed", "finish"), screen.log)
    }

    @Test
    fun pagedCallbackRequestAttachesTheCallersPage() {
        val page = Page().apply { pageNum = 2 }
        val list = DataList(listOf(1))
        runBlocking { requestPage(screen, { HttpWrapper(200, "ok", list) }, screen.callBack(), page = page) }
        // The helper puts the caller's own Page on the returned DataList and leaves pageNum at 2
        // for a non-empty list.
        assertSame(page, list.page)
        assertEquals(2, page.pageNum)
        assertEquals("success", screen.log[3].substringBefore(' '))
        // A null originList, unlike the empty list in RulesTest, leaves pageNum unchanged.
        runBlocking { requestPage(screen, { HttpWrapper(200, "ok", DataList<Int>(null)) }, screen.callBack(), page = page) }
        assertEquals(2, page.pageNum)
    }

    @Test
    fun viewModelRequestEndsInSuccess() {
        val states = mutableListOf<HttpState<String>>()
        // observeForever records every posted state, so both Loading and Success must appear, in
        // that order.
        val liveData = MutableLiveData<HttpState<String>>().apply { observeForever { states += it } }
        BaseViewModel().request({ HttpWrapper(200, "ok", "data") }, liveData)
        assertEquals(listOf(HttpState.Loading(""), HttpState.Success("data")), states)
    }

    @Test
    fun viewModelPagedRequestUsesTheSharedPage() {
        val vm = ListViewModel()
        vm.sharedPage.apply { pageNum = 4; pageSize = 10; isLoadMore = true }
        val liveData = MutableLiveData<HttpState<DataList<Int>>>()
        val list = DataList(listOf(1))
        vm.requestPage({ HttpWrapper(200, "ok", list) }, liveData, vm.sharedPage)
        assertEquals(HttpState.Success(list), liveData.value)
        assertSame(vm.sharedPage, list.page)
        assertEquals(4, list.page.pageNum)
        vm.resetPage()
        // resetPage restores the same values a new Page starts with.
        assertEquals(listOf(1, 30, false), vm.sharedPage.run { listOf(pageNum, pageSize, isLoadMore) })
    }

    private val states = listOf(HttpState.onLoading(), HttpState.onSuccess("d"),
        HttpState.onFailed(HttpWrapper(500, "bad", "x")), HttpState.onError(AppException(ConnectException())))

    /**
     * One group per state: loading adds two entries, success three, and failure and error five
     * each.
     */
    private val shown = listOf("dialog null", "loading", "dismiss", "success d", "finish",
        "dismiss", "msg bad", "failed 500", "errorFailed", "finish",
        "dismiss", "msg 请求超时", "error 请求超时", "errorFailed", "finish")

    @Test
    fun normalShowsEachState() {
        val callBack = screen.callBack<String>()
        states.forEach { screen.normal(it, callBack) }
        assertEquals(shown, screen.log)
    }

    @Test
    fun stateAlsoShowsThePageState() {
        val callBack = screen.callBack<String>()
        states.forEach { screen.state(it, callBack) }
        val expected = shown.toMutableList().apply {
            // Inserting from the highest index down keeps the lower indices valid. Index 11 is the
            // error group's msg, 6 the failure's msg and 3 the success entry, so each page state
            // lands right after its dismiss.
            add(11, "state netError"); add(6, "state pageError"); add(3, "state success")
        }
        assertEquals(expected, screen.log)
    }
}
