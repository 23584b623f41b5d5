/*
 * Shows goods-type search results in a list, highlights the current query in each row, and sends
 * the tapped type back to the host SelectGoodTypeActivity. search(q) requests matching types,
 * turns each result into a SearchGoodsTypeWrapper named after its deepest non-null level, and
 * replaces the adapter data. A tap marks that row as the only selected one, redraws the list,
 * shows the loading dialog and hands the pick to the activity when a 300 ms timer fires. Both the
 * touch handler and the click handler cast the activity, so the fragment must be hosted by
 * SelectGoodTypeActivity.
 */
package com.prinonix.merchant.goodmanage.post

import android.graphics.Color
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchGoodsTypeResultBody
import com.prinonix.merchant.base.BaseFragment
import com.prinonix.merchant.model.SearchGoodsTypeWrapper
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.highlightMatches
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GoodsTypeSearchFragment : BaseFragment() {

    private lateinit var rv: RecyclerView
    private lateinit var content12: View

    /**
     * Text highlighted by convert; search only sets it when a non-empty result arrives, so it
     * matches the rows on screen.
     */
    var query: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_goods_type_search

    val mAdapter: BaseQuickAdapter<SearchGoodsTypeWrapper, BaseViewHolder> by lazy {

        object : BaseQuickAdapter<SearchGoodsTypeWrapper, BaseViewHolder>(R.layout.item_select_good_type, ArrayList<SearchGoodsTypeWrapper>()) {

            override fun convert(helper: BaseViewHolder?, item: SearchGoodsTypeWrapper) {
                helper?.let {
                    // A null wrapperName becomes an empty string, and matches of query are shown
                    // in the same blue used for selected text.
                    it.setText(R.id.text, highlightMatches(item.wrapperName ?: "", query, Color.parseColor("#29A3FF")))
                    it.setVisible(R.id.selected, item.selected)
                    it.setTextColor(R.id.text, if (item.selected) Color.parseColor("#29A3FF") else Color.parseColor("#222222"))
                }
            }
        }
    }


    override fun initView(view: View) {
        rv = view.findViewById(R.id.recyclerView)
        content12 = view.findViewById(R.id.content12)
        rv.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
            it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
        }

        // Any touch on this view asks the host activity to hide, and returning false leaves the
        // event unconsumed so it still reaches other handlers.
        content12.setOnTouchListener { v, event ->
            (activity as SelectGoodTypeActivity).invokeHide()
            false
        }

        mAdapter.setOnItemClickListener { _, _, position ->

            val size = mAdapter.data.size
            // Makes selection single-choice: each item's flag is true only at the tapped index, so
            // tapping position 2 in a four-row list leaves only item 2 selected.
            for (i in 0 until size) {
                val item = mAdapter.getItem(i)
                item!!.selected = i == position
            }

            val picked = mAdapter.getItem(position)
            // Every row may have changed its flag, so the whole list is redrawn instead of only
            // the tapped row.
            mAdapter.notifyDataSetChanged()

            loadingDialog.show()
            // Return the selection after a short delay
            Observable.timer(300, TimeUnit.MILLISECONDS).subscribe(object : BaseObserver<Any>() {
                override fun onNext(t: Any) {
                    picked?.let {
                        (activity as SelectGoodTypeActivity).returnSearchData(it)
                    }
                }

            })
        }

    }

    /**
     * Runs the request on the io scheduler and handles the response on the main thread, with the
     * loading dialog shown until a result or error arrives.
     */
    fun search(q: String) {

        loadingDialog.show()
        ApiServices().merchantService.searchGoodsTypeByName(q).compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<SearchGoodsTypeResultBody>>() {

                    // The dialog is hidden before the base observer handles the error.
                    override fun onError(throwable: Throwable) {
                        loadingDialog.hide()
                        super.onError(throwable)
                    }

                    override fun onNext(t: BaseListBean<SearchGoodsTypeResultBody>) {
                        loadingDialog.hide()

                        val data = t.data
                        // A null or empty result clears the list and leaves query unchanged.
                        if (data != null && data.isNotEmpty()) {

                            val srcData = t.data?.map {

                                // The deepest non-null level gives the name and symbol, and the
                                // path joins the levels with ">"; for example, levels Food and
                                // Fruit with no third level give the name Fruit and the path
                                // "Food>Fruit".
                                if (it.goodsType2 == null) {
                                    SearchGoodsTypeWrapper(it.goodsType1?.typeName ?: "", it.goodsType1?.typeName
                                            ?: "", it.goodsType1?.symbol)
                                } else if (it.goodsType3 == null) {
                                    SearchGoodsTypeWrapper(it.goodsType2!!.typeName, "${it.goodsType1?.typeName}>${it.goodsType2!!.typeName}", it.goodsType2!!.symbol)
                                } else if (it.goodsType4 == null) {
                                    SearchGoodsTypeWrapper(it.goodsType3!!.typeName, "${it.goodsType1?.typeName}>${it.goodsType2!!.typeName}>${it.goodsType3!!.typeName}", it.goodsType3!!.symbol)
                                } else {
                                    SearchGoodsTypeWrapper(it.goodsType4!!.typeName, "${it.goodsType1?.typeName}>${it.goodsType2!!.typeName}>${it.goodsType3!!.typeName}>${it.goodsType4!!.typeName}", it.goodsType4!!.symbol)
                                }
                            }?.toList()

                            query = q
                            mAdapter.replaceData(srcData ?: ArrayList())

                        } else {
                            mAdapter.replaceData(ArrayList())
                        }
                    }
                })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
