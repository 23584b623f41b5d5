package com.prinonix.merchant.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.d_2
import com.bumptech.glide.j
import com.bumptech.glide.t.h_2
import com.zhihu.matisse.e.a_2

/**
 * Implements the Matisse image-engine interface a_2, so the picker loads thumbnails and previews
 * through Glide instead of its own loader.
 */
class GlideImageEngine : a_2 {

    /**
     * Square resize of resize x resize with the placeholder shown until the load finishes; the
     * body matches b below.
     */
    override fun a(context: Context, resize: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        d_2.f(context)
                .b()
                .a(uri)
                .a(h_2()
                        .a(resize, resize)
                        .c(placeholder)
                        .b())
                .a(imageView)
    }

    override fun b(context: Context, resize: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        d_2.f(context)
                .b()
                .a(uri)
                .a(h_2()
                        .a(resize, resize)
                        .c(placeholder)
                        .b())
                .a(imageView)
    }

    /**
     * Returning true tells the picker this engine can play animated images.
     */
    override fun a(): Boolean = true

    /**
     * Takes the e() request branch rather than a plain load, with a separate width and height and
     * HIGH priority.
     */
    override fun b(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        d_2.f(context)
                .e()
                .a(uri)
                .a(h_2()
                        .a(resizeX, resizeY)
                        .a(j.HIGH)
                        .h())
                .a(imageView)
    }

    override fun a(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        d_2.f(context)
                .a(uri)
                .a(h_2()
                        .a(resizeX, resizeY)
                        .a(j.HIGH)
                        .h())
                .a(imageView)
    }
}
