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

    public String getLocationDetail() {
        return locationDetail;
    }
}
