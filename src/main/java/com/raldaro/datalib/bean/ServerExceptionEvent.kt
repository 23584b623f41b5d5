package com.raldaro.datalib.bean

/**
 * describe：网络或服务器异常时发出的事件，msg 是给用户看的提示
 */
class ServerExceptionEvent(val msg: String)
