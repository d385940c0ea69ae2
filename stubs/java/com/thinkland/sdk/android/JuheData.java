// Stand-in for the Juhe SDK's JuheData: sends a data API request over HTTP off the main thread and answers on it.
package com.thinkland.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JuheData {

    // Only GET is sent: the parameters go into the query string.
    public static void executeWithAPI(Context context, int apiId, final String url, String method,
            final Parameters params, final DataCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int code = -1;
                String body;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + params.mQuery)
                            .openConnection();
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : read(in);
                    conn.disconnect();
                    if (code / 100 != 2) {
                        error = new IOException("HTTP " + code);
                    }
                } catch (IOException e) {
                    error = e;
                    body = e.toString();
                }
                final int statusCode = code;
                final String response = body;
                final Throwable failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(statusCode, response);
                        } else {
                            callBack.onFailure(statusCode, response, failure);
                        }
                        callBack.onFinish();
                    }
                });
            }
        }.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
