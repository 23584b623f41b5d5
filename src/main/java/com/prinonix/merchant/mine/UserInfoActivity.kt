/*
 * Shows the merchant's profile screen: the name, partner, type and shop fields come from
 * AccountManager, and the avatar is loaded with Glide. Every row's tap goes through onClick, which
 * opens the address list, a QR code dialog, the share sheet, the about screen or the avatar flow.
 * The avatar flow asks for storage and camera permission and opens the picker. onActivityResult
 * then hands the chosen path to doUploadAvatar, which compresses the image and uploads it as
 * multipart data. On success the new avatar is saved, an event is posted, the IM profile is
 * refreshed and the image here is reloaded.
 */
package com.prinonix.merchant.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.AppCompatImageView
import android.view.View

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.bumptech.glide.Glide
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.UMShareDetails
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.model.LoadUserAvatarEvent
import com.prinonix.merchant.utils.ClickGuard
import com.prinonix.merchant.utils.compressImage
import com.prinonix.merchant.utils.getAvatarRequestOptions
import com.prinonix.merchant.utils.getImageUrl200
import com.prinonix.merchant.utils.openImagePicker
import com.prinonix.merchant.utils.subscribeNewThread
import com.prinonix.merchant.utils.UmengShareUtils
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.zhihu.matisse.Matisse

import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

import java.io.File

import kotlinx.android.synthetic.main.activity_user_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class UserInfoActivity : BaseActivity() , View.OnClickListener {

    /**
     * Adds a text button on the right of the top bar. Tapping it opens a message dialog whose
     * single action closes it through DismissActionListener.
     */
    override fun initBar() {
        mTopBar = topbar

        // generateViewId gives the new button an id that does not clash with other views.
        val btnRight = mTopBar?.addRightTextButton("如何退店",  QMUIViewHelper.generateViewId())
        btnRight?.setTextColor(Color.parseColor("#99ffffff"))
        btnRight?.setTextSize(13f)
        btnRight?.setOnClickListener {
            QMUIDialog.MessageDialogBuilder(this@UserInfoActivity)
                    .setTitle("温馨提示")
                    .setMessage("请前往电脑端示例商城商家后台>资金管理>保证金>我要退店页面，进行操作：https://merchant.portal.example")
                    .addAction("知道了", DismissActionListener)
                    .create().show()
        }

    }

    /**
     * Each row's click is sent to this activity's onClick, which dispatches by view id. Null name
     * or partner fields are shown as an empty string.
     */
    override fun initView() {
        super.initView()
        layout_address.setOnClickListener(this)
        layout_qrcode.setOnClickListener(this)
        layout_avatar.setOnClickListener(this)
        layout_share_shop.setOnClickListener(this)
        layout_about.setOnClickListener(this)
        loadUserAvatar()

        user_name.text = AccountManager().userInfoJson.busiNameZ ?: ""
        user_partner.text = AccountManager().userInfoJson.busiPartner ?: ""
        user_type.text = AccountManager().userTypeStr
        shop_name.text = AccountManager().shopName
    }

    /**
     * getImageUrl200 turns the stored avatar value into the URL that Glide loads. This runs when
     * the screen starts and again after an upload succeeds, so the new picture appears.
     */
    private fun loadUserAvatar(){
        Glide.with(this)
                .load(getImageUrl200(AccountManager().userAvatar))
                .apply(getAvatarRequestOptions())
                .into(avatar)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun getBarTitle(): String {
        return "个人店铺信息"
    }

    override fun isDarkBar(): Boolean {
        return true
    }

    /**
     * Request code with the value 1. It is passed to openImagePicker and matched again in
     * onActivityResult.
     */
    val CODE_REQUEST_PERMISSION = 1

    /**
     * Passes 1 and the request code to the picker. doUploadAvatar reads only the first returned
     * path.
     */
    private fun openMatisse() {

        openImagePicker(this,1,CODE_REQUEST_PERMISSION)
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, are ignored. For the picker's
     * request code, the selected paths are read with Matisse and uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CODE_REQUEST_PERMISSION -> {
                    val obtainResult = Matisse.obtainPathResult(data)
                    doUploadAvatar(obtainResult)
                }
            }
        }
    }



    /**
     * A null view or an id not listed here does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_address -> {
                AddressListActivity.start(this as android.content.Context)
            }
            R.id.layout_qrcode -> {
                // An empty shop QR code means there is no shop home page, so a toast is shown
                // instead of the dialog.
                if(AccountManager().shopQrCode.isEmpty()){
                    ToastUtil.showToast("您还没有店铺主页，暂时还没有二维码")
                }else{
                    // "&a=1" is appended before encoding. The share link below gets the same
                    // suffix.
                    showQrCode(AccountManager().shopQrCode + "&a=1")
                }
            }
            R.id.layout_avatar -> {
                // Both permissions are requested together. The picker opens only if all are
                // granted; a denial is dropped without a message.
                RxPermissions(this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                        .subscribe { granted ->
                            if (granted) {
                                openMatisse()
                            }
                        }
            }
            R.id.layout_share_shop -> {
                // Inside run, shopQrCode, shopName and userInfoJson are read from the same
                // AccountManager instance.
                AccountManager().run {
                    if(shopQrCode.isEmpty()){
                        ToastUtil.showToast("您还没有店铺主页，暂时不能分享")
                    }else{
                        // The share card is built from the QR link with "&a=1", the shop name, a
                        // fixed recommendation text, the shop portrait (or an empty string when it
                        // is null) and a bundled drawable.
                        val details = UMShareDetails(
                                shopQrCode + "&a=1",
                                shopName,
                                "这家店铺很不错，真心推荐给你，赶快来看看吧",
                                userInfoJson.shopsPortrait ?: "",
                                R.drawable.head_touxiang_btn_normal
                        )
                        val helper = UmengShareUtils()
                        // The listener only reports the outcome with toasts. Errors are also
                        // logged together with the throwable.
                        helper.showShareDialog(this@UserInfoActivity, details, object : UMShareListener {
                            override fun onResult(p0: SHARE_MEDIA?) {
                                ToastUtil.showToast("分享成功！")
                            }

                            override fun onStart(p0: SHARE_MEDIA?) {

                            }

                            override fun onCancel(p0: SHARE_MEDIA?) {
                                ToastUtil.showToast("分享取消！")
                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                ToastUtil.showToast("分享错误！")
                                Logger.e("分享错误" + p1)
                            }
                        })
                    }

                }

            }
            R.id.layout_about -> {
                // AboutActivity starts only when ClickGuard.canClick returns true.
                if(ClickGuard.canClick()){
                    val intent = Intent(this, AboutActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    private fun doUploadAvatar(obtainResult: MutableList<String>?) {
        // A null or empty path list does nothing. Otherwise only the first path is compressed and
        // sent. The loading dialog is shown before compression and hidden in both onNext and
        // onError.
        if(obtainResult != null && !obtainResult.isEmpty()){

            loadingDialog.show()


            val file = compressImage(this@UserInfoActivity, File(obtainResult[0]))


            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // The file is sent as a multipart part named "files", using the compressed file's
            // name.
            val body = MultipartBody.Part.createFormData("files", file.name, requestFile)

            // ResponseTransformer is applied first. The request runs on the io scheduler, and the
            // callbacks run on the main thread so they can touch the views and the dialog.
            ApiServices().merchantService
                    .uploadTxPic(body)
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<BaseBean<String>>() {
                        override fun onNext(t: BaseBean<String>) {
                            // The avatar must be saved first, because forceRefreshIMUserAvatar and
                            // loadUserAvatar both read it back from AccountManager.
                            AccountManager().saveAvatar(t.data)
                            EventBus.getDefault().post(LoadUserAvatarEvent())
                            loadingDialog.hide()
                            forceRefreshIMUserAvatar()
                            loadUserAvatar()

                        }

                        override fun onError(e: Throwable) {
                            // The dialog is hidden before the base class handles the error, so it
                            // closes whatever that handling does.
                            loadingDialog.hide()
                            super.onError(e)
                        }
                    })
        }
    }

    /**
     * Inflates dialog_qr_code and encodes the text into a square bitmap. The bitmap is set on
     * iv_qr_code when the observer receives it, and tapping the image closes the dialog.
     */
    private fun showQrCode(qrCode:String) {
        val builder = QMUIDialog.CustomDialogBuilder(this)
        builder.setLayout(R.layout.dialog_qr_code)
        val dialog = builder.create()

        val code_img = dialog.findViewById<AppCompatImageView>(R.id.iv_qr_code)

        // dpToPx(200) converts 200dp to pixels, so the size of the code follows screen density.
        subscribeNewThread(
                QRCodeEncoder.syncEncodeQRCode(qrCode,QMUIDisplayHelper.dpToPx(200)),object : BaseObserver<Bitmap>() {
            override fun onNext(t: Bitmap) {

                code_img.setImageBitmap(t)

            }
        })

        code_img.setOnClickListener(DismissClickListener(dialog))
        dialog.show()
    }

    /**
     * Builds a RongIM UserInfo from the stored user id, shop name and avatar URI and sets it as
     * the current user, so IM views pick up the new avatar. It relies on saveAvatar having already
     * run.
     */
    private fun forceRefreshIMUserAvatar() {
        val accountManager = AccountManager()
        RongIM.getInstance().setCurrentUserInfo(UserInfo(
                accountManager.userId, accountManager.shopName,
                Uri.parse(accountManager.userAvatar)))
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
    }

}
