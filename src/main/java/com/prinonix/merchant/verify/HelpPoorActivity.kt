/*
 * Lets a shop owner upload one to five pictures for a poverty-relief application and submit them.
 * An embedded upload fragment collects the pictures. doSubmit checks that there is at least one
 * and shows the loading dialog, and submit posts the picture URLs with the shop id. On success
 * refreshUserInfo reloads the saved user centre and opens the main screen. The dialog shown in
 * doSubmit is hidden on every way the request chain can end.
 */
package com.prinonix.merchant.verify

import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.HelpPoorBody
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.common.UploadPictureFragment
import com.prinonix.merchant.index.MainActivity
import com.prinonix.merchant.model.PicBean
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_help_poor.*

class HelpPoorActivity : BaseActivity() {
    // Assigned in initView, so doSubmit depends on initView having run first.
    lateinit var fragment: UploadPictureFragment
    override fun initView() {
        super.initView()
        fragment = UploadPictureFragment()
        // The cap of five matches the five picture fields that submit fills.
        fragment.MAX_PICTURE_SIZE = 5
        // commitAllowingStateLoss commits even after the activity state has been saved, at the
        // cost of the fragment possibly not being restored.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
            .commitAllowingStateLoss()
        submit.setOnClickListener { doSubmit() }
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    fun doSubmit() {
        val list = fragment.getPicData()
        // Both a null and an empty list stop here, so submit can always read list[0].
        if (list == null || list.isEmpty()) {
            ToastUtil.showToast("请提交至少一张图片")
            return
        }
        // The dialog is hidden in submit's onError, or by refreshUserInfo's callbacks after a
        // success.
        loadingDialog.show()
        submit(list)
    }

    fun submit(list: List<PicBean>) {
        val body = HelpPoorBody()
        body.shopsId = AccountManager().userId
        // Fields past the list size stay unset; with three pictures, Pic1 to Pic3 are filled and
        // Pic4 and Pic5 are left untouched.
        body.helppoorPic1 = list[0].url
        if (list.size > 1) body.helppoorPic2 = list[1].url
        if (list.size > 2) body.helppoorPic3 = list[2].url
        if (list.size > 3) body.helppoorPic4 = list[3].url
        if (list.size > 4) body.helppoorPic5 = list[4].url
        // Work runs on the io scheduler, and results come back on the main thread so the callbacks
        // can touch the dialog and views.
        ApiServices().merchantService.applyHelpPoor(body).compose(ResponseTransformer<BaseBean<Any>>())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(bean: BaseBean<Any>) {
                    ToastUtil.showToast("提交成功")
                    // The dialog stays up until the user-centre request ends.
                    refreshUserInfo()
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
    }

    // The saved user centre is refreshed first, so the home notice shows the waiver under review;
    // if that fails the home screen opens with the old one.
    private fun refreshUserInfo() {
        AccountManager().requestUserCenter(object : BaseObserver<BaseBean<UserCenter>>() {
            override fun onNext(bean: BaseBean<UserCenter>) {
                AccountManager().saveUserInfo(bean.data)
                loadingDialog.hide()
                MainActivity.start(this@HelpPoorActivity)
            }

            override fun onError(e: Throwable) {
                loadingDialog.hide()
                MainActivity.start(this@HelpPoorActivity)
            }
        })
    }

    override fun getBarTitle(): String {
        return "提交扶贫材料"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help_poor
    }
}
