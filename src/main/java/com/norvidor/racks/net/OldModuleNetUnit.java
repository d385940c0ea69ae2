/*
 * Sends byte payloads and A1 state queries to devices through an SDKDataPassthroughUnit on
 * background AsyncTasks and reports the results to callbacks on the UI thread. One shared instance
 * comes from getInstance; it owns a cached thread pool and the passthrough unit built around
 * RacksApplication.mBlNetwork. Both sendData overloads create an OldModleSendDataTask, and
 * queryA1state creates an A1ModelSendDataTask. Each task receives the device as its execute
 * argument, returns null for a null device and passes the device along with the result to the
 * callback.
 */
package com.norvidor.racks.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.SDKDataPassthroughUnit;
import com.norvidor.racks.data.A1AsyncTaskCallBack;
import com.norvidor.racks.data.A1DataInfo;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.net.data.ResultDataInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OldModuleNetUnit {

    private SDKDataPassthroughUnit mSdkDataPassthroughUnit;
    private int repeatCount = 3;
    private int sec1 = 3;
    private int sec2 = 3;
    private static ExecutorService FULL_TASK_EXECUTOR;
    private static OldModuleNetUnit mOldModuleNetUnit;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static OldModuleNetUnit getInstance(){
        if(mOldModuleNetUnit==null){
            mOldModuleNetUnit = new OldModuleNetUnit();
        }
        return mOldModuleNetUnit;
    }

    private OldModuleNetUnit() {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        // mBlNetwork is read once, on the first getInstance call, so the application must have
        // created it before then.
        mSdkDataPassthroughUnit = new SDKDataPassthroughUnit(RacksApplication.mBlNetwork);
    }

    @SuppressLint("NewApi")
    public void sendData(ManageDevice device, byte[] data, com.norvidor.racks.data.AsyncTaskCallBack callBackLisnter) {
        // This overload fixes the order argument to 0x65; use the other overload to pass a
        // different value.
        OldModleSendDataTask oldModleSendDataTask = new OldModleSendDataTask(callBackLisnter,
                data, (short) 0x65);

        // From API 11 tasks run in parallel on the cached pool; earlier versions use execute.
        if (Build.VERSION.SDK_INT >= 11) {
            oldModleSendDataTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        } else {
            oldModleSendDataTask.execute(device);
        }
    }

    @SuppressLint("NewApi")
    public void sendData(ManageDevice device, byte[] data,short order, com.norvidor.racks.data.AsyncTaskCallBack callBackLisnter) {
        OldModleSendDataTask oldModleSendDataTask = new OldModleSendDataTask(callBackLisnter,
                data, order);

        if (Build.VERSION.SDK_INT >= 11) {
            oldModleSendDataTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        } else {
            oldModleSendDataTask.execute(device);
        }
    }

    @SuppressLint("NewApi")
    public void queryA1state(ManageDevice device, A1AsyncTaskCallBack callBackLisnter) {
        A1ModelSendDataTask a1ModelSendDataTask = new A1ModelSendDataTask(device, callBackLisnter);
        if (Build.VERSION.SDK_INT >= 11) {
            a1ModelSendDataTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        } else {
            a1ModelSendDataTask.execute(device);
        }
    }

    class OldModleSendDataTask extends AsyncTask<ManageDevice, Void, ResultDataInfo> {

        private ManageDevice manageDevice;
        private com.norvidor.racks.data.AsyncTaskCallBack mOnAuthLisnter;
        private byte[] data;
        private short order;

        public OldModleSendDataTask(com.norvidor.racks.data.AsyncTaskCallBack onAuthLisnter, byte[] data, short order) {
            mOnAuthLisnter = onAuthLisnter;
            this.data = data;
            this.order = order;
        }

        @Override
        protected void onPostExecute(ResultDataInfo result) {
            super.onPostExecute(result);
            // manageDevice was assigned in doInBackground, and AsyncTask makes that write visible
            // here, so the callback receives the device that was sent, or null. The listener must
            // be non-null.
            mOnAuthLisnter.onPostExecute(manageDevice, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mOnAuthLisnter.onPreExecute();
        }

        @Override
        protected ResultDataInfo doInBackground(ManageDevice... params) {
            // The device comes from the execute argument rather than from the constructor.
            manageDevice = params[0];
            ResultDataInfo ret;
            // A null device skips the SDK call and yields a null result, which the callback must
            // handle.
            if(manageDevice==null){
                ret = null;
                Log.e("gucdxj", "null");
            }else{
                // The SDK call takes the MAC and the device type along with the raw bytes.
                ret = mSdkDataPassthroughUnit.sendByteData(manageDevice.getDeviceMac(),
                        manageDevice.getDeviceType(), data);
            }
            return ret;
        }

    }

    class A1ModelSendDataTask extends AsyncTask<ManageDevice, Void, A1DataInfo> {

        private ManageDevice manageDevice;
        private A1AsyncTaskCallBack mOnAuthLisnter;

        public A1ModelSendDataTask(ManageDevice manageDevice, A1AsyncTaskCallBack onAuthLisnter) {
            // Set here and again in doInBackground from the same object that queryA1state passes,
            // so that device reaches onPostExecute.
            this.manageDevice = manageDevice;
            mOnAuthLisnter = onAuthLisnter;
        }

        @Override
        protected void onPostExecute(A1DataInfo result) {
            super.onPostExecute(result);
            mOnAuthLisnter.onPostExecute(manageDevice, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mOnAuthLisnter.onPreExecute();
        }

        @Override
        protected A1DataInfo doInBackground(ManageDevice... params) {
            manageDevice = params[0];
            // Only the MAC is sent for the A1 query; a null device gives a null result without
            // calling the SDK.
            A1DataInfo a1DataInfo = manageDevice == null ? null : mSdkDataPassthroughUnit.sendDataToA1(manageDevice.getDeviceMac());
            return a1DataInfo;
        }
    }
}
