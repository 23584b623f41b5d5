/*
 * Thin wrapper over one private SharedPreferences file opened through BaseApplication's context,
 * so it can only be created after the application's onCreate has run.
 */
package com.raldaro.toolslib

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 的一个文件（USER_INFO、LOGIN_INFO、CONFIG_INFO ...）。
 */
class PrefsUtil private constructor(name: String) {

    private val prefs: SharedPreferences = BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background, and later reads through the same file name see the
     * new value at once.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getString(key: String, defValue: String = ""): String = prefs.getString(key, defValue) ?: defValue

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = prefs.getBoolean(key, defValue)

    fun remove(key: String) = prefs.edit().remove(key).apply()

    companion object {

        @JvmStatic
        fun getInstance(name: String): PrefsUtil = PrefsUtil(name)
    }
}
