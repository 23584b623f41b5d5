/*
 * Shows a bottom sheet of share targets, then shares a web link through Umeng's ShareAction.
 * showShareDialog maps the tapped item's tag to a SHARE_MEDIA and calls shareAction, which
 * requests the two storage permissions via RxPermissions. ShareConsumer receives the combined
 * grant result and, only when it is granted, builds a UMWeb from UMShareDetails with an optional
 * thumbnail, title and description. The caller's UMShareListener receives the platform's share
 * callbacks.
 */
package com.prinonix.merchant.utils

import android.Manifest
import android.app.Activity
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.UMShareDetails
import com.prinonix.merchant.view.ShareBottomSheetBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.functions.Consumer

class UmengShareUtils {

    /**
     * Carries everything the share needs, because the share runs later, when the permission result
     * arrives.
     */
    class ShareConsumer(private val details: UMShareDetails, private val activity: Activity?, private val media: SHARE_MEDIA, private val listener: UMShareListener) : Consumer<Boolean> {
        override fun accept(t: Boolean?) {
            // The result is true only if every requested permission was granted; a denial shares
            // nothing.
            if (t!!) {
                // Thumbnail source order: a non-empty imageUrl wins, otherwise a non-zero drawable
                // resource id, otherwise there is no thumbnail.
                val imageUMImage: UMImage? = if (!details.imageUrl.isNullOrEmpty()) {
                    UMImage(activity, details.imageUrl)
                        .apply {
                            compressStyle = UMImage.CompressStyle.SCALE
                        }
                } else if (details.drawableId != 0){
                    UMImage(activity, details.drawableId)
                        .apply {
                            compressStyle = UMImage.CompressStyle.SCALE
                        }
                } else {
                    null
                }
                val web = UMWeb(details.webUrl)
                web.setThumb(imageUMImage)
                // Title and description are set only when non-empty, so empty fields leave UMWeb's
                // own values untouched.
                if (!details.title.isNullOrEmpty()) {
                    web.setTitle(details.title)
                }
                if (!details.tipDetail.isNullOrEmpty()) {
                    web.description = details.tipDetail
                }

                ShareAction(activity)
                    .setPlatform(media)
                    .withMedia(web)
                    .setCallback(listener)
                    .share()
            }
        }
    }

    fun showShareDialog(activity: Activity?, details: UMShareDetails, listener: UMShareListener) {
        ShareBottomSheetBuilder(activity)
                .setButtonText("取消")
                .addItem(R.drawable.share_weixin, "微信", 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.drawable.share_pyquan, "朋友圈", 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .setOnSheetItemClickListener { dialog, itemView ->
                    dialog.dismiss()
                    val tag = itemView.tag
                    // Tags 0 and 1 are the only ones added above; 2 and 3 map to QQ and Sina if
                    // items with those tags are added.
                    when (tag) {
                        0 -> shareAction(activity, SHARE_MEDIA.WEIXIN, details, listener)
                        1 -> shareAction(activity, SHARE_MEDIA.WEIXIN_CIRCLE, details, listener)
                        2 -> shareAction(activity, SHARE_MEDIA.QQ, details, listener)
                        3 -> shareAction(activity, SHARE_MEDIA.SINA, details, listener)
                        else -> {
                        }
                    }
                }
                .build()
                .show()

    }

    /**
     * activity must be non-null here, or the !! throws before any permission prompt appears.
     */
    fun shareAction(activity: Activity?, media: SHARE_MEDIA, details: UMShareDetails, listener: UMShareListener) {
        //权限申请
        RxPermissions(activity!!)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(ShareConsumer(details, activity, media, listener))
    }
}
