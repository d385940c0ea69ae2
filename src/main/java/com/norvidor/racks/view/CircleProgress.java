package com.norvidor.racks.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norvidor.racks.view.progress.CircleProgressBar;

/**
 * A1 screen dial: a CircleProgressBar whose value is clamped into 0..max (app:max of the layout).
 */
public class CircleProgress extends CircleProgressBar {

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainProgress(int progress) {
        // Clamped first, e.g. with max 100, 150 draws as 100 and -5 as 0.
        setProgressNotInUiThread(Math.max(0, Math.min(progress, mMax)));
    }
}
