/* Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu Map SDK (no package registry serves it): a marker's picture. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Read back by tests. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
