package com.raldaro.datalib.bean

/**
 * describe：接口返回失败时发出的事件，带服务端的 code 和 msg
 */
class ApiExceptionEvent(val code: Int, val msg: String?)
