/* Stand-in for com.baidu.mapapi.model.LatLng of the Baidu Map SDK (no package registry serves it): a position. */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
