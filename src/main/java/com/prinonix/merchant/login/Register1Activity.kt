/*
 * Collects a merchant phone number, checks its format locally, asks the server to check it, and on
 * success opens the second registration screen with that number. The submit button leads to
 * doSubmit, which shows the loading dialog, sends the request on an IO thread and handles the
 * answer on the main thread, where both outcomes hide the dialog.
 */
package com.prinonix.merchant.login

import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.CheckPhone
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.RetrofitHelper
import com.prinonix.merchant.utils.isPhoneNumber
import com.prinonix.merchant.utils.ToastUtil
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register_1.*

class Register1Activity : BaseActivity() {
    override fun initView() {
        super.initView()
        submit.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                doSubmit()
            }

        })
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    override fun getBarTitle(): String {
        return "商户入驻"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register_1
    }

    private fun doSubmit() {
        // Null when sourceStr is null; otherwise surrounding spaces are removed before checking
        // and sending.
        var phone = et_phone.sourceStr?.trim()
        // A null phone passes this check and is sent as an empty string.
        if (phone != null && !isPhoneNumber(phone)) {
            ToastUtil.showToast("请输入正确的手机号码")
            return
        }
        loadingDialog.show()
        RetrofitHelper().merchantService
            .checkPhone(CheckPhone(phone ?: ""))
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io()) //子线程中执行
            .observeOn(AndroidSchedulers.mainThread()) //在UI线程中观察
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(bean: BaseBean<Any>) {
                    loadingDialog.hide()
                    // Reached only after the server accepts the number; the same trimmed value is
                    // passed on.
                    Register2Activity.startWithPhone(this@Register1Activity, phone ?: "")
                }

                override fun onError(e: Throwable) {
                    // Base handling runs first; the dialog is then hidden and the user stays on
                    // this screen.
                    super.onError(e)
                    loadingDialog.hide()
                }
            })
    }

}
