/*
 * Lets the user type a bank name, searches the merchant service as they type, lists the matching
 * banks and returns the tapped one to the caller as a "bank" extra. The companion starters set the
 * "search_type" extra that searchData sends, and one also sets "shops_type", which initData turns
 * into isFromReg. initView reads isFromReg to show the tip, so that flag must already be set when
 * initView runs. Every text change goes through searchData, and the single pending Disposable is
 * shared with the empty-text path, so clearing the box also cancels a search still in flight.
 */
package com.prinonix.merchant.verify.enterprise

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.SearchBanksResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.login.Register2Activity
import com.prinonix.merchant.network.ApiServices
import com.qmuiteam.qmui.widget.QMUITopBar
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SearchBankActivity : BaseActivity() {

    // The search not yet answered; a newer text drops it.
    private var search: Disposable? = null

    /**
     * Called only with trimmed, non-empty text from the watcher. The empty hint is hidden at once
     * so that an old "no results" state does not stay on screen while the new request waits.
     */
    private fun searchData(q: String) {
        findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
        // Each call drops the previous one and sends its request after 400 ms, so quick keystrokes
        // send only the last text and an older result never replaces the list. The type is sent
        // as a string, and defaults to "0" when no extra was passed.
        search?.dispose()
        ApiServices().merchantService.searchBanks(q, intent.getIntExtra("search_type", 0).toString())
                .delaySubscription(400, TimeUnit.MILLISECONDS)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<SearchBanksResultBody>>() {
                    // Keeps the handle so that the next searchData call, or an emptied box, can
                    // dispose it, including during the 400 ms wait before the request is sent.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        search = d
                    }

                    override fun onNext(bean: BaseListBean<SearchBanksResultBody>) {
                        // Null data and an empty list are handled alike: the list is cleared, and
                        // the empty hint appears only when the screen was opened from
                        // registration.
                        if (bean.data.isNullOrEmpty().not()) {
                            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                            mAdapter.replaceData(bean.data!!)
                        } else {
                            mAdapter.replaceData(emptyList())
                            if (isFromReg) findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                            else findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                        }
                    }
                })
    }

    companion object {
        /**
         * Each result-returning starter uses its own request code: type 1 uses 61 and type 0 uses
         * 62, so a caller can tell which search answered.
         */
        const val REQUEST_CODE_TYPE_1 = 61
        const val REQUEST_CODE_TYPE_0 = 62

        fun startSearchForResult(activity: Activity?) {
            activity?.startActivityForResult(
                    Intent(activity, SearchBankActivity::class.java)
                            .putExtra("search_type", 1), REQUEST_CODE_TYPE_1)
        }

        fun startSearchForResultType0(activity: Activity?) {
            activity?.startActivityForResult(
                    Intent(activity, SearchBankActivity::class.java)
                            .putExtra("search_type", 0), REQUEST_CODE_TYPE_0)
        }

        /**
         * Starts without a request code, so the "bank" result set on tap reaches no caller. When
         * shopsType is "3", the tap opens Register2Activity instead.
         */
        fun startSearchWithShopsType(activity: Activity?, shopsType:String) {
            activity?.startActivity(
                    Intent(activity, SearchBankActivity::class.java)
                            .putExtra("search_type", 1).putExtra("shops_type",shopsType))
        }
    }


    /**
     * True only when the "shops_type" extra equals "3". A missing extra gives null, so the flag
     * stays false.
     */
    var isFromReg = false

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_clean).visibility = View.GONE
        findViewById<TextView>(R.id.tv_empty).visibility = View.GONE

        if (isFromReg) {
            findViewById<LinearLayout>(R.id.tv_tip).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.tv_tip).visibility = View.GONE
        }

        findViewById<RecyclerView>(R.id.rv_banks).apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@SearchBankActivity)
            addItemDecoration(DividerItemDecoration(this@SearchBankActivity, DividerItemDecoration.VERTICAL))
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val bank = adapter.data[position] as SearchBanksResultBody
            setResult(RESULT_OK, Intent().putExtra("bank", bank))
            // The result is set at once, but the screen closes 300 ms later. From registration,
            // Register2Activity is started with "3" before this screen finishes.
            Handler().postDelayed({
                if (isFromReg) Register2Activity.startWithShopsType(this, "3")
                finish()
            }, 300)
        }
        // Setting empty text also fires the watcher's empty branch, which disposes any pending
        // search. replaceData here clears the list directly.
        findViewById<ImageView>(R.id.iv_clean).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
            mAdapter.replaceData(emptyList())
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // s is non-null here, so this is only an emptiness test. Text of just spaces,
                    // such as "  ", shows the clear icon but takes the else branch below, because
                    // its trimmed form is empty.
                    findViewById<ImageView>(R.id.iv_clean).visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                    if (s.toString().trim().isNotEmpty()) {
                        searchData(s.toString().trim())
                    } else {
                        search?.dispose()
                        mAdapter.replaceData(emptyList())
                        findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    override fun initData() {
        super.initData()
        isFromReg = intent.getStringExtra("shops_type") == "3"
    }

    override fun initBar() {
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    /**
     * Built on first use and shared by the list, the clear button and search results. A null item
     * is skipped in convert, so its row keeps whatever text it had before.
     */
    val mAdapter by lazy {
        object : BaseQuickAdapter<SearchBanksResultBody, BaseViewHolder>(R.layout.item_single_select_buttom_dialog) {
            override fun convert(helper: BaseViewHolder, item: SearchBanksResultBody?) {
                item?.run {
                    helper.setText(R.id.text, unionBankName)
                }
            }
        }
    }

    override fun getBarTitle() = "请选择银行"

    override fun getLayoutId() = R.layout.activity_search_bank
}
