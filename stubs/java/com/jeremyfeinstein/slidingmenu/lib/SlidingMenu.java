// Stand-in for the SlidingMenu library's SlidingMenu: content above a menu that slides in from the set side.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mMargin;
    private final int mSlop;
    private int mMode = LEFT;
    private int mBehindOffset;
    private boolean mMarginAbove;
    private boolean mMarginBehind;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;
    private float mOpen;
    private float mStart;
    private float mDownX = -1;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOpen(0);
    }

    public void setContent(int layoutId) {
        mAbove.removeAllViews();
        inflate(getContext(), layoutId, mAbove);
    }

    public void setMenu(int layoutId) {
        mBehind.removeAllViews();
        inflate(getContext(), layoutId, mBehind);
    }

    public void setMode(int mode) {
        mMode = mode;
        placeMenu();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        placeMenu();
    }

    /**
     * Only TOUCHMODE_MARGIN allows dragging in this stub, and any other value turns dragging off.
     * In the library, TOUCHMODE_FULLSCREEN lets a drag start anywhere on the content.
     */
    public void setTouchModeAbove(int mode) {
        mMarginAbove = mode == TOUCHMODE_MARGIN;
    }

    public void setTouchModeBehind(int mode) {
        mMarginBehind = mode == TOUCHMODE_MARGIN;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        setOpen(mOpen);
    }

    /**
     * Jumps straight to fully open, and showContent likewise jumps shut. The library's showMenu
     * and showContent slide the content across with an animation.
     */
    public void showMenu() {
        setOpen(1);
    }

    public void showContent() {
        setOpen(0);
    }

    private void placeMenu() {
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
        mBehind.setLayoutParams(lp);
        setOpen(mOpen);
    }

    private void setOpen(float open) {
        mOpen = open;
        mAbove.setTranslationX((mMode == RIGHT ? -open : open) * (getWidth() - mBehindOffset));
        mBehind.setVisibility(open > 0 ? View.VISIBLE : View.INVISIBLE);
        mBehind.setAlpha(1 - mFadeDegree * (1 - open));
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setOpen(mOpen);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOpen > 0 && mShadow != null) {
            int edge = (int) mAbove.getTranslationX() + (mMode == RIGHT ? getWidth() : -mShadowWidth);
            mShadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
            mShadow.draw(canvas);
        }
    }

    // A drag starts at the set side's margin when closed, or on the content strip beside an open menu.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean closed = mOpen == 0;
            float fromEdge = (mMode == RIGHT) != closed ? x : getWidth() - x;
            boolean grab = closed ? mMarginAbove && fromEdge < mMargin
                    : mOpen == 1 && mMarginBehind && fromEdge < mBehindOffset;
            mStart = mOpen;
            mDownX = grab ? x : -1;
            return grab && !closed;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownX >= 0 && Math.abs(x - mDownX) > mSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDownX < 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float open = Math.max(0, Math.min(1, mStart + (mMode == RIGHT ? -dx : dx) / (getWidth() - mBehindOffset)));
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            setOpen(open);
            break;
        case MotionEvent.ACTION_UP:
            // Release snaps fully open or shut at once, unlike the library, which scrolls the
            // content smoothly to the chosen state.
            setOpen(Math.abs(dx) > mSlop && open > 0.5f ? 1 : 0);
            mDownX = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            setOpen(mStart);
            mDownX = -1;
            break;
        }
        return true;
    }
}
