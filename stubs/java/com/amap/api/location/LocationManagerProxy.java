// Stand-in for the AMap location SDK's LocationManagerProxy: Android's location fixes, addressed by its Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager mLocationManager;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> mListeners =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(context, Locale.CHINA);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    // "lbs" asks for the network provider; the address is looked up off the main thread.
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        LocationListener fixes = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                new Thread() {
                    @Override
                    public void run() {
                        List<Address> addresses = null;
                        try {
                            addresses = mGeocoder.getFromLocation(location.getLatitude(),
                                    location.getLongitude(), 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final AMapLocation aMapLocation = new AMapLocation(location,
                                addresses == null || addresses.isEmpty() ? null : addresses.get(0));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListeners.containsKey(listener)) {
                                    listener.onLocationChanged(aMapLocation);
                                }
                            }
                        });
                    }
                }.start();
            }
        };
        mListeners.put(listener, fixes);
        mLocationManager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER
                : provider, minTime, minDistance, fixes, Looper.getMainLooper());
    }

    public void removeUpdates(AMapLocationListener listener) {
        mLocationManager.removeUpdates(mListeners.remove(listener));
    }

    public void destory() {
        for (LocationListener fixes : mListeners.values()) {
            mLocationManager.removeUpdates(fixes);
        }
        mListeners.clear();
    }
}
