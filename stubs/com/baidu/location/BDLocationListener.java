/*
 * Stand-in for Baidu's com.baidu.location.BDLocationListener: receives the fixes that the
 * stand-in LocationClient hands out.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
