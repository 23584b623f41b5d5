// Stand-in for the support library's RecyclerView (not served on Maven Central): a ViewGroup that makes and binds a view holder for every adapter item and stacks them in rows or columns as its LayoutManager says.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0, VERTICAL = 1;
    public static final int NO_POSITION = -1, INVALID_TYPE = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SETTLING = 2;
    /**
     * Only the first 1000 items get a view, while the support RecyclerView shows any count,
     * creating views just for visible items and recycling them.
     */
    private static final int MAX_ITEMS = 1000;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ItemDecoration> mDecorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final State mState = new State();
    private final Observer mObserver = new Observer();
    PagerSnapHelper mSnapHelper;
    private boolean mBinding, mRefreshPosted;
    private int mContentMain, mPendingPosition = NO_POSITION, mScrollState, mTouchSlop;
    private float mLastTouch;

    public RecyclerView(Context context) { this(context, null); }
    public RecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder h : mHolders) h.mPosition = NO_POSITION;
        mHolders.clear();
        removeAllViews();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        refresh();
    }
    public Adapter getAdapter() { return mAdapter; }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        // A manager already attached to another RecyclerView is taken over silently, while the
        // support class throws IllegalArgumentException for that.
        if (layout != null) layout.mRecyclerView = this;
        refresh();
    }
    public LayoutManager getLayoutManager() { return mLayout; }

    /**
     * This stub ignores the flag, while the support class uses it to avoid a full re-layout when
     * adapter changes cannot alter its size.
     */
    public void setHasFixedSize(boolean hasFixedSize) {}
    public void addItemDecoration(ItemDecoration decor) { mDecorations.add(decor); setWillNotDraw(false); requestLayout(); }
    public void addOnScrollListener(OnScrollListener l) { mScrollListeners.add(l); }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder h : mHolders) if (h.itemView == child) return h;
        return null;
    }
    public int getChildAdapterPosition(View child) { ViewHolder h = getChildViewHolder(child); return h == null ? NO_POSITION : h.mPosition; }
    /**
     * Any bound position gives its holder, even one scrolled out of sight, while the support class
     * returns null for positions not laid out.
     */
    public ViewHolder findViewHolderForLayoutPosition(int position) { return position >= 0 && position < mHolders.size() ? mHolders.get(position) : null; }

    // --- binding ---

    private void refresh() {
        // A change reported while items are being bound is put off to a posted refresh, while the
        // support class throws IllegalStateException when notified during layout or scroll.
        if (mBinding) { postRefresh(); return; }
        if (mAdapter == null || mLayout == null) return;
        mBinding = true;
        try {
            int count = Math.min(mAdapter.getItemCount(), MAX_ITEMS);
            for (int i = 0; i < count; i++) {
                int type = mAdapter.getItemViewType(i);
                if (i < mHolders.size() && mHolders.get(i).mItemViewType == type) {
                    mAdapter.bindViewHolder(mHolders.get(i), i);
                    continue;
                }
                ViewHolder h = make(i, type);
                if (i < mHolders.size()) { mHolders.get(i).mPosition = NO_POSITION; mHolders.set(i, h); removeViewAt(i); }
                else mHolders.add(h);
                addView(h.itemView, i);
            }
            while (mHolders.size() > count) { mHolders.remove(count).mPosition = NO_POSITION; removeViewAt(count); }
        } finally { mBinding = false; }
        requestLayout();
    }

    private ViewHolder make(int position, int type) {
        ViewHolder h = mAdapter.createViewHolder(this, type);
        if (h.itemView.getParent() != null) throw new IllegalStateException("ViewHolder views must not be attached when created");
        mAdapter.bindViewHolder(h, position);
        return h;
    }

    private void postRefresh() {
        if (mRefreshPosted) return;
        mRefreshPosted = true;
        post(() -> { mRefreshPosted = false; refresh(); });
    }

    private boolean inSync() { return mAdapter != null && mHolders.size() == Math.min(mAdapter.getItemCount(), MAX_ITEMS); }

    private void renumber() { for (int i = 0; i < mHolders.size(); i++) mHolders.get(i).mPosition = i; }

    private class Observer extends AdapterDataObserver {
        @Override public void onChanged() { refresh(); }
        @Override public void onItemRangeChanged(int start, int count) {
            if (mBinding || mLayout == null || !inSync()) { refresh(); return; }
            mBinding = true;
            try {
                for (int i = start; i < start + count && i < mHolders.size(); i++) {
                    int type = mAdapter.getItemViewType(i);
                    if (mHolders.get(i).mItemViewType == type) { mAdapter.bindViewHolder(mHolders.get(i), i); continue; }
                    ViewHolder h = make(i, type);
                    mHolders.get(i).mPosition = NO_POSITION;
                    mHolders.set(i, h);
                    removeViewAt(i);
                    addView(h.itemView, i);
                }
            } finally { mBinding = false; }
            requestLayout();
        }
        /**
         * Inserts, removals and changes apply at once without animation, while the support class
         * animates them through its default ItemAnimator.
         */
        @Override public void onItemRangeInserted(int start, int count) {
            if (mBinding || mLayout == null || start > mHolders.size() || mHolders.size() + count > MAX_ITEMS) { refresh(); return; }
            mBinding = true;
            try {
                for (int i = start; i < start + count; i++) {
                    ViewHolder h = make(i, mAdapter.getItemViewType(i));
                    mHolders.add(i, h);
                    addView(h.itemView, i);
                }
            } finally { mBinding = false; }
            renumber();
            if (!inSync()) refresh(); else requestLayout();
        }
        @Override public void onItemRangeRemoved(int start, int count) {
            if (mBinding || mLayout == null || start + count > mHolders.size()) { refresh(); return; }
            for (int i = 0; i < count; i++) { mHolders.remove(start).mPosition = NO_POSITION; removeViewAt(start); }
            renumber();
            if (!inSync()) refresh(); else requestLayout();
        }
    }

    // --- layout ---

    private boolean vertical() { return mLayout == null || mLayout.orientation() == VERTICAL; }
    private int span() { return mLayout == null ? 1 : Math.max(1, mLayout.spanCount()); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vert = vertical();
        int crossSpec = vert ? widthSpec : heightSpec, mainSpec = vert ? heightSpec : widthSpec;
        int crossPad = vert ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = vert ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossMode = MeasureSpec.getMode(crossSpec), crossAvail = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        int mainMode = MeasureSpec.getMode(mainSpec), mainAvail = Math.max(0, MeasureSpec.getSize(mainSpec) - mainPad);
        int span = span(), cell = crossAvail / span, total = 0, row = 0, col = 0, crossMax = 0;
        mState.mItemCount = mHolders.size();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            lp.mInsets.setEmpty();
            Rect tmp = new Rect();
            for (ItemDecoration d : mDecorations) {
                tmp.setEmpty();
                d.getItemOffsets(tmp, c, this, mState);
                lp.mInsets.left += tmp.left; lp.mInsets.top += tmp.top; lp.mInsets.right += tmp.right; lp.mInsets.bottom += tmp.bottom;
            }
            if (col == span) { total += row; row = 0; col = 0; }
            col++;
            if (c.getVisibility() == GONE) continue;
            int insCross = vert ? lp.mInsets.left + lp.mInsets.right + lp.leftMargin + lp.rightMargin : lp.mInsets.top + lp.mInsets.bottom + lp.topMargin + lp.bottomMargin;
            int insMain = vert ? lp.mInsets.top + lp.mInsets.bottom + lp.topMargin + lp.bottomMargin : lp.mInsets.left + lp.mInsets.right + lp.leftMargin + lp.rightMargin;
            int lpCross = vert ? lp.width : lp.height, lpMain = vert ? lp.height : lp.width;
            int parentCross = crossMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(span == 1 ? crossAvail : cell, span == 1 ? crossMode : MeasureSpec.EXACTLY);
            int cs = getChildMeasureSpec(parentCross, insCross, lpCross);
            int ms = lpMain >= 0 ? MeasureSpec.makeMeasureSpec(lpMain, MeasureSpec.EXACTLY)
                    : lpMain == LayoutParams.MATCH_PARENT && mainMode == MeasureSpec.EXACTLY ? MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - insMain), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vert) c.measure(cs, ms); else c.measure(ms, cs);
            row = Math.max(row, (vert ? c.getMeasuredHeight() : c.getMeasuredWidth()) + insMain);
            crossMax = Math.max(crossMax, ((vert ? c.getMeasuredWidth() : c.getMeasuredHeight()) + insCross) * span);
        }
        mContentMain = total + row;
        int cross = resolveSize(crossMax + crossPad, crossSpec), main = resolveSize(mContentMain + mainPad, mainSpec);
        setMeasuredDimension(vert ? cross : main, vert ? main : cross);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vert = vertical();
        int span = span();
        int cell = ((vert ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom())) / span;
        int main = vert ? getPaddingTop() : getPaddingLeft(), row = 0, col = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            if (col == span) { main += row; row = 0; col = 0; }
            int crossStart = (vert ? getPaddingLeft() : getPaddingTop()) + col++ * cell;
            if (c.getVisibility() == GONE) continue;
            Rect in = lp.mInsets;
            if (vert) {
                int x = crossStart + in.left + lp.leftMargin, y = main + in.top + lp.topMargin;
                c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
                row = Math.max(row, c.getMeasuredHeight() + in.top + in.bottom + lp.topMargin + lp.bottomMargin);
            } else {
                int x = main + in.left + lp.leftMargin, y = crossStart + in.top + lp.topMargin;
                c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
                row = Math.max(row, c.getMeasuredWidth() + in.left + in.right + lp.leftMargin + lp.rightMargin);
            }
        }
        if (mPendingPosition != NO_POSITION) { int p = mPendingPosition; mPendingPosition = NO_POSITION; scrollToPosition(p); }
        else scrollMainTo(vert ? getScrollY() : getScrollX());
    }

    private int maxScroll() {
        int size = vertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, mContentMain - size);
    }

    private int scrollMainTo(int target) {
        int to = Math.max(0, Math.min(target, maxScroll()));
        int from = vertical() ? getScrollY() : getScrollX();
        if (to == from) return 0;
        if (vertical()) scrollTo(0, to); else scrollTo(to, 0);
        int d = to - from;
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) l.onScrolled(this, vertical() ? 0 : d, vertical() ? d : 0);
        return d;
    }

    void scrollToPositionInternal(int position) {
        if (position < 0 || position >= mHolders.size()) return;
        if (isLayoutRequested() || getWidth() == 0) { mPendingPosition = position; return; }
        View c = mHolders.get(position).itemView;
        LayoutParams lp = (LayoutParams) c.getLayoutParams();
        scrollMainTo(vertical() ? c.getTop() - lp.topMargin - lp.mInsets.top - getPaddingTop() : c.getLeft() - lp.leftMargin - lp.mInsets.left - getPaddingLeft());
    }

    void smoothScrollInternal(int position) {
        post(() -> {
            // This jumps to the position in one posted step, going from SETTLING to IDLE, where
            // the support LinearLayoutManager scrolls there gradually with a LinearSmoothScroller.
            setScrollState(SCROLL_STATE_SETTLING);
            scrollToPositionInternal(position);
            setScrollState(SCROLL_STATE_IDLE);
        });
    }

    public void scrollToPosition(int position) { if (mLayout != null) mLayout.scrollToPosition(position); }
    public void smoothScrollToPosition(int position) { if (mLayout != null) mLayout.smoothScrollToPosition(this, mState, position); }

    int firstVisiblePosition() {
        int start = vertical() ? getScrollY() + getPaddingTop() : getScrollX() + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            if ((vertical() ? c.getBottom() : c.getRight()) > start) return i;
        }
        return NO_POSITION;
    }

    private void setScrollState(int state) {
        if (state == mScrollState) return;
        mScrollState = state;
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) l.onScrollStateChanged(this, state);
    }

    // --- touch scrolling ---

    private float coord(MotionEvent e) { return vertical() ? e.getY() : e.getX(); }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (maxScroll() == 0) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: mLastTouch = coord(e); return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(coord(e) - mLastTouch) > mTouchSlop) { mLastTouch = coord(e); setScrollState(SCROLL_STATE_DRAGGING); return true; }
                return false;
            default: return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (maxScroll() == 0) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: mLastTouch = coord(e); return true;
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                getParent().requestDisallowInterceptTouchEvent(true);
                int cur = vertical() ? getScrollY() : getScrollX();
                scrollMainTo(cur + (int) (mLastTouch - coord(e)));
                mLastTouch = coord(e);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release stops scrolling with no fling, and the snap helper picks the item
                // nearest the centre by position alone, while the support classes carry on with
                // the release velocity and let PagerSnapHelper page by it.
                if (mSnapHelper != null && mScrollState == SCROLL_STATE_DRAGGING) { setScrollState(SCROLL_STATE_SETTLING); mSnapHelper.snap(this); }
                setScrollState(SCROLL_STATE_IDLE);
                return true;
        }
        return true;
    }

    int centerOffset(View c) {
        return vertical() ? (c.getTop() + c.getBottom()) / 2 - (getScrollY() + getHeight() / 2) : (c.getLeft() + c.getRight()) / 2 - (getScrollX() + getWidth() / 2);
    }

    void scrollMainBy(int d) { scrollMainTo((vertical() ? getScrollY() : getScrollX()) + d); }

    // --- decorations drawing ---

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : mDecorations) d.onDraw(c, this, mState);
    }

    // --- layout params ---

    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }
    @Override protected ViewGroup.LayoutParams generateDefaultLayoutParams() { return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }
    @Override public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }
    @Override protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        final Rect mInsets = new Rect();
        public LayoutParams(Context c, AttributeSet attrs) { super(c, attrs); }
        public LayoutParams(int width, int height) { super(width, height); }
        public LayoutParams(MarginLayoutParams source) { super(source); }
        public LayoutParams(ViewGroup.LayoutParams source) { super(source); }
        public LayoutParams(LayoutParams source) { super((ViewGroup.LayoutParams) source); }
    }

    // --- nested types ---

    public static class State {
        int mItemCount;
        public int getItemCount() { return mItemCount; }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {}
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) { outRect.set(0, 0, 0, 0); }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {}
        public void onItemRangeChanged(int positionStart, int itemCount) {}
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) { onItemRangeChanged(positionStart, itemCount); }
        public void onItemRangeInserted(int positionStart, int itemCount) {}
        public void onItemRangeRemoved(int positionStart, int itemCount) {}
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        private boolean mAutoMeasure = true;
        int orientation() { return VERTICAL; }
        int spanCount() { return 1; }
        public boolean isAutoMeasureEnabled() { return mAutoMeasure; }
        /**
         * The flag is stored but never read: this RecyclerView always measures its children
         * itself, while the support class uses it to choose how the LayoutManager measures.
         */
        @Deprecated public void setAutoMeasureEnabled(boolean enabled) { mAutoMeasure = enabled; }
        public void scrollToPosition(int position) { if (mRecyclerView != null) mRecyclerView.scrollToPositionInternal(position); }
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) { recyclerView.smoothScrollInternal(position); }
        public int getChildCount() { return mRecyclerView == null ? 0 : mRecyclerView.getChildCount(); }
        public View getChildAt(int index) { return mRecyclerView == null ? null : mRecyclerView.getChildAt(index); }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION, mItemViewType = INVALID_TYPE;
        long mItemId = NO_ID;
        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
        /**
         * Both positions are the same value here since changes apply at once, while in the support
         * class they differ while adapter updates await layout.
         */
        public final int getAdapterPosition() { return mPosition; }
        public final int getLayoutPosition() { return mPosition; }
        public final long getItemId() { return mItemId; }
        public final int getItemViewType() { return mItemViewType; }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(VH holder, int position);
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) { onBindViewHolder(holder, position); }
        public abstract int getItemCount();
        public int getItemViewType(int position) { return 0; }
        public long getItemId(int position) { return NO_ID; }
        public void setHasStableIds(boolean hasStableIds) {
            if (!mObservers.isEmpty()) throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            mHasStableIds = hasStableIds;
        }
        public final boolean hasStableIds() { return mHasStableIds; }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }
        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            if (mHasStableIds) holder.mItemId = getItemId(position);
            // Payloads never arrive: every bind passes an empty list, while the support class
            // hands on the payloads given to notifyItemChanged.
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {}
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {}

        public void registerAdapterDataObserver(AdapterDataObserver observer) { mObservers.add(observer); }
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) { mObservers.remove(observer); }

        private List<AdapterDataObserver> observers() { return new ArrayList<>(mObservers); }
        public final void notifyDataSetChanged() { for (AdapterDataObserver o : observers()) o.onChanged(); }
        public final void notifyItemChanged(int position) { notifyItemRangeChanged(position, 1); }
        public final void notifyItemChanged(int position, Object payload) { notifyItemRangeChanged(position, 1, payload); }
        public final void notifyItemRangeChanged(int start, int count) { for (AdapterDataObserver o : observers()) o.onItemRangeChanged(start, count); }
        public final void notifyItemRangeChanged(int start, int count, Object payload) { for (AdapterDataObserver o : observers()) o.onItemRangeChanged(start, count, payload); }
        public final void notifyItemInserted(int position) { notifyItemRangeInserted(position, 1); }
        public final void notifyItemRangeInserted(int start, int count) { for (AdapterDataObserver o : observers()) o.onItemRangeInserted(start, count); }
        public final void notifyItemRemoved(int position) { notifyItemRangeRemoved(position, 1); }
        public final void notifyItemRangeRemoved(int start, int count) { for (AdapterDataObserver o : observers()) o.onItemRangeRemoved(start, count); }
    }
}
