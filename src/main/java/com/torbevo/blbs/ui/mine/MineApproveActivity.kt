/*
 * Collects a helper's verification details (three ID photos, a head photo, personal data, service
 * type, area and emergency contact) and posts them to the verification endpoint, or shows what was
 * already sent. init reads the status from the STATUS extra, and changeUIbyStatus picks one of
 * three modes: an empty form, a locked read-only view filled by getApproveInfoApi, or an editable
 * form filled from the server for resubmission. Photos come from SelectPhotoDialog, and also pass
 * through CropImageActivity for the head photo, then arrive in onActivityResult and go to
 * uploadImg. uploadImg stores the returned URL in the slot named by the shared imgType field.
 * Pickers and child screens write fields such as skillId, startTime and areaCode, and the submit
 * paths later check and send them.
 */
package com.torbevo.blbs.ui.mine

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.widget.ProgressDialog

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.bus.RefreshInfoBus
import com.torbevo.blbs.beans.mine.MineApproveInfoBean
import com.torbevo.blbs.beans.mine.MineCityBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.utils.GlideUtils
import com.torbevo.blbs.utils.ToastUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult

/**
 * One activity is the click listener for every tappable view registered in initView, and onClick
 * dispatches on the view id.
 */
class MineApproveActivity : BaseBackActivity(), View.OnClickListener {

    /**
     * Read from the STATUS extra in init, defaulting to APPROVE_STATUS_NOT when the extra is
     * absent. It selects the UI mode in changeUIbyStatus and the request path in submit.
     */
    private var approveStatus = 0
    /**
     * 审核状态
     */
    private val APPROVE_STATUS_NOT = 0
    /**
     * The values do not follow the workflow order: approved is 1, in review is 2 and failed is 3.
     * Whatever is put into STATUS must use these same codes.
     */
    private val APPROVE_STATUS_ING = 2
    private val APPROVE_STATUS_FAIL = 3
    private val APPROVE_STATUS_SUCCESS = 1

    /**
     * 图片类型
     */
    private val IMG_TYPE_HEAD = 1.toByte()
    private val IMG_TYPE_ID_CARD_UP = 2.toByte()
    private val IMG_TYPE_ID_CARD_DOWN = 3.toByte()
    private val IMG_TYPE_FACE = 4.toByte()
    /**
     * Names the photo slot the next upload fills. onClick sets it before the picker opens.
     * onActivityResult reads it to decide whether to crop, and uploadImg's success handler reads
     * it to decide which URL field and ImageView to update.
     */
    private var imgType = IMG_TYPE_HEAD

    /**
     * Sent as gender. Picker row 0 maps to SEX_MAN, and getApproveInfoApi labels server value 0 as
     * 男 and every other value as 女.
     */
    private val SEX_MAN = 0
    private val SEX_WOMAN = 1
    private var sex = SEX_MAN

    /**
     * Service hours as returned by MineApproveServiceHoursActivity, passed back to it when
     * reopened and shown as "start~end". An empty startTime blocks submission unless skillId is
     * "60".
     */
    private var startTime = ""
    private var endTime = ""

    //帮佣类型
    private var natureId = 1


    /**
     * Server URLs of the uploaded photos, set by uploadImg or copied in by getApproveInfoApi. Each
     * one must be non-empty before either submit path sends.
     */
    private var idUpUrl: String? = null
    private var idDownUrl: String? = null
    private var faceUrl: String? = null
    private var headUrl: String? = null

    /**
     * Chosen in MineApproveTopSkillActivity under request 1026. When skillId is "60", working
     * years, service hours, charges and transportation are hidden, not validated and not sent.
     */
    private var skillName: String? = null
    private var skillId: String? = null
    /**
     * Both fields get the same text: request 1025 copies the NAME extra into transportationId, so
     * the name is what is sent as vehicle.
     */
    private var transportationName: String? = null
    private var transportationId: String? = null

    //省
    private val provinceCode = "440000"
    //市
    private val cityCode = "440500"
    //区
    private var areaCode = "440501"
    //区名
    private var areaName = "汕头市市辖区"

    /**
     * Read from MMKV in init. It is sent as id on submit and as helperId when loading the stored
     * submission.
     */
    private var userId: String? = null
    /**
     * Created in init, so showDialog and dismissDialog depend on init having run.
     */
    private lateinit var dialog: ProgressDialog

    /**
     * Each picker is built on its first tap and reused on later taps.
     */
    private var sexPicker: OptionsPickerView<String>? = null
    private var helperTypePicker: OptionsPickerView<String>? = null
    private var cityPicker: OptionsPickerView<String>? = null
    /**
     * Fixed area list for the single city offered, parsed with Gson into MineCityBean in
     * showCityPicker. The defaults of areaName and areaCode above equal its first entry, so an
     * untouched city row still sends a listed area.
     */
    private val areaJson = "{\"area\":[{\"name\":\"汕头市市辖区\",\"code\":\"440501\"},{\"name\":\"龙湖区\",\"code\":\"440507\"},{\"name\":\"金平区\",\"code\":\"440511\"},{\"name\":\"濠江区\",\"code\":\"440512\"},{\"name\":\"潮阳区\",\"code\":\"440513\"},{\"name\":\"潮南区\",\"code\":\"440514\"},{\"name\":\"澄海区\",\"code\":\"440515\"},{\"name\":\"南澳县\",\"code\":\"440523\"}]}"

    override fun initLayout(): Int {
        return R.layout.mine_approve_activity
    }

    override fun initTitle(): String {
        return "我的认证"
    }

    /**
     * Binds every view into the nullable fields declared further down. changeUIbyStatus, the
     * pickers and the submit paths use those fields with !!, so they must be bound here before any
     * of them runs.
     */
    override fun initView() {
        ivIdCardUp = findViewById(R.id.iv_idCardUp)
        ivIdCardDown = findViewById(R.id.iv_idCardDown)
        ivFace = findViewById(R.id.iv_face)
        ivHead = findViewById(R.id.iv_head)
        ivHeadRight = findViewById(R.id.iv_headRight)
        ivSexRight = findViewById(R.id.iv_sexRight)
        ivServiceHoursRight = findViewById(R.id.iv_serviceHoursRight)
        ivSkillRight = findViewById(R.id.iv_skillRight)
        ivTransportationRight = findViewById(R.id.iv_transportationRight)
        ivCityRight = findViewById(R.id.iv_cityRight)

        tvSex = findViewById(R.id.tv_sex)
        tvCity = findViewById(R.id.tv_city)
        tvSkill = findViewById(R.id.tv_skill)
        tvTransportation = findViewById(R.id.tv_transportation)
        tvSubmit = findViewById(R.id.tv_submit)
        tvNature = findViewById(R.id.tv_nature)
        tvServiceHours = findViewById(R.id.tv_serviceHours)

        etName = findViewById(R.id.et_name)
        etMobile = findViewById(R.id.et_mobile)
        etAddress = findViewById(R.id.et_address)
        etSpareName = findViewById(R.id.et_spareName)
        etSpareMobile = findViewById(R.id.et_spareNumber)
        etRelationship = findViewById(R.id.et_relationship)
        etAge = findViewById(R.id.et_age)
        etWorkingYears = findViewById(R.id.et_workingYears)
        etCharges = findViewById(R.id.et_charges)
        llHead = findViewById(R.id.ll_head)
        llSex = findViewById(R.id.ll_sex)
        llSkill = findViewById(R.id.ll_skill)
        llTransportation = findViewById(R.id.ll_transportation)
        llCity = findViewById(R.id.ll_city)
        llNature = findViewById(R.id.ll_nature)
        llServiceHours = findViewById(R.id.ll_serviceHours)
        llWorkingYears = findViewById(R.id.ll_workingYears)
        llCharges = findViewById(R.id.ll_charges)
        llTransportation = findViewById(R.id.ll_transportation)

        // Only these views reach onClick. The head row is clickable through llHead, not through
        // ivHead itself.
        ivIdCardUp!!.setOnClickListener(this)
        ivIdCardDown!!.setOnClickListener(this)
        ivFace!!.setOnClickListener(this)
        tvSubmit!!.setOnClickListener(this)
        llHead!!.setOnClickListener(this)
        llSex!!.setOnClickListener(this)
        llSkill!!.setOnClickListener(this)
        llTransportation!!.setOnClickListener(this)
        llCity!!.setOnClickListener(this)
        llNature!!.setOnClickListener(this)
        llServiceHours!!.setOnClickListener(this)
    }

    /**
     * Order matters here. The dialog and userId are set before changeUIbyStatus, because that call
     * may start getApproveInfoApi, which sends userId.
     */
    override fun init() {
        dialog = ProgressDialog(this, R.style.Theme_ProgressDialog)
        userId = MMKV.defaultMMKV().decodeString("userId")
        approveStatus = intent.getIntExtra("STATUS", APPROVE_STATUS_NOT)
        changeUIbyStatus()
        rxPermissions = RxPermissions(mActivity as FragmentActivity)
    }

    /**
     * Photo taps record their slot in imgType and open SelectPhotoDialog with request code 0.
     * Other rows open a picker dialog, or a child screen whose result comes back through
     * onActivityResult under 1026, 1025 or 127.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_idCardUp -> {
                imgType = IMG_TYPE_ID_CARD_UP
                startActivityForResult<SelectPhotoDialog>(0)
            }
            R.id.iv_idCardDown -> {
                imgType = IMG_TYPE_ID_CARD_DOWN
                startActivityForResult<SelectPhotoDialog>(0)
            }
            R.id.iv_face -> {
                imgType = IMG_TYPE_FACE
                startActivityForResult<SelectPhotoDialog>(0)
            }
            R.id.tv_submit -> submit()
            R.id.ll_head -> {
                imgType = IMG_TYPE_HEAD
                startActivityForResult<SelectPhotoDialog>(0)
            }
            R.id.ll_sex -> showSexPicker()
            R.id.ll_skill -> {
                // The chosen service comes back with NAME and ID extras under request 1026.
                startActivityForResult(Intent(this, MineApproveTopSkillActivity::class.java), 1026)
            }
            R.id.ll_transportation -> {
                // Reuses MineApproveSkillActivity with TYPE 2. Its NAME result arrives under
                // request 1025.
                val intent = Intent(mContext, MineApproveSkillActivity::class.java)
                intent.putExtra("TYPE", 2)
                startActivityForResult(intent, 1025)
            }
            R.id.ll_nature -> showHelperTypePicker()
            R.id.ll_city -> {
                showCityPicker()
            }
            R.id.ll_serviceHours -> {
                // The current times are passed in so the screen can start from them. On the first
                // open they are empty strings.
                val intent = Intent(this, MineApproveServiceHoursActivity::class.java)
                intent.putExtra("START_TIME", startTime)
                intent.putExtra("END_TIME", endTime)
                startActivityForResult(intent, 127)
            }
        }
    }

    /**
     * Only the not-submitted and failed states send anything. In the in-review and approved states
     * this does nothing, and changeUIbyStatus hides the submit button there anyway.
     */
    private fun submit() {
        when (approveStatus) {
            APPROVE_STATUS_NOT -> submitNotApi()
            APPROVE_STATUS_ING -> {
            }
            APPROVE_STATUS_SUCCESS -> {
            }
            APPROVE_STATUS_FAIL -> submitAgainApi()
        }
    }

    //提交
    private fun submitNotApi() {
        // The checks run in the order shown and stop at the first missing value with a toast, so
        // each tap reports one problem at most.
        if (TextUtils.isEmpty(idUpUrl)) {
            ToastUtil.show("请选择身份证正面图片")
            return
        }
        if (TextUtils.isEmpty(idDownUrl)) {
            ToastUtil.show("请选择身份证背面图片")
            return
        }
        if (TextUtils.isEmpty(faceUrl)) {
            ToastUtil.show("请选择手持身份证图片")
            return
        }

        if (TextUtils.isEmpty(headUrl)) {
            ToastUtil.show("请选择头像")
            return
        }
        // trim with it <= ' ' strips spaces and control characters at both ends, so a field
        // holding only spaces counts as empty.
        val name = etName!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("请填写姓名")
            return
        }
        val age = etAge!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(age)) {
            ToastUtil.show("请输入年龄")
            return
        }
        val mobile = etMobile!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入联系电话")
            return
        }
        // These stay null when skillId is "60". In that case the two values, service hours and
        // transportation are neither checked nor sent.
        var workingYears: String? = null
        var charges: String? = null
        // This runs before the skillId check below. With no service chosen, skillId is null, which
        // is not equal to "60", so the extra fields are still demanded before the "请选择服务类型" toast
        // can appear.
        if (!TextUtils.equals("60", skillId)) {
            workingYears = etWorkingYears!!.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(workingYears)) {
                ToastUtil.show("请输入工作年限")
                return
            }
            charges = etCharges!!.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(charges)) {
                ToastUtil.show("请输入收费标准")
                return
            }
            if (TextUtils.isEmpty(startTime)) {
                ToastUtil.show("请选择服务时间")
                return
            }
            if (TextUtils.isEmpty(transportationId)) {
                ToastUtil.show("请选择出行工具")
                return
            }
        }
        if (TextUtils.isEmpty(skillId)) {
            ToastUtil.show("请选择服务类型")
            return
        }
        val address = etAddress!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.show("请输入联系地址")
            return
        }

        val spareName = etSpareName!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(spareName)) {
            ToastUtil.show("请填写紧急联系人姓名")
            return
        }

        val spareMobile = etSpareMobile!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(spareMobile)) {
            ToastUtil.show("请填写紧急联系人号码")
            return
        }
        val relationship = etRelationship!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(relationship)) {
            ToastUtil.show("请填写与紧急联系人关系")
            return
        }
        // The dialog is not cancelable, so the user cannot dismiss it while the request runs.
        // onFinish dismisses it after both success and failure.
        showDialog("请稍候", false)
        // The request is created only after every check has passed. The conditional block then
        // adds the optional fields, and the shared fields follow.
        val request = OkGo.post<BaseBean>(HttpConstant.MINE_APPROVE_SUBMIT)
        // Mirrors the validation condition above, so the optional parameters are sent exactly when
        // they were checked.
        if (!TextUtils.equals("60", skillId)) {
            request.params("startServeTime", startTime)
                    .params("endServeTime", endTime)
                    .params("priceStandard", charges)
                    .params("vehicle", transportationId)
                    .params("workTime", workingYears)
        }
        // A first submission is sent with type 1. The resubmission in submitAgainApi uses type 2.
        request.params("id", userId)
                .params("iDCardFront", idUpUrl)
                .params("iDCardBack", idDownUrl)
                .params("holdIDCard", faceUrl)
                .params("headPic", headUrl)
                .params("name", name)
                .params("gender", sex)
                .params("contactNumber", mobile)
                .params("serviceName", skillName)
                .params("serviceId", skillId)
                .params("province", "广东省")
                .params("provinceCode", provinceCode)
                .params("city", "汕头市")
                .params("cityCode", cityCode)
                .params("area", areaName)
                .params("areaCode", areaCode)
                .params("urgentContactArea", address)
                .params("urgentContactName", spareName)
                .params("urgentContactNumber", spareMobile)
                .params("urgentContactRelation", relationship)
                .params("function", natureId)
                .params("type", 1)
                .params("age", age)
                .execute(object : JsonCallback<BaseBean>() {
                    // A response whose isSuccess is false ends silently here. On success the code
                    // posts RefreshInfoBus on the default EventBus and closes the screen.
                    override fun onSuccess(response: Response<BaseBean>) {
                        if (response.body().isSuccess) {
                            ToastUtil.show("提交审核成功")
                            EventBus.getDefault().post(RefreshInfoBus())
                            finish()
                        }
                    }

                    override fun onFinish() {
                        dismissDialog()
                    }
                })
    }

    /**
     * Nullable view references that stay null until initView binds them.
     */
    private var ivFace: ImageView? = null
    private var ivIdCardUp: ImageView? = null
    private var ivIdCardDown: ImageView? = null
    private var ivHead: ImageView? = null
    private var ivHeadRight: ImageView? = null
    private var ivSexRight: ImageView? = null
    private var ivServiceHoursRight: ImageView? = null
    private var ivSkillRight: ImageView? = null
    private var ivTransportationRight: ImageView? = null
    private var ivCityRight: ImageView? = null

    private var tvSex: TextView? = null
    private var tvCity: TextView? = null
    private var tvSkill: TextView? = null
    private var tvTransportation: TextView? = null
    private var tvSubmit: TextView? = null
    private var tvNature: TextView? = null
    private var tvServiceHours: TextView? = null

    private var etName: EditText? = null
    private var etMobile: EditText? = null
    private var etAddress: EditText? = null
    private var etSpareName: EditText? = null
    private var etSpareMobile: EditText? = null
    private var etRelationship: EditText? = null
    private var etAge: EditText? = null
    private var etWorkingYears: EditText? = null
    private var etCharges: EditText? = null
    private var llHead: LinearLayout? = null
    private var llServiceHours: LinearLayout? = null
    private var llSex: LinearLayout? = null
    private var llSkill: LinearLayout? = null
    private var llWorkingYears: LinearLayout? = null
    private var llCharges: LinearLayout? = null
    private var llTransportation: LinearLayout? = null
    private var llCity: LinearLayout? = null
    private var llNature: LinearLayout? = null
    private var rxPermissions: RxPermissions? = null

    /**
     * Handles results in two blocks. The first covers 188, 1026 and 1025 under RESULT_OK, plus the
     * service-hours result. The second covers the photo picker (0) and the crop screen (1). The
     * codes do not overlap, so at most one branch acts on any result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, datas: Intent?) {
        super.onActivityResult(requestCode, resultCode, datas)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A PictureSelector result. Only the first item's cropped path is uploaded, into
                // the slot imgType currently names.
                188 -> {
                    val result = PictureSelector.obtainMultipleResult(datas)
                    val path = result[0].cutPath
                    uploadImg(path)
                }
                1026 -> {
                    // With RESULT_OK the data intent is assumed present, and datas!! throws if it
                    // is missing.
                    skillName = datas!!.getStringExtra("NAME")
                    tvSkill!!.text = skillName
                    skillId = datas.getStringExtra("ID")
                    // Applies the same "60" rule used by submit and getApproveInfoApi, so the
                    // visible fields always match the ones that will be validated.
                    if (!TextUtils.equals("60", skillId)) {
                        llWorkingYears!!.visibility = View.VISIBLE
                        llServiceHours!!.visibility = View.VISIBLE
                        llCharges!!.visibility = View.VISIBLE
                        llTransportation!!.visibility = View.VISIBLE
                    } else {
                        llWorkingYears!!.visibility = View.GONE
                        llServiceHours!!.visibility = View.GONE
                        llCharges!!.visibility = View.GONE
                        llTransportation!!.visibility = View.GONE
                    }
                }
                1025 -> {
                    transportationName = datas!!.getStringExtra("NAME")
                    tvTransportation!!.text = transportationName
                    // The id is the display name itself, and the name is what getApproveInfoApi
                    // later reads back from vehicle.
                    transportationId = transportationName
                }
            }
        } else if (requestCode == 127 && resultCode == -128) {
            startTime = datas!!.getStringExtra("START_TIME")
            endTime = datas.getStringExtra("END_TIME")
            tvServiceHours!!.text = "$startTime~$endTime"
        }

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (requestCode == 0 && datas != null) {
                // The picked path is read from the SelectPhotoDialog.PATH extra.
                val path = datas.getStringExtra(SelectPhotoDialog.PATH)
                // The head photo goes through CropImageActivity in mode 1, and its result comes
                // back under request 1. Other slots upload the picked file directly. imgType still
                // holds IMG_TYPE_HEAD when the crop returns, so uploadImg stores the cropped URL
                // as headUrl.
                if (imgType == IMG_TYPE_HEAD) {
                    // 头像先裁剪再上传
                    startActivityForResult<CropImageActivity>(1, "uri" to path, "mode" to 1)
                } else {
                    uploadImg(path)
                }
            }
        } else if (requestCode == 1 && datas != null) {
            // The crop result is used whenever data comes back, without checking resultCode. The
            // cropped path is read from the "data" extra.
            val resultPath = datas.getStringExtra("data")
            uploadImg(resultPath)
        }
    }

    /**
     * Two rows: row index 0 is 男 and row index 1 is 女.
     */
    private fun showSexPicker() {
        if (sexPicker == null) {
            val lists = ArrayList<String>()
            lists.add("男")
            lists.add("女")
            // options1 is the row index. 0 selects SEX_MAN, and any other index selects SEX_WOMAN.
            sexPicker = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
                if (options1 == 0) {
                    sex = SEX_MAN
                    tvSex!!.text = "男"
                } else {
                    sex = SEX_WOMAN
                    tvSex!!.text = "女"
                }
            }).build<String>()
            sexPicker!!.setPicker(lists)
        }
        sexPicker!!.show()
    }

    /**
     * Two rows: full-time at index 0 and part-time at index 1.
     */
    private fun showHelperTypePicker() {
        if (helperTypePicker == null) {
            val lists = ArrayList<String>()
            lists.add("全职")
            lists.add("兼职")
            helperTypePicker = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
                natureId = options1 + 1
                if (options1 == 0) {
                    tvNature!!.text = "全职"
                } else {
                    tvNature!!.text = "兼职"
                }
            }).build<String>()
            helperTypePicker!!.setPicker(lists)
        }
        helperTypePicker!!.show()
    }

    /**
     * Three linked columns: one province, one city under it, and that city's areas from areaJson.
     * The nested lists must line up by index: areas[0][0] is the area list for cities[0][0], which
     * belongs to provinces[0].
     */
    private fun showCityPicker() {
        if (cityPicker == null) {
            val provinces = ArrayList<String>()
            provinces.add("广东省")
            val cities = ArrayList<List<String>>()
            val provinceCities = ArrayList<String>()
            provinceCities.add("汕头市")
            cities.add(provinceCities)
            val cityBean = Gson().fromJson(areaJson, MineCityBean::class.java)
            val areas = ArrayList<List<List<String>>>()
            val provinceAreas = ArrayList<List<String>>()
            val cityAreas = ArrayList<String>()
            // cityAreas keeps the same order as cityBean.area, so a row index in the third column
            // is also an index into cityBean.area.
            for (i in cityBean.area) {
                cityAreas.add(i.name)
            }
            provinceAreas.add(cityAreas)
            areas.add(provinceAreas)
            cityPicker = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
                tvCity!!.text = "广东省汕头市" + cityBean.area[options3].name
                areaName = cityBean.area[options3].name
                areaCode = cityBean.area[options3].code
            }).build<String>()
            cityPicker!!.setPicker(provinces, cities, areas)
        }
        cityPicker!!.show()
    }

    /**
     * Loads the stored submission for userId and copies every field into both the views and the
     * state fields the submit paths read. A failed application can then be resubmitted without
     * picking the photos again. A response whose isSuccess is false leaves the form unchanged.
     */
    private fun getApproveInfoApi() {
        OkGo.post<MineApproveInfoBean>(HttpConstant.MINE_APPROVE_INFO)
                .params("helperId", userId)
                .execute(object : JsonCallback<MineApproveInfoBean>() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<MineApproveInfoBean>) {
                        if (response.body().isSuccess) {
                            val data = response.body().data
                            //正面
                            GlideUtils.showImageViewWithReferer(mContext, data.iDCardFront, ivIdCardUp)
                            //反面
                            GlideUtils.showImageViewWithReferer(mContext, data.iDCardBack, ivIdCardDown)
                            //手持
                            GlideUtils.showImageViewWithReferer(mContext, data.holdIDCard, ivFace)
                            //头像
                            GlideUtils.showImageViewWithReferer(mContext, data.headPic, ivHead)
                            //姓名
                            etName!!.setText(data.name)
                            //性别
                            tvSex!!.text = if (data.gender == 0) "男" else "女"
                            // sex takes the raw server value, while the label above treats only 0
                            // as 男.
                            sex = data.gender
                            //手机号
                            etMobile!!.setText(data.contactNumber)
                            //帮佣类型
                            natureId = data.function
                            // The label treats 1 as 全职 and any other value as 兼职, matching
                            // showHelperTypePicker.
                            tvNature!!.text = if (natureId == 1) "全职" else "兼职"
                            //城市
                            areaName = data.area
                            // The area from the server replaces the default, so a resubmission
                            // keeps the stored area unless the city picker is used again.
                            areaCode = data.areaCode
                            tvCity!!.text = "广东省汕头市" + areaName
                            //紧急联系人详细地址
                            etAddress!!.setText(data.urgentContactArea)
                            //紧急联系人姓名
                            etSpareName!!.setText(data.urgentContactName)
                            //紧急联系人电话
                            etSpareMobile!!.setText(data.urgentContactNumber)
                            //与紧急联系人关系
                            etRelationship!!.setText(data.urgentContactRelation)
                            //年龄
                            etAge!!.setText(data.age.toString())
                            // Without these copies, the submit checks would reject the form even
                            // though the photos are on screen.
                            idUpUrl = data.iDCardFront
                            idDownUrl = data.iDCardBack
                            faceUrl = data.holdIDCard
                            headUrl = data.headPic
                            // skillName and skillId are restored together so that submitAgainApi
                            // sends a matching serviceName and serviceId.
                            skillName = data.serviceName
                            skillId = data.serviceId
                            tvSkill!!.text = data.serviceName
                            //是否显示工作时间，服务时间等选项
                            if (TextUtils.equals("60", data.serviceId)) {
                                llWorkingYears!!.visibility = View.GONE
                                llServiceHours!!.visibility = View.GONE
                                llCharges!!.visibility = View.GONE
                                llTransportation!!.visibility = View.GONE
                            } else {
                                llWorkingYears!!.visibility = View.VISIBLE
                                llServiceHours!!.visibility = View.VISIBLE
                                llCharges!!.visibility = View.VISIBLE
                                llTransportation!!.visibility = View.VISIBLE
                                //服务时间
                                startTime = data.startServeTime ?: "00:00"
                                endTime = data.endServeTime ?: "00:00"
                                tvServiceHours!!.text = "$startTime~$endTime"
                                //出行工具
                                transportationId = data.vehicle
                                tvTransportation!!.text = transportationId
                                //工作年限
                                etWorkingYears!!.setText(data.workTime.toString())
                                //收费标准
                                etCharges!!.setText(data.priceStandard)
                            }
                        }
                    }
                })
    }

    //根据认证状态改变
    private fun changeUIbyStatus() {
        // The in-review and approved states lock every input, hide the arrow icons and load the
        // stored data for display. The failed state only loads the data and keeps the form
        // editable. The not-submitted state leaves the empty form.
        when (approveStatus) {
            APPROVE_STATUS_NOT -> {
            }
            APPROVE_STATUS_ING -> {
                // Disables the same views and hides the same icons as the approved branch below,
                // in a slightly different order.
                tvSubmit!!.visibility = View.GONE
                ivIdCardUp!!.isEnabled = false
                ivIdCardDown!!.isEnabled = false
                llHead!!.isEnabled = false
                ivFace!!.isEnabled = false
                llSex!!.isEnabled = false
                llSkill!!.isEnabled = false
                llTransportation!!.isEnabled = false
                llCity!!.isEnabled = false
                llNature!!.isEnabled = false
                llServiceHours!!.isEnabled = false
                etName!!.isEnabled = false
                etMobile!!.isEnabled = false
                etAddress!!.isEnabled = false
                etSpareMobile!!.isEnabled = false
                etSpareName!!.isEnabled = false
                etRelationship!!.isEnabled = false
                etAge!!.isEnabled = false
                etWorkingYears!!.isEnabled = false
                etCharges!!.isEnabled = false
                // The arrow icons are hidden so the disabled rows no longer look tappable.
                ivHeadRight!!.visibility = View.GONE
                ivSexRight!!.visibility = View.GONE
                ivServiceHoursRight!!.visibility = View.GONE
                ivSkillRight!!.visibility = View.GONE

                ivTransportationRight!!.visibility = View.GONE
                ivCityRight!!.visibility = View.GONE
                getApproveInfoApi()
            }
            APPROVE_STATUS_SUCCESS -> {
                tvSubmit!!.visibility = View.GONE
                llHead!!.isEnabled = false
                ivIdCardUp!!.isEnabled = false
                ivIdCardDown!!.isEnabled = false
                ivFace!!.isEnabled = false
                llSex!!.isEnabled = false
                llSkill!!.isEnabled = false
                llTransportation!!.isEnabled = false
                llCity!!.isEnabled = false
                llNature!!.isEnabled = false
                llServiceHours!!.isEnabled = false
                etName!!.isEnabled = false
                etMobile!!.isEnabled = false
                etAddress!!.isEnabled = false
                etSpareMobile!!.isEnabled = false
                etSpareName!!.isEnabled = false
                etRelationship!!.isEnabled = false
                etAge!!.isEnabled = false
                etWorkingYears!!.isEnabled = false
                etCharges!!.isEnabled = false
                ivHeadRight!!.visibility = View.GONE
                ivSexRight!!.visibility = View.GONE
                ivServiceHoursRight!!.visibility = View.GONE
                ivSkillRight!!.visibility = View.GONE

                ivTransportationRight!!.visibility = View.GONE
                ivCityRight!!.visibility = View.GONE
                getApproveInfoApi()
            }
            // The form stays editable, and submit routes this state to submitAgainApi with the
            // loaded values.
            APPROVE_STATUS_FAIL -> {
                getApproveInfoApi()
            }
        }
    }

    //再次提交
    private fun submitAgainApi() {
        // Unlike submitNotApi, the request object is created before validation. If a check fails,
        // the method returns and the request is never executed.
        val request = OkGo.post<BaseBean>(HttpConstant.MINE_APPROVE_SUBMIT)
                .params("id", userId)
        if (TextUtils.isEmpty(idUpUrl)) {
            ToastUtil.show("请选择身份证正面图片")
            return
        }

        if (TextUtils.isEmpty(idDownUrl)) {
            ToastUtil.show("请选择身份证背面图片")
            return
        }

        if (TextUtils.isEmpty(faceUrl)) {
            ToastUtil.show("请选择手持身份证图片")
            return
        }

        if (TextUtils.isEmpty(headUrl)) {
            ToastUtil.show("请选择头像")
            return
        }
        val name = etName!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("请填写姓名")
            return
        }
        val age = etAge!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(age)) {
            ToastUtil.show("请输入年龄")
            return
        }
        val mobile = etMobile!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入联系电话")
            return
        }
        var workingYears: String? = null
        var charges: String? = null
        if (!TextUtils.equals("60", skillId)) {
            workingYears = etWorkingYears!!.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(workingYears)) {
                ToastUtil.show("请输入工作年限")
                return
            }
            charges = etCharges!!.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(charges)) {
                ToastUtil.show("请输入收费标准")
                return
            }
            if (TextUtils.isEmpty(startTime)) {
                ToastUtil.show("请选择服务时间")
                return
            }
            if (TextUtils.isEmpty(transportationId)) {
                ToastUtil.show("请选择出行工具")
                return
            }
        }
        if (TextUtils.isEmpty(skillId)) {
            ToastUtil.show("请选择服务类型")
            return
        }
        val address = etAddress!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.show("请输入联系地址")
            return
        }
        val spareName = etSpareName!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(spareName)) {
            ToastUtil.show("请填写紧急联系人姓名")
            return
        }
        val spareMobile = etSpareMobile!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(spareMobile)) {
            ToastUtil.show("请填写紧急联系人号码")
            return
        }
        val relationship = etRelationship!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(relationship)) {
            ToastUtil.show("请填写与紧急联系人关系")
            return
        }

        // From here on the flow matches submitNotApi. The dialog blocks the screen until onFinish
        // dismisses it.
        showDialog("请稍候", false)
        // The same "60" rule as in validation decides whether the five optional parameters are
        // attached.
        if (!TextUtils.equals("60", skillId)) {
            request.params("startServeTime", startTime)
                    .params("endServeTime", endTime)
                    .params("priceStandard", charges)
                    .params("vehicle", transportationId)
                    .params("workTime", workingYears)
        }
        // Sends the same field set as submitNotApi, including id, which was attached when the
        // request was created.
        request.params("name", name)
                .params("gender", sex)
                .params("iDCardFront", idUpUrl)
                .params("iDCardBack", idDownUrl)
                .params("holdIDCard", faceUrl)
                .params("headPic", headUrl)
                .params("contactNumber", mobile)
                .params("serviceName", skillName)
                .params("serviceId", skillId)
                .params("province", "广东省")
                .params("provinceCode", provinceCode)
                .params("city", "汕头市")
                .params("cityCode", cityCode)
                .params("area", areaName)
                .params("areaCode", areaCode)
                .params("urgentContactArea", address)
                .params("urgentContactName", spareName)
                .params("urgentContactNumber", spareMobile)
                .params("urgentContactRelation", relationship)
                .params("function", natureId)
                .params("type", 2)
                .params("age", age)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<BaseBean>) {
                        if (response.body().isSuccess) {
                            ToastUtil.show("提交审核成功")
                            EventBus.getDefault().post(RefreshInfoBus())
                            finish()
                        }
                    }

                    override fun onFinish() {
                        dismissDialog()
                    }
                })
    }

    /**
     * Uploads the file on the io scheduler with Api.uploadFile and handles the result on the main
     * thread. The subscription is registered through addDisposable. The emitted string is the URL
     * stored for the slot.
     */
    private fun uploadImg(path: String) {
        showDialog("上传中...", false)
        addDisposable(Api.uploadFile(this, File(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // imgType is read when the upload finishes, not when it starts. Changing it
                    // while an upload runs sends the URL to whichever slot it names at completion.
                    when (imgType) {
                        IMG_TYPE_ID_CARD_UP -> {
                            idUpUrl = it
                            GlideUtils.showImageViewWithReferer(mContext, it, ivIdCardUp)
                        }
                        IMG_TYPE_ID_CARD_DOWN -> {
                            idDownUrl = it
                            GlideUtils.showImageViewWithReferer(mContext, it, ivIdCardDown)
                        }
                        IMG_TYPE_FACE -> {
                            faceUrl = it
                            GlideUtils.showImageViewWithReferer(mContext, it, ivFace)
                        }
                        IMG_TYPE_HEAD -> {
                            headUrl = it
                            GlideUtils.showImageViewWithReferer(mContext, it, ivHead)
                        }
                    }
                    // The dialog is dismissed after the slot and image are updated, and the error
                    // branch below dismisses it too, so every upload ends with the dialog closed.
                    dismissDialog()
                }, {
                    // a failed upload leaves the slot as it was
                    dismissDialog()
                    ToastUtil.show("上传失败")
                }))
    }

    /**
     * The message is updated even when the dialog is already showing, so a second call changes the
     * text instead of showing another dialog. With canCancel true, any previous cancel listener is
     * cleared first.
     */
    private fun showDialog(msg: String, canCancel: Boolean) {
        if (canCancel) {
            dialog.setOnCancelListener(null)
        }
        dialog.setCanceledOnTouchOutside(canCancel)
        dialog.setCancelable(canCancel)
        dialog.setMessage(msg)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }


    /**
     * Guarded by isShowing, so it is harmless to call when nothing is shown, as onFinish and
     * onDestroy may do.
     */
    private fun dismissDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Closes the progress dialog before the activity is destroyed, since an upload or submit
     * started earlier may still be showing it.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
    }

}
