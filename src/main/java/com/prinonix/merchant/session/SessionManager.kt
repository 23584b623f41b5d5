package com.prinonix.merchant.session

import android.app.Activity
import java.util.Stack

/**
 * The stack of open screens: BaseActivity pushes itself on create and pops itself on destroy, so
 * the top is the screen in front; logout and 401 handling close them all.
 */
class SessionManager private constructor() {

    /**
     * Screens are kept in the order they were opened, so the top is the newest.
     */
    private val activities = Stack<Activity>()

    @Synchronized
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @Synchronized
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    @Synchronized
    fun currentActivity(): Activity? = if (activities.isEmpty()) null else activities.peek()

    /**
     * Finishes every tracked screen, newest first, and empties the stack.
     */
    @Synchronized
    fun finishAllActivity() {
        // The stack is copied and cleared before finishing, so later removeActivity calls from
        // these screens find nothing left to remove.
        val all = activities.toList().asReversed()
        activities.clear()
        // Screens that are already finishing are skipped.
        all.filter { !it.isFinishing }.forEach { it.finish() }
    }

    /**
     * Ends the session's screens, as on logout.
     */
    fun clear() {
        finishAllActivity()
    }

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = instance
    }
}
