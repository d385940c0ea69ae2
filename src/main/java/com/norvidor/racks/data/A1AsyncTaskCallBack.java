/*
 * Callback contract that passes a ManageDevice and its A1DataInfo result to onPostExecute, with a
 * no-argument onPreExecute hook.
 */
package com.norvidor.racks.data;

import com.norvidor.racks.db.data.ManageDevice;

public interface A1AsyncTaskCallBack {

    public void onPreExecute();

    public void onPostExecute(ManageDevice device, A1DataInfo result);
}
