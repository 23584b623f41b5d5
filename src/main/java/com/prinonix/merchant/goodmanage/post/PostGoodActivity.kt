/*
 * Creates a new good or edits an existing one, depending on an int extra that startAdd or
 * startEdit in the companion puts in the intent and initData reads. initView places
 * PostGoodInfoFragment in the container and then starts loading data. In add mode, the recent
 * category and the property list go straight into the fragment. In edit mode, the property list
 * loads first and then the good's detail. doPost reads the form from the fragment, checks the
 * required fields in order, builds a GoodBody and sends it through the presenter, while mIsIssue
 * and mUniqueFeatureId carry state from the click handlers and the detail load into that body.
 */
package com.prinonix.merchant.goodmanage.post

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.FeatureListResultBody
import com.prinonix.merchant.api.body.GoodBody
import com.prinonix.merchant.api.body.GoodPrepertyBody
import com.prinonix.merchant.api.body.GoodTypeResultBody
import com.prinonix.merchant.api.body.GoodsDetailResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.AddGoodsEvent
import com.prinonix.merchant.model.UpdateGoodsEvent
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.formatMoney
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.ApplyForFeatureDialog
import com.prinonix.merchant.view.SelectGoodPropertyDialog.GoodPropertyWrapper
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import kotlinx.android.synthetic.main.activity_post_good.*
import org.greenrobot.eventbus.EventBus

class PostGoodActivity : BaseActivity(), PostGoodContract.V, View.OnClickListener {
    lateinit var postGoodInfoFragment: PostGoodInfoFragment
    /**
     * Property wrappers built from the latest property list load; null until a load delivers data,
     * and replaced on each load.
     */
    var types: MutableList<GoodPropertyWrapper>? = null
    /**
     * Created on first access, which is the first load started from initView.
     */
    val presenter: PostGoodPresenter by lazy { PostGoodPresenter(this@PostGoodActivity) }
    /**
     * Mode flag, TYPE_ADD or TYPE_EDIT; initData must set it from the intent before getBarTitle
     * and initView read it.
     */
    var type = TYPE_ADD
    /**
     * Only startEdit puts this extra, so in add mode it stays null and doPost sends an empty id.
     */
    var goodsId: String? = null
    /**
     * Built on the first feature click and reused afterwards, so its listener is attached only
     * once.
     */
    var applyForFeatureDialog: ApplyForFeatureDialog? = null
    /**
     * Feature id sent with the good: filled from the detail in edit mode, replaced by the dialog's
     * submit and cleared to an empty string by its cancel.
     */
    var mUniqueFeatureId: String? = null
    /**
     * Either "0" or "1", copied into GoodBody.issue; each submit button sets it before doPost, so
     * it also decides which button gets disabled.
     */
    var mIsIssue = "0"

    override fun initBar() {
        mTopBar = topbar_white //找控件
    }

    /**
     * Correct only because initData has already read type by the time the title is asked for.
     */
    override fun getBarTitle() = if (type == TYPE_ADD) "发布商品" else "编辑商品"

    override fun initData() {
        super.initData()
        // A missing extra falls back to add mode.
        type = intent.getIntExtra("type", TYPE_ADD)
        goodsId = intent.getStringExtra("goods_id")
    }

    override fun getLayoutId() = R.layout.activity_post_good

    override fun initView() {
        super.initView()
        // commitNow runs the transaction synchronously, so the fragment is attached before the
        // loads below call its setters; the state-loss variant does not throw if state was already
        // saved.
        postGoodInfoFragment = PostGoodInfoFragment.newInstance(type)
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, postGoodInfoFragment)
                .commitNowAllowingStateLoss()
        to_issue.setOnClickListener(this)
        apply_for_feature.setOnClickListener(this)
        btn_submit_now.setOnClickListener(this)
        // Runs after the fragment is in place, since every result is pushed into it.
        loadRecentGoodsTypeAndPropertyData()
    }

    private fun loadRecentGoodsTypeAndPropertyData() {
        // Shown for both branches; the branch callbacks or loadGoodsData hide it.
        loadingDialog.show()
        if (type == TYPE_ADD) {
            // In add mode one stream carries two kinds of item: a BaseBean with the recent
            // category and a BaseListBean (itself a BaseBean) with the property list.
            presenter.loadRecentGoodsTypeAndPropertyData().subscribe(object : BaseObserver<Any>() {
                override fun onNext(t: Any) {
                    // A list item also passes the BaseBean test, so excluding BaseListBean here
                    // keeps the property list from being cast to GoodTypeResultBody.
                    if (t is BaseBean<*> && t !is BaseListBean<*>) {
                        t.data?.let {
                            // A null symbol or typeName becomes an empty string.
                            postGoodInfoFragment.setType((t.data as GoodTypeResultBody?)?.symbol
                                    ?: "", (t.data as GoodTypeResultBody?)?.typeName ?: "")
                        }
                    } else if (t is BaseListBean<*>) {
                        t.data?.let { list ->
                            types = list.map { p -> GoodPropertyWrapper(p as GoodPrepertyBody) }
                                    .toMutableList()
                            types?.let {
                                // The property named "单规格" is preselected when present; otherwise
                                // the first entry is, and an empty list preselects nothing.
                                val single = it.find { p -> p.good.name == "单规格" }
                                if (single != null) {
                                    // indexOf returns the position of single itself, so the very
                                    // wrapper held in types is marked selected and handed to the
                                    // fragment.
                                    it[it.indexOf(single)].isSelected = true
                                    postGoodInfoFragment.setProperty(single)
                                } else if (it.isNotEmpty()) {
                                    it[0].isSelected = true
                                    postGoodInfoFragment.setProperty(it[0])
                                }
                            }
                        }
                    }
                    // Hidden after every item, so with two items it is already hidden once the
                    // first one arrives.
                    loadingDialog.hide()
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
        } else {
            // Edit mode loads only the property list; the category arrives with the good's detail.
            presenter.loadPropertyData().subscribe(object : BaseObserver<BaseListBean<GoodPrepertyBody>>() {
                override fun onNext(goodPropertyBaseListBean: BaseListBean<GoodPrepertyBody>) {
                    goodPropertyBaseListBean.data?.let { list ->
                        types = list.map { p -> GoodPropertyWrapper(p) }
                                .toMutableList()
                        // The detail load is chained here so types is filled before the detail
                        // reaches the fragment; a reply without data never loads the good.
                        loadGoodsData()
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
        }
    }

    private fun loadGoodsData() {
        loadingDialog.show()
        // A null goodsId is sent as an empty string.
        presenter.getDetail(goodsId ?: "").subscribe(object : BaseObserver<BaseBean<GoodsDetailResultBody>>() {
            override fun onNext(detailBean: BaseBean<GoodsDetailResultBody>) {
                loadingDialog.hide()
                postGoodInfoFragment.showDetailInfo(detailBean.data)
                mUniqueFeatureId = detailBean.data?.goods?.uniqueFeatureId
                // A reply without data, or a missing isIssue, is treated as "1", while the field
                // starts at "0" for a new good.
                mIsIssue = detailBean.data?.goods?.isIssue ?: "1"
                val goodsStatus = detailBean.data?.goods?.goodsStatus
                // For goodsStatus "2", "3" or "4" the to_issue button is hidden; for any other
                // value, null included, it is shown.
                if (goodsStatus == "2" || goodsStatus == "3" || goodsStatus == "4") {
                    to_issue.visibility = View.GONE
                } else {
                    to_issue.visibility = View.VISIBLE
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                super.onError(e)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.to_issue -> {
                // Set before the guard check, so even a rejected click leaves the flag at "0".
                mIsIssue = "0"
                // doPost runs only when ClickGuard.canClick returns true.
                if (ClickGuard.canClick()) {
                    doPost()
                }
            }
            R.id.apply_for_feature -> {
                // The dialog and its listener are created on the first tap only; later taps reuse
                // them and just reload the feature list.
                if (applyForFeatureDialog == null) {
                    applyForFeatureDialog = ApplyForFeatureDialog(this)
                    applyForFeatureDialog?.listener = (object : ApplyForFeatureDialog.OnSubmitListener {
                        override fun onSubmit(uniqueFeatureId: String) {
                            this@PostGoodActivity.mUniqueFeatureId = uniqueFeatureId
                            applyForFeatureDialog?.dismiss()
                        }

                        override fun onCancel() {
                            // Cancel drops any chosen or loaded feature id, so doPost then sends
                            // an empty one.
                            this@PostGoodActivity.mUniqueFeatureId = ""
                        }

                    })
                }
                // The feature list is fetched on every tap, and the dialog is shown only after it
                // arrives, with the current mUniqueFeatureId passed in, or an empty string when
                // null.
                loadingDialog.show()
                presenter.loadFeatureData()
                        .subscribe(object : BaseObserver<BaseListBean<FeatureListResultBody>>() {
                            override fun onNext(obj: BaseListBean<FeatureListResultBody>) {
                                loadingDialog.hide()
                                // Not null here, because the dialog was assigned above before the
                                // request started.
                                applyForFeatureDialog!!.loadData(
                                        true,
                                        obj.data,
                                        mUniqueFeatureId ?: ""
                                )
                                applyForFeatureDialog?.show()
                            }

                            override fun onError(e: Throwable) {
                                loadingDialog.hide()
                                super.onError(e)
                            }
                        })
            }
            R.id.btn_submit_now -> {
                // "1" marks the immediate submit, as against "0" for to_issue.
                mIsIssue = "1"
                if (ClickGuard.canClick()) {
                    doPost()
                }
            }
        }
    }

    /**
     * Checks run in this order: properties, head picture, name, emoji in the name, category,
     * description or detail pictures, freight template; the first failure hides the loading dialog
     * and returns, so nothing is sent.
     */
    private fun doPost() {
        loadingDialog.show()
        val properties = postGoodInfoFragment.getGoodsProperties()
        // A null or empty property list returns without a toast.
        if (properties == null || properties.isEmpty()) {
            loadingDialog.hide()
            return
        }
        if (postGoodInfoFragment.getHeadGoodsPicture().isEmpty()) {
            ToastUtil.showToast("请添加商品主图")
            loadingDialog.hide()
            return
        }
        if (postGoodInfoFragment.getGoodsName().isEmpty()) {
            ToastUtil.showToast("请添加商品标题")
            loadingDialog.hide()
            return
        }
        // Any emoji EmojiParser finds in the name blocks the post.
        if (EmojiParser.extractEmojis(postGoodInfoFragment.getGoodsName()).size > 0) {
            ToastUtil.showToast("商品标题不支持输入表情符号")
            loadingDialog.hide()
            return
        }
        if (postGoodInfoFragment.getGoodsType().isNullOrEmpty()) {
            ToastUtil.showToast("请添加商品分类")
            loadingDialog.hide()
            return
        }
        // A text description or at least one detail picture is enough; only when both are missing
        // is the post blocked.
        if (postGoodInfoFragment.getGoodsDescribe().isNullOrEmpty() && postGoodInfoFragment.getDetailGoodsPicture().isEmpty()) {
            ToastUtil.showToast("请添加商品描述或者描述图片")
            loadingDialog.hide()
            return
        }
        if (postGoodInfoFragment.getFareMouldId().isNullOrEmpty()) {
            ToastUtil.showToast("请选择运费模板")
            loadingDialog.hide()
            return
        }
        if (!postGoodInfoFragment.isMultiSpec() && postGoodInfoFragment.getPrice().isNotEmpty()) {
            try {
                val price = formatMoney(postGoodInfoFragment.getPrice().toDouble()).toDouble()
            } catch (e: Exception) {
            }
        }

        val good = GoodBody()
        // Edit mode sends the existing id; add mode sends an empty string.
        good.goodsId = goodsId ?: ""
        good.deliverTimeType = postGoodInfoFragment.getDeliverTimeType()
        good.detailGoodsPicture = postGoodInfoFragment.getDetailGoodsPicture()
        good.goodsDescribe = postGoodInfoFragment.getGoodsDescribe() ?: ""
        good.goodsName = postGoodInfoFragment.getGoodsName()
        good.goodsProperties = properties.toList()
        // The assertion holds because the category check above returned on null or empty.
        good.goodsType = postGoodInfoFragment.getGoodsType()!!
        good.headGoodsPicture = postGoodInfoFragment.getHeadGoodsPicture()
        // Booleans from the fragment are sent as the strings "1" or "0"; payForFake below follows
        // the same rule.
        good.sevenDay = if (postGoodInfoFragment.isSevenDay()) "1" else "0"
        // A new AccountManager is constructed for each read; both values come from it.
        good.shopId = AccountManager().userId
        good.shopName = AccountManager().shopName
        good.issue = mIsIssue
        good.uniqueFeatureId = mUniqueFeatureId ?: ""
        good.fareMouldId = postGoodInfoFragment.getFareMouldId()
        good.payForFake = if (!postGoodInfoFragment.isPayForFake()) "0" else "1"
        //防止信息提交了还没收到会被重复提交
        if (mIsIssue == "0") {
            to_issue.isEnabled = false
            to_issue.isClickable = false
        } else {
            btn_submit_now.isEnabled = false
            btn_submit_now.isClickable = false
        }
        presenter.post(good).subscribe(object : BaseObserver<BaseBean<Any>>() {
            override fun onNext(t: BaseBean<Any>) {
                // The event posted depends on the mode, and the screen then closes with the button
                // still disabled.
                if (type == TYPE_ADD) {
                    EventBus.getDefault().post(AddGoodsEvent())
                } else {
                    EventBus.getDefault().post(UpdateGoodsEvent())
                }
                finish()
            }

            override fun onError(e: Throwable) {
                // Re-enables the same button disabled before the request, chosen by mIsIssue,
                // which still holds the value set by the click.
                if (mIsIssue == "0") {
                    to_issue.isEnabled = true
                    to_issue.isClickable = true
                } else {
                    btn_submit_now.isEnabled = true
                    btn_submit_now.isClickable = true
                }
                loadingDialog.hide()
                super.onError(e)
            }
        })
    }

    companion object {
        /**
         * Values carried in the "type" extra; any other int behaves as edit, since only TYPE_ADD
         * is ever compared.
         */
        const val TYPE_ADD = 21
        const val TYPE_EDIT = 22
        fun startEdit(fragment: Fragment?, goodsId: String) {
            // Both starters check permission "11" first and show a toast instead of opening the
            // screen when it is missing.
            if (!AccountManager().hasPermission("11")) {
                ToastUtil.showToast("请联系管理员申请权限")
                return
            }
            // A null fragment starts nothing.
            fragment?.let {
                val intent = Intent(fragment.context, PostGoodActivity::class.java).apply {
                    putExtra("type", TYPE_EDIT)
                    putExtra("goods_id", goodsId)
                }
                fragment.startActivity(intent)
            }
        }

        fun startAdd(fragment: Fragment?) {
            if (!AccountManager().hasPermission("11")) {
                ToastUtil.showToast("请联系管理员申请权限")
                return
            }
            fragment?.let {
                val intent = Intent(fragment.context, PostGoodActivity::class.java).apply {
                    // No goods_id extra is put, so goodsId stays null and the detail load never
                    // runs in add mode.
                    putExtra("type", TYPE_ADD)
                }
                fragment.startActivity(intent)
            }
        }
    }
}
