/* Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu Map SDK (no package registry serves it): the description of an overlay to add. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
