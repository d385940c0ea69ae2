// Stand-in for the PullToRefresh library's PullToRefreshBase: wraps a view that a pull down at its top refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mThreshold;
    private final int mSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    // The refreshable view takes the XML attributes (e.g. fillViewport), but not the id.
    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = refreshableView;
        refreshableView.setId(NO_ID);
        mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Children from XML go into the refreshable view.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Only clears the refreshing flag. This stub shows no loading header, so there is nothing else
     * to reset, whereas the library's onRefreshComplete also hides its header and scrolls it away.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = mRefreshing || mRefreshableView.canScrollVertically(-1) ? -1 : ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownY >= 0 && ev.getY() - mDownY > mSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDownY < 0) {
            return false;
        }
        int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            scrollTo(0, -pull);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            scrollTo(0, 0);
            mDownY = -1;
            // When released past the threshold, the view has already sprung back to 0 before the
            // listener fires. The library instead keeps its loading header scrolled into view
            // until onRefreshComplete.
            if (pull > mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                mRefreshing = true;
                mOnRefreshListener.onRefresh(this);
            }
            break;
        }
        return true;
    }
}
