package com.torbevo.blbs.net

import android.content.Context
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torbevo.blbs.utils.GlideUtils
import io.reactivex.Flowable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 服务器地址：取自设置 blbs.server（host:port），未设置时指向本机的服务器
 */
object Api {
    /**
     * This is read once, when Api is first used, so a later change to the property does not move
     * the addresses.
     */
    private val SERVER: String = System.getProperty("blbs.server") ?: "127.0.0.1:18480"

    val BASE_URL = "http://$SERVER/"

    /**
     * The socket server is the bare host:port, without the http scheme.
     */
    val SOCKET_SERVER = SERVER

    /** 服务器的 H5 页面，%s 为页面类型 */
    val HTML_URL = BASE_URL + "index?type=%s&isUserOrHelper=1"

    fun get(): ApiService = RRetrofit.instance.create(ApiService::class.java)

    /**
     * 上传文件：服务器存下它，回答它的地址
     */
    fun uploadFile(context: Context, file: File): Flowable<String> =
        get().uploadFile("file/upload", listOf(MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))))
            .map {
                // The body is parsed by hand here, not through Resp, because the response is raw.
                val resp = Gson().fromJson(it.string(), JsonObject::class.java)
                // Throwing inside map sends ApiException to the subscriber's onError, with the
                // server's code and message.
                if (resp.get("code").asInt != 0) throw ApiException(resp.get("code").asInt, resp.get("msg")?.asString)
                // data is read as a string, which is the address of the uploaded file.
                resp.get("data").asString
            }

    /**
     * 上传头像：上传后在 view 里显示它
     */
    fun uploadFileAndShow(context: Context, file: File, view: ImageView): Flowable<String> =
        uploadFile(context, file).doOnNext { url -> view.post { GlideUtils.showImageViewToCircleWithReferer(context, url, view) } }
}
