/*
 * Builds the About screen. It shows the app version, and five rows open a web page with a title
 * through WebActivity.start. A sixth row has no click action and shows the version as right-hand
 * text.
 */
package com.prinonix.merchant.mine

import android.text.Editable
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.web.WebActivity
import com.raldaro.toolslib.AppUtils
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun isDarkBar() = false

    override fun initView() {
        super.initView()
        // The version name gets a "V" prefix, so 1.2.0 shows as V1.2.0. The text is passed as an
        // Editable built by Editable.Factory.
        version.text = Editable.Factory.getInstance().newEditable("V${AppUtils.getVersionName(applicationContext)}")

        //关于平台
        about_0.setOnClickListener {
            // Each row opens its page only when ClickGuard.canClick() returns true.
            if (ClickGuard.canClick()) {
                // Every row passes null as the last argument to WebActivity.start.
                WebActivity.start(this,
                        "http://word.merchant.example/B_adoutus.html",
                        "关于示例商城", null)
            }
        }

        //合作合同
        about_1.setOnClickListener {
            // This URL and the one for about_2 come from AppConstant.UrlConstant. The other three
            // rows use literal URL strings.
            if (ClickGuard.canClick()) {
                WebActivity.start(this,
                        AppConstant.UrlConstant.cooperationContractUrl,
                        "合作合同", null)
            }
        }


        //管理规则
        about_2.setOnClickListener {
            if (ClickGuard.canClick()) {
                WebActivity.start(this,
                        AppConstant.UrlConstant.managementRulesUrl,
                        "管理规则", null)
            }
        }


        //入驻协议
        about_3.setOnClickListener {
            if (ClickGuard.canClick()) {
                WebActivity.start(this,
                        "http://word.merchant.example/merchant_agreement.html",
                        "入驻协议", null)
            }
        }


        //隐私协议
        about_4.setOnClickListener {
            if (ClickGuard.canClick()) {
                WebActivity.start(this,
                        "http://ys2.privacy.example/",
                        "隐私协议", null)
            }
        }

        about_5.setBigVisibile(false)
        // Shows the same V-prefixed version as the version view, in the colour c_ff222222.
        about_5.setRightText("V${AppUtils.getVersionName(applicationContext)}", getResources().getColor(R.color.c_ff222222))
    }

    override fun initBar() {
        // Sets mTopBar to this layout's topbar_white view.
        mTopBar = topbar_white
    }

    override fun getBarTitle(): String {
        return "关于我们"
    }
}
