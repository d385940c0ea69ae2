// Stand-in for the AMap location SDK's AMapLocation: a fix with the address found for it.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private String mProvince;
    private String mCity;
    private String mDistrict;

    // Android's geocoder gives no administrative area code, so getAdCode and the "citycode" extra stay unset.
    AMapLocation(Location location, Address address) {
        super(location);
        if (address != null) {
            mProvince = address.getAdminArea();
            mCity = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
            mDistrict = address.getSubLocality();
            Bundle extras = new Bundle();
            extras.putString("desc", address.getAddressLine(0));
            setExtras(extras);
        }
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getAdCode() {
        return null;
    }
}
