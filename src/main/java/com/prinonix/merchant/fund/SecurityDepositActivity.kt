/*
 * Shows the shop deposit screen, where two submit buttons stay disabled until the agreement
 * checkbox is checked. initView gives both buttons the same colour state list background and
 * matches their enabled state to the checkbox's initial state. After that, onCheckedChanged keeps
 * them in step. Tapping the first button opens the deposit charging screen.
 */
package com.prinonix.merchant.fund

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable

class SecurityDepositActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    override fun initView() {
        super.initView()
        findViewById<CheckBox>(R.id.agree).setOnCheckedChangeListener(this)
        findViewById<QMUIRoundButton>(R.id.submit1).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.submit2).setOnClickListener(this)
        // Both buttons' backgrounds are cast to QMUIRoundButtonDrawable and given this one state
        // list, so their colour follows each button's state.
        val stateList = ContextCompat.getColorStateList(this, R.color.colors_button_blue)
        val drawable = findViewById<QMUIRoundButton>(R.id.submit1).background as QMUIRoundButtonDrawable
        drawable.setBgData(stateList)
        val drawable1 = findViewById<QMUIRoundButton>(R.id.submit2).background as QMUIRoundButtonDrawable
        drawable1.setBgData(stateList)
        // This has to be set here because the listener fires only when the check state changes,
        // not for the state the layout starts with.
        findViewById<QMUIRoundButton>(R.id.submit1).isEnabled = findViewById<CheckBox>(R.id.agree).isChecked
        findViewById<QMUIRoundButton>(R.id.submit2).isEnabled = findViewById<CheckBox>(R.id.agree).isChecked
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Both buttons always toggle together, whichever way the box changes.
        findViewById<QMUIRoundButton>(R.id.submit1).isEnabled = isChecked
        findViewById<QMUIRoundButton>(R.id.submit2).isEnabled = isChecked
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submit1 -> {
                ChargeSecurityDepositActivity.start(this)
            }
            R.id.submit2 -> {
            }
        }
    }

    override fun initBar() {
        mTopBar = findViewById<QMUITopBar>(R.id.topbar)
    }

    override fun getBarTitle(): String {
        return "店铺保证金"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_security_deposit
    }

    override fun isDarkBar(): Boolean {
        return true
    }
}
