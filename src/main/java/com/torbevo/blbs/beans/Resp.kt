package com.torbevo.blbs.beans

/**
 * Retrofit 接口的返回：code 为 0 时成功，data 为数据
 */
class Resp<T>(val code: Int, val msg: String?, val data: T?)
