/*
 * Shows a three-column grid of picked pictures, capped at MAX_PICTURE_SIZE, and uploads each new
 * one as soon as it is picked. picList holds the pictures plus at most one trailing null, which is
 * the add tile; refresh restores that shape after every change. Tapping the add tile asks for
 * storage and camera permissions, then opens the picker. Its result is appended and uploaded by
 * doUpload. Each upload marks its PicBean as attempted, and when no picture is left unattempted
 * the fragment posts UploadFinishEvent and hides the loading dialog.
 */
package com.prinonix.merchant.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseFragment
import com.prinonix.merchant.model.PicBean
import com.prinonix.merchant.model.UploadFinishEvent
import com.prinonix.merchant.utils.compressImage
import com.prinonix.merchant.utils.getImageUrl200
import com.prinonix.merchant.utils.getIntegerPart
import com.prinonix.merchant.utils.openImagePicker
import com.prinonix.merchant.utils.uploadFile
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.FileUtils
import com.zhihu.matisse.Matisse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus

class UploadPictureFragment : BaseFragment() {

    /**
     * Used both as the picker's request code and as the code matched in onActivityResult.
     */
    val CODE_REQUEST_PERMISSION = 1
    /**
     * Counts the add tile's slot too: the tile appears only while there are fewer real pictures
     * than this.
     */
    var MAX_PICTURE_SIZE = 3
    var scale = true
    /**
     * Passed to compressImage for every upload.
     */
    var compress = false

    /**
     * A null element is the add tile, not a missing picture; every reader skips nulls with
     * filterNotNull.
     */
    var picList: MutableList<PicBean?>? = null
    val mPicAdapter: BaseQuickAdapter<PicBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<PicBean, BaseViewHolder>(
            R.layout.item_choose_pic,
            picList
        ) {
            override fun convert(holder: BaseViewHolder?, bean: PicBean?) {
                holder ?: return
                if (bean != null) {
                    holder.addOnClickListener(R.id.cancel)
                } else {
                    holder.addOnClickListener(R.id.paizhao)
                }
                // The cancel button is shown only on real pictures, so the add tile cannot be
                // removed.
                holder.setGone(R.id.cancel, bean != null)
                if (bean != null) {
                    // The spinner shows until an attempt finishes. The retry label shows once an
                    // attempt has finished and failed.
                    holder.setGone(R.id.uploading, !bean.isUploaded)
                    holder.setGone(R.id.retry, bean.isUploaded && !bean.uploadSucess)
                    holder.setBackgroundColor(R.id.layout_paizhao, if (bean.isUploaded) Color.parseColor("#00000000") else Color.parseColor("#ADB4BE"))

                    // A picture with a server url is drawn from its 200 thumbnail with both caches
                    // off. Otherwise it is drawn from its local uri, or from the camera drawable
                    // when it has no uri.
                    if (bean.url.isNotEmpty()) {
                        Glide.with(mContext).load(getImageUrl200(bean.url))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.getView<ImageView>(R.id.paizhao))
                    } else {
                        Glide.with(mContext).load(bean.uri ?: R.drawable.list_bt_paizhao)
                            .into(holder.getView<ImageView>(R.id.paizhao))
                    }
                } else {
                    Glide.with(mContext).load(R.drawable.list_bt_paizhao).into(holder.getView<ImageView>(R.id.paizhao))
                    holder.getView<QMUILoadingView>(R.id.uploading).visibility = View.GONE
                    holder.getView<TextView>(R.id.retry).visibility = View.GONE
                    holder.getView<View>(R.id.layout_paizhao).setBackgroundColor(Color.parseColor("#00000000"))
                }
            }
        }
    }

    private fun doUpload() {
        loadingDialog.show()
        // Only pictures that were never attempted and have no url are sent. So pictures from
        // setPicData that already carry a url, and failed attempts, are not re-sent.
        picList!!.filter { it != null && !it.isUploaded && it.url.isEmpty() }
            .forEach {
                upload(it)
            }
    }

    private fun upload(picBean: PicBean?) {
        if (picBean == null) return
        // The picked uri is resolved to a file and compressed before sending; compress chooses the
        // mode.
        val file = FileUtils.getFile(picBean.uri, context)
        val compressedFile = compressImage(context!!, file, compress)

        uploadFile(compressedFile)
            .compose(ResponseTransformer<BaseBean<JSONObject>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<JSONObject>>() {
                override fun onNext(bean: BaseBean<JSONObject>) {
                    picBean.isUploaded = true
                    picBean.uploadSucess = true

                    // The server's data object is keyed by the integer part of the compressed
                    // file's name; a missing key leaves url as "".
                    picBean.url = bean.data?.getString(getIntegerPart(compressedFile.name)) ?: ""
                    mPicAdapter.notifyDataSetChanged()

                    postFinishWhenAllUploaded()
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    picBean.isUploaded = true
                    picBean.uploadSucess = false
                    mPicAdapter.notifyDataSetChanged()
                    // As in onNext, the last upload to finish posts the event and hides the dialog.
                    postFinishWhenAllUploaded()
                }
            })
    }

    private fun postFinishWhenAllUploaded() {
        // Also true when there are no real pictures. Example: two uploads in flight; the first to
        // finish still sees the other unattempted and does nothing, and the second posts the
        // event.
        if (picList!!.filterNotNull().none { !it.isUploaded }) {
            EventBus.getDefault().post(UploadFinishEvent())
            loadingDialog.hide()
        }
    }

    @Synchronized
    private fun getNotNullSize(): Int {
        return picList!!.filterNotNull().size
    }

    private fun openMatisse() {
        val size = getNotNullSize()

        // Example: MAX_PICTURE_SIZE 3 with one picture gives size 1, so the picker allows at most
        // 2 more; with three pictures only the toast shows.
        if (size >= MAX_PICTURE_SIZE) {
            ToastUtil.showToast("最多只能上传${MAX_PICTURE_SIZE}张")
            return
        }
        val maxSelectable = MAX_PICTURE_SIZE - size
        openImagePicker(this@UploadPictureFragment, maxSelectable, CODE_REQUEST_PERMISSION)
    }

    protected override fun getLayoutId(): Int {
        return R.layout.fragment_upload_picture
    }

    /**
     * 添加一张照片后刷新
     */
    private fun refresh() {
        // Drops every null and every bean with neither url nor uri, then adds one null back only
        // if there is room. This keeps the add tile single and last.
        val list = picList!!.filterNotNull()
            .filter { (!it.url.isNullOrEmpty() || it.uri != null) }
        picList!!.clear()
        picList!!.addAll(list)

        if (picList!!.size < MAX_PICTURE_SIZE) {
            picList!!.add(null)
        }
        mPicAdapter.notifyDataSetChanged()
    }

    fun getPicData(): MutableList<PicBean>? {
        return picList!!.filterNotNull().toMutableList()
    }

    /**
     * Null or empty input is ignored and the current pictures stay.
     */
    fun setPicData(picList: List<PicBean>?) {
        if (picList == null || picList.isEmpty()) {
            return
        }
        // The existing list is cleared and reused rather than replaced, so the adapter, which was
        // built on this list, sees the new contents. The null added here is removed again by
        // refresh.
        this.picList = (this.picList ?: mutableListOf()).apply { clear(); add(null) }
        this.picList?.addAll(picList)
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // New pictures are appended after the add tile. refresh then moves the tile back to the
        // end before doUpload starts their uploads.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_REQUEST_PERMISSION) {
            Matisse.obtainPathResult(data)
                .map {
                    PicBean(Uri.fromFile(File(it)))
                }.let {
                    picList!!.addAll(it)
                }
            refresh()
            doUpload()
        }
    }

    protected override fun initView(view: View) {
        // With no data set beforehand the grid starts with just the add tile.
        if (picList.isNullOrEmpty()) {
            picList = mutableListOf(null)
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setAdapter(mPicAdapter)
        recyclerView.setLayoutManager(GridLayoutManager(activity, 3))
        recyclerView.getLayoutManager()!!.isAutoMeasureEnabled = true
        mPicAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.cancel -> {
                        // Positions index picList directly because the adapter shows that list.
                        // refresh brings the add tile back if the count drops below the cap.
                        picList?.removeAt(position)
                        refresh()
                    }
                    R.id.paizhao -> {
                        val rxPermissions = RxPermissions(activity as Activity)
                        rxPermissions
                            .request(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            ).subscribe(object : Consumer<Boolean> {
                                override fun accept(aBoolean: Boolean?) {
                                    // RxPermissions emits true only when both permissions are
                                    // granted; otherwise the tap does nothing.
                                    if (aBoolean!!) {
                                        openMatisse()
                                    }
                                }
                            })

                    }
                }
            }
        })
    }
}
