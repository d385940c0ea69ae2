/*
 * Hooks called before a background request and with its result.
 */
package com.norvidor.racks.view.progress;

/**
 * 回调接口
 * */
public interface AsyncTaskCallBack {
	void onPreExecute();
	void onPostExecute(String data);
}
