/*
 * Callback pair that DataSendUtils calls on the UI thread: onPreExecute before sending,
 * onPostExecute with the reply.
 */
package com.norvidor.racks.entity.send;

public interface AsyncTaskSdkCallBack {
    public void onPostExecute(String result);

    public void onPreExecute();
}
