/*
 * Shows one ordered goods item passed in the launching intent, loads the buyer's comment on it
 * from the merchant service, and lets the merchant post a reply. initView wires a keyboard-hiding
 * touch handler and the submit button, then calls loadData, which fills the item and shop views
 * and requests the comment detail. That response stores comId in commentId and hands the body to
 * fillUI. doSubmit needs commentId, so a reply can only be sent after the detail request has
 * succeeded. A posted reply ends the screen with RESULT_OK for the caller that used one of the
 * companion start methods.
 */
package com.prinonix.merchant.ordermanage.dpj

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.CommentResultBody
import com.prinonix.merchant.api.body.ReplyCommentBody
import com.prinonix.merchant.api.body.TorderGoods
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getImageUrl200
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class CommentActivity : BaseActivity() {

    override fun initView() {
        super.initView()
        // Every touch on the root layout hides the soft keyboard; returning false leaves the touch
        // unconsumed so it still reaches the views that handle it.
        findViewById<LinearLayout>(R.id.layout_activity_comment).setOnTouchListener { _, event ->
            KeyboardUtils.hideKeyboard(this@CommentActivity)
            false
        }

        findViewById<QMUIRoundButton>(R.id.submit).setOnClickListener {
            doSubmit()
        }
        loadData()
    }

    override fun initBar() {
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    /**
     * Checks the trimmed reply in order: empty text, then any emoji, then a missing commentId.
     * Each failure shows a toast and sends nothing; otherwise the reply is posted and the activity
     * finishes on success.
     */
    fun doSubmit() {
        val comment = findViewById<EditText>(R.id.et_reply).text.toString().trim()
        if (comment.isEmpty()) {
            ToastUtil.showToast("请输入评价详情")
        } else if (EmojiParser.extractEmojis(comment).size > 0) {
            ToastUtil.showToast("评价内容不支持输入表情符号")
        } else {
            // commentId is only set by the detail response in loadData, so it is still null if
            // that request failed, returned no data or has not come back yet.
            if (commentId.isNullOrEmpty()) {
                ToastUtil.showToast("请求参数缺失，请重新进入页面")
            } else {
                //调用商家评价接口
                loadingDialog.show()
                val body = ReplyCommentBody().apply {
                    // The label is needed because inside apply the bare name commentId would mean
                    // the body's own property.
                    commentId = this@CommentActivity.commentId!!
                    commentReply = comment
                }
                val apiServices = ApiServices().merchantService
                apiServices.replyComment(body)
                        .compose(ResponseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseObserver<BaseBean<Any>>() {
                            override fun onNext(value: BaseBean<Any>) {
                                loadingDialog.hide()
                                ToastUtil.showToast("操作成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            // The dialog is hidden before BaseObserver's own error handling runs,
                            // and the activity stays open so the merchant can submit again.
                            override fun onError(e: Throwable) {
                                loadingDialog.hide()
                                super.onError(e)
                            }

                        })
            }

        }
    }

    override fun getBarTitle(): String {
        return "商家评价"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comment
    }


    /**
     * Id of the buyer's comment being answered, filled on the main thread from the detail response
     * and read by doSubmit.
     */
    var commentId: String? = null

    /**
     * Does nothing when the "goods" extra is absent, so the screen then stays unfilled and no
     * request is made.
     */
    @SuppressLint("SetTextI18n")
    fun loadData() {
        val goodsInfo = intent.getSerializableExtra("goods") as TorderGoods?
        if (goodsInfo != null) {
            // A commentProgress of "1" shows the reply input and submit button and hides the
            // seller reply block; any other value, null included, shows the existing reply
            // read-only.
            val isCommented = goodsInfo.commentProgress == "1"
            if (isCommented) {
                findViewById<LinearLayout>(R.id.layout_comment_seller).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_comment_input).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.submit).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.layout_comment_seller).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_comment_input).visibility = View.GONE
                findViewById<QMUIRoundButton>(R.id.submit).visibility = View.GONE
            }

            //填充订单条目数据
            Glide.with(this)
                    .load(getImageUrl1000(goodsInfo.picUrl)).apply(getLoadingRequestOptions())
                    .into(findViewById<ImageView>(R.id.pic))
            findViewById<TextView>(R.id.order_title).text = goodsInfo.goodsName
            var optionStr = ""
            val property = goodsInfo.goodsProperties
            val proProperty = goodsInfo.tgoodsProperty
            // A multi-property item shows "name1:value1", plus a second line for the second
            // property only when proId2 is not empty.
            if (proProperty != null) {
                //表示是多属性
                optionStr = "${proProperty.proName1}:${proProperty.proValue1}"
                if (proProperty.proId2.isNotEmpty()) {
                    optionStr = "$optionStr\n${proProperty.proName2}:${proProperty.proValue2}"
                }
            } else if (property != null && property.isNotEmpty()) {
                //表示是单属性
                val index = property.indexOf(";")
                // Splits at the first ";" into two lines, so "A;B" becomes "A" and "B" on separate
                // lines; with no ";" or one at index 0 the string is shown whole.
                if (index > 0) {
                    optionStr =
                            "${property.substring(0, index)}\n${property.substring(index + 1, property.length)}"
                } else {
                    optionStr = property
                }
            }
            findViewById<TextView>(R.id.option).text = optionStr
            // Price is prefixed with the yuan sign and quantity with "x", so an amount of 3 shows
            // as "x3".
            findViewById<TextView>(R.id.price).text = "¥${goodsInfo.price}"
            findViewById<TextView>(R.id.count).text = "x${goodsInfo.amount}"
            //填充店家头像信息
            Glide.with(this).load(getImageUrl200(AccountManager().userAvatar)).apply(getLoadingRequestOptions())
                    .into(findViewById<ImageView>(R.id.iv_seller_avatar_2))
            findViewById<TextView>(R.id.tv_seller_name_2).text = AccountManager().shopName
            //调用评价接口加载数据
            val orderGoodsId = goodsInfo.id
            loadingDialog.show()
            val apiServices = ApiServices().merchantService
            apiServices.getCommentDetail(orderGoodsId)
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<BaseBean<CommentResultBody>>() {
                        override fun onNext(value: BaseBean<CommentResultBody>) {
                            loadingDialog.hide()
                            // optionStr is captured from loadData, so both info lines show a
                            // timestamp, a space, then the same option text built above.
                            if (value.data != null) {
                                commentId = value.data?.comId
                                fillUI(value.data)
                                if (value.data != null) {
                                    findViewById<TextView>(R.id.tv_buyer_info).text = "${value.data?.comTime} $optionStr"
                                    findViewById<TextView>(R.id.tv_seller_info).text = "${value.data?.replyTime} $optionStr"
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                            loadingDialog.hide()
                            super.onError(e)
                        }

                    })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun fillUI(body: CommentResultBody?) {
        if (body != null) {
            Glide.with(this).load(getImageUrl200(body.headPic
                    ?: "")).apply(getLoadingRequestOptions())
                    .into(findViewById<ImageView>(R.id.iv_buyer_avatar))
            findViewById<TextView>(R.id.tv_buyer_name).text = body.comPerson ?: ""
            // stars
            findViewById<MaterialRatingBar>(R.id.stars).rating = body.comGrade / 2
            // Null name, content and reply fields are shown as empty text.
            findViewById<TextView>(R.id.tv_comment_content).text = body.comContent ?: ""

            //填充店家头像信息
            Glide.with(this).load(getImageUrl200(AccountManager().userAvatar)).apply(getLoadingRequestOptions())
                    .into(findViewById<ImageView>(R.id.iv_seller_avatar))
            findViewById<TextView>(R.id.tv_seller_name).text = AccountManager().shopName
            findViewById<TextView>(R.id.tv_reply_content).text = body.comReply ?: ""
        }
    }

    companion object {
        /**
         * Request code used by both start overloads; a posted reply returns RESULT_OK under this
         * code.
         */
        const val REQUEST_CODE = 57

        /**
         * Does nothing when activity is null; the goods item is read back with
         * getSerializableExtra under the same "goods" key.
         */
        fun start(activity: Activity?, goodsInfo: TorderGoods?) {
            activity?.apply {
                val intent = Intent(this, CommentActivity::class.java)
                intent.putExtra("goods", goodsInfo)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }

        /**
         * Starting through the fragment delivers the result to the fragment's onActivityResult
         * rather than to its host activity.
         */
        fun start(fragment: Fragment?, goodsInfo: TorderGoods?) {
            fragment?.apply {
                val intent = Intent(context, CommentActivity::class.java)
                intent.putExtra("goods", goodsInfo)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }
}
