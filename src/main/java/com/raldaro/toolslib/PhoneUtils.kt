/*
 * Starts a call at once through ACTION_CALL; without CALL_PHONE granted, startActivity throws
 * SecurityException.
 */
package com.raldaro.toolslib

import android.app.Activity
import android.content.Intent
import android.net.Uri

object PhoneUtils {

    /**
     * 直接拨号（需已获得 CALL_PHONE 权限）
     */
    fun callPhone(activity: Activity, phoneNumber: String) {
        activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")))
    }
}
