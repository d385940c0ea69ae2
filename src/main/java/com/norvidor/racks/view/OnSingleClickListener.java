package com.norvidor.racks.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through and drops the repeats within INTERVAL ms.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 1000;

    /**
     * Starts one INTERVAL back, so the first click passes even right after boot.
     */
    private long mLastClickTime = -INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The time since boot ignores wall-clock changes; dropped clicks do not move the window.
        if (now - mLastClickTime >= INTERVAL) {
            mLastClickTime = now;
            doOnClick(v);
        }
    }

    public abstract void doOnClick(View v);
}
