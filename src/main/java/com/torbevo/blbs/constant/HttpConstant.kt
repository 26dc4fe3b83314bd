/*
 * Holds the full request URLs for the server's endpoints as strings, each built by appending a
 * fixed path to the base address read from Api. The private constructor prevents instances, so
 * every value is read through the companion object. Most paths sit under helper/ and a few under
 * user/. Exactly one entry keeps a bare relative path instead of a full URL.
 */
package com.torbevo.blbs.constant

import com.torbevo.blbs.net.Api

class HttpConstant private constructor() {


    /**
     * The derived URLs below are computed once, when the companion is first initialized, so each
     * keeps whatever BASE_URL returned at that moment. No separator is inserted between the base
     * and each path.
     */
    companion object {

        /**
         * This is a getter rather than a stored value, so every read of BASE_URL goes back to
         * Api.BASE_URL. HTML_URL below still needs a String.format argument for its %s; formatting
         * it with "1" yields BASE_URL followed by index?type=1&isUserOrHelper=1.
         */
        val BASE_URL: String
            get() = Api.BASE_URL

        //H5页面地址
        val HTML_URL = BASE_URL + "index?type=%s&isUserOrHelper=1"

        // 登录界面
        val LOGIN_BY_PASSWORD = BASE_URL + "helper/loginByPwd"//密码登录
        val LOGIN_BY_SMS = BASE_URL + "helper/login"//短信登录
        val LOGIN_CHANGE_PASSWORD_SMS = BASE_URL + "helper/sendSmsForUpdatePwd"//修改密码发送短信
        val LOGIN_REGISTERED_SMS = BASE_URL + "helper/sendSmsForteTel"//注册,找回密码发送短信
        val LOGIN_REGISTERED = BASE_URL + "helper/register"//注册
        val LOGIN_FORGET_PASSWORD_BY_SMS = BASE_URL + "helper/updatePwdBySms"//找回密码用短信密码

        //首页
        val ORDER_ING = BASE_URL + "helper/tOrderRecord/getOrder"//订单中
        val ORDER_WAIT = BASE_URL + "helper/tOrderRecord/orderForKM"//待抢单
        val ORDER_CHANGE_WORK_STATE = BASE_URL + "helper/upOrDownWorking"//上工,休息
        val ORDER_UPLOAD_LOCATION = BASE_URL + "helper/helperLocationRecord/addOrUpdate"//上传地址
        val ORDER_UPDATE_STATE = BASE_URL + "helper/tOrderRecord/update"//修改订单状态
        val ORDER_DETAIL = BASE_URL + "helper/tOrderRecord/getOrderDetail"//订单详情
        val ORDER_CANCEL = BASE_URL + "helper/tOrderRecord/cancelOrder"//帮手取消订单
        val STATISTICAL_INFO = BASE_URL + "helper/getStatistics"//统计信息
        val STATISTICAL_TODAY_INCOME = BASE_URL + "helper/helperIncomeRecord/getTodayIncome"//今日收入
        val STATISTICAL_RANK = BASE_URL + "helper/getHelperRank"//收藏数，好评数,排名
        /**
         * This sits under the user/ prefix rather than helper/, as MINE_APP_SET does.
         */
        val SYSTEM_ATC = BASE_URL + "user/tAppSet/cqapi"

        //我的
        val MINE_PERSONAL_INFO = BASE_URL + "helper/getInfo"//我的--个人信息
        val MINE_CHANGE_MOBILE_SMS = BASE_URL + "helper/sendSmsForUpdateTel"//更换手机号--获取验证码
        val MINE_CHANGE_MOBILE = BASE_URL + "helper/updateTel"//更换手机号
        val MINE_CHANGE_PASSWORD = BASE_URL + "helper/updatePwd"//修改密码
        val MINE_APPROVE_SKILL = BASE_URL + "helper/getServiceType"//获取认证服务列表
        val MINE_APPROVE_SUBMIT = BASE_URL + "helper/registerHelper"//提交个人认证信息
        val MINE_APPROVE_INFO = BASE_URL + "helper/getAuthentication"//获取认证个人信息
        val MINE_CAN_WITHDRAW_MONEY = BASE_URL + "helper/helperIncomeRecord/getWithdraw"//可提现余额
        /**
         * Unlike its neighbours, this is a compile-time constant holding only the relative path,
         * without BASE_URL, so a caller must prepend a base itself. The path is the same one
         * MINE_ORDER_INCOME uses.
         */
        const val GET_INCOME_RECORD = "helper/helperIncomeRecord/getIncome"//收入明细
        val BIND_WECHAT_AND_ALIPAY = BASE_URL + "helper/bindingZFBWX"//微信和支付宝
        val MINE_APP_SET = BASE_URL + "user/tAppSet/getAppSet"//公共参数配置接口
        /**
         * This resolves to the same full URL as ORDER_ING.
         */
        val MINE_ORDER_LIST = BASE_URL + "helper/tOrderRecord/getOrder"//订单列表
        val MINE_ORDER_INCOME = BASE_URL + "helper/helperIncomeRecord/getIncome"//收益明细
        val MINE_BANK_ADD = BASE_URL + "helper/insertBankCard"//添加银行卡
        val MINE_BANK_REMOVE = BASE_URL + "helper/deleteBankCard"//解绑银行卡
        val MINE_BANK = BASE_URL + "helper/selectBankCard"//一键提现时提现到的银行卡
        val MINE_WITHDRAW = BASE_URL + "helper/withdrawDeposit"//一键提现
        val MINE_BANK_LIST = BASE_URL + "helper/getBankList"//提现页面的银行卡
        val MINE_BANK_NAME_BY_NUM = BASE_URL + "helper/selectBankByBankNumber"//提现页面根据卡号 返回银行信息
        val MINE_BILL = BASE_URL + "helper/selectDepositFromStatus"//查询账单
        val MINE_RESIDENT_ADDRESS_LIST = BASE_URL + "helper/helperAddress/getAddress"//常用地址列表
        val MINE_RESIDENT_ADDRESS_ADD = BASE_URL + "helper/helperAddress/add"//常用地址列表--添加
        val MINE_RESIDENT_ADDRESS_UPDATE = BASE_URL + "helper/helperAddress/update"//常用地址列表--修改
        val MINE_APPROVE_TOP_SKILL = BASE_URL + "helper/topServiceType"//主要服务项目
        val MINE_DDTZ = BASE_URL + "helper/tUserHelperMerchantNotice/getInfo"//派单通知


        //聊天
        val  AGREE_OR_DISAGREE_CANCEL_ORDER = BASE_URL + "helper/tOrderRecord/orderSure"//同意不同意
        /**
         * These transfer entries share the helper/tOrderRecord/ prefix with the order entries
         * above.
         */
        val  TRANSFER_LIST = BASE_URL + "helper/tOrderRecord/changeHelpers"//附近阿姨
        val  TRANSFER_SEARCH_LIST = BASE_URL + "helper/tOrderRecord/searchHelpers"//查询阿姨
        val  TRANSFER_ORDER = BASE_URL + "helper/tOrderRecord/pushHelpers"//转单
        val  TRANSFER_ORDER_CHANGE = BASE_URL + "helper/tOrderRecord/changeOrder"//修改订单
        val  TRANSFER_ORDER_ = BASE_URL + "helper/tOrderRecord/changeStatusOne"//转单 订单状态
        val  IS_CAN_WITHDRAW = BASE_URL + "helper/isWithdrawDeposit"//是否可以提现
        val  SET_PAYMENT_PSD = BASE_URL + "helper/setPayPassword"//设置支付密码
        /**
         * This targets withdrawDepositForZFBWX, a different path from MINE_WITHDRAW's
         * withdrawDeposit.
         */
        val  WITHDRAW = BASE_URL + "helper/withdrawDepositForZFBWX"//提交提现
        val  WITHDRAW_LIST = BASE_URL + "helper/withdrawDepositRecord"//提现记录

    }
}
