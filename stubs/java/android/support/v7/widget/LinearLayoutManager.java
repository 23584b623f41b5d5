// Stand-in for the support library's LinearLayoutManager (not served on Maven Central): tells the stand-in RecyclerView to stack its items in one column or row.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL, VERTICAL = RecyclerView.VERTICAL;
    private final int mOrientation;

    public LinearLayoutManager(Context context) { this(context, VERTICAL, false); }
    /**
     * reverseLayout is ignored, while the library fills from the end when it is true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) throw new IllegalArgumentException("invalid orientation:" + orientation);
        mOrientation = orientation;
    }

    @Override int orientation() { return mOrientation; }

    public int findFirstVisibleItemPosition() { return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.firstVisiblePosition(); }
}
