/* Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu Map SDK (no package registry serves it): a tapped point of interest. */
package com.baidu.mapapi.map;

public class MapPoi {
}
