/*
 * Stand-in for AMap's CameraUpdate (com.amap.api.maps): a change of the map's camera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    private final com.amap.api.maps.model.LatLng target;
    private final Float zoom;

    CameraUpdate(com.amap.api.maps.model.LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target, zoom != null ? zoom : camera.zoom);
    }
}
