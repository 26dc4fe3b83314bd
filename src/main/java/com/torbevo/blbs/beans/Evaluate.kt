/*
 * Evaluation with a score, comment text, creation time and comment label.
 */
package com.torbevo.blbs.beans

data class Evaluate(
    val id: String? = ""
) {
    var score: Float? = 0f
    var comtent: String? = ""
    var createTime: String? = ""
    var commentLable: String? = ""
}
