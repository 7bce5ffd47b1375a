/*
 * Stand-in for Baidu's com.baidu.mapapi.search.geocode.GeoCodeResult: the answer to a
 * geocode. The stand-in never finds a place, so the location stays null.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
