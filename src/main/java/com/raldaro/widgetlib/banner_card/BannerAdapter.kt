/*
 * Position modulo the list size picks the image: with 3 images and LOOP_TIMES 20 there are 60
 * items, and item 31 shows the image at index 1.
 */
package com.raldaro.widgetlib.banner_card

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 轮播图：每页一张网络图片。条目数是图片数的 LOOP_TIMES 倍，位置对图片数取余，
 * BannerHelper 从中间开始，所以前后都能循环滑动。
 */
class BannerAdapter(private val context: Context, private val list: ArrayList<String>) : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = ImageView(context)
        imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An empty list gives zero items, so bind never runs with a size of 0 and the modulo never
        // divides by zero.
        Glide.with(context).load(list[position % list.size]).into(holder.imageView)
    }

    /**
     * Computed on each call from the held list, so after the list changes the adapter must be
     * notified for the count to follow.
     */
    override fun getItemCount(): Int = list.size * LOOP_TIMES

    companion object {
        const val LOOP_TIMES = 20
    }
}
