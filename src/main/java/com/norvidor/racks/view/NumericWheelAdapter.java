/*
 * Items are computed on demand from min plus the index; nothing is stored.
 */
package com.norvidor.racks.view;

/**
 * Wheel items min..max, each shown through the format, e.g. "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int mMin;
    private int mMax;
    private String mFormat;

    public NumericWheelAdapter(int min, int max, String format) {
        mMin = min;
        mMax = max;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so 0..59 gives 60 items.
        return mMax - mMin + 1;
    }

    @Override
    public String getItem(int index) {
        return String.format(mFormat, mMin + index);
    }

    @Override
    public int getMaximumLength() {
        // Only the first and last items are measured; with "%02d" over 0..59 both give 2.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
