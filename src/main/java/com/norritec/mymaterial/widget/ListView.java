/*
 * Installs its own OnScrollListener. On each scroll callback it checks whether the first row's top
 * and the last row's bottom lie inside the padded area. While a scroll is under way, it reports a
 * newly reached end to the ListViewListener. mAtTop and mAtBottom keep the last result, so an end
 * fires once on arrival and not again until the list has left it. Calling setOnScrollListener from
 * outside replaces all of this.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.norritec.mymaterial.listener.ListViewListener;

/**
 * A ListView that tells its ListViewListener when the user scrolls it to its top or its bottom,
 * once each time that end is reached.
 */
public class ListView extends android.widget.ListView {

    private ListViewListener mListener;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mAtTop;
    private boolean mAtBottom;

    public ListView(Context context) {
        super(context);
        init();
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListViewScrollListener(ListViewListener listener) {
        mListener = listener;
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = getChildAt(0);
                View last = getChildAt(getChildCount() - 1);
                boolean atTop = totalItemCount > 0 && firstVisibleItem == 0
                        && first != null && first.getTop() >= getPaddingTop();
                boolean atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && last != null && last.getBottom() <= getHeight() - getPaddingBottom();
                // Only a scroll by the user counts; layout passes just record where the list is.
                boolean scrolling = mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                if (scrolling && mListener != null) {
                    // When the whole list fits on screen, both ends hold at once and only the top
                    // is reported.
                    if (atTop && !mAtTop) {
                        mListener.onUpScrolling();
                    } else if (atBottom && !mAtBottom) {
                        mListener.onDownScrolling();
                    }
                }
                // These are recorded even while idle or with no listener, so an end already
                // reached during layout does not fire on the next scroll.
                mAtTop = atTop;
                mAtBottom = atBottom;
            }
        });
    }
}
