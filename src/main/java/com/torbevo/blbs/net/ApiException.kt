package com.torbevo.blbs.net

/**
 * 接口返回的错误，带服务器的 code
 */
class ApiException(val code: Int, message: String?) : Exception(message)
