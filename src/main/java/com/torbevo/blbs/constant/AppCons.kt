/*
 * Groups the app's fixed values into nested objects: verification-code timing and purpose codes,
 * request results and paging, WeChat intent flags and credentials, a payment-method enum, and
 * payment, withdrawal and password codes. Apart from that enum, every value is a compile-time
 * constant. The same small numbers recur across groups, so a value only has meaning when compared
 * against constants from its own group.
 */
package com.torbevo.blbs.constant

object AppCons {
    object Core {
        /** 默认发送验证码间隔 */
        const val SMS_CODE_INTERVAL_TIME = 60

        /** 验证码长度 */
        const val SMS_CODE_LENGTH = 4

        /** 类型 设置支付密码 */
        const val SEND_CODE_TYPE_SET_PAYMENT_PSD = 1

        /** 类型 忘记支付密码 */
        const val SEND_CODE_TYPE_FORGOT_PAYMENT_PSD = 2

        /** 类型 登录 */
        const val SEND_CODE_TYPE_LOGIN = 3

        /** 类型 注册 */
        const val SEND_CODE_TYPE_REGIST = 4

        /** 类型 解绑银行卡 */
        const val SEND_CODE_TYPE_UNBIND_BANKCARD = 5

        /** 类型 绑定银行卡 */
        const val SEND_CODE_TYPE_BIND_BANKCARD = 6

        /** 类型 登录忘记密码 */
        const val SEND_CODE_TYPE_FORGET_PSD = 7

        /** 类型 绑定新手机号 */
        const val SEND_CODE_TYPE_RESET_PHONE = 8

        /** 类型 绑定支付第三方 */
        const val SEND_CODE_TYPE_BIND_PAY_THIRD_PARTY = 9

        /** 类型 解绑支付第三方 */
        const val SEND_CODE_TYPE_RESET_PAY_THIRD_PARTY = 10

        /** 登录后支付密码状态 密码输入密码*/
        const val LOGIN_PSD = 1

        /** 登录后支付密码状态 验证码密码*/
        const val LOGIN_CODE = 2
    }

    /**
     * Request result, refresh-mode and error codes all use small numbers; for example,
     * REQUEST_SUCCESS and ERR_NO are both 0. Check which group a value came from before comparing
     * it.
     */
    object Request {
        /** 请求完成 */
        const val REQUEST_SUCCESS = 0

        /** 请求失败 */
        const val REQUEST_FAILD = 1

        /** 默认请求连接失效时间 */
        const val REQUEST_CONN_ERR_TIME = 20

        /** 下拉刷新*/
        const val REQUEST_REFUSH = 0x0b

        /** 加载更多 */
        const val REQUEST_LOAD_MORE = 0x0C

        /** 默认请求一页数据 */
        const val REQUEST_PAGE_SIZE = 20

        /** 请求结果数据无效 */
        const val ERR_NO = 0

        /** 请求无数据 */
        const val ERR_NO_DATA = 1

        /** 无网络 */
        const val ERR_NO_NERWORK = 2

        /** 请求数据无网络 */
        const val ERR_NO_REQUEST = 3

        /** 图片压缩至*/
        const val IMAGE_SIZE_KB=100

        /** 图片压缩最大*/
        const val IMAGE_MAX_SIZE_MB=2
    }

    object WechatIntent {
        const val WITHDRAW = 0x01
        const val BIND = 0x02
    }

    object Wechat {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"
    }

    enum class PaymentMethod {
        WECHAT,
        ALIPAY
    }

    /**
     * Withdrawal channels have two separate numberings. The *_RESP values are bank card 1, Alipay
     * 2, WeChat 3, plus 0. The WITHDRAW_* choice values are WeChat 1 and Alipay 2. A value from
     * one set can't be read with the other.
     */
    object Payment {
        /**是否开启微信提现*/
        const val IS_OPEN_WECHAT=false

        /** 提现银行卡*/
        const val WITHDRAW_BANKCARD_RESP = 1

        const val WITHDRAW_MONEY_RESP = 0

        /** 提现支付宝*/
        const val WITHDRAW_ALIPAY_RESP = 2

        /** 提现微信*/
        const val WITHDRAW_WECHAT_RESP = 3

        /** 提现微信*/
        const val WITHDRAW_WECHAT = 1

        /** 提现支付宝*/
        const val WITHDRAW_ALIPAY = 2

        /** 设置密码*/
        const val PSD_SET = 1

        /** 修改密码*/

        const val PSD_CHANGE = 2

        /** 忘记密码 */
        const val PSD_FORGOT = 3

        /** 支付密码长度 */
        const val PSD_LENGTH=6

        /** 绑定支付宝 */
        const val BIND_ALIPAY = 1

        /** 绑定微信 */
        const val BIND_WECHAT = 2

        /** 是否拥有支付密码 */
        const val PSD_HAVE=1

        /**
         * Pairs with PSD_HAVE as the 1/0 flag for whether a payment password exists.
         */
        const val PSD_UNHAVE=0
    }
}
