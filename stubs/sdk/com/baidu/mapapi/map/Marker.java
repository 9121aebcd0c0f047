/* Stand-in for com.baidu.mapapi.map.Marker of the Baidu Map SDK (no package registry serves it): an icon at a position. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    /** Read back by tests. */
    public LatLng getPosition() {
        return position;
    }

    /** Read back by tests. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
