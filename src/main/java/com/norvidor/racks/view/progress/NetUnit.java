/*
 * Sends a string request through the application's shared network object on an AsyncTask and
 * reports its progress through an AsyncTaskCallBack. onPreExecute and onPostExecute run on the
 * main thread around doInBackground, which makes the blocking requestDispatch call.
 */
package com.norvidor.racks.view.progress;

import android.os.AsyncTask;
import android.os.Build;

import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetUnit {
	private static ExecutorService FULL_TASK_EXECUTOR;

	public NetUnit() {
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	}

	public void sendData(String data,
			AsyncTaskCallBack callBackLisnter) {
		RemoteAsyncTask asyncTask = new RemoteAsyncTask(data, callBackLisnter);

		// From API 11 the task runs on the cached pool, which adds threads as needed, so requests
		// do not queue behind each other; older versions use plain execute.
		if (Build.VERSION.SDK_INT >= 11) {
			asyncTask.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			asyncTask.execute();
		}

	}

	private class RemoteAsyncTask extends AsyncTask<Void, Void, String> {
		private ManageDevice device;
		private String data;
		private AsyncTaskCallBack callBackLisnter;

		public RemoteAsyncTask(
				String data,
				AsyncTaskCallBack callBackLisnter) {
			this.device = device;
			this.data = data;
			this.callBackLisnter = callBackLisnter;
		}

		@Override
		protected void onPostExecute(String returnMSG) {
			super.onPostExecute(returnMSG);
			// Both hooks use callBackLisnter without a null check, so sendData needs a non-null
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
			// The dispatch result is passed unchanged to onPostExecute.
			String returnMSG = RacksApplication.mBlNetwork
					.requestDispatch(data);
			return returnMSG;
		}

	}
}
