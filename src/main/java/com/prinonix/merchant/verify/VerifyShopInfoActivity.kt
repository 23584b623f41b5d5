/*
 * Runs the shop-info step of verification. initView sets the default radio choices. Only when
 * "again" is true, initData loads the earlier submission through VerifyRepository, fills in name,
 * type and sell type, and keeps the submission in oldInfo. next() checks the name locally and
 * checkName asks the server; only on success is a ShopsModel built from the extras and radios and
 * the next step opened with oldInfo. Both requests show the loading dialog and hide it on result
 * or on error.
 */
package com.prinonix.merchant.verify

import android.content.Context
import android.content.Intent
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.ShopsModel
import com.prinonix.merchant.api.body.VerifyShopsPersonInfoResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.verify.check.VerifyContract
import com.prinonix.merchant.verify.check.VerifyRepository
import com.prinonix.merchant.verify.enterprise.LegalIdCardActivity
import com.prinonix.merchant.verify.person.VerifyIdCardActivity
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.vdurmont.emoji.EmojiParser
import kotlinx.android.synthetic.main.activity_verify_shop_info.*

/**
 * First step of shop verification: the shop type, name and what it sells. Once the server accepts
 * the name, persons and individual businesses go on to the ID card step, enterprises to the legal
 * representative's ID. With "again" the earlier submission is loaded and filled in.
 */
class VerifyShopInfoActivity : BaseActivity(), VerifyContract.VerifyView {

    companion object {
        fun launch(context: Context?, phone: String, userId: String, again: Boolean = false) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, VerifyShopInfoActivity::class.java)
                    .putExtra("mobile", phone)
                    .putExtra("shops_id", userId)
                    .putExtra("again", again))
        }
    }

    // Created on first use, from initData or checkName.
    private val repository by lazy { VerifyRepository(this) }
    // Stays null unless the earlier submission was loaded, and is passed as it is to the next
    // step.
    private var oldInfo: VerifyShopsPersonInfoResultBody? = null

    override fun getLayoutId(): Int = R.layout.activity_verify_shop_info

    override fun getBarTitle(): String = "店铺认证"

    override fun isDarkBar(): Boolean = true

    override fun initBar() {
        mTopBar = topbar
    }

    override fun initView() {
        // Type 1 and sell type 1 are the defaults, and initData may overwrite them.
        rg_shop_type.check(R.id.rb_type_1)
        rg_sell_type.check(R.id.rb_sell_1)
        btn_next.setOnClickListener { if (ClickGuard.canClick()) next() }
    }

    override fun initData() {
        // A first-time verification has nothing to load.
        if (!intent.getBooleanExtra("again", false)) return
        loadingDialog.show()
        repository.getShopsPersonInfo().subscribe(object : BaseObserver<BaseBean<VerifyShopsPersonInfoResultBody>>() {
            override fun onNext(bean: BaseBean<VerifyShopsPersonInfoResultBody>) {
                loadingDialog.hide()
                oldInfo = bean.data
                bean.data?.shops?.let {
                    et_shop_name.setText(it.shopsName ?: "")
                    // Server codes "2" and "3" map to their buttons; any other value, null
                    // included, falls back to type 1.
                    rg_shop_type.check(when (it.shopsType) { "2" -> R.id.rb_type_2; "3" -> R.id.rb_type_3; else -> R.id.rb_type_1 })
                    rg_sell_type.check(when (it.shopsSellType) { "2" -> R.id.rb_sell_2; "3" -> R.id.rb_sell_3; else -> R.id.rb_sell_1 })
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                super.onError(e)
            }
        })
    }

    private fun next() {
        val name = et_shop_name.text.toString().trim()
        when {
            name.isEmpty() -> ToastUtil.showToast("请输入店铺名称")
            // A name containing any emoji is rejected before the server is asked.
            EmojiParser.extractEmojis(name).isNotEmpty() -> ToastUtil.showToast("店铺名称不支持输入表情符号")
            else -> checkName(name)
        }
    }

    private fun checkName(name: String) {
        loadingDialog.show()
        repository.checkShopName(name).subscribe(object : BaseObserver<BaseBean<Any>>() {
            override fun onNext(bean: BaseBean<Any>) {
                loadingDialog.hide()
                val model = ShopsModel()
                // A missing shops_id becomes an empty string, while a missing mobile stays null.
                model.shopsId = intent.getStringExtra("shops_id") ?: ""
                model.busiPhone = intent.getStringExtra("mobile")
                model.shopsName = name
                // Maps the radios back to the same "1", "2" and "3" codes that initData reads.
                model.shopsType = when (rg_shop_type.checkedRadioButtonId) { R.id.rb_type_2 -> "2"; R.id.rb_type_3 -> "3"; else -> "1" }
                model.shopsSellType = when (rg_sell_type.checkedRadioButtonId) { R.id.rb_sell_2 -> "2"; R.id.rb_sell_3 -> "3"; else -> "1" }
                // Type "3" goes to the legal representative ID step, and types "1" and "2" go to
                // the ID card step.
                if (model.shopsType == "3") {
                    LegalIdCardActivity.start(this@VerifyShopInfoActivity, model, oldInfo)
                } else {
                    VerifyIdCardActivity.start(this@VerifyShopInfoActivity, model, oldInfo)
                }
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                super.onError(e)
            }
        })
    }
}
