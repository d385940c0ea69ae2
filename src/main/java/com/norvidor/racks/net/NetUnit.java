/*
 * Sends a JSON request string through RacksApplication.mBlNetwork on a background task and reports
 * to an AsyCallBack. The callback's onPreExecute runs on the UI thread before the request, and its
 * onPostExecute runs afterwards with the reply string.
 */
package com.norvidor.racks.net;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetUnit {
    private static ExecutorService FULL_TASK_EXECUTOR;

    public NetUnit() {
        // The executor is static, so each new NetUnit replaces the pool used by every later
        // sendData.
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    public void sendData(String data, AsyCallBack callBackLisnter) {
        RemoteAsyncTask remoteAsyncTask = new RemoteAsyncTask(data,
               callBackLisnter);
		// From API 11 requests run in parallel on the cached pool; older versions use execute.
		if (Build.VERSION.SDK_INT >= 11) {
			remoteAsyncTask.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			remoteAsyncTask.execute();
		}
    }

    private class RemoteAsyncTask extends AsyncTask<Void, Void, String> {

        private ManageDevice device;
        private AsyCallBack callBackLisnter;
        private String data;

        public RemoteAsyncTask(String data, AsyCallBack callBackLisnter) {
            this.device = device;
            this.data = data;
            this.callBackLisnter = callBackLisnter;
        }

        @Override
        protected void onPostExecute(String returnMSG) {
            super.onPostExecute(returnMSG);
            // callBackLisnter is invoked without a null check, so sendData needs a non-null
            // callback.
            callBackLisnter.onPostExecute(returnMSG);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callBackLisnter.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String returnMSG = null;
        	// Runs on the worker thread and returns the SDK's reply unchanged after logging it at
        	// debug level.
        	returnMSG = RacksApplication.mBlNetwork.requestDispatch(data);
        	Log.d("zzz", "aaaaaaaaaaaaaaaaaaaa" + returnMSG);
            return returnMSG;
        }

    }
}
