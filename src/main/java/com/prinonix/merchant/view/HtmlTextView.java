/*
 * TextView that parses every text it is given as HTML before display.
 */
package com.prinonix.merchant.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 解析Html文本的TextView
 */

public class HtmlTextView extends TextView {

  public HtmlTextView(Context context) {
    super(context);
  }

  public HtmlTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Both setText overloads end here. Only the plain string is parsed, so spans on the input are
    // dropped, and a null text throws NullPointerException.
    super.setText(Html.fromHtml(text.toString()), type);
  }
}
