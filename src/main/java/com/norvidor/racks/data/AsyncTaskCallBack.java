/*
 * Callback contract that passes a ManageDevice and its ResultDataInfo to onPostExecute, with a
 * no-argument onPreExecute hook.
 */
package com.norvidor.racks.data;

import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.net.data.ResultDataInfo;

public interface AsyncTaskCallBack {

    public void onPreExecute();

    public void onPostExecute(ManageDevice device, ResultDataInfo result);
}
