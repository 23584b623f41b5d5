/*
 * Shows a merchant's trade statistics in three tabs (daily, weekly, monthly). initView sets up the
 * tab strip, builds one picker per tab and loads summary rows for every period, and fillUI shows
 * the row for the chosen tab. Confirming a date in the current tab's picker queries that range and
 * stores the result per tab in pickedResultData, which fillUI prefers over the summary row.
 * currentPosition decides which picker the calendar icon opens and which tab a range result
 * belongs to. Each tab keeps its own label text, which is swapped into tv_calendar on tab change.
 */
package com.prinonix.merchant.dealmanage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.DailyDealDataBody
import com.prinonix.merchant.api.body.DealManageResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.formatMoney
import com.prinonix.merchant.view.weektimepicker.OnWeekTimeSelectChangeListener
import com.prinonix.merchant.view.weektimepicker.WeekTimePickerBuilder
import com.prinonix.merchant.view.weektimepicker.WeekTimePickerView
import com.flyco.tablayout.listener.OnTabSelectListener
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.bugly.crashreport.CrashReport
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_deal_manage.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 交易管理页面
 */
class DealManageActivity : BaseActivity() {

    /**
     * Result of the last date-range query of each tab; when set, it takes precedence over that
     * tab's summary row.
     */
    var pickedResultData = arrayOfNulls<DealManageResultBody>(3)
    /**
     * The three pickers are built in initTimePickerView, which initView calls before any click is
     * possible, so the calendar listener dereferences them with !!.
     */
    var dayTimePickerView: TimePickerView? = null
    var weekTimePickerView: WeekTimePickerView? = null
    var monthTimePickerView: TimePickerView? = null
    /**
     * Index of the visible tab: 0 daily, 1 weekly, 2 monthly; it is updated on tab select and
     * after the summary load.
     */
    var currentPosition = 0
    /**
     * Summary rows from getDealManageList are appended here and never cleared in this class;
     * fillUI takes the first row whose dateType matches.
     */
    var resultData: MutableList<DealManageResultBody> = mutableListOf()
    /**
     * Label text per tab, seeded from each picker's default selection and replaced when that
     * picker confirms.
     */
    var dayDateText = ""
    var weekDateText = ""
    var monthDateText = ""

    companion object {
        /**
         * pos is the tab index, stored as the "tab" extra and read back in the summary load's
         * onNext; a null context starts nothing.
         */
        fun launch(context: Context?, pos: Int = 0) {
            context?.apply {
                val intent = Intent(context, DealManageActivity::class.java)
                intent.putExtra("tab", pos)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Defaults are yesterday, one week back and the previous month. Calendar months are
     * zero-based, so 0 and 11 are January and December, and all pickers share the same start and
     * end range.
     */
    private fun initTimePickerView(){
        val start = Calendar.getInstance()
        start.set(2019, 0, 1)
        val end = Calendar.getInstance()
        end.set(2099, 11, 1)
        val day = Calendar.getInstance()
        day.add(Calendar.DATE, -1)
        val month = Calendar.getInstance()
        month.add(Calendar.MONTH, -1)
        val week = Calendar.getInstance()
        week.add(Calendar.WEEK_OF_MONTH, -1)

        // The daily picker shows the date with dots but queries the whole day with hyphens, from
        // 00:00:00 to 23:59:59 of that date.
        dayTimePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            dayDateText = SimpleDateFormat("yyyy.MM.dd").format(date)
            tv_calendar.text = dayDateText
            val time = SimpleDateFormat("yyyy-MM-dd").format(date)
            loadData("$time 00:00:00","$time 23:59:59")
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")  //取消按钮文字
                .setSubmitText("完成") //确认按钮文字
                .setContentTextSize(18).setTitleSize(20).setTitleText("选择日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK).setSubmitColor(Color.parseColor("#29A3FF"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#29A3FF"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#EEEEEE"))//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(day)
                .setRangDate(start, end).isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build()
        // Seeds the daily label from the default date so the tab shows text before anything is
        // picked.
        dayDateText = SimpleDateFormat("yyyy.MM.dd").format(day.time)



        // The monthly picker queries from the first to the last day of the chosen month.
        monthTimePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            monthDateText = SimpleDateFormat("yyyy.MM").format(date)
            tv_calendar.text = monthDateText
            val calendar1 = Calendar.getInstance()
            calendar1.time = date
            calendar1.set(Calendar.DAY_OF_MONTH, 1)
            val startAt = SimpleDateFormat("yyyy-MM-dd").format(calendar1.time)
            // getActualMaximum gives the real month length; for February in a non-leap year it
            // returns 28, so the range ends on the 28th at 23:59:59.
            calendar1.set(Calendar.DAY_OF_MONTH, calendar1.getActualMaximum(Calendar.DAY_OF_MONTH))
            val endAt = SimpleDateFormat("yyyy-MM-dd").format(calendar1.time)
            loadData("$startAt 00:00:00","$endAt 23:59:59")
        })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setCancelText("取消")  //取消按钮文字
                .setSubmitText("完成") //确认按钮文字
                .setContentTextSize(18).setTitleSize(20).setTitleText("选择日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK).setSubmitColor(Color.parseColor("#29A3FF"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#29A3FF"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#EEEEEE"))//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(month)
                .setRangDate(start, end).isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build()
        monthDateText = SimpleDateFormat("yyyy.MM").format(month.time)


        // No select listener is passed here; week results arrive through setWeekChangeListener
        // below, which needs the cast to WeekTimePickerView.
        weekTimePickerView = WeekTimePickerBuilder(this, null)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")  //取消按钮文字
                .setSubmitText("完成") //确认按钮文字
                .setContentTextSize(18).setTitleSize(20).setTitleText("选择日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK).setSubmitColor(Color.parseColor("#29A3FF"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#29A3FF"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#EEEEEE"))//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(week)
                .setRangDate(start, end).isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build() as WeekTimePickerView
        weekTimePickerView!!.setWeekChangeListener(object : OnWeekTimeSelectChangeListener {
            override fun onWeekTimeChanged(weekTime: String) {
                weekDateText = weekTime
                tv_calendar.text = weekDateText
                // The week text is read as two dotted dates joined by "-"; each half has its dots
                // turned into hyphens for the query. If there is no second half, texts[1] throws,
                // the exception is reported through CrashReport and Logger, and no query is sent.
                val texts = weekTime.split("-")
                try {
                    val start_at = texts[0].replace(".", "-")
                    val end_at = texts[1].replace(".", "-")
                    loadData("$start_at 00:00:00","$end_at 23:59:59")
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                    Logger.e(e, "")
                }
            }

        })
        // Seeds the weekly label from the picker's initial selection.
        weekDateText = weekTimePickerView!!.getSelectedTime()

        // Opens only the picker that matches the visible tab, so a confirmed date always belongs
        // to currentPosition.
        iv_calendar.setOnClickListener {
            when (currentPosition) {
                0 -> {
                    dayTimePickerView!!.show()
                }
                1 ->
                    weekTimePickerView!!.show()
                2 ->
                    monthTimePickerView!!.show()
            }
        }
    }

    /**
     * 获取全部统计数据
     */
    private fun loadData(){
        // The dialog is hidden in both onNext and onError.
        loadingDialog.show()
        ApiServices().merchantService.getDealManageList()
                .compose(ResponseTransformer<BaseListBean<DealManageResultBody>>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<DealManageResultBody>>() {
                    override fun onNext(t: BaseListBean<DealManageResultBody>) {
                        // A null data list adds nothing, so fillUI finds no summary row and leaves
                        // the views unchanged.
                        resultData.addAll(t.data ?: ArrayList())
                        // The launch tab is applied here, after the data arrives, and fillUI is
                        // called directly with it.
                        val currentTab = intent.getIntExtra("tab", 0)
                        tab.currentTab = currentTab
                        currentPosition = currentTab
                        fillUI(currentTab)
                        // Shows the text of the launch tab, so the picker and label match it.
                        tv_calendar.text = arrayOf(dayDateText, weekDateText, monthDateText)[currentTab]
                        loadingDialog.hide()
                    }

                    // Hides the dialog first, then leaves error handling to BaseObserver.
                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    override fun initView() {
        super.initView()
        // The title order fixes the meaning of each index: it picks the picker, the label and the
        // summary dateType (index+1).
        val tabTitles = arrayOf("日报", "周报", "月报")
        layout_tab.setRadius(QMUIDisplayHelper.dp2px(this, 2), 0)
        layout_content.setRadius(QMUIDisplayHelper.dp2px(this, 2), 0)

        tab.setTabData(tabTitles)
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // fillUI takes the position as a parameter, so updating currentPosition after it
                // does not change what is drawn.
                fillUI(position)
                currentPosition = position
                when (currentPosition) {
                    0 -> {
                        tv_calendar.text = dayDateText
                    }
                    1 ->
                        tv_calendar.text = weekDateText
                    2 ->
                        tv_calendar.text = monthDateText
                }
            }

            // Reselecting the current tab does nothing.
            override fun onTabReselect(position: Int) {
            }

        })

        // Pickers are built before the summary load so the three label texts are set when onNext
        // writes the launch tab's label.
        initTimePickerView()
        loadData()
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun getBarTitle(): String {
        return "交易管理"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deal_manage
    }

    /**
     * 加载指定时间段的交易数据
     */
    fun loadData(startDate:String, endDate:String) {
        loadingDialog.show()
        val body = DailyDealDataBody()
        body.timeStart = startDate
        body.timeEnd = endDate
        // Captured at request time so the result goes into the slot of the tab that asked, even if
        // the user switches tabs while it loads.
        val position = currentPosition
        ApiServices().merchantService.countTransactionBySeller(body)
                .compose(ResponseTransformer<BaseListBean<DealManageResultBody>>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<DealManageResultBody>>() {
                    override fun onNext(t: BaseListBean<DealManageResultBody>) {
                        // Only the row whose dateType is "4" is kept, for the tab that asked; if none
                        // exists, that tab falls back to the summary row.
                        val result = t.data?.find { it.dateType == "4" }
                        pickedResultData[position] = result
                        // Redraws the visible tab rather than the requesting one; if the user
                        // switched tabs meanwhile, the stored result shows only on returning to
                        // that tab.
                        fillUI(currentPosition)
                        loadingDialog.hide()
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    /**
     * 各报表优先显示本报表按时间段查询的数据，否则显示对应类型的汇总数据
     */
    fun fillUI(position:Int) {
        // Example: the weekly tab (position 1) with no range result shows the summary row whose
        // dateType is "2".
        var result = pickedResultData[position]
        // A tab with no range result uses the summary row whose dateType is position+1.
        if (result==null) {
            result = resultData.find { it.dateType==(position+1).toString() }
        }
        // If neither a range result nor a summary row exists, every field keeps its previous text.
        result?.also {
            tv_deal_money.text = "¥ ${formatMoney(it.dealNum)}"
            tv_visit_count.text = it.visitorNum
            tv_order_count.text = it.orderNum.toString()
            tv_return_money.text = "¥ ${formatMoney(it.returnMoney)}"
            tv_return_count.text = it.returnNum.toString()
            // The group-buy amount is shown as received, without formatMoney.
            tv_group_money.text = "¥ ${it.groupBuyMoney}"
            tv_group_order_num.text = it.groupBuyOrderNum
            tv_buyer_num.text = it.buyerNum
            // Only the points count has a fallback; a null integralNum shows "0".
            dealmanage_tv_creditnum.text = it.integralNum ?: "0"
        }
    }

}
