/*
 * Reads the app's own package info; a lookup failure or a null versionName gives an empty string.
 */
package com.raldaro.toolslib

import android.content.Context

object AppUtils {

    /**
     * 本应用的 versionName，取不到时返回 ""
     */
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
