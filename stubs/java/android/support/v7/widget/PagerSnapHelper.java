// Stand-in for the support library's PagerSnapHelper (not served on Maven Central): when a drag of the stand-in RecyclerView ends, centres the item nearest the middle.
package android.support.v7.widget;

import android.view.View;

public class PagerSnapHelper {
    private RecyclerView mRecyclerView;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) return;
        if (mRecyclerView != null) mRecyclerView.mSnapHelper = null;
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            if (recyclerView.mSnapHelper != null) throw new IllegalStateException("An instance of OnFlingListener already set.");
            recyclerView.mSnapHelper = this;
        }
    }

    private View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View best = null;
        int bestD = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View c = layoutManager.getChildAt(i);
            int d = Math.abs(mRecyclerView.centerOffset(c));
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    void snap(RecyclerView rv) {
        View v = rv.getLayoutManager() == null ? null : findSnapView(rv.getLayoutManager());
        // This jumps on drag release only; the library animates the snap and also snaps flings by
        // velocity.
        if (v != null) rv.scrollMainBy(rv.centerOffset(v));
    }
}
