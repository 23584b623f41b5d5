/*
 * Shows images passed in through an Intent as a full-screen, swipeable gallery that opens at a
 * chosen index and shows a "current/total" counter. launch packs the index and list into extras,
 * and initData reads them back into the activity's fields. initView attaches a pager adapter that
 * inflates one zoomable view per image and reports the displayed page through a listener that
 * rewrites the counter. The adapter reads the activity's images list directly, so that list must
 * be set before the pager asks for its count.
 */
package com.prinonix.merchant.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.ImagePreviewBean
import com.prinonix.merchant.view.ZoomViewPager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import kotlinx.android.synthetic.main.activity_image_preview.*

import uk.co.senab.photoview.PhotoView

/**
 * @description ：图片预览
 */
class ImagePreviewActivity : BaseActivity() {

    /**
     * Zero-based index of the page to open first, read from the "position" extra.
     */
    var position = 0
    var size = 1

    var images: MutableList<ImagePreviewBean>? = null

    companion object {

        fun launch(
            context: Context?,
            position: Int = 0,
            images: MutableList<ImagePreviewBean>?
        ) {
            if (context == null) return
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra("position", position)
            // The list goes in as an ArrayList because putParcelableArrayListExtra accepts only
            // that type.
            intent.putParcelableArrayListExtra("images", images as ArrayList<ImagePreviewBean>)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_image_preview

    override fun isDarkBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(
            this,
            Color.BLACK
        )
    }

    override fun initBar() {
        mTopBar = topbar
    }

    override fun initData() {
        super.initData()

        position = this.intent.getIntExtra("position", 0)
        images =
            this.intent.getParcelableArrayListExtra<ImagePreviewBean>("images")
        if (images.isNullOrEmpty()) {

            finish()
        }

        size = images!!.size

        // The counter is one-based, so position 0 with five images shows "1/5".
        tv_position.text = "${(position + 1)}/${images!!.size}"
    }

    override fun initView() {
        super.initView()

        val photoViewAdapter = PhotoViewAdapter(this@ImagePreviewActivity)

        photoViewAdapter.listener = object : OnItemChangeListener {

            override fun onPositionChanged(position: Int) {

                tv_position.text = "${position + 1}/${images!!.size}"
            }
        }
        id_viewpager.adapter = photoViewAdapter

        // Set after the adapter is attached, so the pager has pages to jump to.
        id_viewpager.currentItem = position
    }

    /**
     * photoView-adapter
     * */
    inner class PhotoViewAdapter(val context: Context) : PagerAdapter() {

        var listener: OnItemChangeListener? = null

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page key is the inflated view itself, because instantiateItem returns that
            // view.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return images!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View.inflate(context, R.layout.layout_photo_view, null)

            val photoView = view.findViewById<PhotoView>(R.id.photo_view)
            val item = images!![position]
            // A non-null url wins over uri; when both are null the PhotoView is left without an
            // image.
            if (item.url != null) {
                Glide.with(context).load(item.url).into(photoView)
            } else if (item.uri != null) {
                Glide.with(context).load(item.uri).into(photoView)
            }
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.layoutParams = params

            // Pages are inserted at index 0, which only changes child order, since the pager
            // positions them itself.
            container.addView(view, 0)
            return view
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // The pager can call this repeatedly for the same page while laying out or scrolling,
            // so the listener may get the same position more than once and rewrites identical
            // text.
            listener?.onPositionChanged(position)
        }
    }

    interface OnItemChangeListener {

        fun onPositionChanged(position: Int)
    }
}
