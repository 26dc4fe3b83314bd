/*
 * Banner item with picture URL, title, jump mode and link address.
 */
package com.torbevo.blbs.beans

data class BannerBean(
    val id: String? = ""
) {
    val picUrl: String = ""
    val title: String = ""
    val jumpWay: Int? = 0
    val linkAddress: String = ""
}
