/*
 * Turns location broadcasts into listener calls and stops locService when told that location work
 * is finished, dispatching on the type extra.
 */
package com.brarilor.friend91.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver extends BroadcastReceiver {
    private LocationChangeListener locationChangeListener;

    public LocationReceiver() {
    }

    public LocationReceiver(Context context, LocationChangeListener locationChangeListener) {
        this.locationChangeListener = locationChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            // For type loc the location text and items array are forwarded, while the lat and lng
            // arguments are always passed as null.
            if (type.equals("loc")) {
                String loc = intent.getStringExtra("location");
                String[] items = intent.getStringArrayExtra("items");
                if (locationChangeListener != null) {
                    locationChangeListener.onArrived(loc, null, null, items);
                }
            } else if (type.equals("final")) {
                // locService sends type final after it has stored its coordinates; any other type
                // value is ignored.
                context.stopService(new Intent(context, locService.class));
            }
        }
    }

    // 位置改变回调接口
    public interface LocationChangeListener {
        void onArrived(String location, String lat, String lng, String[] items);
    }

}
