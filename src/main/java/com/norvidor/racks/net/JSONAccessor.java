/*
 * Opens a fresh HttpURLConnection for each call, writes the parameter as UTF-8 JSON when there is
 * one, reads the whole body and hands it to Gson for the requested class. Non-200 answers, network
 * errors and parse errors all end in null, and errors are logged under the URL; enableJsonLog only
 * adds a debug line for each answer.
 */
package com.norvidor.racks.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL and reads the JSON answer into a class: GET without a parameter, otherwise POST of
 * the parameter as JSON. Any failure gives null.
 */
public class JSONAccessor {

    private static final String TAG = "JSONAccessor";

    private boolean mJsonLog;

    public JSONAccessor(Context context, int accessType) {
    }

    public void enableJsonLog(boolean enable) {
        mJsonLog = enable;
    }

    public <T> T execute(String url, Object param, Class<T> cls) {
        HttpURLConnection conn = null;
        try {
            Gson gson = new Gson();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read wait at most 10 s; a timeout throws and so yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (param != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(gson.toJson(param).getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, other 2xx codes included, returns null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // The body is gathered as bytes and decoded once, so a UTF-8 character split across
            // two 4096-byte reads stays whole.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            String json = body.toString("UTF-8");
            if (mJsonLog) {
                Log.d(TAG, url + " -> " + json);
            }
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Log.e(TAG, url, e);
            return null;
        } finally {
            // Runs on every exit path, the early null return included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
