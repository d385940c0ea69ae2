/*
 * Two-step callback: onPreExecute before work starts, onPostExecute with the string result.
 */
package com.norvidor.racks.net;

public interface AsyncTaskCallBack {
	public void onPostExecute(String result);
    public void onPreExecute();
}
