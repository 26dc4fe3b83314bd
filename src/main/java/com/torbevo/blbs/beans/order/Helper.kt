/*
 * Holds a helper id with coordinates and distance, defaulting to zero.
 */
package com.torbevo.blbs.beans.order

data class Helper(
    val id: String? = ""
){
    val longitude: Double? = 0.0
    val latitude: Double? = 0.0
    val distance: Double? = 0.0
}
