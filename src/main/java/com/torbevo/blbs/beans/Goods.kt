/*
 * Holds one goods entry whose fields map to differently named JSON keys through Gson annotations.
 * It travels between Android components as a Parcelable by writing and reading its fields in one
 * fixed order, and toMap flattens it to id, quantity and price.
 */
package com.torbevo.blbs.beans

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 数据bean
 */
class Goods(@SerializedName("merchantGoodsId") val id: String? = "") :
    Parcelable, Serializable {
    @SerializedName("goodsName")
    var name: String? = ""

    @SerializedName("goodsImg")
    var image: String? = ""
    var merchantGoodsTypeId: String? = ""

    @SerializedName("buyNum")
    var count: Int? = 0

    var goodsPrice: Double? = 0.0
    var saleNumber: String? = "0"

    /**
     * Reads fields in the same order writeToParcel writes them, id first through the primary
     * constructor; a change to either order must be mirrored in the other.
     */
    constructor(parcel: Parcel) : this(parcel.readString()) {
        name = parcel.readString()
        image = parcel.readString()
        merchantGoodsTypeId = parcel.readString()
        count = parcel.readValue(Int::class.java.classLoader) as? Int
        goodsPrice = parcel.readValue(Double::class.java.classLoader) as? Double
        saleNumber = parcel.readString()
    }

    /**
     * A null id becomes the text "null" through the string template, while a null count or price
     * falls back to 0 or 0.0.
     */
    fun toMap(): Map<String, Any>{
        return mapOf(
            Pair("merchantGoodsId", "$id"),
            Pair("buyNum", count?:0),
            Pair("price", goodsPrice?:0.0)
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(merchantGoodsTypeId)
        parcel.writeValue(count)
        parcel.writeValue(goodsPrice)
        parcel.writeString(saleNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Goods> {
        override fun createFromParcel(parcel: Parcel): Goods {
            return Goods(parcel)
        }

        override fun newArray(size: Int): Array<Goods?> {
            return arrayOfNulls(size)
        }
    }
}
