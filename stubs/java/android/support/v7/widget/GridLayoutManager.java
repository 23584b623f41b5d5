// Stand-in for the support library's GridLayoutManager (not served on Maven Central): tells the stand-in RecyclerView to lay its items out in rows of spanCount cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new DefaultSpanSizeLookup();

    public GridLayoutManager(Context context, int spanCount) { this(context, spanCount, VERTICAL, false); }
    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setSpanCount(spanCount);
    }

    @Override int spanCount() { return mSpanCount; }
    @Override int spanSizeOf(int position) { return mSpanSizeLookup.getSpanSize(position); }
    public int getSpanCount() { return mSpanCount; }
    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        mSpanCount = spanCount;
        if (mRecyclerView != null) mRecyclerView.requestLayout();
    }
    public SpanSizeLookup getSpanSizeLookup() { return mSpanSizeLookup; }
    public void setSpanSizeLookup(SpanSizeLookup lookup) { mSpanSizeLookup = lookup == null ? new DefaultSpanSizeLookup() : lookup; }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    public static final class DefaultSpanSizeLookup extends SpanSizeLookup {
        @Override public int getSpanSize(int position) { return 1; }
    }
}
