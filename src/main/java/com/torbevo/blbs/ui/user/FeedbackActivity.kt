/*
 * A feedback form screen: the user types a message and a phone number, may attach up to five
 * pictures, and submits them in one post request. The list mImages is shared by reference with the
 * grid adapter, and its last entry is normally a type 1 placeholder tile that opens the photo
 * picker. Picked images go in just before that placeholder. On submit, any real images are
 * compressed and uploaded first, and their upload results are joined into one field of the
 * request. On success the screen shows a toast and closes.
 */
package com.torbevo.blbs.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.isValidPhone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.beans.AddImage
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonPrimitive
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.ResponseBody

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class FeedbackActivity : TitleActivity() {
    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged for the grid to match.
     */
    private val mImages: ArrayList<AddImage> = ArrayList()
    private val mAdapter by lazy {
        AddImageAdapter(mImages)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        setTitle("意见反馈")
        tv_right.text = "提交"
        tv_right.setOnClickListener {
            val content = etContent.text.toString().trim()
            if (content.isEmpty()) {
                toast("反馈内容不能为空 ")
                return@setOnClickListener
            }
            val phone = etPhone.text.toString().trim()
            if (phone.isEmpty()) {
                toast("手机号不能为空")
                return@setOnClickListener
            }
            if (!phone.isValidPhone()) {
                toast("手机号格式不正确")
                return@setOnClickListener
            }

            addFeedBack(content, phone)
        }

        // skipInitialValue keeps the counter from running on the empty field at start, and
        // debounce waits for 200 ms without typing before it recounts.
        etContent.afterTextChangeEvents().skipInitialValue()
            .debounce(200, TimeUnit.MILLISECONDS)
            .defaultScheduler()
            .subscribe {
                val text = it.editable ?: ""
                // ASCII characters count as half a character
                var count = 0.0
                for (char in text) {
                    // For example, "ab中" counts 0.5 + 0.5 + 1 = 2, so the label shows 198; toInt
                    // truncates, so a single "a" gives 199.5 and shows 199.
                    count += if (char < 128.toChar()) 0.5 else 1.0
                }
                tv_count.text = getString(R.string.str_feed_back_count, (200.0 - count).toInt())
            }

        rvImages.setHasFixedSize(true)
        rvImages.layoutManager = GridLayoutManager(this, 5)
        rvImages.adapter = mAdapter
        mAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                val bean = mImages[position]
                if (view.id == R.id.imageView) {
                    // Only the placeholder opens the picker, and request code 0 is the one
                    // onActivityResult checks for.
                    if (bean.type == 1) {
                        startActivityForResult<SelectPhotoDialog>(0)
                    }
                } else if (view.id == R.id.tvDelete) {
                    mImages.remove(bean)
                    mAdapter.notifyDataSetChanged()

                    // When the grid was full the placeholder had been dropped, so after a deletion
                    // the last entry may be a real image; in that case the add tile is appended
                    // again.
                    val bean = mImages[mImages.size - 1]
                    if (bean.type != 1) {
                        addImage()
                    }
                }
            }

        // The placeholder must exist before any picked image arrives, because onActivityResult
        // inserts at size - 1.
        addImage()
        etPhone.setText(MMKV.defaultMMKV().decodeString("userPhone"))
    }

    private fun addImage() {
        val bean = AddImage("0")
        bean.url = "res:///${R.mipmap.add_image}"
        bean.type = 1
        mImages.add(mImages.size, bean)
        mAdapter.notifyDataSetChanged()
    }

    private fun addFeedBack(content: String, phone: String) {
        showDialog()

        // Drops the placeholder so only picked images are compressed and uploaded.
        val images = mImages.filter { it.type != 1 }
        if (images.isNotEmpty()) {
            Flowable.fromIterable(images)
                .ioScheduler()
                .flatMap {
                    log(it.url)
                    Flowable.just(BitmapUtils.compressImageFile(it.filePath))
                }
                .flatMap {
                    val file = it
                    Api.uploadFile(this, file)
                }
                .toList()
                .toFlowable()
                .flatMap {
                    // The collected upload results are joined with commas; for example, results
                    // "a" and "b" become "a,b", which feedBack sends as picOne.
                    Flowable.just(it.joinToString(",") { it })
                }
                .flatMap {
                    feedBack(content, phone, it)
                }
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
                    override fun onSuccess(data: JsonPrimitive?, msg: String?) {
                        toast("反馈成功")
                        finish()
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                })
        } else {
            // With no images, pic keeps its empty default, so picOne is left out of the request.
            feedBack(content, phone).defaultScheduler()
                .subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
                    override fun onSuccess(data: JsonPrimitive?, msg: String?) {
                        toast("反馈成功")
                        finish()
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                })
        }
    }

    private fun feedBack(
        content: String,
        phone: String,
        pic: String = ""
    ): Flowable<ResponseBody> {
        // Builds the form fields for the post; the user id comes from MMKV under "userId", and the
        // person type is always "1".
        val map = mutableMapOf<String, String>()
        //用户id
        map["helperId"] = MMKV.defaultMMKV().decodeString("userId")
        //联系方式
        map["contactWay"] = phone
        //反馈内容
        map["feedbackContent"] = content
        //反馈人员类别
        map["feedbackPersonType"] = "1"
        //上传文件文件
        if (pic.isNotEmpty()) {
            map["picOne"] = pic
        }
        return Api.get()
            .post("helper/tFeedbackRecord/add", map)
            .ioScheduler()
    }

    /**
     * Gives each picked image its own id, starting at 1, since the placeholder uses "0".
     */
    private var id = 1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            val path = data.getStringExtra(SelectPhotoDialog.PATH)
            val bean = AddImage(id.toString())
            bean.url = "file://${path}"
            bean.filePath = path
            // Inserts the new image just before the placeholder, so the add tile stays last.
            mImages.add(mImages.size - 1, bean)

            // For example, with four images plus the placeholder the list grows to six, and
            // removing the last entry drops the placeholder, which leaves five images and no add
            // tile.
            if (mImages.size > 5) {
                mImages.removeAt(mImages.size - 1)
            }
            mAdapter.notifyDataSetChanged()
            id++
        }
    }

    private class AddImageAdapter(mData: ArrayList<AddImage>) :
        BaseQuickAdapter<AddImage, BaseViewHolder>(R.layout.item_grid_add_image, mData) {

        override fun convert(helper: BaseViewHolder, item: AddImage?) {
            val iv: SimpleDraweeView = helper.getView(R.id.imageView)
            GlideUtils.showImageViewWithReferer(mContext, item?.url, iv)

            val tvDelete: View = helper.getView(R.id.tvDelete)
            // The delete control is hidden on the placeholder, so the add tile cannot be removed
            // through tvDelete.
            if (item?.type == 1) {
                tvDelete.invisible()
            } else {
                tvDelete.visible()
            }
            helper.addOnClickListener(R.id.imageView, R.id.tvDelete)
        }
    }
}
