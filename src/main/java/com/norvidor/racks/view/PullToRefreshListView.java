/*
 * Once the list is at its top and the finger moves down past the touch slop, the view takes over
 * the gesture: half the drag becomes top padding that pushes the rows down, and dispatchDraw
 * paints the header into that band. Releasing with a band at least one header tall holds it at
 * header height and calls the listener until onRefreshComplete closes it; while refreshing,
 * touches go straight to the ListView.
 */
package com.norvidor.racks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.racks.R;

/**
 * ListView that refreshes on a pull down at its top. The header (ptr_header) is drawn in the
 * top padding, not added as a list row, so item positions stay those of the adapter.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;
    private final View mHeader;
    private final TextView mHeaderText;
    private final int mTouchSlop;
    /**
     * The Y the pull is measured from; -1 means not set yet.
     */
    private float mStartY = -1;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated for layout params but never added as a child, so layoutHeader measures and
        // places it by hand.
        mHeader = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
        mHeaderText = (TextView) mHeader.findViewById(R.id.ptr_id_text);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Width is still 0 here; onSizeChanged repeats this at the real width.
        layoutHeader();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setPull(0);
    }

    private void layoutHeader() {
        mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
    }

    /** Shows the header over the given height with the text of the pull state. */
    private void setPull(int height) {
        // Refreshing wins; otherwise a band at the header's full height asks for release.
        mHeaderText.setText(mRefreshing ? R.string.ptr_refreshing
                : height >= mHeader.getMeasuredHeight() ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
        layoutHeader();
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutHeader();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Before a pull starts, a list not at its very top clears the start point and
                    // scrolls normally.
                    if (!mPulling && (getFirstVisiblePosition() > 0
                            || getChildCount() > 0 && getChildAt(0).getTop() < getPaddingTop())) {
                        mStartY = -1;
                        break;
                    }
                    if (mStartY < 0) {
                        // A drag begun while scrolled down measures its pull from where the top
                        // was reached.
                        mStartY = ev.getY();
                    }
                    float pull = ev.getY() - mStartY;
                    if (!mPulling && pull > mTouchSlop) {
                        mPulling = true;
                        // The ListView gets a CANCEL copy so it drops its own scroll and press
                        // once the pull takes over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mPulling) {
                        // e.g. 200 px of finger travel gives 100 px of padding; moving back above
                        // the start gives 0.
                        setPull(Math.max(0, (int) pull / 2));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mStartY = -1;
                    if (mPulling) {
                        mPulling = false;
                        // Only a real UP with a full band refreshes, and a listener must be set by
                        // then; CANCEL always closes the band.
                        if (ev.getAction() == MotionEvent.ACTION_UP && getPaddingTop() >= mHeader.getMeasuredHeight()) {
                            mRefreshing = true;
                            setPull(mHeader.getMeasuredHeight());
                            mOnRefreshListener.onRefresh();
                        } else {
                            setPull(0);
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = getPaddingTop();
        if (top > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), top);
            // Moves the header up so its bottom meets the band's bottom, e.g. an 80 px header in a
            // 50 px band shows its lower 50 px.
            canvas.translate(0, top - mHeader.getHeight());
            mHeader.draw(canvas);
            canvas.restore();
        }
    }
}
