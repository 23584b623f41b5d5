/*
 * Numeric password field that hides its own typed text and instead draws a row of bordered cells,
 * with one filled dot for each entered digit. Input arrives in onTextChanged, which caps it at
 * textLength characters, stores it in mText and passes it to listener; onDraw then reads mText to
 * decide how many cells get a dot. onMeasure derives the height from the width so the cells come
 * out square. init must run before any drawing, because onDraw dereferences the paints, rectFS and
 * mText with !!. rectFS is rebuilt on every draw, so the dot loop uses the rectangles from that
 * same pass.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v7.widget.AppCompatEditText
import android.text.InputType
import android.util.AttributeSet
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

/**
 * 输入密码框
 */
class PayPwdEditText : AppCompatEditText {
    /**
     * Horizontal and vertical inset of each cell in pixels; init sets both from 0 dp, so the cells
     * fill their slots edge to edge.
     */
    var spaceX: Int = 0
    var spaceY: Int = 0

    var mWidth: Int = 0
    var sidePaint: Paint? = null
    var textPaint: Paint? = null
    var backPaint: Paint? = null
    var mTextBorderColor: Int = 0
    var mTextColor: Int = 0 //密码颜色
    var mBackColor: Int = 0 //背景颜色
    var textLength: Int = 0 //密码长度
    /**
     * Last accepted input, at most textLength characters long; it stays null until init runs,
     * which onTextChanged checks.
     */
    var mText: String? = null //当前输入的内容
    var rectFS: MutableList<RectF>? = null //矩形List
    var mC: Context? = null

    constructor(context: Context) : super(context) {
        this.mC = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mC = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.mC = context
        init()
    }

    private fun init() {
        //隐藏EditText的输入颜色
        setTextColor(0xffffff) //白色
        inputType = InputType.TYPE_CLASS_NUMBER
        //选择框边框的两边间距
        spaceX = QMUIDisplayHelper.dp2px(mC!!, 0)
        //选择框边框的上下间距
        spaceY = QMUIDisplayHelper.dp2px(mC!!, 0)
        /**
         * 设置边框的颜色
         */
        mTextBorderColor = -3092272
        /**
         * 设置边框内的背景颜色
         */
        mBackColor = Color.WHITE
        /**
         * 设置密码的颜色
         */
        mTextColor = -12434878 //黑色

        sidePaint = Paint()
        backPaint = Paint()
        textPaint = Paint()

        rectFS = ArrayList()
        mText = ""
        /**
         * 设置输入密码长度
         */
        textLength = 6

        QMUIViewHelper.setBackground(this, null)
        isLongClickable = false
        setTextIsSelectable(false)
        // Long click, text selection and the cursor are disabled so no selection handles or cursor
        // are drawn over the cells.
        isCursorVisible = false
    }

    /**
     * 清除已输入内容
     */
    fun clearText() {
        // Goes through onTextChanged, which resets mText to empty and notifies listener.
        setText("")
        inputType = InputType.TYPE_CLASS_NUMBER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        sidePaint?.isAntiAlias = true
        sidePaint?.strokeWidth = 3f
        sidePaint?.style = Paint.Style.STROKE

        /**
         * 矩形边框的颜色
         */
        sidePaint?.color = mTextBorderColor

        backPaint?.style = Paint.Style.FILL

        backPaint?.color = mBackColor

        textPaint?.textSize = 18f
        textPaint?.style = Paint.Style.FILL

        textPaint?.color = mTextColor

        // Cell width is the view width divided by 6, so a width of 600 gives 100; each cell is
        // also mWidth tall, which matches the height onMeasure sets for AT_MOST.
        mWidth = width / 6
        //每次绘制前清空矩形List
        rectFS?.clear()
        for (i in 0 until textLength) {
            sidePaint?.color = mTextBorderColor
            // Every cell except the first starts 3 px further left, and every cell ends 3 px
            // early, matching the 3 px stroke so neighbours share one border: with mWidth 100,
            // cell 0 spans 0–97 and cell 1 spans 97–197.
            val rectF = RectF((mWidth * i + spaceX - if (i == 0) 0 else 3).toFloat(), spaceY.toFloat(),
                    mWidth * i + mWidth - spaceX - 3.toFloat(), mWidth - spaceY.toFloat())
            canvas.drawRect(rectF, backPaint!!)
            canvas.drawRect(rectF, sidePaint!!)
            rectFS?.add(rectF)

        }

        // Draws one dot of 5 dp radius per entered character, centred in the cell with the same
        // index; indexing rectFS relies on onTextChanged keeping mText no longer than textLength.
        for (i in mText!!.indices) {
            canvas.drawCircle(rectFS!![i].centerX(), rectFS!![i].centerY(), QMUIDisplayHelper.dp2px(mC!!, 5).toFloat(), textPaint!!)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

        when (heightSpecMode) {
            // Under an upper size limit the height becomes one cell width, e.g. 600 / 6 = 100;
            // UNSPECIFIED keeps the size given in the spec.
            MeasureSpec.AT_MOST -> heightSpecSize = widthSpecSize / textLength
            MeasureSpec.EXACTLY -> heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.UNSPECIFIED -> {
            }
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize)
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The superclass constructor can trigger this before the property initializers and init
        // have run, while mText is still null, so those early calls are ignored.
        if (mText == null) {
            return
        }
        //处理内容长度,防止EditText在没改变View的状态下的多次输入
        if (text.toString().length <= textLength) {
            mText = text.toString()
        } else {
            // Input longer than textLength is rolled back to the stored value and the cursor is
            // moved to the end; setText re-enters this method with the shorter text.
            setText(mText)
            setSelection(this.text!!.toString().length)
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        // The listener receives the accepted text after every change, including the rollback case.
        listener?.onTextChange(mText!!)
    }

    interface OnTextChangeListener {
        fun onTextChange(pwd: String)
    }

    /**
     * 输入监听回调
     */
    var listener: OnTextChangeListener? = null

}
