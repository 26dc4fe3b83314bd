/*
 * Shared key strings, each identical to its constant's name, so every reader and writer of a
 * stored value uses the same key.
 */
package com.torbevo.blbs.constant

object MmkvCons {
    const val WECHAT_AUTHORIZE = "WECHAT_AUTHORIZE"
    const val WECHAT_USERINFO = "WECHAT_USERINFO"
    const val BIND_WECAHT_ALIPAY_USERINFO = "BIND_WECAHT_ALIPAY_USERINFO"
    const val IS_HAVE_PAY_PWD = "IS_HAVE_PAY_PWD"
}
