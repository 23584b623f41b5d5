// Stand-in for QMUI's QMUIListPopup (QMUI is not served on Maven Central): a PopupWindow showing an adapter's rows under an anchor.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The direction argument is never stored, so the list always drops down below the anchor with no
 * arrow; QMUI's popup places itself by that direction and draws an arrow.
 */
public class QMUIListPopup extends PopupWindow {
    private final Context context;
    private final BaseAdapter adapter;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClickListener);
        setContentView(list);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        setHeight(Math.min(list.getMeasuredHeight(), maxHeight));
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
