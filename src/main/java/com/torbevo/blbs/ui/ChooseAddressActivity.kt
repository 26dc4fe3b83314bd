/*
 * Lists places within 1000 m of the last known position, and also lets the user search through
 * SearchAddressActivity. Tapping a row returns RESULT_OK with the chosen PoiItem under "data". A
 * search result Intent is passed back unchanged. Either way this screen closes as it returns.
 */
package com.torbevo.blbs.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.ui.mine.SearchAddressActivity
import com.torbevo.blbs.ui.mine.adapter.PoiAdapter
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_choose_address.*
import org.jetbrains.anko.startActivityForResult

/**
 * 选择地址：帮手位置附近的地点，或搜索；选中的 PoiItem 放在 data 里返回
 */
class ChooseAddressActivity : TitleActivity() {
    /**
     * The same list is given to the adapter and filled in place, followed by notifyDataSetChanged.
     */
    private val mPoiItems = arrayListOf<PoiItem>()
    private val poiAdapter by lazy { PoiAdapter(mPoiItems) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_address)
        setTitle("选择地址")
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = poiAdapter
        // The position indexes mPoiItems directly, because it is the adapter's own list.
        poiAdapter.setOnItemClickListener { _, _, position -> back(Intent().putExtra("data", mPoiItems[position])) }
        tvSearch.setOnClickListener { startActivityForResult<SearchAddressActivity>(1) }

        // The keyword and category are empty, so only the bound set below limits the results.
        val poiSearch = PoiSearch(this, PoiSearch.Query("", ""))
        // The centre is the last known fix, which is 0,0 before any fix. The radius is 1000
        // metres.
        poiSearch.setBound(PoiSearch.SearchBound(LatLonPoint(BLApplication.lat, BLApplication.lng), 1000))
        // searchPOI is a blocking call, so it is wrapped in fromCallable to run inside the Rx
        // chain that defaultScheduler sets up.
        Flowable.fromCallable { poiSearch.searchPOI() }
            .defaultScheduler()
            .subscribe {
                mPoiItems.addAll(it.pois)
                poiAdapter.notifyDataSetChanged()
            }.bind(this)
    }

    private fun back(data: Intent) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the search launch. A cancelled search, or one that returns no
        // data, leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) back(data)
    }
}
