/*
 * Full-size overlay that stacks four placeholder layouts for empty, error or network-failure
 * states and shows at most one at a time. initAttributes inflates each layout from an XML
 * attribute or a default and hides them all. setState then picks one by its STATE_ constant and
 * toggles an optional bound content view registered with setViewBind.
 */
package com.prinonix.merchant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.prinonix.merchant.R;

/**
 * 加载数据时的空页面
 */

public class EmptyView extends FrameLayout {

  private Context context;
  private View noDataView1;
  private View noDataView2;
  private View noDataView3;
  private View noDataView4;
  /**
   * Content view that is swapped against the placeholders. It is null until setViewBind is called,
   * and until then setState only touches the placeholders.
   */
  private View bindView;

  public static final int STATE_CONTENT = 0;
  public static final int STATE_NO_DATA_1 = 1;
  public static final int STATE_NO_DATA_2 = 2;
  public static final int STATE_NO_DATA_3 = 3;
  public static final int STATE_NO_DATA_4 = 4;

  public EmptyView(Context context) {
    this(context, null);
    this.context = context;
  }

  public EmptyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initAttributes(attrs);
  }

  private void initAttributes(AttributeSet attrs) {
    // One params object is shared by all four children: full size, centred.
    LayoutParams params =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;

    // Each layout falls back to its default when its attribute is unset.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
    int noDataLayoutId1 = typedArray.getResourceId(R.styleable.EmptyView_noDataLayout1, R.layout.layout_nodata1);
    noDataView1 = View.inflate(context, noDataLayoutId1, null);
    addView(noDataView1, params);

    int noDataLayoutId2 = typedArray.getResourceId(R.styleable.EmptyView_noDataLayout2, R.layout.layout_nodata2);
    noDataView2 = View.inflate(context, noDataLayoutId2, null);
    addView(noDataView2, params);

    int loadErrorLayoutId3 = typedArray.getResourceId(R.styleable.EmptyView_loadErrorLayout, R.layout.layout_nodata3);
    noDataView3 = View.inflate(context, loadErrorLayoutId3, null);
    addView(noDataView3, params);

    int networkErrorLayoutId4 = typedArray.getResourceId(R.styleable.EmptyView_networkErrorLayout, R.layout.layout_nodata4);
    noDataView4 = View.inflate(context, networkErrorLayoutId4, null);
    addView(noDataView4, params);
    // Recycled only after the last attribute read; the array must not be used afterwards.
    typedArray.recycle();

    // Every placeholder starts hidden until setState is called.
    hideAllViews();
  }

  public void setListener(OnClickListener listener) {
    // The same listener goes to two buttons, so it must tell them apart by view id. A custom
    // layout without btn_post_good or btn_retry makes findViewById return null, and this line then
    // throws NullPointerException.
    noDataView2.findViewById(R.id.btn_post_good).setOnClickListener(listener);
    noDataView3.findViewById(R.id.btn_retry).setOnClickListener(listener);
  }

  public void setState(int state) {
    switch (state) {

      // Placeholders are hidden before the content is shown, so none remains visible over it.
      case STATE_CONTENT:
        hideAllViews();
        if (bindView != null) {
          bindView.setVisibility(VISIBLE);
        }
        break;

      // Each placeholder state hides the bound view, clears all placeholders, then shows only its
      // own. For example, setState(3) leaves only noDataView3 visible.
      case STATE_NO_DATA_1:
        if (bindView != null) {
          bindView.setVisibility(GONE);
        }
        hideAllViews();
        noDataView1.setVisibility(VISIBLE);
        break;

      case STATE_NO_DATA_2:
        if (bindView != null) {
          bindView.setVisibility(GONE);
        }
        hideAllViews();
        noDataView2.setVisibility(VISIBLE);
        break;

      case STATE_NO_DATA_3:
        if (bindView != null) {
          bindView.setVisibility(GONE);
        }
        hideAllViews();
        noDataView3.setVisibility(VISIBLE);
        break;

      case STATE_NO_DATA_4:
        if (bindView != null) {
          bindView.setVisibility(GONE);
        }
        hideAllViews();
        noDataView4.setVisibility(VISIBLE);
        break;
      // Unknown values change nothing and leave the current visibility as it was.
      default:

        break;
    }
  }

  public void setViewBind(View view) {
    this.bindView = view;
  }

  /**
   * Leaves bindView untouched, so after this call alone neither the content nor any placeholder is
   * shown.
   */
  public void hideAllViews() {
    noDataView1.setVisibility(GONE);
    noDataView2.setVisibility(GONE);
    noDataView3.setVisibility(GONE);
    noDataView4.setVisibility(GONE);
  }

}
