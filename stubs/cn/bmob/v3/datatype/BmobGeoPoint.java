package cn.bmob.v3.datatype;

import java.io.Serializable;

/**
 * Stand-in for Bmob's SDK geo point: a stored longitude and latitude in degrees.
 */
public class BmobGeoPoint implements Serializable {

    private final double longitude;
    private final double latitude;

    public BmobGeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return longitude + "," + latitude;
    }
}
