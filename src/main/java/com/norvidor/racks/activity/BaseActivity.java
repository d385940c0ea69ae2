/*
 * Base screen that its subclasses inherit. It adds itself to the application's activity list on
 * create and removes itself on destroy. It opens an ORMLite helper on first use and releases it on
 * destroy, and it reports resume and pause to MobclickAgent. getPM and getWeather query the
 * JuheData SDK and store the results in the application. GetWeatherTask fetches a WeatherInfo and
 * stores it through WeatherSettingUnit.
 */
package com.norvidor.racks.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.net.JSONAccessor;
import com.norvidor.racks.weather.ApiUrls;
import com.norvidor.racks.weather.WeatherInfo;
import com.norvidor.racks.weather.WeatherSettingUnit;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    public RacksApplication          mApplication;
    private WeatherSettingUnit       mWeatherSettingUnit;
    /**
     * Created on the first getHelper call and cleared on destroy, so a released helper is not
     * handed out again.
     */
    private volatile DatabaseHelper  mHelper;
    private Context                  mContext;

    /**
     * The null check keeps this to one OpenHelperManager acquisition per activity, matched by the
     * single releaseHelper call in onDestroy.
     */
    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they are ready for anything that call
        // triggers, such as restored fragments, and for subclass code that runs after it.
        mApplication = (RacksApplication) this.getApplication();
        mApplication.mActivityList.add(this);
        mContext = this;
        mWeatherSettingUnit = new WeatherSettingUnit(mContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            // Releases the one acquisition made in getHelper; the null check skips the release
            // when the helper was never opened.
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
        mApplication.mActivityList.remove(this);
    }
    
    /**
     * Looks up the city's AQI and stores it in the application from result[0].citynow.AQI; a reply
     * of any other shape, such as an error reply, leaves the stored AQI as it was.
     */
    public void getPM(String cityName) {
        Parameters parameters = new Parameters();
        parameters.add("city", cityName);
        // The SDK runs the request and calls back later, so the application's AQI changes after
        // this method returns.
        JuheData.executeWithAPI(mContext, 33,
                "http://web.juhe.cn:8080/environment/air/cityair", "get", parameters,
                new DataCallBack() {                    
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        Log.i("jsj", "statusCodeA ==== " + statusCode);
                        Log.i("jsj", "responseStringA ==== " + responseString);
                        try {
                            JsonObject out = new JsonObject();
                            out = new JsonParser().parse(responseString).getAsJsonObject();
                            String pmStr = out.get("result").getAsJsonArray().get(0).getAsJsonObject()
                                    .get("citynow").getAsJsonObject().get("AQI").getAsString();
                            mApplication.setCityPm(pmStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onFinish() {
                    }
                    
                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                        // A failed request shows the SDK's response text as a toast exactly as it
                        // arrives.
                        Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    /**
     * Stores temperature, humidity and today's weather from the JSON result; as in getPM, a reply
     * of any other shape stores nothing.
     */
    public void getWeather(String cityName) {
        Parameters parameters = new Parameters();
        parameters.add("cityname", cityName);
        JuheData.executeWithAPI(mContext, 39,
                "http://v.juhe.cn/weather/index", "get", parameters, new DataCallBack() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        Log.i("jsj", "statusCodeI ==== " + statusCode);
                        Log.i("jsj", "responseStringI ==== " + responseString);
                        try {
                            JsonObject out = new JsonObject();
                            out = new JsonParser().parse(responseString).getAsJsonObject();
                            Log.i("jsj", "retult ===== " + responseString);
                            // All of temperature, humidity and weather are read before any setter
                            // runs, so a reply missing one of them stores none.
                            JsonObject jsonResult = out.get("result").getAsJsonObject();
                            JsonObject jsonSK = jsonResult.get("sk").getAsJsonObject();
                            String temp = jsonSK.get("temp").getAsString();
                            String shidu = jsonSK.get("humidity").getAsString();
                            String weather = jsonResult.get("today").getAsJsonObject().get("weather")
                                    .getAsString();
                            Log.i("jsj", "shidu ==== " + shidu);
                            mApplication.setCityShidu(shidu);
                            mApplication.setCityTemp(temp);
                            mApplication.setCityWeather(weather);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onFinish() {
                    }
                    
                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                        Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every screen built on this class reports resume and pause in matching pairs through
        // these two hooks.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches weather for the city name in params[0] on a background thread and stores it on the
     * UI thread; a null result clears all four stored values to empty strings.
     */
    class GetWeatherTask extends AsyncTask<String, Void, WeatherInfo> {

        @Override
        protected WeatherInfo doInBackground(String... params) {
            JSONAccessor jsonAccessor = new JSONAccessor(mContext, 2);
            jsonAccessor.enableJsonLog(true);
            // The city name is appended directly to ApiUrls.GET_WEATHER, and the reply is mapped
            // onto WeatherInfo.
            return jsonAccessor.execute(
                    ApiUrls.GET_WEATHER + params[0], null,
                    WeatherInfo.class);
        }

        @Override
        protected void onPostExecute(WeatherInfo result) {
            super.onPostExecute(result);
            // A result with a missing nested part throws at that field and is only logged, so
            // values already stored before it stay. For example, a null pm25 keeps the new
            // temperature.
            try {
                if(result != null)
                {
                    mWeatherSettingUnit.putTemp(result.realtime.weather.temperature);
                    mWeatherSettingUnit.putPoint(result.pm25.aqi);
                    mWeatherSettingUnit.putHumidify(result.realtime.weather.humidity + "%");
                    mWeatherSettingUnit.putWeather(result.realtime.weather.info);
                }else{
                    mWeatherSettingUnit.putTemp("");
                    mWeatherSettingUnit.putPoint("");
                    mWeatherSettingUnit.putHumidify("");
                    mWeatherSettingUnit.putWeather("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
