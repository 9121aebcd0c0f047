/* Stand-in for com.baidu.mapapi.map.Overlay of the Baidu Map SDK (no package registry serves it): something put on the map, with extra data. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    private Bundle extraInfo;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
