/*
 * Callback interface with one method, pullDown, which receives a float value.
 */
package com.handmark.pulltorefresh.library.extras;

public interface OnPullDownLister {
    public void pullDown(float visibelV);
}
