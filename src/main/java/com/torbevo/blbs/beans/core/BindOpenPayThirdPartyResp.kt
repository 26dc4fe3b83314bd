/*
 * Holds wx and zfb account numbers and names, made Parcelable through @Parcelize.
 */
package com.torbevo.blbs.beans.core

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BindOpenPayThirdPartyResp(
    var wxAccount: String?,
    var wxAccountName: String?,
    var zfbAccount: String?,
    var zfbAccountName: String?
) : Parcelable
