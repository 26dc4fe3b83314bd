/*
 * Declares the Retrofit endpoints the app calls, each taking its target through @Url so one
 * interface can reach any path, resolved against the base URL of the Retrofit instance that
 * creates it. Every method returns a Flowable of the raw ResponseBody, leaving parsing to the
 * caller. The methods differ only in HTTP verb and in how parameters are encoded: as form fields,
 * a request body, query parameters or multipart parts.
 */
package com.torbevo.blbs.net

import io.reactivex.Flowable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 网络访问接口
 */

/**
 * 注意这里的FormUrlEncoded和Multipart分别对应post和upload两种请求，用哪种的标注就会只使用哪一种，
 * 两种的请求方式大致也是相同的，但是有一个区别就是，一个需要使用formCoding一个提交文件的时候需要使用@Part来标注需要提交的Body数据
 */


interface ApiService {
    /**
     * 使用POST表单方式来进行传参，注意添加FormUrlEncoded注解
     */
    @FormUrlEncoded
    @POST
    fun post(@Url service: String, @FieldMap params: Map<String, String> = mapOf()): Flowable<ResponseBody>

    /**
     * 直接使用json来进行访问，注意使用Body注解
     */
    @POST
    fun post(@Url url: String, @Body data: RequestBody): Flowable<ResponseBody>


    /**
     * Map entries become URL query parameters; the empty default sends none.
     */
    @GET
    fun get(@Url url: String, @QueryMap map: Map<String, String> = mapOf()): Flowable<ResponseBody>

    /**
     * Each Part carries its own headers and body, so one request can mix files and text fields.
     */
    @Multipart
    @POST
    fun uploadFile(@Url url: String, @Part file: List<MultipartBody.Part>): Flowable<ResponseBody>

    /**
     * Values of any type are turned into strings by Retrofit before form encoding, unlike the
     * String-only post.
     */
    @FormUrlEncoded
    @POST
    fun postTest(@Url url: String, @FieldMap map: Map<String, Any> = mapOf()): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST
    fun postDouble(@Url url: String, @FieldMap map: Map<String, Double> = mapOf()): Flowable<ResponseBody>

    @DELETE
    fun delete(@Url url: String, @QueryMap map: Map<String, String> = mapOf()): Flowable<ResponseBody>

    @FormUrlEncoded
    @PUT
    fun put(@Url url: String, @FieldMap map: Map<String, String> = mapOf()): Flowable<ResponseBody>

}
