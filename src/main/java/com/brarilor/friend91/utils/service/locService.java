/*
 * Runs a one-shot location lookup each time it is started: MyLocationBase fetches the position,
 * the result is saved through UserService, and a broadcast with type final is sent, the value
 * LocationReceiver treats as a signal to stop this service.
 */
package com.brarilor.friend91.utils.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brarilor.friend91.location.MyLocationBase;
import com.brarilor.friend91.location.NetworkLocation;
import com.brarilor.friend91.model.dal.UserService;

public class locService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start request triggers a new lookup, so repeated starts before the first finishes
        // run several lookups.
        getMyLocation(getApplicationContext(), locService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getMyLocation(final Context context, Service s) {
        new MyLocationBase(getApplicationContext(), new NetworkLocation.LocationCallback() {
            // Intermediate position changes are ignored; only locationDataArrived acts.
            @Override
            public void locationChanged(double newLatitude, double newLongitude, String description) {
            }

            @Override
            public void locationDataArrived(double latitude, double longitude, String desc, float radius, float direction, String[] items) {
                new UserService(getApplicationContext(), null)
                    .refreshCurrentLocation(latitude, longitude, desc, items);
                Intent intent = new Intent("com.brarilor.f91.android.service.loc");
                intent.putExtra("type", "final");
                context.sendBroadcast(intent);
            }
        }).getLocation();
    }
}
