/*
 * Returns a last known device location from Android's LocationManager, preferring a network fix
 * over a GPS fix when both providers are enabled. Each non-null result is cached in a static
 * field, and that cached location is returned when neither provider currently yields one, so
 * callers may receive an older position. Without fine or coarse location permission the method
 * returns null before consulting the cache.
 */
package com.dorritix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class LocationUtil {

    private static LocationManager locationManager;
    private static LocationListener locationListener;
    private static Location lastLocation;

    public static Location getLastLocation(Context context) {
        //检查权限
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int hasAccessFineLocationPermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = null;
        // Either permission is enough. Only when both are denied does it return null, even if a
        // location was cached earlier.
        if (hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            /*通过GPS获取位置*/
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // A network fix, when there is one, replaces the GPS result.
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            /*通过Network获取位置*/
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (network != null) location = network;
        }

        if (location != null) {
            lastLocation = location;
            return location;
        } else {
            return lastLocation;
        }
    }

}
