// Stand-in for SmartRefreshLayout 1.1's SmartRefreshLayout (not served on Maven Central): a vertical layout around its content
// with a header shown while refreshing and a footer shown while loading more; a pull down past the top refreshes, a pull up
// past the bottom loads more, and both call the listeners.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Unlike the library, this layout never moves content with the finger and animates nothing. The
 * header and footer only switch between shown and gone: the header while refreshing, and the
 * footer while loading or once there is no more data. Refresh or load more starts only when the
 * finger is released.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore, manualLoadMore, noMoreData, refreshing, loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) header = (RefreshHeader) child;
            else if (child instanceof RefreshFooter && footer == null) footer = (RefreshFooter) child;
            else if (content == null) content = child;
        }
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
        }
        if (header != null) header.getView().setVisibility(GONE);
        if (footer != null) footer.getView().setVisibility(GONE);
    }

    private RefreshHeader header() {
        if (header == null) setRefreshHeader(new ClassicsHeader(getContext()));
        return header;
    }

    private RefreshFooter footer() {
        if (footer == null) setRefreshFooter(new ClassicsFooter(getContext()));
        return footer;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) removeView(header.getView());
        header = newHeader;
        header.getView().setVisibility(refreshing ? VISIBLE : GONE);
        addView(header.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) removeView(footer.getView());
        footer = newFooter;
        footer.setNoMoreData(noMoreData);
        addView(footer.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateFooter();
        return this;
    }

    private void updateFooter() {
        if (footer != null) footer.getView().setVisibility(enableLoadMore && (loading || noMoreData) ? VISIBLE : GONE);
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) footer.setNoMoreData(noMoreData);
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            // The delay that onFinish returns is ignored and the header is hidden at once, so its
            // finish text never shows; the library keeps the header up for that many milliseconds
            // before hiding it.
            header().onFinish(this, true);
            header().getView().setVisibility(GONE);
        }
        return setNoMoreData(false);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (loading) {
            loading = false;
            footer().onFinish(this, true);
        }
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        refreshing = true;
        header().getView().setVisibility(VISIBLE);
        header().onStartAnimator(this, header().getView().getHeight(), 0);
        handler.post(() -> {
            if (refreshing && refreshListener != null) refreshListener.onRefresh(this);
        });
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (refreshing || loading || !enableLoadMore || noMoreData) return false;
        loading = true;
        footer().onStartAnimator(this, footer().getView().getHeight(), 0);
        updateFooter();
        handler.post(() -> {
            if (loading && loadMoreListener != null) loadMoreListener.onLoadMore(this);
        });
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    private float pull(MotionEvent ev) {
        return ev.getY() - downY;
    }

    private boolean canPull(float dy) {
        float slop = 8 * getResources().getDisplayMetrics().density;
        if (dy > slop) return (content == null || !content.canScrollVertically(-1));
        if (dy < -slop) return enableLoadMore && (content == null || !content.canScrollVertically(1));
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(pull(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Nothing follows the drag; only a release more than 60dp past an edge the content
            // cannot scroll from starts an action, whereas the library's header and footer track
            // the finger.
            float dy = pull(ev), far = 60 * getResources().getDisplayMetrics().density;
            if (dy > far && canPull(dy)) autoRefresh();
            else if (dy < -far && canPull(dy)) autoLoadMore();
        }
        return true;
    }
}
