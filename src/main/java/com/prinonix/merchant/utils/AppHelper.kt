package com.prinonix.merchant.utils

import android.content.Context
import java.security.MessageDigest

/**
 * Small app-level helpers: resource lookup by name, the app icon, password hashing and display
 * length of text.
 */
object AppHelper {

    /**
     * Id of the view id resource with this name, 0 when there is none.
     */
    @JvmStatic
    fun getIdByName(context: Context, name: String): Int =
            context.resources.getIdentifier(name, "id", context.packageName)

    /**
     * When the app declares no icon, the id is 0, and the platform default app icon is returned
     * instead.
     */
    @JvmStatic
    fun getIcon(context: Context): Int =
            context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon

    /**
     * Passwords go to the server as the lowercase hex MD5 of their UTF-8 bytes.
     */
    @JvmStatic
    fun encrypt(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
                    .joinToString("") { String.format("%02x", it) }

    /**
     * ASCII characters count 1 and all others 2, e.g. "ab中" is 4.
     */
    @JvmStatic
    fun getTextLength(text: String?): Int = text?.fold(0) { n, c -> n + if (c.code < 128) 1 else 2 } ?: 0
}
