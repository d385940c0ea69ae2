/*
 * Static helpers that decode image files at full or reduced size, rescale a bitmap, crop it to a
 * centred circle, and turn a file or media uri into a file path. The reduced decode reads the
 * image bounds first and then decodes again with a sample size. The helpers keep no state between
 * calls.
 */
package com.norvidor.racks.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class BitmapUtil {

    /**
     * Decodes at full resolution, with no sampling.
     */
    public static Bitmap getBitmapFromFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Decodes the file scaled down by the largest power of two that keeps it larger than width x
     * height.
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        // Two passes: the first reads only the bounds, and the second decodes with the chosen
        // sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // For a 4000x3000 file and a 1000x700 request, 4000/2 > 1000 and 3000/2 > 700 give 2; then
        // 4000/4 = 1000 is not > 1000, so the sample size stays 2.
        while (options.outWidth / (sampleSize * 2) > width && options.outHeight / (sampleSize * 2) > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static Bitmap changBitmapSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The largest centred circle of the bitmap, transparent outside.
     */
    public static Bitmap toImageCircle(Bitmap bitmap) {
        // For a 300x200 bitmap, size is 200, left is 50 and top is 0, so the middle 200x200 square
        // is used.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps bitmap pixels only where the circle was already drawn, so the circle has to
        // be painted before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /**
     * The file path of a file:// or media content:// uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are looked up through the media DATA column.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        try {
            // Answers null when the query finds no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
