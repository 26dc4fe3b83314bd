/*
 * Holds one order as a serializable bean and turns its codes and timestamps into display text.
 * Only id is a constructor property, so the generated equals, hashCode and toString look at id
 * alone; every other field is a mutable property set after construction, with zero, empty or -1
 * defaults. The getters of cancelOrderDescription, startAddress and endAddress change the stored
 * value on read, and the address helpers build on those getters. The two time helpers check
 * orderType and then call parseTime, which labels a timestamp against today's and tomorrow's dates
 * from the device clock.
 */
package com.torbevo.blbs.beans

import cn.kt.baselib.utils.hideName
import cn.kt.baselib.utils.hidePhone
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime

import com.torbevo.blbs.R

import java.io.Serializable
import java.util.Calendar

/**
 * 订单实体
 */
data class Order(
    /**订单ID*/
    val id: String = "",
) : Serializable {

    /**购买类型*/
    var buyType: Int = 0

    /**订单状态*/
    var orderStatus: Int? = 0

    /**订单类型：0:找帮手，1:帮我送，2:帮我买，3:帮我取*/
    var orderType: Int? = 0

    /**帮手类型*/
    var helperType: Int? = -1

    /**抢单人员的id*/
    var helperId: String = ""

    /**服务方式*/
    var buyWay: Int? = 0

    /**服务费*/
    var serviceCost: Double? = 0.0

    /**跑腿费*/
    var runCost: Double? = 0.0

    /**提前跑腿费*/
    var runBeforeCost: Double? = 0.0

    /**商品金额*/
    var goodsAmount: Double? = 0.0

    /**红包抵扣金额*/
    var discountAmount: Double? = 0.0

    /**支付金额*/
    var paymentPrice: Double? = 0.0

    /**尾款金额*/
    var tailPrice: Double? = -1.0

    /**用户id*/
    var userId: String? = ""

    /**期望上门时间*/
    var helpeTime: String? = ""

    /**支完成时对应返回out_trade_no*/
    var outTradeNo: String? = ""

    /**内容*/
    var content: String? = ""

    /**取件码*/
    var flowNo: Int? = -1

    /**接单人手机号*/
    var phone: String? = ""

    /**是否有内部单*/
    var isHaveGoods: String? = ""

    /**发货地址*/
    var startAddressDetail: String? = ""

    /**发货人*/
    var startContactPerson: String? = ""

    /**发货人号码*/
    var startTelephoneNumber: String? = ""

    /**纬度*/
    var startLatitude: Double? = 0.0

    /**经度*/
    var startLongitude: Double? = 0.0

    /**目的地纬度*/
    var endLatitude: Double? = 0.0

    /**经度*/
    var endLongitude: Double? = 0.0


    /**预付小费*/
    var estimatedCost: Double? = 0.0

    /**物品金额*/
    var merchantAwardAmount: Double? = 0.0

    /**是否是商家配货*/
    var isDelivery: String = ""

    /**收货地址*/
    var endAddressDetail: String? = ""

    /**收货人*/
    var endContactPerson: String? = ""

    /**收件人电话（目的地手机）*/
    var endTelephoneNumber: String? = ""

    /**是否协助配货：s：是，n：否*/
    var changeHelper: String? = ""

    /**是否沉货费：s：是，n：否*/
    var weightCost: String? = ""

    /**物品类型*/
    var itemType: Int? = 0

    /**物品价值*/
    var itemValue: String? = ""

    /**重量*/
    var itemWeight: Int? = 0

    /**订单备注*/
    var orderRemark: String? = ""

    /**商户id*/
    var merchantId: String? = ""

    /**商户名称（商家名称）*/
    var name: String? = ""

    /**商家地址（门店地址）*/
    var merchantAddress: String? = ""

    /**支付完成的时间（用户的支付时间）*/
    var payTime: String? = ""

    /**用户收到清单时间*/
    var receiptTime: String? = ""

    /**用户支付尾款时间*/
    var haveGoodsTime: String? = ""

    /**预计送达时间*/
    var yjsdsj: String? = ""

    /**商家收到清单时间 （待接单)*/
    var merchantReceiptTime: String? = ""

    /**商家接单时间（配货中）*/
    var doorTime: String? = ""

    /**送货时间*/
    var pickTime: String? = ""

    /**支付尾款时间*/
    var payTailMoneyTime: String? = ""

    /**订单预计配货完成时间，商家按照预计时间配货*/
    var deliverTime: String? = ""

    /**用户取消订单时间*/
    var userCancelTime: String? = ""

    /**接单人或者准备接单的人取消订单时间*/
    var helperCancelTime: String? = ""

    /**商家取消订单时间*/
    var merchantCancelTime: String? = ""

    /**平台取消订单时间*/
    var platformCancelTime: String? = ""

    /**订单创建时间*/
    var createTime: String? = ""

    /**取消订单理由*/
    var cancelOrderDescription: String? = ""
        get() {
            // A null or empty reason reads back as "无", so callers of this getter always get a
            // non-empty string.
            return if (field.isNullOrEmpty())
                "无"
            else {
                field
            }
        }

    /**取消订单缘由*/
    var cancelOrderReason: Int? = 0

    /**骑手收入*/
    var earnings: Double? = 0.0

    /**商品集合*/
    val goodsList = arrayListOf<Goods>()

    /**出发地*/
    var startAddress: String? = ""
        get() {
            // When the stored text has a comma, only the part before the first comma is returned,
            // so "A,B" reads back as "A"; text without a comma, or null, is returned as stored.
            return if (field != null && field!!.indexOf(",") != -1)
                field?.split(",").let {
                    if (it.isNullOrEmpty())
                        field
                    else it[0]
                }
            else
                field
        }


    /**目的地*/
    var endAddress: String? = ""
        get() {
            // Same rule as startAddress: "X,Y" reads back as "X", and text without a comma is
            // returned as is.
            return if (field != null && field!!.indexOf(",") != -1)
                field?.split(",").let {
                    if (it.isNullOrEmpty())
                        field
                    else it[0]
                }
            else
                field
        }


    /**获取订单发单时间*/
    fun parseOrderTime(): String {
        // A null orderType or a value outside 0 to 4 fails this range check, and the method
        // returns an empty string.
        return if (orderType in 0..4)
            parseTime(merchantReceiptTime)
        else
            ""
    }

    /**获取订单创建时间*/
    fun parseCreateTime(): String {
        // Same range check as parseOrderTime, but this one formats createTime instead of
        // merchantReceiptTime.
        return if (orderType in 0..4)
            parseTime(createTime)
        else
            ""
    }

    /**订单类型*/
    fun orderTypeStr(): String {
        return when (orderType) {
            0 -> "找帮手"
            1 -> "帮我送"
            // Type 4 has no name of its own and is shown with the same label as type 2.
            2, 4 -> "帮我买"
            3 -> "帮我取"
            else -> ""
        }
    }

    /**帮手类型*/
    fun helperTypeStr(): String {
        // Returns an empty string whatever helperType holds.
        return ""
    }

    /**订单状态*/
    fun stateStr(): String {
        return when (orderStatus) {
            0 -> "待支付"
            1, 15 -> "待接单"
            // Status 2 is the only status whose label depends on orderType: type 0 shows "待上门",
            // and every other type shows "待取货".
            2 -> if (orderType == 0) "待上门" else "待取货"
            3 -> "待送达"
            4, 14 -> "已完成"
            9 -> "商家待确认"
            10 -> "待上门"
            11 -> "待用户付款"
            12 -> "服务中"
            13 -> "待核销"
            16 -> "商家备货中"
            5 -> "用户已取消"
            6, 7, 8 -> "已取消"
            20 -> "用户申请取消"
            // Any status not listed here, including null, gives an empty label.
            21, 22, 23 -> "取消中"
            else -> ""
        }
    }

    /**获取状态颜色*/
    fun getStateColor(): Int {
        return when (orderStatus) {
            // The statuses listed here get the accent color. Every other status, including null
            // and unknown values, falls through to color_99.
            0, 1, 2, 3, 9, 10, 11, 12, 13,15,16 -> R.color.colorAccent
            4, 6, 14 -> R.color.color_99
            5, 7, 8 -> R.color.color_99
            else -> R.color.color_99
        }
    }

    /**寄件人信息*/
    fun startUserInfo(): String {
        // The name and phone are masked with hideName and hidePhone, then joined with one space.
        return "${startContactPerson.hideName()} ${startTelephoneNumber.hidePhone()}"
    }

    /**寄件地址*/
    fun startAddressStr(): String {
        // This reads through the startAddress getter, so only the part before any comma is joined
        // with the detail text.
        return "${startAddress}${startAddressDetail}"
    }

    /**收货人信息*/
    fun endUserInfo(): String {
        return "${endContactPerson.hideName()} ${endTelephoneNumber.hidePhone()}"
    }

    /**收件地址*/
    fun endAddressStr(): String {
        // This reads through the endAddress getter, so the comma rule of that getter applies here
        // too.
        return "${endAddress}${endAddressDetail}"
    }

    /**时间转换*/
    fun parseTime(time: String?): String {
        // The calendar starts at the current time in the default time zone, and today's date
        // string is taken from it before the calendar is moved.
        val calendar = Calendar.getInstance()
        val todayStr = calendar.timeInMillis.toTime("yyyy-MM-dd")
        // Calendar is lenient by default, so one day past the end of a month rolls over, and the
        // 31st becomes the 1st of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
        val tomorrowStr = calendar.timeInMillis.toTime("yyyy-MM-dd")
        val millis = time.parserTime()
        return when {
            // The match compares string prefixes, so the input must start with yyyy-MM-dd. A
            // timestamp on today's date prints as "今天 HH:mm", one on the next day as "明天 HH:mm",
            // and any other date prints in full.
            time?.startsWith(todayStr) == true -> "今天 ${millis.toTime("HH:mm")}"
            time?.startsWith(tomorrowStr) == true -> "明天 ${millis.toTime("HH:mm")}"
            else -> millis.toTime("yyyy-MM-dd HH:mm")
        }
    }
}
