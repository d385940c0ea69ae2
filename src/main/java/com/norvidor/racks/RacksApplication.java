/*
 * Application subclass that holds app-wide state and device sync. onCreate fills Settings with
 * screen metrics and storage folders, loads city names from a city database (copying it in when
 * empty), then starts crash reporting. initBLNetWork creates the shared BLNetwork instance, sends
 * an init request, then probes for devices. Each probed device is reconciled by
 * checkCreateOrUpdateScanDevice against the ManageDevice table and the static allDeviceList,
 * re-registering changed devices with a delete then an add. DeviceRefreshThread repeats that probe
 * every 3 seconds, and UpdateTask downloads an APK with a progress notification, checks its
 * signature and launches the installer.
 */
package com.norvidor.racks;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.norvidor.lib.net.DownLoadAccessser;
import com.norvidor.lib.net.DownloadParameter;
import com.norvidor.racks.activity.HomeControlMenuActivity;
import com.norvidor.racks.common.CityDBCopyUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.data.ScanDeviceType;
import com.norvidor.racks.db.data.CityDatabaseHelper;
import com.norvidor.racks.db.data.CityInfo;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.CityInfoDao;
import com.norvidor.racks.db.data.dao.DeviceRelateDao;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.net.NetUnit;
import com.norvidor.racks.udp.ApkAccessor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RacksApplication extends Application {
    /**
     * Set in onCreate from preference key city_name, defaulting to 南京 when none is stored;
     * setCityName changes only this field, not the preference.
     */
    public String                  cityName;

    /**
     * One name per city row, in queryForAll order; stays null if loading the city database throws.
     */
    public String[]                cityStr;

    public String[]                cityLists;
    public SharedPreferences       share;
    public List<Activity>          mActivityList            = new ArrayList<Activity>();

    /**
     * Process-wide device list; checkCreateOrUpdateScanDevice appends new devices and patches
     * entries with a matching MAC so it agrees with the stored rows.
     */
    public static List<ManageDevice> allDeviceList          = new ArrayList<ManageDevice>();
    public static ManageDevice     mControlDevice;

    /**
     * Shared network-library instance, created on demand by initBLNetWork, probeList or the
     * refresh thread; deleteDevice and addDevice expect it to be set already.
     */
    public static BLNetwork        mBlNetwork;
    public static NetUnit          mNetUnit;

    private static String          mDistrictJson;
    private static Context         mContext;

    private String                 cityWeather;
    public String                  cityTemp;
    public String                  cityPm;
    public String                  cityShidu;

    public List<CityInfo>          list;

    /**
     * Built on first use by initDataBaseDao and reused; looked up by MAC as its id.
     */
    private ManageDeviceDao        mManageDeviceDao;
    private DeviceRelateDao        mDeviceRadiusDao;
    
    /**
     * Result of the latest probeList call, replaced on each call.
     */
    private ArrayList<ScanDeviceType> deviceArrayList;

    public static boolean          INFO                     = false;

    /**
     * The running update task or null; updateApk starts one only while null, and onPostExecute or
     * stopUpdate set it back to null.
     */
    public UpdateTask              mUpdateTask;

    /**
     * volatile because the refresh thread reads it on its own thread to learn whether it is still
     * the current refresher, while other threads set or clear it.
     */
    public volatile DeviceRefreshThread mDeviceRefreshThread = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills Settings with screen metrics and storage paths and creates the folders before
        // anything else here runs.
        start();
        share = getSharedPreferences(Constants.SHARED_PRE_ONCE, MODE_PRIVATE);
        mContext = this;
        cityName = share.getString("city_name", "南京");

        // Any failure while loading cities is caught and dropped, leaving list and cityStr as they
        // were.
        try {
            CityDatabaseHelper cityDatabaseHelper = new CityDatabaseHelper(mContext);
            // Opens the database through the helper before the DAO queries it.
            cityDatabaseHelper.getWritableDatabase();
            CityInfoDao cityInfoDao = new CityInfoDao(cityDatabaseHelper);
            list = cityInfoDao.queryForAll();
            // When the table yields nothing, the database named by Constants.CITY_DB_NAME is
            // copied in by CityDBCopyUnit and queried again.
            if (list == null || list.isEmpty()) {
                CityDBCopyUnit cityDBCopyUnit = new CityDBCopyUnit(mContext, Constants.CITY_DB_NAME);
                cityDBCopyUnit.copyDatabase();
                list = cityInfoDao.queryForAll();
            }
            cityStr = new String[list.size()];
            for (int j = 0; j < list.size(); j++)
                cityStr[j] = list.get(j).getName().toString();

            cityDatabaseHelper.close();
        } catch (Exception e) {

        }

        // Crash reporting starts last, after the city load, with its debug flag off.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

    }

    /**
     * Reuses the static instance if one exists, and sends the init request before the first probe.
     */
    public void initBLNetWork() {
        if (mBlNetwork == null) {
            mBlNetwork = BLNetwork.getInstanceBLNetwork(this);
        }
        init();
        probeList();
    }

    /**
     * Builds the init JSON from Constants (API id, command, license and license type, main and
     * backup UDP servers and ports, main TCP server and port) and dispatches it; the reply string
     * is not read.
     */
    private void init() {
        JsonObject in = new JsonObject();
        in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_INIT);
        in.addProperty(Constants.KEY_COMMAND, Constants.VALUE_COMMAND_INIT);
        in.addProperty(Constants.KEY_LICENSE, Constants.VALUE_LICENSE);
        in.addProperty(Constants.KEY_TYPE_LICENSE, Constants.VALUE_TYPE_LICENSE);

        in.addProperty(Constants.KEY_MAIN_UDP_SER, Constants.VALUE_MAIN_UDP_SER);

        in.addProperty(Constants.KEY_BACKUP_UDP_SER, Constants.VALUE_BACKUP_UDP_SER);
        in.addProperty(Constants.KEY_MAIN_TCP_SER, Constants.VALUE_MAIN_TCP_SER);
        in.addProperty(Constants.KEY_MAIN_UDP_PORT, Constants.VALUE_MAIN_UDP_PORT);
        in.addProperty(Constants.KEY_BACKUP_UDP_PORT, Constants.VALUE_BACKUP_UDP_PORT);
        in.addProperty(Constants.KEY_MAIN_TCP_PORT, Constants.VALUE_MAIN_TCP_PORT);
        
        mBlNetwork.requestDispatch(in.toString());
    }

    /**
     * Caches screen height, width and status-bar height in Settings, then picks a base folder: on
     * external storage when it is mounted, else under the data directory. For example, with
     * FILE_NAME x and external storage at /sdcard, the paths become /sdcard/x, /sdcard/x/temp and
     * /sdcard/x/cache, plus the two icon folders.
     */
    public void start() {
        Settings.P_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        Settings.P_WIDTH = getResources().getDisplayMetrics().widthPixels;

        Settings.STATUS_HEIGHT = getStatusBarHeight();
        String fileName = Constants.FILE_NAME;

        String basePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
        } else {
            // Fallback is the data directory, then /data/, then the file name, e.g. /data/data/x
            // when the data directory is /data.
            basePath = Environment.getDataDirectory().getPath() + "/data/" + fileName;
        }
        Settings.BASE_PATH = basePath;
        Settings.TEMP_PATH = basePath + "/temp";
        Settings.CACHE_PATH = basePath + "/cache";
        Settings.DEVICE_ICON_PATH = basePath + File.separator + Constants.FILE_DEVICE_ICON;
        Settings.DEVICE_ALL_ICON_PATH = basePath + File.separator + Constants.FILE_ALL_DEVICE_ICON;
        // mkdirs also creates missing parents and just returns false when the folder already
        // exists, so repeating this on every launch changes nothing.
        new File(Settings.BASE_PATH).mkdirs();
        new File(Settings.TEMP_PATH).mkdirs();
        new File(Settings.CACHE_PATH).mkdirs();
        new File(Settings.DEVICE_ICON_PATH).mkdirs();
        new File(Settings.DEVICE_ALL_ICON_PATH).mkdirs();
        // Each icon folder gets a .nomedia entry, which mkdirs creates as a directory.
        new File(Settings.DEVICE_ICON_PATH, ".nomedia").mkdirs();
        new File(Settings.DEVICE_ALL_ICON_PATH, ".nomedia").mkdirs();
    }

    /**
     * Gets the internal status_bar_height resource id by reflection on
     * com.android.internal.R$dimen, reading the field from a new instance, and turns that id into
     * pixels; any reflective or resource failure gives 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            result = 0;
        }
        return result;
    }

    /**
     * Asks the network library, on the calling thread, for the devices it currently sees, turns
     * the list array of the JSON reply into ScanDeviceType objects with Gson, and passes each one
     * to checkCreateOrUpdateScanDevice. A null reply string does nothing.
     */
    public void probeList() {

        JsonObject response = null;
        JsonObject in = new JsonObject();
        JsonObject jsonPayload = new JsonObject();
        JsonArray jsonListArray = new JsonArray();

        in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_PROBELIST);
        in.addProperty(Constants.KEY_COMMAND, Constants.VALUE_COMMAND_PROBELIST);

        String request = in.toString();
        if (mBlNetwork == null) {
            mBlNetwork = BLNetwork.getInstanceBLNetwork(this);
        }
        String strProbelistResponse = mBlNetwork.requestDispatch(request);
        Log.i("jsj", "probe list is " + strProbelistResponse);
        if (strProbelistResponse != null) {
            response = new JsonParser().parse(strProbelistResponse).getAsJsonObject();
            if (response != null) {
            	ScanDeviceType device;
                jsonListArray = response.get("list").getAsJsonArray();
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<ScanDeviceType>>() {
                }.getType();
                // The TypeToken keeps the generic element type, so each array element becomes a
                // ScanDeviceType rather than a plain map.
                deviceArrayList = gson.fromJson(jsonListArray, listType);
                if (deviceArrayList.size() > 0) {
                	for (int i = 0; i < deviceArrayList.size(); i++) {
                		device = deviceArrayList.get(i);
						// Each call may write to the device table and send delete or add requests
						// to the library.
						checkCreateOrUpdateScanDevice(device);
					}
				}
            }
        }
    }

    /**
     * Asks the library to drop the device with this MAC; the reply is discarded.
     */
    public static void deleteDevice(String mac) {
        JsonObject in = new JsonObject();
        in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_DELETE);
        in.addProperty(Constants.KEY_COMMAND, Constants.VALUE_COMMAND_DELETE);
        in.addProperty(Constants.KEY_MAC, mac);
        String request = in.toString();
        mBlNetwork.requestDispatch(request);
    }

    /**
     * Registers a probed device with the library, sending MAC, type, name, lock, password, id,
     * subdevice and key; the reply is discarded.
     */
    public static void addDevice(ScanDeviceType selectedDevice) {
    	Log.e("jsj", "add device type "+selectedDevice.getType());
        JsonObject in = new JsonObject();
        in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_ADD);
        in.addProperty(Constants.KEY_COMMAND, Constants.VALUE_COMMAND_ADD);
        in.addProperty(Constants.KEY_MAC, selectedDevice.getMac());
        in.addProperty(Constants.KEY_TYPE, selectedDevice.getType());
        in.addProperty(Constants.KEY_NAME, selectedDevice.getName());
        in.addProperty(Constants.KEY_LOCK, selectedDevice.getLock());
        in.addProperty(Constants.KEY_PASSWORD, selectedDevice.getPassword());
        in.addProperty(Constants.KEY_ID, selectedDevice.getId());
        in.addProperty(Constants.KEY_SUBDEVICE, selectedDevice.getSubdevice());
        in.addProperty(Constants.KEY_KEY, selectedDevice.getKey());

        String request = in.toString();
        mBlNetwork.requestDispatch(request);
    }

    /**
     * Reconciles one probed device with the local table, keyed by MAC. A known, unchanged device
     * causes nothing. A known but changed one is deleted from and re-added to the library, and its
     * new values are written to the row and to the matching allDeviceList entry. An unknown device
     * is skipped if locked; otherwise it is stored with the next order number, appended to the
     * list and registered. synchronized because probeList and the refresh thread both call it.
     */
    public synchronized void checkCreateOrUpdateScanDevice(ScanDeviceType scanDeviceType) {
        ManageDevice localDevice = null;
        try {
            // Builds the DAOs if they do not exist yet.
            initDataBaseDao();
            localDevice = mManageDeviceDao.queryForId(scanDeviceType.getMac());
            
            if (localDevice != null) {
            	//本地手机管理设备表中已有同样的mac
            	
            	//先来判断这个设备的属性是否发生了改变
            	// The special product name is stored under its localized name, so it is compared as that.
            	if (localDevice.getDeviceName().equals(scanDeviceType.getName().equals("好易点晾衣架")
            			? getResources().getString(R.string.our_product) : scanDeviceType.getName()) && 
            			localDevice.getDeviceLock() == scanDeviceType.getLock() &&
            			localDevice.getDevicePassword() == scanDeviceType.getPassword() &&
            			localDevice.getPublicKey().equals(scanDeviceType.getKey()) &&
            			localDevice.getTerminalId() == scanDeviceType.getId()) {
            		//如果设备属性没有发生改变设备，则不需要进行其他操作
            		return;
            	}
            	
				//删除原来的设备,
				deleteDevice(localDevice.getDeviceMac());
				//重新添加设备
				addDevice(scanDeviceType);
            	
                // Lock 1 keeps the stored password and only sets the lock; any other lock value
                // stores the probed password and sets the lock to 0.
                if (scanDeviceType.getLock() == 1) {
                    localDevice.setDeviceLock(1);
                } else {
                    localDevice.setDevicePassword(scanDeviceType.getPassword());
                    localDevice.setDeviceLock(0);
                }
                // Same name mapping as the new-device branch below, so stored names always use the
                // localized product text.
                if (scanDeviceType.getName().equals("好易点晾衣架")) {
                	localDevice.setDeviceName(getResources().getString(R.string.our_product));
				}else {
					localDevice.setDeviceName(scanDeviceType.getName());
				}
                localDevice.setPublicKey(scanDeviceType.getKey());
                localDevice.setTerminalId(scanDeviceType.getId());
                // Writes the changed values back to the same row, keyed by its MAC.
                mManageDeviceDao.createOrUpdate(localDevice);
                // Patches only the first entry with the same MAC, taking the name from the row
                // just written so both hold the mapped name.
                for (int i = 0; i < allDeviceList.size(); i++) {
                    ManageDevice manageDevice = allDeviceList.get(i);
                    if (manageDevice.getDeviceMac().equals(scanDeviceType.getMac())) {
                        if (scanDeviceType.getLock() == 1) {
                            manageDevice.setDeviceLock(1);
                        } else {
                            manageDevice.setDevicePassword(scanDeviceType.getPassword());
                            manageDevice.setDeviceLock(0);
                        }
                        manageDevice.setDeviceName(localDevice.getDeviceName());
                        manageDevice.setPublicKey(scanDeviceType.getKey());
                        manageDevice.setTerminalId(scanDeviceType.getId());
                        break;
                    }
                }
            } else {
                // 如果锁着就不添加到备添加列表
                if (scanDeviceType.getLock() == 1) {
                    return;
                }
                ManageDevice serverDevice = new ManageDevice();
                serverDevice.setDeviceMac(scanDeviceType.getMac());
                if (scanDeviceType.getName().equals("好易点晾衣架")) {
                	serverDevice.setDeviceName(getResources().getString(R.string.our_product));
				}else {
					serverDevice.setDeviceName(scanDeviceType.getName());
				}
                serverDevice.setDevicePassword(scanDeviceType.getPassword());
                serverDevice.setDeviceType(scanDeviceType.getType());
                serverDevice.setDeviceLock(scanDeviceType.getLock());
                serverDevice.setPublicKey(scanDeviceType.getKey());
                serverDevice.setTerminalId(scanDeviceType.getId());
                serverDevice.setSubDevice(scanDeviceType.getSubdevice());
                // Order continues from the last device queryAllDevices returns: if that device has
                // order 4, the new one gets 5; with no devices, the order keeps ManageDevice's
                // default.
                List<ManageDevice> devices = mManageDeviceDao.queryAllDevices();

                if (!devices.isEmpty()) {
                    serverDevice.setOrder(devices.get(devices.size() - 1).getOrder() + 1);
                }

                // 数据映射关系
                try {
                    // The list append and the library registration run only after the row is
                    // saved; a SQLException on save skips both.
                    mManageDeviceDao.createOrUpdate(serverDevice);
                    allDeviceList.add(serverDevice);
                    addDevice(scanDeviceType);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates each DAO once over the ORMLite helper from OpenHelperManager; a SQLException is only
     * logged, leaving that DAO null so a later call tries again.
     */
    private void initDataBaseDao() {
        try {
            if (mManageDeviceDao == null) {
                mManageDeviceDao = new ManageDeviceDao(OpenHelperManager.getHelper(this, DatabaseHelper.class));
            }

            if (mDeviceRadiusDao == null) {
                mDeviceRadiusDao = new DeviceRelateDao(OpenHelperManager.getHelper(this, DatabaseHelper.class));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getCityWeather() {
        return cityWeather;
    }

    public void setCityWeather(String cityWeather) {
        this.cityWeather = cityWeather;
    }

    public String getCityTemp() {
        return cityTemp;
    }

    public void setCityTemp(String cityTemp) {
        this.cityTemp = cityTemp;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityPm() {
        return cityPm;
    }

    public void setCityPm(String cityPm) {
        this.cityPm = cityPm;
    }

    public String getCityShidu() {
        return cityShidu;
    }

    public void setCityShidu(String cityShidu) {
        this.cityShidu = cityShidu;
    }

    /**
     * Downloads an APK from the URL passed to execute, showing progress in notification id 1, and
     * opens the installer if the download succeeds and the signature check passes. onPreExecute,
     * onProgressUpdate and onPostExecute run on the main thread, doInBackground on a worker
     * thread.
     */
    public class UpdateTask extends AsyncTask<String, Integer, File> {
        private Notification mNotification;

        /**
         * Fetched when the task object is built, through the outer application's getSystemService.
         */
        NotificationManager  mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        /**
         * Kept so stop can abort a download that doInBackground has started.
         */
        private ApkAccessor  mApkAccessor;

        public UpdateTask() {

        }

        public Notification getNotification() {
            return mNotification;
        }

        @Override
        protected void onPreExecute() {
            // Starts with title and text formatted with 0 and a progress bar at 0 of 100 in the
            // custom layout.
            mNotification = new Notification(R.drawable.icon, getString(R.string.update_title, 0),
                    System.currentTimeMillis());
            // FLAG_NO_CLEAR keeps the user from dismissing it; only cancel(1) removes it.
            mNotification.flags = Notification.FLAG_NO_CLEAR;
            mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
            mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, 0));
            mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0, false);
            Intent notificationIntent = new Intent(RacksApplication.this, HomeControlMenuActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping opens HomeControlMenuActivity; FLAG_UPDATE_CURRENT reuses any pending intent
            // with request code 0 and replaces its extras.
            mNotification.contentIntent = PendingIntent.getActivity(RacksApplication.this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Every call here uses id 1, so each progress update replaces this notification in
            // place.
            mNotificationManager.notify(1, mNotification);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the percent sent by publishProgress, e.g. 42 gives text formatted
            // with 42 and a bar at 42 of 100.
            mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, progress[0]));
            mNotification.contentView.setProgressBar(R.id.notify_pb, 100, progress[0], false);
            mNotificationManager.notify(1, mNotification);
        }

        @Override
        protected void onPostExecute(File result) {
            // The notification and the task slot are cleared before the result is checked, so a
            // failed check still frees updateApk to start a new task.
            mNotificationManager.cancel(1);
            mUpdateTask = null;
            if (result != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the system package installer for the checked APK, then System.exit ends
                // this process.
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            }
        }

        @Override
        protected File doInBackground(String... params) {
            DownloadParameter downloadParam = new DownloadParameter();
            // Both names sit in Settings.TEMP_PATH; the file checked below is built from the same
            // folder and name, so the two must match.
            downloadParam.setTempFilePath(Settings.TEMP_PATH + File.separator + "update.apk.tmp");
            downloadParam.setSaveFilePath(Settings.TEMP_PATH + File.separator + "update.apk");

            mApkAccessor = new ApkAccessor(RacksApplication.this);
            mApkAccessor.setOnProgressListener(new DownLoadAccessser.OnProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    // Percent is current*100/total in long math, then cast, e.g. 3000 of 12000
                    // bytes gives 25.
                    publishProgress((int) (current * 100 / total));
                }
            }, 2000);
            // The download runs on this worker and returns its result here; null and false are
            // both treated as failure.
            Boolean success = mApkAccessor.execute(params[0], downloadParam);
            // Sets the bar to 100 whether or not the download succeeded.
            publishProgress(100);
            if (success == null || !success) {
                return null;
            }
            File apkFile = new File(Settings.TEMP_PATH, "update.apk");
            // Returns the file only if it is a package with this app's name and the same
            // signatures; otherwise null, and onPostExecute skips the install.
            return isSignedLikeThisApp(apkFile) ? apkFile : null;
        }

        /**
         * Aborts the accessor if the download has begun and removes the notification; the
         * AsyncTask is not cancelled, so doInBackground still returns and onPostExecute still
         * runs.
         */
        public void stop() {
            if (mApkAccessor != null) {
                mApkAccessor.stop();
            }

            mNotificationManager.cancel(1);
        }
    }

    /**
     * Reads signatures from the archive and from the installed package and compares the two arrays
     * element by element with Arrays.equals. Returns false when the archive cannot be parsed, has
     * no signatures, or names another package.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs at most one update at a time; a call while a task is set is ignored, URL included.
     */
    public void updateApk(String url) {
        if (mUpdateTask == null) {
            mUpdateTask = new UpdateTask();
            mUpdateTask.execute(url);
        }
    }

    /**
     * Clears the slot at once so updateApk can start a new task, even while the old task's
     * background work may still be running.
     */
    public void stopUpdate() {
        if (mUpdateTask != null) {
            mUpdateTask.stop();
            mUpdateTask = null;
        }
    }

    /**
     * Clearing the field is what ends the refresh loop; interrupt does not cut SystemClock.sleep
     * short, because that sleep defers interrupts.
     */
    public void finish() {
        if (mDeviceRefreshThread != null) {
            mDeviceRefreshThread.interrupt();
            mDeviceRefreshThread = null;
        }
        System.gc();
    }

    /**
     * Starts a refresher only while the field is null. A refresher that ends on its own leaves the
     * field set, so a new one starts only after finish clears it.
     */
    public void startRefreshDevice() {
        if (mDeviceRefreshThread == null) {
            mDeviceRefreshThread = new DeviceRefreshThread();
            mDeviceRefreshThread.start();
        }
    }

    /**
     * Polls the network library on its own thread, doing probeList's work every 3 seconds.
     */
    private class DeviceRefreshThread extends Thread {

        public DeviceRefreshThread() {
        }

        @Override
        public void run() {
            // Loops until finish clears the field or a new thread replaces this one; it stops early
            // after any probe that returns no response.
            while (mDeviceRefreshThread == this) {
                try {
                    // Waits 3000 ms before every probe, the first one included.
                    SystemClock.sleep(3000);

                    JsonObject response = null;
                    JsonObject in = new JsonObject();
                    JsonObject jsonPayload = new JsonObject();
                    JsonArray jsonListArray = new JsonArray();

                    in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_PROBELIST);
                    in.addProperty(Constants.KEY_COMMAND, Constants.VALUE_COMMAND_PROBELIST);

                    String request = in.toString();
                    // Creates the library instance here too if it is missing, but sends no init
                    // request in that case.
                    if (mBlNetwork == null) {
                        mBlNetwork = BLNetwork.getInstanceBLNetwork(RacksApplication.this);
                    }
                    String strProbelistResponse = mBlNetwork.requestDispatch(request);
                    Log.i("jsj", "probe list is " + strProbelistResponse);
                    if (strProbelistResponse != null) {
                        response = new JsonParser().parse(strProbelistResponse).getAsJsonObject();
                        if (response != null) {
                        	ScanDeviceType device;
                            jsonListArray = response.get("list").getAsJsonArray();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<ScanDeviceType>>() {
                            }.getType();
                            // Its own list, so probeList on the main thread cannot swap it mid-loop.
                            ArrayList<ScanDeviceType> deviceArrayList = gson.fromJson(jsonListArray, listType);
                            if (deviceArrayList.size() > 0) {
                            	for (int i = 0; i < deviceArrayList.size(); i++) {
                            		device = deviceArrayList.get(i);
    								checkCreateOrUpdateScanDevice(device);
    							}
							}
                            // A parsed reply, even one with an empty list, skips the break and
                            // keeps polling.
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a malformed reply, also moves on to the next cycle.
                    continue;
                }
                // 没有拿到设备列表时停止刷新
                break;
            }
        }

    }

}
