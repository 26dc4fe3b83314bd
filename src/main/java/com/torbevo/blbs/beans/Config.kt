/*
 * Server address settings: ip and port, plus a separate socket ip and port.
 */
package com.torbevo.blbs.beans

data class Config(
    val ip: String? = ""
) {
    var port: String? = ""
    var socketIp: String? = ""
    var socketPort: String? = ""
}
