package com.norvidor.lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to the temp path of a DownloadParameter, then moves the finished file to its
 * save path. Runs on the calling thread.
 */
public class DownLoadAccessser {

    public interface OnProgressListener {
        void onProgress(long current, long total);
    }

    protected Context mContext;
    /**
     * Posts to the main thread.
     */
    protected Handler mHandler;

    private OnProgressListener mOnProgressListener;
    private long mProgressInterval;
    /**
     * Volatile, so a stop() from another thread is seen by the read loop in execute.
     */
    private volatile boolean mStopped;

    public DownLoadAccessser(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The listener hears at most once per interval (in ms), starting with the first bytes read.
     */
    public void setOnProgressListener(OnProgressListener listener, long interval) {
        mOnProgressListener = listener;
        mProgressInterval = interval;
    }

    /**
     * True once the file is at the save path; false on a failure (reported to onException), a
     * non-200 answer or a stop.
     */
    public Boolean execute(String url, DownloadParameter parameter) {
        // Cleared at the start of each run, so a stop() made before execute begins has no effect.
        mStopped = false;
        File tempFile = new File(parameter.getTempFilePath());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read that stalls for 10 s throws and goes to onException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and the listener then gets -1 as total.
            long total = conn.getContentLength();
            long current = 0;
            // A value of -1 means nothing has been reported yet, so the first chunk is always
            // reported.
            long lastReport = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // The stop flag is checked between reads. A read that is waiting ends only on
                // data, end of stream or timeout.
                while (!mStopped && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    long now = SystemClock.uptimeMillis();
                    if (mOnProgressListener != null && (lastReport < 0 || now - lastReport >= mProgressInterval)) {
                        lastReport = now;
                        // Called on the downloading thread, not through mHandler.
                        mOnProgressListener.onProgress(current, total);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A stopped download deletes its partial temp file and leaves the save path untouched.
            if (mStopped) {
                tempFile.delete();
                return false;
            }
            File saveFile = new File(parameter.getSaveFilePath());
            // Any older file at the save path is removed first. If the rename then fails, the
            // answer is false and the temp file stays.
            saveFile.delete();
            return tempFile.renameTo(saveFile);
        } catch (Exception e) {
            onException(e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Ends a running download; its execute answers false.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Subclasses may override this to handle failures. By default a failure is only logged.
     */
    protected void onException(Exception e) {
        Log.e("DownLoadAccessser", "download failed", e);
    }
}
