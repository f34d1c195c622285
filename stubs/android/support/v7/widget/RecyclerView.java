// Stand-in for the Android support library's RecyclerView (not served here): a vertical list
// that creates one holder per row through its adapter, by view type, and binds them all; inside a
// ScrollView every row shows. notifyDataSetChanged rebinds every row, reusing the holders that
// are recyclable and creating new ones for those that are not. A touch drag scrolls the rows and
// tells the scroll listeners. No item animations.
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindRows();
        }
    };
    private final int mTouchSlop;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mDownY;
    private float mLastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservable.unregisterObserver(mObserver);
        }
        // A new adapter (or the same one set again) gets all new holders.
        dropHolders(mHolders);
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mObservable.registerObserver(mObserver);
        }
        bindRows();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        // The manager is only stored: rows are stacked vertically whether or not one is set,
        // unlike the library's RecyclerView, which lays out nothing without a LayoutManager.
        mLayout = layout;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /** Rows here are measured whatever their contents, so the size hint changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    private void bindRows() {
        SparseArray<ArrayDeque<ViewHolder>> reusable = new SparseArray<>();
        List<ViewHolder> dropped = new ArrayList<>();
        for (ViewHolder holder : mHolders) {
            if (holder.isRecyclable()) {
                if (reusable.get(holder.mItemViewType) == null) {
                    reusable.put(holder.mItemViewType, new ArrayDeque<ViewHolder>());
                }
                reusable.get(holder.mItemViewType).add(holder);
            } else {
                dropped.add(holder);
            }
        }
        removeAllViews();
        mHolders.clear();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        // Every row is created, bound and added as a child, unlike the library, which binds only
        // the rows that fit in view and recycles those scrolled away.
        for (int position = 0; position < count; position++) {
            int viewType = mAdapter.getItemViewType(position);
            ArrayDeque<ViewHolder> pool = reusable.get(viewType);
            ViewHolder holder = pool != null && !pool.isEmpty() ? pool.poll() : mAdapter.onCreateViewHolder(this, viewType);
            holder.mItemViewType = viewType;
            holder.mPosition = position;
            mHolders.add(holder);
            addView(holder.itemView);
            mAdapter.onBindViewHolder(holder, position);
        }
        for (int i = 0; i < reusable.size(); i++) {
            dropped.addAll(reusable.valueAt(i));
        }
        dropHolders(dropped);
    }

    private static void dropHolders(List<ViewHolder> holders) {
        for (ViewHolder holder : holders) {
            holder.mPosition = NO_POSITION;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0;
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthSpec, 0, unspecified, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            top += lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return trackDrag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        trackDrag(e);
        return true;
    }

    /** Returns whether a drag is under way; a drag scrolls the rows within their total height. */
    private boolean trackDrag(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState == SCROLL_STATE_IDLE && Math.abs(e.getY() - mDownY) > mTouchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    int content = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom();
                    int maxScroll = Math.max(0, content - getHeight());
                    int dy = Math.max(0, Math.min(maxScroll, getScrollY() + (int) (mLastY - e.getY()))) - getScrollY();
                    mLastY = e.getY();
                    if (dy != 0) {
                        scrollBy(0, dy);
                        for (int i = 0; i < mScrollListeners.size(); i++) {
                            mScrollListeners.get(i).onScrolled(this, 0, dy);
                        }
                    }
                }
                break;
            // Release stops the list at once: this stub has no fling and never reports the
            // library's SCROLL_STATE_SETTLING.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        for (int i = 0; i < mScrollListeners.size(); i++) {
            mScrollListeners.get(i).onScrollStateChanged(this, state);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final DataSetObservable mObservable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Only whole-set change notification exists here; the library's per-item notify methods
         * such as notifyItemInserted are absent.
         */
        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        private boolean mRecyclable = true;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** The row this holder is bound to, or NO_POSITION once it is no longer shown. */
        public final int getAdapterPosition() {
            return mPosition;
        }

        public final boolean isRecyclable() {
            return mRecyclable;
        }

        /** A holder that is not recyclable is replaced by a new one when the rows are rebound. */
        public final void setIsRecyclable(boolean recyclable) {
            // A plain flag here, whereas the library counts the calls, so that two
            // setIsRecyclable(false) calls there need two setIsRecyclable(true) calls to undo.
            mRecyclable = recyclable;
        }

        /** Kotlin's property form `isRecyclable = false` (CategoryDetailAdapter) calls this name. */
        public final void setRecyclable(boolean recyclable) {
            setIsRecyclable(recyclable);
        }
    }

    public abstract static class LayoutManager {
        /** This stand-in runs no item animations, so nothing consults this. */
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
