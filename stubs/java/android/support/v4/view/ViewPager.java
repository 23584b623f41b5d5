// Stand-in for the support library's ViewPager (not served on Maven Central): keeps the current page and its neighbours (offscreenPageLimit) instantiated, lays pages side by side, shows the current one and pages on setCurrentItem and horizontal swipes.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SETTLING = 2;

    private static final class ItemInfo { Object object; int position; }

    private PagerAdapter mAdapter;
    private final List<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private int mCurItem, mOffscreenPageLimit = 1, mScrollState, mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override public void onChanged() { dataSetChanged(); }
    };

    public ViewPager(Context context) { this(context, null); }
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) mAdapter.destroyItem(this, ii.position, ii.object);
            mAdapter.finishUpdate(this);
            mItems.clear();
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }
    public PagerAdapter getAdapter() { return mAdapter; }

    public int getCurrentItem() { return mCurItem; }
    public void setCurrentItem(int item) { setCurrentItem(item, true); }
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        if (smoothScroll) setScrollState(SCROLL_STATE_SETTLING);
        // Even with smoothScroll the page jumps at once and the state goes from SETTLING straight
        // to IDLE, where the support ViewPager animates the scroll.
        scrollToCurrent();
        if (changed) for (OnPageChangeListener l : new ArrayList<>(mListeners)) l.onPageSelected(item);
        setScrollState(SCROLL_STATE_IDLE);
    }

    public int getOffscreenPageLimit() { return mOffscreenPageLimit; }
    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) { mListeners.add(listener); }
    public void removeOnPageChangeListener(OnPageChangeListener listener) { mListeners.remove(listener); }
    public void clearOnPageChangeListeners() { mListeners.clear(); }

    private void dataSetChanged() {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int pos = mAdapter.getItemPosition(ii.object);
            if (pos == PagerAdapter.POSITION_NONE) {
                mAdapter.startUpdate(this);
                mAdapter.destroyItem(this, ii.position, ii.object);
                mAdapter.finishUpdate(this);
                mItems.remove(i);
            } else if (pos != PagerAdapter.POSITION_UNCHANGED) {
                // Moving the current page does not move mCurItem with it, while the support
                // ViewPager makes the current item follow its page to the new position.
                ii.position = pos;
            }
        }
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        populate();
        requestLayout();
    }

    private void populate() {
        if (mAdapter == null) return;
        // The count is not compared with the one seen at the last notifyDataSetChanged; the
        // support ViewPager throws IllegalStateException when they differ.
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - mOffscreenPageLimit), end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mAdapter.destroyItem(this, ii.position, ii.object);
                mItems.remove(i);
            }
        }
        for (int p = start; p <= end; p++) {
            if (infoForPosition(p) != null) continue;
            ItemInfo ii = new ItemInfo();
            ii.position = p;
            ii.object = mAdapter.instantiateItem(this, p);
            mItems.add(ii);
        }
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) if (ii.position == position) return ii;
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) if (mAdapter.isViewFromObject(child, ii.object)) return ii;
        return null;
    }

    private int pageWidth() { return getWidth() - getPaddingLeft() - getPaddingRight(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() != GONE) c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            // A child that is not an adapter page, such as a title strip, is laid over the first
            // page at full size, while the support ViewPager places decor views along its edges.
            ItemInfo ii = mAdapter == null ? null : infoForChild(c);
            int left = getPaddingLeft() + (ii == null ? 0 : ii.position * w);
            c.layout(left, getPaddingTop(), left + c.getMeasuredWidth(), getPaddingTop() + c.getMeasuredHeight());
        }
        if (!mDragging) scrollToCurrent();
    }

    private void scrollToCurrent() {
        int x = mCurItem * pageWidth();
        if (getScrollX() != x) {
            scrollTo(x, 0);
            dispatchScrolled();
        }
    }

    private void dispatchScrolled() {
        int w = pageWidth();
        if (w <= 0) return;
        int pos = getScrollX() / w, px = getScrollX() - pos * w;
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) l.onPageScrolled(pos, (float) px / w, px);
    }

    private void setScrollState(int state) {
        if (mScrollState == state) return;
        mScrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) l.onPageScrollStateChanged(state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() < 2) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: mDownX = mLastX = ev.getX(); mDownY = ev.getY(); return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
                if (dx > mTouchSlop && dx > dy) { startDrag(ev); return true; }
                return false;
            default: return false;
        }
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mLastX = ev.getX();
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: mDownX = mLastX = ev.getX(); mDownY = ev.getY(); return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (Math.abs(ev.getX() - mDownX) <= mTouchSlop) return true;
                    startDrag(ev);
                }
                int max = (mAdapter.getCount() - 1) * pageWidth();
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
                mLastX = ev.getX();
                dispatchScrolled();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int w = Math.max(1, pageWidth()), moved = getScrollX() - mCurItem * w, target = mCurItem;
                    // Only distance chooses the page, one step past a third of the width, and
                    // release speed is ignored, while the support ViewPager also pages on a fling.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(moved) > w / 3) target += moved > 0 ? 1 : -1;
                    setCurrentItem(target, true);
                }
                return true;
        }
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }
}
