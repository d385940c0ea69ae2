/*
 * Saves the last city and weather readings as strings in a private SharedPreferences file named
 * "weather", with one put and get pair per key. Each put opens its own editor and commits, so each
 * value is written before the call returns. Every getter returns null for a key that has never
 * been written.
 */
package com.norvidor.racks.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class WeatherSettingUnit {
	/**
	 * These key names are stored on disk, so renaming one leaves values saved under the old name
	 * unreachable.
	 */
	private static final String CITY_CODE = "CITY_CODE";
	private static final String CITY_NAME = "CITY_NAME";
	private static final String TEMP = "TEMP";
	private static final String POINT = "POINT";
	private static final String HUMIDIFY = "HUMIDIFY";
	private static final String WEATHER = "WEATHER";
	
	private SharedPreferences mSharedPreference;

	
	public WeatherSettingUnit(Context cxt) {
		// Every instance opens the same file by name, so values written through one are visible to
		// the others.
		mSharedPreference = cxt.getSharedPreferences("weather", Context.MODE_PRIVATE);
	}
	
	public void putCityCode(String cityCode){
		Editor editor = mSharedPreference.edit();
		editor.putString(CITY_CODE, cityCode);
		// commit writes synchronously on the calling thread; its boolean result is not checked
		// here.
		editor.commit();
	}
	
	public String getCityCode(){
		// Null means no city code has been saved yet.
		return mSharedPreference.getString(CITY_CODE, null);
	}
	
	public void putCityName(String cityName){
		Editor editor = mSharedPreference.edit();
		editor.putString(CITY_NAME, cityName);
		editor.commit();
	}
	
	public String getCityName(){
		return mSharedPreference.getString(CITY_NAME, null);
	}
	
	public void putTemp(String temp){
		Editor editor = mSharedPreference.edit();
		// Passing null removes the key, so getTemp returns null again.
		editor.putString(TEMP, temp);
		editor.commit();
	}
	
	public String getTemp(){
		return mSharedPreference.getString(TEMP, null);
	}
	
	public void putPoint(String point){
		Editor editor = mSharedPreference.edit();
		editor.putString(POINT, point);
		editor.commit();
	}
	
	public String getPoint(){
		return mSharedPreference.getString(POINT, null);
	}
	public void putHumidify(String humidify){
		Editor editor = mSharedPreference.edit();
		editor.putString(HUMIDIFY, humidify);
		editor.commit();
	}
	
	public String getHumidify(){
		return mSharedPreference.getString(HUMIDIFY, null);
	}
	
	public void putWeather(String weather){
		Editor editor = mSharedPreference.edit();
		editor.putString(WEATHER, weather);
		editor.commit();
	}
	
	public String getWeather(){
		return mSharedPreference.getString(WEATHER, null);
	}
}
