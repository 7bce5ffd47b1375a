/*
 * Stand-in for Baidu's com.baidu.location.BDLocation: one fix from the platform's last known
 * location. There is no address service here, so getAddrStr gives null.
 */
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return null;
    }
}
