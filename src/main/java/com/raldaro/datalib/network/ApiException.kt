package com.raldaro.datalib.network

/**
 * describe：接口异常类
 */
open class ApiException(var errorCode: Int, var errorMsg: String) : IllegalArgumentException()
