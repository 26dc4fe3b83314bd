/*
 * Holds one process-wide Retrofit built on OkGo's OkHttpClient, so both share that client's
 * configuration and connection pool.
 */
package com.torbevo.blbs.net

import com.lzy.okgo.OkGo
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 单例，复用 OkGo 的 OkHttpClient
 */
class RRetrofit private constructor() {

    /**
     * OkGo's client is read once, on first use, so later replacements of it are not picked up.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkGo.getInstance().okHttpClient).build()
    }

    fun <T> create(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

    companion object {
        /**
         * Synchronized lazy gives concurrent first callers the same instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RRetrofit()
        }
    }
}
