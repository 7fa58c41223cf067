/*
 * Requests location updates on the main looper from each provider that is enabled at call time,
 * and passes every fix, plus each provider's last known fix, to one XLocationListener. Last known
 * fixes are posted to a main-thread handler instead of being delivered inline.
 * removeLocationUpdates clears both the registrations and any of those posts still pending. A
 * SecurityException from a missing permission stops registration at the provider that threw it and
 * is only logged.
 */
package com.example.hss2fpv.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Location fixes from every enabled provider, the last known one first.
 */
public class XLocationUtils implements LocationListener {

    public interface XLocationListener {
        void onLocationChanged(Location location);
    }

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private XLocationListener xLocationListener;

    public XLocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setXLocationListener(XLocationListener xLocationListener) {
        this.xLocationListener = xLocationListener;
    }

    public void loadLocationUpdates() {
        try {
            // Only providers enabled now are registered; one enabled later is not picked up,
            // because onProviderEnabled does nothing.
            for (String provider : locationManager.getProviders(true)) {
                // Minimum of 1000 ms between fixes and no minimum distance; callbacks arrive on
                // the main looper, the same thread that runs the posted last fixes.
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                final Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    // posted, so that a listener set right after this call hears it
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLocationChanged(last);
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Ends the updates that loadLocationUpdates asked for, and a last fix not yet handed on.
     */
    public void removeLocationUpdates() {
        locationManager.removeUpdates(this);
        // null removes every callback on this handler, which only ever carries the posted last
        // fixes.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while no listener is set are dropped.
        if (xLocationListener != null) {
            xLocationListener.onLocationChanged(location);
        }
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
}
