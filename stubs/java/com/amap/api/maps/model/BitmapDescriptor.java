/*
 * Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model): a marker's icon.
 */
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** The view drawn as the icon, or null for a resource icon. */
    public View getView() {
        return view;
    }
}
