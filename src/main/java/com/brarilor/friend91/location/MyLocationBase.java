/*
 * Resolves the device position once and reports it to a NetworkLocation.LocationCallback.
 * getLocation prefers a cached fix and asks for a live update only when no enabled provider has
 * one. Either fix goes to addressTask, which geocodes on a worker thread and calls both callback
 * methods from onPostExecute. Each call to getLocation starts a new request.
 */
package com.brarilor.friend91.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * One device location request through Android's LocationManager: the newest last known fix of an
 * enabled provider, or else a single update of the best enabled provider. The address comes from
 * the Geocoder in the background; both callbacks then run on the main thread. With no enabled
 * provider nothing is reported.
 */
public class MyLocationBase {
    private Context context;
    private NetworkLocation.LocationCallback callback;

    public MyLocationBase(Context context, NetworkLocation.LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void getLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Only enabled providers are asked, and among their cached fixes the one with the latest
        // time wins, however old it is.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime()))
                last = l;
        }
        if (last != null) {
            new addressTask().execute(last);
            return;
        }
        // An empty Criteria puts no requirement on the provider.
        String provider = lm.getBestProvider(new Criteria(), true);
        if (provider == null)
            return;
        // The main Looper delivers onLocationChanged on the main thread, where starting the
        // AsyncTask is allowed.
        lm.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                new addressTask().execute(location);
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
        }, Looper.getMainLooper());
    }

    /** Looks up the address of the fix, then reports it. */
    class addressTask extends AsyncTask<Location, Void, Address> {
        /**
         * Stored in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so
         * the coordinates reach the callback even when no address is found.
         */
        private Location location;

        @Override
        protected Address doInBackground(Location... params) {
            location = params[0];
            try {
                List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                // Asks for at most one result. A Geocoder IOException or no match gives null, and
                // the fix is still reported without an address.
                return list == null || list.isEmpty() ? null : list.get(0);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Address address) {
            String desc = "";
            String[] items = {"", "", ""};
            if (address != null) {
                // getMaxAddressLineIndex is -1 when the address has no lines, so the locality
                // stands in. For example, the line "Main St, 5" with postcode 100 gives "Main St
                // 5,100".
                String place = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
                // the place must not hold the "," that separates the postcode
                desc = orEmpty(place).replace(",", " ") + "," + orEmpty(address.getPostalCode());
                items = new String[]{orEmpty(address.getLocality()), orEmpty(address.getSubLocality()),
                        orEmpty(address.getThoroughfare())};
            }
            callback.locationChanged(location.getLatitude(), location.getLongitude(), desc);
            callback.locationDataArrived(location.getLatitude(), location.getLongitude(), desc,
                    location.getAccuracy(), location.getBearing(), items);
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
