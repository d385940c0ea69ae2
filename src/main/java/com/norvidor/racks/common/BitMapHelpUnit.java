package com.norvidor.racks.common;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * One image loader shared by every screen, so its caches are shared too.
 */
public class BitMapHelpUnit {

    private static BitmapUtils mBitmapUtils;

    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        if (mBitmapUtils == null) {
            // The application context is held, so no activity is kept alive by the static loader.
            mBitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return mBitmapUtils;
    }
}
