/*
 * Shared singleton; each request that needs the system prompt adds its own headless
 * RequestFragment tagged "PermissionUtils", which asks in onCreate and removes itself after the
 * answer.
 */
package com.raldaro.toolslib

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * 运行时权限：全部已授予时直接 onGranted；否则经一个无界面的 Fragment 向系统申请，按结果回调。
 */
class PermissionUtils private constructor() {

    interface OnPermissionListener {
        fun onGranted()

        fun onDenied()
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, listener: OnPermissionListener) {
        // An empty array satisfies all(), so it reports onGranted at once without any prompt.
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            listener.onGranted()
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = permissions
        fragment.listener = listener
        // commitAllowingStateLoss lets the fragment be added even after the activity saved its
        // state, where commit would throw; the request starts when the transaction runs.
        activity.fragmentManager.beginTransaction().add(fragment, "PermissionUtils").commitAllowingStateLoss()
    }

    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var listener: OnPermissionListener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The request code is fixed at 1, and the result returns to this fragment rather than
            // to the activity.
            requestPermissions(permissions, 1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // A cancelled prompt arrives with empty grantResults and counts as denied, as does any
            // single refused permission.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                listener?.onGranted()
            } else {
                listener?.onDenied()
            }
            // The listener has already run; removing the fragment keeps it from lingering in the
            // activity.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {

        private val instance = PermissionUtils()

        @JvmStatic
        fun getInstance(): PermissionUtils = instance
    }
}
