/* Stand-in for com.baidu.mapapi.map.InfoWindow of the Baidu Map SDK (no package registry serves it): only its click listener type. */
package com.baidu.mapapi.map;

public class InfoWindow {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
