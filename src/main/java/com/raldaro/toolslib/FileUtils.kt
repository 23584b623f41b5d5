/*
 * Turns Uris and bitmaps into files, copying into the app cache directory where needed, and reads
 * asset text files.
 */
package com.raldaro.toolslib

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /**
     * file:// 直接取路径；content:// 等其它 Uri 把内容复制到缓存目录再返回该文件
     */
    fun getFile(uri: Uri?, context: Context?): File {
        // A null uri throws IllegalArgumentException; a null context fails only on the copy path
        // below.
        requireNotNull(uri)
        if (uri.scheme == null || uri.scheme == "file") return File(uri.path!!)
        // The millisecond timestamp separates copies made at different times, and only the text
        // after the last slash of the last segment names the file, so a content Uri ending in
        // /images/42 gives upload_<time>_42.
        val file = File(context!!.cacheDir, "upload_" + System.currentTimeMillis() + "_" + (uri.lastPathSegment ?: "file").substringAfterLast('/'))
        // use closes both streams even when the copy throws; an IOException reaches the caller,
        // unlike in saveBitmap.
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /**
     * 读 assets 下的文本文件（UTF-8）
     */
    fun readAssetFile(context: Context, fileName: String): String =
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }

    /**
     * 把 bitmap 以 JPEG 存到缓存目录；失败返回 null
     */
    fun saveBitmap(context: Context, bitmap: Bitmap?): File? {
        if (bitmap == null) return null
        return try {
            val file = File(context.cacheDir, "compress_" + System.currentTimeMillis() + ".jpg")
            // The stream is closed by use, and any failure while writing returns null instead of
            // throwing.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file
        } catch (e: Exception) {
            null
        }
    }
}
