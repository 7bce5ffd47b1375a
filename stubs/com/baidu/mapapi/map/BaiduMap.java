/*
 * Stand-in for Baidu's com.baidu.mapapi.map.BaiduMap: nothing is rendered, it keeps the
 * settings, location data, map status and location configuration it is given.
 */
package com.baidu.mapapi.map;

public class BaiduMap {
    private UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatus mapStatus;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }
}
