package com.torbevo.blbs.beans.wechat

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 微信授权后取得的用户信息
 */
@Parcelize
data class WechatUserInfoResp(
    var openid: String?,
    var nickname: String?
) : Parcelable
