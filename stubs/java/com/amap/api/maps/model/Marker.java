/*
 * Stand-in for AMap's Marker (com.amap.api.maps.model): a point on the map with its icon.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean clickable = true;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.position = options.position;
        this.icon = options.icon;
        this.onMap = onMap;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Drawn above the others: last in the map's list. */
    public void setToTop() {
        if (onMap.remove(this)) onMap.add(this);
    }

    public void remove() {
        onMap.remove(this);
    }
}
