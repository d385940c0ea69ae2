/*
 * Shows a splash screen for 2.5 seconds while it prepares the app. It fades in the splash image
 * and starts the BroadLink network. It also loads every saved device into
 * RacksApplication.allDeviceList, the list that HomeControlMenuActivity copies on its Timer. A
 * weather lookup starts for the stored city code, and a location lookup also starts when no code
 * is stored. When the Timer fires, HomeControlMenuActivity opens and the splash finishes.
 */
package com.norvidor.racks.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.data.ScanDeviceType;
import com.norvidor.racks.db.data.CityInfo;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.weather.GPSUnit;
import com.norvidor.racks.weather.WeatherSettingUnit;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity {

    private Context mContext;
    private GPSUnit mGPSUnit;
    private RacksApplication mRacksApplication;
    private WeatherSettingUnit mWeatherSettingUnit;
    private Timer mTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loding_layout);
        mRacksApplication = (RacksApplication) getApplication();

        loadImage();
        mContext = this;
        mWeatherSettingUnit = new WeatherSettingUnit(mContext);

        mApplication.initBLNetWork();

        querAllDevice();

        mTimer = new Timer();
        // Fires on a Timer thread after 2500 ms, matching the 2500 ms fade below. The activity
        // starts and finishes from that thread; leaving the splash earlier cancels it.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toActivity(HomeControlMenuActivity.class);
                finish();
            }
        }, 2500);

        mGPSUnit = new GPSUnit(mContext);
        String cityCode = mWeatherSettingUnit.getCityCode();

        // With no stored city, a location lookup starts. The weather task below still runs at once
        // with the stored code, and gpsEnd later starts a second weather task with the code it
        // found.
        if (cityCode == null) {
            getLocation();
        }

        new GetWeatherTask().execute(mWeatherSettingUnit.getCityCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }

    public void getLocation() {
        mGPSUnit.startLocation(new GPSUnit.GPSLocationListener() {

            @Override
            public void gpsEnd(CityInfo cityInfo) {

                // The located city's code and name are saved, so later launches skip the location
                // step.
                mWeatherSettingUnit.putCityCode(cityInfo.getCode());
                mWeatherSettingUnit.putCityName(cityInfo.getName());

                new GetWeatherTask().execute(cityInfo.getCode());
            }
        });
    }

    private void toActivity(Class cls) {
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, cls);
        startActivity(intent);
    }

    /**
     * 加载启动页图片
     *
     */
    private void loadImage() {

        ImageView loadImg = (ImageView) findViewById(R.id.load_img);

        // Fades the image from 20% to full opacity over the same 2500 ms as the navigation delay.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);

        alphaAnimation.setDuration(2500L);

        loadImg.setAnimation(alphaAnimation);

        loadImg.startAnimation(alphaAnimation);
    }

    private void querAllDevice() {
        // Network setup is repeated only when the static BLNetwork instance is still null.
        if (RacksApplication.mBlNetwork == null) {
            mApplication.initBLNetWork();
        }
        mApplication.startRefreshDevice();
        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            // The shared list is cleared before the database rows are added, so relaunching the
            // splash does not duplicate devices. If the query throws, the list stays empty and
            // only the trace is printed.
            RacksApplication.allDeviceList.clear();
            RacksApplication.allDeviceList.addAll(manageDeviceDao.queryAllDevices());
            // Each stored device is copied field by field into a ScanDeviceType and registered
            // through RacksApplication.addDevice. The device type is converted to a string on the
            // way.
            for (ManageDevice manageDevice : RacksApplication.allDeviceList) {
                ScanDeviceType scanDevice = new ScanDeviceType();
                scanDevice.setName(manageDevice.getDeviceName());
                scanDevice.setType(String.valueOf(manageDevice.getDeviceType()));
                scanDevice.setId(manageDevice.getTerminalId());
                scanDevice.setLock(manageDevice.getDeviceLock());
                scanDevice.setMac(manageDevice.getDeviceMac());
                scanDevice.setPassword(manageDevice.getDevicePassword());
                scanDevice.setKey(manageDevice.getPublicKey());
                scanDevice.setSubdevice(manageDevice.getSubDevice());

                RacksApplication.addDevice(scanDevice);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
