/*
 * Stand-in for Baidu's com.baidu.mapapi.map.UiSettings: keeps whether map gestures are on.
 */
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
