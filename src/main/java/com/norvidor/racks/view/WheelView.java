/*
 * Touches feed a GestureDetector: drags call turn directly, and flings start a Scroller that
 * computeScroll turns into the same turn calls on each frame. turn keeps mOffset within half an
 * item of the current item, moving mCurrentItem and telling listeners as it crosses item borders,
 * while onDraw paints the rows around the current item shifted by mOffset. An adapter must be set
 * before the view is drawn or touched.
 */
package com.norvidor.racks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.norvidor.racks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of adapter items: the current item sits in the middle between two lines,
 * dragging or flinging turns it, a cyclic wheel wraps around.
 */
public class WheelView extends View {
    private WheelAdapter mAdapter;
    private boolean mCyclic;
    private String mLabel;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    /** How far the items are moved up from the current item's place, in pixels. */
    private float mOffset;
    /**
     * The Scroller position at the last frame, so computeScroll passes only the movement since
     * then.
     */
    private int mLastFlingY;
    private int mValueTextColor;
    private float mTextSize;
    private float mValueTextSize;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheel_atter);
        mValueTextColor = a.getColor(R.styleable.wheel_atter_value_text_color, Color.BLACK);
        mTextSize = a.getDimension(R.styleable.wheel_atter_text_size, 16 * density);
        mValueTextSize = a.getDimension(R.styleable.wheel_atter_value_text_size, 22 * density);
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the finger takes hold of the wheel.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which moves the items up toward
                // later items.
                turn(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastFlingY = 0;
                // The velocity is negated so an upward fling makes the Scroller's y grow, matching
                // the sign onScroll uses; the 100000 bounds only limit its travel.
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -100000, 100000);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        // Listeners hear only real changes, with the old and new index; the index is not range
        // checked here.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int itemHeight() {
        // e.g. a 22 dp value text at density 2 is 44 px, giving items 70 px tall.
        return (int) (mValueTextSize * 1.6f);
    }

    /** Moves the items up by distance pixels, passing to the next item at each half item. */
    private void turn(float distance) {
        int h = itemHeight();
        int count = mAdapter.getItemsCount();
        mOffset += distance;
        // Rounding passes to the next item at half an item, e.g. h 70 and offset 40 give one step
        // and offset -30, so the new current item starts 30 px below the center and the motion
        // stays continuous.
        int steps = Math.round(mOffset / h);
        mOffset -= steps * h;
        int item = mCurrentItem + steps;
        if (mCyclic) {
            // Wraps negatives too, e.g. 12 items and -1 give 11; a cyclic wheel needs at least one
            // item.
            item = (item % count + count) % count;
        } else if (item <= 0 && (item < 0 || mOffset < 0)) {
            item = 0;
            mOffset = 0;
        } else if (item >= count - 1 && (item > count - 1 || mOffset > 0)) {
            item = count - 1;
            mOffset = 0;
        }
        setCurrentItem(item);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
            // With no fling running, lifting the finger snaps the current item to the center, as a
            // finished fling does below.
            mOffset = 0;
            invalidate();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            turn(y - mLastFlingY);
            mLastFlingY = y;
            if (mScroller.isFinished()) {
                mOffset = 0;
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        int count = mAdapter.getItemsCount();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // One extra row on each side, e.g. i from -3 to 3 for 5 visible items, so rows sliding in
        // under the offset are drawn.
        for (int i = -mVisibleItems / 2 - 1; i <= mVisibleItems / 2 + 1; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (i == 0 && mLabel != null) {
                text += " " + mLabel;
            }
            mPaint.setColor(i == 0 ? mValueTextColor : Color.GRAY);
            mPaint.setTextSize(i == 0 ? mValueTextSize : mTextSize);
            // Subtracting half of ascent plus descent centers the text vertically on its row.
            canvas.drawText(text, cx, cy + i * h - mOffset - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
        mPaint.setColor(mValueTextColor);
        // The two lines frame the middle row, half an item above and below the center.
        canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, mPaint);
        canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, mPaint);
    }
}
