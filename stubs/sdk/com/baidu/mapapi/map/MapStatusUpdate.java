/* Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu Map SDK (no package registry serves it): a change of the map status. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    private final MapStatus status;
    private final Float zoom;

    /** Either a whole new status, or only a new zoom level. */
    MapStatusUpdate(MapStatus status, Float zoom) {
        this.status = status;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        return status != null ? status : new MapStatus(current.target, zoom);
    }
}
