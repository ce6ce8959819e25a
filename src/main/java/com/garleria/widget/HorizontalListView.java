/*
 * A sideways strip on AdapterView. Drags change one scroll offset, and every change ends in
 * requestLayout, whether it comes from a drag, the adapter's data or a new adapter. onLayout then
 * rebinds all rows and places them from that offset. Taps are matched against the laid-out
 * children, whose child index equals the adapter position.
 */
package com.garleria.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's rows side by side and scrolls them sideways when dragged. A tap on a row goes
 * to the OnItemClickListener; a change of the adapter's data lays the rows out again.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pixels scrolled past the first row's left edge; onLayout clamps this value.
     */
    private int mScrollX = 0;
    private GestureDetector mGestureDetector;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so a drag to the left grows the
                // offset and brings later rows into view.
                mScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); ++i) {
                    View child = getChildAt(i);
                    // Only x is compared, so a tap at any height within a row hits it; a tap past
                    // the last row finds nothing and returns false.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        // The old observer is removed first so the old adapter stops laying this view out, and the
        // old rows are dropped so onLayout never hands them to the new adapter for reuse.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked: this getter always returns null, and setSelection ignores its
        // position.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rows are made again on every layout, each from the view it had before, and placed one after
     * another from the scroll offset, which stays within the rows' total width.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        int count = mAdapter.getCount();
        View rows[] = new View[count];
        int total = 0;
        for (int i = 0; i < count; ++i) {
            // The current child at the same index is offered for reuse; rows past the current
            // child count are made new.
            rows[i] = mAdapter.getView(i, i < getChildCount() ? getChildAt(i) : null, this);
            rows[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            total += rows[i].getMeasuredWidth();
        }
        // Example: rows 1200 wide in a 480 view keep the offset within 0..720. If the rows are
        // narrower than the view, the upper bound is negative and the offset becomes 0.
        mScrollX = Math.max(0, Math.min(mScrollX, total - (right - left)));
        // The reused rows are still children, and addViewInLayout rejects a view that already has
        // a parent, so they are detached here.
        removeAllViewsInLayout();
        int x = -mScrollX;
        for (int i = 0; i < count; ++i) {
            // The last argument, true, avoids requesting another layout from inside this one.
            addViewInLayout(rows[i], i, rows[i].getLayoutParams() != null ? rows[i].getLayoutParams()
                    : generateDefaultLayoutParams(), true);
            rows[i].layout(x, 0, x + rows[i].getMeasuredWidth(), rows[i].getMeasuredHeight());
            x += rows[i].getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
