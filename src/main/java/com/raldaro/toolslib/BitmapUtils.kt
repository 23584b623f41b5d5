/*
 * Image helpers that turn bitmaps into Base64 text and back, load downsampled bitmaps from file
 * paths, and scale and crop to a square. The decode helpers catch exceptions and return null
 * instead. loadScaledBitmap first decodes only the bounds, then has computeInitialSampleSize pick
 * a sample size from those bounds, then decodes again with that size.
 */
package com.raldaro.toolslib

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import java.io.ByteArrayOutputStream
import java.util.Base64

object BitmapUtils {

    /**
     * 把图片变成Base64
     */
    @SuppressLint("NewApi")
    fun bitmapToBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect. The bytes are then encoded with the
        // standard java.util.Base64 alphabet.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        return Base64.getEncoder().encodeToString(bytes)
    }

    /**
     * 从文件路径中加载一个Bitmap
     */
    fun loadBitmap(path: String): Bitmap? {
        try {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.RGB_565
            options.inPurgeable = true
            options.inInputShareable = true
            // Keeps every 8th pixel in each direction, so a 4000x3000 file decodes to about
            // 500x375. RGB_565 stores each pixel in 2 bytes.
            options.inSampleSize = 8
            return BitmapFactory.decodeFile(path, options)
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * 从文件路径中加载一个Bitmap，提高采样率降低内存占用
     */
    fun loadScaledBitmap(path: String): Bitmap? {
        // load bounds only
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options)

        // calculate scale ratio and set sample size
        val MAX_PIXELS = 16384
        // -1 switches off the minimum side length, so only the 16384-pixel cap applies. For
        // 4000x3000: 12,000,000 / 16384 ≈ 732.4, its square root ≈ 27.06, so the sample size is
        // 28.
        options.inSampleSize = computeInitialSampleSize(options, -1,
                MAX_PIXELS)

        // reload the image
        options.inJustDecodeBounds = false
        try {
            return BitmapFactory.decodeFile(path, options)
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * base64转换成BitMap
     */
    @SuppressLint("NewApi")
    fun base64ToBitmap(base64String: String): Bitmap? {
        try {
            val bytes = Base64.getDecoder().decode(base64String)
            // Malformed Base64 throws IllegalArgumentException, which is caught here. Bytes that
            // are not an image make decodeByteArray return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {

        }
        return null
    }

    private fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? {
        try {
            // Any exception, such as a missing item or denied access, is turned into null.
            return MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        } catch (e: Exception) {
            return null
        }

    }

    private fun computeInitialSampleSize(options: BitmapFactory.Options, minSideLength: Int, maxNumOfPixels: Int): Int {
        val w = options.outWidth.toDouble()
        val h = options.outHeight.toDouble()
        // The smallest sample size s for which w*h/s² stays within maxNumOfPixels.
        val lowerBound = if (maxNumOfPixels == -1) 1 else Math.ceil(Math.sqrt(w * h / maxNumOfPixels)).toInt()
        // The largest sample size that keeps both sides at least minSideLength. It is 128 when
        // there is no minimum.
        val upperBound = if (minSideLength == -1) 128 else Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength)).toInt()
        // If the two limits conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping
            // zone.
            return lowerBound
        }
        // With both limits off the result is 1. With only the pixel cap set, it is lowerBound.
        // Otherwise it is upperBound.
        return if (maxNumOfPixels == -1 && minSideLength == -1) {
            1
        } else if (minSideLength == -1) {
            lowerBound
        } else {
            upperBound
        }
    }

    /**
     * 缩放裁剪为正方形
     * @param src 原图
     * @param newSize 新尺寸
     * @return 新图
     */
    fun scaleAndCropSquare(src: Bitmap?, newSize: Int): Bitmap? {
        if (src == null || newSize <= 0) {
            return null
        }
        val srcWidth = src.width
        val srcHeight = src.height
        // Returns the same src instance, not a copy. The result is not square when only one side
        // is at most newSize.
        if (srcWidth <= newSize || srcHeight <= newSize) {
            return src
        }
        // scale the shorter side to newSize, keeping the aspect ratio
        val longSide = Math.max(srcWidth, srcHeight) * newSize / Math.min(srcWidth, srcHeight)
        val scaledWidth = if (srcWidth > srcHeight) longSide else newSize
        val scaledHeight = if (srcWidth > srcHeight) newSize else longSide
        val ret: Bitmap = try {
            Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true)
        } catch (e: Exception) {
            return null
        }

        // Centers the crop. For 133x100 this gives x = (133-100)/2 = 16 and y = 0.
        val x = (scaledWidth - newSize) / 2
        val y = (scaledHeight - newSize) / 2
        var ret1: Bitmap? = null
        try {
            ret1 = Bitmap.createBitmap(ret, x, y, newSize, newSize)
            // Frees the scaled bitmap once the crop has been taken from it. The caller's src is
            // never recycled here.
            ret.recycle()
        } catch (e: Exception) {
            return null
        }

        return ret1
    }
}
