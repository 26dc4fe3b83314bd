/*
 * Shows an order-count leaderboard for the stored user, fetched for a day, week or month period.
 * After the base class runs initView and init, the screen posts helperId and type, fills the
 * user's own rank and three podium slots, and hands the remaining entries to the list adapter.
 * rankType is shared between the request and the popup chooser. Choosing a period updates rankType
 * and the label, then repeats the request, whose reply replaces what was shown before.
 */
package com.torbevo.blbs.ui.statistical

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.statistical.StatisticalRankBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.statistical.adapter.StatisticalRankAdapter
import com.torbevo.blbs.ui.widget.RankChoosePopupWindow
import com.torbevo.blbs.utils.ImgLoadUtil
import com.torbevo.blbs.utils.OtherTool
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.statistical_rank_activity.*
import org.json.JSONObject

class StatisticalRankActivity : BaseBackActivity(), View.OnClickListener {

    /**
     * Created with an empty list on first access, when initView attaches it to the RecyclerView;
     * each successful reply clears it and refills it.
     */
    private val mAdapter by lazy {
        StatisticalRankAdapter(mContext, ArrayList())
    }
    /**
     * Read from MMKV once, on first use, and cached for the activity's life, so a later change to
     * the stored userId is not seen here.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    private var rankPopupWindow: RankChoosePopupWindow? = null
    private var rankType: Int = 1 //1：日 2：周 3：月

    override fun initLayout(): Int = layoutId()

    override fun initView() {
        //状态栏浅色模式
        StatusBarUtil.setLightMode(this)
        //橙色状态栏背景
        StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.orange))

        tv_rank.setOnClickListener(this)

        rv_rank.layoutManager = LinearLayoutManager(mContext)
        rv_rank.adapter = mAdapter
    }

    override fun init() {
        getRankApi()
    }

    private fun getRankApi(){
        // run returns the value of its last call, so execute is invoked on whatever the final
        // params call returns.
        OkGo.post<String>(HttpConstant.STATISTICAL_RANK).run {
            params("helperId", userId)
            params("type", rankType)
        }.execute(object : JsonCallback<String>() {
            override fun onSuccess(response: Response<String>?) {
                // The body is parsed twice: Gson gives the typed ranking list, while my_number is
                // read through org.json just below.
                val beanInfo = Gson().fromJson(response!!.body(), StatisticalRankBean::class.java)
                //是不是请求成功
                if (beanInfo.isSuccess) {
                    //排行榜列表
                    val total_numberInfo = beanInfo.data.total_number
                    //个人信息
                    val my_numberInfo = JSONObject(response.body()).getJSONObject("data").getJSONArray("my_number")

                    // The user's own rank text is the "code" field of the first my_number element.
                    tv_meRank.text = my_numberInfo.getJSONObject(0).getString("code")


                    //默认信息
                    tv_firstName.text = "暂定"
                    // All three podium slots are reset first, so a shorter list than the previous
                    // one leaves no stale names or pictures behind.
                    tv_firstNum.text = "订单: 0单"
                    tv_secondName.text = "暂定"
                    tv_secondNum.text = "订单: 0单"
                    tv_thirdName.text = "暂定"
                    tv_thirdNum.text = "订单: 0单"
                    iv_first.setImageResource(R.mipmap.default_head)
                    iv_second.setImageResource(R.mipmap.default_head)
                    iv_third.setImageResource(R.mipmap.default_head)
                    //前三名赋值
                    if (0 < total_numberInfo.size) {
                        tv_firstName.text = total_numberInfo[0].NAME
                        tv_firstNum.text = "订单: ${total_numberInfo[0].num}单"
                        ImgLoadUtil.getInstance().displayCircle(mContext, iv_first, total_numberInfo[0].headPic)
                    }

                    if (1 < total_numberInfo.size) {
                        tv_secondName.text = total_numberInfo[1].NAME
                        tv_secondNum.text = "订单: ${total_numberInfo[1].num}单"
                        ImgLoadUtil.getInstance().displayCircle(mContext, iv_second, total_numberInfo[1].headPic)
                    }

                    if (2 < total_numberInfo.size) {
                        tv_thirdName.text = total_numberInfo[2].NAME
                        tv_thirdNum.text = "订单: ${total_numberInfo[2].num}单"
                        ImgLoadUtil.getInstance().displayCircle(mContext, iv_third, total_numberInfo[2].headPic)
                    }

                    /** *********** 删除排行榜前三的 ************/
                    mAdapter.clear()
                    // Only lists longer than three reach the adapter. Removing index 0 three times
                    // drops the podium entries from the parsed list itself.
                    if (3 < total_numberInfo.size) {
                        total_numberInfo.removeAt(0)
                        total_numberInfo.removeAt(0)
                        total_numberInfo.removeAt(0)

                        for (index in 0 until total_numberInfo.size) {
                            total_numberInfo[index].let {
                                // Ranks restart at 4 because index 0 of the shortened list was the
                                // fourth entry; an original list of 5 gives ranks 4 and 5.
                                it.rank = (index + 4)
                                mAdapter.addItem(it)
                            }
                        }
                    }
                }
            }
        })
    }

    protected fun layoutId() = R.layout.statistical_rank_activity

    override fun initTitle(): String = "排行榜"

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_rank -> {
                getRankChoosePopupWindow()
            }
        }
    }

    private fun getRankChoosePopupWindow() {
        // The popup and its listener are created once and reused on every later click.
        if (rankPopupWindow == null) {
            rankPopupWindow = RankChoosePopupWindow(mActivity)
            rankPopupWindow?.run {
                setOnTypeClickListener(object : RankChoosePopupWindow.OnTypeClickListener {
                    override fun type(type: Int) {
                        rankType = type
                        // 1 and 2 pick the day and week labels; any other value falls through to
                        // the month label.
                        tv_rank.text = when (rankType) {
                            1 -> "今日排行"
                            2 -> "本周排行"
                            else -> "本月订单"
                        }
                        getRankApi()
                    }
                })
            }
        }
        rankPopupWindow?.showAsDropDown(tv_rank)
        // The window background alpha is set to 0.5 each time the popup is shown.
        OtherTool.setBackgroundAlpha(0.5f, mActivity as Activity?) //设置屏幕透明度

    }

}
