/*
 * Shows live readings from one air-monitoring device, the local weather, and a menu that leads to
 * the device's linked-task and settings screens. The device comes from
 * RacksApplication.mControlDevice. While the screen is in the foreground, a Timer polls the device
 * every three seconds through OldModuleNetUnit, stores each good reading on it and redraws the
 * gauges. In onCreate a one-shot AMap location fix is reverse geocoded, and the city name is
 * looked up in an asset file to get a city code. That code is saved for the device and used to
 * fetch weather in a background task. A separate task loads the device's IFTTT list through
 * BLNetwork and stores it on the same device object.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.data.A1AsyncTaskCallBack;
import com.norvidor.racks.data.A1DataInfo;
import com.norvidor.racks.data.IftttData;
import com.norvidor.racks.db.data.DeviceRelateData;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.DeviceRelateDao;
import com.norvidor.racks.net.JSONAccessor;
import com.norvidor.racks.net.OldModuleNetUnit;
import com.norvidor.racks.net.data.WeatherInfo;
import com.norvidor.racks.net.data.WeatherOne;
import com.norvidor.racks.net.data.WeatherTwo;
import com.norvidor.racks.view.CircleProgress;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 空气质量监测界面
 * 
 */
public class A1Activity extends TitleActivity {

    /**
     * 博联接口类
     */
    private BLNetwork            mBLNetwork;

    /**
     * 博联智能家居数据解析类
     */
    private BLNetworkDataParse   mBroadLinkNetworkData;

    /**
     * 博联智能家居联网请求类
     */
    private OldModuleNetUnit     mOldModuleAuthUnit;

    // 控制的设备
    private ManageDevice         mControlDevice;

    /**
     * Ring gauges for the five readings; initView sets each of them from the device's latest
     * A1DataInfo.
     */
    private CircleProgress       mAirProgress;
    private CircleProgress       mTemProgress;
    private CircleProgress       mHumProgress;
    private CircleProgress       mLightProgress;
    private CircleProgress       mVoiceProgress;

    /**
     * Text for the same five readings: air, light and noise show a label taken from the matching
     * string array, while temperature and humidity show numbers.
     */
    private TextView             mAirText;
    private TextView             mHumText;
    private TextView             mTemText;
    private TextView             mLightText;
    private TextView             mVoiceText;

    /**
     * Overlay made visible while mScanAnim runs and hidden again when it ends.
     */
    private View                 mEairScanView;

    /**
     * Weather fields, filled only by WeatherInfoTask.
     */
    private TextView             mCurrentTemp;
    private TextView             mCurrentCity;
    private TextView             mCurrentWeather;
    private TextView             mCurrentHum;
    private TextView             mCurrentWind;
    /**
     * Hint shown until weather arrives; it is hidden when weather is shown, or when geocoding or
     * the city-code lookup fails.
     */
    private TextView             mGetWeatherHintText;

    /**
     * Row that stores the city code as data1 against this device; it is created on the first
     * successful geocode and reused after that.
     */
    private DeviceRelateData     mDeviceRadiusData;

    /**
     * Popup menu; it is null after dismissPopMenu and is rebuilt by each getPopMenu call that
     * shows it.
     */
    private PopupWindow          menu;

    /**
     * Label arrays indexed directly by the light, noise and air values of A1DataInfo, so each
     * value must lie within its array's length.
     */
    private String[]             mLightValues;
    private String[]             mVoicesValues;
    private String[]             mAirValues;

    // 定时器执行获取数据
    private Timer                mGetA1InfoTimer;

    /**
     * Loaded once in onCreate, started in onResume and cleared in onPause.
     */
    private Animation            mScanAnim;

    /**
     * Last list loaded by GetIFTTTListTask, which also hands it to the device.
     */
    private ArrayList<IftttData> mIftttList;

    /**
     * Used for a single fix: the listener removes updates and destroys the manager after the first
     * location.
     */
    private LocationManagerProxy mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a1_layout);

        setTitle(R.string.eair);
        setReturnBtnVisiable();

        // The BLNetwork instance is needed by GetIFTTTListTask, which starts at the end of
        // onCreate.
        mBLNetwork = BLNetwork.getInstanceBLNetwork(this);

        setAddbtn(R.drawable.more_blue, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPopMenu();
            }
        });

        mBroadLinkNetworkData = BLNetworkDataParse.getInstance();

        mOldModuleAuthUnit = OldModuleNetUnit.getInstance();

        // The device must be set before this screen opens, because initView, the poll and both
        // tasks dereference it.
        mControlDevice = RacksApplication.mControlDevice;

        // The arrays are loaded before initView, which indexes them.
        mLightValues = getResources().getStringArray(R.array.light_array);
        mVoicesValues = getResources().getStringArray(R.array.voice_array);
        mAirValues = getResources().getStringArray(R.array.air_array);

        findView();

        // The animation must exist before onResume starts it.
        loadAnmin();

        initView();

        // 定位后获取所在城市的天气
        mLocationManager = LocationManagerProxy.getInstance(this);
        // Requests updates with a 2000 ms minimum interval and a 10 m minimum distance; the
        // listener uses only the first fix.
        mLocationManager.requestLocationUpdates("lbs", 2000, 10, mLocationListener);

        // 获取所有的IFTTT列表
        new GetIFTTTListTask().execute();

    }

    private void findView() {
        mAirProgress = (CircleProgress) findViewById(R.id.eair_progress);
        mHumProgress = (CircleProgress) findViewById(R.id.hum_progress);
        mTemProgress = (CircleProgress) findViewById(R.id.tem_progress);
        mLightProgress = (CircleProgress) findViewById(R.id.light_progress);
        mVoiceProgress = (CircleProgress) findViewById(R.id.voice_progress);

        mAirText = (TextView) findViewById(R.id.air_text);
        mHumText = (TextView) findViewById(R.id.hum_text);
        mTemText = (TextView) findViewById(R.id.tem_text);
        mLightText = (TextView) findViewById(R.id.light_text);
        mVoiceText = (TextView) findViewById(R.id.voice_text);

        mCurrentTemp = (TextView) findViewById(R.id.current_temp);
        mCurrentCity = (TextView) findViewById(R.id.current_city);
        mCurrentHum = (TextView) findViewById(R.id.current_hum);
        mCurrentWeather = (TextView) findViewById(R.id.current_weather);
        mCurrentWind = (TextView) findViewById(R.id.current_wind);

        mGetWeatherHintText = (TextView) findViewById(R.id.get_weather);

        mEairScanView = findViewById(R.id.eair_scan_view);

    }

    /**
     * 初始化显示数据
     */
    private void initView() {

        // Without a reading, the gauges keep their layout defaults. Any exception inside, such as
        // an index outside a label array, stops the remaining updates and is ignored, so views set
        // before it keep their new values.
        if (null != mControlDevice.getA1DataInfo()) {
            try {
                mAirText.setText(mAirValues[mControlDevice.getA1DataInfo().air]);

                mTemText.setText(mControlDevice.getA1DataInfo().temperature + "");

                // Humidity text goes through the format_tem_percent string resource.
                mHumText.setText(getString(R.string.format_tem_percent,
                        mControlDevice.getA1DataInfo().humidity));

                mLightText.setText(mLightValues[mControlDevice.getA1DataInfo().light]);

                mVoiceText.setText(mVoicesValues[mControlDevice.getA1DataInfo().noisy]);

                mHumProgress.setMainProgress((int) mControlDevice.getA1DataInfo().humidity);

                // Temperature is cast to int for the ring, so 23.8 draws as 23 while the text
                // above keeps 23.8.
                mTemProgress.setMainProgress((int) mControlDevice.getA1DataInfo().temperature);

                mVoiceProgress.setMainProgress(mControlDevice.getA1DataInfo().noisy);

                mLightProgress.setMainProgress(mControlDevice.getA1DataInfo().light);

                // The air gauge is inverted: an air value of 1 draws 4, and a value of 5 draws 0.
                mAirProgress.setMainProgress(5 - mControlDevice.getA1DataInfo().air);
            } catch (Exception e) {

            }

        }
    }

    private void loadAnmin() {
        mScanAnim = AnimationUtils.loadAnimation(this, R.anim.eair_anim);
        // The listener keeps the scan overlay visible only while the animation plays.
        mScanAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mEairScanView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mEairScanView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEairScanView.setVisibility(View.INVISIBLE);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the scan animation each time the screen returns.
        mEairScanView.startAnimation(mScanAnim);

        // The null check keeps a single timer; onPause cancels it and sets it back to null, so the
        // next resume creates a new one.
        if (null == mGetA1InfoTimer) {
            // The refresh bytes are built once per timer and reused by every tick.
            final byte[] refreshData = mBroadLinkNetworkData.BLeAirRefreshBytes();

            mGetA1InfoTimer = new Timer();
            // The first tick runs at once, then every 3000 ms on the Timer's own thread rather
            // than the UI thread.
            mGetA1InfoTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    getA1Info(refreshData);
                }
            }, 0, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mEairScanView.clearAnimation();

        // Stops polling while the screen is not in the foreground.
        if (null != mGetA1InfoTimer) {
            mGetA1InfoTimer.cancel();
            mGetA1InfoTimer = null;
        }
    }

    /**
     * Queries the device once per tick. The callback replaces the device's A1DataInfo only when
     * the result is non-null with code 0, then redraws; any other result leaves the stored reading
     * as it was.
     */
    private void getA1Info(byte[] refreshData) {

        mOldModuleAuthUnit.queryA1state(mControlDevice, new A1AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ManageDevice manageDevice, A1DataInfo resultData) {
                if (null != resultData && resultData.getCode() == 0) {
                    mControlDevice.setA1DataInfo(resultData);

                    // Views must be touched on the UI thread, so the redraw is posted there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            initView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the AMapLocation overload does any work. The first non-null fix stops updates, destroys
     * the manager and starts reverse geocoding, so later fixes are not processed.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                mLocationManager.removeUpdates(this);
                mLocationManager.destory();
                grocodingLocation(location.getLatitude(), location.getLongitude());
            }
        }
    };

    /**
     * Reverse geocodes the point asynchronously. The listener turns the city into a city code,
     * saves it and starts the weather fetch, while the forward-geocode callback only hides the
     * hint.
     */
    private void grocodingLocation(double msg_Latitude, double msg_Longitude) {

        GeocodeSearch geocoderSearch = new GeocodeSearch(this);

        GeocodeSearch.OnGeocodeSearchListener onGeocodedSearch = new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                try {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS && null != result
                            && null != result.getRegeocodeAddress()
                            && null != result.getRegeocodeAddress().getCity()) {
                        String local_city = result.getRegeocodeAddress().getCity();
                        if (null != local_city) {
                            // Drops the last character of the city name before the lookup, so a
                            // three-character name becomes two; an empty name throws here, and the
                            // catch hides the hint.
                            local_city = local_city.substring(0, local_city.length() - 1);

                            String cityCode = findCityCode(local_city);

                            if (null != cityCode) {
                                // 在本地数据库中储存城市编码
                                if (null == mDeviceRadiusData) {
                                    mDeviceRadiusData = new DeviceRelateData();
                                    mDeviceRadiusData.setDeviceId(mControlDevice.getId());
                                }
                                mDeviceRadiusData.setData1(cityCode);
                                DeviceRelateDao radiusDao = new DeviceRelateDao(getHelper());
                                // createOrUpdate writes the code under this device id before the
                                // weather fetch starts.
                                radiusDao.createOrUpdate(mDeviceRadiusData);

                                new WeatherInfoTask().execute(cityCode);

                            } else {
                                mGetWeatherHintText.setVisibility(View.GONE);
                            }
                        } else {
                            mGetWeatherHintText.setVisibility(View.GONE);
                        }
                    } else {
                        mGetWeatherHintText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure in this chain, including the database write, only hides the
                    // hint.
                    mGetWeatherHintText.setVisibility(View.GONE);
                }

            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                mGetWeatherHintText.setVisibility(View.GONE);
            }
        };

        geocoderSearch.setOnGeocodeSearchListener(onGeocodedSearch);

        LatLonPoint latLonPoint = new LatLonPoint(msg_Latitude, msg_Longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Scans the citycode.txt asset line by line for code=name entries and returns the code from
     * the first line whose name equals cityname exactly. Lines that do not split into exactly two
     * parts, or that have an empty name, are skipped. Returns null for an empty input, no match or
     * a read error, and the caller treats null as no weather.
     */
    private String findCityCode(String cityname) {

        String cityCode = null;
        if (!TextUtils.isEmpty(cityname)) {
            try {
                InputStreamReader inputReader = new InputStreamReader(getResources().getAssets()
                        .open("citycode.txt"));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    String[] split = line.split("=");

                    if (split.length == 2 && split[1] != null && !"".equals(split[1])) {
                        String locaCityName = split[1];
                        if (cityname.equals(locaCityName)) {
                            // On a match, split[0] is the code, and the loop stops at the first
                            // match.
                            cityCode = split[0];
                            break;
                        }
                    }
                }
                bufReader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cityCode;
    }

    /**
     * 获取当前时间的天气信息
     * 
     */
    class WeatherInfoTask extends AsyncTask<String, Void, WeatherInfo> {

        @Override
        protected WeatherInfo doInBackground(String... arg0) {

            WeatherInfo weatherInfo = null;

            JSONAccessor jsonAccessor = new JSONAccessor(A1Activity.this, 2);
            jsonAccessor.enableJsonLog(true);

            WeatherOne weatherOne = jsonAccessor.execute("http://www.weather.com.cn/data/sk/"
                    + arg0[0] + ".html", null, WeatherOne.class);

            WeatherTwo weatherTwo = jsonAccessor.execute("http://www.weather.com.cn/data/cityinfo/"
                    + arg0[0] + ".html", null, WeatherTwo.class);

            if (null != weatherOne && null != weatherTwo) {
                weatherInfo = new WeatherInfo();
                // Wind text is getWD followed directly by getWS, with no separator.
                weatherInfo.setWind(weatherOne.getWeatherinfo().getWD()
                        + weatherOne.getWeatherinfo().getWS());
                weatherInfo.setHum(weatherOne.getWeatherinfo().getSD());
                weatherInfo.setTemp(weatherOne.getWeatherinfo().getTemp());
                weatherInfo.setCity(weatherTwo.getWeatherinfo().getCity());
                weatherInfo.setWeather(weatherTwo.getWeatherinfo().getWeather());
            }

            return weatherInfo;
        }

        @Override
        protected void onPostExecute(WeatherInfo result) {
            super.onPostExecute(result);

            if (!isCancelled()) {
                if (null != result) {
                    try {
                        mGetWeatherHintText.setVisibility(View.GONE);
                        mCurrentTemp.setText(getString(R.string.format_tem_unit, result.getTemp()));
                        mCurrentCity.setText(result.getCity());
                        mCurrentHum.setText(getString(R.string.format_hum, result.getHum()));
                        mCurrentWeather.setText(result.getWeather());
                        mCurrentWind.setText(result.getWind());
                    } catch (Exception e) {
                        Log.e("err", e.getMessage(), e);
                    }

                }
            }

        }

    };

    /**
     * 初始化PopMenu
     */
    private void initPopMenu() {

        // Builds a new focusable popup on each call; outside touches dismiss it.
        View popView = getLayoutInflater().inflate(R.layout.popmenu_layout, null);

        menu = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        menu.setOutsideTouchable(true);

        popView.setFocusable(true);

        // A touch that reaches the popup's root view closes it through dismissPopMenu; returning
        // false leaves the event unconsumed.
        popView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopMenu();
                return false;
            }
        });

        TextView liandongTv = (TextView) popView.findViewById(R.id.pl_liandong);

        TextView setingTv = (TextView) popView.findViewById(R.id.pl_setting);

        // Each item opens its screen and then closes the menu, which also clears the field.
        liandongTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toActivity(A1TaskListActy.class);

                dismissPopMenu();
            }
        });

        setingTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toActivity(A1SetActivity.class);

                dismissPopMenu();

            }
        });

    }

    /**
     * Starts cls with an explicit intent and no extras.
     */
    private void toActivity(@SuppressWarnings("rawtypes") Class cls) {
        Intent intent = new Intent();
        intent.setClass(A1Activity.this, cls);
        A1Activity.this.startActivity(intent);
    }

    /**
     * 获得PopMenu
     * 
     */
    public void getPopMenu() {
        // The menu is shown when it does not exist yet or was dismissed some other way, e.g. by
        // an outside touch. Otherwise this call just dismisses it, leaving the field set until
        // dismissPopMenu runs.
        if (menu == null || !menu.isShowing()) {
            initPopMenu();
            show();
        } else {
            menu.dismiss();
        }

    }

    public void show() {
        // Anchors the menu under the add button, shifted 200 px to the left; menu must already be
        // built.
        menu.showAsDropDown(findViewById(R.id.btn_add), -200, 0);
    }

    /**
     * 销毁PopMenu
     */
    public void dismissPopMenu() {
        // Clearing the field makes the next getPopMenu call build a fresh popup.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
            menu = null;
        }
    }

    /**
     * 获得IFTTT所有的列表
     */
    class GetIFTTTListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            JsonObject in = new JsonObject();
            in.addProperty(Constants.KEY_API_ID, 162);
            in.addProperty(Constants.KEY_MAC, mControlDevice.getDeviceMac());

            String result = mBLNetwork.requestDispatch(in.toString());

            return result;
        }

        @Override
        protected void onPostExecute(String resultData) {
            // Runs on the UI thread. Only code 0 reads "list" into an ArrayList of IftttData via a
            // TypeToken and stores it on the device; other codes or a null reply leave the
            // previous list in place.
            if (null != resultData) {
                JsonObject out = new JsonObject();
                JsonParser jsonParser = new JsonParser();
                out = jsonParser.parse(resultData).getAsJsonObject();

                int code = out.get("code").getAsInt();

                JsonArray listJsonArray = new JsonArray();

                Gson gson = new Gson();

                if (0 == code) {
                    listJsonArray = out.get("list").getAsJsonArray();

                    Type listType = new TypeToken<ArrayList<IftttData>>() {

                    }.getType();
                    mIftttList = gson.fromJson(listJsonArray, listType);

                    mControlDevice.setIftttList(mIftttList);
                }
            }
        }
    }
}
