/*
 * Lets the user search places by keyword and hands the chosen place back to the caller. Text
 * edits, apart from the initial value, are debounced and passed to `getPoi`. `getPoi` runs the
 * blocking place search on the io scheduler and, back on the main scheduler, replaces the shared
 * list with results that have a non-zero coordinate. Each new search disposes of the one before
 * it. Tapping a row returns that `PoiItem` under "data" with RESULT_OK and closes the screen.
 */
package com.torbevo.blbs.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.torbevo.blbs.R
import com.torbevo.blbs.ui.mine.adapter.PoiAdapter
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_search_address.*
import java.util.concurrent.TimeUnit

class SearchAddressActivity : TitleActivity() {
    /**
     * Backing list for the adapter, cleared and refilled only on the main scheduler; clicks read
     * from it by position.
     */
    private val mPoiItems = arrayListOf<PoiItem>()
    private val poiAdapter by lazy {
        PoiAdapter(mPoiItems)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_address)
        setTitle("选择地址")

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = poiAdapter
        // Typing "ab" quickly fires one search for "ab", 200 ms after the last key; the initial
        // empty value is skipped.
        etContent.afterTextChangeEvents()
                .skipInitialValue()
                .debounce(200, TimeUnit.MILLISECONDS)
                .defaultScheduler()
                .subscribe {
                    val key = it.editable
                    // Clearing the field leaves the previous results on screen.
                    if (key == null || key.isEmpty()) {
                        return@subscribe
                    }
                    getPoi(keyword = key.toString())
                }
                .bind(this)

        poiAdapter.setOnItemClickListener { _, _, position ->
            val poiItem = mPoiItems[position]
            val intent = Intent()
            intent.putExtra("data", poiItem)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Holds the latest search so the next call can cancel it.
     */
    private var searchDis: Disposable? = null

    private fun getPoi(latLng: LatLng? = null, keyword: String = "") {
        // Disposing here stops an older, slower search from overwriting the results of a newer
        // one.
        if (searchDis != null && !searchDis!!.isDisposed) {
            searchDis?.dispose()
        }

        val query = PoiSearch.Query(keyword, "")
        val poiSearch = PoiSearch(this, query)

        // A 1000 m radius around `latLng` is used only when the keyword is empty.
        if (keyword.isEmpty() && latLng != null) {
            poiSearch.setBound(PoiSearch.SearchBound(LatLonPoint(latLng.latitude, latLng.longitude), 1000))
        }
        // `Flowable.just(query)` only triggers the chain; the blocking `searchPOI` call runs
        // inside `flatMap` on the io scheduler.
        Flowable.just(query)
                .ioScheduler()
                .flatMap {
                    try {
                        // Both a thrown exception and a null result become an error, so the error
                        // branch below handles them the same way.
                        val poiResult = poiSearch.searchPOI()
                        if (poiResult != null)
                            Flowable.just(poiResult)
                        else
                            Flowable.error(Throwable("未知地址"))
                    } catch (e: Exception) {
                        Flowable.error(e)
                    }
                }
                .defaultScheduler()
                .subscribe({
                    mPoiItems.clear()
                    // keep only results with a usable coordinate
                    mPoiItems.addAll(it.pois.filter { item -> item.latLonPoint != null && item.latLonPoint.latitude != 0.0 && item.latLonPoint.longitude != 0.0 })
                    poiAdapter.notifyDataSetChanged()
                }, {
                    // a failed search finds no place
                    mPoiItems.clear()
                    poiAdapter.notifyDataSetChanged()
                }).apply {
                    // Stored so the next `getPoi` call can dispose of this search.
                    searchDis = this
                }.bind(this)
    }
}
