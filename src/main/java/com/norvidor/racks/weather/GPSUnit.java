/*
 * Gets a location fix from the AMap location service and maps it to a CityInfo row in the local
 * city database. startLocation stores the caller's listener and registers for updates. The first
 * non-null fix stops updates, logs the location details, trims the last character from the city
 * name, looks that name up and passes the first match to the listener. Nothing is delivered when
 * the city is empty, no row matches or the query throws. stopLocation nulls the proxy, so
 * startLocation cannot be used again on the same instance.
 */
package com.norvidor.racks.weather;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.norvidor.racks.db.data.CityDatabaseHelper;
import com.norvidor.racks.db.data.CityInfo;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.dao.CityInfoDao;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

public class GPSUnit {
	/**
	 * Receives the first city row that matches the located city name.
	 */
	public interface GPSLocationListener {
		void gpsEnd(CityInfo cityInfo);
	}

	private LocationManagerProxy aMapLocManager = null;

	private Context mContext;
	private CityDatabaseHelper mCityDatabaseHelper;
	/**
	 * Used only to hold the shared OpenHelperManager helper; stopLocation releases it.
	 */
	private DatabaseHelper mHelper;
	
	private GPSLocationListener mGPSLocationListener;
 
	public GPSUnit(Context cxt) {
		mContext = cxt;
		aMapLocManager = LocationManagerProxy.getInstance(cxt);
		mCityDatabaseHelper = new CityDatabaseHelper(cxt);
		mHelper = OpenHelperManager.getHelper(cxt, DatabaseHelper.class);
	}

	public void startLocation(GPSLocationListener gpsListener) {
		mGPSLocationListener = gpsListener;
		// Requests updates from the "lbs" provider at least 2000 ms and 10 m apart;
		// aMapLocationListener handles them.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, aMapLocationListener);
	}

	/**
	 * Unregisters, destroys the proxy, releases the shared helper and nulls the proxy, so a second
	 * call is a no-op.
	 */
	public void stopLocation() {
		// The proxy, unregistering and helper release are guarded together, so only the first call
		// releases the helper.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(aMapLocationListener);
			aMapLocManager.destory();
			OpenHelperManager.releaseHelper();
		}
		aMapLocManager = null;
	}

	AMapLocationListener aMapLocationListener = new AMapLocationListener() {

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
			if (location != null) {
				// Stops first so that only this fix is handled. The helper release inside it does
				// not affect the lookup below, which uses the separately built CityDatabaseHelper.
				stopLocation();
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();
				String cityCode = "";
				String desc = "";
				Bundle locBundle = location.getExtras();
				// With no extras, cityCode and desc stay empty and appear that way in the log.
				if (locBundle != null) {
					cityCode = locBundle.getString("citycode");
					desc = locBundle.getString("desc");
				}
				// Multi-line diagnostic text of the coordinates, accuracy, provider, city code,
				// description and administrative fields; it is used only for the log line below.
				String str = ("\u7039\u6c2b\u7d85\u93b4\u612c\u59db:(" + geoLng + "," + geoLat
						+ ")\n\u7eee\ufffd    \u6434\ufffd    :" + location.getAccuracy()
						+ "\u7eeb\ufffd\n\u7039\u6c2b\u7d85\u93c2\u7470\u7d21:" + location.getProvider()
						+ "\n\u9369\u5ea1\u7af6\u7f02\u682b\u721c:" + cityCode
						+ "\n\u6d63\u5d87\u7586\u93bb\u5fda\u582a:" + desc + "\n\u942a\ufffd:" + location.getProvince()
						+ "\n\u752f\ufffd:" + location.getCity() + "\n\u9356\ufffd(\u9358\ufffd):"
						+ location.getDistrict() + "\n\u9356\u54c4\u7159\u7f02\u682b\u721c:" + location.getAdCode());
				Log.i("address messag:", str);
				
				String city = location.getCity();
				if (!TextUtils.isEmpty(city)) {
					// Drops the final character before the query; for example, a five-character
					// name is searched as its first four, and a one-character name becomes empty.
					city = city.substring(0, city.length() - 1);
					try {
						CityInfoDao cityInfoDao = new CityInfoDao(mCityDatabaseHelper);
						List<CityInfo> list = cityInfoDao.queryCityInfo(city);
						// When several rows match, only the first is used.
						if (list != null && !list.isEmpty() && mGPSLocationListener != null) {
							CityInfo cityInfo = list.get(0);
							mGPSLocationListener.gpsEnd(cityInfo);
						}
					} catch (SQLException e) {
						// On a query failure the exception is only printed, and the listener is
						// not called.
						e.printStackTrace();
					}
				}
			}
		}
	};

}
