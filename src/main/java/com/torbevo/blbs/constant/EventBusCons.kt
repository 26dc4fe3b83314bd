/*
 * Holds a string event key for starting WeChat binding.
 */
package com.torbevo.blbs.constant

object EventBusCons {
    const val BUS_START_WECHAT_BIND="10012"
}
