/*
 * Serves the items of a list to a wheel picker through WheelAdapter; getItem returns null for any
 * index outside 0 until size instead of throwing.
 */
package com.torbevo.blbs.adapters

import com.contrarywind.adapter.WheelAdapter

class ArrayStringWheelAdapter<T> : WheelAdapter<T> {

    val mData: ArrayList<T>

    constructor(mData: ArrayList<T>) {
        this.mData = mData
    }

    override fun getItem(index: Int): T? {
        if (index >= 0 && index < mData.size) {
            return mData[index];
        }
        return null;
    }

    override fun getItemsCount(): Int {
        return mData.size
    }

    override fun indexOf(o: T): Int {
        return mData.indexOf(o);
    }

}
