/*
 * Lets the user view and save one resident address. On start it loads the user's saved addresses
 * and shows the first one. Tapping the address row opens a place picker, and the picked place
 * fills in the name, address and coordinates. The save button sends either a create or an update
 * request. The fields poiName, address, lat, lng and addressId are written by the list load and
 * the picker and read by both save requests, while addressStatus picks which request runs.
 */
package com.torbevo.blbs.ui.mine

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import com.amap.api.services.core.PoiItem
import com.torbevo.blbs.R
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.mine.MineAddressListBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.ChooseAddressActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.mine_resident_address_activity.*

import org.jetbrains.anko.startActivityForResult

class MineResidentAddressActivity : com.torbevo.blbs.base.BaseBackActivity(), android.view.View.OnClickListener {
    /**
     * Both user values are read from the default MMKV store on first access, not when the activity
     * is built.
     */
    private val userId: String by lazy { MMKV.defaultMMKV().decodeString("userId") }
    private val mobile: String by lazy { MMKV.defaultMMKV().decodeString("userPhone") }
    /**
     * 1 means no saved address is known, so save creates one; the list load sets it to 2 once the
     * server returns an entry.
     */
    private var addressStatus = 1
    private var address = ""
    private var poiName = ""
    private var lat = 0.0
    private var lng = 0.0
    /**
     * Server id of the loaded address, sent only by the update request and left empty when nothing
     * was loaded.
     */
    private var addressId = ""

    override fun initLayout(): Int? = R.layout.mine_resident_address_activity

    override fun initTitle(): String = "常驻地址"

    override fun initView() {
        tv_save.setOnClickListener(this)
        ll_address.setOnClickListener(this)
    }

    override fun init() {
        getAddressListApi()
    }

    override fun onClick(v: android.view.View?) {
        when (v!!.id) {
            // Request code 1 is the code onActivityResult matches to read the picked place.
            R.id.ll_address -> startActivityForResult<ChooseAddressActivity>(1)
            R.id.tv_save -> {
                if (1 == addressStatus) {
                    addAddressApi()
                } else {
                    updateAddressApi()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any returned intent with data is used.
        if (1 == requestCode && data != null) {
            // The place title becomes poiName, the snippet becomes the address line, and the
            // coordinates come from its LatLonPoint.
            val poiItem: PoiItem = data.getParcelableExtra("data")
            poiName = poiItem.title
            tv_name.text = poiName
            address = poiItem.snippet
            tv_address.text = address
            lat = poiItem.latLonPoint.latitude
            lng = poiItem.latLonPoint.longitude
        }
    }

    /**
     * 获取地址列表
     */
    private fun getAddressListApi() {
        // Asks for page 1 with up to 10 entries, but only the first entry is shown.
        OkGo.post<MineAddressListBean>(HttpConstant.MINE_RESIDENT_ADDRESS_LIST)
                .params("helperId", userId)
                .params("current", 1)
                .params("size", 10)
                .execute(object : JsonCallback<MineAddressListBean>() {
                    override fun onSuccess(response: Response<MineAddressListBean>?) {
                        if (response!!.body().isSuccess && response.body().data.size > 0) {
                            val data = response.body().data[0]
                            // If save is tapped before this callback runs, addressStatus is still
                            // 1 and a new address is created instead.
                            addressStatus = 2
                            // Server locationAddress maps to poiName and name maps to address, the
                            // same pairing the save requests send back.
                            poiName = data.locationAddress
                            address = data.name
                            et_address.setText(data.detailedAddress)
                            tv_name.text = poiName
                            tv_address.text = address
                            lat = data.latitude
                            lng = data.longitude
                            addressId = data.userAddressId
                        }
                    }
                })
    }

    /**
     * 新增地址
     */
    private fun addAddressApi() {
        // A place name exists only after the picker or a loaded entry, so this blocks creating an
        // address with no chosen location.
        if (TextUtils.isEmpty(poiName)) {
            Toast.makeText(this, "请选择常驻地址", Toast.LENGTH_SHORT).show()
            return
        }
        // The text is trimmed, so an input of only spaces counts as empty.
        val detailAddress = et_address.text.toString().trim()
        if (TextUtils.isEmpty(detailAddress)) {
            Toast.makeText(this, "请输入常驻地址详细信息", Toast.LENGTH_SHORT).show()
            return
        }
        OkGo.post<BaseBean>(HttpConstant.MINE_RESIDENT_ADDRESS_ADD)
                .params("helperId", userId)
                .params("name", address)
                .params("telephoneNumber", mobile)
                .params("latitude", lat)
                .params("longitude", lng)
                .params("locationAddress", poiName)
                .params("addressType", 2)
                .params("detailedAddress", detailAddress)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        // A response whose body is not successful shows no message and keeps the
                        // screen open.
                        if (response!!.body().isSuccess) {
                            Toast.makeText(this@MineResidentAddressActivity, "保存成功", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }

                    override fun onError(response: Response<BaseBean>?) {
                        super.onError(response)
                        Toast.makeText(this@MineResidentAddressActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 修改地址
     */
    private fun updateAddressApi() {
        // Unlike the add path, no place name check is made, because this path runs only after a
        // loaded entry set addressStatus to 2.
        val detailAddress = et_address.text.toString().trim()
        if (TextUtils.isEmpty(detailAddress)) {
            Toast.makeText(this, "请输入常驻地址详细信息", Toast.LENGTH_SHORT).show()
            return
        }
        OkGo.post<BaseBean>(HttpConstant.MINE_RESIDENT_ADDRESS_UPDATE)
                .params("helperId", userId)
                .params("id", addressId)
                .params("name", address)
                .params("telephoneNumber", mobile)
                .params("latitude", lat)
                .params("longitude", lng)
                .params("locationAddress", poiName)
                .params("addressType", 2)
                .params("detailedAddress", detailAddress)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess) {
                            Toast.makeText(this@MineResidentAddressActivity, "保存成功", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }

                    override fun onError(response: Response<BaseBean>) {
                        super.onError(response)
                        Toast.makeText(this@MineResidentAddressActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
