/*
 * Shared string keys, each value identical to its constant's name, so writers and readers use one
 * spelling.
 */
package com.torbevo.blbs.constant

object IntentCons {
    const val IT_PAGE_TITLE = "IT_PAGE_TITLE"
    const val IT_WEB_URL = "IT_WEB_URL"
    const val IT_MONEY_BALANCE = "IT_MONEY_BALANCE"
    const val IT_PAY_TYPE = "IT_PAY_TYPE"
    const val IT_SET_PAY_PSD = "IT_SET_PAY_PSD"
}
