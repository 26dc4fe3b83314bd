/*
 * Stand-in for AMap's Circle (com.amap.api.maps.model): a circle drawn on the map.
 */
package com.amap.api.maps.model;

public final class Circle {
    private LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }
}
