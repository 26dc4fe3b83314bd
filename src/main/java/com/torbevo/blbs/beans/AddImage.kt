/*
 * Image entry with an id, remote url, local file path and type.
 */
package com.torbevo.blbs.beans

data class AddImage(val id: String = "") {
    var url: String? = ""
    var filePath: String = ""
    var type: Int = 0
}
