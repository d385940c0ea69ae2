/*
 * Attributes are read once in the constructor; onDraw rebuilds the oval from the current size each
 * time, draws the full background ring, then the progress arc in mColor.
 */
package com.norvidor.racks.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvidor.racks.R;

/**
 * Progress ring: a background ring and an arc from the top, clockwise, of progress/max. With
 * fill the arc is a sector inside the ring, Inside_Interval away from it.
 */
public class CircleProgressBar extends View {
    /**
     * Protected so a subclass such as CircleProgress can clamp values against it.
     */
    protected int mMax;
    private int mProgress;
    private boolean mFill;
    private float mInterval;
    private int mColor;
    private int mBgColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        mMax = a.getInteger(R.styleable.CircleProgressBar_max, 100);
        mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
        // Without the attribute the stroke is 10 px.
        mPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 10));
        mColor = a.getColor(R.styleable.CircleProgressBar_Paint_Color, Color.rgb(240, 101, 45));
        mInterval = a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, 0);
        mBgColor = a.getColor(R.styleable.CircleProgressBar_Paint_BG_Color, Color.LTGRAY);
        a.recycle();
    }

    public void setNormalColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        // postInvalidate lets this be called from any thread, while setNormalColor uses invalidate
        // and belongs on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole ring inside the view.
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBgColor);
        canvas.drawOval(mOval, mPaint);
        if (mFill) {
            // e.g. stroke 10 and interval 4: the ring's inner edge is 10 px in and the sector oval
            // 14 px in, leaving a 4 px gap.
            mOval.inset(half + mInterval, half + mInterval);
            mPaint.setStyle(Paint.Style.FILL);
        }
        mPaint.setColor(mColor);
        // Starts at -90 degrees, the top, and sweeps clockwise, e.g. 25 of 100 gives 90 degrees;
        // with fill the arc joins the center as a sector.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, mFill, mPaint);
    }
}
