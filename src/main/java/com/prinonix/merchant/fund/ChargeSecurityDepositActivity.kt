/*
 * Shows the shop security deposit the merchant still owes and lets them pay it, or open
 * HelpPoorActivity through submit2, once the agreement box is ticked. initData fetches the account
 * detail, and its beDepositBond sets chargeMoney and needCharge. onCheckedChanged then enables
 * both buttons only when the box is ticked and needCharge is true. onClick checks chargeMoney
 * again before leaving the screen. The companion start sends users whose identity flag is not "1"
 * to phone verification instead.
 */
package com.prinonix.merchant.fund

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CompoundButton
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.QueryAccountDetail
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.verify.HelpPoorActivity
import com.prinonix.merchant.verify.VerifyPhoneForYunActivity
import com.prinonix.merchant.web.WebActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_charge_security_deposit.*

class ChargeSecurityDepositActivity : BaseActivity(), View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	override fun initView()
	{
		super.initView()
		val enterType = intent.getIntExtra("enter_type", 0)
		if (enterType == 1)
		{
			submit2.visibility = View.VISIBLE
		}
		else
		{
			submit2.visibility = View.VISIBLE
		}
		agree.setOnCheckedChangeListener(this)
		submit.setOnClickListener(this)
		submit2.setOnClickListener(this)
		deposit_agreement_tv.setOnClickListener(this)

		// Both buttons share the blue color state list, as submit's fill and as submit2's 1dp
		// outline. Until the checkbox changes, the enabled state only mirrors the checkbox and
		// submit2's text stays gray.
		val gray = ContextCompat.getColorStateList(this, R.color.colors_button_blue)
		(submit.background as QMUIRoundButtonDrawable).setBgData(gray)
		(submit2.background as QMUIRoundButtonDrawable).setStrokeData(QMUIDisplayHelper.dpToPx(1), gray)
		submit.isEnabled = agree.isChecked
		submit2.isEnabled = agree.isChecked
		submit2.setTextColor(Color.parseColor("#A0A0A0"))
	}

	// Set only from the fetched deposit. It is false until the response arrives, so ticking the
	// box earlier leaves both buttons disabled.
	var needCharge = false
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
	}

	override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
	{
		if (!isChecked)
		{
			submit.isEnabled = false
			submit2.isEnabled = false
		}
		else
		{
			// Example: a fetched bond of 500.0 makes needCharge true, so ticking enables both
			// buttons; a bond of 0.0 keeps them disabled.
			submit.isEnabled = needCharge
			submit2.isEnabled = needCharge
		}
		// takeIf on the activity yields it only while submit2 is enabled, so run picks blue;
		// otherwise the null falls through to gray.
		submit2.setTextColor( takeIf { submit2.isEnabled }?.run {
			Color.parseColor("#29A3FF")
		} ?: Color.parseColor("#A0A0A0"))
	}


	override fun onClick(v: View?)
	{
		when (v?.id)
		{
			R.id.submit ->
			{
				// Checked again because needCharge is true for any nonzero bond, so a negative
				// bond enables the button yet ends at the toast.
				if (chargeMoney > 0)
				{
					Logger.d("start pay activity")
					var intent = Intent(this@ChargeSecurityDepositActivity, PayActivity::class.java)
					// The owed amount is passed as a Double under "money".
					intent.putExtra("money", chargeMoney)
					startActivityForResult(intent, 100)
					finish()
				}
				else
				{
					showToast(this, "无需再充值保证金")
				}
			}
			R.id.submit2 ->
			{
				if (chargeMoney > 0)
				{
					startActivity(Intent(this, HelpPoorActivity::class.java))
				}
				else
				{
					showToast(this, "无需再申请扶贫")
				}
			}
			R.id.deposit_agreement_tv ->
			{
				WebActivity.start(this,
						AppConstant.UrlConstant.getDepositLicenseUrl(),
						"星河优选保证金协议", null)
			}
		}
	}

	override fun getBarTitle(): String
	{
		return "充值店铺保证金"
	}

	override fun initBar()
	{
		mTopBar = topbar
		val mTopBar = this.mTopBar
		var leftIb = mTopBar!!.addLeftBackImageButton()
		leftIb.setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(v: View?)
			{
				onBackPressed()
			}

		})
	}
	var chargeMoney = 0.0
	override fun initData()
	{
		super.initData()
		getAccountDetail()
	}

	fun getAccountDetail()
	{
		// The dialog is hidden in both onNext and onError, so it goes away whether the request
		// succeeds or fails. Results arrive on the main thread, where the views are updated.
		loadingDialog.show()
		ApiServices().merchantService
		.getAccountDetail()
		.compose(ResponseTransformer())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread()).subscribe(object:
		BaseObserver<BaseBean<QueryAccountDetail>>()
		{
			override fun onNext(bean: BaseBean<QueryAccountDetail>)
			{
				loadingDialog.hide()
				// Null data leaves money_tv as it was and keeps chargeMoney and needCharge at
				// their defaults. The text shown is the Double's toString, for example 500.0.
				if(bean.data != null)
				{
					money_tv.text = bean.data!!.beDepositBond.toString()
					if(bean.data!!.beDepositBond == 0.0)
					{
						chargeMoney = 0.0
						needCharge = false
					}
					else
					{
						chargeMoney = bean.data!!.beDepositBond
						needCharge = true
					}
				}
			}

			override fun onError(e: Throwable)
			{
				loadingDialog.hide()
				super.onError(e)
			}
		})
	}

	override fun hasBackButton(): Boolean
	{
		return false
	}

	override fun getLayoutId(): Int
	{
		return R.layout.activity_charge_security_deposit
	}

	override fun isDarkBar(): Boolean
	{
		return true
	}

	companion object
	{
		fun start(activity: Context?)
		{
			// Only the exact string "1" counts as verified; null, empty or any other value opens
			// VerifyPhoneForYunActivity. A null context starts nothing.
			val isIdentityAuth = AccountManager().userInfoJson.isIdentityAuth()
			if (isIdentityAuth.isNullOrEmpty() || isIdentityAuth != "1")
			{
				activity?.startActivity(Intent(activity, VerifyPhoneForYunActivity::class.java))
			}
			else
			{
				activity?.startActivity(Intent(activity, ChargeSecurityDepositActivity::class.java))
			}
		}
	}
}
