/*
 * Stand-in for AMap's place (com.amap.api.services.core.PoiItem): a name, an address and a point.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private final String title;
    private final String snippet;
    private final LatLonPoint point;

    /**
     * There is no place id here, and the point comes last, unlike AMap's constructor, which takes
     * the id, the point, the title and the snippet.
     */
    public PoiItem(String title, String snippet, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(snippet);
        out.writeParcelable(point, flags);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in.readString(), in.readString(), in.readParcelable(LatLonPoint.class.getClassLoader()));
        }

        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
