// Stand-in for the Android support library's ViewPager (not served here): pages from a
// PagerAdapter side by side, the current one and one on each side kept live; a horizontal swipe
// turns one page, setCurrentItem jumps or scrolls smoothly through the private Scroller mScroller
// (callers replace it by reflection), and the listeners and the page transformer follow the scroll.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's ViewPager, this stub saves no instance state, so the current page is not
 * restored when the view is recreated and starts again from the page set in code.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    private static final int MAX_SETTLE_DURATION = 600;

    private PagerAdapter mAdapter;
    private int mCurItem;
    private final SparseArray<Object> mItems = new SparseArray<>();
    private Scroller mScroller;
    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
    private PageTransformer mPageTransformer;
    private boolean mReverseDrawingOrder;
    private boolean mFirstLayout = true;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final int mTouchSlop;
    private final int mFlingDistance;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int x = more ? mScroller.getCurrX() : mScroller.getFinalX();
            if (x != getScrollX()) {
                scrollTo(x, 0);
                pageScrolled(x);
            }
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                setScrollState(SCROLL_STATE_IDLE);
                populate(mCurItem, mCurItem);
            }
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFlingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.startUpdate(this);
            for (int i = 0; i < mItems.size(); i++) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        // The next layout shows the current page and reports it scrolled into place.
        boolean wasFirstLayout = mFirstLayout;
        mFirstLayout = true;
        if (adapter != null && !wasFirstLayout) {
            populate(mCurItem, mCurItem);
        } else {
            requestLayout();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** Jumps to the page, or scrolls smoothly once the pager has been laid out. */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    /** reverseDrawingOrder draws the pages from right to left, so each page is drawn over those to its right. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        mReverseDrawingOrder = reverseDrawingOrder;
        setChildrenDrawingOrderEnabled(transformer != null);
        transformPages();
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0 || (!always && mCurItem == item && mItems.size() != 0)) {
            return;
        }
        item = Math.max(0, Math.min(mAdapter.getCount() - 1, item));
        boolean dispatchSelected = mCurItem != item;
        int previous = mCurItem;
        mCurItem = item;
        if (mFirstLayout) {
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            requestLayout();
        } else {
            // The pages between the old and new item stay live until the scroll ends.
            populate(previous, item);
            scrollToItem(item, smoothScroll, dispatchSelected);
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, boolean dispatchSelected) {
        int destX = getClientWidth() * item;
        if (smoothScroll) {
            smoothScrollTo(destX);
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
        } else {
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            removeCallbacks(mSettle);
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            pageScrolled(destX);
            setScrollState(SCROLL_STATE_IDLE);
            populate(mCurItem, mCurItem);
        }
    }

    private void smoothScrollTo(int destX) {
        removeCallbacks(mSettle);
        int startX = getScrollX();
        int dx = destX - startX;
        if (dx == 0) {
            mScroller.abortAnimation();
            setScrollState(SCROLL_STATE_IDLE);
            populate(mCurItem, mCurItem);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int duration = Math.min(MAX_SETTLE_DURATION, 100 + MAX_SETTLE_DURATION * Math.abs(dx) / Math.max(1, getClientWidth()));
        mScroller.startScroll(startX, 0, dx, 0, duration);
        postOnAnimation(mSettle);
    }

    /** Makes the pages from first - limit to last + limit live and drops the others. */
    private void populate(int first, int last) {
        // Unlike the library, which throws IllegalStateException when the adapter's count has
        // changed without notifyDataSetChanged, this stub reads getCount afresh on each call and
        // makes live whatever range it now gives, so a changed count goes unreported.
        if (mAdapter == null) {
            return;
        }
        int from = Math.max(0, Math.min(first, last) - OFFSCREEN_PAGE_LIMIT);
        int to = Math.min(mAdapter.getCount() - 1, Math.max(first, last) + OFFSCREEN_PAGE_LIMIT);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position < from || position > to) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int position = from; position <= to; position++) {
            if (mItems.indexOfKey(position) < 0) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
        Object primary = mItems.get(mCurItem);
        if (primary != null) {
            mAdapter.setPrimaryItem(this, mCurItem, primary);
        }
        mAdapter.finishUpdate(this);
    }

    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (mFirstLayout) {
            populate(mCurItem, mCurItem);
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getClientWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                int left = getPaddingLeft() + position * getClientWidth();
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (mFirstLayout) {
            mFirstLayout = false;
            scrollToItem(mCurItem, false, false);
        } else {
            if (mScrollState == SCROLL_STATE_IDLE) {
                scrollTo(mCurItem * getClientWidth(), 0);
            }
            transformPages();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        List<View> ordered = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            ordered.add(getChildAt(index));
        }
        ordered.sort((a, b) -> Integer.compare(positionOf(a), positionOf(b)));
        return indexOfChild(ordered.get(mReverseDrawingOrder ? childCount - 1 - i : i));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    /**
     * Returns whether a swipe is under way. The pages follow the finger; on release a swipe
     * longer than the fling distance turns one page that way, a shorter one settles back.
     */
    private boolean trackSwipe(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Unlike the library, which first asks whether a child view under the finger can
                // scroll that way and leaves the swipe to it if so, this stub takes any horizontal
                // move past the touch slop, so a horizontally scrolling child inside a page loses
                // its swipes to the pager.
                if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    removeCallbacks(mSettle);
                    mScroller.abortAnimation();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    int maxX = (mAdapter.getCount() - 1) * getClientWidth();
                    int x = Math.max(0, Math.min(maxX, getScrollX() + (int) (mLastX - ev.getX())));
                    mLastX = ev.getX();
                    scrollTo(x, 0);
                    pageScrolled(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    float swipe = ev.getX() - mDownX;
                    int target = mCurItem;
                    // Unlike the library, which turns a page only when the swipe is both longer
                    // than the fling distance and faster than a minimum fling velocity, and
                    // otherwise settles on whichever page is mostly in view, this stub looks only
                    // at the distance from the down point, whatever the speed. A slow drag of 30
                    // dp with a density of 1 therefore turns a page here. A slow drag over more
                    // than half a page but shorter than the fling distance settles back here.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(swipe) > mFlingDistance) {
                        target += swipe < 0 ? 1 : -1;
                    }
                    setCurrentItemInternal(target, true, true);
                    return true;
                }
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    private void pageScrolled(int x) {
        int width = getClientWidth();
        if (width <= 0) {
            return;
        }
        int position = x / width;
        int offsetPixels = x - position * width;
        for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
            mOnPageChangeListeners.get(i).onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
        }
        transformPages();
    }

    /** Hands each page its place relative to the shown one: 0 shown, -1 one page left, 1 right. */
    private void transformPages() {
        int width = getClientWidth();
        if (mPageTransformer == null || width <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPageTransformer.transformPage(child, (float) (child.getLeft() - getPaddingLeft() - getScrollX()) / width);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
            mOnPageChangeListeners.get(i).onPageScrollStateChanged(state);
        }
    }

    private void dispatchOnPageSelected(int position) {
        for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
            mOnPageChangeListeners.get(i).onPageSelected(position);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}
