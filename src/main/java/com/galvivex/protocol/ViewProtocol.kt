/*
 * Screen-side contract the request helpers call for dialogs, messages and page states.
 */
package com.galvivex.protocol

/**
 * 由页面(Activity / Fragment)实现,处理加载框、提示信息和页面状态
 */
interface ViewProtocol {
    // msg 为空时显示不带提示信息的加载框
    fun showDialog(msg: String? = null)
    fun disDialog()
    fun showMsg(msg: String?)
    fun showState(state: PageState)
}
