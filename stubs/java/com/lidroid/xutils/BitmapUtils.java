// Stand-in for xUtils' BitmapUtils: decodes image files into views, keeping the bitmaps in a memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {
    private final Context mContext;
    private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public BitmapUtils(Context context) {
        mContext = context;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                    BitmapLoadFrom from) {
                show(view, new BitmapDrawable(mContext.getResources(), bitmap));
            }

            @Override
            public void onLoadFailed(T view, String uri, Drawable failedDrawable) {
                show(view, failedDrawable);
            }
        });
    }

    /**
     * Decodes at once on the calling thread and only from a local file path, unlike xUtils, which
     * loads in the background and also fetches network URIs into a disk cache.
     */
    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        Bitmap bitmap = mMemoryCache.get(uri);
        BitmapLoadFrom from = BitmapLoadFrom.MEMORY_CACHE;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(uri);
            from = BitmapLoadFrom.URI;
        }
        if (bitmap == null) {
            // A failure always passes a null drawable here, where xUtils passes the load-failed
            // drawable from its display config.
            callBack.onLoadFailed(container, uri, null);
            return;
        }
        mMemoryCache.put(uri, bitmap);
        callBack.onLoadCompleted(container, uri, bitmap, mConfig, from);
    }

    // There is no disk cache: files are read where they lie.
    public void clearCache(String uri) {
        clearMemoryCache(uri);
    }

    public void clearMemoryCache(String uri) {
        mMemoryCache.remove(uri);
    }

    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
