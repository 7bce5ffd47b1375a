/*
 * Stand-in for Baidu's com.baidu.mapapi.map.MapStatusUpdateFactory: wraps a MapStatus for
 * BaiduMap.animateMapStatus.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
