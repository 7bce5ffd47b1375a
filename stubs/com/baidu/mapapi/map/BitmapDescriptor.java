/*
 * Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptor, a marker image. The app only
 * passes null for it (the default marker), so it has no members.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
