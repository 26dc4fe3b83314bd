package com.torbevo.blbs.net

/**
 * 服务器地址：取自设置 blbs.server（host:port），未设置时指向本机的服务器
 */
object Api {
    private val SERVER: String = System.getProperty("blbs.server") ?: "127.0.0.1:18480"

    val BASE_URL = "http://$SERVER/"

    val SOCKET_SERVER = SERVER

    fun get(): ApiService = RRetrofit.instance.create(ApiService::class.java)
}
