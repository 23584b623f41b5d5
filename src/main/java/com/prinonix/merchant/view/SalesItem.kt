/*
 * Lays out a form row: a title, a value shown either in an editable field or in a read-only text,
 * an optional type label and an optional bottom line. XML attributes are read once in initView and
 * passed to setValues, which code can also call later to reconfigure the row. The getters and
 * setters act directly on the inflated child views, so the layout must be inflated first.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import com.prinonix.merchant.R
import com.prinonix.merchant.utils.LengthLimitInputFilter
import com.prinonix.merchant.utils.PriceInputFilter
import kotlinx.android.synthetic.main.layout_sales_item.view.*

class SalesItem: ConstraintLayout{


    constructor(context: Context) : super(context, null, 0)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int = 0) : super(context, attrs, defStyleAttr) {
        // Inflates the row layout and applies the XML attributes; the child views that every other
        // method uses exist only after this runs.
        initView(context, attrs)
    }


    private fun initView(context: Context, set: AttributeSet) {
        // Inflating with this as the root attaches the row's views to this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_sales_item, this)
        val typeArray = context.obtainStyledAttributes(set, R.styleable.SalesItem)
        val tipStr = typeArray.getString(R.styleable.SalesItem_si_tipStr)
        val hideStr = typeArray.getString(R.styleable.SalesItem_si_hideStr)
        val inputStr = typeArray.getString(R.styleable.SalesItem_si_inputStr)
        // Defaults: input type 1 selects plain text, and input action 5 matches no branch in
        // setValues, so the action falls back to Next. A max length of 0 means no length filter.
        val inputType = typeArray.getInteger(R.styleable.SalesItem_si_inputType, 1)
        val inputAction = typeArray.getInteger(R.styleable.SalesItem_si_inputAction, 5)
        val typeStr = typeArray.getString(R.styleable.SalesItem_si_typeStr)
        val canInput = typeArray.getBoolean(R.styleable.SalesItem_si_canInput, true)
        val showLine = typeArray.getBoolean(R.styleable.SalesItem_si_showLine, true)
        val inputMaxLength = typeArray.getInt(R.styleable.SalesItem_si_inputMaxLength, 0)

        setValues(tipStr, hideStr, inputStr, typeStr, inputType, inputAction, canInput, showLine, inputMaxLength)

        // The typed array must be recycled once all values are read.
        typeArray.recycle()
    }


    fun getEtStr(): String {
        // Returns an empty string for null or empty text, so callers never get null.
        return if (null == et.text || et.text.isEmpty()) {
            ""
        }else {
            et.text!!.toString()
        }
    }

    fun setEtHideStr(str: String) {
        et.hint = str
    }

    fun setEtStr(str: String) {
        et.text = Editable.Factory.getInstance().newEditable(str)
    }

    fun setTvStr(str: String) {
        tv.text = str
    }

    fun setValues(
        tipStr: String?, hideStr: String?, inputStr:String?,
        typeStr: String?, inputType: Int,
        inputAction: Int, canInput: Boolean, showLine: Boolean, inputMaxLength: Int
    ) {
        //title
        if (tipStr.isNullOrEmpty()) {
            tip.text = ""
        }else {
            tip.text = tipStr
        }

        //can input
        et.isEnabled = canInput
        // An enabled row shows the editable field and hides the text; a disabled row does the
        // reverse. INVISIBLE keeps the hidden view's space, so the row's height is the same either
        // way. Hint and text go only to the view that is shown.
        if (et.isEnabled) {
            et.visibility = View.VISIBLE
            tv.visibility = View.INVISIBLE

            //hint
            if (hideStr.isNullOrEmpty()) {
                et.hint = Editable.Factory.getInstance().newEditable("")
            }else {
                et.hint = Editable.Factory.getInstance().newEditable(hideStr)
            }

            //text
            if (inputStr.isNullOrEmpty()) {
                et.text = Editable.Factory.getInstance().newEditable("")
            }else {
                et.text = Editable.Factory.getInstance().newEditable(inputStr)
            }
        }else {
            et.visibility = View.INVISIBLE
            tv.visibility = View.VISIBLE

            //hint
            if (hideStr.isNullOrEmpty()) {
                tv.hint = Editable.Factory.getInstance().newEditable("")
            }else {
                tv.hint = Editable.Factory.getInstance().newEditable(hideStr)
            }

            //text
            if (inputStr.isNullOrEmpty()) {
                tv.text = Editable.Factory.getInstance().newEditable("")
            }else {
                tv.text = Editable.Factory.getInstance().newEditable(inputStr)
            }
        }

        //input type
        var mInputType = InputType.TYPE_CLASS_TEXT
        // Unknown codes keep plain text.
        when (inputType) {
            1-> {
                mInputType = InputType.TYPE_CLASS_TEXT
            }
            2-> {
                mInputType = InputType.TYPE_CLASS_NUMBER
            }
            3-> {
                mInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // Assigning filters replaces any filters set before, including filters from an
                // earlier call. Codes that set no filters leave the old ones in place.
                et.filters = arrayOf(PriceInputFilter())
            }
            4-> {
                mInputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
            }
        }
        //此处增加长度限制
        if (inputMaxLength != 0 && inputType != 3) {
            et.filters = arrayOf(LengthLimitInputFilter(inputMaxLength))
        }
        et.inputType = mInputType

        //action
        var mImeOptions = EditorInfo.IME_ACTION_NEXT
        // Codes other than 2 give Next.
        when (inputAction) {
            1-> {
                mImeOptions = EditorInfo.IME_ACTION_NEXT
            }
            2-> {
                mImeOptions = EditorInfo.IME_ACTION_DONE
            }
        }
        et.imeOptions = mImeOptions




        //type
        if (typeStr.isNullOrEmpty()) {
            // Without a type label, the view named big is shown in place of the label.
            big.visibility = View.VISIBLE
            type.visibility = View.GONE
        }else {
            big.visibility = View.GONE
            type.text = Editable.Factory.getInstance().newEditable(typeStr)
            type.visibility = View.VISIBLE
        }

        //bottom line
        if (showLine) {
            line.visibility = View.VISIBLE
        }else {
            line.visibility = View.GONE
        }



    }

}
