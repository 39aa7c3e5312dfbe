// Stand-in for Baidu location (com.baidu.location, not served): takes positions from Android's
// LocationManager (network provider, plus GPS when the option opens it) on the main looper and hands each
// fix to the registered listeners as a BDLocation, with country/province/city/town from Geocoder when the
// option asks for an address. A scan span under 1000 ms means a single fix, as the option documents.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000 && !option.autoNotify) {
                stopUpdates();
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        long minTime = option.autoNotify ? option.autoNotifyMinTime : Math.max(option.scanSpan, 0);
        float minDistance = option.autoNotify ? option.autoNotifyMinDistance : 0f;
        try {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                    systemListener, Looper.getMainLooper());
            if (option.openGps) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                        systemListener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "location updates unavailable: " + e.getMessage());
            stopUpdates();
        }
    }

    private void stopUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(systemListener);
        }
        started = false;
    }

    private void deliver(Location location) {
        BDLocation bd = new BDLocation();
        bd.latitude = location.getLatitude();
        bd.longitude = location.getLongitude();
        boolean mock = Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider();
        bd.mockGpsStrategy = mock ? 1 : 0;
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    bd.country = address.getCountryName();
                    bd.province = address.getAdminArea();
                    bd.city = address.getLocality();
                    bd.town = address.getSubLocality();
                }
            } catch (Exception e) {
                Log.w(TAG, "no address for the fix: " + e.getMessage());
            }
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bd);
        }
    }
}
