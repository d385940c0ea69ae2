/*
 * Callback pair that NetUnit calls on the UI thread, before a request and then with its reply.
 */
package com.norvidor.racks.net;

public interface AsyCallBack {
	public void onPostExecute(String result);
    public void onPreExecute();
}
