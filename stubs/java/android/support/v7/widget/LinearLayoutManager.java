// Stand-in for the support library's LinearLayoutManager (not served on Maven Central): tells the stand-in RecyclerView to stack its items in one column or row.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL, VERTICAL = RecyclerView.VERTICAL;
    private int mOrientation;
    private boolean mReverseLayout;

    public LinearLayoutManager(Context context) { this(context, VERTICAL, false); }
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        mReverseLayout = reverseLayout;
    }

    @Override int orientation() { return mOrientation; }
    public int getOrientation() { return mOrientation; }
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) throw new IllegalArgumentException("invalid orientation:" + orientation);
        mOrientation = orientation;
        if (mRecyclerView != null) mRecyclerView.requestLayout();
    }
    public boolean getReverseLayout() { return mReverseLayout; }
    public void setReverseLayout(boolean reverseLayout) { mReverseLayout = reverseLayout; }

    public int findFirstVisibleItemPosition() { return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.firstVisiblePosition(false); }
    public int findFirstCompletelyVisibleItemPosition() { return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.firstVisiblePosition(true); }
    public int findLastVisibleItemPosition() { return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.lastVisiblePosition(false); }
    public int findLastCompletelyVisibleItemPosition() { return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.lastVisiblePosition(true); }
}
