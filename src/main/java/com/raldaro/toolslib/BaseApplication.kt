/*
 * Keeps a static reference to the running Application, set in onCreate; calling getInstance or
 * getContext before that throws, because the lateinit field is still unset.
 */
package com.raldaro.toolslib

import android.app.Application
import android.content.Context

/**
 * App 的 Application 继承它；启动时记下自己，供各处取全局的 Application / Context。
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {

        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
