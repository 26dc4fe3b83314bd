/*
 * Stand-in for AMap's AMapLocation (com.amap.api.location): a fix, with AMap's error code.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String locationDetail = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider, int errorCode, String locationDetail) {
        super(provider);
        this.errorCode = errorCode;
        this.locationDetail = locationDetail;
    }

    /** 0 for a good fix. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The city and district need AMap's reverse geocoding, which is not here. */
    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getLocationDetail() {
        return locationDetail;
    }
}
