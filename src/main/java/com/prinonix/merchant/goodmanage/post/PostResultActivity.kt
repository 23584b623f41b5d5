/*
 * Shows the result screen after a good is posted, using the white top bar and a content layout
 * with rounded corners.
 */
package com.prinonix.merchant.goodmanage.post

import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUITopBar

class PostResultActivity : BaseActivity() {

    override fun initView() {
        super.initView()
        // Rounds the content layout's corners using a radius of 10 converted by dp2px.
        findViewById<QMUILinearLayout>(R.id.layout_content).setRadius(QMUIDisplayHelper.dp2px(this, 10), 0)
    }

    override fun initBar() {
        // Sets mTopBar to the white top bar from this activity's layout.
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    override fun getBarTitle(): String = "发布商品"

    override fun getLayoutId(): Int = R.layout.activity_post_good_result
}
