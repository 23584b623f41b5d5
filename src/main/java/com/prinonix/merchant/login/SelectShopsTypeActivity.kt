/*
 * Lets a new merchant pick one of three shop types by tapping a layout. After a 500 ms delay, it
 * opens the next registration step with the chosen type as a string: type 3 goes to bank search,
 * and types 1 and 2 go to Register2Activity.
 */
package com.prinonix.merchant.login

import android.os.Handler
import android.view.View

import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.verify.enterprise.SearchBankActivity

import kotlinx.android.synthetic.main.activity_select_shops_type.*

class SelectShopsTypeActivity : BaseActivity(), View.OnClickListener {

    override fun getBarTitle() = "商户入驻"

    override fun getLayoutId() = R.layout.activity_select_shops_type

    // Holds 0 until a layout is tapped; layout_1, layout_2 and layout_3 set it to 1, 2 and 3.
    var type = 0

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_1 -> {
                type = 1
                goToReg()
            }
            R.id.layout_2 -> {
                type = 2
                goToReg()
            }
            R.id.layout_3 -> {
                type = 3
                goToReg()
            }
        }
    }

    // The delayed block reads type when it runs, not when it is posted.
    private fun goToReg() {
        Handler().postDelayed({
            if (type == 3) {
                SearchBankActivity.startSearchWithShopsType(this, type.toString())
            } else {
                Register2Activity.startWithShopsType(this, type.toString())
            }
        }, 500)
    }

    override fun initView() {
        super.initView()
        layout_1.setOnClickListener(this)
        layout_2.setOnClickListener(this)
        layout_3.setOnClickListener(this)
    }

    override fun initBar() {
        mTopBar = topbar_white
    }
}
