/*
 * Stand-in for Baidu's location SDK client (com.baidu.location.LocationClient), which needs
 * Baidu's servers. While started it reads the platform LocationManager's last known location
 * (GPS, then network) and hands it to its listeners on the main thread, at once and then every
 * scan span. With no fix, or no location permission, it hands nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private Context context;
    private List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private Runnable scan = new Runnable() {
        @Override
        public void run() {
            Location fix = lastKnownLocation();
            if (fix != null) {
                BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(scan);
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return fix;
        } catch (SecurityException e) {
            return null;
        }
    }
}
