/*
 * Runs a small app end to end: ItemActivity implements ViewProtocol and observes ItemViewModel,
 * whose paged loads go through Retrofit and Gson to a MockWebServer. Each step queues one
 * response, starts a load and idles until the dialog closes. It then prints the dialog text, page
 * state, items, last toast, requested path and pageNum. The steps must run in order, because
 * pageNum carries over between them.
 */
package com.galvivex.http.example

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.galvivex.http.Http
import com.galvivex.http.bean.DataList
import com.galvivex.http.bean.HttpCallBack
import com.galvivex.http.bean.HttpState
import com.galvivex.http.bean.HttpWrapper
import com.galvivex.http.ext.request
import com.galvivex.http.ext.requestPage
import com.galvivex.http.ext.state
import com.galvivex.http.vm.PageViewModel
import com.galvivex.protocol.PageState
import com.galvivex.protocol.ViewProtocol
import kotlinx.coroutines.MainScope
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ItemService {
    @GET("items")
    suspend fun items(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpWrapper<DataList<String>>
}

class ItemViewModel(private val service: ItemService) : PageViewModel() {
    val items = MutableLiveData<HttpState<DataList<String>>>()
    val pageNum get() = page.pageNum

    /**
     * A fresh load resets to page 1, while a load-more first steps pageNum up and expects it
     * stepped back on an empty or failed page. In run, pageNum goes 1, then 2 back to 1, then 2
     * back to 1.
     */
    fun load(more: Boolean) {
        if (more) page.pageNum += 1 else resetPage()
        page.isLoadMore = more
        requestPage({ service.items(page.pageNum, page.pageSize) }, items, page)
    }
}

class ItemActivity : Activity(), ViewProtocol {
    lateinit var stateView: TextView
    lateinit var listView: TextView
    /**
     * Kept so that step can read the shown dialog's message and wait for it to close.
     */
    var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stateView = TextView(this)
        listView = TextView(this)
        setContentView(LinearLayout(this).apply { addView(stateView); addView(listView) })
    }

    /**
     * observeForever needs no lifecycle owner; state drives the screen and appends each item of a
     * successful list.
     */
    fun bind(vm: ItemViewModel) = vm.items.observeForever {
        state(it, HttpCallBack(onSuccess = { list -> list.originList?.forEach { item -> listView.append("$item ") } }))
    }

    override fun showDialog(msg: String?) { dialog = AlertDialog.Builder(this).setMessage(msg).show() }
    override fun disDialog() { dialog?.dismiss() }
    override fun showMsg(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    override fun showState(state: PageState) { stateView.text = state.name }
}

/** The example: an app's Activity and view model on the library, against a local server. */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val server = MockWebServer()
    /**
     * setup takes the Activity through create, start and resume before any step runs.
     */
    private val activity = Robolectric.buildActivity(ItemActivity::class.java).setup().get()
    private lateinit var vm: ItemViewModel

    /** Answers the next request with [body], runs [start] and prints what the screen shows. */
    private fun step(name: String, status: Int, body: String, start: () -> Unit) {
        server.enqueue(MockResponse().setResponseCode(status).setBody(body))
        // Clearing both keeps a step from reporting the previous step's dialog or toast; if no
        // dialog is shown, the cast below throws.
        ShadowToast.reset()
        activity.dialog = null
        start()
        // Idling runs the posted main-thread work, which shows the loading dialog.
        shadowOf(Looper.getMainLooper()).idle()
        println("$name: loading, dialog \"${shadowOf(activity.dialog as AlertDialog).message}\"")
        var waited = 0
        // Polls up to 500 times at 10 ms, idling each time so the main-thread work after the
        // response can dismiss the dialog.
        while (activity.dialog!!.isShowing && waited++ < 500) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // takeRequest returns the recorded request, whose path includes the query, for example
        // /items?pageNum=1&pageSize=30.
        println("$name: dialog showing ${activity.dialog!!.isShowing}, page state ${activity.stateView.text}, " +
            "list [${activity.listView.text}], message ${ShadowToast.getTextOfLatestToast()}; asked ${server.takeRequest().path}, " +
            "pageNum now ${vm.pageNum}")
    }

    @Test
    fun run() {
        Http.init(RuntimeEnvironment.getApplication())
        val service = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(ItemService::class.java)
        vm = ItemViewModel(service)
        activity.bind(vm)
        step("first page", 200, """{"code":200,"info":"ok","data":{"originList":["apple","pear"]}}""") {
            vm.load(more = false)
        }
        step("next page, empty", 200, """{"code":200,"info":"ok","data":{"originList":[]}}""") {
            vm.load(more = true)
        }
        // A 500 with an empty body fails at the HTTP level, so the busy message is shown and
        // pageNum goes back to 1.
        step("next page, server error", 500, "") { vm.load(more = true) }
        // Code 401 in the body is not the success code, so this callback request fails and shows
        // its info as a toast, leaving pageNum untouched.
        step("callback request", 200, """{"code":401,"info":"请先登录","data":null}""") {
            MainScope().request(activity, { service.items(1, 30) }, HttpCallBack(onSuccess = {}))
        }
        server.shutdown()
    }
}
