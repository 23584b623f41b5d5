/*
 * Shows the merchant's saved chat phrases in a list. The list is loaded from the server by
 * loadData on start, on pull-to-refresh and after change events. Tapping a row opens
 * PhraseDetailActivity to edit a copy of that phrase, and the add button opens it empty. Events
 * handled in handleEventBus either reload the list or drop one row, and they also set needRefresh.
 * onDestroy reads needRefresh to post a refresh event when the screen was opened with type
 * TYPE_PHRASE_MANAGE.
 */
package com.prinonix.merchant.mine

import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.PhraseResultBody
import com.prinonix.merchant.api.body.PostPhraseBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.DeletePhraseEvent
import com.prinonix.merchant.model.RefreshPhraseListEvent
import com.prinonix.merchant.network.ApiServices
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.SchedulerTransformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.eventbus.EventBus

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhraseManageActivity : BaseActivity() {

    companion object {
        /**
         * Value of the "type" intent extra that lets onDestroy post RefreshPhraseListEvent after
         * phrases changed here.
         */
        const val TYPE_PHRASE_MANAGE = 1
    }

    /**
     * Set to true by every phrase event handled below and never reset; it is read only in
     * onDestroy.
     */
    var needRefresh = false

    /**
     * Built lazily on first access in initView; each row binds only the phrase text, and a null
     * item leaves the text unset.
     */
    val mAdapter: BaseQuickAdapter<PhraseResultBody, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<PhraseResultBody, BaseViewHolder>(R.layout.item_phrase_manage) {
            override fun convert(helper: BaseViewHolder?, item: PhraseResultBody?) {
                helper?.apply {
                    setText(R.id.text, item?.chatContent)
                }
            }
        }
    }

    override fun initBar() {

        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    override fun initView() {
        super.initView()

        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@PhraseManageActivity)
            adapter = mAdapter

            // Passes a new PostPhraseBody rather than the list item itself; a null item or field
            // becomes an empty string, so the detail screen gets non-null id and text.
            mAdapter.setOnItemClickListener { adapter, _, position ->
                val model = mAdapter.getItem(position)

                val body = PostPhraseBody()
                body.id = model?.id ?: ""
                body.chatContent = model?.chatContent ?: ""

                PhraseDetailActivity.startEdit(this@PhraseManageActivity, body)
            }
        }

        findViewById<FloatingActionButton>(R.id.btn_add_phrase).setOnClickListener {
            PhraseDetailActivity.startAdd(this)
        }

        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener {
            loadData()
        }

        // Shown only for the first load; loadData hides it in both onNext and onError, so later
        // refresh loads just call hide again.
        loadingDialog.show()

        loadData()
    }

    override fun onDestroy() {
        // Tell the opener to reload its phrase list when phrases were changed here
        if (intent.hasExtra("type") && intent.getIntExtra("type", -1) == TYPE_PHRASE_MANAGE && needRefresh) {
            EventBus.getDefault().post(RefreshPhraseListEvent())
        }

        super.onDestroy()
    }

    private fun loadData() {
        ApiServices().merchantService.getPhraseList()
                .compose(SchedulerTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<PhraseResultBody>>() {

                    override fun onNext(t: BaseListBean<PhraseResultBody>) {
                        loadingDialog.hide()
                        findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()

                        // A null or empty list swaps the list for the empty layout without
                        // clearing the adapter, so old rows remain in it until data returns.
                        if (t.data.isNullOrEmpty()) {
                            findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                        } else {
                            findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE

                            // replaceData swaps in the whole list at once; t.data is known to be
                            // non-empty here, so the non-null assertion holds.
                            mAdapter.replaceData(t.data!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()

                        // Dialog and refresh spinner are stopped first so they do not stay on
                        // screen whatever the base observer does with the error.
                        super.onError(e)
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_phrase_manage
    }

    override fun isDarkBar(): Boolean {
        return false
    }

    override fun getBarTitle(): String {
        return "聊天管理"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBus(event: Any) {
        if (event is RefreshPhraseListEvent) {
            needRefresh = true

            loadData()
        } else if (event is DeletePhraseEvent) {
            needRefresh = true

            // With one row left, a full reload is used instead of remove, so the empty layout
            // replaces the list when the server returns nothing.
            if (mAdapter.data.size == 1) loadData()
            else {
                val index = mAdapter.data.indexOfFirst {
                    it.id == event.id
                }

                // An id not found in the adapter (index -1) falls back to a full reload to bring
                // the list back in line with the server.
                if (index > -1) mAdapter.remove(index)
                else loadData()
            }
        }
    }
}
