/*
 * Shows the saved devices as a pull-to-refresh list that the activity keeps in step with
 * RacksApplication.allDeviceList. A Timer refills the list every 5 seconds while the activity is
 * in the foreground. A tap queries the device's current state and opens the matching control
 * screen. A long press deletes the device, first through BLNetwork and then in the local database.
 * At start-up the activity also fetches a version description over HTTP and offers an update when
 * the remote version code is higher than the installed one.
 */
package com.norvidor.racks.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.dooyapasers.data.NewRacksInfo;
import com.norvidor.dooyapasers.data.RacksInfo;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.adapter.DeviceAdapter;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.data.A1AsyncTaskCallBack;
import com.norvidor.racks.data.A1DataInfo;
import com.norvidor.racks.data.AsyncTaskCallBack;
import com.norvidor.racks.data.UpdateInfo;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.net.ErrCodeParseUnit;
import com.norvidor.racks.net.OldModuleNetUnit;
import com.norvidor.racks.net.data.ResultDataInfo;
import com.norvidor.racks.view.BLAlert;
import com.norvidor.racks.view.MyProgressDialog;
import com.norvidor.racks.view.OnSingleClickListener;
import com.norvidor.racks.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen's menu slides in from the right and comes from MenuBaseActivity through
 * getSlidingMenu().
 */
public class HomeControlMenuActivity extends MenuBaseActivity {

    private RacksApplication mApplication;

    private BLNetwork mBlNetwork;
    private BLNetworkDataParse mBroadLinkNetworkData;
    private Context mContext;
    private BLDooyaPasers mBLDooyaPasers;
    private OldModuleNetUnit mOldModuleAuthUnit;

    /** 轮询刷新设备线程 **/
    private Timer mRefreshDeviceTimer;

    /** 侧边菜单 */
    public SlidingMenu mSlidingMenu;
    /** 菜单按钮 */
    private ImageButton mBtnMenu;
    /** 返回按钮 */
    private ImageButton mBtnReturn;
    /** 页面标题 */
    private TextView mTitleView;
    private PullToRefreshListView mDeviceListV;
    private DeviceAdapter mDeviceAdapter;

    /** 设备列表 */
    private volatile List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
    /** 数据库帮助类 */
    private volatile DatabaseHelper mHelper;
    private BLeAir1Info bLeAir1Info;
    /**
     * These hold the last parsed state, set just before the matching control activity is launched.
     */
    private RacksInfo racksInfo;
    private NewRacksInfo newRacksInfo;

    /**
     * Runs when the user pulls to refresh. The background step does no work. The copied list is
     * not read later. The visible effect is a Timer restart: onPreExecute stops polling, and
     * onPostExecute ends the pull animation and starts a new Timer whose first run has no delay,
     * so the list is refilled straight away.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void> {

        private List<ManageDevice> deviceList = new ArrayList<ManageDevice>();

        public RefreshTask(List<ManageDevice> list) {
            deviceList.addAll(list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopRefreshTimer();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mDeviceAdapter.notifyDataSetChanged();
            mDeviceListV.onRefreshComplete();
            startRefreshTimer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置菜单属性
        mSlidingMenu = getSlidingMenu();
        // The menu opens from the right edge, and a drag on the content only opens it when it
        // starts in the margin.
        getSlidingMenu().setMode(SlidingMenu.RIGHT);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        setContentView(R.layout.blower_main_layout);
        mApplication = (RacksApplication) getApplication();
        mBLDooyaPasers = BLDooyaPasers.getInstance();
        mOldModuleAuthUnit = OldModuleNetUnit.getInstance();
        mContext = this;
        mBlNetwork = BLNetwork.getInstanceBLNetwork(this);
        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();

        // The adapter must exist before findView, because findView attaches it to the list view.
        mDeviceAdapter = new DeviceAdapter(this, mDeviceList);
        findView();
        setListener();

        mTitleView.setText(R.string.device_list);
        // The update check starts on every onCreate and runs on its own, apart from the device
        // list.
        new CheckUpdateTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back with a new intent, any open side menu is closed so the
        // device list is visible.
        getSlidingMenu().showContent();
    }

    private void findView() {
        mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
        mBtnReturn = (ImageButton) findViewById(R.id.btn_return);
        mTitleView = (TextView) findViewById(R.id.title);
        mDeviceListV = (PullToRefreshListView) findViewById(R.id.bm_device_list);

        mDeviceListV.setAdapter(mDeviceAdapter);

        Button toBtn = (Button) findViewById(R.id.to);
        // Opens the Wi-Fi configuration screen for adding a device.
        toBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeControlMenuActivity.this, WifiConfigDeviceActivity.class);
                startActivity(intent);

            }
        });

    }

    private void setListener() {
        mBtnMenu.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                getSlidingMenu().showMenu();
            }
        });

        mBtnReturn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
            }
        });

        mDeviceListV.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh task is passed the live list, and its constructor copies it.
                new RefreshTask(mDeviceList).execute();
            }
        });

        mDeviceListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Devices of type "20244" go through queryNewData and its own parser and control
                // screen. Every other type goes through queryData, which splits again on "20098".
                if (mDeviceList.get(position).getDeviceType().equals("20244")) {
                    queryNewData(mDeviceList.get(position));
                } else {
                    queryData(mDeviceList.get(position));
                }

            }
        });

        mDeviceListV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ManageDevice device = mDeviceList.get(position);
                new AlertDialog.Builder(HomeControlMenuActivity.this).setTitle(R.string.hint)
                        .setMessage(R.string.make_sure_delete_device)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The device is taken when the dialog opens, so a refill of
                                // mDeviceList by the timer before the user confirms changes nothing.
                                new DeleteDeviceTask(device, position).execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only between onResume and onPause, so a background activity does not touch
        // its views.
        startRefreshTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    /**
     * 启动设备刷新线程
     */
    private void startRefreshTimer() {
        // The null check keeps repeated starts, such as from onResume and RefreshTask together,
        // from stacking timers. The first run has no delay, and later runs follow every 5000 ms.
        if (mRefreshDeviceTimer == null) {
            mRefreshDeviceTimer = new Timer();
            mRefreshDeviceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshDeviceList();
                }
            }, 0, 5000L);
        }
    }

    /**
     * 停止设备刷新线程
     */
    private void stopRefreshTimer() {
        if (mRefreshDeviceTimer != null) {
            // A cancelled Timer cannot be scheduled again. Clearing the field lets the next
            // startRefreshTimer create a fresh one.
            mRefreshDeviceTimer.cancel();
            mRefreshDeviceTimer = null;
        }
    }

    /**
     * 刷新设备列表
     */
    private synchronized void refreshDeviceList() {

        // The synchronized lock only covers posting the Runnable. The refill itself runs later on
        // the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The adapter's list is refilled and notified on the UI thread, because this method
                // runs on the Timer thread.
                mDeviceList.clear();
                mDeviceList.addAll(RacksApplication.allDeviceList);
                mDeviceAdapter.notifyDataSetChanged();
            }
        });
    }




    private void queryData(final ManageDevice manageDevice) {
        // The status-query payload is built once and used only by the "20098" branch.
        byte[] data = mBLDooyaPasers.queryRacksDeviceStatue();
        mBroadLinkNetworkData.BLeAirRefreshBytes();
        if (manageDevice.getDeviceType().equals("20098")) {
            // The "20098" path shows a "logging in" progress dialog while sendData runs. On code
            // 0, the reply data is parsed into RacksInfo and attached to the device, and the
            // device is published as RacksApplication.mControlDevice. RacksControlActivity can
            // then find it after the plain Intent, which carries no extras.
            mOldModuleAuthUnit.sendData(manageDevice, data, new AsyncTaskCallBack() {
                MyProgressDialog myProgressDialog;

                @Override
                public void onPreExecute() {
                    myProgressDialog = MyProgressDialog.createDialog(mContext);
                    myProgressDialog.setMessage(R.string.logining);
                    myProgressDialog.show();
                }

                @Override
                public void onPostExecute(ManageDevice manageDevice, ResultDataInfo resultData) {
                    myProgressDialog.dismiss();
                    if (resultData != null) {
                        if (resultData.getCode() == 0) {
                            racksInfo = mBLDooyaPasers.parseRacksInfo(resultData.getData());
                            manageDevice.setRacksInfo(racksInfo);
                            RacksApplication.mControlDevice = manageDevice;
                            Intent intent = new Intent();
                            intent.setClass(mContext, RacksControlActivity.class);
                            startActivity(intent);
                        } else {
                            // For a non-zero code, the toast shows the raw code number. A null
                            // result means no reply came back and is shown as a network error.
                            CommonUnit.showToast(HomeControlMenuActivity.this, "错误码：" + resultData.getCode());
                        }
                    } else {
                        CommonUnit.showToast(HomeControlMenuActivity.this, R.string.err_network);
                    }
                }
            });
        }else {
            // Every other type is queried through queryA1state, with no progress dialog. On code
            // 0, the A1DataInfo reply is stored on the device, and A1Activity is opened the same
            // way, through the static mControlDevice.
            mOldModuleAuthUnit.queryA1state(manageDevice, new A1AsyncTaskCallBack() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(ManageDevice manageDevice, A1DataInfo resultData) {
                    if (resultData != null) {
                        if (resultData.getCode() == 0) {
                            RacksApplication.mControlDevice = manageDevice;
                            manageDevice.setA1DataInfo(resultData);
                            Intent intent = new Intent();
                            intent.setClass(mContext, A1Activity.class);
                            startActivity(intent);
                        } else {
                            CommonUnit.showToast(HomeControlMenuActivity.this, "错误码：" + resultData.getCode());
                        }
                    } else {
                        CommonUnit.showToast(HomeControlMenuActivity.this, R.string.err_network);
                    }
                }
            });
        }
    }

    /**
     * Deletes one device. The remote delete request runs in the background. The local database row
     * and both in-memory lists are only removed once the reply code is 0.
     */
    class DeleteDeviceTask extends AsyncTask<String, Void, String> {

        private ManageDevice mControlDevice;
        private int position;

        MyProgressDialog myProgressDialog;

        public DeleteDeviceTask(ManageDevice mControlDevice, int position) {
            this.mControlDevice = mControlDevice;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.deleting);
            myProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JsonObject in = new JsonObject();
            // The request is a JSON object with the delete API id and the device MAC, sent as a
            // string through requestDispatch. A null reply is shown as a network error.
            in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_DELETE);
            in.addProperty(Constants.KEY_MAC, mControlDevice.getDeviceMac());
            return mBlNetwork.requestDispatch(in.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                JsonObject out = new JsonObject();
                out = new JsonParser().parse(result).getAsJsonObject();
                // The reply must be a JSON object with an integer "code". Any non-zero code is
                // turned into a message by ErrCodeParseUnit.
                if (out.get("code").getAsInt() == 0) {
                    try {
                        ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                        dao.delete(mControlDevice);
                    } catch (SQLException e) {
                        // A failed database delete is only printed. The device is still removed
                        // from both lists, so it disappears until the next start reloads it from
                        // the database.
                        e.printStackTrace();
                    }
                    // The device is removed from both lists. The 5-second refill copies
                    // allDeviceList, so removing it only from mDeviceList would bring it back on
                    // the next tick. List.remove(Object) drops the first element equal to this
                    // device.
                    mDeviceList.remove(mControlDevice);
                    RacksApplication.allDeviceList.remove(mControlDevice);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mDeviceAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    CommonUnit.showToast(HomeControlMenuActivity.this, ErrCodeParseUnit.parser(HomeControlMenuActivity.this, out.get("code").getAsInt()));
                }
            } else {
                CommonUnit.showToast(mContext, R.string.err_network);
            }
            // The dialog is dismissed on every handled outcome: success, error code or no reply.
            myProgressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * The helper is created lazily on first use and reused afterwards; onDestroy releases it.
     */
    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released only when getHelper acquired one, so each OpenHelperManager
        // acquire is matched by exactly one release.
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }

    // 获取当前程序的版本号
    public static int getVersionCode(Context mContext) {
        // Any failure in the lookup returns 0. A positive remote version then always counts as
        // newer.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            String pkName = mContext.getPackageName();
            versionCode = mContext.getPackageManager().getPackageInfo(
                    pkName, 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Fetches the version description with a GET that has 4-second connect and read timeouts. Only
     * an HTTP 200 body is parsed. A non-200 status or any exception gives null, and null shows
     * nothing.
     */
    private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
        @Override
        protected UpdateInfo doInBackground(Void... params) {
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                // 客户端连接返回数据
                byteArrayOutputStream = new ByteArrayOutputStream();
                URL url = new URL(
                        "https://updates.example/soft/app/version.html");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(4000);
                conn.setReadTimeout(4000);
                conn.setRequestMethod("GET");
                int code = conn.getResponseCode();
                if (code == 200) {
                    inputStream = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // The body is read in 1024-byte chunks until read returns -1. The bytes are
                    // then decoded with the platform default charset and mapped by Gson onto
                    // UpdateInfo.
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    String result = new String(byteArrayOutputStream.toByteArray());
                    Gson mJson = new Gson();
                    UpdateInfo updateInfo = mJson.fromJson(result, UpdateInfo.class);
                    return updateInfo;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally on every path. A failed close is only
                // printed.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final UpdateInfo result) {
            // For example, an installed code of 3 and a remote version of 4 shows the alert, while
            // a remote version of 3 shows nothing.
            if (result != null && getVersionCode(HomeControlMenuActivity.this) < result.getVersion()) {

                BLAlert.showAlert(HomeControlMenuActivity.this, R.string.new_version_update, result.getUpdates(),
                        R.string.update_sure, R.string.cancel, new BLAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // Button index 0 is the confirm button, which hands the download
                                // URL to the application's updateApk. Any other index just closes
                                // the alert.
                                switch (whichButton) {
                                    case 0: {
                                        mApplication.updateApk(result.getUrl());
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }

                        }).setCancelable(false);

            }
        }
    }

    /**
     * Follows the same flow as the "20098" branch of queryData, but with the new-style query
     * payload, parseNewRacksInfo and NewRacksControlActivity. The same two error toasts are shown.
     */
    private void queryNewData(final ManageDevice manageDevice) {
        byte[] data = mBLDooyaPasers.queryNewRacksDeviceStatue();

        Log.e("gucdxj", "data="+ CommonUnit.parseData(data));
        mOldModuleAuthUnit.sendData(manageDevice, data, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(mContext);
                myProgressDialog.setMessage(R.string.logining);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(ManageDevice manageDevice, ResultDataInfo resultData) {
                // The dialog is checked for null before dismiss, so onPostExecute does not depend
                // on onPreExecute having run first.
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                if (resultData != null) {
                    if (resultData.getCode() == 0) {
                        newRacksInfo = mBLDooyaPasers.parseNewRacksInfo(resultData.getData());
                        manageDevice.setNewRacksInfo(newRacksInfo);
                        RacksApplication.mControlDevice = manageDevice;

                        Intent intent = new Intent();
                        intent.setClass(mContext, NewRacksControlActivity.class);
                        startActivity(intent);
                    } else {
                        CommonUnit.showToast(HomeControlMenuActivity.this, "错误码：" + resultData.getCode());
                    }
                }else {
                    CommonUnit.showToast(HomeControlMenuActivity.this, R.string.err_network);
                }
            }
        });

    }

}
