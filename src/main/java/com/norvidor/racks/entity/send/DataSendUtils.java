/*
 * Sends a JSON request string to the BLNetwork SDK on a background thread and hands the reply
 * string back through an AsyncTaskSdkCallBack on the UI thread. Each sendData call creates a new
 * NewModelSDKSendDataTask, which runs on a cached thread pool where the API level allows.
 */
package com.norvidor.racks.entity.send;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.norvidor.racks.RacksApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class DataSendUtils {
    private BLNetwork mBLNetwork;
    private int repeatCount = 2;
    private int sec1 = 1;
    private int sec2 = 3;
    private static ExecutorService FULL_TASK_EXECUTOR;


    public DataSendUtils() {
        // The pool is static, so each new instance replaces it for every later sendData call;
        // tasks already started keep running on the earlier pool.
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        // The network instance is read once here, so RacksApplication.mBlNetwork must be set
        // before construction.
        mBLNetwork = RacksApplication.mBlNetwork;
    }


    public void sendData(String inJson, AsyncTaskSdkCallBack onAuthListener) {
        NewModelSDKSendDataTask newModelSDKSendDataTask = new NewModelSDKSendDataTask(onAuthListener);
        // From API 11, executeOnExecutor runs tasks in parallel on the cached pool instead of on
        // AsyncTask's default serial queue.
        if (Build.VERSION.SDK_INT >= 11) {
            newModelSDKSendDataTask.executeOnExecutor(FULL_TASK_EXECUTOR, inJson);
        } else {
            newModelSDKSendDataTask.execute(inJson);
        }
    }

    public void setTimeOut(int sec1, int sec2) {
        this.sec1 = sec1;
        this.sec2 = sec2;
    }

    class NewModelSDKSendDataTask extends AsyncTask<String, Void, String> {
        private AsyncTaskSdkCallBack onAuthListener;

        public NewModelSDKSendDataTask(AsyncTaskSdkCallBack onAuthListener) {
            this.onAuthListener = onAuthListener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; params[0] is the JSON string passed to sendData.
            String retData = mBLNetwork.requestDispatch(params[0]).toString();
            return retData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips the callback for a cancelled task or a null listener.
            if (isCancelled()) {
                return;
            }
            if (onAuthListener != null) {
                onAuthListener.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (onAuthListener != null) {
                onAuthListener.onPostExecute(result);
            }
        }

    }
}
