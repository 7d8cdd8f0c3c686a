package com.galvivex.http

import androidx.lifecycle.MutableLiveData
import com.galvivex.http.bean.HttpState
import com.galvivex.http.bean.HttpWrapper
import com.galvivex.http.ext.request
import com.galvivex.http.vm.BaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobsTest {

    @Test
    fun viewModelRequestEndsInSuccess() {
        val states = mutableListOf<HttpState<String>>()
        val liveData = MutableLiveData<HttpState<String>>().apply { observeForever { states += it } }
        BaseViewModel().request({ HttpWrapper(200, "ok", "data") }, liveData)
        assertEquals(listOf(HttpState.Loading(""), HttpState.Success("data")), states)
    }
}
