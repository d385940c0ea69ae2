// Stand-in for the AMap location SDK's AMapLocationListener: receives fixes with their address.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
