/*
 * Shows the merchant's bank cards in a list and lets the user act on them. getBankCardData loads
 * the cards from the server, and wrapperBankList adds an icon and colour to each card before the
 * adapter draws it. What a tap on a card does depends on requestCode, which initData reads from
 * the launching intent before the first load: with 0 the tap offers to make the card the default,
 * and with 100 or 101 it returns the card to the caller. The side button on each row asks to
 * unbind the card. Unbinding, setting a default and returning from the add-card screen all end by
 * calling getBankCardData again.
 */
package com.prinonix.merchant.bankcard

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.BankCard
import com.prinonix.merchant.api.body.BankInfo
import com.prinonix.merchant.api.body.ShopsBank
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.fund.PayActivity
import com.prinonix.merchant.fund.TixianActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.BankUtils
import com.prinonix.merchant.utils.createRoundDrawable
import com.prinonix.merchant.utils.showToast
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BankCardActivity : BaseActivity() {
    override fun getBarTitle(): String = "我的银行卡"

    /**
     * Picks the behaviour of a card tap in initView's click listener; stays 0 unless the launching
     * intent carries a "requestCode" extra.
     */
    var requestCode = 0
    /**
     * Created in initBar and null until then, hence the safe calls; getBankCardData shows or hides
     * it after every load.
     */
    var rightView: ImageButton? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_card
    }

    /**
     * Built lazily on first access in initView; convert reads drawableId and bankColor, which
     * wrapperBankList must have filled in beforehand.
     */
    val mAdapter: BaseQuickAdapter<BankCard, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<BankCard, BaseViewHolder>(R.layout.item_bank_card) {
            override fun convert(helper: BaseViewHolder?, item: BankCard?) {
                helper?.run {
                    CircleCrop().run {
                        val option = RequestOptions.bitmapTransform(this)
                        // drawableId is the resource id found by wrapperBankList, drawn with a
                        // circular crop.
                        Glide.with(mContext).load(item?.drawableId).apply(option).into(
                            getView<ImageView>(R.id.icon)
                        )
                    }
                    // Cards with bankType 1 get an extra suffix marking a corporate account; any
                    // other value, or a null item, gets none.
                    setText(R.id.bankName, "${item?.bankName}储蓄卡" + if (item?.bankType == 1) "（对公账户）" else "")
                    // Type 1 cards always use red. Other cards use bankColor, or white when it is
                    // null or empty. Color.parseColor accepts both the six-digit form and the
                    // eight-digit fallback "#ff5b8ef4" set by wrapperBankList.
                    val color = if (item?.bankType == 1) "#EC7171" else {
                        if (item?.bankColor.isNullOrEmpty()) "#ffffff" else item?.bankColor
                    }
                    val topRadius = floatArrayOf(
                        20f,
                        20f,
                        20f,
                        20f,
                        20f,
                        20f,
                        20f,
                        20f
                    )
                    // Unlike topRadius, only positions 2 to 5 are 20 here, so the side button gets
                    // a different outline from the card background.
                    val bottomRadius = floatArrayOf(0f, 0f, 20f, 20f, 20f, 20f, 0f, 0f)
                    getView<View>(R.id.layout_bg).background =
                        createRoundDrawable(
                            topRadius,
                            Color.parseColor(color)
                        )
                    getView<View>(R.id.right).background = createRoundDrawable(
                        bottomRadius,
                        Color.parseColor("#EBEBEB")
                    )
                    // The !! throws if BankUtils.getOrCreate returns null; the same holds at every
                    // other getOrCreate call in this class.
                    setText(
                        R.id.bank_card_code,
                        BankUtils.getOrCreate(this@BankCardActivity)!!.getMaskedCardIdStar(item?.bankCard)
                    )
                    // In this adapter library, setGone shows the view when the flag is true, so
                    // the "using" marker appears only on the card whose beingUsed is "1".
                    setGone(R.id.using, item?.beingUsed == "1")
                    // Without this registration, taps on R.id.right would never reach
                    // onItemChildClickListener in initView.
                    addOnClickListener(R.id.right)
                }
            }
        }
    }

    /**
     * Changes each card in place and returns nothing, so it must run on the list before that same
     * list is passed to setNewData. A card whose bank is found with icon code X gets "bank_X"; an
     * unknown bank gets "bank_001".
     */
    fun wrapperBankList(bankList: List<BankCard>) {
        for (bankCard in bankList) {
            val bankInfo: BankInfo? =
                BankUtils.getOrCreate(this)!!.getOneBankInfoForBankName(bankCard.bankName)

            var iconCode: String = if (bankInfo != null) "bank_" + bankInfo.bankIconCode
            else "bank_001"

            // Applied after the lookup, so type 1 cards always get "bank_001" whatever their bank.
            // Their colour is still taken from bankInfo, but convert ignores it for type 1.
            if (bankCard.bankType == 1) iconCode = "bank_001"

            // A bank missing from BankUtils gets this fixed colour, so convert's white fallback
            // only applies when bankMainColor itself is empty.
            bankCard.bankColor = bankInfo?.bankMainColor ?: "#ff5b8ef4"

            bankCard.drawableId = BankUtils.getOrCreate(this)!!
                .getResourceImgId(iconCode)
        }
    }

    /**
     * Holds no state, so one object serves every dialog that uses it; the same goes for the other
     * dismiss-only actions below.
     */
    private object NotCertifiedDismissAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object BankCardDismissAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }


    /**
     * Sends the card number to the server. On code 200 it shows a toast and reloads the list, so
     * the unbound card disappears; on any other code it shows the server message if there is one.
     */
    fun unBindBackCard(data: String) {
        loadingDialog.show()
        // Unlike getBankCardData, this chain has no ResponseTransformer, so onNext receives the
        // raw response and checks its code itself.
        ApiServices().merchantService.unBindBackCard(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(value: BaseBean<Any>) {
                    loadingDialog.hide()
                    if (200 == value.code) {
                        showToast(this@BankCardActivity, "解绑银行卡成功")
                        getBankCardData()
                    } else {
                        if (!value.msg.isNullOrEmpty()) showToast(this@BankCardActivity, value.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.dismiss()
                    // The loading dialog is closed first, then the error goes on to BaseObserver's
                    // own handling.
                    super.onError(e)
                }
            })
    }

    /**
     * Cancel action of the unbind confirmation dialog.
     */
    private object CancelUnbindAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    override fun initView() {
        super.initView()

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this@BankCardActivity)
        rv.adapter = mAdapter

        // setEmptyView with a layout id, used in getBankCardData, inflates against the bound
        // RecyclerView, so this binding must happen before the first empty result.
        mAdapter.bindToRecyclerView(rv)

        // requestCode 0: pick the default card; 100: return a card for withdrawal; 101: return a card for payment
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                if (requestCode == 0) {
                    val bean = mAdapter.data[position]
                    // Tapping the card that is already the default does nothing; any other card
                    // opens the confirmation in showTip.
                    if (bean.beingUsed != "1") {
                        showTip(bean)
                    }

                } else if (requestCode == 100) {
                    val intent = Intent(this@BankCardActivity, TixianActivity::class.java)
                    intent.putExtra("data", mAdapter.data[position])
                    // Only the "data" extra and result code 200 matter to the caller; the Intent's
                    // target class plays no part in delivering a result.
                    setResult(200, intent)
                    finish()
                } else if (requestCode == 101) {
                    // Type 1 cards cannot be chosen here: the tap is ignored and the screen stays
                    // open.
                    if (mAdapter.data[position].bankType != 1) {
                        val intent = Intent(this@BankCardActivity, PayActivity::class.java)
                        intent.putExtra("data", mAdapter.data[position])
                        setResult(200, intent)
                        finish()
                    }
                }
            }

        mAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.right -> {
                        val bean = mAdapter.data[position]
                        // Type 1 cards only get a notice that they cannot be unbound, and no
                        // request is sent.
                        if (bean.bankType == 1) {
                            QMUIDialog.MessageDialogBuilder(this@BankCardActivity)
                                .setTitle("温馨提示")
                                .setMessage("对公账户银行卡不能解绑")
                                .addAction(
                                    "确定",
                                    BankCardDismissAction
                                )
                                .create().show()
                        } else {
                            QMUIDialog.MessageDialogBuilder(this@BankCardActivity)
                                .setTitle("温馨提示")
                                .setMessage("确定解绑银行卡吗？")
                                .addAction(
                                    "取消",
                                    CancelUnbindAction
                                )
                                .addAction(
                                    "确定",
                                    object : QMUIDialogAction.ActionListener {
                                        override fun onClick(dialog: QMUIDialog, index: Int) {
                                            dialog.dismiss()
                                            // bean is the card captured when the side button was
                                            // tapped, so the request uses that card's number even
                                            // after the dialog closes.
                                            unBindBackCard(bean.bankCard)
                                        }
                                    })
                                .create().show()
                        }
                    }
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 is the one initBar uses to start AddBankCardActivity. The list reloads whatever
        // resultCode comes back, including a cancel. The parameter here hides the requestCode
        // field.
        if (requestCode == 100) {
            getBankCardData()
        }
    }

    override fun onResume() {
        // No reload happens here; the list refreshes only through initData, onActivityResult and
        // the success handlers.
        super.onResume()
    }

    override fun initBar() {
        // mTopBar comes from BaseActivity; this screen uses the white top bar from its own layout.
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)

        mTopBar?.apply {
            rightView = addRightImageButton(
                R.drawable.add_black,
                QMUIViewHelper.generateViewId()
            )
            rightView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Only userStatus "03" may add a card; any other status gets a notice that the
                    // shop is not yet certified.
                    if (AccountManager().userStatus == "03") {
                        this@BankCardActivity.startActivityForResult(
                            Intent(
                                this@BankCardActivity,
                                AddBankCardActivity::class.java
                            ), 100
                        )
                    } else {
                        QMUIDialog.MessageDialogBuilder(this@BankCardActivity)
                            .setTitle("温馨提示")
                            .setMessage("您的店铺尚未认证成功，暂不能绑卡")
                            .addAction(
                                "确认",
                                NotCertifiedDismissAction
                            )
                            .create().show()
                    }
                }
            })
        }
    }

    override fun initData() {
        super.initData()

        // A missing extra leaves requestCode at 0. It must be set before the load so the first tap
        // already behaves correctly.
        if (intent != null && intent.hasExtra("requestCode")) {
            requestCode = intent.getIntExtra("requestCode", 0)
        }
        getBankCardData()
    }

    /**
     * Loads the cards, decorates them, gives them to the adapter and sets the add button's
     * visibility. A non-200 code leaves the current list as it is and only shows the message.
     */
    fun getBankCardData() {
        loadingDialog.show()
        ApiServices().merchantService.queryShopsBanks()
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseListBean<BankCard>>() {
                override fun onNext(value: BaseListBean<BankCard>) {
                    loadingDialog.dismiss()
                    if (200 == value.code) {
                        if (!value.data.isNullOrEmpty()) {
                            // wrapperBankList changes the same card objects that setNewData then
                            // shows.
                            wrapperBankList(value.data!!)
                            mAdapter.setNewData(value.data)
                            // Merchants of user type "3" may hold at most two cards, so the add
                            // button is hidden while the list holds two and shown again below that.
                            rightView?.visibility = if ("3" == AccountManager().userType && value.data!!.size >= 2) View.GONE else View.VISIBLE
                        } else {
                            // For a null or empty list the adapter is cleared and the no-data
                            // layout is shown. The add button is always shown here, since zero
                            // cards is below any cap.
                            mAdapter.setNewData(null)
                            mAdapter.setEmptyView(R.layout.layout_nodata4)
                            rightView?.visibility = View.VISIBLE
                        }

                    } else {
                        if (!value.msg.isNullOrEmpty()) showToast(this@BankCardActivity,
                            value.msg
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
    }

    /**
     * Asks for confirmation with the card's last four digits, then rebuilds the card as a
     * ShopsBank and sends it through addBankCardSure. A null or empty branch name or union bank
     * code becomes an empty string.
     */
    fun showTip(b: BankCard) {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("温馨提示")
            .setMessage(
                "是否要将尾号为${BankUtils.getOrCreate(this)!!.getMskedCardIdLast4(
                    b.bankCard
                )}的${b.bankName}储蓄卡更换为默认使用银行卡"
            )
            .addAction(
                "取消",
                CancelSetDefaultAction
            )
            .addAction(
                "确认",
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        val bank = ShopsBank(
                            AccountManager().userId,
                            b.bankCard,
                            b.bankCode,
                            b.bankName,
                            "1",
                            b.certiCode,
                            "",
                            "",
                            "",
                            "",
                            if (b.bankBranchName.isNullOrEmpty()) "" else b.bankBranchName,
                            if (b.unionBank.isNullOrEmpty()) "" else b.unionBank,
                            b.bankType,
                            b.id
                        )
                        // The request starts, with its loading dialog, before this confirmation
                        // dialog is dismissed.
                        addBankCardSure(bank)
                        dialog.dismiss()
                    }
                })
            .create().show()
    }

    /**
     * Cancel action of the set-default dialog in showTip; it only closes the dialog.
     */
    private object CancelSetDefaultAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    /**
     * On code 200 it shows a toast and reloads the list, so the "using" marker in convert moves to
     * whichever card the server now reports with beingUsed "1".
     */
    fun addBankCardSure(data: ShopsBank) {
        loadingDialog.show()
        ApiServices().merchantService.addShopsBank(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(value: BaseBean<Any>) {
                    loadingDialog.hide()
                    if (200 == value.code) {
                        showToast(this@BankCardActivity, "更换默认使用银行卡成功")
                        getBankCardData()
                    } else {
                        if (!value.msg.isNullOrEmpty()) showToast(this@BankCardActivity, value.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.dismiss()
                    super.onError(e)
                }
            })
    }
}
