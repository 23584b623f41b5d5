package com.prinonix.merchant.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One tab per category level (1 = 一级类目 ...). Tapping an earlier tab drops the tabs after it,
 * makes it active again and tells the listener which level is now active.
 */
class SelectGoodTypeTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    interface OnRemoveLevelListener {
        fun onRemoveLevel(level: Int)
    }

    private val tabs = ArrayList<TextView>()
    private var listener: OnRemoveLevelListener? = null

    var currentActiveLevel = 0
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setOnRemoveLevelListener(listener: OnRemoveLevelListener) {
        this.listener = listener
    }

    /**
     * Adds the tab for level, replacing that level and any deeper one already shown.
     */
    fun addLevel(level: Int, name: String) {
        // Levels count from 1 and tab index is level - 1, so adding level 2 while three tabs show
        // keeps one tab and appends the new one second.
        removeFrom(level)
        val tab = TextView(context).apply {
            text = name
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(24, 24, 24, 24)
            setOnClickListener {
                // Only a tab with deeper tabs after it reacts; tapping the last tab does nothing.
                if (level < tabs.size) {
                    removeFrom(level + 1)
                    selectLevel(level)
                    listener?.onRemoveLevel(level)
                }
            }
        }
        tabs.add(tab)
        addView(tab)
    }

    fun selectLevel(level: Int) {
        currentActiveLevel = level
        // Only the tab at index level - 1 is highlighted; level 0 highlights none.
        tabs.forEachIndexed { index, tab ->
            tab.setTextColor(if (index + 1 == level) Color.parseColor("#29A3FF") else Color.parseColor("#222222"))
        }
    }

    fun updateLevelName(level: Int, name: String) {
        tabs.getOrNull(level - 1)?.text = name
    }

    private fun removeFrom(level: Int) {
        // Keeps the first level - 1 tabs, removing from the end; the isNotEmpty check ends the
        // loop when level is 0 or less.
        while (tabs.size >= level && tabs.isNotEmpty()) {
            removeView(tabs.removeAt(tabs.size - 1))
        }
    }
}
