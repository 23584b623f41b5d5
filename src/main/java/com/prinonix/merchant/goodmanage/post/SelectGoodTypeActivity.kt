/*
 * Lets the user pick a goods category by drilling down up to four levels, or by searching, and
 * returns the chosen category's symbol and name to the caller as an activity result. initView
 * loads the root list through loadTypesList. A tap marks the row as selected and names the active
 * tab. After 300 ms it calls toNextLevel, which either requests the children (tabs 1 to 3) or
 * returns the result (tab 4). setTypesData wraps each non-empty response, caches it per level and
 * adds a tab, and removing a tab restores the cached list. An empty child response also ends the
 * flow with the last tapped category.
 */
package com.prinonix.merchant.goodmanage.post

import android.app.Activity
import android.graphics.Color
import android.content.Intent
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodTypeBody
import com.prinonix.merchant.api.body.GoodTypeResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.GoodTypesWrapper
import com.prinonix.merchant.model.SearchGoodsTypeWrapper
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.view.SelectGoodTypeTabLayout
import com.orhanobut.logger.Logger
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.KeyboardUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 用于选择商品分类
 */
class SelectGoodTypeActivity : BaseActivity() {


    /**
     * Each row shows its type name; only rows whose wrapper has selected set show the selected
     * view, with a blue title instead of a dark one.
     */
    val mAdapter: BaseQuickAdapter<GoodTypesWrapper, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<GoodTypesWrapper, BaseViewHolder>(R.layout.item_select_good_type, mutableListOf()) {
            override fun convert(helper: BaseViewHolder?, item: GoodTypesWrapper) {
                helper?.let {
                    it.setText(R.id.title, item.bean.typeName)
                    it.setVisible(R.id.selected, item.selected)
                    it.setTextColor(R.id.title, if (item.selected) Color.parseColor("#29A3FF") else Color.parseColor("#222222"))
                }
            }
        }
    }

    /**
     * 四级类目
     */
    var types1: List<GoodTypesWrapper>? = null
    /**
     * Filled by setTypesData as levels load, so that onRemoveLevel can restore an earlier list
     * without a new request.
     */
    var types2: List<GoodTypesWrapper>? = null
    var types3: List<GoodTypesWrapper>? = null
    var types4: List<GoodTypesWrapper>? = null
    /**
     * Set on every row tap before any child request; returnData dereferences it with !!, so it
     * must be non-null by then.
     */
    var selectedBean: GoodTypeResultBody? = null
    /**
     * Hides the loading dialog and returns OK with the symbol under "id" and the type name under
     * "n", the same keys returnSearchData uses.
     */
    private fun returnData() {
        loadingDialog?.dismiss()
        val intent = Intent()
        intent.putExtra("id", selectedBean!!.symbol)
        intent.putExtra("n", selectedBean!!.typeName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun getBarTitle() = "选择分类"

    override fun getLayoutId() = R.layout.activity_select_good_type


    /**
     * 隐藏搜索框
     */
    fun invokeHide() {
        // Clearing focus first means the focus listener is not left holding focus on a hidden
        // search box.
        findViewById<EditText>(R.id.et_search).clearFocus()
        showSearchFragment(false)
    }


    /**
     * Created once in initView and reused; showSearchFragment adds it only on first show and
     * otherwise toggles its visibility.
     */
    lateinit var searchFragment: GoodsTypeSearchFragment
    override fun initView() {
        super.initView()
        searchFragment = GoodsTypeSearchFragment()
        val recyclerView: RecyclerView = findViewById(R.id.rv_types_content)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Single selection: the loop sets selected only on the tapped index, so tapping position 2
        // of 4 rows leaves indices 0, 1 and 3 false.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            for (i in 0 until adapter.data.size) {
                val mType = adapter.getItem(i) as GoodTypesWrapper
                mType.selected = (i == position)
            }
            val item: GoodTypesWrapper = adapter.getItem(position) as GoodTypesWrapper
            selectedBean = item.bean
            mAdapter.notifyDataSetChanged()
            loadingDialog.show()
            if (selectedBean != null) {
                // Relabels the tab that is currently active with the chosen name, falling back to
                // an empty string.
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).updateLevelName(findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).currentActiveLevel, selectedBean?.typeName
                        ?: "")
            }
            // The active level is read when the timer fires, not at tap time, and decides in
            // toNextLevel whether to load children or finish.
            Observable.timer(300, TimeUnit.MILLISECONDS).subscribe(object : BaseObserver<Any>() {
                override fun onNext(t: Any) {
                    toNextLevel(findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).currentActiveLevel, item)
                }
            })
        }

        // Restores the cached list for levels 1 to 3. Any other level, or a cache that is still
        // null, leaves the list unchanged.
        findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).setOnRemoveLevelListener(object : SelectGoodTypeTabLayout.OnRemoveLevelListener {
            override fun onRemoveLevel(level: Int) {
                when (level) {
                    1 -> {
                        if (types1 != null) {
                            mAdapter.replaceData(types1!!)
                        }
                    }
                    2 -> {
                        if (types2 != null) {
                            mAdapter.replaceData(types2!!)
                        }
                    }
                    3 -> {
                        if (types3 != null) {
                            mAdapter.replaceData(types3!!)
                        }
                    }
                    else -> {
                    }
                }
            }
        })
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            //点取消
            showSearchFragment(false)
            findViewById<EditText>(R.id.et_search).clearFocus()
        }
        // Gaining focus opens the search panel; losing focus does not close it, only cancel or
        // invokeHide do.
        findViewById<EditText>(R.id.et_search).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            Logger.d("focus:$hasFocus")
            if (hasFocus) {
                showSearchFragment(true)
            }
        }

        // Hides the keyboard and searches the trimmed text; returning false lets the editor's
        // default action handling continue.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //点击搜索
                KeyboardUtils.hideKeyboard(this)
                val keyword = findViewById<EditText>(R.id.et_search).text.toString()
                searchTypeList(keyword.trim())
            }
            false
        }
        // Searches on every edit whose trimmed text is non-blank; blank text triggers no search,
        // so earlier results stay.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (s.toString().trim().isNotEmpty()) {
                        searchTypeList(s.toString().trim())
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        loadingDialog.show()
        // An empty parent id and level "0" request the root categories, which setTypesData maps to
        // tab 1.
        loadTypesList(id = "", mLevel = "0")
    }

    fun searchTypeList(q: String) {
        searchFragment.search(q)
    }

    /**
     * @param show 是否显示搜索框
     */
    private fun showSearchFragment(show: Boolean = false) {
        //显示提示
        findViewById<TextView>(R.id.tv_hint).visibility = if (show) View.GONE else View.VISIBLE
        // The show branch adds the fragment only once, then shows it. commitAllowingStateLoss lets
        // the commit go through even after the activity state has been saved.
        val transaction = supportFragmentManager.beginTransaction()
        if (show) {
            //显示
            if (!searchFragment.isAdded) {
                transaction.add(R.id.fl_container, searchFragment)
            }
            transaction
                    .show(searchFragment)
                    .commitAllowingStateLoss()
            findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
        } else {
            //隐藏
            if (!searchFragment.isHidden) {
                // Commits only when the fragment is visible, so hiding it again does nothing.
                transaction.hide(searchFragment).commitAllowingStateLoss()
            }
            KeyboardUtils.hideKeyboard(this)
            // Clearing the text fires afterTextChanged, which skips blank input, so no search is
            // sent.
            findViewById<EditText>(R.id.et_search).setText("")
            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE

        }
    }

    override fun initBar() {
        mTopBar = findViewById(R.id.topbar_white)
    }

    /**
     * 选择某个选项后触发
     */
    private fun toNextLevel(currentActiveLevel: Int, goodTypesWrapper: GoodTypesWrapper) {
        // Tabs 1 to 3 request the tapped item's children, passing the item's own level string; tab
        // 4 returns the result; any other value does nothing.
        when (currentActiveLevel) {
            1, 2, 3 -> {
                loadTypesList(goodTypesWrapper.bean.id, goodTypesWrapper.bean.level)
            }
            4 -> {
                returnData()
            }
        }
    }

    /**
     * 获取子分类
     */
    fun loadTypesList(id: String, mLevel: String = "0") {
        // The body carries the parent id and the level of that parent, which the response handler
        // reuses to choose the tab.
        val body = GoodTypeBody()
        body.parentId = id
        body.level = mLevel
        ApiServices().merchantService.searchGoodsType(body)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseListBean<GoodTypeResultBody>>() {
                    override fun onNext(t: BaseListBean<GoodTypeResultBody>) {
                        loadingDialog.hide()
                        // A non-empty list becomes the next level. A null or empty list means the
                        // tapped category has no children, so it is returned as the final choice.
                        if (t.data != null && t.data!!.isNotEmpty()) {
                            setTypesData(mLevel.toInt(), t.data!!)
                        } else {
                            returnData()
                        }
                    }

                    // On failure the dialog is hidden and the current list and tabs stay as they
                    // were.
                    override fun onError(t: Throwable) {
                        loadingDialog.hide()
                        super.onError(t)
                    }

                })
    }

    /**
     * dataLevel n adds tab n+1, selects it, wraps the data with selected false, caches it and
     * shows it. For example, an item whose level is "1" yields dataLevel 1, tab 2 and types2.
     * Values outside 0 to 3 change nothing.
     */
    fun setTypesData(dataLevel: Int = 0, data: List<GoodTypeResultBody>) {
        when (dataLevel) {
            0 -> {
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).addLevel(1, "一级类目")
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).selectLevel(1)
                val wraps = ArrayList<GoodTypesWrapper>(data.size)
                data.forEach {
                    wraps.add(GoodTypesWrapper(it))
                }
                types1 = wraps
                mAdapter.replaceData(wraps)
            }
            1 -> {
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).addLevel(2, "二级类目")
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).selectLevel(2)
                val wraps = ArrayList<GoodTypesWrapper>(data.size)
                data.forEach {
                    wraps.add(GoodTypesWrapper(it))
                }
                types2 = wraps
                mAdapter.replaceData(wraps)
            }
            2 -> {
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).addLevel(3, "三级类目")
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).selectLevel(3)
                val wraps = ArrayList<GoodTypesWrapper>(data.size)
                data.forEach {
                    wraps.add(GoodTypesWrapper(it))
                }
                types3 = wraps
                mAdapter.replaceData(wraps)
            }
            3 -> {
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).addLevel(4, "四级类目")
                findViewById<SelectGoodTypeTabLayout>(R.id.tab_type).selectLevel(4)
                val wraps = ArrayList<GoodTypesWrapper>(data.size)
                data.forEach {
                    wraps.add(GoodTypesWrapper(it))
                }
                types4 = wraps
                mAdapter.replaceData(wraps)
            }
        }

    }

    /**
     * 回传通过搜索选中的数据给上一个页面
     */
    fun returnSearchData(bean: SearchGoodsTypeWrapper) {

        // Returns a category picked from search with the same "id" and "n" keys, using the
        // wrapper's symbol and name, and closes the screen.
        val intent = Intent()
        intent.putExtra("id", bean.symbol)
        intent.putExtra("n", bean.name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
