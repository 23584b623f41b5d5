/*
 * Shows a paged list of account transactions in a RecyclerView inside a pull-to-refresh layout.
 * Both refresh and load-more go through getDetailsList, which resets or advances currentPage,
 * notes lastIndex and queries queryAccountTrance on an IO thread, handling the reply on the main
 * thread. listData is handed to the adapter once in initView; later pages are appended to it and
 * the adapter is then notified. The server's hasNextPage flag and total decide when load-more
 * stops, and a reply with no rows switches the screen to the empty state.
 */
package com.prinonix.merchant.fund

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.QueryAccountTrance
import com.prinonix.merchant.api.body.QueryAccountTranceDetails
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.view.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_deal_history.*

class DealHistoryActivity:BaseActivity() {


    // Rows with tranceType 1 get a plus sign and the rest a minus sign; points are appended only
    // when integralNumber is neither empty nor "0". For example, amount 12.5 with 30 points shows
    // "+12.5 +30积分", and with points "0" shows "+12.5".
    val mAdapter: BaseQuickAdapter<QueryAccountTranceDetails,BaseViewHolder> by lazy{object :BaseQuickAdapter<QueryAccountTranceDetails,BaseViewHolder>(R.layout.item_deal_history){
        override fun convert(helper: BaseViewHolder?, item: QueryAccountTranceDetails?) {
            if (helper != null && item != null) {
                    helper.setText(R.id.title, item.tranceName)
                if (item.tranceType == 1) {
                    helper.setText(
                        R.id.money, if (!TextUtils.isEmpty(item.integralNumber) && item.integralNumber != "0") "+" + item.tanceAmount + " +" + item.integralNumber + "积分" else
                            "+" + item.tanceAmount
                    )
                } else {
                    helper.setText(
                        R.id.money, if (!TextUtils.isEmpty(item.integralNumber) && item.integralNumber != "0") "-" + item.tanceAmount + " -" + item.integralNumber + "积分" else
                            "-" + item.tanceAmount
                    )
                }
                // Both branches set a color, so a reused row never keeps the color of the item it
                // showed before.
                if(item.tranceType==1){
                    helper.setTextColor(R.id.money,resources.getColor(R.color.c_ffff3030))
                }else{
                    helper.setTextColor(R.id.money,resources.getColor(R.color.c_ff222222))
                }

                    helper.setText(R.id.date, item.createTime)

                    // The order number line is filled only when orderNo is non-null and non-empty,
                    // and emptied otherwise, so a reused row keeps no earlier order number.
                    if (item.orderNo?.isNotEmpty() == true)
                        helper.setText(
                            R.id.note, "订单号：" + item.orderNo
                        )
                    else
                        helper.setText(R.id.note, "")

            }
            }
        }
    }


    // Page size sent with every request.
    val COUNT=1000
    var currentPage:Int=1
    // Written in onNext and read in onLoadMore to decide whether another page is requested.
    @Volatile
    private var hasNextPage:Boolean=true
    var listData: MutableList<QueryAccountTranceDetails> = mutableListOf()

    // Size of listData before the pending page is added, used as the start position for
    // notifyItemRangeInserted.
    var lastIndex:Int=0
    // Stops both the refresh and load-more indicators and turns load-more off; onNext calls it
    // whenever a reply has no data or an empty list.
    fun showEmpty(){
        layout_refresh.finishRefresh()
        layout_refresh.finishLoadMore()
        layout_refresh.setEnableLoadMore(false)
        layout_empty.setState(EmptyView.STATE_NO_DATA_4)
    }

    override fun initView() {
        super.initView()
        rv.layoutManager= LinearLayoutManager(this)
        rv.adapter=mAdapter
        rv.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        layout_empty.setViewBind(rv)

        mAdapter.setNewData(listData)

        layout_refresh.setRefreshHeader(ClassicsHeader(this))
        layout_refresh.setRefreshFooter(ClassicsFooter(this))
        layout_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getDetailsList(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Once the last page is known, further pulls only mark the footer as having no
                // more data and send no request.
                if(hasNextPage)
                    getDetailsList(false)
                else
                    layout_refresh.setNoMoreData(true)
            }

        })

        // Starts the first refresh on opening, which loads page 1 through onRefresh.
        layout_refresh.autoRefresh()
    }

    override fun initData() {
        super.initData()
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    // Refresh sets currentPage to 1 and load-more increments it. Page 1 also clears listData and
    // resets hasNextPage before the request, so lastIndex becomes 0. For example, after one full
    // page of 1000 rows, load-more asks for page 2 with lastIndex 1000.
    fun getDetailsList(refresh:Boolean){

        if(refresh){
            currentPage=1
        }else{
            currentPage++
        }

        // The page number sent to the server is taken here, before the reply arrives.
        val pageNum=currentPage

        if(1==currentPage){
            lastIndex=0
            currentPage=1
            hasNextPage=true
            listData.clear()
        }

        lastIndex=listData.size

        ApiServices().merchantService.queryAccountTrance(pageNum,COUNT).compose(ResponseTransformer()).subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread())
            .subscribe(object:BaseObserver<BaseBean<QueryAccountTrance>>()
            {
                override fun onNext(t: BaseBean<QueryAccountTrance>)
                {
                    if (t.data != null && t.data?.list != null && t.data?.list?.isNotEmpty() == true)
                    {
                        currentPage = currentPage
                           listData.addAll(t.data?.list!!)
                        layout_empty.setState(EmptyView.STATE_CONTENT)

                        // The server's flag is overridden once the list holds the reported total:
                        // with a total of 1200, reaching 1200 rows after page 2 sets hasNextPage
                        // to false.
                        hasNextPage=t.data?.hasNextPage!!
                        if(listData.size>=t.data!!.total)
                            hasNextPage=false
                        // Page 1 redraws the whole list, and later pages insert only the range
                        // just appended.
                        if(1==currentPage){
                            mAdapter.notifyDataSetChanged()
                            layout_refresh.finishRefresh()
                        }else{

                            if(t.data?.list!=null){
                                mAdapter.notifyItemRangeInserted(lastIndex,t.data?.list!!.size)
                                layout_refresh.finishLoadMore()
                            }else{
                                layout_refresh.finishRefresh()
                                layout_refresh.finishLoadMore()
                            }

                        }

                        // Tells the footer that the end is reached, so load-more shows the
                        // no-more-data state.
                        if(!hasNextPage){
                            layout_refresh.setNoMoreData(true)
                        }

                    }else{
                        showEmpty()
                    }
                }
            })
    }

    // Title shown in the top bar.
    override fun getBarTitle(): String {
        return "交易记录"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deal_history
    }
}
